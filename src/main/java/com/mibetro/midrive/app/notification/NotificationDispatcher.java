/*
 * Shows incoming cloud notifications inside the app, one at a time, on whichever CustomActivity is
 * next resumed. Received JSON is parsed. A type 1 message for the logged-in user is either shown
 * as a top toast (community messages) or queued; every other type is queued. pendingNotifications
 * and the showing flag together form the queue. enqueue starts showNext only when nothing is
 * showing, and each dialog's dismissal calls showNext again, which clears showing once the list is
 * empty. Each queued item becomes a one-shot resume listener registered with ActivityManager,
 * which builds either a medal dialog, once its image has loaded, or a NotificationDialog.
 */
package com.mibetro.midrive.app.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.medal.MedalGetDialog;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.app.view.NotificationDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class NotificationDispatcher {
    public static final String TAG = "NotificationDispatcher";
    /**
     * FIFO list: enqueue appends and showNext removes from the front. The same list object is held
     * by every NotificationShowTask, so their showNext calls drain this field.
     */
    private List<CloudNotification> pendingNotifications = new ArrayList<>();

    // 是否有dialog正在显示
    boolean showing = false;

    private NotificationDispatcher() {
    }

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first loaded, which is the first
     * getInstance call, and class initialization makes that creation happen once.
     */
    public static NotificationDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static NotificationDispatcher INSTANCE = new NotificationDispatcher();
    }

    /**
     * 处理Cloud Notification
     */
    public void onNotificationReceived(Context context, String action, String json) {
        // Unparseable JSON or a missing type ends handling with nothing shown or queued.
        CloudNotification cn = null;

        try {
            cn = JSON.parseObject(json, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cn == null
                || cn.getType() == null) {
            return;
        }

        if (cn.getType() == 1) {
            UserToken userToken = LoginManager.getInstance().getUserToken();

            NotifyMsg notifyMsg = null;
            try {
                // The content field is a nested JSON string holding the NotifyMsg.
                notifyMsg = new Gson().fromJson(cn.getContent(), NotifyMsg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (notifyMsg == null) {
                return;
            }
            // Same ownership check as NotificationActions.dispatchNotification. A message for
            // another account or for no login shows the expired toast and returns before the bus
            // post, so it is neither displayed nor counted.
            if (notifyMsg.getUserId() == null
                    || userToken == null
                    || !notifyMsg.getUserId().equals(userToken.userID)) {
                ToastHelper.getInstance().showMessage(context, context.getString(R.string.notification_expired));
                return;
            }
            // A community message skips the queue. It only shows its push text as a toast on the
            // next resume, so it never sets the showing flag or waits behind a dialog.
            NotifyMsgHandler handler = NotifyDispatcher.getInstance(context).convertNotifyMsg(notifyMsg);
            if (handler instanceof NotifyCommunityMsgBody) {
                NotifyCommunityMsgBody msgBody = (NotifyCommunityMsgBody) handler;
                showOnResumed(context, cn, msgBody.getPushText(context));
            } else {
                enqueue(context, cn);
            }

            // Every accepted type 1 message is posted here, whether it was toasted or queued;
            // other types are not.
            LiveDataBus.getInstance()
                    .with("notify_msg_count_increased", CloudNotification.class)
                    .postValue(cn);
        } else {
            enqueue(context, cn);
        }
    }

    /**
     * While a dialog chain is running, the item only waits in the list, because each dismissal
     * calls showNext. Otherwise showing is set and the first item starts at once.
     */
    private void enqueue(Context context, CloudNotification cn) {
        pendingNotifications.add(cn);
        if (showing) {
            return;
        }
        showing = true;
        showNext(context, pendingNotifications);
    }

    /**
     * The head item is deferred to the next RESUMED activity through a listener. An empty list
     * clears showing, which is the only place it becomes false. Example: A and B arrive while
     * idle. A starts and sets showing, and B is only appended. A's dismissal takes B, and B's
     * dismissal finds the list empty and clears the flag.
     */
    private void showNext(Context context, List<CloudNotification> queue) {
        if (queue.size() > 0) {
            CloudNotification next = queue.remove(0);
            NotificationShowTask task = new NotificationShowTask(this, next, context, queue);
            ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, task);
        } else {
            showing = false;
        }
    }

    /**
     * Separate from the queue: the toast does not wait for dialogs and leaves showing unchanged.
     */
    public void showOnResumed(Context context, CloudNotification cn, String text) {
        BiConsumer<CustomActivity, Lifecycle.State> listener = new BiConsumer<CustomActivity, Lifecycle.State>() {
            @Override
            public void accept(CustomActivity activity, Lifecycle.State state) throws Exception {
                showTopToast(activity, text);
                // 只显示一次，显示后移除监听
                ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, this);
            }
        };
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, listener);
    }

    public void showTopToast(CustomActivity context, String text) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.toast_top_lightsea, null);
        TextView textView = inflate.findViewById(R.id.text);
        textView.setText(text);
        Toast toast = new Toast(context);
        // Pinned top-centre, 200 px below the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }

    /**
     * One task per queued notification. It runs as a resume listener and unregisters itself once
     * it has started showing something. It keeps the dispatcher, context and queue so that
     * dismissal listeners can call showNext.
     */
    class NotificationShowTask implements BiConsumer<CustomActivity, Lifecycle.State> {
        final NotificationDispatcher dispatcher;
        final CloudNotification notification;
        final Context context;
        final List queue;

        NotificationShowTask(NotificationDispatcher dispatcher,
                             CloudNotification notification,
                             Context context,
                             List queue) {
            this.dispatcher = dispatcher;
            this.notification = notification;
            this.context = context;
            this.queue = queue;
        }

        /**
         * A type 1 item whose handler is a medal goes to an asynchronous image load; all other
         * items fall through to a NotificationDialog. A type 1 item with unparseable content is
         * skipped by moving straight to the next one.
         */
        @Override
        public void accept(CustomActivity activity, Lifecycle.State state) throws Exception {
            // 跳转勋章弹窗界面
            if (notification.getType().intValue() == 1) {
                NotifyMsg msg = null;
                try {
                    msg = new Gson().fromJson(notification.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg == null) {
                    dispatcher.showNext(context, queue);
                    return;
                }
                NotifyMsgHandler handler = NotifyDispatcher.getInstance(context).convertNotifyMsg(msg);
                if (handler instanceof NotifyMedalBody) {
                    ImageLoader2.loadBitmap(activity, ((NotifyMedalBody) handler).getUrl(), 0, 0, new MedalImageConsumer(this, activity, handler));
                    // The listener is removed as soon as loading starts, so a later resume cannot
                    // start a second load. The dialog, and the move to the next item, happen in
                    // MedalImageConsumer.
                    ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, this);
                    return;
                }
            }

            String text = notification.getText();
            NotificationDialog dialog = new NotificationDialog(activity);
            dialog.setTitle(notification.getTitle());
            dialog.setContent(text);
            // The button label comes from getActionText. A click routes through the same
            // dispatchNotification used for notification-bar taps.
            dialog.setAction(new NotificationClickListener(this, activity), NotificationActions.getActionText(activity, notification.getType()));
            // Dismissal, not the button click, advances the queue, so the next item is scheduled
            // however the dialog closes.
            dialog.setOnDismissListener(new NotificationDismissListener(this));
            dialog.show();
            // Removed after show so this task runs once even if more activities resume.
            ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, this);
        }

        class NotificationClickListener implements View.OnClickListener {
            final NotificationShowTask task;
            final CustomActivity activity;

            NotificationClickListener(NotificationShowTask task, CustomActivity activity) {
                this.task = task;
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // The notification is read from the task at click time, and the activity serves as
                // the context for any screen that is opened.
                NotificationActions.dispatchNotification(activity, task.notification);
            }

        }

        class NotificationDismissListener implements DialogInterface.OnDismissListener {
            final NotificationShowTask task;

            NotificationDismissListener(NotificationShowTask task) {
                this.task = task;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLog.logDebug(TAG, "NotificationDialog onDismiss handle next");

                // Schedules the next queued item, or clears showing if none is left.
                task.dispatcher.showNext(task.context, task.queue);
            }
        }

        // 勋章图片加载完成后显示勋章弹窗
        class MedalImageConsumer implements androidx.core.util.Consumer<Bitmap> {
            final NotificationShowTask task;
            final CustomActivity activity;
            /**
             * The NotifyMedalBody returned by convertNotifyMsg; its handleOnClick runs when the
             * confirm button is pressed.
             */
            final NotifyMsgHandler handler;

            MedalImageConsumer(NotificationShowTask task, CustomActivity activity, NotifyMsgHandler handler) {
                this.task = task;
                this.activity = activity;
                this.handler = handler;
            }

            @Override
            public void accept(Bitmap bitmap) {
                // The image can arrive after the activity has finished; then no dialog is shown
                // and the next item is taken at once.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    task.dispatcher.showNext(task.context, task.queue);
                    return;
                }
                // show getMedalDialog
                MedalGetDialog dialog = new MedalGetDialog();
                // The notification title fills the dialog's description and its text fills the
                // date field.
                dialog.setDescription(task.notification.getTitle());
                dialog.setDate(task.notification.getText());
                dialog.setMedalBitmap(bitmap);
                dialog.setConfirmListener(view -> handler.handleOnClick(activity));
                dialog.setDismissListener(new MedalDismissListener(this));
                // Shown through the activity's support FragmentManager, so MedalGetDialog is a
                // fragment-based dialog.
                dialog.showDialog(activity.getSupportFragmentManager());
            }

            class MedalDismissListener implements DialogInterface.OnDismissListener {
                final MedalImageConsumer consumer;

                MedalDismissListener(MedalImageConsumer consumer) {
                    this.consumer = consumer;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLog.logDebug(TAG, " GetMedalDialog  onDismiss handle next");
                    // Mirrors NotificationDismissListener: closing the medal dialog advances the
                    // queue.
                    consumer.task.dispatcher.showNext(consumer.task.context, consumer.task.queue);
                }
            }
        }
    }


}
