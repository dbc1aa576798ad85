package com.lanvevan.tracker.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for tests and the start, under Robolectric: starts activities as Android does (the
 * launcher activity, or any one with an intent), runs the main looper while the platform stand-in answers,
 * follows the activities the app starts (with results back to the caller) and the ones it finishes, and finds,
 * types into and clicks views. Intents for other apps (phone, maps, browser) are kept in {@link #external}.
 */
public final class Phone {
    /** Real time given to the network per step, and the fake time the main looper moves on. */
    private static final long STEP_MS = 10, CLOCK_STEP_MS = 50;
    private static final int MAX_TASKS_PER_STEP = 300;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Intents the app sent to other apps, oldest first. */
    public final List<Intent> external = new ArrayList<>();
    public final Platform platform;
    public final Application app;

    private Phone(Platform platform) {
        this.platform = platform;
        this.app = RuntimeEnvironment.getApplication();
    }

    /**
     * The platform stand-in started (and reset to its seed), the app's process as Android starts it (the
     * manifest's content providers created, which Robolectric leaves out; no cookies and no FCM token left
     * from an earlier test) and Play services installed.
     */
    public static Phone boot() {
        Platform platform = Platform.start().reset();
        Phone phone = new Phone(platform);
        com.lzy.okgo.OkGo.getInstance().getCookieJar().clear();
        ShadowFirebaseInstanceId.reset();
        phone.installProviders();
        ShadowGoogleApiAvailability.install(phone.app);
        return phone;
    }

    private static Application providersOf;

    /** Creates the manifest's content providers (e.g. FirebaseInitProvider, FileProvider), higher initOrder first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void installProviders() {
        if (providersOf == app) return;
        providersOf = app;
        ProviderInfo[] providers;
        try {
            providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (providers == null) return;
        List<ProviderInfo> ordered = new ArrayList<>(java.util.Arrays.asList(providers));
        ordered.sort((a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo p : ordered) {
            try {
                Robolectric.buildContentProvider((Class) Class.forName(p.name)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no content provider " + p.name, e);
            }
        }
    }

    /** A phone without Play services (the package is removed). */
    public Phone withoutPlayServices() {
        ShadowGoogleApiAvailability.uninstall(app);
        return this;
    }

    /** Grants runtime permissions, as a user accepting the app's requests. */
    public Phone grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    // ---------------------------------------------------------------- starting and following activities

    /** Taps the app's icon: the manifest's launcher activity starts. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest has no launcher activity");
        return start(intent);
    }

    /**
     * Signs in from the login screen as a user would (launching the app first when nothing is on screen):
     * types the account and password, ticks the terms when they gate the button, taps it and waits until the
     * app has settled.
     */
    public Activity signIn(String account, String password) {
        if (activity() == null) launch();
        waitFor(com.lanvevan.tracker.ui.Login.LoginActivity.class);
        settle();
        type("login_et_username", account).type("login_et_pw", password);
        View done = byId("tv_done");
        if (done != null && !done.isEnabled() && byId("iv_checker_agree") != null) clickId("iv_checker_agree");
        clickId("tv_done");
        settle();
        return activity();
    }

    /** Starts the activity of an explicit intent (extras as the caller would put them). */
    public Activity start(Intent intent) {
        open(intent, -1, top());
        follow();
        return activity();
    }

    public <T extends Activity> T start(Class<T> activity) {
        return activity.cast(start(new Intent(app, activity)));
    }

    /** The foreground activity, or null. */
    public Activity activity() {
        Screen s = top();
        return s == null ? null : s.controller.get();
    }

    public <T extends Activity> T activity(Class<T> type) {
        Activity a = activity();
        if (!type.isInstance(a)) throw new AssertionError("on " + name(a) + ", not " + type.getSimpleName());
        return type.cast(a);
    }

    /** The open activities, bottom first. */
    public List<Activity> activities() {
        List<Activity> out = new ArrayList<>();
        for (Screen s : stack) out.add(s.controller.get());
        return out;
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Intent intent, int requestCode, Screen caller) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName))
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component.getClassName(), e);
        }
        settleAnimations();   // setup() idles the main looper, which a running animation would keep busy forever
        Screen below = top();
        if (below != null && !below.stopped) below.controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class) type, intent);
        stack.add(new Screen(controller, intent, requestCode, caller));
        controller.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Starts what the app asked for and winds up what it finished; true when anything changed. */
    public boolean follow() {
        boolean changed = false;
        ShadowApplication shadow = shadowOf(app);
        List<Intent> started = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {   // newest first
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            started.add(0, next);
            codes.add(0, forResult == null ? -1 : forResult.requestCode);
        }
        for (int k = 0; k < started.size(); k++, changed = true) open(started.get(k), codes.get(k), top());
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen s = stack.get(k);
            if (!s.controller.get().isFinishing()) continue;
            changed = true;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            if (!s.stopped) s.controller.pause().stop();
            s.controller.destroy();
            if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
                ShadowActivity result = shadowOf(s.controller.get());
                shadowOf(s.caller.controller.get()).receiveResult(s.intent, result.getResultCode(), result.getResultIntent());
            }
            Screen now = top();
            if (wasTop && now != null && now.stopped) {
                now.controller.restart().resume();
                now.stopped = false;
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- time

    /**
     * One step: the main looper runs the tasks that are due (at most a few hundred, so an animation that
     * re-posts itself at once cannot hold it forever), the network gets a moment, the clock moves on a little.
     */
    public Phone step() {
        runDue();
        follow();
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(CLOCK_STEP_MS));
        runDue();
        follow();
        return this;
    }

    /** Lets running animations (tasks re-posting themselves at once) end by moving the clock on a frame at a time. */
    private static void settleAnimations() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 300 && !looper.isIdle(); frame++) {
            runDue();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    private static void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int k = 0; k < MAX_TASKS_PER_STEP && !looper.isIdle(); k++) looper.runOneTask();
    }

    /** Steps until the condition holds; fails after {@code timeoutMs} of real time. */
    public Phone waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (on " + name(activity()) + ": " + texts() + ")");
            step();
        }
        return this;
    }

    public Phone waitFor(BooleanSupplier condition) {
        return waitFor("the condition", condition, 10000);
    }

    /** Steps until the foreground activity is of this type. */
    public <T extends Activity> T waitFor(Class<T> activity) {
        waitFor(activity.getSimpleName(), () -> activity.isInstance(activity()), 15000);
        return activity.cast(activity());
    }

    /** Steps until a visible view shows this text. */
    public Phone waitForText(String text) {
        return waitFor("text \"" + text + "\"", () -> find(text) != null, 10000);
    }

    /** Steps until nothing changes for a while: no new call reached the platform and no activity came or went. */
    public Phone settle() {
        long end = System.currentTimeMillis() + 20000, quietSince = System.currentTimeMillis();
        int calls = platform.calls(null).size();
        Activity shown = activity();
        while (System.currentTimeMillis() < end) {
            step();
            int now = platform.calls(null).size();
            if (now != calls || activity() != shown) {
                calls = now;
                shown = activity();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                break;
            }
        }
        return this;
    }

    // ---------------------------------------------------------------- views

    /** The views on screen: the foreground activity's, or the showing dialog's when there is one. */
    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) return dialog.getWindow().getDecorView();
        Activity a = activity();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** The shown views under the root, depth first. */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** The visible texts on screen (a dialog's when one is showing), in layout order. */
    public List<String> texts() {
        return texts(root());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0)
                out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The visible view showing exactly this text (or containing it), or null. */
    public View find(String text) {
        View root = root();
        View partly = null;
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText() != null) {
                String shown = ((TextView) v).getText().toString();
                if (shown.equals(text)) return v;
                if (partly == null && shown.contains(text)) partly = v;
            }
        return partly;
    }

    /** The view with this id name (R.id.NAME) on screen, or null. */
    public View byId(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View root = root();
        return id == 0 || root == null ? null : root.findViewById(id);
    }

    /** Clicks the view showing this text (or its nearest clickable parent), then lets the app react. */
    public Phone click(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + name(activity()) + ": " + texts());
        return click(v);
    }

    public Phone clickId(String idName) {
        View v = byId(idName);
        if (v == null) throw new AssertionError("no view " + idName + " on " + name(activity()));
        return click(v);
    }

    /** Clicks the view, its nearest clickable parent, or the list item it lies in (as a tap on that row). */
    public Phone click(View v) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                step();
                return this;
            }
            target = parent;
        }
        (target.isClickable() ? target : v).performClick();
        step();
        return this;
    }

    /** Long-presses the list row (or view) showing this text. */
    public Phone longClick(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + name(activity()) + ": " + texts());
        for (View target = v; target.getParent() instanceof View; target = (View) target.getParent()) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                if (l != null) l.onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
                step();
                return this;
            }
            if (target.isLongClickable()) {
                target.performLongClick();
                step();
                return this;
            }
        }
        v.performLongClick();
        step();
        return this;
    }

    /** Types into the EditText with this id name. */
    public Phone type(String idName, String text) {
        View v = byId(idName);
        if (!(v instanceof EditText)) throw new AssertionError("no EditText " + idName + " on " + name(activity()));
        v.requestFocus();
        ((EditText) v).setText(text);
        step();
        return this;
    }

    /** The latest toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses back on the foreground activity. */
    public Phone back() {
        Activity a = activity();
        if (a != null) a.onBackPressed();
        step();
        return this;
    }

    // ---------------------------------------------------------------- what is on screen

    public static String name(Activity a) {
        return a == null ? "(no activity)" : a.getClass().getSimpleName();
    }

    /** The screen as text: the foreground activity, its visible texts, a showing dialog and the latest toast. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        Activity a = activity();
        b.append("Screen: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a != null) for (String t : texts(a.getWindow().getDecorView())) b.append("  | ").append(t.replace('\n', ' ')).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            b.append("Dialog:\n");
            for (String t : texts(dialog.getWindow().getDecorView())) b.append("  | ").append(t.replace('\n', ' ')).append('\n');
        }
        if (toast() != null) b.append("Latest toast: ").append(toast()).append('\n');
        for (Intent i : external) b.append("Sent to another app: ").append(i).append('\n');
        return b.toString();
    }

    /** Draws the foreground activity (and a showing dialog over it) into a PNG file. */
    public File snapshot(File png) throws IOException {
        Activity a = activity();
        if (a == null) throw new IllegalStateException("no activity on screen");
        View decor = a.getWindow().getDecorView();
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            canvas.drawColor(0x99000000);
            View d = dialog.getWindow().getDecorView();
            int dw = Math.min(w, Math.max(d.getWidth(), w * 9 / 10));
            d.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
