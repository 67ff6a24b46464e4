package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

/**
 * The annotation strings differ from the constant names, e.g. GoodDescending carries "goodCnt".
 */
public enum CommentSort {
    @c_2("indateDesc")
    DateDescending,
    @c_2("indateAsc")
    DateAscending,
    @c_2("goodCnt")
    GoodDescending;

    private CommentSort() {
    }
}
