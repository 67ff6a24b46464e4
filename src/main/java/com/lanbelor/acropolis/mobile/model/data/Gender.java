package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

/**
 * Each constant carries a single-letter annotation string: MALE "M", FEMALE "F".
 */
public enum Gender {
    @c_2("M")
    MALE,
    @c_2("F")
    FEMALE;

    private Gender() {
    }
}
