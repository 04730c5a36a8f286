/*
 * Fetches how many normal, point and urgent videos the logged-in user has, and shows each count. A
 * category becomes clickable only when its count is above zero. A click opens
 * CardeviceVideoPlayerActivity with the category name in the "type" extra.
 */
package com.mibetro.midrive.app.ui.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiCardvVideoCount;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.BaseActivity;

public class VideoBrowserActivity extends BaseActivity implements View.OnClickListener {
    private View mNormal;
    private View mPoint;
    private View mUrgent;
    private TextView mNormalCount;
    private TextView mPointCount;
    private TextView mUrgentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_browser);
        setTitle(getString(R.string.video));
        initView();
        initData();
    }

    private void initView() {
        mNormal = findViewById(R.id.normal);
        mPoint = findViewById(R.id.point);
        mUrgent = findViewById(R.id.urgent);
        mNormalCount = (TextView) findViewById(R.id.normal_count);
        mPointCount = (TextView) findViewById(R.id.point_count);
        mUrgentCount = (TextView) findViewById(R.id.urgent_count);
    }

    /**
     * On error only a snack is shown; no category gets a click listener, so none can be opened.
     */
    private void initData() {
        showCircleProgress();
        new ApiCardvVideoCount(this, new ResponseHandler<ApiCardvVideoCount.VideoCount>() {
            @Override
            public void onResponse(ApiCardvVideoCount.VideoCount response) {
                hideCircleProgress();
                updateView(response);
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).query(LoginManager.getInstance().getUserToken().userName);
    }

    /**
     * A count of zero or less leaves that category's text as laid out and leaves it without a
     * listener.
     */
    private void updateView(ApiCardvVideoCount.VideoCount videoCount) {
        if (videoCount.normal > 0) {
            mNormalCount.setText(String.valueOf(videoCount.normal));
            mNormal.setOnClickListener(this);
        }
        if (videoCount.point > 0) {
            mPointCount.setText(String.valueOf(videoCount.point));
            mPoint.setOnClickListener(this);
        }
        if (videoCount.urgent > 0) {
            mUrgentCount.setText(String.valueOf(videoCount.urgent));
            mUrgent.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three view ids maps to its own "type" value; any other id starts nothing.
        Intent it = new Intent(this, CardeviceVideoPlayerActivity.class);
        if (v.getId() == R.id.normal) {
            it.putExtra("type", "normal");
            startActivity(it);
        } else if (v.getId() == R.id.point) {
            it.putExtra("type", "point");
            startActivity(it);
        } else if (v.getId() == R.id.urgent) {
            it.putExtra("type", "urgent");
            startActivity(it);
        }
    }
}
