/*
 * Shows and edits two electronic-dog alert settings, photo alerts and speed-limit alerts, held in
 * one HisiEdogAttr that arrives as JSON in the "edogAttr" intent extra or comes back from saved
 * state. Each row turns the stored value into a display name through parallel name and value
 * resource arrays. Tapping a row opens a single-choice dialog. A changed choice goes to the device
 * through SetFourOptions, and only a confirmed reply updates the local attr, redraws the row and
 * sets RESULT_OK with the new JSON. The adapter, the holder, the dialogs and the request callbacks
 * all read and write the same hisiEdogAttr and menus fields.
 */
package com.mibetro.dashcam.ui.activity.hisi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.request2.SetFourOptions;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EdogAlertSettingActivity extends BaseDeviceActivity {

    private EdogMenuAdapter adapter;
    private RecyclerView recyclerView;

    private HisiEdogAttr hisiEdogAttr;
    /**
     * Set once any change has been confirmed. It is written to the saved-state bundle so a
     * recreated instance calls returnEdogAttr again in onCreate.
     */
    private boolean edogChanged;
    /**
     * Parallel arrays: photoNames[i] is the label shown for photoValues[i]. The index lookups and
     * the dialogs rely on both arrays having the same length and order; the same holds for the
     * rate-limit pair.
     */
    private String[] photoNames, photoValues;
    private String[] ratelimitNames, ratelimitValues;

    /**
     * The list order fixes the row order, and adapter positions index straight into this list.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_electronic_dog_alert_title));

        String edogAttrStr = null;
        // Saved state wins over the intent, so a recreated screen keeps edits confirmed earlier
        // instead of going back to the values it was launched with.
        if (savedInstanceState != null) {
            edogAttrStr = savedInstanceState.getString("edogAttr", "");
        } else {
            edogAttrStr = getIntent().getStringExtra("edogAttr");
        }
        // With no JSON, hisiEdogAttr stays null; both rows then show empty text and get no click
        // listener.
        if (!TextUtils.isEmpty(edogAttrStr)) {
            hisiEdogAttr = JSON.parseObject(edogAttrStr, HisiEdogAttr.class);
        }
        // This can run before the arrays are loaded because returnEdogAttr only serialises
        // hisiEdogAttr.
        if (savedInstanceState != null && savedInstanceState.getBoolean("edogChanged")) {
            returnEdogAttr();
        }

        photoNames = getResources().getStringArray(R.array.edog_photo_names);
        photoValues = getResources().getStringArray(R.array.hisi_edog_photo_values);
        ratelimitNames = getResources().getStringArray(R.array.edog_ratelimit_names);
        ratelimitValues = getResources().getStringArray(R.array.hisi_edog_ratelimit_values);

        // Photo is row 0 and rate limit is row 1; updateSetting finds these positions again with
        // indexOf.
        menus.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
        menus.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);

        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialised as JSON so onCreate can parse it back into a HisiEdogAttr.
        outState.putString("edogAttr", JSON.toJSONString(hisiEdogAttr));
        outState.putBoolean("edogChanged", edogChanged);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new EdogMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds no data of its own; the row count and content come from the outer menus list and
     * hisiEdogAttr.
     */
    public class EdogMenuAdapter extends RecyclerView.Adapter<EdogMenuViewHolder> {

        @Override
        public void onBindViewHolder(final EdogMenuViewHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public EdogMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EdogMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Acts as its own click listener, registered in bind only while the row has a value, so rows
     * with no value ignore taps.
     */
    public class EdogMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, valueView;
        View arrowView, dividerView;

        public EdogMenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bind(int position) {
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    titleView.setText(R.string.dc_electronic_dog_photo_title);
                    // The value is turned into an index, and an unknown value falls back to index
                    // 0. For example, a value missing from photoValues shows photoNames[0].
                    if (hisiEdogAttr != null && !TextUtils.isEmpty(hisiEdogAttr.getEdog_photo_enable())) {
                        valueView.setText(photoNames[indexOfPhotoValue(hisiEdogAttr.getEdog_photo_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        // The listener is cleared explicitly because recycled holders could still
                        // carry the one set by an earlier bind.
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    titleView.setText(R.string.dc_electronic_dog_ratelimit_title);
                    if (hisiEdogAttr != null && !TextUtils.isEmpty(hisiEdogAttr.getEdog_ratelimit_enable())) {
                        valueView.setText(ratelimitNames[indexOfRatelimitValue(hisiEdogAttr.getEdog_ratelimit_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }

            // Hides the divider on the last row. With two menus, position 0 shows it and position
            // 1 hides it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured in bind, so it matches the
            // adapter's current layout.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    // Repeats bind's condition, so a dialog opens only when there is a current
                    // value to preselect.
                    if (hisiEdogAttr != null && !TextUtils.isEmpty(hisiEdogAttr.getEdog_photo_enable())) {
                        final int selectedIndex = indexOfPhotoValue(hisiEdogAttr.getEdog_photo_enable());
                        SelectListDialog dialog = new SelectListDialog(EdogAlertSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_electronic_dog_photo_title));
                        dialog.setSingleChoiceItems(Arrays.asList(photoNames), selectedIndex);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                // Picking the value already stored sends no request and just shows
                                // the success message.
                                if (!photoValues[pos].equals(hisiEdogAttr.getEdog_photo_enable())) {
                                    updateSetting(photoValues[pos], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    if (hisiEdogAttr != null && !TextUtils.isEmpty(hisiEdogAttr.getEdog_ratelimit_enable())) {
                        final int selectedIndex = indexOfRatelimitValue(hisiEdogAttr.getEdog_ratelimit_enable());
                        SelectListDialog dialog = new SelectListDialog(EdogAlertSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_electronic_dog_ratelimit_title));
                        dialog.setSingleChoiceItems(Arrays.asList(ratelimitNames), selectedIndex);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                if (!ratelimitValues[pos].equals(hisiEdogAttr.getEdog_ratelimit_enable())) {
                                    updateSetting(ratelimitValues[pos], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Linear search through photoValues. It returns 0 when nothing matches, including a null
     * value, because equals(null) is false.
     */
    public int indexOfPhotoValue(String value) {
        for (int i = 0; i < photoValues.length; i++) {
            if (photoValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over ratelimitValues, with the same fallback to index 0.
     */
    public int indexOfRatelimitValue(String value) {
        for (int i = 0; i < ratelimitValues.length; i++) {
            if (ratelimitValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows a progress indicator first. Every callback path, whether success, failure or error,
     * hides it again.
     */
    private void updateSetting(final String value, final SettingMenu menu) {
        showCircleProgress();
        // The row position is captured before the asynchronous request so the callback can refresh
        // just that row.
        final int position = menus.indexOf(menu);
        switch (menu) {
            case ELECTRONIC_DOG_PHOTO:
                // The photo setting is sent through SetFourOptions.sendValueTwo, while the rate
                // limit below uses sendValueThree.
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            // The local attr changes only after the device reports success, so the
                            // row never shows a value the device rejected.
                            hisiEdogAttr.setEdog_photo_enable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            // Sets the activity result after each confirmed change, so the caller
                            // always gets the latest attr.
                            returnEdogAttr();
                        } else {
                            // A false reply leaves hisiEdogAttr and the row unchanged.
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValueTwo(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            hisiEdogAttr.setEdog_ratelimit_enable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnEdogAttr();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValueThree(value);
                break;
            default:
                break;
        }
    }

    /**
     * Called after every confirmed change, and again when the screen is recreated after one, so
     * the caller receives the latest attr. If nothing
     * changed, no result is set and the default RESULT_CANCELED applies.
     */
    private void returnEdogAttr() {
        Intent intent = new Intent();
        intent.putExtra("edogAttr", JSON.toJSONString(hisiEdogAttr));
        setResult(Activity.RESULT_OK, intent);
        // Recorded so onSaveInstanceState keeps it and a recreated screen sets the result again.
        edogChanged = true;
    }
}
