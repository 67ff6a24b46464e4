package app.resid;

public final class ValueRes {

    /**
     * These are compile-time constants, so users inline the values and must be recompiled after a
     * change.
     */
    public static final int primaryId=2131755072;
    public static final int secondaryId =2131755073;

    public ValueRes() {
        super();
    }
}
