/*
 * Shows the history list held by a FragmentWXJieRen declared in the layout, and lets the user
 * delete all of it. onCreate finds the fragment and starts loading. showDeleteAllAction puts a
 * delete-all button in the title bar, and that button opens a confirm dialog. Confirming sends
 * every loaded entry's id to DeleteNavigationListService while a progress indicator shows. Success
 * clears the fragment and shows an empty-state picture and text; failure only shows the error
 * message.
 */
package com.mibetro.smartmirror.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.smartmirror.navigation.DeleteNavigationListService;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.fragment.FragmentWXJieRen;

import java.util.List;

public class WXJieRenHistoryActivity extends BaseActivity {
    /**
     * Looked up in onCreate from the layout; the delete flow and showEmptyState use it.
     */
    FragmentWXJieRen fragment;

    private View.OnClickListener deleteAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteConfirm();
        }
    };

    /**
     * Clears the fragment's entries, shows a full-screen empty message and hides the delete-all
     * button.
     */
    private void showEmptyState() {
        fragment.resetHistory();
        fragment.showFullScreenError(getResources().getDrawable(R.mipmap.ic_weixinjieren_message_empty),
                getString(R.string.sm_wx_jieren_list_message_null));
        hideMoreButton();
    }

    private void showDeleteConfirm() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getResources().getString(R.string.sm_wx_jieren_list_delete_confrim));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WXJierenHistory> historyList = fragment.getHistory();
                // One id per loaded entry, in list order; an empty list sends an empty array.
                long[] ids = new long[historyList.size()];
                for (int i = 0, size = historyList.size(); i < size; i++) {
                    ids[i] = historyList.get(i).getId();
                }
                showCircleProgress();

                new DeleteNavigationListService(WXJieRenHistoryActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {

                        WXJieRenHistoryActivity.this.hideCircleProgress();
                        showSnack(getString(R.string.delete_success));
                        showEmptyState();
                    }

                    @Override
                    public void onError(int errorcode, String message) {
                        WXJieRenHistoryActivity.this.hideCircleProgress();
                        showSnack(message);
                    }
                }).deleteHistory(ids);
            }
        });
        dialog.show();
    }

    /**
     * Only hides the title-bar button; it does not touch the circle progress.
     */
    public void hideProgress() {
        hideMoreButton();
    }

    public void showDeleteAllAction() {
        setMoreButton(R.drawable.btn_list_deleteall,
                deleteAllListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sm_wx_jieren_history);
        // The button stays hidden until showDeleteAllAction is called.
        hideMoreButton();
        setContentView(R.layout.activity_wx_jieren_history);
        fragment = (FragmentWXJieRen) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        fragment.loadHistory();
    }
}
