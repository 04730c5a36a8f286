package com.mibetro.midrive.base.ui.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.base.ui.fragmentation.record.ResultRecord;

/**
 * Fragment of a {@link SupportActivity} stack. start() hides this fragment and adds the next one
 * in the same container on the back stack; startForResult() has the started fragment hand its
 * setFragmentResult() back to onFragmentResult() of this one when it is popped.
 */
public class SupportFragment extends Fragment {
    private static final String ARG_RESULT_RECORD = "fragmentation_arg_result_record";
    private static final String ARG_RESULT_REQUESTER = "fragmentation_arg_result_requester";

    protected SupportActivity _mActivity;
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate();
    private boolean lazyInitDone;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            becomeVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) {
            return;
        }
        if (hidden) {
            onInvisible();
        } else {
            becomeVisible();
        }
    }

    private void becomeVisible() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            lazyInit();
        }
        onVisible();
    }

    /**
     * Called once, the first time the fragment is shown.
     */
    public void lazyInit() {
    }

    /**
     * Called each time the fragment comes into view (resumed and not hidden).
     */
    public void onVisible() {
    }

    /**
     * Called each time the fragment leaves the view (paused or hidden).
     */
    public void onInvisible() {
    }

    /**
     * Return true to consume the back press.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onNewBundle(Bundle args) {
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, FragmentationConfig.enterAnim, FragmentationConfig.exitAnim,
                FragmentationConfig.popEnterAnim, FragmentationConfig.popExitAnim);
    }

    private void start(SupportFragment toFragment, int enter, int exit, int popEnter, int popExit) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (toFragment.getSupportDelegate().animationEnabled) {
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        transaction.hide(this)
                .add(getId(), toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Shows a child fragment in a container of this fragment's view.
     */
    public void loadRootFragment(int containerId, SupportFragment child) {
        getChildFragmentManager().beginTransaction()
                .replace(containerId, child, child.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows toFragment in this one's place, without a new back stack entry.
     */
    public void replaceFragment(SupportFragment toFragment) {
        getFragmentManager().beginTransaction()
                .replace(getId(), toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * A start with its own animations.
     */
    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction();
    }

    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    public class ExtraTransaction {
        private int enter = FragmentationConfig.enterAnim;
        private int exit = FragmentationConfig.exitAnim;
        private int popEnter = FragmentationConfig.popEnterAnim;
        private int popExit = FragmentationConfig.popExitAnim;

        public ExtraTransaction setCustomAnimations(int enter, int popExit, int popEnter, int exit) {
            this.enter = enter;
            this.popExit = popExit;
            this.popEnter = popEnter;
            this.exit = exit;
            return this;
        }

        public void start(SupportFragment toFragment) {
            SupportFragment.this.start(toFragment, enter, exit, popEnter, popExit);
        }
    }

    /**
     * Per-fragment settings of the stack.
     */
    public static class SupportFragmentDelegate {
        boolean animationEnabled = true;

        /**
         * False shows this fragment without the start animation.
         */
        public void setAnimationEnabled(boolean enabled) {
            animationEnabled = enabled;
        }
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        ResultRecord record = new ResultRecord();
        record.requestCode = requestCode;
        args.putParcelable(ARG_RESULT_RECORD, record);
        args.putString(ARG_RESULT_REQUESTER, getTag());
        start(toFragment);
    }

    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        int containerId = getId();
        fragmentManager.popBackStackImmediate();
        String tag = toFragment.getClass().getName();
        fragmentManager.beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        ResultRecord record = args == null ? null : (ResultRecord) args.getParcelable(ARG_RESULT_RECORD);
        if (record != null) {
            record.resultCode = resultCode;
            record.resultBundle = bundle;
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        getFragmentManager().popBackStack(targetFragmentClass.getName(),
                includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void hideSoftInput() {
        View view = getView() != null ? getView() : _mActivity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle args = getArguments();
        ResultRecord record = args == null ? null : (ResultRecord) args.getParcelable(ARG_RESULT_RECORD);
        FragmentManager fragmentManager = isStateSaved() ? null : getFragmentManager();
        if (record != null && fragmentManager != null) {
            args.remove(ARG_RESULT_RECORD);
            Fragment requester = fragmentManager.findFragmentByTag(args.getString(ARG_RESULT_REQUESTER));
            if (requester instanceof SupportFragment) {
                ((SupportFragment) requester).onFragmentResult(record.requestCode, record.resultCode, record.resultBundle);
            }
        }
    }
}
