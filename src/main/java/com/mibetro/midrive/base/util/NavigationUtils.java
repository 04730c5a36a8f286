/*
 * Wraps ARouter path routing and direct CommonBaseActivity launches behind static helpers. Most
 * route helpers build a Postcard from a path or Uri, optionally attach a Bundle, and navigate with
 * a NavigationCallback, whose only effect on a lost route is a toast. The two finishing variants
 * pass an anonymous subclass that also closes the calling activity on arrival. The common-page
 * helpers bypass the router and start CommonBaseActivity with the page name and an optional bundle
 * as intent extras. getService resolves a service object through the same router.
 */
package com.mibetro.midrive.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.view.ToastHelper;

public class NavigationUtils {

    public static void initRouter(Context context) {
        // Injects router-autowired fields into the given object, so call it before reading any
        // such fields.
        ARouter.getInstance().inject(context);
    }

    public static void navigateAndFinish(String path, Activity activity) {
        // The activity is finished only in onArrival, so an unresolved path leaves it open and
        // shows the lost-route toast instead.
        ARouter.getInstance().build(path).navigation(activity, new NavigationCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                activity.finish();
            }
        });
    }

    public static void navigate(String path) {
        // Goes through the router's interceptors, since there is no green channel. It also passes
        // no context, leaving the router to choose what starts the target.
        navigateWithChannel(path, false);
    }

    public static void navigateWithBundleAndFinish(String path, Activity activity, Bundle bundle) {
        ARouter.getInstance().build(path).with(bundle).navigation(activity, new NavigationCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                activity.finish();
            }
        });
    }

    public static void navigateWithChannel(String path, boolean withChannel) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (withChannel) {
            // greenChannel skips the router's interceptors for this one navigation.
            postcard.greenChannel().navigation(null, new NavigationCallback());
        } else {
            postcard.navigation(null, new NavigationCallback());
        }
    }

    public static void navigateInContext(String path, Context context, Bundle bundle) {
        navigateInContextWithChannel(path, context, bundle, false);
    }

    public static void navigateInContextWithChannel(String path, Context context, Bundle bundle, boolean withChannel) {
        Postcard postcard = ARouter.getInstance().build(path).with(bundle);
        if (withChannel) {
            postcard.greenChannel().navigation(context, new NavigationCallback());
        } else {
            postcard.navigation(context, new NavigationCallback());
        }
    }

    public static void navigateFromActivity(String path, Activity activity) {
        navigateFromActivityWithChannel(path, activity, false);
    }

    public static void navigateFromActivityWithChannel(String path, Activity activity, boolean withChannel) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (withChannel) {
            postcard.greenChannel().navigation(activity, new NavigationCallback());
        } else {
            postcard.navigation(activity, new NavigationCallback());
        }
    }

    public static void navigateFromActivityWithBundle(String path, Activity activity, Bundle bundle) {
        ARouter.getInstance().build(path).with(bundle).navigation(activity, new NavigationCallback());
    }

    public static void navigateForResult(String path, Activity activity, Bundle bundle, int requestCode) {
        // The request code makes this a for-result start, so the outcome returns to the activity's
        // onActivityResult.
        ARouter.getInstance().build(path).with(bundle).navigation(activity, requestCode, new NavigationCallback());
    }

    public static void navigateUri(Uri uri, Activity activity, Bundle bundle) {
        ARouter.getInstance().build(uri).with(bundle).navigation(activity, new NavigationCallback());
    }

    public static void startCommonPage(Context context, String page, Bundle bundle) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        //设置flag时的提示：android.util.AndroidRuntimeException: Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
        if (!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The page name and the bundle travel under these two extra keys, and the bundle extra is
        // left out entirely when the bundle is null.
        intent.putExtra("fragment_param_path", page);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        context.startActivity(intent);
    }

    public static void startCommonPageForResult(Activity activity,String page, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, CommonBaseActivity.class);
        intent.putExtra("fragment_param_path", page);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCommonPageForFragmentResult(Fragment fragment, String page, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommonBaseActivity.class);
        intent.putExtra("fragment_param_path", page);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        // Started from the fragment so the result is delivered to the fragment's own
        // onActivityResult rather than to its host activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Default callback for the router navigations here: arrival needs no work, and a lost route
     * only shows a toast.
     */
    static class NavigationCallback extends NavCallback {

        @Override
        public void onArrival(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
            // Uses the application context for the toast and the string, since navigation may have
            // been started with a null context.
            super.onLost(postcard);
            ToastHelper.getInstance().showMessage(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.common_page_not_find));
        }
    }

    public static <T> T getService(Class<T> clazz){
        // Asks the router for the registered implementation of the given service class.
        return ARouter.getInstance().navigation(clazz);
    }
}
