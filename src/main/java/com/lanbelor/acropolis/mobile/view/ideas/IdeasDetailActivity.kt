package com.lanbelor.acropolis.mobile.view.ideas

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanbelor.acropolis.mobile.R

/**
 * The screen of one ideas contest ("extra.IDEAS_ID") that the ideas list opens. Minimal for now: it
 * takes its intent; the contest's detail (IdeasDetailFragment) comes with the ideas screens.
 */
class IdeasDetailActivity : AppCompatActivity() {
    companion object {
        fun newIntent(context: Context, ideasId: String): Intent =
            Intent(context, IdeasDetailActivity::class.java).putExtra("extra.IDEAS_ID", ideasId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_detail)
    }
}
