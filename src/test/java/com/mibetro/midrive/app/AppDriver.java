package com.mibetro.midrive.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.midrive.base.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudServer;
import stub.host.Phone;

/**
 * Drives the app under Robolectric the way the system would: starts the activities the app asks
 * for (Robolectric only records them), keeps a back stack whose covered screens are stopped and
 * get the results of the screens they opened, answers a pick of another app with {@link #pick}
 * and the phone's own consent screens as its user (Phone.consent),
 * and gives the test or the start command a user's taps (a touch at the centre of the view,
 * scrolled into sight), typing, back, JS bridge calls, screenshots, the texts on screen and the
 * toasts. Used by the start command (AppStart) and the tests.
 */
public class AppDriver {

    /** A screen on the stack: its controller, the screen that opened it and with what request. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity opener;
        final ShadowActivity.IntentForResult request;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity opener, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.opener = opener;
            this.request = request;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** The file a user picks when the app asks another app for one (ACTION_PICK, GET_CONTENT); null: none. */
    public File pick;
    private int toastsSeen;
    /** The started services whose work has run. */
    private final java.util.Set<Intent> served = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The last request for a result that went to another app, and the screen that sent it. */
    private ShadowActivity.IntentForResult asked;
    private Activity askedBy;
    /** What the app opened outside itself since {@link #outside()} was last called. */
    private final List<String> outside = new ArrayList<>();
    /** The user is in the phone's settings, which the app opened over its screen. */
    private boolean inSettings;
    /** The app's start-up was awaited before its first screen. */
    private boolean startedUp;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent of the manifest, as the home screen would send it. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        return start(intent, null);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, ShadowActivity.IntentForResult request) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (stack.isEmpty()) {
                // the screen of a common phone (360 x 720 dp), where the app's screens fit as they do for a user
                RuntimeEnvironment.setQualifiers("w360dp-h720dp");
                awaitStartup();
            }
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean cover = below != null && !below.stopped && !below.controller.get().isFinishing();
            if (cover) {
                below.controller.pause();
            }
            Screen screen = new Screen(Robolectric.buildActivity(type, intent).setup(), below == null ? null : below.controller.get(), request);
            stack.add(screen);
            if (cover) {
                below.controller.stop();
                below.stopped = true;
            }
            return screen.controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's start-up has run by the time a user opens its first screen: against a cloud that
     * was up, it asked for the cloud's time and then for a newer build of the app, whose offer
     * shows on the first screen.
     */
    private void awaitStartup() {
        CloudServer cloud = CloudServer.current();
        if (startedUp) {
            return;
        }
        startedUp = true;
        if (cloud == null || !await(((MiDrive) app())::findSnsManager, 5000)) {
            return;
        }
        if (await(() -> {
            synchronized (cloud.calls) {
                return cloud.calls.stream().anyMatch(call -> call.startsWith("/versionApi/V2/checkNew"));
            }
        }, 2000)) {
            await(() -> !"".equals(PreferenceUtils.getPreference(app(), "saved.ota.info", "")), 2000);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper and the app's background work until nothing is left to do, starting
     * the activities the app asked for and dropping the finished ones.
     */
    public void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Phone.tick(current());
            // what the phone answered (a permission) is handled within the same step
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followStarts() | startServices() | dropFinished();
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Runs the work the app handed to a service of its own that does it and stops (an
     * IntentService: a firmware push), as the system would, and hands a start to a service of the
     * app that the phone runs (Phone.running); other services are not modelled.
     */
    @SuppressWarnings("unchecked")
    private boolean startServices() {
        boolean started = false;
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            try {
                Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
                if (type != null && android.app.IntentService.class.isAssignableFrom(type) && served.add(intent)) {
                    Robolectric.buildService((Class<? extends android.app.Service>) type, intent).create().startCommand(0, 1);
                    started = true;
                } else if (Phone.running(intent) != null && intent.getExtras() != null && served.add(intent)) {
                    // a start with work for it (Robolectric lists the app's binds among the starts too)
                    Phone.running(intent).onStartCommand(intent, 0, 1);
                    started = true;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    /** Lets time pass on the main looper (posted delays) and settles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Settles until the condition holds: the app's network calls to the stand-ins run on their
     * own threads, so the main looper is driven between short checks, up to timeoutMillis.
     */
    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app's time pass (animations, posted refreshes) until the condition holds; the stand-ins answer on their own threads. */
    public boolean until(BooleanSupplier condition, long millis) {
        return await(() -> {
            advance(200);
            return condition.getAsBoolean();
        }, millis);
    }

    /** Whether a text on screen holds this text, within 5 s of the app's time passing. */
    public boolean shows(String text) {
        return until(() -> texts().stream().anyMatch(t -> t.contains(text)), 5000);
    }

    /**
     * Starts the screens the app asked for, each over the one that asked. A pick of another app
     * is answered with {@link #pick}, as the system's picker would, a crop by the phone's crop app;
     * other screens outside the app (system settings) are not shown, a request for their result waits for
     * {@link #answer}.
     */
    private boolean followStarts() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            Activity opener = current();
            ShadowActivity.IntentForResult request = null;
            while (opener != null && (request = shadowOf(opener).getNextStartedActivityForResult()) != null && request.intent != next) {
                request = null;
            }
            ComponentName component = next.getComponent();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the system's permission dialog: the phone answers it (Phone.tick)
                continue;
            }
            Intent allowed = request == null ? null : Phone.consent(next);
            if (component == null) {
                component = next.resolveActivity(app().getPackageManager());
            }
            if (allowed != null) {
                // a screen of the phone's system, which its user answers (Phone.consent)
                shadowOf(opener).receiveResult(next, Activity.RESULT_OK, allowed);
                changed = true;
            } else if (component != null) {
                // a copy: the request keeps the intent as the app sent it, which its result is matched by
                start(new Intent(next).setComponent(component), request);
                changed = true;
            } else if (pick != null && request != null && (Intent.ACTION_PICK.equals(next.getAction()) || Intent.ACTION_GET_CONTENT.equals(next.getAction()))) {
                shadowOf(opener).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Phone.pick(pick)));
                changed = true;
            } else if (request != null && "com.android.camera.action.CROP".equals(next.getAction())) {
                // the phone's gallery crops the picture and writes it where the app asked
                shadowOf(opener).receiveResult(next, Phone.crop(next) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                changed = true;
            } else {
                outside.add(next.getAction() + (next.getData() == null ? "" : " " + next.getData()));
                if (request != null && request.requestCode >= 0) {
                    asked = request;
                    askedBy = opener;
                } else if (next.getAction() != null && next.getAction().startsWith("android.settings.") && !stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
                    // the phone's settings cover the screen until the user comes back from them (back)
                    stack.get(stack.size() - 1).controller.pause().stop();
                    stack.get(stack.size() - 1).stopped = true;
                    inSettings = true;
                }
            }
        }
        return changed;
    }

    /**
     * Destroys the finished screens; a screen that was opened for a result hands it to its
     * opener, and the screen now on top comes back (restarted, results, resumed).
     */
    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                stack.remove(i);
                if (!screen.stopped) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
                Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (top != null && top.stopped && !top.controller.get().isFinishing()) {
                    top.controller.restart();
                }
                if (screen.request != null && screen.request.requestCode >= 0 && screen.opener != null) {
                    shadowOf(screen.opener).receiveResult(screen.request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (top != null && top.stopped && !top.controller.get().isFinishing()) {
                    top.controller.resume();
                    top.stopped = false;
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The other app that the app last asked for a result (a crop app, say) answers it. */
    public void answer(int resultCode, Intent data) {
        shadowOf(askedBy).receiveResult(asked.intent, resultCode, data);
        settle();
    }

    /** The newest dialog showing over the current screen (a dialog of a closed screen went with it). */
    private Dialog dialog() {
        List<Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == current()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The screen's windows, topmost first: a popup menu or a dialog that is showing, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // a popup menu showing over the screen
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /**
     * The view with this id name or text, one on screen first; one below the fold (or above it,
     * on a screen left scrolled) is scrolled into reach as a user scrolls, a screen at a time.
     */
    public View find(String idOrText) {
        for (int direction : new int[] {1, -1}) {
            for (int i = 0; i < 30; i++) {
                View view = find(idOrText, true);
                if (view != null) {
                    return view;
                }
                if (!scroll(direction)) {
                    break;
                }
                settle();
            }
        }
        View view = find(idOrText, true);
        return view != null ? view : find(idOrText, false);
    }

    private View find(String idOrText, boolean onScreen) {
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        Rect seen = new Rect();
        for (View root : roots()) {
            View view = id == 0 ? null : findShown(root, v -> v.getId() == id && (!onScreen || v.getGlobalVisibleRect(seen)));
            if (view == null) {
                view = findShown(root, v -> v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())
                        && (!onScreen || v.getGlobalVisibleRect(seen)));
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Scrolls the first list or scroll view that can go further that way (1 down, -1 up) by most of its height. */
    private boolean scroll(int direction) {
        View scrollable = findShown(roots().get(0), v -> v.canScrollVertically(direction) && v.getHeight() > 0);
        if (scrollable == null) {
            return false;
        }
        int by = direction * scrollable.getHeight() * 3 / 4;
        if (scrollable instanceof AbsListView) {
            ((AbsListView) scrollable).scrollListBy(by);
        } else {
            scrollable.scrollBy(0, by);
        }
        return true;
    }

    /**
     * A user's tap: the view is scrolled into sight, then touched (down and up) at its centre,
     * which goes to whatever takes touches there (a disabled view takes them and does nothing).
     */
    public void tap(String idOrText) {
        // the app ignores a tap within half a second (wall clock) of the last one; a user's taps
        // are further apart
        com.mibetro.midrive.base.ui.ClickThrottle.reset();
        // the next frames lay out what changed since the screen was last drawn
        advance(50);
        // a dialog takes the touches on the screen under it: the user waits for it to go
        if (!until(() -> {
            View under = dialog() == null ? null : find(idOrText);
            return under == null || under.getRootView() == dialog().getWindow().getDecorView();
        }, 10_000)) {
            throw new IllegalStateException(idOrText + " is under a dialog: " + texts());
        }
        View view = inSight(idOrText, "tap");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // the touch reaches the app on its main thread after what is already there, as a phone's
        // input does, and lands on what is drawn: an answer that came in meanwhile runs first, and
        // a screen it changed (a list rebound, whose rows have no position until laid out) is laid
        // out before the touch; no answer gets in between the touch and the click it posts
        View root = view.getRootView();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int passes;

            @Override
            public void run() {
                synchronized (queue) {
                    if ((root.isLayoutRequested() || !queue.isIdle()) && passes++ < 10) {
                        main.post(this);
                        return;
                    }
                    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
                        if (root == current().getWindow().getDecorView()) {
                            current().dispatchTouchEvent(touch);
                        } else if (dialog() != null && root == dialog().getWindow().getDecorView()) {
                            dialog().dispatchTouchEvent(touch);
                        } else {
                            root.dispatchTouchEvent(touch);
                        }
                        touch.recycle();
                    }
                }
            }
        });
        // the press shows for a moment, and a tap that waits for a second one is confirmed
        advance(100);
    }

    /** The view with this id name or text, scrolled into sight as a user scrolls to it. */
    private View inSight(String idOrText, String what) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalStateException("nothing to " + what + ": " + idOrText + " on " + current());
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        advance(50);
        // an answer that came in meanwhile may have rebound a list (its rows have no position
        // until laid out): the next frames lay it out, and the user touches what it shows then
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10 && view.getRootView().isLayoutRequested(); i++) {
            advance(16);
        }
        View shown = find(idOrText, true);
        return shown != null ? shown : view;
    }

    /** A user's swipe to the left across the screen on the view's line (a list row, say), scrolled into sight first. */
    public void swipe(String idOrText) {
        View view = inSight(idOrText, "swipe");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // across the screen, from near its right edge, on the view's line
            float x = view.getRootView().getWidth() * (0.9f - 0.08f * step);
            MotionEvent touch = MotionEvent.obtain(down, down + step * 16L, action, x, y, 0);
            current().dispatchTouchEvent(touch);
            touch.recycle();
            frame();
        }
        for (int i = 0; i < 30; i++) {
            frame();
        }
    }

    /** A frame of the phone's display: 16 ms pass and the screen is drawn, which steps what slides as it draws. */
    private void frame() {
        advance(16);
        View root = current().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    public void type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no text field: " + idOrText);
        }
        ((EditText) view).setText(text);
        settle();
    }

    /**
     * The user does this in the phone's settings: in those the app opened (back returns to the
     * app), or else going there from the app and coming back.
     */
    public void inSettings(Runnable there) {
        if (inSettings) {
            there.run();
        } else {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
            top.pause().stop();
            there.run();
            top.restart().resume();
        }
        settle();
    }

    /** The phone is turned: the screen on top is made anew from its saved state, as Android does. */
    public void rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    public void back() {
        if (inSettings) {
            inSettings = false;
            stack.get(stack.size() - 1).controller.restart().resume();
            stack.get(stack.size() - 1).stopped = false;
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /**
     * Calls a method of a JavaScript bridge of the page shown ("name.method(arg, ...)"; strings
     * may be quoted), as the page's script would: on a bridge thread of its own. Returns what the
     * method returns.
     */
    public Object js(String call) throws Exception {
        int open = call.indexOf('(');
        String name = call.substring(0, call.lastIndexOf('.', open));
        String method = call.substring(name.length() + 1, open);
        List<String> args = args(call.substring(open + 1, call.lastIndexOf(')')));
        View web = findShown(roots().get(roots().size() - 1), v -> v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface(name) != null);
        if (web == null) {
            throw new IllegalStateException("no page with a bridge " + name + " on " + current());
        }
        Object bridge = shadowOf((WebView) web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(args.get(i), m.getParameterTypes()[i]);
                }
                m.setAccessible(true);
                Object[] result = new Object[2];
                Thread thread = new Thread(() -> {
                    try {
                        result[0] = m.invoke(bridge, values);
                    } catch (Exception e) {
                        result[1] = e;
                    }
                }, "JavaBridge");
                thread.start();
                while (thread.isAlive()) {
                    settle();
                    thread.join(20);
                }
                settle();
                if (result[1] != null) {
                    throw (Exception) result[1];
                }
                return result[0];
            }
        }
        throw new IllegalStateException("no bridge method " + name + "." + method + " with " + args.size() + " arguments");
    }

    /** The arguments of a call, split at the commas outside quotes and brackets. */
    private static List<String> args(String text) {
        List<String> args = new ArrayList<>();
        int depth = 0;
        int start = 0;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (!text.trim().isEmpty()) {
            args.add(text.substring(start).trim());
        }
        return args;
    }

    /** A script's value as the bridge hands it to Java. */
    private static Object value(String arg, Class<?> type) {
        if (arg.length() > 1 && (arg.charAt(0) == '"' || arg.charAt(0) == '\'') && arg.charAt(arg.length() - 1) == arg.charAt(0)) {
            arg = arg.substring(1, arg.length() - 1);
        } else if (arg.equals("null") || arg.equals("undefined")) {
            return type.isPrimitive() ? value("0", type) : null;
        }
        if (type == int.class) {
            return (int) Double.parseDouble(arg);
        } else if (type == long.class) {
            return (long) Double.parseDouble(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    /** The texts shown on the current screen (a dialog's first), top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    /** The screens of other apps (system settings, a browser) that the app opened since the last call. */
    public List<String> outside() {
        List<String> opened = new ArrayList<>(outside);
        outside.clear();
        return opened;
    }

    /** The texts of the toasts shown since the last call, oldest first. */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(app()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (Toast toast : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) {
            texts.add(String.join(" ", toastTexts(toast)));
        }
        toastsSeen = shown.size();
        return texts;
    }

    private static List<String> toastTexts(Toast toast) {
        List<String> texts = new ArrayList<>();
        if (toast.getView() == null) {
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toast), "text")));
        } else {
            collectTexts(toast.getView(), texts);
        }
        return texts;
    }

    /** Saves the screen as a PNG, with a dialog that shows and the newest toast not yet in {@link #toasts()}. */
    public File screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> roots = roots();
        if (roots.size() > 1) {
            // a dialog, centred over the dimmed screen
            View dialog = roots.get(0);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        List<Toast> shown = shadowOf(app()).getShownToasts();
        if (shown.size() > toastsSeen) {
            drawToast(canvas, shown.get(shown.size() - 1), root.getWidth(), root.getHeight());
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A toast where the system shows it: centred, or above the bottom edge. */
    private void drawToast(Canvas canvas, Toast toast, int width, int height) {
        View view = toast.getView();
        if (view == null) {
            TextView text = new TextView(app());
            text.setText(toastTexts(toast).get(0));
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xDD333333);
            text.setPadding(24, 16, 24, 16);
            view = text;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        boolean centred = (toast.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
        canvas.save();
        canvas.translate((width - view.getWidth()) / 2f, centred ? (height - view.getHeight()) / 2f : height - view.getHeight() - toast.getYOffset());
        view.draw(canvas);
        canvas.restore();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private interface Match {
        boolean test(View v);
    }

    private static View findShown(View view, Match match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
