package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2

data class MemberPoint(
    @c_2("viewPoint") val viewPoint: Int,
    @c_2("favoritPoint") val favoritePoint: Int,
    @c_2("appraisalPoint") val appraisalPoint: Int,
    @c_2("writeContentPoint") val writeContentPoint: Int,
    @c_2("writeCommentPoint") val writeCommentPoint: Int
)
