/*
 * Shows a two-option chooser between a hidden and a standard map style, and reports the choice as
 * an int mode (0 hidden, 1 standard). The constructor stores the starting mode, and onBindWindow
 * looks up the views and highlights that option. Tapping an option repaints both options and
 * updates the mode. The confirm button passes the current mode to the listener, then closes the
 * dialog.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class MapStyleDialog extends BaseDialog implements View.OnClickListener {

	private MapStyleListener listener;
	private ImageView deleteButton;
	private TextView sureButton;
	private RelativeLayout hiddenLayout, standardLayout;
	private ImageView hiddenIcon, standardIcon;
	private TextView hiddenText, standardText;
	private Context context;
	/**
	 * Static, so one value is shared by every instance; each constructor call and each option tap
	 * overwrites it.
	 */
	private static int mode;

	public MapStyleDialog(Context context, int mode, MapStyleListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
		MapStyleDialog.mode = mode;
	}
	/**
	 * Marks the hidden option as chosen with the selected icon and accent color, and makes only
	 * the other option clickable, so tapping the chosen one again does nothing.
	 */
	private void selectHidden() {
		hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location_selected);
		standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
		hiddenText.setTextColor(Color.parseColor("#32BAC0"));
		standardText.setTextColor(Color.parseColor("#666666"));
		hiddenLayout.setClickable(false);
		standardLayout.setClickable(true);
	}

	private void selectStandard() {
		standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map_selected);
		hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
		standardText.setTextColor(Color.parseColor("#32BAC0"));
		hiddenText.setTextColor(Color.parseColor("#666666"));
		standardLayout.setClickable(false);
		hiddenLayout.setClickable(true);
	}


	@Override
	public void onBindWindow(Window window) {
		deleteButton = (ImageView) window.findViewById(R.id.iv_delete);
		hiddenIcon = (ImageView) window.findViewById(R.id.iv_hidden);
		standardIcon = (ImageView) window.findViewById(R.id.iv_standard);
		hiddenLayout = (RelativeLayout) window.findViewById(R.id.rl_hidden);
		standardLayout = (RelativeLayout) window.findViewById(R.id.rl_standard);
		hiddenText = (TextView) window.findViewById(R.id.tv_hidden);
		standardText = (TextView) window.findViewById(R.id.tv_standard);
		sureButton = (TextView)window.findViewById(R.id.tv_sure);

		deleteButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		hiddenLayout.setOnClickListener(this);
		standardLayout.setOnClickListener(this);

		// A mode other than 0 or 1 skips both highlight calls, so neither option is marked by this
		// code.
		if(mode == 0){
			selectHidden();
		}else if(mode == 1){
			selectStandard();
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_delete:
				dismiss();
				break;
			case R.id.tv_sure:
				if (listener != null) {
					// Reports the mode last set by the constructor or an option tap; with no
					// listener the dialog just closes.
					listener.onMapStyleSelected(mode);
				}
				dismiss();
				break;
			case R.id.rl_hidden:
				selectHidden();
				mode = 0;
				break;
			case R.id.rl_standard:
				selectStandard();
				mode = 1;
				break;
			default:
				break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_choose_map_style;
	}

	public interface MapStyleListener {
		void onMapStyleSelected(int mode);
	}
}
