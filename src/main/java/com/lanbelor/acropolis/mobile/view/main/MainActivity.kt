package com.lanbelor.acropolis.mobile.view.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanbelor.acropolis.mobile.R

/**
 * The main screen that the intro opens once its checks pass; it takes every extra the intro had.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        const val TAG = "MainActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
