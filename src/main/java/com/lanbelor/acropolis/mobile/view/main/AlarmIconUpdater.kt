/*
 * Swaps a menu item's icon from each Boolean it receives: the comm_top_ic_alram_new drawable when
 * true, comm_top_ic_alram otherwise.
 */
package com.lanbelor.acropolis.mobile.view.main

import android.view.MenuItem
import com.lanbelor.acropolis.mobile.R
import io.reactivex.functions.Consumer

internal class AlarmIconUpdater(private val item: MenuItem) : Consumer<Boolean> {
    override fun accept(unreadAlarmExistence: Boolean) {
        item.setIcon(if (unreadAlarmExistence) R.drawable.comm_top_ic_alram_new else R.drawable.comm_top_ic_alram)
    }
}
