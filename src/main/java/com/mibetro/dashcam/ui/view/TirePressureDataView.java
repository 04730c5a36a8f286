/*
 * Shows one sensor reading as digit images: pressure in large digits with a dot, and temperature
 * in small digits with a minus sign and a unit image. Each value switches to warning artwork when
 * one of its low or high flags is "1". The constructor inflates the layout and caches the child
 * views, and updateSensorData sets them all from the reading. Placeholder views stand in when
 * pressure is "0" or temperature is empty.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;

public class TirePressureDataView extends RelativeLayout {

    private ImageView pressure10Image, pressure1Image, pressureDotImage, pressureNegativeImage;
    private TextView pressureUnitText;
    private ImageView temperatureIcon;
    private View temperatureContent;
    private View temperatureNegativeView;
    private ImageView temperature100Image, temperature10Image, temperature1Image;
    private ImageView temperatureUnitImage;

    /**
     * empty1 and empty2 replace the pressure digits when pressure is "0", and empty3 replaces the
     * temperature digits when temperature is empty.
     */
    private View empty1, empty2, empty3;

    public TirePressureDataView(Context context) {
        this(context, null);
    }

    public TirePressureDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TirePressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tire_pressure_data, this);

        pressure10Image = (ImageView) findViewById(R.id.pressure_digital_10);
        pressure1Image = (ImageView) findViewById(R.id.pressure_digital_1);
        pressureDotImage = (ImageView) findViewById(R.id.pressure_digital_dot);
        pressureNegativeImage = (ImageView) findViewById(R.id.pressure_digital_negative);
        pressureUnitText = (TextView) findViewById(R.id.pressure_unit);

        temperatureIcon = (ImageView) findViewById(R.id.temperature_icon);
        temperatureContent = findViewById(R.id.temperature_digital_content);
        temperatureNegativeView = findViewById(R.id.temperature_negative);
        temperature100Image = (ImageView) findViewById(R.id.temperature_digital_100);
        temperature10Image = (ImageView) findViewById(R.id.temperature_digital_10);
        temperature1Image = (ImageView) findViewById(R.id.temperature_digital_1);
        temperatureUnitImage = (ImageView) findViewById(R.id.temperature_unit);

        empty1 = findViewById(R.id.empty_1);
        empty2 = findViewById(R.id.empty_2);
        empty3 = findViewById(R.id.empty_3);
    }

    /**
     * In each half, both branches set the visibility of the same views, so any reading can follow
     * any other in this view without leaving stale digits.
     */
    public void updateSensorData(PressureTempBattery.SensorData data) {
        // Exactly "0" means no reading. Any other pressure, null included, goes to
        // Integer.parseInt and must be a decimal integer, or a NumberFormatException is thrown.
        if ("0".equals(data.pressure)) {
            empty1.setVisibility(VISIBLE);
            empty2.setVisibility(VISIBLE);
            pressure10Image.setVisibility(GONE);
            pressure1Image.setVisibility(GONE);
            pressureDotImage.setVisibility(GONE);
            pressureNegativeImage.setVisibility(GONE);
            pressureUnitText.setTextColor(getResources().getColor(R.color.white));
        } else {
            empty1.setVisibility(GONE);
            empty2.setVisibility(GONE);
            boolean isWarn = "1".equals(data.lowPressure) || "1".equals(data.highPressure);
            // The raw value is divided by 10 and shown as hundreds, tens and ones digits plus the
            // dot. "2530" gives 253 and shows 2, 5 and 3; "530" gives 53, so the hundreds image is
            // hidden and only 5 and 3 show.
            int pressureValue = Integer.parseInt(data.pressure) / 10;
            int part = 100;
            int partValue = pressureValue / part;
            if (partValue > 0) {
                pressure10Image.setVisibility(VISIBLE);
                pressure10Image.setImageResource(getDigitImageRes(partValue, true, isWarn));
            } else {
                pressure10Image.setVisibility(GONE);
            }

            part = 10;
            partValue = pressureValue / part % 10;
            pressure1Image.setVisibility(VISIBLE);
            pressure1Image.setImageResource(getDigitImageRes(partValue, true, isWarn));
            pressureDotImage.setVisibility(VISIBLE);
            pressureDotImage.setImageResource(isWarn ? R.mipmap.ic_digital_yellow_dot : R.mipmap.ic_digital_dot);
            partValue = pressureValue % 10;
            pressureNegativeImage.setVisibility(VISIBLE);
            pressureNegativeImage.setImageResource(getDigitImageRes(partValue, true, isWarn));

            pressureUnitText.setTextColor(isWarn?Color.parseColor("#f6d11d") : getResources().getColor(R.color.white));
        }

        // TextUtils.isEmpty counts both null and "" as no temperature.
        if (TextUtils.isEmpty(data.temperature)) {
            empty3.setVisibility(VISIBLE);
            temperatureContent.setVisibility(GONE);
            temperatureNegativeView.setVisibility(GONE);
            temperature100Image.setVisibility(GONE);
            temperature10Image.setVisibility(GONE);
            temperature1Image.setVisibility(GONE);

            // With no temperature, the icon and unit go back to normal artwork whatever the
            // warning flags hold.
            temperatureIcon.setImageResource(R.mipmap.ic_temperature);
            temperatureUnitImage.setImageResource(R.mipmap.ic_celsius);
        } else {
            empty3.setVisibility(GONE);
            temperatureContent.setVisibility(VISIBLE);
            boolean isWarn = "1".equals(data.lowTemperature) || "1".equals(data.highTemperature);
            // INVISIBLE keeps the sign's space in the layout for values that are not negative,
            // unlike GONE.
            temperatureNegativeView.setVisibility(!TextUtils.isEmpty(data.temperature) && Integer.parseInt(data.temperature) < 0 ? VISIBLE : INVISIBLE);
            // Digits come from the absolute value; temperatureValue is the hundreds digit and is
            // shown only when it is not 0.
            int temperatureValue = Math.abs(Integer.parseInt(data.temperature)) / 100;
            if (temperatureValue > 0) {
                temperature100Image.setVisibility(VISIBLE);
                temperature100Image.setImageResource(getDigitImageRes(temperatureValue, false, isWarn));
            } else {
                temperature100Image.setVisibility(GONE);
            }

            // The tens digit is hidden only as a leading zero: 105 shows 1, 0 and 5, -23 shows the
            // sign, 2 and 3, and 7 shows only 7.
            if (temperatureValue > 0 || Math.abs(Integer.parseInt(data.temperature)) / 10 % 10 > 0 ) {
                temperature10Image.setVisibility(VISIBLE);
                temperature10Image.setImageResource(getDigitImageRes(Math.abs(Integer.parseInt(data.temperature)) / 10 % 10, false, isWarn));
            }else {
                temperature10Image.setVisibility(GONE);
            }

            temperature1Image.setVisibility(VISIBLE);
            temperature1Image.setImageResource(getDigitImageRes(Math.abs(Integer.parseInt(data.temperature)) % 10, false, isWarn));

            // A temperature warning swaps the icon and unit images, while a pressure warning
            // recolours the unit text.
            if (isWarn) {
                temperatureIcon.setImageResource(R.mipmap.ic_temperature_warn);
                temperatureUnitImage.setImageResource(R.mipmap.ic_celsius_warn);
            } else {
                temperatureIcon.setImageResource(R.mipmap.ic_temperature);
                temperatureUnitImage.setImageResource(R.mipmap.ic_celsius);
            }
        }
    }

    /**
     * Picks large or small, normal or warning artwork for a digit; 0, negatives and any value
     * above 9 fall to default and get a 0 image.
     */
    private int getDigitImageRes(int digit, boolean isBigSize, boolean warn) {
        switch (digit) {
            case 1:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_1 : R.mipmap.ic_digital_1;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_1 : R.mipmap.ic_digital_s_1;
                }
            case 2:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_2 : R.mipmap.ic_digital_2;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_2 : R.mipmap.ic_digital_s_2;
                }
            case 3:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_3 : R.mipmap.ic_digital_3;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_3 : R.mipmap.ic_digital_s_3;
                }
            case 4:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_4 : R.mipmap.ic_digital_4;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_4 : R.mipmap.ic_digital_s_4;
                }
            case 5:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_5 : R.mipmap.ic_digital_5;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_5 : R.mipmap.ic_digital_s_5;
                }
            case 6:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_6 : R.mipmap.ic_digital_6;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_6 : R.mipmap.ic_digital_s_6;
                }
            case 7:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_7 : R.mipmap.ic_digital_7;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_7 : R.mipmap.ic_digital_s_7;
                }
            case 8:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_8 : R.mipmap.ic_digital_8;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_8 : R.mipmap.ic_digital_s_8;
                }
            case 9:
                if (isBigSize) {
                    return warn ? R.mipmap.ic_digital_yellow_9 : R.mipmap.ic_digital_9;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_9 : R.mipmap.ic_digital_s_9;
                }
            default:
                if (isBigSize) {
                    return warn ? R.mipmap.dc_ic_digital_yellow_0 : R.mipmap.ic_digital_0;
                } else {
                    return warn ? R.mipmap.ic_digital_s_yellow_0 : R.mipmap.ic_digital_s_0;
                }
        }
    }
}
