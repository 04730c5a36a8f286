/*
 * Header view that shows the current weather. After inflation it looks up its child views; once
 * setActivity supplies an activity, it shows any cached forecast, asks for location permissions,
 * locates the device, fetches a forecast, then caches and shows the result. The refreshing,
 * locate-failure and fetch-failure states share one status area whose tap action depends on the
 * state. A double tap on the weather area goes to an optional listener. refreshIfDateChanged
 * reloads when the formatted current time differs from the last shown one. setActivity must come
 * after onFinishInflate, since loading writes to the child views.
 */
package com.mibetro.midrive.app.view;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Weather;
import com.mibetro.midrive.app.weather.WeatherForecastRequest;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.listener.PoiDetailListener;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.PreferenceUtils;

import io.reactivex.functions.Action;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeWeatherHeader extends RelativeLayout {
    /**
     * The pattern comes from a string resource, and field initializers run after the
     * RelativeLayout constructor, so getResources is usable here. The same format drives both the
     * shown date and the change check.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.urgent_video_format));
    private TextView degreeText;
    private TextView degreeUnitText;
    private TextView descText;
    private TextView dateText;
    private TextView weekText;
    private TextView pm25Text;
    private ImageView iconView;
    private TextView statusText;
    private View statusContainer;
    /**
     * Set only by setActivity; loadWeather and the locate-error retry call through it.
     */
    private CustomActivity activity;
    /**
     * Coordinates from the last successful location, reused when a fetch-error tap retries without
     * locating again.
     */
    private double latitude;
    private double longitude;
    /**
     * Formatted time of the shown forecast; it stays null until showWeather runs, which keeps
     * refreshIfDateChanged inactive.
     */
    private String lastUpdateDate;
    private View weatherContainer;
    private GestureDetector gestureDetector;

    public void setOnDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public OnDoubleClickListener doubleClickListener;

    public HomeWeatherHeader(Context context) {
        super(context);
    }

    public HomeWeatherHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeWeatherHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header layout is added here, after any XML children, and initViews needs it present.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main_weather_header, this);
        initViews();
    }

    public void setActivity(CustomActivity activity) {
        this.activity = activity;
        loadWeather();
    }

    @Override
    public void setAlpha(float alpha) {
        // Applies the alpha to the weather area instead of to this view.
        weatherContainer.setAlpha(alpha);
    }

    private void loadWeather() {
        // This cache key is shared with fetchWeather; the empty-string default keeps the cast to
        // String valid when nothing is stored.
        Object object = PreferenceUtils.getPreference(getContext(), "saved.last.weather", "");
        if (!TextUtils.isEmpty((String) object)) {
            // The cached forecast is shown first so the header has content while locating and
            // fetching run.
            Weather weather = JSON.parseObject((String) object, Weather.class);
            showWeather(weather);
        }
        // If granted, locate runs; if denied, the locate error appears, and tapping it asks again.
        activity.requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                locate();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                showLocateError();
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION});
    }

    private void initViews() {
        weatherContainer = findViewById(R.id.weather);
        degreeText = (TextView) findViewById(R.id.weather_degree);
        degreeUnitText = (TextView) findViewById(R.id.weather_degree_unit);
        descText = (TextView) findViewById(R.id.weather_desc);
        dateText = (TextView) findViewById(R.id.weather_date);
        weekText = (TextView) findViewById(R.id.weather_week);
        pm25Text = (TextView) findViewById(R.id.weather_pm2);
        statusContainer = findViewById(R.id.status_container);
        iconView = (ImageView) findViewById(R.id.weather_icon);
        statusText = (TextView) findViewById(R.id.weather_status);

        // The value fields start hidden; only showWeather makes them visible.
        degreeText.setVisibility(GONE);
        degreeUnitText.setVisibility(GONE);
        descText.setVisibility(GONE);
        dateText.setVisibility(GONE);
        weekText.setVisibility(GONE);
        pm25Text.setVisibility(GONE);

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture, which
                // double-tap detection needs.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap is consumed only when a listener is set; otherwise the default
                // result is returned.
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(weatherContainer);
                    return true;
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        weatherContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the detector's result, so the weather area consumes the touches the
                // detector claims.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void locate() {
        showRefreshing();
        BaseApplication
                .from(getContext())
                .getMapManager()
                .getLocationManager(getContext())
                .startLocation(new PoiDetailListener() {
            @Override
            public void onPoiSelected(PoiDetail poi) {
                // A null result, or one where both coordinates are zero or negative, counts as
                // failure. The error is shown after one second, and the spinner keeps running
                // until then.
                if (null == poi || (poi.getLatitude() <= 0 && poi.getLongitude() <= 0)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopIconAnimation();
                            showLocateError();
                        }
                    }, 1000);
                    return;
                }
                latitude = poi.getLongitude();
                longitude = poi.getLatitude();

                fetchWeather();
            }
        }, true);
    }

    private void fetchWeather() {
        new WeatherForecastRequest(getContext(), new ResponseListener<Weather>() {
            @Override
            public void onResponse(Weather weather) {
                stopIconAnimation();
                // A response missing the object, the temperature or the description is shown as a
                // server error, not a network error.
                if (null == weather || null == weather.getTemperature() || null == weather.getDesc()) {
                    showFetchError(true);
                    return;
                }
                // Stamping the current time makes the shown date and the later
                // refreshIfDateChanged check refer to this fetch.
                weather.setCreateTime(System.currentTimeMillis());
                // Stored as JSON under the same key that loadWeather reads.
                PreferenceUtils.putPreference(getContext(), "saved.last.weather", JSON.toJSONString(weather));
                showWeather(weather);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Request failures are shown after one second, keeping the spinner visible until
                // then.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopIconAnimation();
                        showFetchError(false);
                    }
                }, 1000);
            }
        }).fetchForecast(String.valueOf(latitude), String.valueOf(longitude));
    }

    private void showFetchError(boolean isServerError) {
        descText.setVisibility(GONE);
        pm25Text.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        iconView.setImageResource(R.mipmap.ic_weather_error);
        statusText.setText(isServerError ? R.string.home_weather_server_error : R.string.home_weather_net_error);
        // The retry fetches again with the stored coordinates; it does not ask for permissions or
        // locate again.
        statusContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshing();
                fetchWeather();
            }
        });
    }

    private void showLocateError() {
        descText.setVisibility(GONE);
        pm25Text.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        iconView.setImageResource(R.mipmap.ic_weather_error);
        statusText.setText(R.string.home_weather_locate_error);
        // The retry goes back through the permission request, and a denial lands here again.
        statusContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestPermissions(new Action() {
                    @Override
                    public void run() throws Exception {
                        locate();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        showLocateError();
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION});
            }
        });
    }

    private void showRefreshing() {
        descText.setVisibility(GONE);
        pm25Text.setVisibility(GONE);
        statusContainer.setVisibility(VISIBLE);
        iconView.setImageResource(R.mipmap.ic_weather_refresh);
        statusText.setText(R.string.home_weather_refresh);
        // Taps during a refresh do nothing; the error states set a new click listener only after
        // this one is cleared.
        statusContainer.setOnClickListener(null);
        iconView.clearAnimation();
        iconView.setImageResource(R.mipmap.ic_weather_refresh);
        // One full turn about the icon's center each second, repeating until stopIconAnimation
        // clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iconView.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    private void stopIconAnimation() {
        iconView.clearAnimation();
    }

    private void showWeather(Weather weather) {
        degreeText.setVisibility(VISIBLE);
        degreeUnitText.setVisibility(VISIBLE);
        descText.setVisibility(VISIBLE);
        dateText.setVisibility(VISIBLE);
        weekText.setVisibility(VISIBLE);
        pm25Text.setVisibility(VISIBLE);
        statusContainer.setVisibility(GONE);
        degreeText.setText(weather.getTemperature() + "");
        descText.setText(weather.getDesc());
        // Without a PM2.5 value, the field is still made visible but keeps its earlier text.
        if (weather.getPm25() != null) {
            pm25Text.setText(getResources().getString(R.string.home_weather_pm, weather.getPm25() + ""));
        }
        // The date and weekday come from the forecast's creation time, not the current time, so a
        // cached forecast shows when it was fetched.
        Date date = new Date(weather.getCreateTime());
        lastUpdateDate = dateFormat.format(date);
        dateText.setText(lastUpdateDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday; a forecast created on a
        // Wednesday gives 4 and the wednesday string.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case 2:
                weekText.setText(getResources().getString(R.string.monday));
                break;
            case 3:
                weekText.setText(getResources().getString(R.string.tuesday));
                break;
            case 4:
                weekText.setText(getResources().getString(R.string.wednesday));
                break;
            case 5:
                weekText.setText(getResources().getString(R.string.thursday));
                break;
            case 6:
                weekText.setText(getResources().getString(R.string.friday));
                break;
            case 7:
                weekText.setText(getResources().getString(R.string.saturday));
                break;
            case 1:
                weekText.setText(getResources().getString(R.string.sunday));
                break;
        }
    }

    public void refreshIfDateChanged() {
        // Skipped until something has been shown. After that it reloads whenever the current time
        // formats differently from the last shown time, so how often it reloads depends on the
        // resource pattern.
        if (!TextUtils.isEmpty(lastUpdateDate)) {
            Date date = new Date();
            String lastDate = dateFormat.format(date);
            if (!lastUpdateDate.equals(lastDate)) {
                loadWeather();
            }
        }
    }

    /**
     * Receives the weather area view on a double tap.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }
}
