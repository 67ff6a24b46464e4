/*
 * Stands in for the phone (the device stand-in that ./run starts). It hosts the app inside
 * Robolectric, starts the stand-in servers of stubs/ and points the app's settings at them,
 * launches the launcher activity of the manifest as Android does, and then plays the device and
 * the user: it reads commands from standard input, one a line, lets the app's work settle after
 * each and prints what the screen shows. It also plays the phone's other apps (browser, dialer,
 * store, documents, camera, recorder, share sheet, permission prompt): their intents are recorded
 * for `intents` and answered by `pick` or `back`. The commands are in HELP below and in the README.
 *
 * A JUnit class only so that Robolectric runs it in its sandbox: ./run starts it with JUnitCore so
 * that standard input reaches it. Its name keeps surefire from taking it for a test.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

  static final String HELP =
      "commands: screen | tap ID|\"text\" [N] | long ID|\"text\" [N] | type ID text | enter ID"
          + " | check ID | menu ID | back | scroll ID N | swipe ID | pick FILE... | intents"
          + " | push JSON | notification [N] | shot FILE.png | start [ACTIVITY] [-a ACTION] [-d URI] [key=value ...] | wait MS | quit";
  /** The app's work has settled when the main looper got nothing new for this long. */
  static final long QUIET_MS = 300;
  /** Settling stops after this long even if the app keeps posting (animations, timers). */
  static final long MAX_SETTLE_MS = 5000;
  static final long STEP_MS = 20;
  /**
   * Threads that may run the app's background work: busy while RUNNABLE or in Thread.sleep,
   * unless they serve a stand-in server (a frame in stubs.).
   */
  static final Pattern WORKERS =
      Pattern.compile("Rx|OkHttp|glide|AsyncTask|ModernAsyncTask|arch_disk_io|DefaultDispatcher|pool-|Thread-");
  /** Runtime permissions: asked for at run time, the others are granted at install. */
  static final List<String> DANGEROUS = Arrays.asList(Manifest.permission.CAMERA,
      Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
      Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
      Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);

  /** Dialog views that the dialog's line already shows. */
  static final List<String> SUMMARIZED = Arrays.asList("alertTitle", "android:alertTitle", "android:message", "android:button1",
      "android:button2", "android:button3");
  static final PrintStream out = System.out;
  /** This phone's ANDROID_ID (Settings.Secure), fixed for the stand-in. */
  static final String ANDROID_ID = "3f8a6c21d94b07e5";

  /** A command that cannot be done as written: reported as an error, the screen is not printed. */
  static final class Usage extends RuntimeException {
    Usage(String message) {
      super(message);
    }
  }

  /** An activity of the app on the stack, with the intent and request code that started it. */
  static final class Entry {
    ActivityController<? extends Activity> controller;
    Intent intent;
    int requestCode;
    Entry caller;
    boolean resumed;
    boolean stopped;

    /** The current instance: Activity.recreate() replaces it. */
    Activity activity() {
      return controller.get();
    }
  }

  /** An intent that the app sent outside itself. */
  static final class Outside {
    Intent intent;
    int requestCode;
    Entry caller;
    String answer;
  }

  private Application app;
  private String pkg;
  private final List<Entry> stack = new ArrayList<>();
  private final List<Outside> outside = new ArrayList<>();
  private int toastsSeen;

  /** Starts the stand-in servers and points the app's settings at them, before the app starts. */
  @BeforeClass
  public static void servers() {
    AndroidKeyStoreProvider.install();
    String api = startServer("stubs.server.ApiServer");
    String mas = startServer("stubs.server.MasServer");
    if (api != null) {
      System.setProperty("acropolis.api.url", api);
      System.setProperty("acropolis.media.url", api);
      System.setProperty("acropolis.portal.url", api);
      System.setProperty("acropolis.files.url", api);
      System.setProperty("acropolis.learning.url", api);
      System.setProperty("acropolis.content.url", api);
    }
    if (mas != null) {
      System.setProperty("acropolis.mas.url", mas);
    }
    String push = startServer("stubs.server.PushServer");
    if (push != null) {
      System.setProperty("acropolis.push.url", push);
    }
    String cdn = startServer("stubs.server.CdnServer");
    if (cdn != null) {
      System.setProperty("acropolis.cdn.url", cdn);
    }
  }

  /** Calls the server's start() and url(); null when the stand-in is not in the build yet. */
  static String startServer(String className) {
    Class<?> c;
    try {
      c = Class.forName(className);
    } catch (ClassNotFoundException e) {
      System.err.println("device: no " + className + " in the build; its setting is left alone");
      return null;
    }
    try {
      Object server = c.getMethod("start").invoke(null);
      Method url = c.getMethod("url");
      return String.valueOf(url.invoke(java.lang.reflect.Modifier.isStatic(url.getModifiers())
          ? null : server));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot start " + className, e);
    }
  }

  @Test
  public void session() throws Exception {
    // The window draws its frames as a phone's screen does: a view that changes gets a traversal
    // (pre-draw, layout, draw) in the next frame, not only when something requests a layout.
    ShadowView.setUseRealDrawTraversals(true);
    app = RuntimeEnvironment.getApplication();
    // The phone's clock shows today, as the app's "today" checks (the notice popup) expect.
    android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    pkg = app.getPackageName();
    setUpPhone();
    Intent launcher = launcherIntent();
    if (launcher == null) {
      out.println("no launcher: the manifest names no MAIN/LAUNCHER activity; use start ACTIVITY");
    } else {
      run(() -> launch(launcher, -1, null));
    }
    settle(0);
    screen();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      out.println("> " + line);
      if (line.equals("quit")) {
        break;
      }
      try {
        if (command(line)) {
          settle(0);
          screen();
        }
      } catch (Usage e) {
        out.println("error: " + e.getMessage());
      } catch (Throwable t) {
        crash(t);
        settle(0);
        screen();
      }
      out.flush();
    }
  }

  // ---------------------------------------------------------------- the phone

  /**
   * The phone's media player: a video of the CDN (its play address names the access key, k=KEY-n)
   * lasts as long as the CDN says; a live stream's playlist runs for an hour; anything else fails
   * to open, as an unknown address would.
   */
  private static ShadowMediaPlayer.MediaInfo media(DataSource source) {
    String address = ReflectionHelpers.<Object>getField(source, "dataSource").toString();
    String key = Uri.parse(address).getQueryParameter("k");
    if (address.contains(".m3u8")) {
      return new ShadowMediaPlayer.MediaInfo(3600000, 0);
    }
    for (JsonElement video : CDN_VIDEOS) {
      if (key != null && key.startsWith(video.getAsJsonObject().get("accessKey").getAsString() + "-")) {
        return new ShadowMediaPlayer.MediaInfo(video.getAsJsonObject().get("duration").getAsInt() * 1000, 0);
      }
    }
    return null;
  }

  /** The CDN's videos (stubs/data/cdn-seed.json), read once. */
  private static final com.google.gson.JsonArray CDN_VIDEOS = JsonParser.parseReader(new InputStreamReader(
      Device.class.getResourceAsStream("/cdn-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("videos");


  /** Install-time permissions, the phone's other apps, and the documents provider for `pick`. */
  private void setUpPhone() throws Exception {
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID);
    ShadowMediaPlayer.setMediaInfoProvider(Device::media);
    for (String p : declaredPermissions()) {
      if (!DANGEROUS.contains(p)) {
        shadowOf(app).grantPermissions(p);
      }
    }
    phoneApp("com.android.browser", filter(Intent.ACTION_VIEW, "http", "https"));
    phoneApp("com.android.vending", filter(Intent.ACTION_VIEW, "market"));
    phoneApp("com.android.dialer", filter(Intent.ACTION_DIAL, "tel"),
        filter(Intent.ACTION_VIEW, "tel"), filter(Intent.ACTION_DIAL));
    phoneApp("com.android.documentsui", filter(Intent.ACTION_OPEN_DOCUMENT, "*/*"),
        filter(Intent.ACTION_GET_CONTENT, "*/*"), filter(Intent.ACTION_PICK, "*/*"),
        filter(Intent.ACTION_VIEW, "content", "file", "*/*"));
    phoneApp("com.android.camera", filter(MediaStore.ACTION_IMAGE_CAPTURE),
        filter(MediaStore.ACTION_VIDEO_CAPTURE));
    phoneApp("com.android.soundrecorder", filter(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
    phoneApp("com.android.voice", filter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    phoneApp("com.android.messaging", filter(Intent.ACTION_SEND, "*/*"),
        filter(Intent.ACTION_SENDTO, "smsto", "mailto"));
    phoneApp("com.android.settings", filter("android.settings.APPLICATION_DETAILS_SETTINGS",
        "package"), filter("android.settings.SETTINGS"), filter("android.settings.APP_NOTIFICATION_SETTINGS"));
    phoneApp("com.android.launcher", filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME));
    phoneApp("com.android.intentresolver", filter(Intent.ACTION_CHOOSER));
    String controller = app.getPackageManager().getPermissionControllerPackageName();
    phoneApp(controller != null ? controller : "com.android.permissioncontroller",
        filter(PackageManager.ACTION_REQUEST_PERMISSIONS));
    // An intent that no app on the phone resolves throws ActivityNotFoundException, as on a phone.
    shadowOf(app).checkActivities(true);
    Robolectric.buildContentProvider(DocumentFiles.class).create(DocumentFiles.AUTHORITY);
  }

  private List<String> declaredPermissions() {
    try {
      String[] p = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
      return p == null ? Collections.<String>emptyList() : Arrays.asList(p);
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A filter of action, then schemes, MIME types (with '/') and categories (with '.'). */
  static IntentFilter filter(String action, String... data) {
    IntentFilter f = new IntentFilter(action);
    f.addCategory(Intent.CATEGORY_DEFAULT);
    for (String d : data) {
      if (d.contains("/")) {
        try {
          f.addDataType(d);
        } catch (IntentFilter.MalformedMimeTypeException e) {
          throw new IllegalArgumentException(e);
        }
      } else if (d.contains(".")) {
        f.addCategory(d);
      } else {
        f.addDataScheme(d);
      }
    }
    if (action.equals(Intent.ACTION_OPEN_DOCUMENT) || action.equals(Intent.ACTION_GET_CONTENT)) {
      f.addCategory(Intent.CATEGORY_OPENABLE);
    }
    return f;
  }

  private void phoneApp(String packageName, IntentFilter... filters) {
    ShadowPackageManager spm = shadowOf(app.getPackageManager());
    PackageInfo p = new PackageInfo();
    p.packageName = packageName;
    p.applicationInfo = new android.content.pm.ApplicationInfo();
    p.applicationInfo.packageName = packageName;
    spm.installPackage(p);
    ComponentName cn = new ComponentName(packageName, packageName + ".Main");
    spm.addActivityIfNotPresent(cn);
    for (IntentFilter f : filters) {
      spm.addIntentFilterForActivity(cn, f);
    }
  }

  private Intent launcherIntent() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) {
      return null;
    }
    ActivityInfo ai = found.get(0).activityInfo;
    return main.setPackage(null)
        .setClassName(pkg, ai.targetActivity != null ? ai.targetActivity : ai.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
  }

  // ---------------------------------------------------------------- settling

  private static ShadowLooper looper() {
    return ShadowLooper.shadowMainLooper();
  }

  private static long now() {
    return System.nanoTime() / 1_000_000;
  }

  /**
   * Lets the app's work settle: runs the main looper, advances its clock with real time, hosts
   * the activities the app starts or finishes, until the main looper got nothing new for
   * QUIET_MS and no worker thread runs; at least minMs, at most minMs + MAX_SETTLE_MS.
   */
  private void settle(long minMs) {
    long start = now();
    long quiet = start;
    long clock = start;
    while (true) {
      boolean busy = false;
      try {
        if (!looper().isIdle()) {
          looper().idle();
          busy = true;
        }
        busy |= activities();
      } catch (Throwable t) {
        crash(t);
        busy = true;
      }
      long t = now();
      if (busy || workersBusy()) {
        quiet = t;
      }
      if (t - start >= minMs && t - quiet >= QUIET_MS || t - start >= minMs + MAX_SETTLE_MS) {
        return;
      }
      try {
        Thread.sleep(STEP_MS);
        long step = now() - clock;
        clock += step;
        looper().idleFor(step, TimeUnit.MILLISECONDS);
      } catch (Throwable e) {
        crash(e);
      }
    }
  }

  private static boolean workersBusy() {
    Thread[] threads = new Thread[Thread.activeCount() + 16];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++) {
      Thread th = threads[i];
      if (th == Thread.currentThread() || !WORKERS.matcher(th.getName()).lookingAt()) {
        continue;
      }
      StackTraceElement[] at = th.getStackTrace();
      boolean sleeps = at.length > 0 && at[0].getClassName().equals("java.lang.Thread")
          && at[0].getMethodName().startsWith("sleep");
      if ((th.getState() == Thread.State.RUNNABLE || sleeps)
          && Arrays.stream(at).noneMatch(f -> f.getClassName().startsWith("stubs."))) {
        return true;
      }
    }
    return false;
  }

  private void crash(Throwable t) {
    Throwable root = t;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    out.println("crash: " + root);
    for (StackTraceElement e : root.getStackTrace()) {
      if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java.")
          && !e.getClassName().startsWith("jdk.") && !e.getClassName().startsWith("sun.")) {
        out.println("  at " + e);
        break;
      }
    }
    t.printStackTrace();
  }

  private void run(Runnable r) {
    try {
      r.run();
    } catch (Throwable t) {
      crash(t);
    }
  }

  // ---------------------------------------------------------------- activities

  private Entry top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1);
  }

  /** Hosts what the app did: activities it started (oldest first) and activities that finished. */
  private boolean activities() {
    boolean changed = false;
    ShadowApplication sa = shadowOf(app);
    List<IntentForResult> started = new ArrayList<>();
    for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
      started.add(0, r);
    }
    sa.clearNextStartedActivities();
    for (IntentForResult r : started) {
      launch(r.intent, r.requestCode, top());
      changed = true;
    }
    for (int i = stack.size() - 1; i >= 0; i--) {
      if (i < stack.size() && stack.get(i).activity().isFinishing()) {
        finish(stack.get(i), true, true);
        changed = true;
      }
    }
    return changed;
  }

  /** Starts an intent as Android would: an activity of the app on top, anything else outside. */
  private void launch(Intent intent, int requestCode, Entry caller) {
    PackageManager pm = app.getPackageManager();
    ComponentName cn = intent.getComponent();
    if (cn == null) {
      ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }
    if (cn == null || !cn.getPackageName().equals(pkg)) {
      outside(intent, requestCode, caller);
      return;
    }
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("no activity class " + cn.getClassName(), e);
    }
    int mode = ActivityInfo.LAUNCH_MULTIPLE;
    try {
      mode = pm.getActivityInfo(cn, 0).launchMode;
    } catch (PackageManager.NameNotFoundException e) {
      // not in the manifest: started with `start`, standard launch mode
    }
    int flags = intent.getFlags();
    boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
        || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
    boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK
        || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
    int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    if ((flags & clearTask) == clearTask) {
      while (!stack.isEmpty()) {
        finish(top(), false, false);
      }
    } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
      Entry found = null;
      for (Entry e : stack) {
        if (e.activity().getClass() == cls) {
          found = e;
        }
      }
      if (found != null) {
        while (top() != found) {
          finish(top(), false, false);
        }
        if (singleTop || singleTask) {
          newIntent(found, intent);
          return;
        }
        finish(found, false, false);
      }
    } else if (singleTop && top() != null && top().activity().getClass() == cls) {
      newIntent(top(), intent);
      return;
    }
    Entry below = top();
    if (below != null) {
      pause(below);
    }
    Entry e = new Entry();
    e.intent = intent;
    e.requestCode = requestCode;
    e.caller = caller;
    e.controller = Robolectric.buildActivity(cls, intent);
    stack.add(e);
    try {
      e.controller.setup();
      e.resumed = true;
    } catch (RuntimeException ex) {
      stack.remove(e);
      if (below != null) {
        show(below, null);
      }
      throw ex;
    }
    if (below != null) {
      stop(below);
    }
  }

  private void newIntent(Entry e, Intent intent) {
    pause(e);
    show(e, () -> e.controller.newIntent(intent));
  }

  private static void pause(Entry e) {
    if (e.resumed) {
      e.controller.pause();
      e.resumed = false;
    }
  }

  private static void stop(Entry e) {
    pause(e);
    if (!e.stopped) {
      e.controller.stop();
      e.stopped = true;
    }
  }

  /** Brings an activity back to the front: restart if stopped, then between, then resume. */
  private void show(Entry e, Runnable between) {
    if (e.stopped) {
      e.controller.restart();
      e.stopped = false;
    }
    if (between != null) {
      between.run();
    }
    if (!e.resumed) {
      e.controller.resume();
      e.resumed = true;
    }
  }

  /**
   * Destroys an activity; with result, hands its result to the activity that started it; with
   * reveal, brings back the activity below it.
   */
  private void finish(Entry e, boolean result, boolean reveal) {
    boolean wasTop = reveal && e == top();
    stack.remove(e);
    pause(e);
    Entry back = wasTop ? top() : null;
    Entry caller = result && e.requestCode >= 0 && stack.contains(e.caller) ? e.caller : null;
    Runnable deliver = caller == null ? null : () -> deliver(caller, e.intent, e.requestCode,
        shadowOf(e.activity()).getResultCode(), shadowOf(e.activity()).getResultIntent());
    if (back != null) {
      show(back, caller == back ? deliver : null);
    }
    if (caller != null && caller != back) {
      deliver.run();
    }
    stop(e);
    e.controller.destroy();
    if (stack.isEmpty()) {
      out.println("(the app has no activity left: use start ACTIVITY)");
    }
  }

  private static void deliver(Entry to, Intent request, int requestCode, int code, Intent data) {
    try {
      shadowOf(to.activity()).receiveResult(request, code, data);
    } catch (RuntimeException e) {
      shadowOf(to.activity()).internalCallDispatchActivityResult(null, requestCode, code, data);
    }
  }

  /** Another app on the phone takes the intent; one started for a result covers the app. */
  private void outside(Intent intent, int requestCode, Entry caller) {
    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
      String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
      names = names == null ? new String[0] : names;
      List<String> declared = declaredPermissions();
      int[] results = new int[names.length];
      for (int i = 0; i < names.length; i++) {
        boolean allow = declared.contains(names[i]);
        if (allow) {
          shadowOf(app).grantPermissions(names[i]);
        }
        results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        out.println("permission " + names[i] + ": " + (allow ? "allowed" : "denied (not in the manifest)"));
      }
      Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
          .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
      deliver(caller, intent, requestCode, Activity.RESULT_OK, data);
      return;
    }
    Outside o = new Outside();
    o.intent = intent;
    o.requestCode = requestCode;
    o.caller = caller;
    outside.add(o);
    if (requestCode >= 0 && caller != null) {
      stop(caller);
    }
  }

  /** The newest outside intent that waits for a result. */
  private Outside waiting() {
    for (int i = outside.size() - 1; i >= 0; i--) {
      Outside o = outside.get(i);
      if (o.requestCode >= 0 && o.answer == null && stack.contains(o.caller)) {
        return o;
      }
    }
    return null;
  }

  private void answer(Outside o, int code, Intent data, String how) {
    o.answer = how;
    show(o.caller, () -> deliver(o.caller, o.intent, o.requestCode, code, data));
  }

  // ---------------------------------------------------------------- commands

  /** Runs one command; true when the screen is printed after it. */
  private boolean command(String line) throws Exception {
    List<String> a = words(line);
    String cmd = a.get(0);
    switch (cmd) {
      case "screen":
        return true;
      case "wait":
        settle(number(arg(a, 1)));
        return true;
      case "tap":
      case "long": {
        View v = reach(arg(a, 1), a.size() > 2 ? number(a.get(2)) : 0);
        if (v != null) {
          touch(v, cmd.equals("long"));
        }
        return true;
      }
      case "type": {
        View v = reach(arg(a, 1), 0);
        if (v == null) {
          return true;
        }
        if (!(v instanceof EditText)) {
          throw new Usage(arg(a, 1) + " is no edit field");
        }
        String text = rest(line, 2);
        v.requestFocus();
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(((EditText) v).length());
        return true;
      }
      case "enter": {
        View v = find(arg(a, 1), 0);
        if (!(v instanceof TextView)) {
          throw new Usage(arg(a, 1) + " is no text field");
        }
        TextView tv = (TextView) v;
        int action = tv.getImeActionId() != 0 ? tv.getImeActionId()
            : tv.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        tv.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        return true;
      }
      case "check": {
        View v = reach(arg(a, 1), 0);
        if (v == null) {
          return true;
        }
        if (!(v instanceof Checkable)) {
          throw new Usage(arg(a, 1) + " is not checkable");
        }
        if (!v.isEnabled()) {
          throw new Usage(arg(a, 1) + " is disabled");
        }
        touch(v, false);
        return true;
      }
      case "menu":
        menu(arg(a, 1));
        return true;
      case "back":
        back();
        return true;
      case "scroll": {
        // The first view of that name that scrolls (a fragment's frame may share its list's id).
        View v = reach(arg(a, 1), 0);
        for (int i = 1; v != null && !scroll(v, number(arg(a, 2))); i++) {
          try {
            v = reach(arg(a, 1), i);
          } catch (Usage e) {
            throw new Usage("no list, pager or scroll view " + arg(a, 1) + " to scroll to " + arg(a, 2));
          }
        }
        return true;
      }
      case "swipe": {
        View v = reach(arg(a, 1), 0);
        if (v != null) {
          swipe(v);
        }
        return true;
      }
      case "pick":
        pick(a.subList(1, a.size()), rest(line, 1));
        return true;
      case "intents":
        intents();
        return false;
      case "push":
        deliverPush(rest(line, 1));
        return true;
      case "notification":
        return notification(a.size() > 1 ? number(arg(a, 1)) : -1);
      case "shot":
        shot(new File(arg(a, 1)));
        return false;
      case "start":
        arg(a, 1);
        start(a.subList(1, a.size()));
        return true;
      default:
        throw new Usage("unknown command; " + HELP);
    }
  }

  /** A word: unquoted characters and "quoted parts"; a fully quoted word keeps a leading quote. */
  static final String WORD = "(?:\"(?:[^\"\\\\]|\\\\.)*\"|[^\\s\"])+";

  static List<String> words(String line) {
    List<String> w = new ArrayList<>();
    Matcher m = Pattern.compile(WORD).matcher(line);
    while (m.find()) {
      String t = m.group();
      String plain = t.replaceAll("\"((?:[^\"\\\\]|\\\\.)*)\"", "$1").replace("\\\"", "\"");
      w.add(t.length() > 1 && t.startsWith("\"") && t.endsWith("\"") ? "\"" + plain : plain);
    }
    return w;
  }

  static int number(String s) {
    if (!s.matches("\\d{1,9}")) {
      throw new Usage("not a number: " + s);
    }
    return Integer.parseInt(s);
  }

  static String arg(List<String> a, int i) {
    if (i >= a.size()) {
      throw new Usage("missing argument; " + HELP);
    }
    return a.get(i);
  }

  /** The line after its first n words, without surrounding quotes. */
  static String rest(String line, int n) {
    String s = line.trim();
    for (int i = 0; i < n; i++) {
      s = s.replaceFirst("^" + WORD + "\\s*", "");
    }
    return s.matches("\"(?:[^\"\\\\]|\\\\.)*\"") ? s.substring(1, s.length() - 1).replace("\\\"", "\"") : s;
  }

  /**
   * The n-th visible view with that selector, as a finger reaches it: a window over the view's own
   * (a dialog, a sheet, a popup) takes the touch instead, as on a phone, and null is returned. A
   * touch-modal window gets every touch; one outside it closes it when it closes on outside touch.
   */
  private View reach(String sel, int n) {
    View v = find(sel, n);
    for (View w : windows()) {
      if (w == v.getRootView()) {
        return v;
      }
      ViewGroup.LayoutParams lp = w.getLayoutParams();
      int flags = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).flags : 0;
      if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
        out.println("the touch lands outside the " + (dialogOf(w) != null ? "dialog" : "window") + " over that view");
        touch(w, -10000, -10000, false);
        return null;
      }
    }
    return v;
  }

  /** Touches the middle of the view's visible part, as a finger would; held for a long press. */
  private void touch(View v, boolean longPress) {
    android.graphics.Rect r = new android.graphics.Rect();
    if (!v.getGlobalVisibleRect(r)) {
      throw new Usage("that view is off the screen");
    }
    touch(v.getRootView(), r.exactCenterX(), r.exactCenterY(), longPress);
  }

  /** A finger down and up at (x, y) of a window's root view. */
  private void touch(View root, float x, float y, boolean longPress) {
    long down = android.os.SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      if (action == MotionEvent.ACTION_UP && longPress) {
        looper().idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
      }
      MotionEvent e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
      e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
      root.dispatchTouchEvent(e);
      e.recycle();
    }
  }

  private void menu(String name) {
    Entry top = top();
    if (top == null) {
      throw new Usage("no activity");
    }
    int id = idOf(name);
    for (Menu m : menus(top.activity())) {
      MenuItem item = m.findItem(id);
      if (item != null) {
        if (!item.isEnabled()) {
          throw new Usage("menu item " + name + " is disabled");
        }
        m.performIdentifierAction(id, 0);
        return;
      }
    }
    shadowOf(top.activity()).clickMenuItem(id);
  }

  private int idOf(String name) {
    if (name.matches("\\d+")) {
      return Integer.parseInt(name);
    }
    int id = name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
        : app.getResources().getIdentifier(name, "id", pkg);
    if (id == 0) {
      throw new Usage("no id " + name);
    }
    return id;
  }

  private void back() {
    Outside w = waiting();
    if (w != null) {
      answer(w, Activity.RESULT_CANCELED, null, "back");
      return;
    }
    List<View> windows = windows();
    if (windows.isEmpty()) {
      throw new Usage("no window");
    }
    View root = windows.get(0);
    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /**
   * Scrolls a list (RecyclerView, ListView), pager or scroll view to item n; a RecyclerView or
   * pager moves frame by frame as under a finger, so its scroll listeners run between layouts.
   */
  private boolean scroll(View v, int n) throws Exception {
    if (v instanceof AbsListView) {
      ((AbsListView) v).setSelection(n);
      return true;
    }
    for (String name : new String[] {"smoothScrollToPosition", "setCurrentItem"}) {
      try {
        v.getClass().getMethod(name, int.class).invoke(v, n);
        return true;
      } catch (NoSuchMethodException e) {
        // try the next kind
      }
    }
    if ((v instanceof ScrollView || v instanceof android.widget.HorizontalScrollView
        || v instanceof androidx.core.widget.NestedScrollView) && ((ViewGroup) v).getChildAt(0) instanceof ViewGroup) {
      View item = ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(n);
      if (item != null) {
        if (v instanceof android.widget.HorizontalScrollView) {
          v.scrollTo(item.getLeft(), 0);
        } else {
          v.scrollTo(0, item.getTop());
        }
        return true;
      }
    }
    return false;
  }

  /** Pulls a SwipeRefreshLayout: it shows its spinner and calls its listener, as a finger would. */
  private void swipe(View v) throws Exception {
    if (!(v instanceof SwipeRefreshLayout)) {
      throw new Usage("not a SwipeRefreshLayout");
    }
    Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
    f.setAccessible(true);
    SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(v);
    if (listener == null) {
      throw new Usage("nothing listens for a pull on that view");
    }
    ((SwipeRefreshLayout) v).setRefreshing(true);
    listener.onRefresh();
  }

  /** Answers the newest outside intent that waits for a result, as the other app would. */
  private void pick(List<String> args, String text) throws Exception {
    Outside w = waiting();
    if (w == null) {
      throw new Usage("no intent waits for a result");
    }
    String action = String.valueOf(w.intent.getAction());
    if (action.equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)) {
      ArrayList<String> said = new ArrayList<>(Collections.singletonList(text));
      answer(w, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said), text);
      return;
    }
    List<File> files = new ArrayList<>();
    for (String s : args) {
      File f = new File(plain(s)).getAbsoluteFile();
      if (!f.isFile()) {
        throw new Usage("no file " + f);
      }
      files.add(f);
    }
    if (files.isEmpty()) {
      throw new Usage("pick needs a file");
    }
    File f = files.get(0);
    Intent data = new Intent();
    boolean capture = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE);
    Uri output = capture ? (Uri) w.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
    if (output != null) {
      try (OutputStream os = app.getContentResolver().openOutputStream(output)) {
        Files.copy(f.toPath(), os);
      }
      data = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) ? null : data.setData(output);
    } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
      data.putExtra("data", BitmapFactory.decodeFile(f.getPath()));
    } else {
      data.setData(DocumentFiles.uri(f)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      if (files.size() > 1) {
        ClipData clip = ClipData.newUri(app.getContentResolver(), "files", DocumentFiles.uri(f));
        for (File g : files.subList(1, files.size())) {
          clip.addItem(new ClipData.Item(DocumentFiles.uri(g)));
        }
        data.setClipData(clip);
      }
    }
    answer(w, Activity.RESULT_OK, data, files.toString());
  }

  private void intents() {
    int i = 0;
    for (Outside o : outside) {
      out.println("[" + i++ + "] " + describe(o.intent)
          + (o.requestCode >= 0 ? " for result " + o.requestCode : "")
          + (o.answer != null ? " answered " + o.answer : ""));
    }
    DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    ShadowDownloadManager sdm = shadowOf(dm);
    for (long id = 0, found = 0; found < sdm.getRequestCount() && id < 10_000; id++) {
      DownloadManager.Request r = sdm.getRequest(id);
      if (r != null) {
        found++;
        ShadowDownloadManager.ShadowRequest sr = shadowOf(r);
        out.println("[download " + id + "] " + sr.getUri() + " title=" + text(sr.getTitle())
            + (sr.getDestination() != null ? " to " + sr.getDestination() : ""));
      }
    }
    if (outside.isEmpty() && sdm.getRequestCount() == 0) {
      out.println("(no intent sent outside the app)");
    }
  }

  static String describe(Intent in) {
    StringBuilder sb = new StringBuilder(String.valueOf(in.getAction()));
    if (in.getComponent() != null) {
      sb.append(' ').append(in.getComponent().flattenToShortString());
    }
    if (in.getData() != null) {
      sb.append(' ').append(in.getData());
    }
    if (in.getType() != null) {
      sb.append(" type=").append(in.getType());
    }
    Bundle extras = in.getExtras();
    if (extras != null) {
      for (String k : extras.keySet()) {
        Object v = extras.get(k);
        sb.append(' ').append(k.replace("android.intent.extra.", "")).append('=')
            .append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
                : v instanceof Object[] ? Arrays.toString((Object[]) v) : text(String.valueOf(v)));
      }
    }
    return sb.toString();
  }

  /**
   * Delivers a push message as the push service would: a broadcast of the app's
   * "<package>.MESSAGING_EVENT" with the message's JSON as the extra "data".
   */
  /** Lists the posted notifications, newest last; with N, taps notification N as a finger would. */
  private boolean notification(int n) throws Exception {
    List<android.app.Notification> posted =
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    if (n < 0) {
      for (int i = 0; i < posted.size(); i++) {
        android.os.Bundle extras = posted.get(i).extras;
        out.println("[" + i + "] " + text(extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
            + " | " + text(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
      }
      return false;
    }
    if (n >= posted.size()) {
      throw new Usage("no notification " + n);
    }
    posted.get(n).contentIntent.send();
    return true;
  }

  public void deliverPush(String json) {
    // The push service hands its data map to the app's messaging service, as Firebase would.
    java.util.Map<String, String> data = new com.google.gson.Gson().fromJson(json,
        new com.google.gson.reflect.TypeToken<java.util.Map<String, String>>() {}.getType());
    org.robolectric.Robolectric.setupService(com.velsavio.ldcc.wave.downstream.WaveMessagingService.class)
        .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
  }

  /**
   * Starts an activity as a phone's shell does (am start): by its class, by an action (-a) and a
   * data URI (-d) that an activity's intent filter takes, or both; key=value words are extras.
   */
  private void start(List<String> args) {
    Intent intent = new Intent();
    for (int i = 0; i < args.size(); i++) {
      String w = plain(args.get(i));
      if ((w.equals("-a") || w.equals("-d")) && i + 1 < args.size()) {
        String value = plain(args.get(++i));
        if (w.equals("-a")) {
          intent.setAction(value);
        } else {
          intent.setData(Uri.parse(value));
        }
      } else if (i == 0 && !w.contains("=")) {
        intent.setClassName(pkg, activityClass(w));
      } else if (w.indexOf('=') > 0) {
        intent.putExtra(w.substring(0, w.indexOf('=')), w.substring(w.indexOf('=') + 1));
      } else {
        throw new Usage("extras are key=value; " + HELP);
      }
    }
    if (intent.getComponent() == null && intent.getAction() == null) {
      throw new Usage("start needs an activity or -a ACTION");
    }
    launch(intent, -1, null);
  }

  private String activityClass(String name) {
    for (String c : name.startsWith(".") ? new String[] {pkg + name} : new String[] {name, pkg + "." + name}) {
      try {
        return Class.forName(c).asSubclass(Activity.class).getName();
      } catch (ClassNotFoundException | ClassCastException e) {
        // try the name under the app's package
      }
    }
    throw new Usage("no activity class " + name);
  }

  /** A word without the leading quote that words() keeps on a fully quoted word. */
  static String plain(String word) {
    return word.startsWith("\"") ? word.substring(1) : word;
  }

  /** Draws the top activity and the windows over it into a PNG (Robolectric's native graphics). */
  private void shot(File file) throws Exception {
    Entry top = top();
    if (top == null) {
      throw new Usage("no activity");
    }
    View decor = top.activity().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    List<View> windows = windows();
    for (int i = windows.size() - 2; i >= 0; i--) {
      View w = windows.get(i);
      int[] at = new int[2];
      w.getLocationOnScreen(at);
      ViewGroup.LayoutParams lp = w.getLayoutParams();
      int gravity = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).gravity : 0;
      if (at[0] == 0 && at[1] == 0) {
        at[0] = (bitmap.getWidth() - w.getWidth()) / 2;
        at[1] = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bitmap.getHeight() - w.getHeight()
            : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (bitmap.getHeight() - w.getHeight()) / 2;
      }
      if (dialogOf(w) != null) {
        canvas.drawColor(0x99000000);
      }
      canvas.save();
      canvas.translate(at[0], at[1]);
      w.draw(canvas);
      canvas.restore();
    }
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    try (FileOutputStream os = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    out.println("shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
  }

  // ---------------------------------------------------------------- the screen

  /** The windows over the top activity, topmost first, then the top activity's own. */
  private List<View> windows() {
    List<View> result = new ArrayList<>();
    Entry top = top();
    if (top == null) {
      return result;
    }
    View decor = top.activity().getWindow().getDecorView();
    List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
    for (int i = all.size() - 1; i >= 0; i--) {
      View w = all.get(i);
      if (w == decor || !w.isShown() || isActivityDecor(w)) {
        continue;
      }
      Dialog d = dialogOf(w);
      Activity owner = activityOf(d != null ? d.getContext() : w.getContext());
      if (owner == null || owner == top.activity()) {
        result.add(w);
      }
    }
    result.add(decor);
    return result;
  }

  private boolean isActivityDecor(View w) {
    for (Entry e : stack) {
      if (e.activity().getWindow().peekDecorView() == w) {
        return true;
      }
    }
    return false;
  }

  static Dialog dialogOf(View root) {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
        return d;
      }
    }
    return null;
  }

  static Activity activityOf(Context c) {
    while (c instanceof ContextWrapper) {
      if (c instanceof Activity) {
        return (Activity) c;
      }
      c = ((ContextWrapper) c).getBaseContext();
    }
    return null;
  }

  /**
   * The n-th visible view with that id name or "text", searched in the windows topmost first; an id
   * of the app wins over a framework id of the same name (android:NAME names the framework's).
   */
  private View find(String sel, int n) {
    boolean plainId = !sel.startsWith("\"") && !sel.startsWith("android:");
    for (String s : plainId ? new String[] {sel, "android:" + sel} : new String[] {sel}) {
      for (boolean onScreen : new boolean[] {true, false}) {
        List<View> hits = new ArrayList<>();
        for (View root : windows()) {
          collect(root, s, onScreen, hits);
        }
        if (hits.size() > n) {
          View v = hits.get(n);
          if (!onScreen) {
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
          }
          return v;
        }
      }
    }
    throw new Usage("no visible view " + (sel.startsWith("\"") ? sel + "\"" : sel)
        + (n > 0 ? " #" + n : ""));
  }

  private void collect(View v, String sel, boolean onScreen, List<View> hits) {
    if (!visible(v, onScreen)) {
      return;
    }
    boolean match = sel.startsWith("\"") ? sel.substring(1).equals(textOf(v))
        || sel.substring(1).equals(text(v.getContentDescription()))
        || v instanceof EditText && textOf(v) == null && sel.substring(1).equals(text(((EditText) v).getHint()))
        : sel.equals(idName(v));
    if (match) {
      hits.add(v);
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        collect(g.getChildAt(i), sel, onScreen, hits);
      }
    }
  }

  /** Shown; on screen, or else (off-screen pass) inside a scroll view that can bring it there. */
  private static boolean visible(View v, boolean onScreen) {
    if (v.getVisibility() != View.VISIBLE) {
      return false;
    }
    if (v.getParent() == null || !(v.getParent() instanceof View)) {
      return v.isShown();
    }
    if (v.getGlobalVisibleRect(new android.graphics.Rect())) {
      return true;
    }
    if (onScreen) {
      return false;
    }
    for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
      if (p instanceof ScrollView || p.getClass().getSimpleName().equals("NestedScrollView")) {
        return v.isShown();
      }
    }
    return false;
  }

  private void screen() {
    StringBuilder sb = new StringBuilder();
    Entry top = top();
    sb.append(top == null ? "no activity" : "activity " + top.activity().getClass().getName()).append('\n');
    Outside w = waiting();
    if (w != null) {
      sb.append("outside ").append(describe(w.intent)).append("  (answer: pick FILE, or back)\n");
    }
    if (top != null && w == null) {
      List<View> windows = windows();
      for (View root : windows.subList(0, windows.size() - 1)) {
        Dialog d = dialogOf(root);
        sb.append(d != null ? "dialog " + d.getClass().getSimpleName() + dialogSummary(root) : "window")
            .append('\n');
        View content = root.findViewById(android.R.id.content);
        dump(content != null ? content : root, 1, sb);
      }
    }
    if (ShadowToast.shownToastCount() > toastsSeen) {
      toastsSeen = ShadowToast.shownToastCount();
      sb.append("toast ").append(quote(ShadowToast.getTextOfLatestToast())).append('\n');
    }
    if (top != null && w == null) {
      CharSequence title = actionBarTitle(top.activity());
      if (title != null) {
        sb.append("bar ").append(quote(title)).append('\n');
      }
      StringBuilder items = new StringBuilder();
      Map<Integer, MenuItem> seen = new LinkedHashMap<>();
      for (Menu m : menus(top.activity())) {
        for (int i = 0; i < m.size(); i++) {
          if (m.getItem(i).isVisible() && seen.put(m.getItem(i).getItemId(), m.getItem(i)) == null) {
            items.append(items.length() > 0 ? ", " : "").append(name(m.getItem(i).getItemId()))
                .append(' ').append(quote(m.getItem(i).getTitle()))
                .append(m.getItem(i).isEnabled() ? "" : " disabled");
          }
        }
      }
      if (items.length() > 0) {
        sb.append("menu ").append(items).append('\n');
      }
      dump(top.activity().getWindow().getDecorView().findViewById(android.R.id.content), 0, sb);
    }
    out.print(sb);
    out.println();
    out.flush();
  }

  /** Title, message and buttons of an alert dialog. */
  private String dialogSummary(View root) {
    StringBuilder sb = new StringBuilder();
    for (String id : SUMMARIZED) {
      List<View> hits = new ArrayList<>();
      collect(root, id, true, hits);
      if (!hits.isEmpty() && hits.get(0) instanceof TextView && textOf(hits.get(0)) != null) {
        String t = quote(textOf(hits.get(0)));
        sb.append(' ').append(id.contains("button") ? "[" + t.substring(1, t.length() - 1) + "]" : t);
      }
    }
    return sb.toString();
  }

  static CharSequence actionBarTitle(Activity a) {
    if (a instanceof androidx.appcompat.app.AppCompatActivity) {
      androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar();
      return bar != null && bar.isShowing() ? bar.getTitle() : null;
    }
    android.app.ActionBar bar = a.getActionBar();
    return bar != null && bar.isShowing() ? bar.getTitle() : null;
  }

  /** The options menu and the menus of visible toolbars (their ActionMenuViews). */
  private List<Menu> menus(Activity a) {
    List<Menu> menus = new ArrayList<>();
    Menu options = shadowOf(a).getOptionsMenu();
    if (options != null) {
      menus.add(options);
    }
    for (View root : windows()) {
      toolbars(root, menus);
    }
    return menus;
  }

  private static void toolbars(View v, List<Menu> menus) {
    Menu m = v instanceof android.widget.ActionMenuView ? ((android.widget.ActionMenuView) v).getMenu()
        : v instanceof androidx.appcompat.widget.ActionMenuView
        ? ((androidx.appcompat.widget.ActionMenuView) v).getMenu() : null;
    if (m != null && m.size() > 0 && !menus.contains(m)) {
      menus.add(m);
    }
    for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      toolbars(((ViewGroup) v).getChildAt(i), menus);
    }
  }

  /**
   * One line per visible view worth naming (an id, text, or a click), indented by depth; a layout
   * with an id only when it scrolls or is one of the app's own widgets (a page indicator).
   */
  private void dump(View v, int depth, StringBuilder sb) {
    if (v == null || !visible(v, true)) {
      return;
    }
    String id = idName(v);
    String text = textOf(v);
    boolean item = v.getParent() instanceof AdapterView || v.getParent() != null
        && v.getParent().getClass().getSimpleName().equals("RecyclerView");
    boolean named = text != null || v.isClickable() || v instanceof Checkable || item
        || v.getContentDescription() != null || v instanceof TextView && ((TextView) v).getHint() != null
        || id != null && !(v instanceof android.widget.Space) && (!(v instanceof ViewGroup) || scrolls(v)
        || v.getClass().getName().startsWith(pkg + "."));
    if (id != null && SUMMARIZED.contains(id) && dialogOf(v.getRootView()) != null) {
      named = false;
    }
    if (named) {
      for (int i = 0; i < depth; i++) {
        sb.append("  ");
      }
      if (item) {
        sb.append('[').append(position(v)).append("] ");
      }
      if (id != null) {
        sb.append(id).append(' ');
      }
      sb.append(v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName());
      if (text != null) {
        sb.append(' ').append(quote(text));
      } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
        sb.append(" hint:").append(quote(((TextView) v).getHint()));
      }
      if (text == null && v.getContentDescription() != null) {
        sb.append(" desc:").append(quote(v.getContentDescription()));
      }
      if (v instanceof Checkable) {
        sb.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
      }
      if (!v.isEnabled()) {
        sb.append(" disabled");
      }
      if (v.isSelected()) {
        sb.append(" selected");
      }
      sb.append('\n');
      depth++;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), depth, sb);
      }
    }
  }

  /** A container worth naming: one that scrolls now, or a pull-to-refresh. */
  static boolean scrolls(View v) {
    return v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1)
        || v.canScrollHorizontally(-1) || v.getClass().getSimpleName().contains("SwipeRefresh");
  }

  private static int position(View v) {
    ViewParent p = v.getParent();
    if (p instanceof AdapterView) {
      return ((AdapterView<?>) p).getPositionForView(v);
    }
    try {
      return (Integer) p.getClass().getMethod("getChildAdapterPosition", View.class).invoke(p, v);
    } catch (ReflectiveOperationException e) {
      return ((ViewGroup) p).indexOfChild(v);
    }
  }

  private String idName(View v) {
    return v.getId() == View.NO_ID ? null : name(v.getId());
  }

  private String name(int id) {
    try {
      String p = app.getResources().getResourcePackageName(id);
      String n = app.getResources().getResourceEntryName(id);
      return "android".equals(p) ? "android:" + n : n;
    } catch (android.content.res.Resources.NotFoundException e) {
      return null;
    }
  }

  static String textOf(View v) {
    return v instanceof TextView ? text(((TextView) v).getText()) : null;
  }

  static String text(CharSequence s) {
    return s == null || s.length() == 0 ? null : s.toString();
  }

  static String quote(CharSequence s) {
    String t = String.valueOf(s).replace("\n", "\\n");
    return "\"" + (t.length() > 80 ? t.substring(0, 79) + "…" : t) + "\"";
  }

  /**
   * The phone's documents provider: `pick FILE` hands the app content://device.files/<path>,
   * which it can query (name, size), open and type as any picked document.
   */
  public static class DocumentFiles extends ContentProvider {
    static final String AUTHORITY = "device.files";

    static Uri uri(File f) {
      return new Uri.Builder().scheme("content").authority(AUTHORITY).path(f.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      File f = new File(uri.getPath());
      String[] columns = projection != null ? projection
          : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
      MatrixCursor c = new MatrixCursor(columns);
      Object[] row = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? f.getName()
            : columns[i].equals(OpenableColumns.SIZE) ? (Object) f.length() : null;
      }
      c.addRow(row);
      return c;
    }

    @Override
    public String getType(Uri uri) {
      String name = new File(uri.getPath()).getName();
      String type = MimeTypeMap.getSingleton()
          .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
      type = type != null ? type : URLConnection.guessContentTypeFromName(name);
      return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }
}
