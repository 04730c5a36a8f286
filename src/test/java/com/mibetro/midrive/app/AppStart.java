package com.mibetro.midrive.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import stub.cloud.AccountApi;
import stub.host.Phone;

/**
 * The start command (not a test: surefire runs it only when named):
 * <pre>
 * mvn -B test -Dtest=AppStart [-Dstart.screen=ROUTE_OR_CLASS] [-Dstart.extras=k=v,k2=v2] [-Dstart.uri=URI]
 *     [-Dstart.actions="wait:3000;tap:user_now;type:id_name=text;back"] [-Dstart.qr=TEXT]
 *     [-Dstart.pick=FILE] [-Dstart.out=target/start]
 * </pre>
 * It boots the app as Android would (the manifest's Application, then the launcher activity, the
 * screen that takes the link URI, or the given screen: an activity class or an ARouter path) on the
 * {@link Phone} with every stand-in, its camera seeing the QR code TEXT and its picker answering
 * with FILE. It runs the actions (tap a view by id name or by its text, "tap?" only if it shows; swipe one to the left; type into a view, "@code"
 * for the code the cloud sent last; wifi:SSID joins a network in the phone's settings;
 * js:name.method(args) calls the page's bridge; elsewhere:ACCOUNT signs the account in on another
 * phone; back, which also leaves settings that the app
 * opened; wait N ms) and after each step saves a PNG of the screen under start.out and prints the
 * texts, the toasts and the screens of other apps opened, until no screen is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiDrive.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the app starts once the phone's stand-ins are up (Phone.start), as the cloud is there for a real phone
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = Phone.start();
        try {
            // the community a user finds: posts by others
            phone.cloud.api(stub.cloud.FeedApi.class).samples();
            if (System.getProperty("start.qr") != null) {
                Phone.showQrCode(System.getProperty("start.qr"));
            }
            AppDriver driver = new AppDriver();
            if (System.getProperty("start.pick") != null) {
                driver.pick = new File(System.getProperty("start.pick"));
            }
            File out = new File(System.getProperty("start.out", "target/start"));
            String screen = System.getProperty("start.screen", "");
            String uri = System.getProperty("start.uri");
            if (uri != null) {
                // a tapped link: the screen whose intent filter takes it
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
                driver.start(link.setComponent(link.resolveActivity(driver.app().getPackageManager())));
            } else if (screen.isEmpty()) {
                driver.launch();
            } else if (screen.startsWith("/")) {
                ARouter.getInstance().build(screen).with(extras()).navigation(driver.app());
            } else {
                Intent intent = new Intent(driver.app(), Class.forName(screen));
                intent.putExtras(extras());
                driver.start(intent);
            }
            // a route opens its screen after the router's interceptors, on their own threads
            driver.await(() -> driver.current() != null, 5000);
            int step = 0;
            boolean shown = show(driver, out, step++, "start");
            for (String action : System.getProperty("start.actions", "wait:3000").split(";")) {
                action = action.trim();
                if (!shown || action.isEmpty()) {
                    continue;
                }
                String said = null;
                int colon = action.indexOf(':');
                String verb = colon < 0 ? action : action.substring(0, colon);
                String arg = colon < 0 ? "" : action.substring(colon + 1);
                switch (verb) {
                    case "tap":
                        driver.tap(arg);
                        break;
                    case "tap?":
                        // a dialog that comes or not, as the app's timing goes (the offer of a newer build)
                        if (driver.find(arg) != null) {
                            driver.tap(arg);
                        }
                        break;
                    case "swipe":
                        driver.swipe(arg);
                        break;
                    case "type":
                        int eq = arg.indexOf('=');
                        String text = arg.substring(eq + 1);
                        if (text.equals("@code")) {
                            text = phone.cloud.api(AccountApi.class).lastCode;
                        }
                        driver.type(arg.substring(0, eq), text);
                        break;
                    case "wifi":
                        driver.inSettings(() -> Phone.join(arg));
                        break;
                    case "elsewhere":
                        // the account signs in on another phone
                        phone.cloud.api(AccountApi.class).signInElsewhere(arg);
                        break;
                    case "qr":
                        Phone.showQrCode(arg);
                        break;
                    case "js":
                        said = "js " + arg + " -> " + driver.js(arg);
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "wait":
                        long millis = Long.parseLong(arg);
                        long begin = System.currentTimeMillis();
                        long[] passed = {0};
                        // the app's posted delays run as the wall clock (which its own timings read) goes on
                        driver.await(() -> {
                            long now = Math.min(System.currentTimeMillis() - begin, millis);
                            driver.advance(now - passed[0]);
                            passed[0] = now;
                            return now >= millis;
                        }, millis + 1000);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown action " + action);
                }
                shown = show(driver, out, step++, action);
                if (said != null) {
                    System.out.println("   " + said);
                }
            }
        } finally {
            phone.stop();
        }
    }

    private static Bundle extras() {
        Bundle bundle = new Bundle();
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                bundle.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return bundle;
    }

    /** Saves the step's PNG and prints the screen's texts and the toasts shown; false when no screen is left. */
    private static boolean show(AppDriver driver, File out, int step, String action) throws Exception {
        Activity activity = driver.current();
        if (activity == null) {
            System.out.println("== step " + step + " (" + action + "): no screen left, the run ends");
            return false;
        }
        String name = String.format("%02d-%s.png", step, action.replaceAll("[^A-Za-z0-9_]+", "_"));
        File png = driver.screenshot(new File(out, name));
        System.out.println("== step " + step + " (" + action + "): " + activity.getClass().getName() + " -> " + png);
        for (String text : driver.texts()) {
            System.out.println("   " + text);
        }
        for (String toast : driver.toasts()) {
            System.out.println("   toast: " + toast);
        }
        for (String opened : driver.outside()) {
            System.out.println("   opened outside the app: " + opened);
        }
        return true;
    }
}
