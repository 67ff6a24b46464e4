/*
 * An activity that hosts ReplyListFragment, passing it the class type, content id, comment id,
 * standalone flag and SplunkParams taken from intent extras. The toolbar uses a close icon as its
 * up button, and that button behaves like back.
 */
package com.lanbelor.acropolis.mobile.view.common.comment

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.addFragmentToActivity
import com.lanbelor.acropolis.mobile.extensions.setupActionBar
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.query.SplunkParams

class ReplyListActivity : AppCompatActivity() {
    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reply_list)
        // class_type is required, and the cast fails if it is absent. The two ids fall back to
        // empty strings.
        val classType = intent.getSerializableExtra("class_type") as AcroContent.ClassType
        val contentID = intent.getStringExtra("content_id") ?: ""
        val commentID = intent.getStringExtra("comment_id") ?: ""
        val standalone = intent.getBooleanExtra("standalone", false)
        val splunkParams = intent.getParcelableExtra<SplunkParams>("splunk")

        setupActionBar(findViewById<Toolbar>(ViewIds.toolbar)) {
            setHomeAsUpIndicator(R.drawable.comm_top_close_b)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)

            // In standalone mode the toolbar title is cleared.
            if (standalone)
                this.title = ""
        }

        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment is kept rather than duplicated.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as ReplyListFragment?
        if (fragment == null) {
            addFragmentToActivity(ReplyListFragment.newInstance(classType, contentID, commentID, standalone, splunkParams),
                    R.id.container)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    // The up button acts as back, and the superclass result is still returned.
                    onBackPressed()
                    super.onOptionsItemSelected(item)
                }
                else -> super.onOptionsItemSelected(item)
            }
}
