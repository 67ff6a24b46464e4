/*
 * Holds string codes for server environments as constants. A single shared instance is made once
 * in the static initializer, and the private constructor allows no other instance to be created.
 */
package com.lanbelor.acropolis.mobile.model.data;

public final class ServerType {

    public static final ServerType INSTANCE;

    public static final String DEMO = "demo";
    public static final String DEVELOPMENT = "dev";
    public static final String PRODUCTION = "prd";
    public static final String STAGE = "stg";
    public static final String STAGE_SLO = "stgSlo";

    private ServerType() {
    }

    static {
        INSTANCE = new ServerType();
    }
}
