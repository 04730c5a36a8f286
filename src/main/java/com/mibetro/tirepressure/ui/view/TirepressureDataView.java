/*
 * Shows one tire sensor's pressure and temperature as rows of digit images and switches to yellow
 * glyphs when a warning flag is set. setSensor stores the sensor but redraws only after
 * onFinishInflate has looked up the child views. onFinishInflate redraws for a sensor set earlier,
 * so the two can happen in either order. updateDisplay chooses placeholders or digits for each
 * value, and getDigitResource maps each digit, size and warning state to a drawable.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.TirePressureSensor;

public class TirepressureDataView extends RelativeLayout {

    private TirePressureSensor sensor;
    /**
     * Set in onFinishInflate. Before that the child view fields are null, so updateDisplay must
     * not run.
     */
    private boolean inflated;

    /**
     * Pressure row: tens digit, ones digit, decimal dot, then pressureNegativeImage, which holds
     * the tenths digit.
     */
    private ImageView pressureTensImage;
    private ImageView pressureOnesImage;
    private ImageView pressureDotImage;
    private ImageView pressureNegativeImage;
    private TextView pressureUnitText;
    private ImageView temperatureIcon;
    private View temperatureContent;
    private View temperatureNegativeImage;
    /**
     * Temperature row: minus sign, then the hundreds, tens and ones digits of the absolute value.
     */
    private ImageView temperatureHundredsImage;

    private ImageView temperatureTensImage;
    private ImageView temperatureOnesImage;
    private ImageView temperatureUnitImage;

    /**
     * Placeholders shown instead of digits when a value is missing or the sensor is not valid.
     */
    private View pressureEmptyFirst;
    private View pressureEmptySecond;
    private View temperatureEmpty;

    public TirepressureDataView(Context context) {
        super(context);
    }

    public TirepressureDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TirepressureDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * May be called before inflation; the sensor is then kept and drawn by onFinishInflate.
     */
    public void setSensor(TirePressureSensor sensor) {
        this.sensor = sensor;
        if (inflated) {
            updateDisplay();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        pressureTensImage = (ImageView) findViewById(R.id.pressure_digital_10);
        pressureOnesImage = (ImageView) findViewById(R.id.pressure_digital_1);
        pressureDotImage = (ImageView) findViewById(R.id.pressure_digital_dot);
        pressureNegativeImage = (ImageView) findViewById(R.id.pressure_digital_negative);
        pressureUnitText = (TextView) findViewById(R.id.pressure_unit);

        temperatureIcon = (ImageView) findViewById(R.id.temperature_icon);
        temperatureContent = findViewById(R.id.temperature_digital_content);
        temperatureNegativeImage = findViewById(R.id.temperature_negative);
        temperatureHundredsImage = (ImageView) findViewById(R.id.temperature_digital_100);
        temperatureTensImage = (ImageView) findViewById(R.id.temperature_digital_10);
        temperatureOnesImage = (ImageView) findViewById(R.id.temperature_digital_1);
        temperatureUnitImage = (ImageView) findViewById(R.id.temperature_unit);

        pressureEmptyFirst = findViewById(R.id.empty_1);
        pressureEmptySecond = findViewById(R.id.empty_2);
        temperatureEmpty = findViewById(R.id.empty_3);
        if (sensor != null) {
            updateDisplay();
        }
    }

    private void updateDisplay() {
        // The sensor counts as valid only when getInvaild() is exactly 0. A null or any other
        // value shows placeholders for both pressure and temperature and resets the unit color and
        // icons to their normal state.
        if (sensor == null || sensor.getInvaild() == null || sensor.getInvaild() != 0) {
            pressureEmptyFirst.setVisibility(View.VISIBLE);
            pressureEmptySecond.setVisibility(View.VISIBLE);
            temperatureEmpty.setVisibility(View.VISIBLE);
            pressureTensImage.setVisibility(View.GONE);
            pressureOnesImage.setVisibility(View.GONE);
            pressureDotImage.setVisibility(View.GONE);
            pressureNegativeImage.setVisibility(View.GONE);
            temperatureContent.setVisibility(View.GONE);
            temperatureHundredsImage.setVisibility(View.GONE);
            temperatureTensImage.setVisibility(View.GONE);
            temperatureOnesImage.setVisibility(View.GONE);
            pressureUnitText.setTextColor(getResources().getColor(R.color.white));
            temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
            temperatureUnitImage.setImageResource(R.mipmap.tp_ic_celsius);
            return;
        }


        // Pressure and temperature are handled separately, so one can show placeholders while the
        // other shows digits.
        if (sensor.getPressure() == null) {
            pressureEmptyFirst.setVisibility(View.VISIBLE);
            pressureEmptySecond.setVisibility(View.VISIBLE);
            pressureTensImage.setVisibility(View.GONE);
            pressureOnesImage.setVisibility(View.GONE);
            pressureDotImage.setVisibility(View.GONE);
            pressureNegativeImage.setVisibility(View.GONE);
            pressureUnitText.setTextColor(getResources().getColor(R.color.white));
        } else {
            pressureEmptyFirst.setVisibility(View.GONE);
            pressureEmptySecond.setVisibility(View.GONE);
            // A pressure warning needs the low or high flag to equal 1; null flags count as no
            // warning.
            boolean warning = ((sensor.getLP() != null && sensor.getLP() == 1) || (sensor.getHP() != null && sensor.getHP() == 1));

            // Pressure is shown with one decimal place: tens, ones, dot, tenths
            if (sensor.getPressure() / 100 > 0) {
                pressureTensImage.setVisibility(View.VISIBLE);
                pressureTensImage.setImageResource(getDigitResource(sensor.getPressure() / 100, true, warning));
            } else {
                pressureTensImage.setVisibility(View.GONE);
            }
            // Example: pressure 235 shows 2, 3, dot, 5 as 23.5. Pressure 25 hides the tens digit
            // and shows 2.5. Pressure 5 shows 0.5, because the ones digit always stays visible.
            pressureOnesImage.setVisibility(View.VISIBLE);
            pressureOnesImage.setImageResource(getDigitResource((sensor.getPressure() / 10) % 10, true, warning));
            pressureDotImage.setVisibility(View.VISIBLE);
            pressureDotImage.setImageResource(warning ? R.mipmap.tp_ic_digital_yellow_dot : R.mipmap.tp_ic_digital_dot);

            pressureNegativeImage.setVisibility(View.VISIBLE);
            // The tenths digit goes into pressureNegativeImage.
            pressureNegativeImage.setImageResource(getDigitResource(sensor.getPressure() % 10, true, warning));
            // During a warning the unit text turns yellow along with the digits.
            pressureUnitText.setTextColor(warning ? getResources().getColor(R.color.tp_text_color_yellow) : getResources().getColor(R.color.white));
        }

        // A missing temperature hides the digit area and the minus sign and restores the normal
        // icon and unit images.
        if (sensor.getTemperature() == null) {
            temperatureEmpty.setVisibility(View.VISIBLE);
            temperatureContent.setVisibility(View.GONE);
            temperatureNegativeImage.setVisibility(View.GONE);
            temperatureHundredsImage.setVisibility(View.GONE);
            temperatureTensImage.setVisibility(View.GONE);
            temperatureOnesImage.setVisibility(View.GONE);
            temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
            temperatureUnitImage.setImageResource(R.mipmap.tp_ic_celsius);
        } else {
            temperatureEmpty.setVisibility(View.GONE);
            temperatureContent.setVisibility(View.VISIBLE);
            // The temperature warning uses its own low and high flags, independent of the pressure
            // warning.
            boolean temperatureWarning = ((sensor.getLT() != null && sensor.getLT() == 1) || (sensor.getHT() != null && sensor.getHT() == 1));

            // INVISIBLE rather than GONE keeps the sign's space, so the digits do not shift when
            // the sign appears or disappears.
            temperatureNegativeImage.setVisibility(sensor.getTemperature() < 0 ? View.VISIBLE : View.INVISIBLE);
            // Digits are taken from the absolute value. Example: -27 shows the minus sign, hides
            // the hundreds digit, then shows 2 and 7. A value of 5 hides both the hundreds and
            // tens digits.
            if ((Math.abs(sensor.getTemperature()) / 100) > 0) {
                temperatureHundredsImage.setVisibility(View.VISIBLE);
                temperatureHundredsImage.setImageResource(getDigitResource(Math.abs(sensor.getTemperature()) / 100, false, temperatureWarning));
            } else {
                temperatureHundredsImage.setVisibility(View.GONE);
            }

            if ((Math.abs(sensor.getTemperature()) / 10) > 0) {
                temperatureTensImage.setVisibility(View.VISIBLE);
                temperatureTensImage.setImageResource(getDigitResource((Math.abs(sensor.getTemperature()) / 10) % 10, false, temperatureWarning));
            } else {
                temperatureTensImage.setVisibility(View.GONE);
            }


            temperatureOnesImage.setVisibility(View.VISIBLE);
            temperatureOnesImage.setImageResource(getDigitResource(Math.abs(sensor.getTemperature()) % 10, false, temperatureWarning));


            // The icon and unit switch to warning images along with the digits.
            if (temperatureWarning) {
                temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature_warn);
                temperatureUnitImage.setImageResource(R.mipmap.tp_ic_celsius_warn);
            } else {
                temperatureIcon.setImageResource(R.mipmap.tp_ic_temperature);
                temperatureUnitImage.setImageResource(R.mipmap.tp_ic_celsius);
            }

        }
    }

    /**
     * Returns a drawable for one digit. big = true selects the large pressure glyphs and false the
     * small temperature glyphs; warning selects the yellow variants. Values 1 to 9 each get their
     * own image, and every other value, 0 included, falls through to the 0 image.
     */
    private int getDigitResource(int digit, boolean big, boolean warning) {
        switch (digit) {
            case 1:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_1 : R.mipmap.tp_ic_digital_1;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_1 : R.mipmap.tp_ic_digital_s_1;
                }
            case 2:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_2 : R.mipmap.tp_ic_digital_2;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_2 : R.mipmap.tp_ic_digital_s_2;
                }
            case 3:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_3 : R.mipmap.tp_ic_digital_3;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_3 : R.mipmap.tp_ic_digital_s_3;
                }
            case 4:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_4 : R.mipmap.tp_ic_digital_4;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_4 : R.mipmap.tp_ic_digital_s_4;
                }
            case 5:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_5 : R.mipmap.tp_ic_digital_5;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_5 : R.mipmap.tp_ic_digital_s_5;
                }
            case 6:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_6 : R.mipmap.tp_ic_digital_6;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_6 : R.mipmap.tp_ic_digital_s_6;
                }
            case 7:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_7 : R.mipmap.tp_ic_digital_7;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_7 : R.mipmap.tp_ic_digital_s_7;
                }
            case 8:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_8 : R.mipmap.tp_ic_digital_8;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_8 : R.mipmap.tp_ic_digital_s_8;
                }
            case 9:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_9 : R.mipmap.tp_ic_digital_9;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_9 : R.mipmap.tp_ic_digital_s_9;
                }
            default:
                if (big) {
                    return warning ? R.mipmap.tp_ic_digital_yellow_0 : R.mipmap.tp_ic_digital_0;
                } else {
                    return warning ? R.mipmap.tp_ic_digital_s_yellow_0 : R.mipmap.tp_ic_digital_s_0;
                }
        }
    }
}
