/*
 * Runs the launch screen. It first reads optional sign-on parameters from the launching intent.
 * Then it either hands off at once to the main screen, or subscribes to the intro view model's
 * event streams and starts its environment check. Each event becomes a dialog, toast or child
 * activity, and child results flow back into the view model through onActivityResult. All
 * subscriptions share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.intro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequest;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ContextUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.IntentLauncher;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.finduser.FindUserActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;
import com.lanbelor.acropolis.mobile.view.permission.MustHavePermissionGrantActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public final class IntroActivity extends AppCompatActivity {
  private static final String TAG = "IntroActivity";
  private static final int REQUEST_PERMISSION_GRANT = 0x01;
  private static final int REQUEST_INTRO_GUIDE = 0x02;
  private static final int REQUEST_MASTER_RESET = 0x03;

  /**
   * The view model is looked up on first access rather than at field initialisation, and the Lazy
   * keeps that instance for every later call.
   */
  private final Lazy<IntroViewModel> introViewModel = kotlin.LazyKt.lazy(new Function0<IntroViewModel>() {
    @Override
    public IntroViewModel invoke() {
      return ViewModelProviders.of(IntroActivity.this).get(IntroViewModel.class);
    }
  });
  /**
   * Every subscription made here goes into this container, so disposing it in onDestroy stops all
   * view model callbacks to a destroyed activity.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Holds the progress dialog shown while auto-login retries, or null when none is visible.
   * showAutoLoginRetry is the only method that assigns it.
   */
  private Dialog retryDialog;

  /**
   * observeOn makes each handler run on the main thread, which the view, dialog and activity calls
   * below require.
   */
  private void observeViewModel() {
    disposables.add(getIntroViewModel().getIntroImage()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Uri>() {
          @Override
          public void accept(Uri uri) {
            loadIntroImage(uri);
          }
        }));

    disposables.add(getIntroViewModel().getLoginCompleted()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
          @Override
          public void accept(Unit unit) {
            startPermissionGrantActivity();
          }
        }));

    disposables.add(getIntroViewModel().getPermissionRequest()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
          @Override
          public void accept(Unit unit) {
            showPermissionErrorDialog();
          }
        }));

    disposables.add(getIntroViewModel().getAutoLoginTrigger()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
              @Override
              public void accept(Unit unit) {
                startIntroGuideActivity();
              }
            }
        ));

    disposables.add(getIntroViewModel().getRootedDetected()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
          @Override
          public void accept(Unit unit) {
            IntroActivity.this.showJailbreakDialog();
          }
        }));

    // An invalid-app event shows the same non-cancelable exit dialog as a rooted-device event.
    disposables.add(getIntroViewModel().getAppInvalid()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
          @Override
          public void accept(Unit unit) {
            IntroActivity.this.showJailbreakDialog();
          }
        }));

    disposables.add(getIntroViewModel().getUpdateRequired()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean isMandatory) {
            showAppUpdateDialog(isMandatory);
          }
        }));

    disposables.add(getIntroViewModel().getLoginSuccess()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
          @Override
          public void accept(Unit unit) {
            ContextUtilsKt.showToast(IntroActivity.this, R.string.auto_login_completed);
          }
        }));

    // The loading value is treated as a retry flag: true shows the retry progress dialog, and
    // false dismisses it.
    disposables.add(getIntroViewModel().getLoading()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean isRetry) {
            showAutoLoginRetry(isRetry);
          }
        }));

    disposables.add(getIntroViewModel().getMasterResetUser()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<FindUser>() {
              @Override
              public void accept(FindUser findUser) {
                startFindUserActivity(findUser);
              }
            }
        ));

    disposables.add(getIntroViewModel().getErrorCode()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
          @Override
          public void accept(Integer errorCode) {
            IntroActivity.this.showNewLmsTermsError(errorCode);
          }
        }));
  }

  /**
   * A successful check opens the main screen with the intent's extras forwarded. Any error shows a
   * dialog whose only button closes this screen.
   */
  private void checkEnvironment() {
    disposables.add(getIntroViewModel().checkEnvironment()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Unit>() {
              @Override
              public void accept(Unit unit) {
                DebugLog.INSTANCE.info(TAG, "Completed check environment.");
                startMainActivity();
              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable it) {
                IntroActivity.this.showCheckEnvError(it);
              }
            }
        ));
  }

  private IntroViewModel getIntroViewModel() {
    return this.introViewModel.getValue();
  }

  /**
   * Parses a query string such as "companycode=A1&employee_num=42" into intent extras, so each
   * pair also reaches the main screen through startMainActivity. The company code and employee
   * number are tracked as well. In that example both are non-blank after the second pair, so the
   * sign-on info is saved and the push token is updated.
   */
  private void handleSloParams(String param) {
    Intent intent = getIntent();
    String companyCode = "";
    String employeeNum = "";
    String key = "";
    String value = "";

    // A limit of 0 means no limit, so every "&"-separated piece is processed, including empty
    // ones, which then fail the size check below.
    for (String eachParam : StringsKt.split(param, new String[]{"&"}, false, 0)) {
      try {
        List<String> splitEachParam = StringsKt.split(eachParam, new String[]{"="}, false, 0);
        // Pieces without exactly one "=" are skipped: "flag" yields one part and "a=b=c" yields
        // three.
        if (splitEachParam.size() == 2) {
          // URLDecoder throws IllegalArgumentException on a malformed percent escape. That is
          // caught below, so one bad pair does not stop the remaining ones.
          key = URLDecoder.decode(splitEachParam.get(0), "UTF-8");
          value = URLDecoder.decode(splitEachParam.get(1), "UTF-8");
          DebugLog.INSTANCE.debug(TAG, "SLO> param : ( " + key + " , " + value + " )");
          intent.putExtra(key, value);

          if (key != null) {
            // The hash switch narrows the match and the equals check confirms it, since different
            // strings can share a hash.
            switch (key.hashCode()) {
              case -1728005515:
                if (key.equals("employee_num")) {
                  employeeNum = value;
                }
                break;
              case -507943958:
                if (key.equals("companycode")) {
                  companyCode = value;
                }
                break;
              default:
                break;
            }
          }
        }
      } catch (UnsupportedEncodingException e) {
        DebugLog.INSTANCE.errorWithThrowable(TAG, "UnsupportedEncodingException", e);
      } catch (IllegalArgumentException e) {
        DebugLog.INSTANCE.errorWithThrowable(TAG, "IllegalArgumentException", e);
      } finally {
        // Saved after every parameter once both values are known
        if (!StringsKt.isBlank(companyCode) && !StringsKt.isBlank(employeeNum)) {
          UserRepository.INSTANCE.saveSloInfo(companyCode, employeeNum);
          UserRepository.INSTANCE.updateFcmToken();
        }
      }
    }
    // The referrer extra is added after all pairs, so it overwrites any incoming pair with the
    // same key.
    intent.putExtra("extra.REFERRER", "ref.APP_LINK");
  }

  /**
   * The early return stops a second retry event from stacking another dialog. On false, any
   * visible dialog is dismissed and retryDialog ends up null. On true with none visible, a new
   * dialog is shown and kept.
   */
  private void showAutoLoginRetry(boolean isRetry) {
    if (retryDialog != null && isRetry) {
      return;
    }

    Dialog newDialog = null;

    if (isRetry) {
      newDialog = ProgressDialogHelper.INSTANCE.createDialogFromId(IntroActivity.this,
          R.string.auto_login_retry_in_progress);
      newDialog.show();
    } else {
      if (retryDialog != null) {
        retryDialog.dismiss();
      }
    }

    retryDialog = newDialog;
  }

  private void showCheckEnvError(Throwable err) {
    DebugLog.INSTANCE.errorWithThrowable(TAG, "Failed check environment", err);

    // toErrorMsgId maps the throwable to a message resource. The dialog can only be closed with
    // OK, which finishes the activity.
    new AlertDialog.Builder(IntroActivity.this)
        .setMessage(ErrorMapperKt.toErrorMsgId(err))
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .show();
  }

  private void loadIntroImage(@NonNull Uri uri) {
    DebugLog.INSTANCE.debug(TAG, "Load intro image " + uri);

    // The image already on screen is used as the placeholder, so the cross-fade starts from it
    // instead of from a blank view.
    GlideRequest<Drawable> drawable = GlideApp.with((ImageView) this.findViewCached(ViewIds.introImageView))
        .load(uri)
        .fitCenter();
    ImageView img = (ImageView) this.findViewCached(ViewIds.introImageView);
    drawable.placeholder(img.getDrawable())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into((ImageView) this.findViewCached(ViewIds.introImageView));

  }

  /**
   * OK asks the view model to log in again. The builder is left cancelable, so dismissing the
   * dialog without OK skips that request.
   */
  private void showNewLmsTermsError(@StringRes int messageId) {
    DebugLog.INSTANCE.warn(TAG, "onNewLmsTermsError> message: " + messageId);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(messageId);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public final void onClick(DialogInterface dialog, int which) {
        getIntroViewModel().requestRelogin();
      }
    });
    builder.show();
  }

  /**
   * A mandatory update offers install or exit and blocks back-dismissal. An optional one stays
   * cancelable, and its cancel button calls showUpdateDialog on the view model. Install opens the
   * store listing and finishes in both cases.
   */
  private void showAppUpdateDialog(boolean isMandatory) {
    AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this)
        .setMessage(R.string.intro_alert_latest_version)
        .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            openAppSettings();
            finish();
          }
        });

    boolean cancelable;

    if (isMandatory) {
      builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });

      cancelable = false;
    } else {
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          getIntroViewModel().showUpdateDialog();
        }
      });

      cancelable = true;
    }

    builder.setCancelable(cancelable);
    builder.show();
  }

  private void showPermissionErrorDialog() {
    ContextUtilsKt.showToast(IntroActivity.this, R.string.permission_required_grant_failed);
    ActivityUtilsKt.finishDelayed(IntroActivity.this, 300);
  }

  private void showJailbreakDialog() {
    new AlertDialog.Builder(this)
        .setMessage(R.string.popup_jillbreak_cont)
        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setCancelable(false)
        .show();
  }

  private void openAppSettings() {
    IntentLauncher i = IntentLauncher.INSTANCE;

    Context cxt = this;
    String cxt_name = this.getPackageName();

    i.openStoreListing(cxt, cxt_name);

  }

  private void startIntroGuideActivity() {
    Intent intent = new Intent(this, IntroGuideActivity.class);
    startActivityForResult(intent, REQUEST_INTRO_GUIDE);
  }

  /**
   * Any extras on the launching intent, including pairs added by handleSloParams and the referrer,
   * are copied to the main screen's intent.
   */
  private void startMainActivity() {
    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
    Intent getIntent = getIntent();
    Bundle extras = getIntent.getExtras();
    if (extras != null) {
      intent.putExtras(extras);
    }
    startActivity(intent);
    ActivityUtilsKt.finishDelayed(this);
  }

  private void startFindUserActivity(FindUser findUser) {
    Intent intent = FindUserActivity.factory.masterPasswordResetIntent(this, findUser);
    startActivityForResult(intent, REQUEST_MASTER_RESET);
  }

  private void startPermissionGrantActivity() {
    Intent intent = new Intent(this, MustHavePermissionGrantActivity.class);
    startActivityForResult(intent, REQUEST_PERMISSION_GRANT);
  }

  private HashMap viewCache;

  public View findViewCached(int resId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(resId);

    // A null lookup result is cached too, but because of this null check such ids are looked up
    // again on each call.
    if (view == null) {
      view = findViewById(resId);
      viewCache.put(resId, view);
    }

    return view;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_PERMISSION_GRANT:
        boolean grantResult = resultCode == Activity.RESULT_OK;
        getIntroViewModel().setPermissionResult(grantResult);
        break;
      case REQUEST_INTRO_GUIDE:
        // The guide's result is not checked, so returning from it in any way dismisses the guide
        // in the view model.
        getIntroViewModel().dismissIntroGuide();
        break;
      case REQUEST_MASTER_RESET:
        // Only result code 11 from the user-lookup screen continues the master reset. Any other
        // result closes the intro.
        if (resultCode == 11) {
          getIntroViewModel().requestMasterReset();
        } else {
          finish();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the intro
    // layout can draw under the system bars.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    setContentView(R.layout.activity_intro);

    Intent intent = getIntent();
    String caller = intent.getStringExtra("caller");

    DebugLog.INSTANCE.debug(TAG, "SLO> caller : " + caller);

    // Sign-on parameters are read only when the caller extra has this exact value. The URL part
    // after "//?" must also exist and must not be the literal "undefined".
    if (caller != null && Intrinsics.areEqual(caller, "mMOIN_SLO")) {
      DebugLog.INSTANCE.debug(TAG, "SLO> schemeUrl : " + getIntent().getStringExtra("schemeUrl"));
      String schemeUrl = intent.getStringExtra("schemeUrl");

      // A missing schemeUrl gives an empty list, so the size check below fails and no parameters
      // are parsed.
      List<String> splitReplacedUrl = schemeUrl == null ? java.util.Collections.<String>emptyList()
          : StringsKt.split(schemeUrl, new String[]{"//?"}, false, 0);

      if (splitReplacedUrl.size() == 2 && !("undefined".equals(splitReplacedUrl.get(1)))) {
        handleSloParams(splitReplacedUrl.get(1));
      }
    }

    // When the main screen is already open, no checks or subscriptions start. The main screen is
    // opened again with the forwarded extras, and this activity finishes right away.
    if (AcropolisApplication.Companion.isMainActivityOpen()) {
      this.startMainActivity();
      finish();
    } else {
      observeViewModel();
      checkEnvironment();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing here also stops a pending environment check, so its handlers cannot act on the
    // destroyed activity.
    this.disposables.dispose();
  }
}
