/*
 * Shows recorded driving telemetry (GPS, gyroscope and driver-assist warnings) as a panel over
 * video playback, one data frame at a time. setRsData indexes the frames by position, and play
 * starts a 500 ms ticker on the main thread that reads the video position from
 * VideoProgressListener, turns it into a frame index in seekTo, and requests a redraw.
 * dispatchDraw then stores the canvas in mCanvas and calls the draw helpers, which paint gauges on
 * it and update the value labels, so those helpers only work during a draw pass. setRsData must
 * come before play, because play does nothing without data. stop cancels the ticker, hides the
 * content and restores the placeholders.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RsPanel extends FrameLayout {
    
    /**
     * Calibration flag value: driver-assist icons are drawn, and GPS values shown, only when the
     * frame's calibFlag equals this character.
     */
    public static final char A = 'A';
    /**
     * Frames per second used by seekTo to map milliseconds to a frame index, e.g. 2000 ms gives
     * frame 60.
     */
    private static final float DEFAULT_FPS = 30f;
    public static final String DEFAULT_VALUE = "--";
    private static final int DYNAMIC_CAR_STATUS = 3;
    private static final int DYNAMIC_CAR_WARNING = 1;
    private static final int DYNAMIC_PERSON = 4;
    private static final int DYNAMIC_SPEED_LIMIT = 2;
    /**
     * Degrees of arc per speed unit, so a speed of 80 sweeps 90 degrees and 160 fills the half
     * circle.
     */
    private static final float PRE_ANGLE_SPEED = 9f / 8f; //每单位速度对应的角度
    private static final String TAG = "RsPanel";
    /**
     * Height threshold for updateMode: below it the speed arc is hidden.
     */
    public static final int MIN_HEIGHT = Utils.dp2px(400);
    /**
     * Canvas of the current dispatchDraw pass; the draw helpers paint on it, so they are valid
     * only while that pass runs.
     */
    private Canvas mCanvas;
    /**
     * Created lazily by the first drawAltitude call, with a capacity of a quarter of the gauge
     * width; holds one step point per drawn frame.
     */
    private RsView.CircularQueue<RsData.Point> altitudeQueue;
    private TextView mAltitudeValue;
    /**
     * Set by play and cleared by stop; dispatchDraw and the ticker do nothing while it is false.
     */
    private boolean isDrawing;
    private LinearLayoutCompat lyDynamic;
    private TextView mAccelerationCenterValue;
    private Paint mAccelerationPaint;
    private Path mAccelerationPath;
    private View mAltitude;
    /**
     * Altitude from the previous frame. A value of 0 counts as unset, so the first reading, or one
     * right after a zero altitude, gives a delta of 0.
     */
    private int mAltitudeBaseLine;
    private View mClAcceleration;
    private View mClAltitude;
    private Action mClosePanelListener;
    private CompositeDisposable mCompositeDisposable;
    private View mDirection;
    private TextView mDirectionCenterValue;
    private View mDownHeader;
    /**
     * True when the frame's GPS calibration flag is not A; drawGps then shows placeholders instead
     * of values.
     */
    private boolean mDrawDefault;
    private RectF mHalfRectF;
    private View mImageSpeedContainer;
    private ImageView mImgAcceleration;
    private Disposable mIntervalDisposable;
    private int mPrimaryColor;
    private TextPaint mNumberPaint;
    private Paint mPaint;
    private Path mPath;
    private View mPitchAngle;
    private TextView mPitchAngleValue;
    private RectF mRectF;
    private View mRollAngel;
    private TextView mRollAngleValue;
    /**
     * List last passed to setRsData, kept for the identity check there and for play's null check.
     */
    private List<RsData> mRsDatas;
    /**
     * Horizontal centre of the speed arc, set once in init.
     */
    private int mSpeedArcCenter;
    private int mSpeedArcTop;
    private int mSpeedArcTopPaddingTop;
    private SweepGradient mSpeedColor;
    private View mSpeedUnit;
    private TextView mSpeedValue;
    private TextView mTitle;
    private View mUpHeader;
    private VideoProgressListener mVideoProgressListener;
    private TextView mVideoType;
    private final float mSpeedWidth = Utils.dp2px(8);
    private final float mSpeedArcRadius = Utils.dp2px(91);
    private final int mDynamicIconSize = Utils.dp2px(30);
    private final Rect mNumberBounds = new Rect();
    /**
     * One reusable view per warning type: keys 1 and 2 hold TextViews, keys 3 and 4 hold
     * ImageViews, matching the casts in addDynamicIcon.
     */
    private final ArrayMap<Integer, View> mDynamicIcons = new ArrayMap<>();
    /**
     * Frames keyed by index, so get returns null for an index past the end instead of throwing,
     * and dispatchDraw then skips the frame.
     */
    private SparseArray<RsData> rsDatas;
    /**
     * Frame index written by seekTo and read by dispatchDraw; stop resets it to 0.
     */
    private int mCurrentPosition = 0;
    private Path mPathShadow;
    private Path mDrawAltitudeStokePath;
    private Paint mDrawAltitudePaint;
    private Rect mStatusRect;

    public RsPanel(Context context) {
        this(context, null);
    }

    public RsPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Allocates the altitude drawing helpers before init inflates the layout and binds the child
     * views.
     */
    public RsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpeedArcTopPaddingTop = Utils.dp2px(44);
        mPathShadow = new Path();
        mDrawAltitudeStokePath = new Path();
        mDrawAltitudePaint = new Paint();
        mStatusRect = new Rect();
        init();
    }

    // 未包含该子View时返回true
    private boolean isNotChildOf(View view, ViewGroup viewGroup) {
        // indexOfChild returns -1 when the view is not a direct child.
        return viewGroup.indexOfChild(view) == -1;
    }

    /**
     * Adds at most one icon of each kind per frame: a speed-limit label when the limit is nonzero,
     * a status icon when the acceleration flag is nonzero, a distance label for the first forward
     * object closer than 5, and a person warning for the first pedestrian object with a positive
     * distance.
     */
    private void drawDynamicIcon(RsData rsData) {
        float speed;
        int iconRes;
        if ((speed = rsData.getAdasData().info.fwInfo.ftwInfo.speed) != 0.0f) {
            // The label uses String.valueOf on a float, so a limit of 60 reads "60.0".
            addDynamicIcon(2, R.mipmap.midrive_media_rs_bg_speed_limit, String.valueOf(speed));
        }
        int accelerationFlag = rsData.gyroscope.accelerationFlag;
        if (accelerationFlag != 0) {
            if (accelerationFlag == 2) {
                iconRes = R.mipmap.midrive_media_rs_ic_slow_down;
            } else {
                iconRes = R.mipmap.midrive_media_rs_ic_speed_up;
            }
            // Flag 2 gives slow-down, any flag above 3 gives the turn icon, and 1 or 3 give
            // speed-up.
            addDynamicIcon(3, accelerationFlag > 3 ? R.mipmap.midrive_media_rs_ic_turn : iconRes, "");
        }
        for (RsData.ObjectInfo objectInfo : rsData.getAdasData().info.fwInfo.fcwInfo.objectInfos) {
            float dis = objectInfo.dis;
            // Both bounds are exclusive, so a distance of 0 or exactly 5 shows no label.
            if (dis < 5.0f && dis > 0.0f) {
                addDynamicIcon(1, R.drawable.midrive_media_rs_car_danger, String.format(Locale.getDefault(), getContext().getString(R.string.midrive_media_panel_car_dis), objectInfo.dis));
                break;
            }
        }
        for (RsData.ObjectInfo objectInfo : rsData.getAdasData().info.fwInfo.fpwInfo.objectInfos) {
            if (objectInfo.dis > 0.0f) {
                addDynamicIcon(4, R.mipmap.midrive_media_rs_person_warning, "");
                return;
            }
        }
    }

    /**
     * Draws the gradient arc only while the speed container is visible (see updateMode); the speed
     * text is updated either way.
     */
    private void drawSpeed(int speed) {
        if (this.mImageSpeedContainer.getVisibility() == View.VISIBLE) {
            this.mPaint.reset();
            this.mPaint.setStrokeCap(Paint.Cap.ROUND);
            this.mPaint.setAntiAlias(true);
            this.mPaint.setStrokeWidth(this.mSpeedWidth);
            this.mPaint.setStyle(Paint.Style.STROKE);
            View view = this.mImageSpeedContainer;
            this.mSpeedArcTop = view.getTop() + this.mSpeedArcTopPaddingTop;
            RectF rectF = this.mRectF;
            int arcCenter = this.mSpeedArcCenter;
            float arcRadius = this.mSpeedArcRadius;
            int arcTop = this.mSpeedArcTop;
            // Bounding square of a circle of radius 91 dp whose top edge is 44 dp below the
            // container's top; the arc runs along its upper half.
            rectF.set(arcCenter - arcRadius, arcTop, arcCenter + arcRadius, arcTop + (2.0f * arcRadius));
            RectF halfRectF = this.mHalfRectF;
            int center = this.mSpeedArcCenter;
            float radius = this.mSpeedArcRadius;
            float strokeWidth = this.mSpeedWidth;
            int top = this.mSpeedArcTop;
            // Clip box covering the upper half plus the stroke width on the left, right and top,
            // so the stroke is kept whole there while anything below the centre line, such as the
            // lower half of the round start cap, is cut off.
            halfRectF.set(center - radius - strokeWidth, top - strokeWidth, center + radius + strokeWidth, top + radius);
            float gradientX = this.mSpeedArcCenter;
            float gradientY = this.mSpeedArcTop + this.mSpeedArcRadius;
            // Gradient stops run from 0 to the swept fraction of a full turn, e.g. speed 80 gives
            // 90/360 = 0.25, so the colour blend spans exactly the drawn arc.
            this.mSpeedColor = new SweepGradient(gradientX, gradientY, new int[]{-11016847, -14228012}, new float[]{0.0f, (speed * PRE_ANGLE_SPEED) / 360.0f});
            Matrix gradientMatrix = new Matrix();
            // A SweepGradient starts at the 3 o'clock direction; turning it 180 degrees about the
            // circle centre moves its start to 9 o'clock, where the arc begins.
            gradientMatrix.setRotate(180.0f, gradientX, gradientY);
            this.mSpeedColor.setLocalMatrix(gradientMatrix);
            this.mPaint.setShader(this.mSpeedColor);
            // The arc starts at 180 degrees (the left end) and sweeps clockwise over the top by
            // speed times 9/8.
            this.mPath.addArc(this.mRectF, 180.0f, PRE_ANGLE_SPEED * speed);
            // save and restore keep the clip from affecting anything drawn afterwards on the same
            // canvas.
            this.mCanvas.save();
            this.mCanvas.clipRect(this.mHalfRectF);
            this.mCanvas.drawPath(this.mPath, this.mPaint);
            this.mCanvas.restore();
        }
        this.mSpeedValue.setText(String.valueOf(speed));
    }

    /**
     * Builds a 30 dp square icon view with a 10 dp end margin, for the row of warning icons.
     */
    private ImageView generateImageView(int padding) {
        ImageView imageView = new ImageView(getContext());
        imageView.setPadding(padding, padding, padding, padding);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(this.mDynamicIconSize, this.mDynamicIconSize);
        layoutParams.setMarginEnd(Utils.dp2px(10));
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Builds a 30 dp square label with the danger background and centred small white text; the
     * negative line spacing packs two lines into the small square.
     */
    private TextView generateTextView() {
        TextView textView = new TextView(getContext());
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(this.mDynamicIconSize, this.mDynamicIconSize);
        layoutParams.setMarginEnd(Utils.dp2px(10));
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.midrive_media_rs_car_danger);
        textView.setLineSpacing(-10.0f, 1.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(10));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.white, null));
        return textView;
    }

    /**
     * Without a listener the position is 0, so seekTo selects frame 0.
     */
    private long getCurrentDuration() {
        VideoProgressListener videoProgressListener = this.mVideoProgressListener;
        if (videoProgressListener == null) {
            return 0L;
        }
        return videoProgressListener.getVideoCurrentPosition();
    }

    /**
     * Half-chord height of the gauge circle at a horizontal offset: sqrt(r² − x²) with r half the
     * rect width, e.g. r 50 and x 30 give 40. It returns NaN when the offset exceeds r.
     */
    private double getPathHeight(int offsetX) {
        return Math.sqrt(Math.pow(this.mStatusRect.width() / 2.0f, 2.0d) - Math.abs(offsetX * offsetX));
    }

    /**
     * Inflates the panel layout into this view, binds its children, sets up the 40 sp number paint
     * with the custom font, reads the gauge colour, builds the warning views, shows placeholders
     * and wires the close button.
     */
    private void init() {
        this.mPaint = new Paint();
        this.mPath = new Path();
        this.mRectF = new RectF();
        this.mHalfRectF = new RectF();
        // Taken from the screen width, not the width of this view.
        this.mSpeedArcCenter = Utils.getScreenWidth(getContext()) / 2;
        View inflate = View.inflate(getContext(), R.layout.midrive_media_layout_rs_panel, this);
        this.lyDynamic = inflate.findViewById(R.id.ln_dynamic_icon);
        this.mImgAcceleration = inflate.findViewById(R.id.img_acceleration);
        this.mClAcceleration = inflate.findViewById(R.id.cl_acceleration);
        this.mClAltitude = inflate.findViewById(R.id.cl_altitude);
        this.mAltitude = inflate.findViewById(R.id.img_altitude);
        this.mDirectionCenterValue = inflate.findViewById(R.id.tv_direction_center_value);
        this.mAltitudeValue = inflate.findViewById(R.id.tv_altitude_center_value);
        this.mImageSpeedContainer = inflate.findViewById(R.id.image_speed_contanier);
        this.mRollAngleValue = inflate.findViewById(R.id.tv_roll_angle_value);
        this.mPitchAngleValue = inflate.findViewById(R.id.tv_pitch_angle_value);
        this.mSpeedUnit = inflate.findViewById(R.id.tv_speed_value_unit);
        this.mSpeedValue = inflate.findViewById(R.id.tv_speed_value);
        View actionView = inflate.findViewById(R.id.img_action);
        this.mVideoType = inflate.findViewById(R.id.tv_video_type);
        this.mDirection = inflate.findViewById(R.id.img_direction);
        this.mRollAngel = inflate.findViewById(R.id.img_roll_angle);
        this.mDownHeader = inflate.findViewById(R.id.cl_down);
        this.mUpHeader = inflate.findViewById(R.id.cl_up);
        this.mTitle = inflate.findViewById(R.id.tv_title);
        this.mAccelerationCenterValue = inflate.findViewById(R.id.tv_acceleration_center_value);
        this.mPitchAngle = inflate.findViewById(R.id.img_pitch_angle);
        this.mCompositeDisposable = new CompositeDisposable();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        TextPaint textPaint = new TextPaint(1);
        this.mNumberPaint = textPaint;
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.rs_font);
        textPaint.setTypeface(typeface);
        this.mNumberPaint.setTextSize(Utils.sp2px(40));
        this.mNumberPaint.setColor(-1);
        this.mPrimaryColor = ResourcesCompat.getColor(getResources(), R.color.rs_panel_inside, null);
        this.mAccelerationPath = new Path();
        this.mAccelerationPaint = new Paint();
        this.mAccelerationPaint.setAntiAlias(true);
        initDynamicIcon();
        setDefault();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action.run may throw a checked exception; it is caught and printed so the click
                // handler does not crash.
                if (RsPanel.this.mClosePanelListener != null) {
                    try {
                        RsPanel.this.mClosePanelListener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each warning type gets one view, created here and reused, so a repeated warning updates the
     * same view instead of adding another.
     */
    private void initDynamicIcon() {
        this.mDynamicIcons.put(1, generateTextView());
        this.mDynamicIcons.put(3, generateImageView(Utils.dp2px(1)));
        this.mDynamicIcons.put(2, generateTextView());
        this.mDynamicIcons.put(4, generateImageView(Utils.dp2px(1)));
    }

    /**
     * Fades the view out over 200 ms after a 2 s delay, then removes it from the row. setAnimation
     * replaces any earlier animation, so a warning that fires again restarts its 2 s wait.
     */
    private void setAnimation(final View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setStartOffset(2000L);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RsPanel.this.lyDynamic.removeView(view);
            }
        });
        view.setAnimation(alphaAnimation);
    }

    private void setDefault() {
        this.mAccelerationCenterValue.setText("--");
        this.mDirectionCenterValue.setText("--");
        this.mSpeedValue.setText("--");
        this.mRollAngleValue.setText("--");
        this.mPitchAngleValue.setText("--");
        this.mAltitudeValue.setText("--");
    }

    /**
     * The row holds at most four icons: when it already has four or more, the oldest (index 0) is
     * removed first, e.g. four become three, then the new one makes four again.
     */
    void addDynamicIcon(int type, @DrawableRes int iconRes, String text) {
        if (this.lyDynamic.getChildCount() > 3) {
            this.lyDynamic.removeViewAt(0);
        }
        // Types 1 and 2 are text labels; any other type is cast to ImageView, which only keys 3
        // and 4 provide.
        if (type != 1 && type != 2) {
            ImageView imageView = (ImageView) this.mDynamicIcons.get(type);
            imageView.setImageResource(iconRes);
            setAnimation(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An icon already in the row is not added again; it only gets new content and a
            // restarted fade.
            if (isNotChildOf(imageView, this.lyDynamic)) {
                this.lyDynamic.addView(imageView);
                return;
            }
            return;
        }
        TextView textView = (TextView) this.mDynamicIcons.get(type);
        textView.setText(text);
        setAnimation(textView);
        if (isNotChildOf(textView, this.lyDynamic)) {
            this.lyDynamic.addView(textView);
        }
    }

    @Override
    // android.view.ViewGroup
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.isDrawing && this.rsDatas != null && getWidth() > 0 && getContentView().getVisibility() == View.VISIBLE) {
            RsData rsData = this.rsDatas.get(this.mCurrentPosition);
            // Stored so the draw helpers called below paint on this pass's canvas.
            this.mCanvas = canvas;
            if (rsData != null) {
                if (rsData.adasData.calibFlag == A) {
                    drawDynamicIcon(rsData);
                }
                drawGyroscope(rsData);
                // Must be set before drawGps, which reads it to choose between values and
                // placeholders.
                this.mDrawDefault = rsData.gpsData.calibFlag != A;
                drawGps(rsData);
            }
        }
    }

    /**
     * Draws a crescent around the acceleration image: a filled disc of radius inner plus extra,
     * shifted by extra away from the angle's direction, minus the centre disc. With an inner
     * radius of 28, a half width of 50 and a value of 0.5, the offset is 22 × 0.5 = 11 and extra
     * is 5.5, so the band is 11 thick on one side and touches the inner circle on the other.
     */
    void drawAcceleration(float angle, float value) {
        int width = this.mImgAcceleration.getWidth();
        int innerRadius = Utils.dp2px(28) / 2;
        int maxOffset = (width / 2) - innerRadius;
        float abs = Math.abs(value);
        int left = this.mClAcceleration.getLeft() + this.mImgAcceleration.getLeft();
        // The magnitude is clamped to 1, so larger readings show a full-size crescent and the
        // label reads the clamped value.
        if (abs > 1.0d) {
            abs = 1.0f;
        }
        float offset = maxOffset * abs;
        int top = this.mClAcceleration.getTop() + this.mImgAcceleration.getTop();
        float halfWidth = width / 2.0f;
        float centerX = left + halfWidth;
        float centerY = top + halfWidth;
        float offsetX = 0.0f;
        // At or below 0.1 the outer disc is not shifted and its radius is 3 larger, giving a
        // uniform 3 px ring.
        float extraRadius = abs <= 0.1d ? 3.0f : 0.0f;
        float offsetY = 0.0f;
        if (abs > 0.1d) {
            extraRadius = offset / 2.0f;
            offsetX = ((float) (Math.sin(Math.toRadians(angle)) * extraRadius));
            // Angle 0 moves the outer disc down, so the band bulges downward; 90 moves it left.
            offsetY = ((float) (Math.cos(Math.toRadians(angle)) * extraRadius)) * -1.0f;
        }
        this.mPath.reset();
        this.mAccelerationPath.reset();
        this.mAccelerationPaint.setColor(this.mPrimaryColor);
        this.mPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);
        this.mAccelerationPath.addCircle(centerX - offsetX, centerY - offsetY, innerRadius + extraRadius, Path.Direction.CW);
        Path path = this.mAccelerationPath;
        // DIFFERENCE keeps the outer disc minus the inner one, leaving only the ring or crescent.
        path.op(path, this.mPath, Path.Op.DIFFERENCE);
        this.mCanvas.drawPath(this.mAccelerationPath, this.mAccelerationPaint);
        this.mAccelerationCenterValue.setText(String.format(Locale.getDefault(), getContext().getString(R.string.midrive_media_rs_panel_acceleration_value), abs));
    }

    /**
     * Draws an altitude trend inside the round gauge: a pin marker at the centre, a line from the
     * centre leftward that rises and falls with each frame's altitude change, and a translucent
     * area under it, closed along the circle's lower-left edge.
     */
    void drawAltitude(int altitude) {
        int width = this.mAltitude.getWidth();
        int left = this.mClAltitude.getLeft() + this.mAltitude.getLeft();
        int top = this.mClAltitude.getTop() + this.mAltitude.getTop();
        if (this.mAltitudeBaseLine == 0) {
            this.mAltitudeBaseLine = altitude;
        }
        // The change since the last frame, e.g. 100 then 103 gives 3, and the new value becomes
        // the baseline.
        int delta = altitude - this.mAltitudeBaseLine;
        this.mAltitudeBaseLine = altitude;
        this.mStatusRect.set(left, top, width + left, width + top);
        int inset = Utils.dp2px(3);
        // Shrinks the gauge rect by 3 dp on every side.
        this.mStatusRect.set(this.mStatusRect.left + inset, this.mStatusRect.top + inset, this.mStatusRect.right - inset, this.mStatusRect.bottom - inset);
        if (this.altitudeQueue == null) {
            // Each point steps 2 px, so width/4 points span width/2, the radius from centre to
            // left edge, e.g. 30 points over a 120 px rect.
            this.altitudeQueue = new RsView.CircularQueue<>(this.mStatusRect.width() / 4);
        }
        this.mPath.rewind();
        this.mPaint.reset();
        this.mPaint.setColor(this.mPrimaryColor);
        this.mPaint.setAntiAlias(true);
        this.mPath.addCircle(this.mStatusRect.left + (this.mStatusRect.width() / 2.0f), this.mStatusRect.top + (this.mStatusRect.height() / 2.0f), 8.0f, Path.Direction.CW);
        // Pin marker: an 8 px circle at the centre with a 5 px wide stem down to the bottom of the
        // rect.
        this.mPath.addRect((this.mStatusRect.left + (this.mStatusRect.width() / 2.0f)) - 2.5f, this.mStatusRect.top + (this.mStatusRect.height() / 2.0f), this.mStatusRect.left + (this.mStatusRect.width() / 2.0f) + 2.5f, this.mStatusRect.top + this.mStatusRect.height(), Path.Direction.CW);
        this.mCanvas.drawPath(this.mPath, this.mPaint);
        this.mPathShadow = new Path();
        this.mDrawAltitudeStokePath = new Path();
        this.mPaint.setColor(ColorUtils.setAlphaComponent(this.mPrimaryColor, 50));
        this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mDrawAltitudePaint.setStyle(Paint.Style.STROKE);
        this.mDrawAltitudePaint.setColor(this.mPrimaryColor);
        this.mDrawAltitudePaint.setStrokeWidth(3.0f);
        // The shaded area starts at the bottom centre and rises to the centre, where the line also
        // starts, then follows the same steps.
        this.mPathShadow.moveTo(this.mStatusRect.left + (this.mStatusRect.width() / 2.0f), this.mStatusRect.top + this.mStatusRect.height());
        this.mPathShadow.rLineTo(0.0f, -(this.mStatusRect.height() / 2.0f));
        this.mDrawAltitudeStokePath.moveTo(this.mStatusRect.left + (this.mStatusRect.width() / 2.0f), this.mStatusRect.top + (this.mStatusRect.height() / 2.0f));
        // y is negated because screen y grows downward, so a rise of 3 is a step 3 px up.
        this.altitudeQueue.add(new RsData.Point(-2, delta * (-1)));
        int sumY = 0;
        int sumX = 0;
        // sumX and sumY accumulate the steps; sumY adds the step's y before it may be zeroed. A
        // step whose running height reaches the half-chord at that x is flattened to keep the line
        // inside the circle, and the zero is written into the queued point, so later frames see it
        // flat too.
        for (int i = 0; i < this.altitudeQueue.size(); i++) {
            RsData.Point point = this.altitudeQueue.get(i);
            sumX += point.x;
            sumY += point.y;
            double pathHeight = getPathHeight(sumX);
            if (Math.abs(sumY) >= pathHeight) {
                point.y = 0;
            }
            this.mPathShadow.rLineTo(point.x, point.y);
            this.mDrawAltitudeStokePath.rLineTo(point.x, point.y);
        }
        double endPathHeight = getPathHeight(sumX);
        // Drops the area's outline from the last point to the circle's edge below the centre at
        // the same x.
        this.mPathShadow.lineTo(this.mStatusRect.left + (this.mStatusRect.width() / 2.0f) + sumX, this.mStatusRect.top + (this.mStatusRect.height() / 2.0f) + ((float) endPathHeight));
        double abs = Math.abs(sumX);
        double rectWidth = this.mStatusRect.width();
        // Angle of that edge point from the bottom of the circle, e.g. |sumX| 30 and radius 50
        // give about 36.87 degrees.
        double degrees = Math.toDegrees(Math.asin(abs / (rectWidth / 2.0d)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Adds the circle's arc from its bottom point (90 degrees) clockwise toward the left
            // by that angle; this four-float overload needs API 21, so older versions draw the
            // area without it.
            this.mPathShadow.addArc(this.mStatusRect.left, this.mStatusRect.top, this.mStatusRect.right, this.mStatusRect.bottom, 90.0f, (float) degrees);
            this.mPathShadow.close();
        }
        // The solid line is drawn first and the translucent area over it.
        this.mCanvas.drawPath(this.mDrawAltitudeStokePath, this.mDrawAltitudePaint);
        this.mCanvas.drawPath(this.mPathShadow, this.mPaint);
    }

    /**
     * When GPS is uncalibrated it only resets the labels and the compass, so no speed arc or
     * altitude trend is drawn and the altitude baseline is left unchanged.
     */
    void drawGps(RsData rsData) {
        if (this.mDrawDefault) {
            this.mDirectionCenterValue.setText("--");
            this.mSpeedValue.setText("--");
            this.mDirection.setRotation(0.0f);
            this.mAltitudeValue.setText("--");
            return;
        }
        // Rotates the compass image against the heading, e.g. a heading of 90 gives a rotation of
        // 270.
        this.mDirection.setRotation(360.0f - rsData.getGpsData().directionAngle);
        this.mDirectionCenterValue.setText(String.valueOf(rsData.getGpsData().directionAngle));
        drawSpeed(rsData.getGpsData().speed);
        drawAltitude(rsData.gpsData.altitude);
        this.mAltitudeValue.setText(String.valueOf(rsData.gpsData.altitude));
    }

    /**
     * Rotates the roll and pitch images by the raw angles, shows the values, then draws the
     * acceleration crescent.
     */
    void drawGyroscope(RsData rsData) {
        this.mRollAngel.setRotation(rsData.gyroscope.rollAngle);
        this.mRollAngleValue.setText(String.valueOf(rsData.gyroscope.rollAngle));
        this.mPitchAngle.setRotation(rsData.gyroscope.pitchingAngle);
        this.mPitchAngleValue.setText(String.valueOf(rsData.gyroscope.pitchingAngle));
        drawAcceleration(rsData.gyroscope.accelerationAngle, rsData.gyroscope.accelerationValue);
    }

    /**
     * play shows this view and stop hides it; drawing and ticking happen only while it is visible.
     */
    public View getContentView() {
        return this.mUpHeader;
    }

    public View getHeader() {
        return this.mDownHeader;
    }

    /**
     * Measures the string with the number paint into one reused Rect, so the next call overwrites
     * the returned bounds.
     */
    Rect getTextRect(String str) {
        this.mNumberPaint.getTextBounds(str, 0, str.length(), this.mNumberBounds);
        return this.mNumberBounds;
    }

    /**
     * Does nothing if already playing or if no data has been set. It shows the content, fades out
     * the header and starts the ticker; its first tick comes 500 ms after start.
     */
    public void play() {
        if (!this.isDrawing && this.mRsDatas != null) {
            this.isDrawing = true;
            getContentView().setVisibility(View.VISIBLE);
            getContentView().setAlpha(1.0f);
            getHeader().setAlpha(0.0f);
            // The interval runs on the io scheduler, and each tick is delivered on the main
            // thread, where it reads the video position, moves the frame index and requests a
            // redraw.
            this.mIntervalDisposable = Flowable.interval(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long tick) {
                    if (RsPanel.this.isDrawing && RsPanel.this.getContentView().getVisibility() == View.VISIBLE) {
                        RsPanel.this.seekTo(RsPanel.this.getCurrentDuration());
                        RsPanel.this.postInvalidate();
                    }
                }
            });
            // Kept in the composite so stop can remove it, which also disposes it.
            this.mCompositeDisposable.add(this.mIntervalDisposable);
        }
    }

    public void seekTo(long position) {
        // Milliseconds to frame index at 30 fps, truncated, e.g. 2550 ms gives 76.
        this.mCurrentPosition = (int) ((DEFAULT_FPS * ((float) position)) / 1000.0f);
        AppLog.logDebug(TAG, "seekTo：" + this.mCurrentPosition);
    }

    public void setClosePanelListener(Action runnable) {
        this.mClosePanelListener = runnable;
    }

    /**
     * Rebuilds the index only when a different list instance is passed; passing the same list
     * again, even after changing its contents, keeps the old index.
     */
    public void setRsData(List<RsData> list) {
        if (list != this.mRsDatas) {
            this.rsDatas = new SparseArray<>();
            for (int i = 0; i < list.size(); i++) {
                this.rsDatas.put(i, list.get(i));
            }
            this.mRsDatas = list;
        }
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.mVideoProgressListener = videoProgressListener;
    }

    /**
     * Puts a small dot in the given colour before the label text; setBounds is needed because
     * setCompoundDrawables uses the drawable's own bounds.
     */
    public void setVideoType(String text, @ColorInt int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
        gradientDrawable.setColor(color);
        if (this.mVideoType != null) {
            gradientDrawable.setBounds(0, 0, Utils.dp2px(8), Utils.dp2px(8));
            this.mVideoType.setCompoundDrawables(gradientDrawable, null, null, null);
            this.mVideoType.setText(text);
        }
    }

    /**
     * Acts only after play has created a ticker. It removes the ticker, hides the content, clears
     * the warning icons, shows the header, restores placeholders and rewinds to frame 0.
     */
    public void stop() {
        if (this.mCompositeDisposable != null && !this.mCompositeDisposable.isDisposed() && this.mIntervalDisposable != null) {
            this.mCompositeDisposable.remove(this.mIntervalDisposable);
            this.isDrawing = false;
            getContentView().setVisibility(View.GONE);
            this.lyDynamic.removeAllViews();
            getHeader().setAlpha(1.0f);
            setDefault();
            this.mCurrentPosition = 0;
            AppLog.logDebug(TAG, "stop");
        }
    }

    /**
     * Below MIN_HEIGHT the speed arc container is hidden and the plain unit label shown; otherwise
     * the reverse. drawSpeed checks the container's visibility before drawing the arc.
     */
    public void updateMode(int height) {
        if (height < MIN_HEIGHT) {
            this.mImageSpeedContainer.setVisibility(View.GONE);
            this.mSpeedUnit.setVisibility(View.VISIBLE);
            return;
        }
        this.mImageSpeedContainer.setVisibility(View.VISIBLE);
        this.mSpeedUnit.setVisibility(View.GONE);
    }

    /**
     * Supplies the playback position; seekTo treats it as milliseconds.
     */
    public interface VideoProgressListener {
        long getVideoCurrentPosition();
    }
}
