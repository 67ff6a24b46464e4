/*
 * Two compile-time int constants, inlined into every class that reads them.
 */
package app.resid;

public final class ValueRes {

    public static final int channelName=2131755072;
    public static final int channelDescription =2131755073;

    public ValueRes() {
        super();
    }
}
