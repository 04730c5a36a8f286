/*
 * Renders a shareable medal wall: a user header, a medal count, the app icon, a download-page QR
 * code and the medals grouped by type in rows of three. onFinishInflate binds the child views,
 * starts a background thread that builds the QR bitmap and posts it back to the view, and then
 * refreshes. setData stores the name, the avatar URL and the groups and refreshes too, so the data
 * shows whichever of the two runs first. Each refresh rebuilds the wall container, adding a title
 * row for each non-empty group followed by that group's medal rows.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.brareza.zxing.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class MedalWallShare extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView appIconView;
    private ImageView qrCodeView;
    private TextView medalCountView;
    private LinearLayout wallContainer;

    private String userName;
    private String avatarUrl;
    private ArrayList<MedalGroup> medalGroups;

    public MedalWallShare(Context context) {
        super(context);
        init(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Each view is null-checked because setData can run before onFinishInflate has bound them.
     * wallContainer is cleared before the groups are appended.
     */
    private void refreshView() {
        if (avatarView != null) {
            ImageLoader2.displayUrl2(avatarView, avatarUrl, R.mipmap.ic_avatar_default);
        }
        if (nameView != null) {
            nameView.setText(userName);
        }
        if (medalGroups != null && wallContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            wallContainer.removeAllViews();
            // Sums every medal in every group, and a null medal list adds zero. For example,
            // groups holding 4, 0 and 2 medals give a count of 6, although only two group titles
            // are added.
            int medalCount = 0;
            for (MedalGroup medalGroup : medalGroups) {
                medalCount += medalGroup.getMedals() != null ? medalGroup.getMedals().size() : 0;
                addGroup(inflater, medalGroup);
            }
            medalCountView.setText(String.valueOf(medalCount));
        }
    }

    private void addGroup(LayoutInflater inflater, MedalGroup medalGroup) {
        // A group with a null or empty medal list adds nothing, not even its title.
        if (medalGroup.getMedals() != null && medalGroup.getMedals().size() > 0) {
            View group = inflater.inflate(R.layout.item_medal_share_group, wallContainer, false);
            TextView groupTv = group.findViewById(R.id.title);
            groupTv.setText(medalGroup.getTypeName());
            wallContainer.addView(group);

            // Medals are laid out three per row
            for (int i = 0; i < medalGroup.getMedals().size(); i += 3) {
                // Collects the slice from i to i+2, cut short at the end of the list. With 7
                // medals, i takes the values 0, 3 and 6, and the rows hold 3, 3 and 1 medals.
                List<Medal> medals = new ArrayList<>();

                for (int j = 0; j < 3; j++) {
                    if (i + j < medalGroup.getMedals().size())
                        medals.add(medalGroup.getMedals().get(i + j));
                }

                addMedalRow(inflater, medals);
            }
        }
    }

    /**
     * Fills the three fixed slots of one row layout. The first slot is always filled. When the row
     * has fewer medals, the second and third slots are hidden together with divide1 and divide2
     * respectively.
     */
    private void addMedalRow(LayoutInflater inflater, List<Medal> medals) {
        if (medals != null && medals.size() > 0) {
            View medalLine = inflater.inflate(R.layout.item_medal_share_line, wallContainer, false);
            View medal1 = medalLine.findViewById(R.id.medal_1);
            View medal2 = medalLine.findViewById(R.id.medal_2);
            View medal3 = medalLine.findViewById(R.id.medal_3);
            View divide1 = medalLine.findViewById(R.id.divide1);
            View divide2 = medalLine.findViewById(R.id.divide2);
            ImageView iv1 = medalLine.findViewById(R.id.iv_medal_1);
            TextView tv1 = medalLine.findViewById(R.id.title_medal_1);
            ImageView iv2 = medalLine.findViewById(R.id.iv_medal_2);
            TextView tv2 = medalLine.findViewById(R.id.title_medal_2);
            ImageView iv3 = medalLine.findViewById(R.id.iv_medal_3);
            TextView tv3 = medalLine.findViewById(R.id.title_medal_3);

            ImageLoader2.displayUrl2(iv1, medals.get(0).getIconUrl(), R.mipmap.ic_medal_default);
            tv1.setText(medals.get(0).getTitle());

            // A row of 2 medals hides only the third slot and divide2. A row of 1 medal hides both
            // the second and third slots and both dividers.
            if (1 < medals.size()) {
                ImageLoader2.displayUrl2(iv2, medals.get(1).getIconUrl(), R.mipmap.ic_medal_default);
                tv2.setText(medals.get(1).getTitle());
            } else {
                medal2.setVisibility(GONE);
                divide1.setVisibility(GONE);
            }

            if (2 < medals.size()) {
                ImageLoader2.displayUrl2(iv3, medals.get(2).getIconUrl(), R.mipmap.ic_medal_default);
                tv3.setText(medals.get(2).getTitle());
            } else {
                medal3.setVisibility(GONE);
                divide2.setVisibility(GONE);
            }

            wallContainer.addView(medalLine);
        }
    }

    /**
     * Can be called before or after inflation. The list is kept by reference and read again on
     * every refresh.
     */
    public void setData(String userName, String avatarUrl, ArrayList<MedalGroup> medalGroups) {
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.medalGroups = medalGroups;

        refreshView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.personal_avatar);
        nameView = findViewById(R.id.personal_name);
        appIconView = findViewById(R.id.app_icon);
        qrCodeView = findViewById(R.id.qr_code);
        medalCountView = findViewById(R.id.personal_medal_count);
        wallContainer = findViewById(R.id.wall_container);

        // The app icon comes from the launcher resource, not from the data passed to setData.
        appIconView.setImageResource(R.mipmap.ic_launcher);
        // Build the download page QR code off the main thread
        new Thread(() -> {
            // Encodes the configured download-page URL as a black QR image whose size is 60 dp
            // converted to pixels. post hands the result to the UI thread, which is the only
            // thread allowed to touch qrCodeView.
            final Bitmap bitmap = DeviceUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.h5DownloadPage,
                    (int) DensityUtils.dpToPx(getResources(), 60.0F), Color.BLACK, null);
            post(() -> qrCodeView.setImageBitmap(bitmap));
        }).start();

        // Covers the case where setData ran before the views were bound.
        refreshView();
    }
}
