package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2

/**
 * Plain Int counts with no range check; any value is kept as given.
 */
data class NewCount(
        @c_2("newNoticeCnt") val newNoticeCnt: Int,
        @c_2("newMsgCnt") val newMsgCnt: Int,
        @c_2("newNotiCnt") val newNotiCnt: Int

)
