/*
 * One compile-time int constant, inlined into every class that reads it.
 */
package app.resid;

public final class LayoutRes {
  public static final int waveDialog = 2131492958;

  public LayoutRes() {
    super();
  }
}
