/*
 * Shows the video-codec step of the guide. Codec names come from resources, and the first two rows
 * carry a description built from the device's front-camera resolutions in the parsed HisiMenu. The
 * device's current codec is highlighted, and tapping another row sends its value with
 * SetVideoCodecRequest. setupList parses the menu, sets selectedIndex, builds descriptions and
 * CodeOption rows, then attaches VideoCodeAdapter. The adapter's click callback later updates
 * selectedIndex and menu. completeGuide shows an error tip when row 1 is selected on a system
 * older than Nougat.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetVideoCodecRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceGuideVideoCodeActivity extends DeviceGuideBaseActivity {
    private RecyclerView videoCodeList;
    private String[] videoCodeNames;
    private String[] videoCodeDescriptions;
    /**
     * Filled only when hisiMenu is present. Otherwise the adapter reports zero rows.
     */
    private List<CodeOption> videoCodeItems = new ArrayList<>();
    private VideoCodeAdapter adapter;
    /**
     * A row position is used both as an index into videoCodeNames and into videoCodeValues. A row
     * is drawn as selected when its position equals this value.
     */
    private int selectedIndex;
    private HisiMenu menu;
    private String[] videoCodeValues;
    private TextView descriptionView;
    private TextView errorTipView;
    /**
     * Each label accepts ratios strictly within 0.05 of its nominal value: 16:9 covers (1.72,
     * 1.82), 4:3 covers (1.28, 1.38) and 16:10 covers (1.55, 1.65). These windows don't overlap,
     * so at most one label matches.
     */
    private float ratioTolerance = 0.05f;
    private final float ratio16x9 = 1.77f;
    private final float ratio4x3 = 1.33f;
    private final float ratio16x10 = 1.60f;
    private static final String RATIO_16_9 = "[16:9]";
    private static final String RATIO_4_3 = "[4:3]";
    private static final String RATIO_16_10 = "[16:10]";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_video_code);
        setTitle(R.string.dc_70mai_device1500_guide_videocode_title);
        findTextViews();
        setupList();
    }

    private void setupList() {
        // The names and values arrays must have the same order and the same length, because
        // onClick uses videoCodeValues[position] for a row built from videoCodeNames[position].
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.hisi_video_code_values);
        // Descriptions are filled only at index 0 (front H.264 resolutions) and index 1 (front
        // HEVC resolutions), the order of the names and values. Any further names get a null
        // description.
        videoCodeDescriptions = new String[videoCodeNames.length];
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
            }
        });
        // Without hisiMenu, menu stays null and no rows are built. Since the list then has no
        // rows, no click can reach the callback that uses menu.
        if (hisiMenu != null) {
            menu = JSON.parseObject(hisiMenu, HisiMenu.class);
            // The description text depends only on the OS version, not on which codec is selected.
            if (DashCamUtils.isNougatOrLater()) {
                descriptionView.setText(R.string.dc_70mai_device1500_guide_videocode_hevc_desc);
            } else {
                descriptionView.setText(R.string.dc_70mai_device1500_guide_videocodeh264_desc);
            }
            // selectedIndex is set before completeGuide so the error tip reflects the codec the
            // device currently uses.
            selectedIndex = DashCamUtils.indexOfString(videoCodeValues, menu.getVideoencode());

            completeGuide();

            HisiMenu.VideoFormat video_format = menu.getVideo_format();
            // getFront() and both of its arrays are used directly, so the menu must contain
            // front-camera HEVC and H.264 resolution lists.
            String front_hevc[] = video_format.getFront().getHevc();
            String front_h264[] = video_format.getFront().getH264();
            StringBuilder hevcBuilder = buildResolutionLabels(front_hevc);
            videoCodeDescriptions[1] = hevcBuilder.toString();
            StringBuilder h264Builder = buildResolutionLabels(front_h264);
            videoCodeDescriptions[0] = h264Builder.toString();

            // The items are built after both descriptions are filled, because each CodeOption
            // copies its description string when it is constructed.
            buildItems();
        }

        videoCodeList = (RecyclerView) findViewById(R.id.deivce_guide_videocode_rv);
        videoCodeList.setLayoutManager(new LinearLayoutManager(this));
        videoCodeList.setItemAnimator(new DefaultItemAnimator());

        adapter = new VideoCodeAdapter();
        videoCodeList.setAdapter(adapter);
    }

    private void findTextViews() {
        descriptionView = findViewById(R.id.deivce_guide_videocode_desc_tv);
        errorTipView = findViewById(R.id.deivce_guide_videocode_error_tip_tv);
    }


    public class VideoCodeAdapter extends RecyclerView.Adapter<VideoCodeAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The view holder remembers the position it was last bound to, and its click handler
            // acts on that position.
            holder.bind(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return videoCodeItems == null ? 0 : videoCodeItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView explainView;
            ImageView selectedIcon;
            int position;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                explainView = itemView.findViewById(R.id.setting_explain);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bind(int position) {

                CodeOption item = videoCodeItems.get(position);
                this.position = position;
                explainView.setVisibility(View.VISIBLE);
                nameView.setText(item.getName());
                explainView.setText(item.getDescription());
                // notifyDataSetChanged rebinds every visible row, so after a change exactly the
                // row at selectedIndex takes the highlight colours and background.
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    explainView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(getResources().getDrawable(R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    explainView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(getResources().getDrawable(R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected only confirms, without sending anything
                // to the device.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                } else {
                    // The value is captured as final so the response callback can write it into
                    // menu and recompute the selection.
                    final String videoCode = videoCodeValues[position];

                    showCircleProgress();
                    new SetVideoCodecRequest(DeviceGuideVideoCodeActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {

                                showSnack(getString(R.string.modify_success));
                                // The local menu copy is updated so it matches the codec just
                                // applied on the device.
                                menu.setVideoencode(videoCode);

                                // The index is derived from the value, not from the tapped
                                // position. The two are equal as long as the values are unique.
                                selectedIndex = DashCamUtils.indexOfString(videoCodeValues, videoCode);
                                adapter.notifyDataSetChanged();
                                // The error tip is re-checked against the new selection after each
                                // successful change.
                                completeGuide();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            hideCircleProgress();
                            // On error, selectedIndex and menu stay unchanged, so the old row
                            // remains highlighted.
                            showSnack(getString(R.string.modify_fail));
                        }
                    }).sendValue(videoCode);
                }
            }
        }
    }

    /**
     * Holds one row's name and description. The row is bound by position in videoCodeItems.
     */
    class CodeOption {
        private String name;
        private String description;

        public CodeOption(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private void buildItems() {
        // One row is made per name. Rows past index 1 get a null description, because only indices
        // 0 and 1 are filled.
        for (int i = 0; i < videoCodeNames.length; i++) {
            CodeOption item = new CodeOption(videoCodeNames[i], videoCodeDescriptions[i]);
            videoCodeItems.add(item);
        }
    }

    /**
     * Runs once during setup and again after each successful change. The tip is visible only when
     * the OS is older than Nougat and row 1 is selected, and it is hidden in every other case.
     */
    public void completeGuide() {
        boolean isNougatOrLater = DashCamUtils.isNougatOrLater();
        if (!isNougatOrLater && selectedIndex == 1) {
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            errorTipView.setVisibility(View.GONE);
        }
    }

    // 16:9、4:3、16:10三种标识，宽高比与其相差在ratioTolerance之内，才认为是该比例
    private String getRatioLabel(float elementRatio) {
        // The bounds are strict, so 1.72 or 1.82 exactly does not count as 16:9.
        if (elementRatio > ratio16x9 - ratioTolerance && elementRatio < ratio16x9 + ratioTolerance) {
            return RATIO_16_9;
        }

        if (elementRatio > ratio4x3 - ratioTolerance && elementRatio < ratio4x3 + ratioTolerance) {
            return RATIO_4_3;
        }

        if (elementRatio > ratio16x10 - ratioTolerance && elementRatio < ratio16x10 + ratioTolerance) {
            return RATIO_16_10;
        }

        // No label is added for ratios outside all three windows. For example, 1000x1000 gives
        // 1.0, so its entry contains only the formatResolution text.
        return "";
    }

    /**
     * Each entry is cut at its last "P" and split on "x" into width and height. For example,
     * "1920x1080P30" gives 1920/1080 ≈ 1.778, which becomes "[16:9]" followed by
     * formatResolution's text. Every entry must contain a "P" and two integers around an "x" for
     * this parse to work.
     */
    public StringBuilder buildResolutionLabels(String[] resolutionList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < resolutionList.length; i++) {
            String resolution = resolutionList[i];
            String resSubstring = resolution.substring(0, resolution.lastIndexOf("P"));
            String[] split = resSubstring.split("x");
            // The width is cast to float before dividing. Plain int division would give 1 for
            // 1920/1080.
            float elementRatio = (float) Integer.parseInt(split[0]) / Integer.parseInt(split[1]);
            String radio = getRatioLabel(elementRatio);
            stringBuilder.append(radio);
            stringBuilder.append(describeVideoCode(stringBuilder, resolution));
        }
        // This removes the last character of the built text, which is whatever formatResolution
        // ended the final entry with. An empty array would make the start index -1, which delete
        // rejects with an exception.
        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        return stringBuilder;

    }

    /**
     * The builder argument is not used. The result is just formatResolution applied to the raw
     * entry.
     */
    private String describeVideoCode(StringBuilder processingStringBuilder, String resolution) {
        return DashCamUtils.formatResolution(resolution);
    }
}
