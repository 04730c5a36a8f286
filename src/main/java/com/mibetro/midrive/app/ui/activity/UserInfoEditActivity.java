/*
 * Shows the signed-in user's profile as a RecyclerView list, lets each editable row be changed
 * through a dialog, and sends the change to the server. Row order lives in the items list of
 * ITEM_* codes, built once in onCreate from simple mode and from whether the account has a mobile
 * or an email. ItemAdapter maps each code to a layout, and ItemViewHolder fills the row and
 * handles its clicks. Field edits go through an update* method, which builds a partial user object
 * and hands it, with a success action, to updateUserInfo. An avatar change runs camera or gallery,
 * then a crop into avatar.png through onActivityResult, and then uploadAvatar picks an upload path
 * by feature flag.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.GetUploadPresignedUrl;
import com.mibetro.midrive.app.net.api.ApiGetS3UploadUrl;
import com.mibetro.midrive.app.net.api.ApiGetUploadUrl;
import com.mibetro.midrive.app.net.api.ApiS3UploadComplete;
import com.mibetro.midrive.app.net.api.ApiUpdateUserInfo;
import com.mibetro.midrive.app.net.api.ApiUploadComplete;
import com.mibetro.midrive.app.net.upload.QiniuAvatarUploader;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.config.AppConstants;
import com.mibetro.midrive.base.service.BaseServices;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.ui.view.DatePickerDialog;
import com.mibetro.midrive.base.ui.view.ListSelectDialog;
import com.mibetro.midrive.base.ui.view.NumberPickerDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.FileUtils;
import com.mibetro.midrive.base.utils.ImageUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoEditActivity extends BaseActivity {
    /**
     * The cropped image that uploadAvatar sends; the "avatar.png" literals in the methods below
     * name this same file.
     */
    public static final String AVATAR_FILE_NAME = "avatar.png";
    /**
     * Where the camera writes its full-size photo before it is cropped; it matches the
     * "avatar_tmp.png" literals below.
     */
    public static final String AVATAR_TMP_FILE_NAME = "avatar_tmp.png";
    // request codes for startActivityForResult
    public static final int REQUEST_CODE_CAMERA = 0;
    public static final int REQUEST_CODE_GALLERY = 1;
    public static final int REQUEST_CODE_CROP = 2;
    // adapter view types
    public static final int VIEW_TYPE_ITEM = 0;
    /**
     * getItemViewType returns one of these three values, and onCreateViewHolder picks the layout
     * from it.
     */
    public static final int VIEW_TYPE_LABEL = 1;
    public static final int VIEW_TYPE_AVATAR = 2;
    // list entries
    public static final int ITEM_AVATAR = 0;
    public static final int ITEM_NICK_NAME = 1;
    /**
     * Separator row rather than a field; it may appear more than once in items, and bind hides the
     * divider of any row directly above it.
     */
    public static final int ITEM_LABEL = 2;
    public static final int ITEM_REAL_NAME = 3;
    public static final int ITEM_GENDER = 4;
    public static final int ITEM_BIRTHDAY = 5;
    public static final int ITEM_DRIVE_AGE = 6;
    public static final int ITEM_PHONE = 7;
    public static final int ITEM_EMAIL = 8;
    public static final int ITEM_PASSWORD = 9;

    /**
     * Extended profile read once in onCreate; bind and onClick read real name, gender, birthday
     * and driving experience from this field, and a null value shows the empty hint and blocks
     * those dialogs.
     */
    DBAccountUserInfo userInfo;
    /**
     * Account record holding nick name, mobile, email and password; initItems reads its mobile and
     * email to choose the trailing rows.
     */
    DBAccountUser accountUser;
    ItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Formats birthday milliseconds for display as year-month-day in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Row model: one ITEM_* code per row, so an index in this list is also the adapter position;
     * ITEM_LABEL may repeat.
     */
    private List<Integer> items = new ArrayList<>();
    AccountService accountService;
    private ImageLoadService imageLoadService;

    /**
     * Entry point of an avatar change from the avatar row click; StoragePermissionListener gets
     * the result, and the next step of the avatar flow depends on what it calls.
     */
    public void requestStoragePermission() {
        requestPermission(new StoragePermissionListener(this), null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountService = AccountService.getInstance(this);
        imageLoadService = BaseServices.getImageLoadService(this);
        setContentView(R.layout.activity_user_edit);
        setTitle(R.string.usercenter);

        // Services are fetched first because these reads go through accountService.
        userInfo = this.accountService.getUserInfo();
        accountUser = this.accountService.getUser();

        // items must be filled before the adapter exists, since getItemCount and getItemViewType
        // read the list directly.
        this.initItems();
        this.initRecyclerView();
        this.refreshList();
    }

    /**
     * Builds the row list. In simple mode it stops after avatar, nick name, label, real name,
     * gender and drive age, six rows. Otherwise birthday and drive age follow, then a label plus
     * phone if a mobile is set, else a label plus email if an email is set, then password. With a
     * mobile that gives ten rows; with neither contact it gives seven.
     */
    private void initItems() {
        this.items.add(ITEM_AVATAR);
        this.items.add(ITEM_NICK_NAME);
        this.items.add(ITEM_LABEL);
        this.items.add(ITEM_REAL_NAME);
        this.items.add(ITEM_GENDER);
        // Simple mode leaves out birthday, the contact section and the password row.
        if (MiDrive.getInstance(this).isSimpleMode()) {
            this.items.add(ITEM_DRIVE_AGE);
        } else {
            this.items.add(ITEM_BIRTHDAY);
            this.items.add(ITEM_DRIVE_AGE);
            if (!TextUtils.isEmpty(this.accountUser.getMobile())) {
                this.items.add(ITEM_LABEL);
                this.items.add(ITEM_PHONE);
            } else {
                // With neither mobile nor email, this return also skips the password row, so there
                // is no contact section.
                if (TextUtils.isEmpty(this.accountUser.getEmail())) {
                    return;
                }
                this.items.add(ITEM_LABEL);
                this.items.add(ITEM_EMAIL);
            }
            this.items.add(ITEM_PASSWORD);
        }
    }

    public void initRecyclerView() {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list's own size does not depend on the content of its rows.
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new ItemAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Default upload path; the server answer goes to UploadUrlCallback, which holds this activity.
     */
    public void uploadAvatarWithDefaultCdn() {
        (new ApiGetUploadUrl(this, new UploadUrlCallback(this))).request(1);
    }

    /**
     * S3 upload path; the server answer goes to S3UploadUrlCallback.
     */
    public void uploadAvatarWithS3Cdn() {
        (new ApiGetS3UploadUrl(this, new S3UploadUrlCallback(this))).request(1);
    }

    /**
     * Shared by every field edit: the loading indicator is shown first, and UpdateUserInfoCallback
     * is given onSuccess along with this activity. info or user may be null; each update* method
     * passes exactly one of them with a single field set.
     */
    public void updateUserInfo(DBAccountUserInfo info, DBAccountUser user, Runnable onSuccess) {
        this.showLoading();
        ApiUpdateUserInfo request = new ApiUpdateUserInfo(this, new UpdateUserInfoCallback(this, onSuccess));
        request.request(info, user);
    }

    /**
     * Runs after a successful crop. Nothing happens and no loading is shown if avatar.png is
     * missing.
     */
    public void uploadAvatar() {
        File avatarFile = getAvatarFile(this, "avatar.png");
        if (avatarFile.exists()) {
            this.showLoading();
            // Flags are checked in order, so a build with both "cdn-qiniu" and "cdn-s3" uses
            // Qiniu; with neither it falls back to the default upload.
            if (MiDrive.getInstance(this).hasFeature("cdn-qiniu")) {
                (new QiniuAvatarUploader(this, new QiniuUploadCallback(this))).upload(avatarFile);
            } else if (MiDrive.getInstance(this).hasFeature("cdn-s3")) {
                this.uploadAvatarWithS3Cdn();
            } else {
                this.uploadAvatarWithDefaultCdn();
            }

        }
    }

    /**
     * Reports the S3 upload using the object key and presigned URL from the earlier response, plus
     * the given value.
     */
    public void uploadAvatarWithS3Url(GetUploadPresignedUrl url, String value) {
        (new ApiS3UploadComplete(this, new S3UploadCompleteCallback(this))).request(url.getObjectKey(), url.getPresignedUrl(), value, 1);
    }

    /**
     * Starts S3AvatarUploadTask on a new thread so the upload stays off the main thread. With no
     * file or no URL, the loading indicator is dismissed so it does not stay on screen.
     */
    public void uploadAvatarDirect(GetUploadPresignedUrl url) {
        File avatarFile = getAvatarFile(this, "avatar.png");
        if (avatarFile.exists() && url != null) {
            Thread uploadThread = new Thread(new S3AvatarUploadTask(this, avatarFile, url));
            uploadThread.start();
        } else {
            this.dismissLoading();
        }

    }

    /**
     * Reports the default or Qiniu upload using the object key and presigned URL from the earlier
     * response, plus the given value.
     */
    public void uploadAvatarWithQiniuUrl(GetUploadPresignedUrl url, String value) {
        (new ApiUploadComplete(this, new UploadCompleteCallback(this))).request(url.getObjectKey(), url.getPresignedUrl(), value, 1);
    }

    /**
     * Same guard as uploadAvatarDirect, but starts AvatarUploadTask on its own thread.
     */
    public void uploadAvatarViaThread(GetUploadPresignedUrl url) {
        File avatarFile = getAvatarFile(this, "avatar.png");
        if (avatarFile.exists() && url != null) {
            Thread uploadThread = new Thread(new AvatarUploadTask(this, avatarFile, url));
            uploadThread.start();
        } else {
            this.dismissLoading();
        }

    }

    /**
     * drivingExperience is the millisecond timestamp of when driving began; bind turns it into
     * whole years. Only that field is set, and DrivingExperienceUpdatedAction gets the value and
     * the row position.
     */
    public void updateDrivingExperience(long drivingExperience, int position) {
        DBAccountUserInfo info = new DBAccountUserInfo();
        info.setDrivingExperience(drivingExperience);
        this.updateUserInfo(info, null, new DrivingExperienceUpdatedAction(this, drivingExperience, position));
    }

    /**
     * Only gender is set; bind shows 1 as male and any other value as female.
     */
    public void updateGender(short gender, int position) {
        DBAccountUserInfo info = new DBAccountUserInfo();
        info.setGender(gender);
        this.updateUserInfo(info, null, new GenderUpdatedAction(this, gender, position));
    }

    /**
     * Only birthday, in milliseconds, is set; BirthdayUpdatedAction gets the value and the row
     * position.
     */
    public void updateBirthday(long birthday, int position) {
        DBAccountUserInfo info = new DBAccountUserInfo();
        info.setBirthday(birthday);
        this.updateUserInfo(info, null, new BirthdayUpdatedAction(this, birthday, position));
    }

    /**
     * Only the real name is set on the extended profile object.
     */
    public void updateRealName(String realName, int position) {
        DBAccountUserInfo info = new DBAccountUserInfo();
        info.setRealName(realName);
        this.updateUserInfo(info, null, new RealNameUpdatedAction(this, realName, position));
    }

    /**
     * The nick name sits on the account record, not the extended profile, so the info argument is
     * null here.
     */
    public void updateNickName(String nickName, int position) {
        DBAccountUser user = new DBAccountUser();
        user.setNickName(nickName);
        this.updateUserInfo(null, user, new NickNameUpdatedAction(this, nickName, position));
    }

    /**
     * Camera permission outcome goes to CameraPermissionListener.
     */
    public void requestCameraPermission() {
        requestPermission(new CameraPermissionListener(this), null, "android.permission.CAMERA");
    }

    /**
     * Offers the two avatar sources. In this list index 0 is take photo and index 1 is gallery;
     * AvatarSourceSelectListener receives the chosen index.
     */
    public void showAvatarChooser() {
        List<String> options = new ArrayList<>();
        options.add(this.getString(R.string.take_photo));
        options.add(this.getString(R.string.fetch_from_gallery));
        ListSelectDialog dialog = new ListSelectDialog(this);
        dialog.setTitle(this.getString(R.string.usercenter_set_avator));
        dialog.setItems(options);
        dialog.setOnItemSelectListener(new AvatarSourceSelectListener(this));
        dialog.show();
    }

    /**
     * Asks a camera app to write its photo straight into avatar_tmp.png, which onActivityResult
     * then crops.
     */
    public void captureImageFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= 24) {
            outputUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", getAvatarFile(this, "avatar_tmp.png"));
            intent.addFlags(1);
            intent.addFlags(2);
        } else {
            outputUri = Uri.fromFile(getAvatarFile(this, "avatar_tmp.png"));
        }
        // "output" is the MediaStore extra output key, so the photo lands in the file and the
        // returned Intent is not needed.
        intent.putExtra("output", outputUri);

        try {
            // Request code 0 matches REQUEST_CODE_CAMERA; with no camera app installed the user
            // gets a toast instead.
            this.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            this.showToast(this.getString(R.string.cant_open));
        }
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent("android.intent.action.PICK");
        // Pick from the external image store; the chosen image comes back as a URI in the result
        // data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        try {
            // Request code 1 matches REQUEST_CODE_GALLERY.
            this.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            this.showToast(this.getString(R.string.cant_open));
        }

    }

    /**
     * Sends the image to the platform crop action, which writes the result into avatar.png.
     */
    public void cropImage(Uri uri) {
        File avatarFile = getAvatarFile(this, "avatar.png");
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the crop app read the content URI passed on API 24 and up.
            intent.addFlags(1);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // With return-data false the cropped bitmap is not sent back in the extras; the crop app
        // writes it to the output file instead.
        intent.putExtra("return-data", false);
        // Forces a square crop scaled to 200 by 200 pixels, saved as PNG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("output", Uri.fromFile(avatarFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        try {
            // Request code 2 matches REQUEST_CODE_CROP.
            this.startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            this.showToast(this.getString(R.string.cant_open));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is RESULT_OK; a cancelled or failed result in any step falls through and
        // does nothing. The photo file goes through ImageUtils.fixRotation before it is cropped.
        if (requestCode == 0 && resultCode == -1) {
            ImageUtils.fixRotation(getAvatarFile(this, "avatar_tmp.png").getAbsolutePath());
            File tmpFile = getAvatarFile(this, "avatar_tmp.png");
            Uri tmpUri;
            // Chooses the URI the same way as captureImageFromCamera so the crop app can open the
            // temp file.
            if (Build.VERSION.SDK_INT >= 24) {
                tmpUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", tmpFile);
            } else {
                tmpUri = Uri.fromFile(tmpFile);
            }

            this.cropImage(tmpUri);
        } else if (requestCode == 1 && resultCode == -1) {
            // The gallery's chosen image URI is cropped directly.
            this.cropImage(data.getData());
        } else if (requestCode == 2 && resultCode == -1) {
            // The crop has written avatar.png, so the upload starts.
            this.uploadAvatar();
        }

    }

    /**
     * Only builds the path and never creates the file, which is why the upload methods check
     * exists().
     */
    public static File getAvatarFile(Context context, String fileName) {
        File dir = FileUtils.getDir(context, AppConstants.DIR_AVATAR);
        return new File(dir, fileName);
    }

    /**
     * One holder class serves the item, label and avatar layouts; findViewById returns null for
     * any id a layout lacks.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView detailView;
        TextView titleView;
        View dividerView;
        View arrowView;
        CircleImageView avatarView;

        public ItemViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.detailView = (TextView) view.findViewById(R.id.detail);
            this.dividerView = view.findViewById(R.id.divider);
            this.arrowView = view.findViewById(R.id.list_arrow);
            this.avatarView = (CircleImageView) view.findViewById(R.id.user_avatar);
        }

        /**
         * Fills the row for its view type and sets or clears the click listener.
         */
        public void bind(int position) {
            int viewType = UserInfoEditActivity.this.adapter.getItemViewType(position);
            // The avatar row is filled only when a user is signed in; otherwise it drops to the
            // last branch and gets no click listener.
            if (viewType == UserInfoEditActivity.VIEW_TYPE_AVATAR && UserInfoEditActivity.this.accountService.getUser() != null) {
                this.titleView.setText(R.string.avatar);
                // The avatar URL is read from accountService on each bind, not from the userInfo
                // field.
                String avatarUrl = UserInfoEditActivity.this.accountService.getUserInfo().getFaceImageUrl();
                // An empty URL leaves the avatar view as it is.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    LogUtils.d("USerInfoAvt", "avatarUrl = " + avatarUrl);
                    UserInfoEditActivity.this.imageLoadService.loadImage(avatarUrl, this.avatarView, false);
                }

                this.itemView.setOnClickListener(this);
            } else if (viewType == UserInfoEditActivity.VIEW_TYPE_ITEM) {
                int item = (Integer) UserInfoEditActivity.this.items.get(position);
                if (item == UserInfoEditActivity.ITEM_NICK_NAME) {
                    this.titleView.setText(R.string.nick_name);
                    this.arrowView.setVisibility(View.VISIBLE);
                    if (UserInfoEditActivity.this.accountUser != null && !TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getNickName())) {
                        this.detailView.setText(UserInfoEditActivity.this.accountUser.getNickName());
                    } else {
                        // Recycled views keep the old text, so it is cleared before the hint is
                        // set.
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_REAL_NAME) {
                    this.titleView.setText(R.string.name);
                    this.arrowView.setVisibility(View.VISIBLE);
                    if (UserInfoEditActivity.this.userInfo != null && !TextUtils.isEmpty(UserInfoEditActivity.this.userInfo.getRealName())) {
                        this.detailView.setText(UserInfoEditActivity.this.userInfo.getRealName());
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_GENDER) {
                    this.titleView.setText(R.string.gender);
                    this.arrowView.setVisibility(View.VISIBLE);
                    if (UserInfoEditActivity.this.userInfo != null && UserInfoEditActivity.this.userInfo.getGender() != null) {
                        // Gender 1 shows as male; any other non-null value shows as female.
                        this.detailView.setText(UserInfoEditActivity.this.userInfo.getGender().shortValue() == 1 ? R.string.male : R.string.female);
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_BIRTHDAY) {
                    this.titleView.setText(R.string.birthday);
                    this.arrowView.setVisibility(View.VISIBLE);
                    if (UserInfoEditActivity.this.userInfo != null && UserInfoEditActivity.this.userInfo.getBirthday() != null) {
                        // Birthday is stored in milliseconds and shown through dateFormat.
                        this.detailView.setText(UserInfoEditActivity.this.dateFormat.format(new Date(UserInfoEditActivity.this.userInfo.getBirthday().longValue())));
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_DRIVE_AGE) {
                    this.titleView.setText(R.string.drive_age);
                    this.arrowView.setVisibility(View.VISIBLE);
                    if (UserInfoEditActivity.this.userInfo != null && UserInfoEditActivity.this.userInfo.getDrivingExperience() != null) {
                        // full years between the licence date and today
                        Calendar calendar = Calendar.getInstance();
                        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                        calendar.setTimeInMillis(UserInfoEditActivity.this.userInfo.getDrivingExperience().longValue());
                        int startYear = calendar.get(1);
                        int startMonth = calendar.get(2);
                        int startDay = calendar.get(5);
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        int currentYear = calendar.get(1);
                        int currentMonth = calendar.get(2);
                        int currentDay = calendar.get(5);
                        int years;
                        // Example: start month 5 day 20, today ten years later in month 5 on day
                        // 19, gives 10 - 1 = 9; on day 20 it gives 10.
                        if (currentMonth > startMonth || currentMonth == startMonth && currentDay >= startDay) {
                            years = currentYear - startYear;
                        } else {
                            years = currentYear - startYear - 1;
                        }

                        // Less than a full year, including a start date in the future, shows the
                        // special under-one-year text.
                        if (years < 1) {
                            this.detailView.setText(UserInfoEditActivity.this.getString(R.string.usercenter_driveage_less_then_one));
                        } else {
                            this.detailView.setText(UserInfoEditActivity.this.getString(R.string.several_years, String.valueOf(years)));
                        }
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_PHONE) {
                    this.titleView.setText(R.string.phone_number);
                    // Phone and email rows hide the arrow, and onClick has no branch for them, so
                    // tapping them does nothing.
                    this.arrowView.setVisibility(View.GONE);
                    if (UserInfoEditActivity.this.accountUser != null && !TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getMobile())) {
                        this.detailView.setText(UserInfoEditActivity.this.accountUser.getMobile());
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_EMAIL) {
                    this.titleView.setText(R.string.email);
                    this.arrowView.setVisibility(View.GONE);
                    if (UserInfoEditActivity.this.accountUser != null && !TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getEmail())) {
                        this.detailView.setText(UserInfoEditActivity.this.accountUser.getEmail());
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                } else if (item == UserInfoEditActivity.ITEM_PASSWORD) {
                    this.titleView.setText(R.string.password);
                    this.arrowView.setVisibility(View.VISIBLE);
                    // The password itself is never shown; a set password shows only the modify
                    // label.
                    if (UserInfoEditActivity.this.accountUser != null && !TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getPassWord())) {
                        this.detailView.setText(UserInfoEditActivity.this.getString(R.string.modify));
                    } else {
                        this.detailView.setText("");
                        this.detailView.setHint(UserInfoEditActivity.this.getString(R.string.edit_empty));
                    }
                }

                // no divider on the last row or before a label row
                if (position >= UserInfoEditActivity.this.items.size() - 1 || ((Integer) UserInfoEditActivity.this.items.get(position + 1)).intValue() == UserInfoEditActivity.ITEM_LABEL) {
                    this.dividerView.setVisibility(View.GONE);
                } else {
                    this.dividerView.setVisibility(View.VISIBLE);
                }

                // Every item row gets this holder as its listener; onClick then branches on the
                // row's code.
                this.itemView.setOnClickListener(this);
            } else {
                // Label rows, and the avatar row when no user is signed in, are not clickable.
                this.itemView.setOnClickListener(null);
            }

        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes items directly, since the two share the same positions.
            int position = this.getAdapterPosition();
            int item = (Integer) UserInfoEditActivity.this.items.get(position);
            // The avatar row starts the permission step; every other code gets its own editor
            // below.
            if (item != UserInfoEditActivity.ITEM_AVATAR) {
                Intent intent;
                int selected;
                List<String> genders;
                if (item == UserInfoEditActivity.ITEM_NICK_NAME) {
                    if (UserInfoEditActivity.this.accountUser != null) {
                        // NumberPickerDialog is used here as a text entry: prefilled with the
                        // current nick name, with a hint, capped at 20 characters.
                        NumberPickerDialog nickNameDialog = new NumberPickerDialog(UserInfoEditActivity.this);
                        nickNameDialog.setTitle(UserInfoEditActivity.this.getString(R.string.usercenter_set_nick));
                        if (!TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getNickName())) {
                            nickNameDialog.setText(UserInfoEditActivity.this.accountUser.getNickName());
                        }

                        nickNameDialog.setHint(UserInfoEditActivity.this.getString(R.string.usercenter_set_nick_hint));
                        nickNameDialog.setMaxLength(20);
                        // The row position goes with the listener so the edited row can be found
                        // again after the update.
                        nickNameDialog.setOnConfirmListener(new NickNameInputListener(this, position));
                        nickNameDialog.show();
                    }
                } else if (item == UserInfoEditActivity.ITEM_REAL_NAME) {
                    if (UserInfoEditActivity.this.userInfo != null) {
                        NumberPickerDialog realNameDialog = new NumberPickerDialog(UserInfoEditActivity.this);
                        realNameDialog.setTitle(UserInfoEditActivity.this.getString(R.string.usercenter_set_name));
                        if (!TextUtils.isEmpty(UserInfoEditActivity.this.userInfo.getRealName())) {
                            realNameDialog.setText(UserInfoEditActivity.this.userInfo.getRealName());
                        }

                        realNameDialog.setHint(UserInfoEditActivity.this.getString(R.string.usercenter_set_name_hint));
                        realNameDialog.setMaxLength(20);
                        realNameDialog.setOnConfirmListener(new RealNameInputListener(this, position));
                        realNameDialog.show();
                    }
                } else if (item == UserInfoEditActivity.ITEM_GENDER) {
                    if (UserInfoEditActivity.this.userInfo != null) {
                        // Only the real name and gender rows here need userInfo; the nick name row
                        // needs accountUser instead.
                        ListSelectDialog genderDialog = new ListSelectDialog(UserInfoEditActivity.this);
                        genderDialog.setTitle(UserInfoEditActivity.this.getString(R.string.usercenter_set_gender));
                        // Maps the stored gender to a list index: 1 gives 0 (male), other values
                        // give 1, and null gives -1, meaning nothing preselected.
                        if (UserInfoEditActivity.this.userInfo.getGender() != null) {
                            if (UserInfoEditActivity.this.userInfo.getGender().shortValue() == 1) {
                                selected = 0;
                            } else {
                                selected = 1;
                            }
                        } else {
                            selected = -1;
                        }

                        genders = new ArrayList<>();
                        genders.add(UserInfoEditActivity.this.getString(R.string.male));
                        genders.add(UserInfoEditActivity.this.getString(R.string.female));
                        genderDialog.setItems(genders, selected);
                        // GenderSelectListener gets the preselected index as well as the position.
                        genderDialog.setOnItemSelectListener(new GenderSelectListener(this, selected, position));
                        genderDialog.show();
                    }
                } else if (item == UserInfoEditActivity.ITEM_BIRTHDAY) {
                    if (UserInfoEditActivity.this.userInfo != null) {
                        DatePickerDialog birthdayDialog = new DatePickerDialog(UserInfoEditActivity.this);
                        birthdayDialog.setTitle(UserInfoEditActivity.this.getString(R.string.usercenter_set_birthday));
                        if (UserInfoEditActivity.this.userInfo.getBirthday() != null) {
                            // The picker starts at the stored birthday only when one exists.
                            birthdayDialog.setTime(UserInfoEditActivity.this.userInfo.getBirthday().longValue());
                        }

                        birthdayDialog.setOnDateSetListener(new BirthdaySelectListener(this, position));
                        birthdayDialog.show();
                    }
                } else if (item == UserInfoEditActivity.ITEM_DRIVE_AGE) {
                    if (UserInfoEditActivity.this.userInfo != null) {
                        DatePickerDialog drivingDialog = new DatePickerDialog(UserInfoEditActivity.this);
                        drivingDialog.setTitle(UserInfoEditActivity.this.getString(R.string.usercenter_set_driveage));
                        if (UserInfoEditActivity.this.userInfo.getDrivingExperience() != null) {
                            // The picker starts at the stored driving start date only when one
                            // exists.
                            drivingDialog.setTime(UserInfoEditActivity.this.userInfo.getDrivingExperience().longValue());
                        }

                        drivingDialog.setOnDateSetListener(new DriveAgeSelectListener(this, position));
                        drivingDialog.show();
                    }
                } else if (item == UserInfoEditActivity.ITEM_PASSWORD) {
                    // Opens password reset with the mobile if one is set, else the email; with
                    // neither, no extra is sent.
                    intent = new Intent(UserInfoEditActivity.this, PasswordResetActivity.class);
                    if (!TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getMobile())) {
                        intent.putExtra("mobile", UserInfoEditActivity.this.accountUser.getMobile());
                    } else if (!TextUtils.isEmpty(UserInfoEditActivity.this.accountUser.getEmail())) {
                        intent.putExtra("email", UserInfoEditActivity.this.accountUser.getEmail());
                    }
                    UserInfoEditActivity.this.startActivity(intent);
                }
            } else {
                UserInfoEditActivity.this.requestStoragePermission();
            }
        }
    }

    /**
     * Has no data of its own; count and types come from the outer items list, so any change to
     * items needs refreshList.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public UserInfoEditActivity.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // VIEW_TYPE_ITEM and VIEW_TYPE_LABEL get their own layouts; any other type, meaning
            // the avatar row, gets the avatar layout.
            return viewType == UserInfoEditActivity.VIEW_TYPE_ITEM ? new UserInfoEditActivity.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit, parent, false)) : (viewType == UserInfoEditActivity.VIEW_TYPE_LABEL ? new UserInfoEditActivity.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_label, parent, false)) : new UserInfoEditActivity.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit_avatar, parent, false)));
        }

        @Override
        public void onBindViewHolder(UserInfoEditActivity.ItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return UserInfoEditActivity.this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_LABEL maps to VIEW_TYPE_LABEL, ITEM_AVATAR to VIEW_TYPE_AVATAR, and every other
            // code to VIEW_TYPE_ITEM.
            return (Integer) UserInfoEditActivity.this.items.get(position) == UserInfoEditActivity.ITEM_LABEL ? UserInfoEditActivity.VIEW_TYPE_LABEL : ((Integer) UserInfoEditActivity.this.items.get(position) == UserInfoEditActivity.ITEM_AVATAR ? UserInfoEditActivity.VIEW_TYPE_AVATAR : UserInfoEditActivity.VIEW_TYPE_ITEM);
        }
    }
}
