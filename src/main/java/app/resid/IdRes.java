package app.resid;

public final class IdRes {
  /**
   * These are compile-time constants, so users inline the values and must be recompiled after a
   * change.
   */
  public static final int firstId =2131296440;
  public static final int secondId=2131296485;
  public static final int thirdId =2131296487;
  public static final int fourthId=2131296632;


  public IdRes() {
  }


}
