/*
 * Gives one static entry point for reading and setting a view's alpha, Y position, pivot and
 * scale. Every method checks AnimatorProxy.useProxy at call time: when it is true the call goes to
 * the object returned by AnimatorProxy.wrap(view), and otherwise to ViewCompatBase, which calls
 * the View's own method. Because the flag is read on each call, a getter and its setter use the
 * same path whenever the flag keeps its value.
 */
package compat.view;

import android.view.View;

import compat.view.animation.AnimatorProxy;

public final class ViewAnimationCompat {

    /**
     * Reads through the same path setAlpha writes through, so a value just set is read back from
     * the same place.
     */
    public static float getAlpha(View view) {
        return AnimatorProxy.useProxy ?
                AnimatorProxy.wrap(view).getAlpha() :
                ViewCompatBase.getAlpha(view);
    }

    public static float getY(View view) {
        return AnimatorProxy.useProxy ?
                AnimatorProxy.wrap(view).getY() :
                ViewCompatBase.getY(view);
    }

    public static void setAlpha(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setAlpha(value);
        } else {
            ViewCompatBase.setAlpha(view, value);
        }
    }

    public static void setPivotX(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setPivotX(value);
        } else {
            ViewCompatBase.setPivotX(view, value);
        }
    }

    public static void setPivotY(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setPivotY(value);
        } else {
            ViewCompatBase.setPivotY(view, value);
        }
    }

    public static void setScaleX(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setScaleX(value);
        } else {
            ViewCompatBase.setScaleX(view, value);
        }
    }

    public static void setScaleY(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setScaleY(value);
        } else {
            ViewCompatBase.setScaleY(view, value);
        }
    }

    public static void setY(View view, float value) {
        if (AnimatorProxy.useProxy) {
            AnimatorProxy.wrap(view).setY(value);
        } else {
            ViewCompatBase.setY(view, value);
        }
    }

    /**
     * A direct pass-through to View's own property methods, used only when AnimatorProxy.useProxy
     * is false; being private, only this class calls it.
     */
    private static final class ViewCompatBase {

        static float getAlpha(View view) {
            return view.getAlpha();
        }

        static float getY(View view) {
            return view.getY();
        }

        static void setAlpha(View view, float value) {
            view.setAlpha(value);
        }

        static void setPivotX(View view, float value) {
            view.setPivotX(value);
        }

        static void setPivotY(View view, float value) {
            view.setPivotY(value);
        }

        static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }

        static void setY(View view, float value) {
            view.setY(value);
        }
    }
}
