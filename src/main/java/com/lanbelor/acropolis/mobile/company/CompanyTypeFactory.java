/*
 * Supplies this screen's SplunkParams. Each invoke builds a new instance from the fixed string
 * "10", and CompanyListFragment's lazy field calls it once.
 */
package com.lanbelor.acropolis.mobile.company;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import com.lanbelor.acropolis.mobile.query.SplunkParams;

final class CompanyTypeFactory extends Lambda<SplunkParams> implements Function0<SplunkParams> {

    public static final CompanyTypeFactory INSTANCE = new CompanyTypeFactory();

    CompanyTypeFactory() {
        super(0);
    }

    @Override
    public final SplunkParams invoke() {
        return new SplunkParams("10");
    }
}
