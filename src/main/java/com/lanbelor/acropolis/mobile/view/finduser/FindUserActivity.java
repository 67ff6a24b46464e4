/*
 * Hosts every step of a find-user flow in one activity, chosen by the intent action: the first
 * fragment, the title and the toolbar icon each switch on the same five action strings. Steps
 * chain by starting new instances of this activity for result through IntentFactory, always with
 * request code 0. A child result other than cancel is copied into this instance's result and
 * finishes it, so codes 10 (returnUser) and 11 (reset done) pass back up through each open
 * instance. Request-based actions read extra.FIND_USER_REQUEST, reset actions read
 * extra.FIND_USER, both lazily. The master reset ignores back, shows no home icon and skips the
 * confirmation dialog.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FindUserActivity extends AppCompatActivity implements FindUserView {

    /**
     * Shared builder for every step's intent; the null argument goes to the marker constructor,
     * which only runs the private one.
     */
    public static final IntentFactory factory = new IntentFactory(null);
    /**
     * Maps a boxed view id to the View found for it; created on the first findViewCached call.
     */
    private HashMap viewCache;

    /**
     * Opens the auth step as a new instance of this activity; whatever it returns is handled in
     * onActivityResult.
     */
    @Override
    public void authorizeUser(FindUser.Request request) {
        DebugLog.INSTANCE.debug("FindUserActivity", "Authorize find user. request=" + request);
        Intent intent = factory.userAuthIntent((Context)this, request);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Opens the reset step, which carries the found user instead of the request.
     */
    @Override
    public void startPasswordReset(FindUser findUser) {
        Intent intent = factory.passwordResetIntent((Context)this, findUser);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Result code 10 reports a found user; each parent instance that receives it in
     * onActivityResult forwards it unchanged and finishes as well.
     */
    @Override
    public void returnUser(FindUser findUser) {
        Intent intent = new Intent();
        intent.putExtra("extra.FIND_USER", findUser);
        this.setResult(10, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns RESULT_CANCELED leaves this step open for another try.
        // Any other code, such as 10 or 11 from a later step, is passed up and this instance
        // finishes too, so the whole chain of steps closes together.
        if (resultCode != RESULT_CANCELED) {
            this.setResult(resultCode, data);
            this.finish();
        }

    }

    public void onBackPressed() {
        Intent intent = this.getIntent();
        // The master password reset has to be completed, so back is ignored there.
        if (Intrinsics.areEqual(intent.getAction(), "action.MASTER_PASSWORD_RESET")) {
            return;
        }
        super.onBackPressed();

    }

    /**
     * The toolbar callback sets the home icon and title from the intent action, and titleResFor
     * throws for an action it does not know, so an unknown action fails here before any fragment
     * is added.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_user);
        DebugLog log = DebugLog.INSTANCE;
        Intent intent = this.getIntent();
        log.debug("FindUserActivity", "onCreate()  " + intent.getAction());
        View toolbar = this.findViewCached(ViewIds.toolbar);
        // The callback is given an ActionBar; invoke(Object) only casts and returns Unit, as
        // Kotlin's Function1 requires.
        ActivityUtilsKt.setupActionBar(this, (Toolbar)toolbar, true, (Function1)(new Function1() {
            public Object invoke(Object actionBar) {
                this.invoke((ActionBar)actionBar);
                return Unit.INSTANCE;
            }

            public final void invoke(ActionBar actionBar) {
                FindUserActivity.setupActionBar(FindUserActivity.this, actionBar);
                actionBar.setTitle(FindUserActivity.titleResFor(FindUserActivity.this));
            }
        }));
        // savedInstanceState is null only on a fresh start, so the step fragment is added once and
        // is not replaced again when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            this.showInitialFragment();
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here sets no result, so the parent step receives RESULT_CANCELED and stays
        // open; the item is still passed to super.
        if (item.getItemId() == 16908332) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the check step; because every step uses request code 0, onActivityResult tells results
     * apart only by result code.
     */
    @Override
    public void checkUser(FindUser.Request request) {
        DebugLog.INSTANCE.debug("FindUserActivity", "Check find user. request=" + request + '.');
        Intent intent = factory.userCheckIntent((Context)this, request);
        this.startActivityForResult(intent, 0);
    }

    /**
     * For a master reset the user goes back at once with code 11; otherwise a dialog that back and
     * outside taps cannot dismiss waits for OK, which runs the same completion.
     */
    @Override
    public void onPasswordResetCompleted(FindUser user) {
        CompleteAction completeAction = new CompleteAction(this, user);
        Intent intent = getIntent();
        if (Intrinsics.areEqual(intent.getAction(), "action.MASTER_PASSWORD_RESET")) {
            completeAction.completeWithUser();
            return;
        }
        new AlertDialog.Builder((Context)this)
            .setMessage(R.string.password_reset_completed)
            .setPositiveButton(R.string.ok, new OkClickListener(completeAction))
            .setCancelable(false)
            .show();
    }

    /**
     * Looks a view up by id once and keeps it. A null from findViewById is stored too, but because
     * the cached value is null the next call looks it up again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }

        return view;
    }

    /**
     * Turns the intent action into a title: both reset actions give password_reset, while choose,
     * auth and check give the id variant when the request type equals "id" and the password
     * variant for any other type. For example, action.USER_CHECK with a type other than "id" gives
     * find_password. Each case compares the hash first and then the full string, so an unmatched
     * string with a colliding hash still reaches the exception.
     */
    private final int resolveTitleRes() {
        Intent intent = this.getIntent();
        if (Intrinsics.areEqual(intent.getAction(), "action.PASSWORD_RESET")) {
            return R.string.password_reset;
        }

        intent = this.getIntent();

        String action = intent.getAction();

        if(action != null){
            switch (action.hashCode()){
                case -1838355376:
                    if(action.equals("action.MASTER_PASSWORD_RESET")) {
                        return R.string.password_reset;
                    }
                    break;
                case -540722877:
                    if(action.equals("action.PASSWORD_RESET")) {
                        return R.string.password_reset;
                    } else break;
                case 1177105789:
                    if(action.equals("action.METHOD_CHOOSE")) {
                        return Intrinsics.areEqual(this.getRequest().getType(), "id") ? R.string.find_id_choose : R.string.find_password_choose;
                    } else break;
                case 1441355748:
                    if(action.equals("action.USER_AUTH")) {
                        return Intrinsics.areEqual(this.getRequest().getType(), "id") ? R.string.find_id : R.string.find_password;
                    }
                    break;
                case 1733800492:
                    if(action.equals("action.USER_CHECK")){
                        return Intrinsics.areEqual(this.getRequest().getType(), "id") ? R.string.find_id : R.string.find_password;
                    }
                    break;
            }
        }

        // Reached for a null action or any action outside the five cases; the message carries the
        // actual value.
        intent = this.getIntent();
        String message = "Invalid find action. actual=" + intent.getAction();
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Only the two reset actions call this; the lazy holder reads the extra on the first call and
     * throws if it is missing.
     */
    private final FindUser getFindUser() {
        return (FindUser)this.userHolder.getValue();
    }

    /**
     * Used by the choose, auth and check actions for both fragment and title; a missing request
     * extra throws on the first call.
     */
    private final FindUser.Request getRequest() {
        return (FindUser.Request)this.requestHolder.getValue();
    }

    /**
     * Places the step fragment in R.id.content: the reset actions build a reset fragment from the
     * user, the master variant through its own factory method, and the other three build the
     * choose, auth or check fragment from the request. A null or unknown action throws.
     */
    private final void showInitialFragment() {
        Intent intent = this.getIntent();
        Fragment fragment;
        String action = intent.getAction();

        if(action != null){
            switch (action.hashCode()){
                case -1838355376:
                    if(action.equals("action.MASTER_PASSWORD_RESET")){
                        fragment = FindUserPasswordResetFragment.Companion.newMasterResetInstance(this.getFindUser());
                        ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, fragment, R.id.content);
                        return;
                    }
                    break;
                case -540722877:
                    if(action.equals("action.PASSWORD_RESET")){
                        fragment = FindUserPasswordResetFragment.Companion.newInstance(this.getFindUser());
                        ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, fragment, R.id.content);
                        return;
                    }
                    break;
                case 1177105789:
                    if(action.equals("action.METHOD_CHOOSE")){
                        fragment = FindUserChooseFragment.Companion.newInstance(this.getRequest());
                        ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, fragment, R.id.content);
                        return;
                    }
                    break;
                case 1441355748:
                    if(action.equals("action.USER_AUTH")){
                        fragment = FindUserAuthFragment.Companion.newInstance(this.getRequest());
                        ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, fragment, R.id.content);
                        return;
                    }
                    break;
                case 1733800492:
                    if(action.equals("action.USER_CHECK")){
                        fragment = FindUserCheckFragment.Factory.create(this.getRequest());
                        ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, fragment, R.id.content);
                        return;
                    }
                    break;
            }
        }

        intent = this.getIntent();
        String message = "Invalid intent action. actual=" + intent.getAction();
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * The reset and choose actions get the close drawable and the auth and check actions get the
     * back drawable. iconRes stays null for the master reset and for a null or unknown action,
     * which turns the home button off; unlike the title and fragment code, this method never
     * throws.
     */
    private final void applyActionBarConfig(ActionBar actionBar) {
        Integer iconRes = null;
        Intent intent = this.getIntent();
        Integer icon;
        String action = intent.getAction();

        if(action != null){
            switch (action.hashCode()){
                case -1838355376:
                    // The master password reset gets no navigation icon.
                    if(action.equals("action.MASTER_PASSWORD_RESET")){
                    }
                    break;
                case -540722877:
                    if(action.equals("action.PASSWORD_RESET")){
                        iconRes = R.drawable.comm_top_close_b;
                    }
                    break;
                case 1177105789:
                    if(action.equals("action.METHOD_CHOOSE")){
                        iconRes = R.drawable.comm_top_close_b;
                    }
                    break;
                case 1441355748:
                    if(action.equals("action.USER_AUTH")){
                        iconRes = R.drawable.comm_top_back_b;
                    }
                    break;
                case 1733800492:
                    if(action.equals("action.USER_CHECK")){
                        iconRes = R.drawable.comm_top_back_b;
                    }
                    break;
            }
        }

        icon = iconRes;
        // Both home flags are set together so the indicator drawable is shown; without an icon
        // both are cleared and no home button appears.
        if (icon != null) {
            int homeAsUp = icon;
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(homeAsUp);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            Unit unit = Unit.INSTANCE;
        }

    }

    /**
     * Lazy because getIntent cannot be read while fields are initialised; LazyKt.lazy reads the
     * extra on first use, is synchronized by default and keeps the value for the activity's
     * lifetime.
     */
    private final Lazy userHolder = LazyKt.lazy(new Function0<FindUser>() {
        public FindUser invoke() {
            Intent intent = FindUserActivity.this.getIntent();
            FindUser findUser = intent.getParcelableExtra("extra.FIND_USER");
            Intrinsics.checkNotNull(findUser);
            return findUser;
        }
    });

    /**
     * Same deferred read for the request extra, which the request-based actions need.
     */
    private final Lazy requestHolder = LazyKt.lazy(new Function0<FindUser.Request>() {
        public FindUser.Request invoke() {
            Intent intent = FindUserActivity.this.getIntent();
            FindUser.Request request = intent.getParcelableExtra("extra.FIND_USER_REQUEST");
            Intrinsics.checkNotNull(request);
            return request;
        }
    });

    /**
     * Static bridges that let the anonymous toolbar callback reach the private config and title
     * methods.
     */
    public static final void setupActionBar(FindUserActivity $this, ActionBar actionBar) {
        $this.applyActionBarConfig(actionBar);
    }

    public static final int titleResFor(FindUserActivity $this) {
        return $this.resolveTitleRes();
    }

    /**
     * Builds explicit intents that target this activity with one action string and one extra each.
     * Request-based steps put it under extra.FIND_USER_REQUEST and reset steps under
     * extra.FIND_USER, the keys the lazy holders read.
     */
    public static final class IntentFactory {
        private IntentFactory() {
        }

        public final Intent methodChooseIntent(Context context, FindUser.Request request) {
            Intent intent = new Intent(context, FindUserActivity.class);
            intent.setAction("action.METHOD_CHOOSE");
            intent.putExtra("extra.FIND_USER_REQUEST", request);
            return intent;
        }

        public final Intent userAuthIntent(Context context, FindUser.Request request) {
            Intent intent = new Intent(context, FindUserActivity.class);
            intent.setAction("action.USER_AUTH");
            intent.putExtra("extra.FIND_USER_REQUEST", request);
            return intent;
        }

        public final Intent userCheckIntent(Context context, FindUser.Request request) {
            Intent intent = new Intent(context, FindUserActivity.class);
            intent.setAction("action.USER_CHECK");
            intent.putExtra("extra.FIND_USER_REQUEST", request);
            return intent;
        }

        public final Intent passwordResetIntent(Context context, FindUser findUser) {
            Intent intent = new Intent(context, FindUserActivity.class);
            intent.setAction("action.PASSWORD_RESET");
            intent.putExtra("extra.FIND_USER", findUser);
            return intent;
        }

        public final Intent masterPasswordResetIntent(Context context, FindUser findUser) {
            Intent intent = new Intent(context, FindUserActivity.class);
            intent.setAction("action.MASTER_PASSWORD_RESET");
            intent.putExtra("extra.FIND_USER", findUser);
            return intent;
        }

        /**
         * The marker argument is ignored; passing null, as the factory field does, only runs the
         * private constructor.
         */
        public IntentFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
