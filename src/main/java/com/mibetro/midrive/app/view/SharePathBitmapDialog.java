/*
 * Dialog that previews a bitmap and lets the user share it or save it as a JPEG. The constructor
 * starts an asynchronous compression into imageBytes, which the social share actions need, and
 * those actions do nothing until it finishes. On one channel the share button opens a
 * ShareActionDialog that checks the target app is installed and passes the bitmap and bytes to
 * ISnsManager. On other channels the bitmap is saved to a file and handed to a file share.
 * shareCallback closes this dialog when a share finishes, fails or is cancelled.
 */
package com.mibetro.midrive.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePathBitmapDialog extends BaseDialog {

    private final BaseActivity activity;
    private final Bitmap bitmap;
    private byte[] imageBytes;
    private final ISnsManager snsManager;
    private File imageFile;

    public SharePathBitmapDialog(BaseActivity activity, Bitmap bitmap ) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        snsManager = BaseApplication.from(activity).getSnsManager();

        // The callback fills imageBytes later, so a share tapped before it arrives returns early.
        BitmapUtil.compressAsync(this.bitmap, 360.0F, 360.0F, 18.0F,
                                              bytes->{
                                                  imageBytes = bytes;
                                              });
    }

    /**
     * Writes the bitmap as a quality-80 JPEG to the public DCIM folder, or to the files root when
     * DCIM is missing, and returns a file Uri. It returns null if writing throws, if compress
     * reports failure, or if the activity is gone or finishing. The name starts with the current
     * millis, so saves made in different milliseconds get distinct names.
     */
    private Uri saveBitmapToGallery() {

        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(null == dcimDir || !dcimDir.exists()) {
            dcimDir = new File(FileUtil.getFilesRootDir());
        }
        imageFile = new File(dcimDir, System.currentTimeMillis() + "-share_path.jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            // The activity is checked before use because it sends the media-scan broadcast; the
            // broadcast goes out even when compress returned false, and only the return value
            // depends on result.
            if(null == activity || activity.isFinishing()) return null;
            Uri uri = Uri.fromFile(imageFile);
            // 通知刷新图库
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (result) {
                return uri;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public void onBindWindow(Window window) {
        ((ImageView)window.findViewById(R.id.iv)).setImageBitmap(bitmap);
        findViewById(R.id.tv_share).setOnClickListener(view -> {
            // Only this channel uses the in-app share picker; all others go to shareImage().
            if (BaseApplication.from(activity).getChannelId() == BaseApplication.CHANNEL_2001001.longValue()) {
                ShareActionDialog shareActionDialog = new ShareActionDialog(activity, true);
                shareActionDialog.setDialogTitle(activity.getString(R.string.share));
                shareActionDialog.setShareListener((view1, actionId) -> {
                    // The tap is ignored with no message while compressed bytes are missing.
                    if (null == imageBytes || imageBytes.length <= 0) return;

                    // Ids 1 and 2 go to WeiXin, 3 to WB, 4 to QQZone and 5 to QQ; each id is first
                    // checked against the matching app's install state, and a snack is shown if
                    // the app is missing.
                    if ((actionId == 1 || actionId == 2)
                            && !snsManager.isWXInstalled(activity)) {
                        activity.showSnack(activity.getString(R.string.wx_share_not_install));
                        return ;
                    }

                    if ((actionId == 5 || actionId == 4)
                            && !snsManager.isQQInstalled(activity)) {
                        activity.showSnack(activity.getString(R.string.qq_share_not_install));
                        return;
                    }

                    if (actionId == 3
                            && !snsManager.isWBInstalled(activity)) {
                        activity.showSnack(activity.getString(R.string.wb_share_not_install));
                        return ;
                    }

                    // Progress is hidden right after the share call returns, and
                    // shareCallback.onStart also hides it.
                    activity.showCircleProgress();
                    // Ids outside 1 to 5 pass every install check but match no case, so nothing is
                    // shared.
                    switch (actionId) {
                        case 1:
                            snsManager.shareImgByWeiXin(activity, 1,
                                                        bitmap, null,null, imageBytes, shareCallback);
                            break;
                        case 2:
                            snsManager.shareImgByWeiXin(activity, 2,
                                                        bitmap, null,null, imageBytes, shareCallback);
                            break;
                        case 3:
                            snsManager.shareImgByWB(activity, bitmap, null,null, imageBytes, shareCallback);
                            break;
                        case 4:
                            snsManager.shareImgByQQZone(activity, bitmap, null,null, imageBytes, shareCallback);
                            break;
                        case 5:
                            snsManager.shareImgByQQ(activity, bitmap, null, null,imageBytes, shareCallback);
                            break;
                    }
                    activity.hideCircleProgress();

                });
                shareActionDialog.show();
            }else {
                shareImage();
            }
        });

        // A failed save shows nothing; only success shows a snack.
        findViewById(R.id.tv_save).setOnClickListener(view ->{
            Uri uri = saveBitmapToGallery();
            if (null != uri) {
                activity.showSnack(activity.getString(R.string.common_save_success));
            }
        });

        findViewById(R.id.iv_cancel).setOnClickListener(view -> dismiss());
    }

    /**
     * Finish, error and cancel all dismiss the dialog; onStart only hides the progress indicator.
     */
    private RequestStateListener shareCallback = new RequestStateListener() {
        @Override
        public void onStart() {
            activity.hideCircleProgress();
        }

        @Override
        public void onFinish() {
            dismiss();
        }

        @Override
        public void onError() {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };

    private void shareImage(){
        Uri savedUri = saveBitmapToGallery();
        if(savedUri != null && !TextUtils.isEmpty(savedUri.toString())){
            if (imageFile.exists()) {
                AppUtils.shareFile(activity, imageFile, "image/*");
            }
        }
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_path_bitmap;
    }

}
