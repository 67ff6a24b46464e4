/*
 * Four public int constants; as compile-time constants they are inlined into callers, which need
 * recompiling after any change.
 */
package app.resid;

public final class IdRes {
  public static final int dialogImage =2131296440;
  public static final int dialogMessage=2131296485;
  public static final int confirmButton =2131296487;
  public static final int closeButton=2131296632;


  public IdRes() {
  }


}
