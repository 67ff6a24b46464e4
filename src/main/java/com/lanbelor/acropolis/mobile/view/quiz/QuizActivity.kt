package com.lanbelor.acropolis.mobile.view.quiz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanbelor.acropolis.mobile.R

/**
 * The quiz screen: the live quiz that the main screen's quiz banner opens, or a knowledge's quiz
 * ("content_id"). Minimal for now: it only takes its intents; the quiz pages come with the quiz
 * screens.
 */
class QuizActivity : AppCompatActivity() {
    companion object {
        @JvmField
        val companion = this

        /** The live quiz of the day. */
        fun createIntent(context: Context): Intent = Intent(context, QuizActivity::class.java)

        /** The quiz of one knowledge. */
        fun createNormalIntent(context: Context, contentId: String): Intent =
            Intent(context, QuizActivity::class.java).putExtra("content_id", contentId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_detail)
    }
}
