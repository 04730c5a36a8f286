/*
 * Wraps each subclass's content in a shared layout with a title bar, a selection-mode bar with an
 * action row, a full-screen error view inflated on first use, and a modal loading dialog.
 * onCreateView inflates or reuses a CoordinatorLayout root and wires the title bar. It then passes
 * the inner content container to the abstract createView. The title-bar and error helpers all work
 * on views found in that root, so they need onCreateView to have run first. Subscriptions
 * registered through addDisposable are disposed on detach. A handler holding the fragment weakly
 * passes messages to handleMessage only while the activity is not finishing.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.annotation.SuppressLint;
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

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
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

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseTitleFragment extends SupportFragment {

    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";
    /**
     * Collects subscriptions from addDisposable so onDetach can dispose them all at once; in
     * RxJava, a disposable added after that is disposed immediately instead of being kept.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    private CoordinatorLayout rootView;
    private FrameLayout titleContainer;
    private FrameLayout titleBar;
    private ImageView titleBarReturn;
    private ImageView titleBarMore, titleBarMore1, titleBarMore2;
    private TextView titleBarTitle;
    private TextView titleBarNext;
    /**
     * Set by showCircleProgress and cleared by hideCircleProgress; isLoading only reports this
     * flag.
     */
    private boolean loading;
    /**
     * At most one dialog is held; showing a new one dismisses and replaces the previous one.
     */
    LoadingDialog progressDialog;
    private RelativeLayout titleBarTitleContainer;
    private View titleBarDivider;
    private CustomRootView contentRoot;

    /**
     * The select-mode views below are looked up on the first enterSelectMode and stay null until
     * then.
     */
    private FrameLayout selectModeTitleBar;
    private ImageView selectModeCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;
    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;
    /**
     * Listener given to enterSelectMode; onStop runs when the option view is tapped and onStart
     * runs on exitSelectMode.
     */
    private StartStopListener selectModeCallback;
    /**
     * Created in onCreate, so it is null before that callback.
     */
    public Handler handler;
    private AppBarLayout appBar;
    /**
     * Null until the first show error call, and cleared again in onDestroyView.
     */
    private FullscreenErrorView errorView;

    /**
     * A ViewStub removes itself when inflated, so a later call (for example after onDestroyView
     * cleared errorView while the root view is kept) finds no stub and looks up
     * fullscreen_error_root directly; if neither exists the layout is unusable and it throws.
     */
    private void initErrorViews() {
        ViewStub errorContainer = rootView.findViewById(R.id.error_container);
        if (errorContainer != null) {
            View root = errorContainer.inflate();
            errorView = root.findViewById(R.id.fullscreen_error_root);
        } else {
            View root = rootView.findViewById(R.id.fullscreen_error_root);
            if (root instanceof FullscreenErrorView) {
                errorView = (FullscreenErrorView) root;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }

    /**
     * Runs on every onCreateView, including a reused root, so it looks the views up again and
     * resets the title to getTitle() and the elevation to 0, overwriting values set earlier
     * through setTitle or setElevation.
     */
    private void initTitleBar() {
        appBar = rootView.findViewById(R.id.appbar_layout);
        titleContainer = rootView.findViewById(R.id.title_container);
        titleBar = titleContainer.findViewById(R.id.title_bar);
        titleBarReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitleContainer = titleContainer.findViewById(R.id.title_bar_title_container);
        titleBarTitle = titleBar.findViewById(R.id.title_bar_title);
        titleBarMore = titleBar.findViewById(R.id.title_bar_more);
        titleBarMore1 = titleBar.findViewById(R.id.title_bar_more1);
        titleBarMore2 = titleBar.findViewById(R.id.title_bar_more2);
        titleBarNext = titleBar.findViewById(R.id.title_bar_next);
        titleBarDivider = titleBar.findViewById(R.id.title_bar_divider);
        // By default the return arrow uses the fragment's own back handling; setReturnButton
        // replaces this listener.
        titleBarReturn.setOnClickListener(v -> onBackPressedSupport());
        titleBarTitle.setText(getTitle());
        // Keep the app bar below the status bar
        appBar.setPadding(0, StatusBarUtils.getStatusBarHeight(_mActivity), 0, 0);
        setElevation(0);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * An iconId of 0 or less keeps the icon already in the layout; the listener is always replaced
     * and the button made visible.
     */
    @SuppressLint("ResourceType")
    public void setMoreButton(@DrawableRes int iconId, View.OnClickListener listener) {
        if (iconId > 0)
            titleBarMore.setImageResource(iconId);
        titleBarMore.setOnClickListener(listener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMore1Button(@DrawableRes int iconId, View.OnClickListener listener) {
        if (iconId > 0)
            titleBarMore1.setImageResource(iconId);
        titleBarMore1.setOnClickListener(listener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    public void setMoreEnabled(boolean enabled) {
        titleBarMore.setEnabled(enabled);
    }

    public void setReturnIcon(@DrawableRes int iconId) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(iconId);
    }

    public View getFullScreenErrorContainer() {
        return errorView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Goes through the activity's back handling and does nothing when isInValid reports the
     * fragment unusable.
     */
    public void goBack() {
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Apart from clearing the flag, this does nothing when no dialog is showing.
     */
    public void hideCircleProgress() {
        loading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideFullScreenError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public boolean isFullScreenErrorShowing() {
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when detached, when there is no activity, or when the activity is finishing.
     */
    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds the fragment only weakly, so a queued message does not keep a
        // destroyed fragment alive.
        handler = new WeakHandler(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives onDestroyView, so a fragment coming back from the back stack reuses
        // its old view tree; it must leave its previous parent first, because adding a view that
        // still has a parent throws IllegalStateException.
        if (rootView != null) {
            // Reuse the existing root view after detaching it from its old parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                AppLog.logDebug(String.format("onCreateView remove %s", getClass().getSimpleName()));
                parent.removeView(rootView);
            }
        } else {
            AppLog.logDebug(String.format("onCreateView inflate %s", getClass().getSimpleName()));
            // Inflated without a parent; the fragment framework attaches the returned view.
            rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }

        initTitleBar();

        contentRoot = rootView.findViewById(R.id.base_content_root);
        // Subclasses build their UI inside base_content; on a reused root this runs again with the
        // same container, which may still hold views from the earlier call.
        createView(inflater, contentRoot.findViewById(R.id.base_content), savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the view's lifetime; clearing errorView makes the next error call
        // run initErrorViews again.
        hideCircleProgress();
        if (errorView != null) {
            errorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Done on detach rather than on view destruction, so subscriptions outlive view
        // recreation.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item uses the same back handling as the return arrow; other items are
        // left unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSupport();
            return true;
        }
        return false;
    }

    /**
     * Needs a prior enterSelectMode, because selectModeTitleBar is only looked up there. The bar
     * becomes INVISIBLE and keeps its space, while the action row becomes GONE. The listener is
     * notified once and then dropped, so a second exit sends nothing.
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

    public void showCircleProgress() {
        // Every showCircleProgress overload ends in the (String, boolean) form; these defaults use
        // no message and a cancelable dialog.
        showCircleProgress(null, true);
    }

    public void showFullScreenEmptyError(Drawable drawable, @NonNull String message, String buttonText, String buttonUrl,
            View.OnClickListener listener) {
        // The error view is created on the first call after onCreateView or onDestroyView.
        if (errorView == null) {
            initErrorViews();
        }
        errorView.showFullError(drawable, message, buttonText, buttonUrl, listener);
    }

    public void showFullScreenError(int errorType) {
        // Type 0 shows the simple network-error look with the net_error text; any other value
        // shows the net_empty text through the full error layout with no button. Both use the same
        // icon.
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    public void showFullScreenNetError(Drawable drawable, @NonNull String message, View.OnClickListener netErrorListener) {
        if (errorView == null) {
            initErrorViews();
        }
        errorView.showSimpleError(drawable, message, netErrorListener);
    }

    public void showSnack(@StringRes int resId) {
        showSnack(getString(resId));
    }

    /**
     * Called from every onCreateView with base_content as the container.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Read once per onCreateView by initTitleBar; null leaves the title empty.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Hook for messages sent to handler, called only while the activity exists and is not
     * finishing.
     */
    public void handleMessage(Message msg) {
    }


    /**
     * INVISIBLE keeps the button's space, unlike the GONE used for the more and next buttons.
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
     * False before the first enterSelectMode, because the bar is not looked up until then.
     */
    public boolean isSelectModeShowing() {
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets both the AppBarLayout target elevation and the view's own elevation, so the value holds
     * in both.
     */
    public void setElevation(float elevation) {
        appBar.setTargetElevation(elevation);
        ViewCompat.setElevation(appBar, elevation);
    }

    @SuppressLint("ResourceType")
    public void setMore2Button(@DrawableRes int iconId, View.OnClickListener listener) {
        if (iconId > 0)
            titleBarMore2.setImageResource(iconId);
        titleBarMore2.setOnClickListener(listener);
        titleBarMore2.setVisibility(View.VISIBLE);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showSnack(String message) {
        ToastHelper.getInstance()
                .showMessage(BaseApplication.getAppContext(), message);
    }

    public void showCircleProgress(int resId) {
        showCircleProgress(resId, true);
    }

    public void setReturnButton(@DrawableRes int iconId, View.OnClickListener listener) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(iconId);
        titleBarReturn.setOnClickListener(listener);
    }

    public void setMore1Enabled(boolean enabled) {
        titleBarMore1.setEnabled(enabled);
    }

    public void setMore2Enabled(boolean enabled) {
        titleBarMore2.setEnabled(enabled);
    }

    public void showCircleProgress(String message) {
        showCircleProgress(message, true);
    }

    public View setTitleView(@LayoutRes int layoutId) {
        titleBarTitleContainer.removeAllViews();
        // Inflated with the container so its layout params resolve, but not attached until the
        // explicit addView below; every earlier child of the container is removed first.
        View view = LayoutInflater.from(_mActivity).inflate(layoutId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }

    public void setTitleResource(int resId) {
        titleBarTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        titleBarTitle.setTextColor(color);
    }

    public void showCircleProgress(int resId, boolean cancelable) {
        showCircleProgress(getString(resId), cancelable);
    }

    public void setSelectModeTitle(String title) {
        // Ignored unless the select-mode bar is visible; a null or empty title becomes an empty
        // string.
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public void showCircleProgress(String message, boolean cancelable) {
        loading = true;
        // Any dialog already shown is dismissed before a new one is built, so stacked calls leave
        // one dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(cancelable);
        // Cancelling the progress dialog closes the hosting activity
        CancelListenerWrapper wrapper = CancelListenerWrapper.wrap(dialog -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        progressDialog.setOnCancelListener(wrapper);
        // An empty message keeps the dialog's default text.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        wrapper.bindToDialog(progressDialog);
    }

    public void setNextButton(String text, View.OnClickListener listener) {
        // Empty text keeps the label already on the button; the listener is always replaced.
        if (!TextUtils.isEmpty(text)) {
            titleBarNext.setText(text);
        }
        titleBarNext.setOnClickListener(listener);
        titleBarNext.setVisibility(View.VISIBLE);
    }

    public void showFullScreenError(int errorType, @NonNull String message) {
        // Same type mapping as showFullScreenError(int), but with the caller's message.
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null, null, null);
        }

    }

    /**
     * Always uses the simple network-error look, with no retry listener.
     */
    public void showFullScreenError(Drawable drawable, @NonNull String message) {
        showFullScreenNetError(drawable, message, null);
    }

    public void setTitle(CharSequence title) {
        titleBarTitle.setText(title);
    }

    public void setTouchInterceptor(CustomRootView.OnRootTouchListener touchListener) {
        // The interceptor is installed on the content root, not on the title bar.
        contentRoot.setTouchEventInterceptor(touchListener);
    }

    public void enterSelectMode(String title, StartStopListener listener,
            ImageVisibilityHolder holder, ActionItem... actions) {
        // The listener is stored before the bar is shown, because the option view's click handler
        // reads selectModeCallback when tapped.
        selectModeCallback = listener;
        setSelectModeActions(actions);
        showSelectModeBar(title, holder);
    }

    private void showSelectModeBar(String title, ImageVisibilityHolder holder) {
        // The normal title bar stays in the layout while hidden, and exitSelectMode makes it
        // visible again.
        titleBar.setVisibility(View.INVISIBLE);

        if (selectModeTitleBar == null) {
            selectModeTitleBar = rootView.findViewById(R.id.select_mode_title_bar);
            selectModeCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        // Listeners are set again on every call, while the views themselves are looked up only
        // once.
        selectModeCancel.setOnClickListener(v -> exitSelectMode());
        if (holder != null) {
            // Without a holder, the option view keeps whatever state an earlier holder gave it.
            holder.bindView(selectModeOption);
        }
        selectModeOption.setOnClickListener(v -> selectModeCallback.onStop());
    }

    private void setSelectModeActions(ActionItem... actions) {
        // With no actions, the action row is left as it was, whether hidden or showing earlier
        // actions.
        if (actions == null || actions.length <= 0) {
            return;
        }

        if (selectModeContainer == null) {
            selectModeContainer = rootView.findViewById(R.id.select_mode_container);
            selectModeActionContainer =
                    rootView.findViewById(R.id.select_mode_action_container);
        }

        selectModeContainer.setVisibility(View.VISIBLE);

        // Old action views and spacers are cleared so repeated calls don't pile them up.
        selectModeActionContainer.removeAllViews();

        // Actions are separated by equally weighted spacer views
        for (int i = 0; i < actions.length; i++) {
            // A leading spacer plus one after each action gives, for two actions, spacer A spacer
            // B spacer: five children. The three zero-width, weight-1 spacers split the leftover
            // width equally.
            if (i == 0) {
                 View placeHolderView = new View(_mActivity);
                 selectModeActionContainer.addView(placeHolderView, new LinearLayout.LayoutParams(0, 1, 1));
            }
            ActionItem action = actions[i];
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.select_mode_action, selectModeActionContainer, false);

            // Each ActionItem fills in its own icon and title inside the inflated view.
            action.bind(view, view.findViewById(R.id.select_mode_action_icon),
                    view.findViewById(R.id.select_mode_action_title));

            selectModeActionContainer.addView(view);

            View placeHolderView = new View(_mActivity);
            selectModeActionContainer.addView(placeHolderView, new LinearLayout.LayoutParams(0, 1, 1));

        }
    }

    // Forwards messages to the fragment only while its activity is alive
    private static class WeakHandler extends Handler {
        /**
         * Cleared by the garbage collector once nothing else holds the fragment, and then messages
         * are dropped.
         */
        WeakReference<BaseTitleFragment> owner;

        @Override
        public void handleMessage(Message msg) {
            if (owner != null) {
                BaseTitleFragment fragment = owner.get();
                // Messages are dropped when the fragment was collected, has no activity, or its
                // activity is finishing.
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }

        private WeakHandler(BaseTitleFragment fragment) {
            owner = new WeakReference<>(fragment);
        }
    }
}
