package com.mibetro.midrive.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.host.Phone;

/**
 * Drives the app under Robolectric the way the system would: starts the activities the app asks
 * for (Robolectric only records them), keeps a back stack, and gives the test or the start command
 * taps, typing, back, screenshots and the texts on screen. Used by the start command (AppStart) and
 * the tests.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent of the manifest, as the home screen would send it. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper and the app's background work until nothing is left to do, starting
     * the activities the app asked for and dropping the finished ones.
     */
    public void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Phone.tick(current());
            boolean changed = followStarts() | dropFinished();
            if (!changed) {
                return;
            }
        }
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

    private boolean followStarts() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component == null) {
                component = next.resolveActivity(app().getPackageManager());
                if (component == null) {
                    continue;
                }
                next.setComponent(component);
            }
            start(next);
            changed = true;
        }
        return changed;
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                stack.remove(i);
                changed = true;
            }
        }
        if (changed && !stack.isEmpty()) {
            stack.get(stack.size() - 1).resume();
        }
        return changed;
    }

    /** The screen's windows, topmost first: a dialog that is showing, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    public View find(String idOrText) {
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        for (View root : roots()) {
            View view = id == 0 ? null : findShown(root, v -> v.getId() == id);
            if (view == null) {
                view = findShown(root, v -> v instanceof TextView && idOrText.contentEquals(((TextView) v).getText()));
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public void tap(String idOrText) {
        // the app ignores a tap within half a second (wall clock) of the last one; a user's taps
        // are further apart
        com.mibetro.midrive.base.ui.ClickThrottle.reset();
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalStateException("nothing to tap: " + idOrText + " on " + current());
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        settle();
    }

    public void type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no text field: " + idOrText);
        }
        ((EditText) view).setText(text);
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** The texts shown on the current screen (a dialog's first), top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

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
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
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
