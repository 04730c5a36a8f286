/*
 * Hosts a subclass's content inside a shared layout that adds a title bar, a select-mode bar with
 * an action row, a full-screen error view inflated on first use, and a loading dialog.
 * onCreateView inflates that layout only once and reuses it on later calls, binds the title-bar
 * views, then passes the inner content container to the subclass's createView. The title-bar
 * setters use fields bound in onCreateView, so they must be called after it. Messages posted to
 * handler reach handleMessage only while the fragment is still reachable and its activity is not
 * finishing, and disposables added through addDisposable are disposed on detach.
 */
package com.mibetro.midrive.base.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.CancelListenerWrapper;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public abstract class BaseTitleFragment extends SupportFragment {
    /**
     * Argument keys exposed to subclasses; nothing in this class reads them.
     */
    public static final String KEY_PARAM_1 = "key_param1";
    public static final String KEY_PARAM_2 = "key_param2";
    public static final String KEY_PARAM_3 = "key_param3";

    private CoordinatorLayout rootLayout;
    private LinearLayout selectModeActionContainer;
    private FullscreenErrorView fullScreenErrorView;
    private CustomRootView baseContentRoot;
    /**
     * The loading dialog currently shown, or null; each showCircleProgress replaces it and
     * hideCircleProgress nulls it.
     */
    LoadingDialog  progressDialog;
    /**
     * Set true by showCircleProgress and false only by hideCircleProgress; the dialog's cancel
     * listener does not reset it.
     */
    private boolean loading;

    // titleBar
    private AppBarLayout appBarLayout;
    private FrameLayout titleContainer;
    private FrameLayout titleBar;
    private ImageView titleBarReturn;
    private RelativeLayout titleBarTitleContainer;
    private TextView titleBarTitle;
    private ImageView titleBarMore;
    private LinearLayout titleBarTitle2Container;
    private TextView titleBarTitle2;
    private TextView titleBarTitle2Sub;
    private ImageView titleBarMore1;
    private ImageView titleBarMore2;
    private TextView titleBarNext;
    private View titleBarDivider;

    // selectModeTitleBar
    private FrameLayout selectModeTitleBar;
    private ImageView selectModeTitleBarCancel;
    private TextView selectModeTitleBarTitle;
    private ImageView selectModeTitleBarOption;

    private View selectModeContainer;

    /**
     * Stored by enterSelectMode, notified by the option button and by exitSelectMode, and cleared
     * after exitSelectMode notifies it.
     */
    private StartStopListener selectModeCallback;

    /**
     * Null until onCreate runs; created there with the no-argument Handler constructor, so it uses
     * the looper of the thread running onCreate.
     */
    public Handler handler;

    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Receives the inner base_content view, not baseContentRoot, and runs on every onCreateView,
     * including when the root layout is reused.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * No-op hook that WeakActivityHandler calls for each delivered message.
     */
    public void handleMessage(Message msg){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakActivityHandler(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view survives view destruction, so on a second onCreateView it may still belong
        // to the old container; Android refuses to add a view that already has a parent, so it is
        // detached first.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                AppLog.logDebug(String.format("onCreateView remove %s", BaseTitleFragment.class.getSimpleName()));
                parent.removeView(rootLayout);
            }
        } else {
            AppLog.logDebug(String.format("onCreateView inflate %s", BaseTitleFragment.class.getSimpleName()));
            // Inflated with a null parent, so no container layout params are applied; the fragment
            // manager attaches the returned view.
            rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }

        // Runs on reuse too, so the return button gets its goBack listener again and elevation is
        // reset to 0 each time.
        initTitleBar();

        baseContentRoot = rootLayout.findViewById(R.id.base_content_root);
        createView(inflater, baseContentRoot.findViewById(R.id.base_content), savedInstanceState);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any loading dialog so it does not outlive the view. Dropping the error-view
        // reference makes the next error call run initErrorViews again.
        hideCircleProgress();
        if(fullScreenErrorView != null){
            fullScreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposal happens on detach rather than on view destruction; a disposed
        // CompositeDisposable disposes anything added to it afterwards right away.
        if (disposables != null) disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {  // app icon in action bar clicked; go back
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Looks up every title-bar view under titleContainer or titleBar; the later setters rely on
     * these lookups having found each view.
     */
    private void initTitleBar() {
        appBarLayout = rootLayout.findViewById(R.id.appbar_layout);

        titleContainer = rootLayout.findViewById(R.id.title_container);
        titleBar = titleContainer.findViewById(R.id.title_bar);

        titleBarReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitleContainer = titleContainer.findViewById(R.id.title_bar_title_container);
        titleBarTitle = titleBar.findViewById(R.id.title_bar_title);
        titleBarMore = titleBar.findViewById(R.id.title_bar_more);

        titleBarTitle2Container = titleContainer.findViewById(R.id.title_bar_title2_container);
        titleBarTitle2 = titleBarTitle2Container.findViewById(R.id.title_bar_title2);
        titleBarTitle2Sub = titleBarTitle2Container.findViewById(R.id.title_bar_title2_sub);

        titleBarMore1 = titleBar.findViewById(R.id.title_bar_more1);
        titleBarMore2 = titleBar.findViewById(R.id.title_bar_more2);

        titleBarNext = titleBar.findViewById(R.id.title_bar_next);

        titleBarDivider = titleBar.findViewById(R.id.title_bar_divider);

        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // appbarLayout设置状态栏高度
        appBarLayout.setPadding(0,StatusBarUtils.getStatusBarHeight(_mActivity),0,0);
        // 默认无阴影
        setElevation(0);
    }

    /**
     * The first call inflates the ViewStub, which takes the stub out of the hierarchy. After
     * onDestroyView nulls the field on a reused root, the stub is gone, so the already inflated
     * fullscreen_error_root is looked up instead. If neither exists, or the view is not a
     * FullscreenErrorView, a RuntimeException is thrown.
     */
    private void initErrorViews() {
        ViewStub errorContainer = rootLayout.findViewById(R.id.error_container);
        if (errorContainer != null) {
            fullScreenErrorView = errorContainer.inflate().findViewById(R.id.fullscreen_error_root);
        } else {
            View errorView = rootLayout.findViewById(R.id.fullscreen_error_root);
            if (errorView instanceof FullscreenErrorView) {
                fullScreenErrorView = (FullscreenErrorView) errorView;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    /**
     * Reverses exitTitleBarVisibility; because that uses GONE, the title bar's space returns only
     * when this is called.
     */
    public void showTitleBar() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        this.disposables.add(disposable);
    }

    @SuppressLint("ResourceType")
    public void setMoreButton(@DrawableRes int iconID, View.OnClickListener onClickListener) {
        // An id of 0 or below keeps the current icon, but the listener is still set and the button
        // is still shown; for example, setMoreButton(0, l) keeps the layout's default image.
        if (iconID > 0) {
            titleBarMore.setImageResource(iconID);
        }
        titleBarMore.setOnClickListener(onClickListener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMore1Button(@DrawableRes int iconID, View.OnClickListener onClickListener) {
        if (iconID > 0) {
            titleBarMore1.setImageResource(iconID);
        }
        titleBarMore1.setOnClickListener(onClickListener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMore2Button(@DrawableRes int iconID, View.OnClickListener onClickListener) {
        if (iconID > 0) {
            titleBarMore2.setImageResource(iconID);
        }
        titleBarMore2.setOnClickListener(onClickListener);
        titleBarMore2.setVisibility(View.VISIBLE);
    }

    public void setMoreEnabled(boolean enable) {
        titleBarMore.setEnabled(enable);
    }

    public void setMore1Enabled(boolean enable) {
        titleBarMore1.setEnabled(enable);
    }

    public void setMore2Enabled(boolean enable) {
        titleBarMore2.setEnabled(enable);
    }

    /**
     * Changes only the icon and visibility; the click listener stays goBack unless setReturnButton
     * replaced it.
     */
    public void setReturnIcon(@DrawableRes int iconID) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(iconID);
    }

    public View getFullScreenErrorContainer() {
        return fullScreenErrorView;
    }

    public void exitTitleBarVisibility() {
        titleContainer.setVisibility(View.GONE);
    }

    public ViewGroup getRootView(){
        return rootLayout;
    }

    public void goBack() {
        // Skips the back press once the fragment is detached or its activity is gone or finishing.
        if (isInValid()) return;
        _mActivity.onBackPressedSupport();
    }

    /**
     * Safe to call with no dialog shown: it clears the flag and dismisses only a non-null dialog.
     */
    public void hideCircleProgress() {
        loading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideFullScreenError() {
        if (fullScreenErrorView != null) {
            fullScreenErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses INVISIBLE so the button keeps its space in the bar, unlike the more and next buttons,
     * which use GONE.
     */
    public void hideReturnButton() {
        titleBarReturn.setVisibility(View.INVISIBLE);
    }

    public void hideMoreButton() {
        titleBarMore.setVisibility(View.GONE);
    }

    public void hideMore1Button() {
        titleBarMore1.setVisibility(View.GONE);
    }

    public void hideMore2Button() {
        titleBarMore2.setVisibility(View.GONE);
    }

    public void hideNextButton() {
        titleBarNext.setVisibility(View.GONE);
    }

    /**
     * Stays false until an error has been shown once, because the view is created only on first
     * use.
     */
    public boolean isFullScreenErrorShowing() {
        return fullScreenErrorView != null && fullScreenErrorView.getVisibility() == View.VISIBLE;
    }

    /**
     * True if any one holds: detached, no activity, or activity finishing.
     */
    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * selectModeTitleBar is null until select mode is first entered, so this is false before then.
     */
    public boolean isSelectModeShowing() {
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets both the AppBarLayout target elevation and the view elevation so the shadow follows the
     * given value; 0 removes it.
     */
    public void setElevation(float elevation) {
        appBarLayout.setTargetElevation(elevation);
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    /**
     * With no message the dialog keeps its default text and is cancelable.
     */
    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean dismissable) {
        showCircleProgress(null, dismissable);
    }

    public void showSnack(String msg) {
        ToastHelper.getInstance().showMessage(BaseApplication.getAppContext(), msg);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it reachable; a message that
     * arrives after collection is dropped.
     */
    private static class WeakActivityHandler extends Handler {
        WeakReference<BaseTitleFragment> activityRef;

        private WeakActivityHandler(BaseTitleFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                BaseTitleFragment activity = activityRef.get();
                // Also drops messages once the activity is null or finishing, so subclasses never
                // handle them on a dead screen.
                if (activity != null && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                    activity.handleMessage(msg);
                }
            }

        }
    }

    /**
     * Creates the error view on first use and then fills it through showFullError, which takes a
     * button label and a clickable sub-text.
     */
    public void showFullScreenEmptyError(Drawable imageDrawable, @NonNull String msg, String buttonText, String subText, View.OnClickListener subTextClickListener) {
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showFullError(imageDrawable, msg, buttonText, subText, subTextClickListener);
    }

    /**
     * Only 0 selects the network error (net_error text, no retry listener); any other value,
     * including negatives, shows the empty state with net_empty text and the same icon; for
     * example, 404 shows net_empty.
     */
    public void showFullScreenError(int errorCode) {
        if (errorCode == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    getString(R.string.net_empty), null, null, null);
        }
    }

    /**
     * Clears the title container first, so repeated calls leave only the latest layout. Inflating
     * with attachToRoot false gives the view the container's layout params before it is added.
     */
    public View inflateTitleBarContent(@LayoutRes int resourceId){
        titleBarTitleContainer.removeAllViews();
        View view = LayoutInflater.from(_mActivity).inflate(resourceId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }

    /**
     * Same 0-or-other rule as the single-argument form, but the caller's message replaces both
     * string resources.
     */
    public void showFullScreenError(int errorCode, @NonNull String msg) {
        if (errorCode == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null, null, null);
        }
    }

    /**
     * Always shows the network-style error, with no retry listener.
     */
    public void showFullScreenError(Drawable imageDrawable, @NonNull String msg) {
        showFullScreenNetError(imageDrawable, msg, null);
    }

    /**
     * Creates the error view on first use, then shows the simple form with an optional retry
     * listener.
     */
    public void showFullScreenNetError(Drawable imageDrawable, @NonNull String msg, View.OnClickListener retryClickListener) {
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showSimpleError(imageDrawable, msg, retryClickListener);
    }

    public void showSnack(@StringRes int resId) {
        showSnack(getString(resId));
    }

    public void setTitleRes(int resId) {
        titleBarTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleBarTitle.setText(title);
    }

    /**
     * The value is passed straight to setTextColor, so it is used as a color value, not resolved
     * as a resource id.
     */
    public void setTitleColor(int resId) {
        titleBarTitle.setTextColor(resId);
    }

    /**
     * Switches to the two-line title by hiding the single-title container; nothing in this class
     * switches back.
     */
    public void setSubtitles(String title, int titleColor, String subTitle, int subTitleColor) {
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitleContainer.setVisibility(View.GONE);
        titleBarTitle2.setText(title);
        titleBarTitle2Sub.setText(subTitle);
        titleBarTitle2.setTextColor(titleColor);
        titleBarTitle2Sub.setTextColor(subTitleColor);
    }

    public void showCircleProgress(int resMessgae) {
        showCircleProgress(resMessgae, true);
    }

    public void showCircleProgress(int resMessage, boolean dismissable) {
        showCircleProgress(getString(resMessage), dismissable);
    }

    /**
     * Has no effect unless the select-mode bar is visible; null or empty text becomes "".
     */
    public void setSelectModeTitle(String title) {
        if (isSelectModeShowing()) {
            selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public void showCircleProgress(String message) {
        showCircleProgress(message, true);
    }

    public void showCircleProgress(String message, boolean dismissable) {
        loading = true;
        // Only one dialog exists at a time: any earlier dialog is dismissed before the new one is
        // created.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(dismissable);
        // Cancelling the dialog, which is possible only when dismissable is true, finishes the
        // whole host activity, not just this fragment.
        CancelListenerWrapper wrapper = CancelListenerWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        progressDialog.setOnCancelListener(wrapper);

        // A null or empty message keeps the dialog's default text.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }

        progressDialog.show();
        // The wrapper is bound to the dialog only after show(), and this order is kept.
        wrapper.bindToDialog(progressDialog);
    }

    /**
     * Replaces the default goBack listener set in initTitleBar.
     */
    public void setReturnButton(@DrawableRes int iconID, View.OnClickListener onClickListener) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(iconID);
        titleBarReturn.setOnClickListener(onClickListener);
    }

    /**
     * Null or empty text keeps the current label, but the listener is set and the button is shown.
     */
    public void setNextButton(String text, View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(text)) {
            titleBarNext.setText(text);
        }
        titleBarNext.setOnClickListener(onClickListener);
        titleBarNext.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the callback, builds the action row, then swaps in the select-mode bar; with no
     * actions, the action row is left as it was.
     */
    public void enterSelectMode(String title, StartStopListener listener, ImageVisibilityHolder imageVisibilityHolder, ActionItem... actions) {
        this.selectModeCallback = listener;
        setSelectModeActions(actions);
        showSelectModeBar(title, imageVisibilityHolder);
    }

    public void setTouchInterceptor(CustomRootView.OnRootTouchListener listener) {
        baseContentRoot.setTouchEventInterceptor(listener);
    }

    /**
     * Returns early on null or empty input, so a row hidden by a previous exitSelectMode stays
     * hidden.
     */
    private void setSelectModeActions(ActionItem... actions) {
        if (actions == null || actions.length <= 0) {
            return;
        }

        // The select-mode views are looked up only once, on first use.
        if (selectModeContainer == null) {
            selectModeContainer = rootLayout.findViewById(R.id.select_mode_container);
            selectModeActionContainer = rootLayout.findViewById(R.id.select_mode_action_container);
        }
        selectModeContainer.setVisibility(View.VISIBLE);

        selectModeActionContainer.removeAllViews();
        // Zero-width spacers of weight 1 go before the first action and after each one, so n
        // actions get n+1 equal gaps; for example, 2 actions give spacer, A, spacer, B, spacer.
        for (int index = 0; index < actions.length; index++) {
            if (index == 0) {
                View view = new View(_mActivity);
                selectModeActionContainer.addView(view, new LinearLayout.LayoutParams(0, 1, 1));
            }

            ActionItem actionItem = actions[index];

            View actionView = LayoutInflater.from(_mActivity).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
            actionItem.bind(actionView, (ImageView) actionView.findViewById(R.id.select_mode_action_icon), (TextView) actionView.findViewById(R.id.select_mode_action_title));
            selectModeActionContainer.addView(actionView);

            View view = new View(_mActivity);
            selectModeActionContainer.addView(view, new LinearLayout.LayoutParams(0, 1, 1));
        }
    }

    /**
     * Reads selectModeTitleBar directly, so enterSelectMode must have run at least once. The
     * callback is notified with onStart and then cleared, so a second exit notifies no one.
     */
    public void exitSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);
        if (selectModeContainer != null) {
            selectModeContainer.setVisibility(View.GONE);
        }
        if (selectModeCallback != null) {
            selectModeCallback.onStart();
            selectModeCallback = null;
        }
    }

    /**
     * INVISIBLE keeps the normal bar's space in the layout while the select-mode bar is shown.
     */
    private void showSelectModeBar(String title, ImageVisibilityHolder imageVisibilityHolder) {
        titleBar.setVisibility(View.INVISIBLE);
        if (selectModeTitleBar == null) {
            selectModeTitleBar = rootLayout.findViewById(R.id.select_mode_title_bar);
            selectModeTitleBarCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitleBarTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeTitleBarOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        // Null or empty title becomes "".
        selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeTitleBarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSelectMode();
            }
        });
        // With no holder, the option view's visibility is left as it was.
        if (imageVisibilityHolder != null) {
            imageVisibilityHolder.bindView(selectModeTitleBarOption);
        }
        selectModeTitleBarOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Notifies whatever callback is current when tapped; exitSelectMode clears it
                // afterwards.
                selectModeCallback.onStop();
            }
        });
    }
}
