/*
 * Holds Android resource ids for one intro guide entry: two string resources and one drawable.
 */
package com.lanbelor.acropolis.mobile.model.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class IntroGuide (
    @StringRes
    val titleTextId:Int,
    @StringRes
    val contextTextId:Int,
    @DrawableRes
    val imageId:Int
)
