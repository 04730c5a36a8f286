package com.mibetro.midrive.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.Listener.SelectModeLisener;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.CancelListenerWrapper;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.util.StatusBarUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.Arrays;
import java.util.List;

/**
 * Base of the app's activities: a title bar (return button, title, more icon, next text, and a
 * select-mode bar in its place) above the content, which setContentView places in base_content;
 * a loading dialog, a full-screen error view over the content, plus CustomActivity's permission
 * flows and fragment stack. The members are named as in BaseTitleFragment.
 */
public class BaseProjectActivity extends CustomActivity {

    private View titleBar;
    private ImageView titleBarReturn;
    private TextView titleBarTitle;
    private ViewGroup titleBarTitleContainer;
    private ImageView titleBarMore;
    private ImageView titleBarMore1;
    private TextView titleBarNext;
    private View selectModeTitleBar;
    private TextView selectModeTitleBarTitle;
    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;
    private StartStopListener selectModeCallback;
    private CustomRootView contentRoot;
    private ViewGroup contentContainer;
    private FullscreenErrorView fullScreenErrorView;
    private LoadingDialog progressDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_project);
        contentRoot = findViewById(R.id.base_content_root);
        contentContainer = findViewById(R.id.base_content);
        fullScreenErrorView = findViewById(R.id.fullscreen_error_root);
        bindTitleBar();
    }

    /**
     * Finds the title bar views in the current content: base's own bar, or the screen's own bar
     * after setContentLayout.
     */
    private void bindTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBarReturn = findViewById(R.id.title_bar_return);
        titleBarTitle = findViewById(R.id.title_bar_title);
        titleBarTitleContainer = findViewById(R.id.title_bar_title_container);
        titleBarMore = findViewById(R.id.title_bar_more);
        titleBarMore1 = findViewById(R.id.title_bar_more1);
        titleBarNext = findViewById(R.id.title_bar_next);
        selectModeTitleBar = findViewById(R.id.select_mode_title_bar);
        selectModeTitleBarTitle = findViewById(R.id.select_mode_title_bar_title);
        selectModeContainer = findViewById(R.id.select_mode_container);
        selectModeActionContainer = findViewById(R.id.select_mode_action_container);
        if (titleBarReturn != null) {
            titleBarReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (titleBarTitle != null) {
            titleBarTitle.setText(getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        hideCircleProgress();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    /**
     * For screens whose layout brings its own title bar (same ids) or none: the layout becomes
     * the whole window content and the title bar methods work on its bar.
     */
    public void setContentLayout(int layoutResID) {
        super.setContentView(layoutResID);
        contentRoot = findViewById(R.id.base_content_root);
        fullScreenErrorView = findViewById(R.id.fullscreen_error_root);
        bindTitleBar();
    }

    @Override
    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBarTitle != null) {
            titleBarTitle.setText(title);
        }
    }

    /**
     * Puts the layout in the title bar in place of the title text and returns it; a later call
     * replaces the earlier content.
     */
    public View inflateTitleBarContent(@LayoutRes int resourceId) {
        titleBarTitleContainer.removeAllViews();
        View view = LayoutInflater.from(this).inflate(resourceId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setElevation(float elevation) {
        ViewCompat.setElevation(titleBar, elevation);
    }

    public void setReturnButton(@DrawableRes int iconRes, View.OnClickListener listener) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(iconRes);
        titleBarReturn.setOnClickListener(listener);
    }

    public void hideReturnButton() {
        titleBarReturn.setVisibility(View.INVISIBLE);
    }

    /**
     * An icon id of 0 keeps the icon the bar has.
     */
    public void setMoreButton(@DrawableRes int iconRes, View.OnClickListener listener) {
        if (iconRes > 0) {
            titleBarMore.setImageResource(iconRes);
        }
        titleBarMore.setOnClickListener(listener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    public void setMore1Button(@DrawableRes int iconRes, View.OnClickListener listener) {
        if (iconRes > 0) {
            titleBarMore1.setImageResource(iconRes);
        }
        titleBarMore1.setOnClickListener(listener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    public void hideMore1Button() {
        titleBarMore1.setVisibility(View.GONE);
    }

    public void setMoreEnabled(boolean enabled) {
        titleBarMore.setEnabled(enabled);
    }

    public void hideMoreButton() {
        titleBarMore.setVisibility(View.GONE);
    }

    public void setNextButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            titleBarNext.setText(text);
        }
        titleBarNext.setOnClickListener(listener);
        titleBarNext.setVisibility(View.VISIBLE);
    }

    public void hideNextButton() {
        titleBarNext.setVisibility(View.GONE);
    }

    /**
     * The title bar gives way to a bar with cancel, the title and an option icon; the actions
     * show in a row under the content. Cancel (or exitSelectMode) calls listener.onStart, the
     * option icon listener.onStop.
     */
    public void enterSelectMode(String title, StartStopListener listener, ImageVisibilityHolder imageVisibilityHolder, ActionItem... actions) {
        selectModeCallback = listener;
        if (actions != null && actions.length > 0) {
            selectModeActionContainer.removeAllViews();
            for (ActionItem action : actions) {
                View actionView = LayoutInflater.from(this).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
                action.bind(actionView, (ImageView) actionView.findViewById(R.id.select_mode_action_icon),
                        (TextView) actionView.findViewById(R.id.select_mode_action_title));
                selectModeActionContainer.addView(actionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            selectModeContainer.setVisibility(View.VISIBLE);
        }
        titleBar.setVisibility(View.INVISIBLE);
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        ImageView option = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        if (imageVisibilityHolder != null) {
            imageVisibilityHolder.bindView(option);
        }
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectModeCallback != null) {
                    selectModeCallback.onStop();
                }
            }
        });
    }

    /**
     * The older select mode: one action labelled actionText, whose tap calls
     * OnSelectModeItemClick; entering calls OnSelectModeCreat and leaving (exitSelectMode)
     * OnSelectModeDestory.
     */
    public void startSelectMode(String title, String actionText, final SelectModeLisener listener) {
        enterSelectMode(title, new StartStopListener() {
            @Override
            public void onStart() {
                listener.OnSelectModeDestory();
            }

            @Override
            public void onStop() {
            }
        }, new ImageVisibilityHolder(0));
        selectModeActionContainer.removeAllViews();
        View actionView = LayoutInflater.from(this).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
        ((TextView) actionView.findViewById(R.id.select_mode_action_title)).setText(actionText);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnSelectModeItemClick();
            }
        });
        selectModeActionContainer.addView(actionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        selectModeContainer.setVisibility(View.VISIBLE);
        listener.OnSelectModeCreat();
    }

    public boolean isSelectModeShowing() {
        return selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    public void setSelectModeTitle(String title) {
        if (isSelectModeShowing()) {
            selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public void exitSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);
        selectModeContainer.setVisibility(View.GONE);
        if (selectModeCallback != null) {
            StartStopListener callback = selectModeCallback;
            selectModeCallback = null;
            callback.onStart();
        }
    }

    public void setTouchInterceptor(CustomRootView.OnRootTouchListener listener) {
        contentRoot.setTouchEventInterceptor(listener);
    }

    public void showCircleProgress() {
        showCircleProgress(null);
    }

    /**
     * At most one loading dialog is open; cancelling it finishes the screen.
     */
    public void showCircleProgress(String message) {
        hideCircleProgress();
        progressDialog = new LoadingDialog(this);
        CancelListenerWrapper wrapper = CancelListenerWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.setOnCancelListener(wrapper);
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        wrapper.bindToDialog(progressDialog);
    }

    public void hideCircleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isLoading() {
        return progressDialog != null;
    }

    public void showFullScreenNetError(Drawable icon, @NonNull String message, View.OnClickListener retryListener) {
        fullScreenErrorView.setVisibility(View.VISIBLE);
        fullScreenErrorView.showSimpleError(icon, message, retryListener);
    }

    public void showFullScreenEmptyError(Drawable icon, @NonNull String message, String subMessage, String actionText, View.OnClickListener actionListener) {
        fullScreenErrorView.setVisibility(View.VISIBLE);
        fullScreenErrorView.showFullError(icon, message, subMessage, actionText, actionListener);
    }

    /**
     * errorType 0 is the network error, anything else the empty state.
     */
    public void showFullScreenError(int errorType) {
        Drawable icon = getResources().getDrawable(R.mipmap.ic_base_net_error);
        if (errorType == 0) {
            showFullScreenNetError(icon, getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(icon, getString(R.string.net_empty), null, null, null);
        }
    }

    /**
     * errorType 0 is the network error, anything else the empty state, with the given message.
     */
    public void showFullScreenError(int errorType, @NonNull String message) {
        Drawable icon = getResources().getDrawable(R.mipmap.ic_base_net_error);
        if (errorType == 0) {
            showFullScreenNetError(icon, message, null);
        } else {
            showFullScreenEmptyError(icon, message, null, null, null);
        }
    }

    public void hideFullScreenError() {
        fullScreenErrorView.setVisibility(View.GONE);
    }

    /**
     * Status bar colour (0 is transparent) and dark icons for a light bar.
     */
    public void setStatusBarStyle(boolean darkIcons, int color) {
        getWindow().setStatusBarColor(color);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), darkIcons);
    }

    /**
     * Full-screen window without the title bar, for guides and viewers.
     */
    public void initWindow() {
        hideTitleBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemUi() {
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // ORs into the current flags so other visibility bits are kept; showSystemUi clears only
        // these two.
        systemUiVisibility |= flags;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public void showSystemUi() {
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        systemUiVisibility &= ~flags;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Hooks for screens that rearrange themselves in full screen.
     */
    public void onEnterFullScreen() {
    }

    public void onExitFullScreen() {
    }

    public void runWithPermissions(Action granted, Action denied, String... permissions) {
        requestPermissions(granted, denied, permissions);
    }

    public void addFragment(int containerId, BaseFragment fragment) {
        loadRootFragment(containerId, fragment);
    }

    /**
     * Creates the fragment registered under the route path, with params as its arguments, and
     * shows it in the container, attached on return (its host asks it for its title). Null when
     * the path names no fragment.
     */
    public BaseFragment loadFragmentByPath(int containerId, String path, Bundle params) {
        Object fragment = ARouter.getInstance().build(path).with(params).navigation(this);
        if (!(fragment instanceof BaseFragment)) {
            return null;
        }
        addFragment(containerId, (BaseFragment) fragment);
        getSupportFragmentManager().executePendingTransactions();
        return (BaseFragment) fragment;
    }

    public Fragment findAddedFragment(Class<? extends Fragment> fragmentClass) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /**
     * With finishNamed, finishes the open screens whose class is named; without, finishes every
     * open screen except the named ones.
     */
    public static void finishActivities(Context context, boolean finishNamed, String... classNames) {
        List<String> names = Arrays.asList(classNames);
        for (Activity activity : ActivityManager.getInstance().getActivities()) {
            if (names.contains(activity.getClass().getName()) == finishNamed) {
                activity.finish();
            }
        }
    }
}
