/*
 * Drives the whole app headlessly. main passes the arguments and the stub server address as system
 * properties, runs run through JUnit, and exits 0 only when it passed. run prepares the
 * environment, creates every declared service, launches the launcher activity and calls settle,
 * which moves activities on and off the static back stack as they start and finish. Each step is
 * then located with find and performed with tap, and every tap is followed by settle. current,
 * back, controllers and services are static and shared by all these methods, and run empties them
 * first.
 */
package com.altatro.tiku.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher. Robolectric is the app's host here: this starts the manifest's
 * launcher activity as Android does (external storage mounted and media playable, as on a
 * device; the manifest's services run in this process and answer binds; finished activities are
 * paused, stopped and destroyed), answers each permission request (granted, or refused with the
 * argument "deny") and prints the permissions it answers, runs the main looper and the background
 * work until each next screen shows, prints the texts on each screen and saves a PNG of it under
 * target/screens/. The other arguments (or one argument, comma-separated) are steps, one after
 * another: a tap on the view showing a text ("tap=模拟考试"), or typing into the field showing a
 * text or hint ("type=密码=abc"); "#name" names a view by its id instead ("tap=#account_avatar").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * StartTest fills this list directly; run replaces it only when the start property is set.
     */
    public static List<String> args = new ArrayList<>();
    public static Activity current;
    /**
     * Controllers of the activities under current, each paused and stopped; the last one is the
     * next to come back.
     */
    static final List<ActivityController<? extends Activity>> back = new ArrayList<>();
    /**
     * Every activity still alive, mapped to the controller that drives its lifecycle.
     */
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    public static final Map<String, Service> services = new HashMap<>();
    /**
     * Numbers the saved screenshots in the order they are taken.
     */
    static int shots;

    public static void main(String[] argv) {
        // The test below runs in Robolectric's own class loader, so the steps reach it as a property.
        System.setProperty("start", String.join(",", argv));
        // Whatever StubServer.start(0) returns becomes the port in the tiku.server address.
        System.setProperty("tiku.server", "http://127.0.0.1:" + stub.server.StubServer.start(0));
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Splitting on commas means two arguments and one comma-joined argument give the same
        // steps, and no step can contain a comma.
        if (System.getProperty("start") != null) args = Arrays.asList(System.getProperty("start").split(","));
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        services.clear();
        back.clear();
        controllers.clear();
        // Services are created and registered for binding before the launcher starts, so a bind
        // made during its onCreate already finds one.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            service(info.name);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        current = launcher.get();
        controllers.put(current, launcher);
        settle(app);
        for (String a : args) {
            // Arguments that are not steps, such as deny, only change how permissions are
            // answered.
            if (!a.startsWith("tap=") && !a.startsWith("type=")) continue;
            // A limit of 3 keeps any = in the typed text: type=密码=a=b splits into type, 密码 and
            // a=b.
            String[] step = a.split("=", 3);
            View v = find(current.getWindow().getDecorView(), step[1]);
            Dialog d = ShadowDialog.getLatestDialog();
            // The activity's own views win; the latest dialog is searched only when they show no
            // match.
            if (v == null && d != null && d.isShowing()) v = find(d.getWindow().getDecorView(), step[1]);
            if (v == null) throw new AssertionError("nothing shows " + a);
            System.out.println("> " + a);
            if (step[0].equals("type")) {
                ((TextView) v).setText(step[2]);
                continue;
            }
            tap(v);
            settle(app);
        }
    }

    /** The host's part for services: each runs once in this process and answers binds. */
    public static Service service(String name) throws Exception {
        if (!services.containsKey(name)) {
            Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), name);
            // Any bindService for this component then receives the binder from a single onBind
            // call, made here with an empty Intent.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, service.onBind(new Intent()));
            services.put(name, service);
        }
        return services.get(name);
    }

    /** Starts reach onStartCommand; Robolectric lists binds as starts too, and those carry no extras. */
    public static void startServices() throws Exception {
        // Drains the queue of started-service intents; each one is handed to the single instance
        // kept by service.
        for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (it.getExtras() != null) service(it.getComponent().getClassName()).onStartCommand(it, 0, 1);
        }
    }

    /** Taps the view as a finger would: the nearest clickable one takes it, else the list row's list. */
    static void tap(View v) {
        // Walks up from the found view. The first clickable view gets performClick. A
        // non-clickable child of an AdapterView is instead clicked as that list's item at its
        // position. If neither case is met, the topmost view reached is clicked.
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) break;
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** Runs the looper and background work until no new screen starts, then shows the screen. */
    static void settle(Application app) throws Exception {
        // Ends after 30 quiet rounds in a row, each advancing the main looper by 100 ms and
        // sleeping 20 ms. Background work, a finish or a new activity resets the count to 0.
        for (int quiet = 0; quiet < 30; quiet++) {
            if (busy()) quiet = 0;
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // A finishing activity over a non-empty back stack is paused and its result delivered.
            // The activity below is then restarted and resumed, and only after that is the
            // finishing one stopped and destroyed.
            if (current.isFinishing() && !back.isEmpty()) {
                Activity done = current;
                current = back.remove(back.size() - 1).get();
                controllers.get(done).pause();
                returnResult(done);
                controllers.get(current).restart().start().resume();
                controllers.remove(done).stop().destroy();
                quiet = 0;
            }
            // At most one started activity is taken per round.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) continue;
            // An intent with no component is printed and dropped.
            if (next.getComponent() == null) {
                System.out.println("> " + next + " (nothing here handles it)");
                continue;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity started = controller.get();
            controllers.put(started, controller);
            // The permission library's activity is answered without becoming current, so the
            // requesting screen stays in front.
            if (started.getClass().getName().equals("com.yanzhenjie.permission.PermissionActivity")) {
                answer(app, started);
            } else {
                // The leaving screen is printed and saved before it is covered. A screen that is
                // not finishing goes onto the back stack; one that is finishing is destroyed at
                // once.
                show(current);
                if (!current.isFinishing()) back.add(controllers.get(current).pause().stop());
                else controllers.remove(current).pause().stop().destroy();
                current = started;
            }
            quiet = 0;
        }
        show(current);
    }

    /** A finished activity's result goes back to the one that started it for a result. */
    static void returnResult(Activity done) {
        try {
            // receiveResult pairs done's intent with a startActivityForResult recorded on current
            // and throws when there is none.
            shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // nothing waits for its result
        }
    }

    /** Whether a thread other than the main one is running the app's code or an HTTP call. */
    static boolean busy() {
        // A thread counts as busy when any frame on its stack is app code outside this package or
        // an okhttp async call, so idle pool threads with no app frames are ignored.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("com.altatro.") && !c.startsWith("com.altatro.tiku.start.")
                        || c.startsWith("okhttp3.RealCall$AsyncCall")) return true;
            }
        }
        return false;
    }

    static void answer(Application app, Activity permissionActivity) {
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        // Every requested permission gets the same answer.
        boolean grant = !args.contains("deny");
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Recording the grant on the application lets later permission checks see it before the
        // result is delivered.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        System.out.println("> " + String.join(", ", request.requestedPermissions) + (grant ? " granted" : " refused"));
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        save(root, activity.getClass().getSimpleName());
        Dialog d = ShadowDialog.getLatestDialog();
        Context owner = d == null ? null : d.getContext();
        // Unwraps wrapper contexts until an Activity is reached, so a dialog built on a themed
        // wrapper still counts as this activity's.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (d != null && d.isShowing() && owner == activity) {
            System.out.println("== dialog");
            print(d.getWindow().getDecorView());
            save(d.getWindow().getDecorView(), "dialog");
        }
        // The latest toast stays recorded, so it is printed again under later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void print(View v) {
        // A hidden view hides its whole subtree, which is skipped; the rest prints depth first.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // #name matches a view whose id is that resource name in the app's package, for example
        // #account_avatar.
        if (text.startsWith("#") && v.getId() != View.NO_ID && v.getId() == v.getResources().getIdentifier(
                text.substring(1), "id", v.getContext().getPackageName())) return v;
        // Text is trimmed and runs of whitespace become one space, so a two-line label matches its
        // words joined by a space; the hint can match as well. The first match in depth-first
        // order wins.
        if (v instanceof TextView && (text.equals(((TextView) v).getText().toString().trim().replaceAll("\\s+", " "))
                || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void save(View root, String name) throws Exception {
        // A view not yet laid out draws into a 1080×1920 bitmap instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Example: the third screenshot, taken of TabActivity, is saved as 03-TabActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (" + file + ")");
    }
}
