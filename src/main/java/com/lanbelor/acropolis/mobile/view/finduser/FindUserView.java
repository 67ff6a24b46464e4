/*
 * Callbacks the find-user activity implements to move between steps: start the auth, check or
 * reset step, return a found user, or report a finished reset. Holder is a stateless singleton
 * exposed as holder.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import com.lanbelor.acropolis.mobile.model.data.FindUser;

public interface FindUserView {
    Holder holder = Holder.INSTANCE;

    void authorizeUser(FindUser.Request request);

    void startPasswordReset(FindUser findUser);

    void returnUser(FindUser findUser);

    void checkUser(FindUser.Request request);

    void onPasswordResetCompleted(FindUser findUser);

    public static final class Holder {
        static final Holder INSTANCE;

        private Holder() {
        }

        static {
            Holder instance = new Holder();
            INSTANCE = instance;
        }
    }
}
