/*
 * Wraps each subclass's content in a shared frame layout that survives view recreation, and adds a
 * full-screen error or empty view, a blocking loading dialog, toasts, RxJava disposal and a
 * message handler that holds only a weak reference. onCreateView inflates the frame once, detaches
 * it from any old parent on later calls, then passes its content container to the abstract
 * createView. The error view is looked up only when first shown, and its reference is cleared in
 * onDestroyView, where the loading dialog is also dismissed. Disposables registered through
 * addDisposable are all disposed together in onDetach.
 */
package com.mibetro.midrive.base.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.controls.CancelListenerWrapper;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends SupportFragment {
    /**
     * At most one dialog is held: showCircleProgress dismisses any current one before creating a
     * new one, and hideCircleProgress dismisses and clears it.
     */
    LoadingDialog progressDialog;
    private FrameLayout mRoot;
    private FullscreenErrorView mFullscreenErrorView;
    /**
     * Set by showCircleProgress and cleared by hideCircleProgress; the dialog's cancel listener
     * does not touch it.
     */
    private boolean mLoading;

    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";
    /**
     * Created in onCreate, so it is null before that; it binds to the looper of the thread running
     * onCreate, normally the main thread.
     */
    public Handler mSafeHandler;

    /**
     * Disposed in onDetach; a disposed CompositeDisposable disposes anything added to it
     * afterwards at once, so subscriptions added later on this instance are cancelled immediately.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSafeHandler = new FragmentHandler(this);
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getTitle() {
        return null;
    }

    public FrameLayout getRootView() {
        return mRoot;
    }

    public void showFullScreenNetError(Drawable icon, @NonNull String message, View.OnClickListener l) {
        // Resolved lazily and needs mRoot, so this must run after onCreateView; with no root,
        // initErrorViews fails with a NullPointerException.
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        mFullscreenErrorView.showSimpleError(icon, message, l);
    }

    public void showFullScreenEmptyError(Drawable icon, @NonNull String message, String textSub, String textActionBtn, View.OnClickListener actionBtnCallback) {
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        mFullscreenErrorView.showFullError(icon, message, textSub, textActionBtn, actionBtnCallback);
    }

    public void showFullScreenError(Drawable icon, @NonNull String message) {
        showFullScreenNetError(icon, message, null);
    }

    public void showFullScreenError(int errorType, @NonNull String message) {
        // Type 0 selects the simple network-error layout; any other value selects the fuller
        // empty-state layout with no subtitle or button. Both use the same icon.
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null, null, null);
        }
    }

    public void showFullScreenError(int errorType) {
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    public View getFullScreenErrorContainer() {
        return mFullscreenErrorView;
    }

    public boolean isFullScreenErrorShowing() {
        return mFullscreenErrorView != null && mFullscreenErrorView.getVisibility() == View.VISIBLE;
    }

    public void hideFullScreenError() {
        if (mFullscreenErrorView != null) {
            mFullscreenErrorView.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused frame can still be attached to the container from the previous view; removing
        // it first avoids the exception Android throws when a view that already has a parent is
        // added again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                AppLog.logDebug(String.format("onCreateView remove %s", getClass().getSimpleName()));
                parent.removeView(mRoot);
            }
        } else {
            AppLog.logDebug(String.format("onCreateView inflate %s", getClass().getSimpleName()));
            // Inflated without a parent; the fragment manager attaches the returned frame to the
            // container.
            mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_base, null);
        }

        ViewGroup contentContainer = mRoot.findViewById(R.id.fragment_content);
        // Called on every onCreateView, including when the frame is reused, so the content
        // container may still hold views added by the previous call.
        createView(inflater, contentContainer, savedInstanceState);

        return mRoot;

    }

    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog so it does not outlive the fragment's view.
        hideCircleProgress();

        if (mFullscreenErrorView != null) {
            // Clearing the reference makes the next error call look the view up again. On a reused
            // frame the stub is already gone, so initErrorViews takes its fallback branch.
            mFullscreenErrorView = null;
        }
    }

    private void initErrorViews() {
        // A ViewStub is found by its id only until it is inflated; after that it is replaced in
        // the hierarchy, so this returns null and the inflated root is searched for instead.
        ViewStub errorContainer = mRoot.findViewById(R.id.fragment_error_container);
        if (errorContainer != null) {
            mFullscreenErrorView = (FullscreenErrorView) errorContainer.inflate().findViewById(R.id.fullscreen_error_root);
        } else {
            View errorView = mRoot.findViewById(R.id.fullscreen_error_root);
            if (errorView != null && errorView instanceof FullscreenErrorView) {
                mFullscreenErrorView = (FullscreenErrorView) errorView;
            } else {
                throw new RuntimeException("cant find error view container in the layout!");
            }

        }
    }

    public boolean isInValid() {
        // True when detached, with no host activity, or while the activity is finishing; goBack
        // does nothing in those cases.
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public void goBack() {
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }

    public void handleMessage(Message msg) {
    }

    public void showSnack(@StringRes int resIdMessage) {
        showSnack(getString(resIdMessage));
    }

    public void showSnack(String message) {
        ToastHelper.getInstance().showMessage(BaseApplication.getAppContext(), message);
    }

    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showCircleProgress(int resIdMessage) {
        showCircleProgress(resIdMessage, true);
    }

    public void showCircleProgress(String message) {
        showCircleProgress(message, true);
    }

    public void showCircleProgress(int resIdMessage, boolean cancelable) {
        showCircleProgress(getString(resIdMessage), cancelable);
    }

    /**
     * Cancelling the dialog (possible only when cancelable) finishes the whole host activity, not
     * just the dialog.
     */
    public void showCircleProgress(String message, boolean cancelable) {
        mLoading = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(cancelable);

        CancelListenerWrapper cancelListener = CancelListenerWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        progressDialog.setOnCancelListener(cancelListener);

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        cancelListener.bindToDialog(progressDialog);
    }


    public void hideCircleProgress() {
        mLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * A static nested class holds no implicit reference to the fragment, and the weak reference
     * lets queued messages outlive a fragment that has been collected.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null) {
                BaseFragment fragment = fragmentRef.get();
                // Messages are dropped once the fragment is gone, or when its activity is missing
                // or finishing.
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }

        private FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }
    }
}
