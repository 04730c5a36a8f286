/*
 * Shows the electronic-dog settings list for a device and returns the edited menu to the caller.
 * The menu arrives as a JSON HisiMenu string under "menu", from the intent or the saved state, and
 * is held in edogMenu. refreshMenuItems turns edogMenu into the menuItems rows that SettingAdapter
 * and SettingViewHolder render. Tapping the main switch writes edog_on through SetFourOptions,
 * then re-reads the attributes with HisiEdogAttrRequest. The alert row opens
 * EdogAlertSettingActivity, and its result is merged back in onActivityResult. After each change,
 * returnMenuResult sets RESULT_OK with the updated JSON.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mibetro.dashcam.request2.GpsAttachRequest;
import com.mibetro.dashcam.request2.HisiEdogAttrRequest;
import com.mibetro.dashcam.request2.SetFourOptions;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.hisi.EdogAlertSettingActivity;
import com.mibetro.dashcam.ui.activity.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.activity.hisi.GpsHelperActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogSettingActivity extends BaseDeviceActivity {
    /**
     * Request code for the alert-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_EDOG_ALERT = 1;

    private List<SettingMenu> menuItems = new ArrayList<>();
    private RecyclerView menuList;
    private SettingAdapter settingAdapter;

    /**
     * Parsed device menu. It stays null when the incoming "menu" string is empty or absent; then
     * only the switch row is shown, drawn closed and not clickable.
     */
    private HisiMenu edogMenu;
    /**
     * Becomes true once a result has been set. It is saved in the instance state so onCreate can
     * set the result again after recreation.
     */
    private boolean menuChanged;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_electronic_dog_title));

        String menuStr;
        // After recreation the saved copy is used instead of the intent extra, because the saved
        // copy holds any changes made on this screen.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            edogMenu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // A recreated activity starts with no result of its own. If a change had already been
        // reported, the result intent is rebuilt here from the restored menu.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnMenuResult();
        }

        // initViews has to run first, because refreshMenuItems calls notifyDataSetChanged on
        // settingAdapter.
        initViews();
        refreshMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(edogMenu));
        outState.putBoolean("menuChanged", menuChanged);
    }

    private void initViews() {
        menuList = (RecyclerView) findViewById(R.id.list);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setItemAnimator(new DefaultItemAnimator());
        menuList.setHasFixedSize(true);
        settingAdapter = new SettingAdapter();
        menuList.setAdapter(settingAdapter);

        // The GPS help row appears only for cameras that report an external GPS module; tapping it
        // opens GpsHelperActivity.
        if (getDashCam().externalGpsModule()) {
            ((TextView) findViewById(R.id.gps_help_info)).setText(R.string.dc_gps_edog_helper);
            findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(newIntent(GpsHelperActivity.class));
                }
            });
        } else {
            findViewById(R.id.gps_help).setVisibility(View.GONE);
        }
    }

    /**
     * Called after every change, so the caller always receives the latest edogMenu JSON, not just
     * the first one.
     */
    private void returnMenuResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("menu", JSON.toJSONString(edogMenu));
        setResult(RESULT_OK, resultIntent);
        menuChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu is updated only on RESULT_OK with a non-empty "edogAttr" string. The three
        // fields copied are the same ones sent when the alert screen was opened, and that screen
        // is launched only while edogMenu is non-null.
        if (requestCode == REQUEST_EDOG_ALERT && resultCode == RESULT_OK && data != null) {
            String edogAttrStr = data.getStringExtra("edogAttr");
            if (!TextUtils.isEmpty(edogAttrStr)) {
                HisiEdogAttr edogAttr = JSON.parseObject(edogAttrStr, HisiEdogAttr.class);
                edogMenu.setEdog_on(edogAttr.getEdog_on());
                edogMenu.setEdog_photo_enable(edogAttr.getEdog_photo_enable());
                edogMenu.setEdog_ratelimit_enable(edogAttr.getEdog_ratelimit_enable());
                refreshMenuItems();
                returnMenuResult();
            }
        }
    }

    /**
     * Rebuilds the rows from edogMenu. The switch row is always present; a second row is added
     * only when edog_on is exactly "1". On the five listed platforms that second row is the
     * cache-province entry if the app supports "electronic_dog_data", and the alert entry if not;
     * every other platform gets the alert entry. For example, edog_on "0" yields one row, while
     * edog_on "1" on an unlisted platform yields the switch row plus the alert row.
     */
    private void refreshMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.ELECTRONIC_DOG);

        if (edogMenu != null && !TextUtils.isEmpty(edogMenu.getEdog_on())) {
            if ("1".equals(edogMenu.getEdog_on())) {
                if ("MAI4KHisiDashCam".equals(getPlatformName()) || "Mai16HisDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName())
                        || "Mai2400HisiDashCam".equals(getPlatformName()) || "Mai2401HisiDashCam".equals(getPlatformName())) {
                    if (BaseApplication.from(this).isSupported("electronic_dog_data")) {
                        menuItems.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
                    } else {
                        menuItems.add(SettingMenu.ELECTRONIC_DOG_ALERT);
                    }
                } else {
                    menuItems.add(SettingMenu.ELECTRONIC_DOG_ALERT);
                }
            }
        }

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Only ELECTRONIC_DOG does any work; the other two cases do nothing. After the write, the
     * attributes are queried again, so edogMenu takes the values the device reports rather than
     * the value that was sent. showLoading is false when the caller is already showing the
     * spinner.
     */
    private void applySetting(final String value, final SettingMenu menu, boolean showLoading) {
        if (showLoading) {
            showCircleProgress();
        }

        switch (menu) {
            case ELECTRONIC_DOG:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        // The follow-up query runs whatever Boolean the write returned. Only an
                        // onError callback stops the chain.
                        new HisiEdogAttrRequest(ElectronicDogSettingActivity.this, new ResponseListener<HisiEdogAttr>() {
                            @Override
                            public void onResponse(HisiEdogAttr edogAttr) {
                                // The three edog fields are overwritten from the device's reply
                                // before the rows are rebuilt and the result is reissued.
                                hideCircleProgress();
                                edogMenu.setEdog_on(edogAttr.getEdog_on());
                                edogMenu.setEdog_photo_enable(edogAttr.getEdog_photo_enable());
                                edogMenu.setEdog_ratelimit_enable(edogAttr.getEdog_ratelimit_enable());
                                refreshMenuItems();
                                showSnack(getString(R.string.modify_success));
                                returnMenuResult();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // On either error path edogMenu is left unchanged, so the switch
                                // keeps showing its previous state.
                                hideCircleProgress();
                                showSnack(getString(R.string.modify_fail));
                            }
                        }).query();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValue(value);
                break;
            case ELECTRONIC_DOG_CACHE_PROVINCE:
            case ELECTRONIC_DOG_ALERT:
                break;
        }

    }

    /**
     * Holder for one row. It also acts as that row's click listener, with the behaviour for each
     * row type in onClick.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Switch and arrow visibility are reset first, because holders are recycled across row
         * types.
         */
        public void bind(int position) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            final SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case ELECTRONIC_DOG:
                    nameView.setText(R.string.dc_electronic_dog_title);
                    // When edog_on is unknown, the switch is drawn closed and gets no click
                    // listener, so it cannot be toggled.
                    if (edogMenu == null || TextUtils.isEmpty(edogMenu.getEdog_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        // Only the exact string "1" counts as on; any other value draws the switch
                        // closed.
                        switchView.setImageResource("1".equals(edogMenu.getEdog_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ELECTRONIC_DOG_ALERT:
                    nameView.setText(R.string.dc_electronic_dog_alert_title);
                    valueView.setText("");
                    if (edogMenu != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_CACHE_PROVINCE:
                    nameView.setText(R.string.electronic_dog_cache_province);
                    valueView.setText("");
                    if (edogMenu != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
            }

            // Hides the divider on the last row. With two rows, position 0 shows a divider and
            // position 1 does not.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A click arriving while the row has no adapter position, such as just after
            // notifyDataSetChanged, is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case ELECTRONIC_DOG:
                    if (edogMenu != null && !TextUtils.isEmpty(edogMenu.getEdog_on())) {
                        // The target value flips: "1" becomes "0", and any other value becomes
                        // "1".
                        final String value = "1".equals(edogMenu.getEdog_on()) ? "0" : "1";
                        // Turning off goes straight to applySetting, which shows its own spinner.
                        // Turning on shows the spinner before the GPS check, so applySetting is
                        // then called with showLoading false.
                        if ("1".equals(value)) {
                            showCircleProgress();
                            // Turning the e-dog on needs a GPS module attached
                            new GpsAttachRequest(ElectronicDogSettingActivity.this, new ResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean havaGps) {
                                    // When no GPS is reported, nothing is sent to the camera and a
                                    // one-button dialog is shown instead.
                                    if (havaGps) {
                                        applySetting(value, menu, false);
                                    } else {
                                        hideCircleProgress();
                                        MessageDialog messageDialog = new MessageDialog(ElectronicDogSettingActivity.this);
                                        messageDialog.setMessageText(getString(R.string.dc_gps_close_edog_alert));
                                        messageDialog.setSingleButton(getString(R.string.know), null);
                                        messageDialog.show();
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    hideCircleProgress();
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }).query();
                        } else {
                            applySetting(value, menu, true);
                        }
                    }
                    break;
                case ELECTRONIC_DOG_ALERT:
                    if (edogMenu != null) {
                        // Only the three edog fields are copied into a new HisiEdogAttr. It is
                        // passed as JSON under "edogAttr", the same key onActivityResult reads
                        // back.
                        HisiEdogAttr edogAttr = new HisiEdogAttr();
                        edogAttr.setEdog_on(edogMenu.getEdog_on());
                        edogAttr.setEdog_photo_enable(edogMenu.getEdog_photo_enable());
                        edogAttr.setEdog_ratelimit_enable(edogMenu.getEdog_ratelimit_enable());
                        Intent intent = newIntent(EdogAlertSettingActivity.class);
                        intent.putExtra("edogAttr", JSON.toJSONString(edogAttr));
                        startActivityForResult(intent, REQUEST_EDOG_ALERT);
                    }
                    break;
                case ELECTRONIC_DOG_CACHE_PROVINCE:
                    // Started without a request code, so onActivityResult is never called for this
                    // screen.
                    startActivity(newIntent(ElectronicDogCacheProvinceActivity.class));
                    break;
                default:
                    break;
            }
        }
    }


    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false);
            return new SettingViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }
}
