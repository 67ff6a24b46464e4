package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

/**
 * Each constant carries a single-letter annotation string, e.g. REPLY carries "R".
 */
public enum ContentType {
    @c_2("D")
    DETAIL,
    @c_2("C")
    COMMENT,
    @c_2("R")
    REPLY;

    private ContentType() {
    }
}
