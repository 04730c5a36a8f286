/*
 * Shows a customer-service QR code and lets the user save it to the device with a long press. The
 * code text is contactCustomerUrl from the app configs. It is rendered as a 250 dp black bitmap
 * and set on the ImageView through RxUtils.ioToMainThread. After write-storage permission is
 * granted, a long press renders the same code again, writes it as a JPEG to DCIM or the app files
 * directory, asks the media scanner to index the file, and shows a success snack. Errors from both
 * pipelines go to an ignoring consumer, so failures show nothing to the user.
 */
package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Route(group = "app_second", path = "/app_second/app/customerService")
public class CustomerServiceActivity extends BaseActivity {


    @SuppressLint("CheckResult")
    private void initViews() {
        TextView officialAccountsName = findViewById(R.id.tvOfficialAccountsName);
        ImageView qrCode = findViewById(R.id.ivQrCode);
        // The size is converted from dp to pixels, so the code has the same physical size on every
        // screen density. 0xff000000 is opaque black in ARGB.
        Observable.just(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl)
            .map(s -> com.brareza.zxing.util.DeviceUtils.createQrCode(s, (int) DensityUtils.dpToPx(getResources(), 250), 0xff000000, null))
            .compose(RxUtils.ioToMainThread())
            .subscribe((Consumer<Bitmap>) qrCode::setImageBitmap, RxUtils.ignoreErrorConsumer);

        qrCode.setOnLongClickListener((v) -> {
            // The save only runs once the write-storage permission is held. The null argument
            // means no separate action is given for a refusal.
            runWithPermissions(() -> {
                buildSaveQrTask()
                    .map(file -> {
                        Uri uri = Uri.fromFile(file);
                        // The scan broadcast lets gallery apps list the new file without waiting
                        // for a full media rescan.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    })
                    .compose(RxUtils.ioToMainThread())
                    .subscribe(r -> {
                        if (r != null) {
                            showSnack(getString(R.string.common_save_success));
                        }
                    }, RxUtils.ignoreErrorConsumer);
            }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            // Returning false leaves the long press unconsumed.
            return false;
        });
        officialAccountsName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        officialAccountsName.setOnClickListener((v) -> {
        });
    }

    // 将客服二维码保存到 DCIM 目录（不可用时保存到应用文件目录）
    private Observable<File> buildSaveQrTask() {
        return Observable.create(
            (ObservableOnSubscribe<File>) emitter -> {
                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // Falls back to the app's own files directory when the public DCIM directory is
                // unavailable or missing.
                if (dcimDir == null || !dcimDir.exists()) {
                    dcimDir = new File(FileUtil.getFilesRootDir());
                }
                // The fixed file name means each save overwrites the previous copy.
                File saveFile = new File(dcimDir, "70mai_official_accounts.jpg");
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    // The code is rendered again with the same text, size and colour as the
                    // displayed one, then written at JPEG quality 100.
                    boolean compressed = com.brareza.zxing.util.DeviceUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl, (int) DensityUtils.dpToPx(getResources(), 250), 0xff000000, null)
                        .compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // A failed encoding deletes the partly written file and ends the stream with
                    // an error instead of a file.
                    if (compressed) {
                        emitter.onNext(saveFile);
                        emitter.onComplete();
                    } else {
                        saveFile.delete();
                        emitter.onError(new IOException("QR code image encoding failed"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                    e.printStackTrace();
                }
            }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setTitle("");

        initViews();

    }
}
