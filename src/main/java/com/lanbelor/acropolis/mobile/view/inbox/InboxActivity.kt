package com.lanbelor.acropolis.mobile.view.inbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.setupActionBar

/**
 * The inbox that the main screen's alarm opens: one tab each for the member's notifications, the
 * notices and the notes (all, received, sent). The pager tells each page when it is shown
 * (setUserVisibleHint), which the note lists load and mark read by.
 */
class InboxActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, InboxActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)
        setupActionBar(findViewById(R.id.toolbar)) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.inbox_title)
        }
        val pager = findViewById<ViewPager>(R.id.inboxViewPager)
        pager.adapter = InboxPagerAdapter(supportFragmentManager, resources.getStringArray(R.array.inbox_tabs))
        findViewById<TabLayout>(R.id.inboxTabLayout).setupWithViewPager(pager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
