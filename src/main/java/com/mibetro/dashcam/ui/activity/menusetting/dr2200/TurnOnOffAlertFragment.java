/*
 * Manages the boot and power-off voice prompts of a dash cam as rows in a setting list. Each
 * prompt has an on/off switch row, plus a custom-text row that appears only while that prompt is
 * enabled. Values come from the host activity's HisiMenu voice_prompt. Each change, whether a
 * toggle or custom text typed into an edit dialog, goes out as a four-part request: boot flag,
 * boot text, power-off flag, power-off text. Only on a confirmed response is the local menu
 * updated, the row list rebuilt, and the activity notified through returnMenuResult.
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetVoicePromptRequest;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListFragment;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;

public class TurnOnOffAlertFragment extends SettingListFragment {

    private TurnOnOffAlertActivity activity;
    private HisiMenu menu;

    private AlertSettingAdapter adapter;
    /**
     * These ints only choose between the boot prompt (onValue) and the power-off prompt
     * (offValue). They are not the "1"/"0" strings sent to the device.
     */
    private final int onValue = 1;
    private final int offValue = 0;

    private final static String KEY_TURN_ON_TIP_SWITCH = "turn_on_tip_switch";
    private final static String KEY_TURN_ON_INDIVIDUATION_INPUT = "turn_on_individuation_input";
    private final static String KEY_TURN_OFF_TIP_SWITCH = "turn_off_tip_switch";
    private final static String KEY_TURN_OFF_INDIVIDUATION_INPUT = "turn_off_individuation_input";


    public static TurnOnOffAlertFragment newInstance() {
        TurnOnOffAlertFragment fragment = new TurnOnOffAlertFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads activity.hisiMenu, so it depends on onAttach having run first, which onCreate
     * guarantees.
     */
    private void initData3(){
        adapter = new AlertSettingAdapter();
        menu = activity.hisiMenu;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TurnOnOffAlertActivity, or this cast throws ClassCastException.
        activity = (TurnOnOffAlertActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData3();
    }

    @Override
    public void initData() {
        super.initData();
        _mActivity.setTitle(getString(R.string.dc_turn_on_off_alert_title));
        topImage.setImageResource(R.mipmap.ic_turnonoff_tip);
        topText.setText(R.string.dc_turn_on_off_alert_desc);
    }

    @Override
    protected SettingListAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void setupListeners() {
        // Rows come in a fixed order: the boot switch, its custom-text row if boot is enabled, the
        // power-off switch, then its custom-text row if power-off is enabled. Clearing first keeps
        // repeat calls from duplicating rows.
        items.clear();
        items.add(KEY_TURN_ON_TIP_SWITCH);
        if (isVoicePromptEnabled(onValue)) {
            items.add(KEY_TURN_ON_INDIVIDUATION_INPUT);
        }
        items.add(KEY_TURN_OFF_TIP_SWITCH);
        if (isVoicePromptEnabled(offValue)) {
            items.add(KEY_TURN_OFF_INDIVIDUATION_INPUT);
        }
    }

    /**
     * Returns true only for an existing voice_prompt whose matching flag is exactly "1". For
     * example, type 0 with poweroff_audio_enable "0", or a null menu, gives false, which hides
     * that custom-text row.
     */
    private boolean isVoicePromptEnabled(int type) {
        if (menu == null) {
            return false;
        }
        if (menu.getVoice_prompt() == null) {
            return false;
        }
        HisiMenu.VoicePrompt voicePrompt = menu.getVoice_prompt();
        if (type == onValue && "1".equals(voicePrompt.getBoot_audio_enable())) {
            return true;
        } else if (type == offValue && "1".equals(voicePrompt.getPoweroff_audio_enable())) {
            return true;
        }
        return false;
    }

    // An empty enable flag leaves that prompt (boot or power-off) unchanged
    private void saveVoicePrompt(int position, final String on, final String boot, final String off, final String shutdown) {
        // The boot and power-off values are sent together in one request, and the local menu is
        // only changed once the device answers true.
        SetVoicePromptRequest saveItem = new SetVoicePromptRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean resp) {
                hideCircleProgress();
                if (resp) {
                    HisiMenu.VoicePrompt voicePrompt = menu.getVoice_prompt();
                    // Only one side is applied per response, and the boot flag is checked first.
                    // Every caller here fills exactly one of the two enable flags.
                    if (!TextUtils.isEmpty(on)) {
                        voicePrompt.setBoot_audio_enable(on);
                        // Text is stored only when enabling. Turning a prompt off keeps its old
                        // text in the local menu.
                        if ("1".equals(on)) {
                            voicePrompt.setBoot_audio_text(boot);
                        }
                    } else if (!TextUtils.isEmpty(off)) {
                        voicePrompt.setPoweroff_audio_enable(off);
                        if ("1".equals(off)) {
                            voicePrompt.setPoweroff_audio_text(shutdown);
                        }
                    }

                    // Rebuilding the items shows or hides the custom-text rows. The rebind then
                    // redraws each switch from the updated enable flag.
                    setupListeners();
                    adapter.notifyDataSetChanged();
                    activity.returnMenuResult();
                    showSnack(getString(R.string.modify_success));
                } else {
                    showSnack(getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });
        saveItem.sendQuad(on,boot,off,shutdown);
    }

    private void showInputDialog(String title, String hint, final int type) {
        FieldEditDialog fieldEditDialog = new FieldEditDialog(activity);
        fieldEditDialog.setDialogTitle(title);
        fieldEditDialog.setHint(hint);
        // Custom prompt text is limited to 20 characters.
        fieldEditDialog.setMaxLength(20);
        fieldEditDialog.setListener(text -> {
            // Empty input is dropped without sending anything. Non-empty text turns the prompt on
            // and saves the text in the same request.
            if (!TextUtils.isEmpty(text)) {
                if (type == onValue) {
                    saveVoicePrompt(-1, "1", text, "", "");
                } else if (type == offValue) {
                    saveVoicePrompt(-1, "", "", "1", text);
                }
            }
        });
        fieldEditDialog.show();
    }

    private class AlertSettingAdapter extends SettingListAdapter<String> {

        public AlertSettingAdapter() {
            super(TurnOnOffAlertFragment.this.items);
        }


        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(SettingViewHolder holder, String item, int position) {
            // The divider is shown on every row kind.
            holder.setVisibility(R.id.divide, View.VISIBLE);
            switch (item) {
                case KEY_TURN_ON_TIP_SWITCH:
                    holder.setText(R.id.name, getString(R.string.dc_turn_on_tip));
                    if (menu != null && menu.getVoice_prompt() != null) {
                        final HisiMenu.VoicePrompt voicePrompt = menu.getVoice_prompt();
                        // enable is captured when the row is bound. The rebind after a successful
                        // save gives the click handler the new value.
                        final String enable = voicePrompt.getBoot_audio_enable();
                        holder.setVisibility(R.id.list_arrow, View.GONE)
                              .setVisibility(R.id.btn_switch, View.VISIBLE)
                              .setImage(R.id.btn_switch, "1".equals(enable) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close)
                              .setClickListener(R.id.setting_ll, view -> {
                                  // Turning the prompt off sends "0" with empty text. Turning it
                                  // on sends "1" with a default hint string as the prompt text.
                                  if ("1".equals(enable)) {
                                      saveVoicePrompt(position, "0", "", "", "");
                                  } else {
                                      saveVoicePrompt(position, "1", getString(R.string.dc_turn_on_send_hint), "", "");
                                  }
                              });
                    } else {
                        // Without voice prompt data, the switch shows as closed and the click
                        // listener is cleared, so tapping the row does nothing.
                        holder.setImage(R.id.btn_switch, R.mipmap.dc_ic_switch_close)
                              .setClickListener(R.id.setting_ll, (View.OnClickListener) null);
                    }
                    break;
                case KEY_TURN_ON_INDIVIDUATION_INPUT:
                    // Holders are reused across row kinds, so each branch sets both the arrow and
                    // the switch visibility explicitly. Here the arrow is shown and the switch is
                    // hidden.
                    holder.setText(R.id.name, getString(R.string.dc_turn_customization_tip))
                          .setVisibility(R.id.list_arrow, View.VISIBLE)
                          .setVisibility(R.id.btn_switch, View.GONE)
                          .setClickListener(R.id.setting_ll, view -> {
                              showInputDialog(getString(R.string.dc_turn_on_customization_input_title),getString(R.string.dc_turn_on_hint),onValue);
                          });
                    break;
                case KEY_TURN_OFF_TIP_SWITCH:
                    holder.setText(R.id.name, getString(R.string.dc_turn_off_tip));
                    if (menu != null && menu.getVoice_prompt() != null) {
                        final HisiMenu.VoicePrompt voicePrompt = menu.getVoice_prompt();
                        final String enable = voicePrompt.getPoweroff_audio_enable();
                        holder.setVisibility(R.id.list_arrow, View.GONE)
                              .setVisibility(R.id.btn_switch, View.VISIBLE)
                              .setImage(R.id.btn_switch, "1".equals(enable) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close)
                              .setClickListener(R.id.setting_ll, view -> {
                                  // Mirrors the boot switch, but uses the power-off fields of the
                                  // request. The boot flag is left empty, so the boot prompt stays
                                  // as it is.
                                  if ("1".equals(enable)) {
                                      saveVoicePrompt(position, "", "", "0", "");
                                  } else {
                                      saveVoicePrompt(position, "", "", "1", getString(R.string.dc_turn_off_send_hint));
                                  }
                              });
                    } else {
                        holder.setImage(R.id.btn_switch, R.mipmap.dc_ic_switch_close)
                              .setClickListener(R.id.setting_ll, (View.OnClickListener) null);
                    }
                    break;
                case KEY_TURN_OFF_INDIVIDUATION_INPUT:
                    holder.setText(R.id.name, getString(R.string.dc_turn_customization_tip))
                          .setVisibility(R.id.list_arrow, View.VISIBLE)
                          .setVisibility(R.id.btn_switch, View.GONE)
                          .setClickListener(R.id.setting_ll, view -> {
                              // Opens the same edit dialog with offValue, so confirmed text
                              // enables the power-off prompt and saves that text.
                              showInputDialog(getString(R.string.dc_turn_off_customization_input_title),getString(R.string.dc_turn_off_hint),offValue);
                          });
                    break;
                default:
                    break;
            }
        }
    }
}
