/*
 * Shows the signed-in user's profile as a list of rows and saves edits to the server. Rows are row
 * ids in menuItems; the adapter reads them for both view type and binding. Cached account data
 * fills the list first and is replaced by AllUserInfoRequest, while the oauth list decides whether
 * a password row is appended. Field edits go through saveUserInfo, whose success callback
 * refreshes the local store and the changed row. Avatar changes pass through camera or gallery,
 * then a crop step writing tmpAvatarFile, then one of three upload paths chosen by supported
 * features.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AllUserInfoRequest;
import com.mibetro.midrive.app.account.request.ObjectUploadedRequest;
import com.mibetro.midrive.app.account.request.S3ObjectUploadedRequest;
import com.mibetro.midrive.app.account.request.UpdateUserInfoRequest;
import com.mibetro.midrive.app.account.request.UploadAvatarS3TokenRequest;
import com.mibetro.midrive.app.account.request.UploadTokenRequest;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UploadAvatarQiNiuToken;
import com.mibetro.midrive.app.model.UploadAvatarS3Token;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.MediaScanUtil;
import com.mibetro.midrive.base.util.NavigationUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(group = "app_second", path = "/app_second/edit/user", extras = 1)
public class UserInfoEditActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 0;
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_ACCOUNT_MANAGE = 3;

    /**
     * View types returned by getItemViewType; each selects a separate layout in
     * onCreateViewHolder.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_AVATAR = 2;

    /**
     * Row ids stored in menuItems. A row's list position is its index in menuItems, not this
     * value.
     */
    public static final int ITEM_AVATAR = 0;
    public static final int ITEM_NICK_NAME = 1;
    public static final int ITEM_SECTION = 2;
    public static final int ITEM_GENDER = 3;
    public static final int ITEM_REAL_NAME = 4;
    public static final int ITEM_BIRTHDAY = 5;
    public static final int ITEM_CAR = 6;
    public static final int ITEM_DRIVING_AGE = 7;
    public static final int ITEM_ADDRESS = 8;
    public static final int ITEM_RESERVED = 9;
    public static final int ITEM_PASSWORD = 10;
    public static final int ITEM_ACCOUNT_MANAGE = 11;

    public static final String TAG = UserInfoEditActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private DBAccountUserInfo accountUserInfo;
    private DBAccountUser accountUser;
    private DataRepository accountManager;
    private ImageDisplayer imageLoader;
    private UserInfoAdapter adapter;
    /**
     * Formats the stored birthday millis in the default time zone for display.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Ordered row ids backing the adapter. ITEM_PASSWORD may be appended at the end once the oauth
     * list allows it.
     */
    private List<Integer> menuItems = new ArrayList<>();

    /**
     * Fixed initial order: seven rows, with the section label placed after driving age.
     */
    private void initMenuItems() {
        menuItems.add(ITEM_AVATAR);
        menuItems.add(ITEM_NICK_NAME);
        menuItems.add(ITEM_BIRTHDAY);
        menuItems.add(ITEM_CAR);
        menuItems.add(ITEM_DRIVING_AGE);
        menuItems.add(ITEM_SECTION);
        menuItems.add(ITEM_ACCOUNT_MANAGE);
    }

    private void loadUserInfo() {
        // The full user info is requested only when either cached record is missing; otherwise the
        // cached values stay on screen.
        if (accountUserInfo == null || accountUser == null) {
            showCircleProgress();
            new AllUserInfoRequest(this, new ResponseListener<AllUserInfo>() {
                @Override
                public void onResponse(AllUserInfo allUserInfo) {
                    hideCircleProgress();
                    // A null response leaves the current fields untouched, after the progress
                    // indicator is hidden.
                    if (allUserInfo != null) {
                        accountUser = allUserInfo.getAccountUser();
                        accountUserInfo = allUserInfo.getAccountUserInfo();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideCircleProgress();
                    AppLog.logError(TAG, message);
                }
            }).requestAllUserInfo();
        }
        // The oauth list is fetched on every call, even with cached data, because only this list
        // decides whether the password row appears.
        addDisposable(ApiRequests.getOauthList().subscribe(result -> {
            if (result.isSuccess() && result.resultBodyObject != null) {
                userOauthList = result.resultBodyObject;
                updatePasswordOrPwd();
            }
        }, throwable -> {
            AppLog.logError(TAG, throwable.getMessage());
        }));
    }

    // The password entry is only offered once the account has a mobile number or an e-mail.
    private void updatePasswordOrPwd() {
        // The contains check keeps the row unique across repeated calls, such as after the
        // account-manage screen returns. The row is appended last: after the seven initial rows it
        // lands at index 7 and only that item is inserted. It is never removed here.
        if (!menuItems.contains(ITEM_PASSWORD) && (!TextUtils.isEmpty(userOauthList.getEmail()) || !TextUtils.isEmpty(userOauthList.getMobile()))) {
            menuItems.add(ITEM_PASSWORD);
            adapter.notifyItemInserted(menuItems.size() - 1);
        }
    }

    @SuppressLint("CheckResult")
    private void uploadAvatarToQiniu() {
        // Requests a token for the file name of tmpAvatarFile; startCropAvatar always names it
        // avatar.png.
        ApiRequests.getAvatarUploadToken(tmpAvatarFile.getName())
                .flatMap(result -> {
                    if (result.isSuccess() && result.resultBodyObject != null) {
                        // Only a successful token with a body binds the upload service; the stream
                        // then waits for the listener's emission.
                        return startQiniuUploadService(result);
                    } else {
                        // A failed token result is passed through unchanged, so the next step
                        // turns it into an error result.
                        return Observable.just(result);
                    }
                })
                .flatMap((@NonNull MaiCommonResult<UploadAvatarQiNiuToken> result) -> {
                    // On the success path this is the same token result the listener re-emitted
                    // after the upload.
                    if (result.isSuccess()) {
                        // The MD5 of the uploaded file is sent with the confirmation request.
                        String fileMd5 = CryptoUtils.getFileMd5(tmpAvatarFile);
                        return ApiRequests.confirmAvatarUpload(result.resultBodyObject, fileMd5);
                    } else {
                        // Copies the error fields into a String-typed result, so both branches
                        // return the same type to flatMap.
                        MaiCommonResult<String> errorResult = new MaiCommonResult<>();
                        errorResult.error = result.error;
                        errorResult.errorMessage = result.errorMessage;
                        errorResult.errorCode = result.errorCode;
                        return Observable.just(errorResult);
                    }
                })
                .subscribe(mayCommonResult -> {
                    hideCircleProgress();
                    if (mayCommonResult != null) {
                        if (mayCommonResult.isSuccess()) {
                            showSnack(getString(R.string.change_success));
                            accountManager.updateFaceImageUrl(mayCommonResult.resultBodyObject);
                            refreshAdapter();
                            setResult(RESULT_OK);
                        } else {
                            showSnack(mayCommonResult.errorMessage);
                        }
                    } else {
                        showSnack(getString(R.string.upload_fail));
                    }
                    // The temporary avatar file is deleted on every outcome that reaches this
                    // subscriber, whether it succeeded or not.
                    FileUtil.deleteRecursively(tmpAvatarFile);
                }, throwable -> {
                    // Any error in the chain ends here, with a network-error message and the same
                    // cleanup.
                    hideCircleProgress();
                    showSnack(getString(R.string.net_error));
                    FileUtil.deleteRecursively(tmpAvatarFile);
                });
    }

    public void showAvatarPicker() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.fetch_from_gallery));
        SelectListDialog dialog = new SelectListDialog(this);
        dialog.setDialogTitle(getString(R.string.usercenter_set_avator));
        dialog.setItems(items);
        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 is the camera entry, which needs the CAMERA permission; position 1
                // opens the gallery without another permission.
                if (position == 0) {
                    runWithPermissions(() -> takePhoto(), null, Manifest.permission.CAMERA);
                } else {
                    pickImageFromGallery();
                }
            }
        });
        dialog.show();
    }

    /**
     * Entry point for the avatar row: the storage permission is requested before the picker is
     * shown.
     */
    public void checkStoragePermissionThenPick() {
        runWithPermissions(this::showAvatarPicker, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fallback upload path, used when neither CDN feature is supported. The token is uploaded with
     * the blank Content-type PUT.
     */
    public void fetchUploadTokenAndPut() {
        new UploadTokenRequest(this, new ResponseListener<UploadAvatarS3Token>() {
            @Override
            public void onResponse(UploadAvatarS3Token uploadPreTask) {
                // A null token is accepted here; putAvatarToPresignedUrlBlankType checks for it
                // and only hides the progress indicator.
                putAvatarToPresignedUrlBlankType(uploadPreTask);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
                // On token failure the cropped file is removed, because no later step will delete
                // it.
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }).requestUploadToken(1);
    }

    /**
     * Upload path for the cdn-s3 feature; the token goes to the plain PUT and then
     * commitAvatarViaPresign.
     */
    public void fetchS3UploadTokenAndPut() {
        new UploadAvatarS3TokenRequest(this, new ResponseListener<UploadAvatarS3Token>() {

            @Override
            public void onResponse(UploadAvatarS3Token uploadPreTask) {
                putAvatarToPresignedUrl(uploadPreTask);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }).requestUploadPresignedUrl(1);
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The adapter must exist before loadUserInfo runs, because its callbacks notify the
        // adapter.
        adapter = new UserInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Without a gallery app the launch throws and only a snack is shown.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Set by takePhoto and read in onActivityResult to locate the captured image.
     */
    private File takenPhotoFile;

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dir = FileUtil.getAvatarDir();
        // Falls back to the files root when no avatar directory is available.
        if (TextUtils.isEmpty(dir)) {
            dir = FileUtil.getFilesRootDir();
        }

        // A millisecond timestamp keeps each capture unique, for example 12345_sampleco.png.
        String name = System.currentTimeMillis() + "_sampleco.png";
        takenPhotoFile = new File(dir, name);
        AppLog.logDebug(TAG, "takeAvatar dir : " + dir);
        // The camera app writes into this URI, so it must be a FileProvider URI on Android N and
        // above.
        Uri sysPhotoUri = getUriForFile(takenPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sysPhotoUri);
        // Permissions are granted before launch, so whichever camera app handles the intent can
        // write the file.
        grantUriPermissions(sysPhotoUri, intent);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Called after a successful crop. If the crop produced no file, nothing is uploaded and no
     * progress indicator is shown.
     */
    public void updateAvatar() {
        AppLog.logDebug(TAG, "updateAvatar tmpAvatarFile  " + (tmpAvatarFile.exists() ? tmpAvatarFile.getAbsolutePath() : " null"));
        if (tmpAvatarFile.exists()) {
            showCircleProgress();
            // Features are checked in order, so when both CDN features are supported the cdn-qiniu
            // path wins.
            if (MiDrive.getInstanceFrom(this).isSupported("cdn-qiniu")) {
                uploadAvatarToQiniu();
            } else if (MiDrive.getInstanceFrom(this).isSupported("cdn-s3")) {
                fetchS3UploadTokenAndPut();
            } else {
                fetchUploadTokenAndPut();
            }
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Null until the oauth list loads or the account-manage screen returns one; click handlers
     * check for null.
     */
    private UserOauthList userOauthList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // A capture reported as successful is cropped only if the file was actually written.
            if (takenPhotoFile.exists()) {
                // The photo is registered with the media scanner before cropping.
                MediaScanUtil.scanFile(takenPhotoFile.getAbsolutePath());
                startCropAvatar(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", takenPhotoFile) : Uri.fromFile(takenPhotoFile));
            }

        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            // On N and above the picked content is copied into the avatar directory, so it can be
            // handed to the crop app through the FileProvider. Older versions pass the picked URI
            // as is.
            File copiedFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? copyUriToFile(this, selectedImage, FileUtil.getAvatarDir()) : null;
            // If the copy fails, a cant_open message is shown and cropping is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && copiedFile == null) {
                showSnack(getString(R.string.cant_open));
                return;
            }
            startCropAvatar(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this, "com.mibetro.midrive.app.fileprovider", copiedFile) : selectedImage);

        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The crop app has written tmpAvatarFile, so the upload can start.
            updateAvatar();
        } else if (requestCode == REQUEST_ACCOUNT_MANAGE
                && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_oauth_list") != null) {
            // The account-manage screen returns the oauth list as JSON. It replaces the current
            // list and may add the password row.
            userOauthList = JSON.parseObject(data.getStringExtra("user_oauth_list"), UserOauthList.class);
            updatePasswordOrPwd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = DataRepository.getInstance(this);
        imageLoader = RequestQueueProvider.getClient(this);
        setContentView(R.layout.activity_user_edit);
        setTitle(R.string.usercenter);
        accountUserInfo = accountManager.loadAccountUserInfo();
        accountUser = accountManager.loadAccountUser();
        initMenuItems();
        initRecyclerView();
        refreshAdapter();
        loadUserInfo();
    }

    public void updateNickName(String nickName, int position) {
        // Sends a user object holding only the nickname. On success, the record returned by the
        // local store replaces the field and only that row is rebound.
        DBAccountUser accountUser = new DBAccountUser();
        accountUser.setNickName(nickName);
        saveUserInfo(null, accountUser, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.accountUser = accountManager.updateNickName(nickName);
                adapter.notifyItemChanged(position);
                setResult(RESULT_OK);
            }
        });
    }

    public void updateRealName(String realName, int position) {
        // Same pattern as updateNickName, but on the user-info object with the user object left
        // null.
        DBAccountUserInfo accountUserInfo = new DBAccountUserInfo();
        accountUserInfo.setRealName(realName);
        saveUserInfo(accountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.accountUserInfo = accountManager.updateRealName(realName);
                adapter.notifyItemChanged(position);
            }
        });
    }

    public void updateBirthday(long birthday, int position) {
        // The birthday is sent as millis built by the date dialog's listener.
        DBAccountUserInfo accountUserInfo = new DBAccountUserInfo();
        accountUserInfo.setBirthday(birthday);
        saveUserInfo(accountUserInfo, null, () -> {
            UserInfoEditActivity.this.accountUserInfo = accountManager.updateBirthday(birthday);
            adapter.notifyItemChanged(position);
        });
    }

    public void updateDrivingExperience(long age, int position) {
        // Stores the date driving started, in millis; the row later shows the full years elapsed
        // since then.
        DBAccountUserInfo accountUserInfo = new DBAccountUserInfo();
        accountUserInfo.setDrivingExperience(age);
        saveUserInfo(accountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.accountUserInfo = accountManager.updateDrivingExperience(age);
                adapter.notifyItemChanged(position);
            }
        });
    }

    public void updateGender(short gender, int position) {
        // Same save-then-update-store pattern for gender.
        DBAccountUserInfo accountUserInfo = new DBAccountUserInfo();
        accountUserInfo.setGender(gender);
        saveUserInfo(accountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                UserInfoEditActivity.this.accountUserInfo = accountManager.updateGender(gender);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * One holder class serves all three layouts; bind only touches the views that the row's layout
     * provides.
     */
    public class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView detailView;
        CircleImageView avatarView;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_avatar);
        }

        /**
         * Dispatches first on view type, then, for edit rows, on the row id taken from menuItems.
         */
        public void bind(int position) {
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case TYPE_EDIT:
                    // Despite its name, this is the row id from menuItems, not a position.
                    int layoutPosition = menuItems.get(position);
                    switch (layoutPosition) {
                        case ITEM_BIRTHDAY:
                            titleView.setText(getString(R.string.usercenter_set_birthday));
                            // A missing value shows the edit_empty hint instead of text.
                            if (accountUserInfo == null || accountUserInfo.getBirthday() == null) {
                                detailView.setText("");
                                detailView.setHint(getString(R.string.edit_empty));
                            } else {
                                detailView.setText(dateFormat.format(new Date(accountUserInfo.getBirthday())));
                            }
                            break;
                        case ITEM_DRIVING_AGE:
                            titleView.setText(getString(R.string.drive_age));
                            if (accountUserInfo == null || accountUserInfo.getDrivingExperience() == null) {
                                detailView.setText("");
                                detailView.setHint(getString(R.string.edit_empty));
                            } else {
                                // Full years elapsed since the date the user started driving.
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(accountUserInfo.getDrivingExperience());
                                int yearDriveAge = cal.get(Calendar.YEAR);
                                int monthDriveAge = cal.get(Calendar.MONTH);
                                int dayOfMonthDriveAge = cal.get(Calendar.DAY_OF_MONTH);

                                cal.setTimeInMillis(System.currentTimeMillis());
                                int year = cal.get(Calendar.YEAR);
                                int month = cal.get(Calendar.MONTH);
                                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                                int age;
                                // Worked example: driving started on day 15 of month 5 in year Y.
                                // Today is day 14 of month 5 in year Y+5, so the month is equal
                                // and the day is earlier, giving 5 − 1 = 4. From day 15 onward the
                                // result is 5.
                                if (month > monthDriveAge || (month == monthDriveAge && dayOfMonth >= dayOfMonthDriveAge)) {
                                    age = year - yearDriveAge;
                                } else {
                                    age = year - yearDriveAge - 1;
                                }
                                // Less than one full year, which also covers a start date in the
                                // future, shows a dedicated text instead of a count.
                                if (age < 1) {
                                    detailView.setText(getString(R.string.usercenter_driveage_less_then_one));
                                } else {
                                    detailView.setText(getString(R.string.several_years, String.valueOf(age)));
                                }
                            }
                            break;
                        case ITEM_CAR:
                            titleView.setText(getString(R.string.car));
                            // The car row shows no detail; tapping it opens the vehicles screen.
                            detailView.setText("");
                            detailView.setHint("");
                            break;
                        case ITEM_NICK_NAME:
                            titleView.setText(R.string.nick_name);
                            if (accountUser != null && !TextUtils.isEmpty(accountUser.getNickName())) {
                                detailView.setText(accountUser.getNickName());
                            } else {
                                detailView.setText("");
                                detailView.setHint(getString(R.string.edit_empty));
                            }
                            break;
                        case ITEM_PASSWORD:
                            titleView.setText(R.string.change_password);
                            detailView.setText("");
                            break;
                        case ITEM_ACCOUNT_MANAGE:
                            titleView.setText(R.string.account_manage);
                            detailView.setText("");
                            break;

                    }
                    // Edit rows all share the holder's onClick, which works out the row again from
                    // its adapter position.
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_AVATAR:
                    titleView.setText(R.string.avatar);
                    // The face URL is read from the store on each bind rather than from the
                    // fields, so refreshAdapter shows a newly saved URL. An empty URL leaves the
                    // view's current image.
                    if (accountManager.loadAccountUserInfo() != null) {
                        String faceImageUrl = accountManager.loadAccountUserInfo().getFaceImageUrl();
                        if (!TextUtils.isEmpty(faceImageUrl)) {
                            imageLoader.display(faceImageUrl, avatarView);
                        }
                    }
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_LABEL:
                    // Label rows get no click handling.
                    itemView.setOnClickListener(null);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the adapter position back to a row id through menuItems.
            int position = getAdapterPosition();
            switch (menuItems.get(position)) {
                case ITEM_AVATAR:
                    // Avatar editing is offered only once the account user is loaded.
                    if (accountUser != null) {
                        checkStoragePermissionThenPick();
                    }
                    break;
                case ITEM_PASSWORD:
                    if (userOauthList != null) {
                        String account = null;
                        // The mobile number is preferred over the e-mail as the account passed to
                        // the reset screen.
                        if (!TextUtils.isEmpty(userOauthList.getMobile())) {
                            account = userOauthList.getMobile();
                        } else if (!TextUtils.isEmpty(userOauthList.getEmail())) {
                            account = userOauthList.getEmail();
                        }
                        if (!TextUtils.isEmpty(account)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("login_action", 2);
                            bundle.putString("login_account", account);
                            AppHelper.startActivity(UserInfoEditActivity.this, RegisterOrResetActivity.class, bundle);
                        }
                    }
                    break;

                case ITEM_ACCOUNT_MANAGE:
                    // The bundle stays null when the oauth list has not loaded yet.
                    Bundle bundle = null;
                    if (userOauthList != null) {
                        bundle = new Bundle();
                        bundle.putString("user_oauth_list", JSON.toJSONString(userOauthList));
                    }
                    // The result comes back in onActivityResult under REQUEST_ACCOUNT_MANAGE.
                    NavigationUtils.navigateForResult("/app_second/accountManage", UserInfoEditActivity.this, bundle, REQUEST_ACCOUNT_MANAGE);
                    break;
                case ITEM_NICK_NAME:
                    if (accountUser != null) {
                        FieldEditDialog fieldEditDialog = new FieldEditDialog(UserInfoEditActivity.this);
                        fieldEditDialog.setDialogTitle(getString(R.string.usercenter_set_nick));
                        if (!TextUtils.isEmpty(accountUser.getNickName())) {
                            fieldEditDialog.setText(accountUser.getNickName());
                        }
                        fieldEditDialog.setHint(getString(R.string.usercenter_set_nick_hint));
                        fieldEditDialog.setMaxLength(20);
                        fieldEditDialog.setListener(
                                new FieldEditDialog.OnTextConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        // Empty text, or a nickname equal to the current one,
                                        // sends no request.
                                        if (!TextUtils.isEmpty(text) && !text.equals(accountUser.getNickName())) {
                                            updateNickName(text, position);
                                        }
                                    }
                                }
                        );
                        fieldEditDialog.show();
                    }
                    break;

                case ITEM_BIRTHDAY:
                    if (accountUserInfo != null) {

                        FieldDateDialog dialog = new FieldDateDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_birthday));
                        if (accountUserInfo.getBirthday() != null) {
                            dialog.setSelectedTime(accountUserInfo.getBirthday());
                        }
                        dialog.setOnDateSetListener((year, month, day) -> {
                            Calendar calendar = Calendar.getInstance();
                            // Starting from instant 0 fixes the time of day and milliseconds.
                            // Picking the same date again then gives the same millis, which lets
                            // the check below skip unchanged dates.
                            calendar.setTimeInMillis(0);
                            // The dialog's month is 1-based and Calendar's is 0-based, hence the
                            // −1; month 1 becomes Calendar's January.
                            calendar.set(year, month - 1, day);
                            long timeInMillis = calendar.getTimeInMillis();
                            // getBirthday is boxed; compared with a long it is unboxed, so values
                            // rather than references are compared.
                            if (accountUserInfo.getBirthday() == null || accountUserInfo.getBirthday() != timeInMillis) {
                                updateBirthday(timeInMillis, position);
                            }
                        });

                        dialog.show();
                    }
                    break;
                case ITEM_CAR:
                    AppHelper.startActivity(UserInfoEditActivity.this, VehiclesActivity.class, null);
                    break;
                case ITEM_DRIVING_AGE:
                    if (accountUserInfo != null) {
                        FieldDateDialog dialog = new FieldDateDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_driveage));
                        if (accountUserInfo.getDrivingExperience() != null) {
                            dialog.setSelectedTime(accountUserInfo.getDrivingExperience());
                        }
                        dialog.setOnDateSetListener(new FieldDateDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(int year, int month, int day) {
                                        Calendar calendar = Calendar.getInstance();
                                        // Same fixed base instant as the birthday picker, so an
                                        // unchanged date compares equal.
                                        calendar.setTimeInMillis(0);
                                        calendar.set(year, month - 1, day);
                                        long timeInMillis = calendar.getTimeInMillis();
                                        calendar.setTimeInMillis(System.currentTimeMillis());
                                        // The update is sent only when no start date exists yet or
                                        // the picked one differs.
                                        if (accountUserInfo.getDrivingExperience() == null || accountUserInfo.getDrivingExperience() != timeInMillis) {
                                            updateDrivingExperience(timeInMillis, position);
                                        }
                                    }
                                }
                        );
                        dialog.show();
                    }
                    break;
            }
        }
    }

    public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoViewHolder> {

        @Override
        public void onBindViewHolder(UserInfoViewHolder holder, int position) {
            holder.bind(position);
        }

        // The section entry is shown as a label, the avatar entry with its own layout.
        @Override
        public int getItemViewType(int position) {
            if (menuItems.get(position) == ITEM_SECTION) {
                return TYPE_LABEL;
            } else if (menuItems.get(position) == ITEM_AVATAR) {
                return TYPE_AVATAR;
            }
            return TYPE_EDIT;
        }

        @Override
        public UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Avatar rows fall through to the default branch.
            switch (viewType) {
                case TYPE_EDIT:
                    return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit, parent, false));
                case TYPE_LABEL:
                    return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_label, parent, false));
                default:
                    return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_edit_avatar, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }
    }

    private Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The FileProvider authority must match the provider declared for this app, or
            // getUriForFile throws.
            return FileProvider.getUriForFile(this, "com.mibetro.midrive.app.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private void grantUriPermissions(Uri uri, Intent intent) {
        // On N and above the app that will handle the intent is not known in advance. Read and
        // write access is therefore granted to every matching package; before N, file URIs need no
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> packageNames = getIntentHandlerPackages(this, intent);
            for (String packageName : packageNames) {
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private List<String> getIntentHandlerPackages(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_ALL includes every matching activity, not only those in the default category.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : list) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    /**
     * Package-private so QiniuServiceConnection can read the path. It is set by startCropAvatar
     * and reused by every upload path.
     */
    File tmpAvatarFile;

    public void startCropAvatar(final Uri uri) {
        // The same avatar.png is overwritten by each crop.
        tmpAvatarFile = new File(FileUtil.getAvatarDir(), "avatar.png");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri contentUri = getUriForFile(tmpAvatarFile);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // With return-data false the crop app writes to EXTRA_OUTPUT instead of returning a bitmap
        // in the result intent.
        intent.putExtra("return-data", false);
        // A square 1:1 crop scaled to 200×200 pixels and saved as PNG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        grantUriPermissions(contentUri, intent);
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    private Observable<MaiCommonResult<UploadAvatarQiNiuToken>> startQiniuUploadService(MaiCommonResult<UploadAvatarQiNiuToken> result) {
        // setPackage limits the intent to a service inside this app.
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        // Nothing binds until the stream is subscribed, which happens inside the flatMap in
        // uploadAvatarToQiniu.
        return Observable.create(new QiniuUploadSubscriber(this, intent, result));
    }

    // Uploads the cropped avatar with a PUT to the presigned URL, then reports the uploaded object.
    public void putAvatarToPresignedUrl(UploadAvatarS3Token uploadTaskList) {
        if (tmpAvatarFile.exists() && uploadTaskList != null) {
            // The HTTP upload runs on a new thread, because Android forbids network access on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The MD5 is taken before sending and reported afterwards.
                    String md5 = CryptoUtils.getFileMd5(tmpAvatarFile);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(tmpAvatarFile);
                        URL url = new URL(uploadTaskList.getPresignedUrl());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("PUT");
                        OutputStream outputStream = connection.getOutputStream();
                        // Streams the file in 4096-byte chunks instead of loading it whole.
                        byte[] b = new byte[4096];
                        int readNum = 0;
                        while ((readNum = fis.read(b)) != -1) {
                            outputStream.write(b, 0, readNum);
                        }
                        outputStream.flush();
                        outputStream.close();
                        // Reading the response code completes the request; only 2xx counts as
                        // success.
                        int responseCode = connection.getResponseCode();
                        if (responseCode >= 200 && responseCode < 300) {
                            // The upload is reported to the server, which returns the face image
                            // URL.
                            commitAvatarViaPresign(uploadTaskList, md5);
                        } else {
                            // UI work on failure is posted through handler rather than run on the
                            // upload thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideCircleProgress();
                                    showSnack(getString(R.string.net_error));
                                    FileUtil.deleteRecursively(tmpAvatarFile);
                                }
                            });

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideCircleProgress();
                    } finally {
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }

                }
            }).start();
        } else {
            hideCircleProgress();
        }
    }

    /**
     * Reports the uploaded object key, URL and MD5 to the server. The returned URL becomes the
     * stored face image, and the temporary file is removed on either outcome.
     */
    public void commitAvatarViaPresign(UploadAvatarS3Token uploadTaskList, String md5) {
        new S3ObjectUploadedRequest(this, new ResponseListener<String>() {
            @Override
            public void onResponse(String faceImageUrl) {
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
                accountManager.updateFaceImageUrl(faceImageUrl);
                refreshAdapter();
                setResult(RESULT_OK);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }).reportObjectUploaded(uploadTaskList.getObjectKey(), uploadTaskList.getPresignedUrl(), md5, 1);
    }


    // Same upload as above, but sent with an empty Content-type header.
    public void putAvatarToPresignedUrlBlankType(UploadAvatarS3Token uploadTaskList) {
        if (tmpAvatarFile.exists() && uploadTaskList != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String md5 = CryptoUtils.getFileMd5(tmpAvatarFile);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(tmpAvatarFile);
                        URL url = new URL(uploadTaskList.getPresignedUrl());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // Set before the connection opens; the rest of the transfer matches
                        // putAvatarToPresignedUrl.
                        connection.setRequestProperty("Content-type", "");
                        connection.setDoOutput(true);
                        connection.setRequestMethod("PUT");
                        OutputStream outputStream = connection.getOutputStream();
                        byte[] b = new byte[4096];
                        int readNum = 0;
                        while ((readNum = fis.read(b)) != -1) {
                            outputStream.write(b, 0, readNum);
                        }
                        outputStream.flush();
                        outputStream.close();
                        int responseCode = connection.getResponseCode();
                        if (responseCode >= 200 && responseCode < 300) {
                            // Unlike the cdn-s3 path, a successful upload here is reported through
                            // commitAvatarViaCdn.
                            commitAvatarViaCdn(uploadTaskList, md5);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideCircleProgress();
                                    showSnack(getString(R.string.net_error));
                                }
                            });

                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        hideCircleProgress();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        hideCircleProgress();
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideCircleProgress();
                    } finally {
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }

                }
            }).start();
        } else {
            hideCircleProgress();
        }
    }

    /**
     * Same report-and-store flow as commitAvatarViaPresign, but sent through
     * ObjectUploadedRequest.
     */
    public void commitAvatarViaCdn(UploadAvatarS3Token uploadTaskList, String md5) {
        new ObjectUploadedRequest(this, new ResponseListener<String>() {
            @Override
            public void onResponse(String faceImageUrl) {
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
                accountManager.updateFaceImageUrl(faceImageUrl);
                refreshAdapter();
                setResult(RESULT_OK);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
                FileUtil.deleteRecursively(tmpAvatarFile);
            }
        }).reportObjectUploaded(uploadTaskList.getObjectKey(), uploadTaskList.getPresignedUrl(), md5, 1);
    }

    /**
     * Callers pass exactly one of userInfo and user, holding only the changed field. The response
     * body is ignored; action runs only on success and re-reads the local store, and errors only
     * show the message.
     */
    public void saveUserInfo(DBAccountUserInfo userInfo, DBAccountUser user, Runnable action) {
        showCircleProgress();
        new UpdateUserInfoRequest(this, new ResponseListener<DBAccountUserInfo>() {
            @Override
            public void onResponse(DBAccountUserInfo userInfo) {
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
                action.run();
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).updateUserInfo(userInfo, user);
    }

    // Copies the picked content into a local file so that it can be shared through the FileProvider.
    public static File copyUriToFile(Context context, Uri uri, String outputDir) {
        Cursor returnCursor = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            // The copy gets a generated timestamp name, as in takePhoto.
            String name = System.currentTimeMillis() + "_sampleco.png";
            inputStream = context.getContentResolver().openInputStream(uri);
            File file = new File(outputDir, name);
            outputStream = new FileOutputStream(file);
            int read = 0;
            // The buffer is sized to available() and capped at 1 MiB. For example, 300000
            // available bytes gives a 300000-byte buffer, and 0 gives the full 1 MiB.
            int bufferSize = 1024 * 1024;
            int available = inputStream.available();
            final byte[] buffers = new byte[available > 0 ? Math.min(available, bufferSize) : bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and streams are closed on every path, including when a file is returned.
            FileUtil.closeQuietly(returnCursor);
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(outputStream);
        }
        return null;
    }

}
