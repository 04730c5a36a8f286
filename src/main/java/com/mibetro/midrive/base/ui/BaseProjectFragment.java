/*
 * Base fragment that wraps each subclass's content in a shared layout, lazily inflates a
 * full-screen error or empty-data overlay from a ViewStub, keeps at most one progress dialog open
 * and routes Handler messages back through a weak reference. Subclasses implement createView,
 * which receives the RelativeLayout content area, because onCreateView is final and builds the
 * outer FrameLayout itself. The error views are cleared in onDestroyView, so the next view
 * inflates its own stub. mLoading follows showCircleProgress and hideCircleProgress calls.
 */
package com.mibetro.midrive.base.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.ProgressDialog;

import java.lang.ref.WeakReference;

public abstract class BaseProjectFragment extends Fragment {

    /**
     * Holds the inflated base layout; initErrorViews searches it for the stub, so the error
     * methods need onCreateView to have run first.
     */
    private FrameLayout mRoot;
    /**
     * Null until the first error is shown and again after onDestroyView; the four child view
     * fields below are filled together with it in initErrorViews.
     */
    private View mErrorContainer;
    private TextView mNetErrorMsg;
    private ImageView mNetErrorIcon;
    private TextView mEmptyMsg;
    private TextView mEmptySubMsg;
    private ImageView mEmptyAction;

    /**
     * Replaced on every showCircleProgress call and dismissed and nulled by hideCircleProgress and
     * onDestroyView.
     */
    ProgressDialog progressDialog;
    /**
     * Set true only by showCircleProgress and false only by hideCircleProgress; dismissal in
     * onDestroyView or a cancel of the dialog leaves it unchanged.
     */
    private boolean mLoading;

    /**
     * Null until onCreate runs; messages sent to it reach handleMessage only while the host
     * activity exists and is not finishing.
     */
    public Handler mSafeHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler constructor binds to the Looper of the calling thread, here the
        // one running onCreate.
        mSafeHandler = new FragmentHandler(this);
    }

    /**
     * 需使用 {@code createView} 做为切换fragment 使用
     *
     * @param inflater LayoutInflater
     * @param root     容器根节点
     * @param saved    保存实例状态
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle saved) {

        // Inflated with a null parent, so layout params on the XML root are ignored; the cast
        // needs fragment_base's root to be a FrameLayout.
        mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_base, null);
        // createView returns nothing, so subclasses must add their views to the passed
        // RelativeLayout themselves; the cast needs fragment_content to be a RelativeLayout.
        createView(inflater, (RelativeLayout) mRoot.findViewById(R.id.fragment_content), saved);
        return mRoot;
    }

    /**
     * 使用全屏错误提示
     *
     * @param errorType 0 为网络错误，其他为空数据
     */
    public void showFullScreenError(int errorType) {
        // Only 0 picks the network-error layout; any other value, such as 1 or -1, shows the
        // empty-data layout with the default picture and text and no action.
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.pic_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.pic_empty), getString(R.string.net_empty), null, null, null);
        }
    }

    /**
     * Same split on errorType as above, but the caller's message replaces the default text in
     * either layout.
     */
    public void showFullScreenError(int errorType, @NonNull String errorMsg) {
        if (errorType == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.pic_error), errorMsg, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.pic_empty), errorMsg, null, null, null);
        }
    }

    /**
     * 默认错误提示
     *
     * @param iconDrawable 图标，
     * @param errorMsg     提示信息
     */
    public void showFullScreenError(Drawable iconDrawable, @NonNull String errorMsg) {
        // Always uses the network-error layout with no click listener, so the overlay is not
        // clickable.
        showFullScreenNetError(iconDrawable, errorMsg, null);
    }

    /**
     * 项目整体的网络错误提示
     *
     * @param errorMsg      错误提醒 提示信息
     * @param errorlistener 錯誤點擊監聽動作
     */
    public void showFullScreenNetError(Drawable iconDrawable, @NonNull String errorMsg, View.OnClickListener errorlistener) {
        // A ViewStub can be inflated only once, so the null check keeps inflation to once per
        // view.
        if (mErrorContainer == null) {
            initErrorViews();
        }

        // A null icon keeps whatever drawable the icon view already shows, possibly one from an
        // earlier call.
        if (iconDrawable != null) {
            mNetErrorIcon.setImageDrawable(iconDrawable);
        }
        mErrorContainer.setVisibility(View.VISIBLE);
        mNetErrorMsg.setVisibility(View.VISIBLE);
        mEmptyMsg.setVisibility(View.GONE);
        mEmptySubMsg.setVisibility(View.GONE);
        mEmptyAction.setVisibility(View.GONE);
        mNetErrorMsg.setText(errorMsg);
        // With no listener, clicks on the container are switched off; a listener set by an earlier
        // call stays attached but does not fire.
        if (errorlistener != null) {
            mErrorContainer.setOnClickListener(errorlistener);
        } else {
            mErrorContainer.setClickable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this forces initErrorViews on the next view; the child view fields are
        // reassigned at the same time.
        if (mErrorContainer != null) {
            mErrorContainer = null;
        }
        // Dismissing here keeps the dialog from outliving the fragment's view.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the empty-data layout with an icon, a main message, an optional second line and an
     * optional action image; only the action image can take clicks, never the container.
     */
    public void showFullScreenEmptyError(Drawable iconDrawable, @NonNull String emptyMsg, String subMsg, Drawable actionDrawable, View.OnClickListener emptyActionlistener) {
        if (mErrorContainer == null) {
            initErrorViews();
        }

        if (iconDrawable != null) {
            mNetErrorIcon.setImageDrawable(iconDrawable);
        }
        mErrorContainer.setVisibility(View.VISIBLE);
        mNetErrorMsg.setVisibility(View.GONE);
        mEmptyMsg.setVisibility(View.VISIBLE);
        mEmptyMsg.setText(emptyMsg);
        // TextUtils.isEmpty treats null and "" alike, so both hide the second line.
        if (!TextUtils.isEmpty(subMsg)) {
            mEmptySubMsg.setVisibility(View.VISIBLE);
            mEmptySubMsg.setText(subMsg);
        } else {
            mEmptySubMsg.setVisibility(View.GONE);
        }
        if (actionDrawable != null) {
            mEmptyAction.setVisibility(View.VISIBLE);
            mEmptyAction.setImageDrawable(actionDrawable);
        } else {
            mEmptyAction.setVisibility(View.GONE);
        }
        // Passing null clears a listener left from an earlier call.
        if (emptyActionlistener != null) {
            mEmptyAction.setOnClickListener(emptyActionlistener);
        } else {
            mEmptyAction.setOnClickListener(null);
        }
        // Turns off container clicks that showFullScreenNetError may have enabled.
        mErrorContainer.setClickable(false);
    }

    private void initErrorViews() {
        // mRoot is null before onCreateView, so calling this earlier fails.
        ViewStub stub = (ViewStub) mRoot.findViewById(R.id.error_container);
        mErrorContainer = stub.inflate();
        mNetErrorIcon = (ImageView) mErrorContainer.findViewById(R.id.error_icon);
        mNetErrorMsg = (TextView) mErrorContainer.findViewById(R.id.error_msg);
        mEmptyMsg = (TextView) mErrorContainer.findViewById(R.id.empty_msg);
        mEmptySubMsg = (TextView) mErrorContainer.findViewById(R.id.empty_msg_sub);
        mEmptyAction = (ImageView) mErrorContainer.findViewById(R.id.empty_action);
    }

    /**
     * Only hides the overlay; the inflated views stay for the next show call.
     */
    public void hideFullScreenError() {
        if (mErrorContainer != null) {
            mErrorContainer.setVisibility(View.GONE);
        }
    }

    public boolean isFullScreenErrorShowing() {
        // False both before the first show and after hideFullScreenError.
        return mErrorContainer != null && mErrorContainer.getVisibility() == View.VISIBLE;
    }

    public View getFullScreenErrorContainer() {
        return mErrorContainer;
    }

    /**
     * Default circle progress
     */
    public void showCircleProgress() {
        showCircleProgress(null);
    }

    /**
     * Default circle progress with message
     */
    public void showCircleProgress(String message) {
        mLoading = true;
        // Dismissing any existing dialog first keeps at most one on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        // If the dialog is cancelled, the whole host activity is finished rather than only the
        // dialog closed.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        // A null or empty message leaves the dialog's default text in place.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * hide the dialog  circle progress
     */
    public void hideCircleProgress() {
        // With no dialog showing, this only clears the flag.
        mLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Is loading
     *
     * @return
     */
    public boolean isLoading() {
        return mLoading;
    }

    /**
     * 子类需实现View的初始化方法
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup root, Bundle saved);

    /**
     * Empty by default; subclasses override it to receive messages posted to mSafeHandler.
     */
    public void handleMessage(Message msg) {
    }

    /**
     * Being static, it holds no implicit reference to the fragment, and the weak reference lets
     * the fragment be collected while messages are still queued.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<BaseProjectFragment> mRefActivity;

        private FragmentHandler(BaseProjectFragment fragment) {
            mRefActivity = new WeakReference<BaseProjectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRefActivity != null) {
                BaseProjectFragment fragment = mRefActivity.get();
                // Messages are dropped without notice once the fragment is collected, detached
                // (getActivity returns null), or its activity is finishing.
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }

    }
}
