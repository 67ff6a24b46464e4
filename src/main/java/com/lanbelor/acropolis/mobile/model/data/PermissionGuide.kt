/*
 * Groups three Int values, icon, title and content, for one permission guide entry.
 */
package com.lanbelor.acropolis.mobile.model.data

data class PermissionGuide(val icon: Int, val title: Int, val content: Int)
