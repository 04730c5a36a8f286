/*
 * Shows the signed-in user's profile as an eight-row list and lets each editable row be changed
 * through a dialog. Values are read from DataCache into two fields at creation. MyHolder.bindView
 * renders the rows from those fields, and its onClick opens an edit, select or date dialog. A
 * chosen value goes through an update method that sends only that field to ApiUpdateUserInfo; on
 * success it writes the value into DataCache, keeps the returned object and refreshes that row.
 * The avatar row runs a chain of permission check, source dialog, camera or gallery activity, crop
 * activity and upload, joined by request codes in onActivityResult.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiUpdateUserInfo;
import com.mibetro.midrive.app.interactor.resourceapi.ApiUploadFile;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.functions.Action;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.FieldSelectDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.CaremaUtil;
import com.mibetro.midrive.base.utils.CommonUtils;
import com.mibetro.midrive.base.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoEditActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    public static final int PICK_AVATAR = 10;
    public static final int TAKE_AVATAR = 9;
    public static final int CROP_AVATAR = 11;
    /**
     * The camera writes to the temp file. The crop step writes the final square image to the
     * avatar file, which is the file that gets uploaded.
     */
    public static final String AVATAR_TMP_NAME = "avatar_tmp.png";
    public static final String AVATAR_NAME = "avatar.png";

    /**
     * Adapter positions of the fixed rows. onClick, getItemViewType and the update methods'
     * notifyItemChanged calls all rely on these numbers, and POSITION_COUNT must equal the number
     * of rows.
     */
    public static final int POSITION_AVATAR = 0;
    public static final int POSITION_NICK = 1;
    public static final int POSITION_LABLE = 2;
    public static final int POSITION_NAME = 3;
    public static final int POSITION_PHONE = 4;
    public static final int POSITION_GENDER = 5;
    public static final int POSITION_BIRTHDAY = 6;
    public static final int POSITION_DRIVEAGE = 7;

    public static final int POSITION_COUNT = 8;

    /**
     * View types returned by getItemViewType; each one picks a different row layout in
     * onCreateViewHolder.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_AVATAR = 2;

    private RecyclerView mRecyclerView;

    private DataCache mDataCache;
    private MyAdapter mMyAdapter;

    /**
     * Local snapshots of the cached account data that bindView and the dialogs read. Each
     * successful field update replaces them with the object DataCache returns.
     */
    private DBAccountUserInfo mDBAccountUserInfo;
    private DBAccountUser mDBAccountUser;

    /**
     * Formats birthdays as year-month-day in the device's default time zone, both for stored
     * values and for the today hint.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private IImageLoader mImageLoader;

    /**
     * Both the temporary camera file and the cropped avatar are resolved under the cache directory
     * CommonUtils gives for this app name. Each capture or crop therefore overwrites the earlier
     * file of the same name.
     */
    public static File getAvatarFile(Context context, String name) {
        File f = CommonUtils.getAppCacheDirectory(context, "MiDriveApp");
        return new File(f, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache and image loader are fetched before the views are built because the adapter
        // reads both while binding.
        mDataCache = DataCache.getInstance(this);
        mImageLoader = ServiceManager.getImageService(this);
        setContentView(R.layout.activity_user_edit);
        // Read once here; later changes reach these fields only through the update callbacks, not
        // by reloading from the cache.
        mDBAccountUserInfo = mDataCache.getAccountUserInfo();
        mDBAccountUser = mDataCache.getAccountUser();
        initView();
        updateView();
    }

    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The size stays fixed because the row count is the constant POSITION_COUNT.
        mRecyclerView.setHasFixedSize(true);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
    }

    public void updateView() {
        // Rebinds all rows. It is used at start and after an avatar upload, where the avatar row
        // reads its URL straight from DataCache rather than from the fields.
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Either object argument may be null, so only the changed part is sent; each caller fills one
     * field on a fresh object. The progress spinner is hidden on both outcomes. cb runs only on
     * success, so local state changes only after the server has accepted the value. On error, only
     * the message is shown and nothing is cached.
     */
    public void updateUserInfo(final DBAccountUserInfo dbAccountUserInfo, final DBAccountUser dbAccountUser, final Runnable cb) {
        showCircleProgress();
        new ApiUpdateUserInfo(this, new ResponseHandler<DBAccountUserInfo>() {
            @Override
            public void onResponse(DBAccountUserInfo response) {
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
                cb.run();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).update(dbAccountUserInfo, dbAccountUser);

    }

    public void updateNickName(final String nickName) {
        // A new object holding just the nickname, so no other account field goes into the request.
        DBAccountUser dbAccountUser = new DBAccountUser();
        dbAccountUser.setNickName(nickName);
        updateUserInfo(null, dbAccountUser, new Runnable() {
            @Override
            public void run() {
                // DataCache returns the updated account object, which replaces the field so that
                // rebinding the nickname row shows the new value.
                mDBAccountUser = mDataCache.updateAccountUserNickName(nickName);
                mMyAdapter.notifyItemChanged(POSITION_NICK);
            }
        });
    }

    public void updateRealName(final String realName) {
        DBAccountUserInfo dbAccountUserInfo = new DBAccountUserInfo();
        dbAccountUserInfo.setRealName(realName);
        updateUserInfo(dbAccountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                mDBAccountUserInfo = mDataCache.updateAccountUserRealName(realName);
                mMyAdapter.notifyItemChanged(POSITION_NAME);
            }
        });
    }

    public void updateMobile(final String mobile) {
        // Same pattern as updateNickName, applied to the mobile field of the account object.
        DBAccountUser dbAccountUser = new DBAccountUser();
        dbAccountUser.setMobile(mobile);
        updateUserInfo(null, dbAccountUser, new Runnable() {
            @Override
            public void run() {
                mDBAccountUser = mDataCache.updateAccountUserMobile(mobile);
            }
        });
    }

    /**
     * The gender code follows the dialog mapping in onClick: 1 for the first (male) entry and 2
     * for the second.
     */
    public void updateGender(final short gender) {
        DBAccountUserInfo dbAccountUserInfo = new DBAccountUserInfo();
        dbAccountUserInfo.setGender(gender);
        updateUserInfo(dbAccountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                mDBAccountUserInfo = mDataCache.updateAccountUserGender(gender);
                mMyAdapter.notifyItemChanged(POSITION_GENDER);
            }
        });
    }

    /**
     * Both birthday and drivingExperience are epoch milliseconds built by the date dialogs in
     * onClick.
     */
    public void updateBirthday(final long birthday) {
        DBAccountUserInfo dbAccountUserInfo = new DBAccountUserInfo();
        dbAccountUserInfo.setBirthday(birthday);
        updateUserInfo(dbAccountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                mDBAccountUserInfo = mDataCache.updateAccountUserBirthday(birthday);
                mMyAdapter.notifyItemChanged(POSITION_BIRTHDAY);
            }
        });
    }

    public void updateDrivingExperience(final long drivingExperience) {
        DBAccountUserInfo dbAccountUserInfo = new DBAccountUserInfo();
        dbAccountUserInfo.setDrivingExperience(drivingExperience);
        updateUserInfo(dbAccountUserInfo, null, new Runnable() {
            @Override
            public void run() {
                mDBAccountUserInfo = mDataCache.updateAccountUserDrivingExperience(drivingExperience);
                mMyAdapter.notifyItemChanged(POSITION_DRIVEAGE);
            }
        });
    }

    /**
     * Entry point of the avatar flow, called from the avatar row. The source dialog opens only
     * through the granted-permission action; no second action is passed.
     */
    public void checkStoragePermission() {
        checkPermissions(new Action() {
            @Override
            public void run() throws Exception {
                changeAvatar();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void changeAvatar() {
        // Entry order fixes the indexes the select listener below receives.
        List<String> mListItems = new ArrayList<String>();
        mListItems.add(getString(R.string.usercenter_avatar_camera));
        mListItems.add(getString(R.string.usercenter_avatar_gallery));

        FieldSelectDialog dialog = new FieldSelectDialog(this);
        dialog.setTitle(getString(R.string.usercenter_set_avator));
        dialog.setData(mListItems);
        dialog.setSelectListener(new FieldSelectDialog.SelectListener() {
            @Override
            public void select(int postion) {
                // Index 0 is the camera entry and any other index the gallery entry; the camera
                // path needs its own permission first.
                if (postion == 0) {
                    checkCameraPermission();
                } else {
                    pickAvatar();
                }
            }
        });
        dialog.show();

    }

    public void checkCameraPermission() {
        checkPermissions(new Action() {
            @Override
            public void run() throws Exception {
                takeAvatar();
            }
        }, null, Manifest.permission.CAMERA);
    }

    public void takeAvatar() {
        Uri mUriTmp;
        // The camera app is told to save the full image into the temp file, so onActivityResult
        // reads the photo from that file and not from the returned intent.
        mUriTmp = Uri.fromFile(getAvatarFile(this, AVATAR_TMP_NAME));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTmp);
        try {
            // If no app handles the intent, a snack message is shown instead of the activity
            // failing.
            startActivityForResult(intent, TAKE_AVATAR);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    public void pickAvatar() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in external media storage; the chosen image's URI comes back
        // in the result intent.
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, PICK_AVATAR);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Asks the crop activity for a 1:1 region scaled to 100 by 100 pixels and written as PNG into
     * the avatar file. With return-data false the image is not put in the result intent, so
     * updateAvatar looks for the file instead.
     */
    public void cropAvatar(Uri uri) {
        File avatar = getAvatarFile(this, AVATAR_NAME);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        try {
            startActivityForResult(intent, CROP_AVATAR);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    public void updateAvatar() {
        File avatar = getAvatarFile(this, AVATAR_NAME);
        // No upload happens if the crop step left no file behind.
        if (avatar.exists()) {
            showCircleProgress();
            new ApiUploadFile(this, new ResponseHandler<String>() {
                @Override
                public void onResponse(String response) {
                    hideCircleProgress();
                    showSnack(getString(R.string.change_success));
                    // The upload response string is stored in the cache as the new avatar URL. The
                    // full rebind then lets the avatar row load it.
                    mDataCache.updateAccountUserAvatar(response);
                    updateView();
                }

                @Override
                public void onErrorResponse(int error, String msg) {
                    hideCircleProgress();
                    showSnack(msg);
                }
            }).upload(avatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled capture, match no branch and change
        // nothing.
        if (requestCode == TAKE_AVATAR && resultCode == RESULT_OK) {
            // The captured file is rotated in place by CaremaUtil before cropping, then handed to
            // the crop activity as a file URI.
            CaremaUtil.rotaingPic(getAvatarFile(this, AVATAR_TMP_NAME).getAbsolutePath());
            File avatar = getAvatarFile(this, AVATAR_TMP_NAME);
            cropAvatar(Uri.fromFile(avatar));
        } else if (requestCode == PICK_AVATAR && resultCode == RESULT_OK) {
            // Gallery results carry the picked image URI, which goes straight to the crop step.
            cropAvatar(data.getData());
        } else if (requestCode == CROP_AVATAR && resultCode == RESULT_OK) {
            // CROP_AVATAR is the last step: the cropped file should now exist and is uploaded.
            updateAvatar();
        }
    }

    /**
     * Serves the fixed list of rows. Every holder binds itself from the activity's fields, so the
     * adapter keeps no data of its own.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        public MyAdapter() {
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder;
            // TYPE_ITEM rows use the edit layout and TYPE_LABEL the label layout; any other type,
            // which here means TYPE_AVATAR, uses the avatar layout.
            if (viewType == TYPE_ITEM) {
                holder = new MyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_userinfo_edit, parent, false));
            } else if (viewType == TYPE_LABEL) {
                holder = new MyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_userinfo_label, parent, false));
            } else {
                holder = new MyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_userinfo_edit_avatar, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return POSITION_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 2 is the label row and position 0 the avatar row; the remaining six
            // positions all use the plain item layout.
            if (position == POSITION_LABLE) {
                return TYPE_LABEL;
            }
            if (position == POSITION_AVATAR) {
                return TYPE_AVATAR;
            }
            return TYPE_ITEM;
        }

    }

    /**
     * One holder class serves all three layouts. An id missing from the inflated layout leaves its
     * field null, so bindView touches only the views that its row type uses.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView detail;
        View divider;
        View listArrow;
        CircleImageView userAvatar;
        View lableLine;
        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            detail = (TextView) itemView.findViewById(R.id.detail);
            divider = itemView.findViewById(R.id.divider);
            listArrow = itemView.findViewById(R.id.list_arrow);
            userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            lableLine = itemView.findViewById(R.id.userinfo_label_line);
        }

        /**
         * Holders are recycled between rows, so each branch resets the visibility, text and hint
         * it changes, and every bind sets or clears the click listener. The avatar row is bound
         * only when an account user is cached. Otherwise it falls to the last branch, like the
         * label row, and gets no click listener.
         */
        public void bindView(int position) {
            int itemType = mMyAdapter.getItemViewType(position);
            if (itemType == TYPE_AVATAR && mDataCache.getAccountUser() != null) {
                title.setText(R.string.usercenter_user_avatar_label);
                DBAccountUserInfo accountUserInfo = mDataCache.getAccountUserInfo();
                // An image is loaded only when a non-empty URL exists; otherwise userAvatar is
                // left as it was.
                String avatarUrl = accountUserInfo != null ? accountUserInfo.getFaceImageUrl() : null;
                if (!TextUtils.isEmpty(avatarUrl)){
                    Logger.d("USerInfoAvt", "avatarUrl = " + avatarUrl);
                    mImageLoader.displayIconImage(avatarUrl, userAvatar,false);
                }
                itemView.setOnClickListener(this);
            } else if (itemType == TYPE_ITEM) {
                // Divider and arrow are shown by default and hidden per row below. The nickname
                // row has no divider, and the phone row, whose click opens no dialog, has no
                // arrow.
                divider.setVisibility(View.VISIBLE);
                listArrow.setVisibility(View.VISIBLE);
                if (position == POSITION_NICK) {
                    title.setText(R.string.usercenter_nick_name_label);
                    divider.setVisibility(View.GONE);
                    if (mDBAccountUser != null && !TextUtils.isEmpty(mDBAccountUser.getNickName())) {
                        detail.setText(mDBAccountUser.getNickName());
                    } else {
                        // Empty text and hint clear whatever a recycled holder showed before.
                        detail.setText("");
                        detail.setHint("");
                    }
                } else if (position == POSITION_NAME) {
                    title.setText(R.string.usercenter_real_name_label);
                    if (mDBAccountUserInfo != null && !TextUtils.isEmpty(mDBAccountUserInfo.getRealName())) {
                        detail.setText(mDBAccountUserInfo.getRealName());
                    } else {
                        detail.setText("");
                        detail.setHint("");
                    }
                } else if (position == POSITION_PHONE) {
                    title.setText(R.string.usercenter_phone_label);
                    listArrow.setVisibility(View.GONE);
                    if (mDBAccountUser != null && !TextUtils.isEmpty(mDBAccountUser.getMobile())) {
                        detail.setText(mDBAccountUser.getMobile());
                    } else {
                        detail.setText("");
                        detail.setHint("");
                    }
                } else if (position == POSITION_GENDER) {
                    title.setText(R.string.usercenter_gender_label);
                    if (mDBAccountUserInfo != null && mDBAccountUserInfo.getGender() != null) {
                        // A stored 1 shows male, and any other non-null value shows female.
                        detail.setText(mDBAccountUserInfo.getGender() == (short) 1 ? R.string.male : R.string.female);
                    } else {
                        detail.setText("");
                        detail.setHint("");
                    }
                } else if (position == POSITION_BIRTHDAY) {
                    title.setText(R.string.usercenter_birthday_label);
                    if (mDBAccountUserInfo != null && mDBAccountUserInfo.getBirthday() != null) {
                        detail.setText(mSimpleDateFormat.format(new Date(mDBAccountUserInfo.getBirthday())));
                    } else {
                        detail.setText("");
                        // With no birthday set, today's date is shown as the hint in the same
                        // format.
                        detail.setHint(mSimpleDateFormat.format(new Date()));
                    }
                } else if (position == POSITION_DRIVEAGE) {
                    title.setText(R.string.usercenter_drive_age_label);
                    if (mDBAccountUserInfo != null && mDBAccountUserInfo.getDrivingExperience() != null) {
                        // The driving age counts whole years from the stored start date to now,
                        // minus one when this year's anniversary has not been reached yet.
                        // Example: the start is year Y, month index 5, day 20, and today is year
                        // Y+5, month index 5, day 10. The months match and 10 < 20, so the age is
                        // 5 − 1 = 4.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(mDBAccountUserInfo.getDrivingExperience());
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DATE);

                        c.setTimeInMillis(System.currentTimeMillis());
                        int nowYear = c.get(Calendar.YEAR);
                        int nowMonth = c.get(Calendar.MONTH);
                        int nowDay = c.get(Calendar.DATE);

                        int age = 0;
                        if (nowMonth > month) {
                            age = nowYear - year;
                        } else if (nowMonth == month) {
                            if (nowDay >= day) {
                                age = nowYear - year;
                            } else {
                                age = nowYear - year - 1;
                            }
                        } else {
                            age = nowYear - year - 1;
                        }
                        // Ages below one, including a start date today or in the future, show the
                        // less-than-one text instead of a number.
                        if (age < 1) {
                            detail.setText(getString(R.string.usercenter_driveage_less_then_one));
                        } else {
                            detail.setText(getString(R.string.usercenter_drive_age_suffix, String.valueOf(age)));
                        }
                    } else {
                        detail.setText("");
                        detail.setHint("");
                    }

                }
                itemView.setOnClickListener(this);
            } else {
                itemView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position. A value that matches no case,
            // such as the no-position value during a layout change, does nothing.
            int mPosition = getAdapterPosition();
            switch (mPosition) {
                case POSITION_AVATAR:
                    checkStoragePermission();
                    break;
                case POSITION_NICK:
                    // Each dialog opens only when the matching cached object exists, because its
                    // callback reads that object again.
                    if (mDBAccountUser != null) {
                        FieldEditDialog dialog = new FieldEditDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_nick));
                        if (!TextUtils.isEmpty(mDBAccountUser.getNickName())) {
                            dialog.setValue(mDBAccountUser.getNickName());
                        }
                        dialog.setHint(getString(R.string.usercenter_set_nick_hint));
                        // Input is capped at 20 characters. Empty input or an unchanged nickname
                        // sends no request.
                        dialog.setLenghtLimit(20);
                        dialog.setCompleteListener(new FieldEditDialog.CompleteListener() {
                            @Override
                            public void complete(String value) {
                                if (!TextUtils.isEmpty(value) && !value.equals(mDBAccountUser.getNickName())) {
                                    updateNickName(value);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case POSITION_NAME:
                    if (mDBAccountUserInfo != null) {
                        FieldEditDialog dialog = new FieldEditDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_name));
                        if (!TextUtils.isEmpty(mDBAccountUserInfo.getRealName())) {
                            dialog.setValue(mDBAccountUserInfo.getRealName());
                        }
                        dialog.setHint(getString(R.string.usercenter_set_name_hint));
                        // Same limits as the nickname: empty or unchanged real names are dropped
                        // in the listener below.
                        dialog.setLenghtLimit(20);
                        dialog.setCompleteListener(new FieldEditDialog.CompleteListener() {
                            @Override
                            public void complete(String value) {
                                if (!TextUtils.isEmpty(value) && !value.equals(mDBAccountUserInfo.getRealName())) {
                                    updateRealName(value);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case POSITION_PHONE:
                    if (mDBAccountUser != null) {
                    }
                    break;
                case POSITION_GENDER:
                    if (mDBAccountUserInfo != null) {
                        FieldSelectDialog dialog = new FieldSelectDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_gender));
                        // current is the preselected index: 0 for a stored 1, 1 for any other
                        // stored value, and −1 when none is stored, so that any choice counts as a
                        // change.
                        int current = -1;
                        if (mDBAccountUserInfo.getGender() != null) {
                            if (mDBAccountUserInfo.getGender() == (short) 1) {
                                current = 0;
                            } else {
                                current = 1;
                            }
                        }
                        final int finalCurrent = current;
                        List<String> mListItems = new ArrayList<String>();
                        mListItems.add(getString(R.string.male));
                        mListItems.add(getString(R.string.female));
                        dialog.setData(mListItems, current);
                        dialog.setSelectListener(new FieldSelectDialog.SelectListener() {
                            @Override
                            public void select(int postion) {
                                if (postion != finalCurrent) {
                                    // Index 0 maps back to gender 1 and index 1 to gender 2.
                                    // Picking the already selected index sends nothing.
                                    updateGender(postion == 0 ? (short) 1 : (short) 2);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case POSITION_BIRTHDAY:
                    if (mDBAccountUserInfo != null) {
                        FieldDateDialog dialog = new FieldDateDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_birthday));
                        if (mDBAccountUserInfo.getBirthday() != null) {
                            dialog.setData(mDBAccountUserInfo.getBirthday());
                        }

                        dialog.setSelectListener(new FieldDateDialog.SelectListener() {
                            @Override
                            public void select(int year, int month, int day) {
                                Calendar calendar = Calendar.getInstance();
                                // Starting from epoch 0 and then setting only year, month and day
                                // keeps every other field fixed. The same date therefore gives the
                                // same milliseconds on this device, which lets the comparison
                                // below detect an unchanged pick. The dialog's month is treated as
                                // 1-based and shifted to Calendar's 0-based index, so month 3
                                // becomes index 2.
                                calendar.setTimeInMillis(0);
                                calendar.set(year, month - 1, day);
                                long time = calendar.getTimeInMillis();
                                // The stored Long is unboxed for the comparison. A request is sent
                                // only when nothing is stored or the value differs.
                                if (mDBAccountUserInfo.getBirthday() == null || mDBAccountUserInfo.getBirthday() != time) {
                                    updateBirthday(time);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case POSITION_DRIVEAGE:
                    if (mDBAccountUserInfo != null) {
                        FieldDateDialog dialog = new FieldDateDialog(UserInfoEditActivity.this);
                        dialog.setTitle(getString(R.string.usercenter_set_driveage));
                        if (mDBAccountUserInfo.getDrivingExperience() != null) {
                            dialog.setData(mDBAccountUserInfo.getDrivingExperience());
                        }

                        dialog.setSelectListener(new FieldDateDialog.SelectListener() {
                            @Override
                            public void select(int year, int month, int day) {
                                Calendar calendar = Calendar.getInstance();
                                // Built the same way as the birthday, so repeated picks of one
                                // date give equal milliseconds.
                                calendar.setTimeInMillis(0);
                                calendar.set(year, month - 1, day);
                                long time = calendar.getTimeInMillis();
                                int age = 0;
                                int nowYear = 0;
                                int nowMonth = 0;
                                int nowDay = 0;

                                calendar.setTimeInMillis(System.currentTimeMillis());
                                nowYear = calendar.get(Calendar.YEAR);
                                nowMonth = calendar.get(Calendar.MONTH);
                                nowDay = calendar.get(Calendar.DATE);

                                // Uses the same whole-year rule as the driving-age row in
                                // bindView, comparing against month - 1 to match Calendar's month
                                // index.
                                if (nowMonth > month - 1) {
                                    age = nowYear - year;
                                } else if (nowMonth == month - 1) {
                                    if (nowDay >= day) {
                                        age = nowYear - year;
                                    } else {
                                        age = nowYear - year - 1;
                                    }
                                } else {
                                    age = nowYear - year - 1;
                                }
                                // A request is sent only for a missing or different start date;
                                // the value sent is the chosen day in epoch milliseconds.
                                if (mDBAccountUserInfo.getDrivingExperience() == null || mDBAccountUserInfo.getDrivingExperience() != time) {
                                    updateDrivingExperience(time);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;

            }
        }
    }

}
