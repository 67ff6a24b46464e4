/*
 * Callback for respect-row clicks, on top of the comment actions in CommentActionListener; the
 * nested defaults supply a no-op handler and a forward to dispatchClick.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.model.data.RespectUser;

public interface RespectHandler extends CommentActionListener {
    void onRespectClick(RespectUser respectUser);

    public static final class RespectHandlerDefaults {
        public static void emptyHandle(RespectHandler respectHandler, int i) {
        }

        public static void handleDefault(RespectHandler respectHandler, int i) {
            CommentActionListener.CommentActionDefaults.dispatchClick(respectHandler, i);
        }
    }
}
