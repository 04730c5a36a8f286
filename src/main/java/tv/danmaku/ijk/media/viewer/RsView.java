/*
 * Draws a telemetry overlay on top of a playing video, one data record per frame: speed, heading,
 * altitude trend, roll and pitch, acceleration, ADAS lane lines, pedestrian and car markers, and
 * timed speed-limit and drive-status icons. setRsData indexes the records. play() starts an RxJava
 * interval on the computation scheduler; each tick advances mCurrentPosition and posts an
 * invalidate. onDraw then looks up the record at that index and hands it to drawAdas, drawGps and
 * drawGyroscope, which share mCanvas, the paints and scratch rects and paths. Pixel sizes come
 * from onMeasure and adapterSize scaling design dp values to the view size, so nothing is drawn
 * before the first measure. Periodically the index is re-synced from the player position through
 * seekTo.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.PathParser;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.R;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.render.MeasureHelper;

public class RsView extends View {
    private final static String TAG = "RsView";

    /**
     * Placeholder drawn instead of speed, heading and altitude numbers while mDrawDefault is set.
     */
    public static final String DEFAULT_VALUE = "--";
    private static final String SPEED_UNIT = "km/h";
    public static final String DISTANCE_UNIT = "m";
    public static final String ACCELERATION_UNIT = "G";

    /**
     * Calibration flag value compared in onDraw: ADAS data is drawn only when its flag equals it,
     * and GPS numbers replace DEFAULT_VALUE only when the GPS flag equals it.
     */
    public static final char A = 'A';

    /**
     * initAttrs chooses between these two from the boolean panel attribute and stores the result
     * in mType.
     */
    public static final int MODE_VIDEO = 1;
    public static final int MODE_PANEL = 2;

    public static final int ROAD_LEFT = 1;
    public static final int ROAD_RIGHT = 2;

    /**
     * Measured view size, written only by onMeasure when the orientation-relevant dimension
     * changes; it stays 0 until then, and onDraw returns early while mWidth is 0.
     */
    private int mWidth, mHeight;
    private RectF mSpeedRect = new RectF();
    private Rect mTextBounds = new Rect();
    private MeasureHelper mMeasureHelper;
    private Paint mPaint;
    /**
     * dp2px reads the system display metrics, not the view's context, so it can run in field
     * initializers before the constructor body.
     */
    private int mPaddingTop = dp2px(8), mPaddingStart = dp2px(10);
    private TextPaint mNumberPaint;
    private TextPaint mTextPaint;
    private Rect mNumberBounds;
    /**
     * Data records per second. Starts at 30 and is replaced by getVideoFrame. It converts player
     * milliseconds to record indices and sets the three-second icon lifetime.
     */
    private float videoFrames = 30;
    //长条
    private Drawable mSpeedDrawable, mSpeedBlueTopLineDrawable, mRsBottomDrawable, mSpeedRedTopLineDrawable;
    private Drawable mRollAngleBgDrawable, mPitchAngleBgDrawable, mRollAngleDrawable, mPitchAngleDrawable;
    private Drawable mAccelerationBgDrawable, mSpeedLimitBgDrawable, mSpeedLimitDrawable, mPersonWarningDrawable;
    private Drawable mDriveDirectionBgDrawable, mAltitudeBgDrawable, mTurnNoticeDrawable;
    private Drawable mCarSafeDrawable, mCarNormalDrawable, mCarDangerDrawable, mDirectionArrowDrawable, mAngleUnitDrawable;//车距状态
    private Drawable mRoadLineDrawable, mRoadLineYellowDrawable, mRoadBgDrawable, mRoadArrowDrawable;//车道线
    private Rect mStatusRect;
    /**
     * Index of the record to draw. The interval thread increments it and the UI thread reads it in
     * onDraw, hence volatile; seekTo, stop and destroy overwrite it.
     */
    private volatile int mCurrentPosition = 0;
    private int mPrimaryColor, mSpeedOverColor;
    private float mCubeWidth = dp2px(15);
    private int mRsBgHeight = dp2px(90);
    int mBgWidth, mBgHeight, mAngleBgWidth, mAngleBgHeight, mAnglePadding;
    int angleNumberTextSize, angleTextSize;
    private int angleNumberPaddingLeft, angleTextPaddingLeft;
    private int angleNumberPaddingTop, angleTextPaddingTop, mAltitudeBaseLine, baseLineWidth, mVideoRotationDegree;
    /**
     * Reference layout size: getRealWidth and getRealHeight scale a dp value by mWidth /
     * mDesignBaseWidth and mHeight / mDesignBaseHeight. adapterSize switches the width between
     * 520dp and 693dp; the height stays 390dp.
     */
    private int mDesignBaseWidth = dp2px(520), mDesignBaseHeight = dp2px(390), mType = 1;
    private Drawable mSlowDownDrawable, mSpeedUpDrawable;

    private FrameLayout mVideoView;
    private Path mPath = new Path();
    private Path mPathShadow = new Path();
    private Path mDrawAltitudeStokePath = new Path();
    private Paint mDrawAltitudePaint = new Paint();
    private Canvas mCacheCanvas = new Canvas();
    private Canvas mCanvas;
    private Camera mCamera = new Camera();
    /**
     * mRsDatas keeps the caller's list for the identity check in setRsData; rsDatas maps index to
     * record so onDraw gets null, not an exception, once the index passes the last record.
     */
    private List<RsData> mRsDatas;
    private SparseArray<RsData> rsDatas;
    private SparseArray<Rect> mDynamicIconPosition;
    /**
     * Bounded history of per-frame altitude steps for the trend line. It is created in
     * adapterSize, so it exists whenever onDraw passes its mWidth check.
     */
    private CircularQueue<RsData.Point> altitudeQueue;
    /**
     * Values behind the icons currently shown in the right column; 0 means the slot is free, and a
     * new event registers only while it is 0.
     */
    private int mCurrentDriveStatus = 0, mCurrentSpeed = 0;
    /**
     * Right-column icons in arrival order, each a pair of the record index when it appeared and
     * its kind: 1 for speed limit, 2 for drive status.
     */
    List<Pair<Integer, Integer>> mLeftIconOrder = new ArrayList<>();
    private CompositeDisposable mCompositeDisposable;
    private Rect mCarRect = new Rect(), mFlagRect = new Rect(), mRoadLeftRect = new Rect(), mRoadRightRect = new Rect(), mPersonRect = new Rect();
    /**
     * Coordinate space of the ADAS points and boxes, default 2592 x 1944, overwritten by setRsData
     * from the records' base sizes. viewBottom mirrors mHeight and anchors the bottom gauges.
     */
    private float mVideBaseWidth = 2592, mVideBaseHeight = 1944, viewBottom;
    /**
     * Car marker size at full scale, set in adapterSize; drawCarIndicator scales it by the
     * detected box width.
     */
    float mDefaultCarSize;
    /**
     * mDrawDefault is set per frame from the GPS calibration flag and read by the text drawers.
     * isDrawing gates both the tick loop and onDraw.
     */
    private boolean mDrawDefault, isDrawing;
    /**
     * Floor for the tick period in microseconds, which caps the tick rate near 600 per second
     * however high the playback speed.
     */
    private long mMinFPS = 1660;
    private Disposable mIntervalDispsable;
    /**
     * Tick period in microseconds. At the default 30 records per second it is 1000 / 30 * 1000 =
     * 33333.
     */
    long mRsPlayInterval;
    private Random random;
    public int fadeOutDuration = 12;

    public RsView(Context context) {
        this(context, null);
    }

    public RsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttrs runs before init so the mode is known first; the interval computed here is
     * recomputed by play() from the real record rate and speed.
     */
    public RsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
        mRsPlayInterval = (long) (1000 / videoFrames * 1000);
    }

    /**
     * Reads the panel flag from the RsView styleable. The TypedArray must be recycled once read,
     * as the platform requires.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RsView);
        boolean isPanel = typedArray.getBoolean(R.styleable.RsView_panel, false);
        mType = isPanel ? MODE_PANEL : MODE_VIDEO;
        typedArray.recycle();
    }

    /**
     * Creates the paints and loads every drawable, colour and the number font once, so the draw
     * methods only set bounds and sizes per frame.
     */
    private void init() {
        random = new Random();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mNumberPaint.setColor(Color.WHITE);
        mNumberBounds = new Rect();
        mStatusRect = new Rect();
        mNumberPaint.setTextSize(sp2px(12));
        mSpeedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_speed, null);
        mRsBottomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_bottom, null);
        mSpeedBlueTopLineDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_speed_blue_top_line, null);
        mSpeedRedTopLineDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_speed_red_top_line, null);
        mRollAngleBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_roll_angle, null);
        mPitchAngleBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_pitch_angle, null);
        mRollAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_roll_angle, null);
        mPitchAngleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_pitch_angle, null);
        mAccelerationBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_acceleration, null);
        mDriveDirectionBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_car_direction, null);
        mAltitudeBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_bg_altitude, null);
        mDirectionArrowDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_direction_arrow, null);
        mSpeedLimitDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_speed_limit, null);
        mSpeedLimitBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_speed_limit, null);
        mSpeedUpDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_speed_up, null);
        mSlowDownDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_slow_down, null);
        mTurnNoticeDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_ic_turn, null);
        mCarSafeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_car_safe, null);
        mCarNormalDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_car_normal, null);
        mCarDangerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_car_danger, null);
        mRoadLineDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line, null);
        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        mRoadBgDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_bg_road, null);
        mRoadArrowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_arrow, null);
        mAngleUnitDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_rs_angle_unit, null);
        mPersonWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_person_warning, null);
        mRoadLineYellowDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_rs_road_line_yellow, null);
        // Only the number paint gets the custom font; labels and units in mTextPaint and mPaint
        // keep the default typeface.
        Typeface numberTypeface = ResourcesCompat.getFont(getContext(), R.font.rs_font);
        mNumberPaint.setTypeface(numberTypeface);
        mMeasureHelper = new MeasureHelper();
        mCompositeDisposable = new CompositeDisposable();
        mPrimaryColor = ResourcesCompat.getColor(getResources(), R.color.rs_primary, null);
        mSpeedOverColor = ResourcesCompat.getColor(getResources(), R.color.rs_speed_waring, null);
        // Outline of the speed bar in design units; drawSpeed scales it with mBgWidth / 300 by
        // mBgHeight / 60 before drawing the faint background and the clipped fill.
        mSpeedPath = PathParser.createPathFromPathData("M74.094,8L73.533,8.004C65.803,8.112 59.059,11.231 52.32,15.847L51.38,16.501L50.439,17.173L49.497,17.863L48.553,18.569C48.396,18.688 48.238,18.808 48.081,18.929L43.183,22.688L40.08,25.05L37.889,26.705L36.203,27.971L34.494,29.246L32.776,30.519L30.899,31.898L28.508,33.633L26.952,34.747L25.439,35.816L24.339,36.583L22.926,37.552L21.914,38.233L20.946,38.872L20.329,39.271L19.735,39.649L19.167,40.003L18.624,40.333L18.109,40.638L17.623,40.917L17.167,41.167L16.743,41.389C16.607,41.458 16.476,41.522 16.351,41.581L15.994,41.741C12.546,43.212 9.188,43.725 6.517,43.904L5.837,43.944L5.189,43.971L4.578,43.987L3.734,43.998L0,43.999L0.122,43.995C5.698,43.88 10.826,41.939 14.932,38.746L15.305,38.45L47.669,9.971C54.831,3.669 64.006,0.137 73.533,0.004L74.094,-0L123.906,-0L124.467,0.004C133.994,0.137 143.169,3.669 150.331,9.971L150.331,9.971L182.695,38.45L183.068,38.746C187.174,41.939 192.302,43.88 197.878,43.995L197.878,43.995L198,43.999L194.266,43.998L193.422,43.987L192.811,43.971L192.163,43.944L191.483,43.904C188.812,43.725 185.454,43.212 182.006,41.741L182.006,41.741L181.649,41.581C181.524,41.522 181.393,41.458 181.257,41.389L181.257,41.389L180.833,41.167L180.377,40.917L179.891,40.638L179.376,40.333L178.833,40.003L178.265,39.649L177.671,39.271L177.053,38.872L176.086,38.233L175.074,37.552L173.661,36.583L172.561,35.816L171.048,34.747L169.492,33.633L167.101,31.898L165.224,30.519L163.506,29.246L161.797,27.971L160.111,26.705L157.92,25.05L154.817,22.688L149.919,18.929C149.762,18.808 149.604,18.688 149.447,18.569L149.447,18.569L148.503,17.863L147.561,17.173L146.62,16.501L145.68,15.847C138.941,11.231 132.197,8.112 124.467,8.004L124.467,8.004L123.906,8L99,7.999L74.094,8Z");
        // Thin edge drawn at full colour over the speed fill, clipped by the same shape as the
        // fill so it grows with speed.
        mSpeedHighlightPath = PathParser.createPathFromPathData("M99.003,7L123.917,7.001L124.495,7.005L125.068,7.019C132.001,7.248 138.425,9.758 145.695,14.646L146.256,15.027L147.206,15.688L148.157,16.367L149.107,17.063L150.057,17.774L150.533,18.136L155.428,21.893L158.528,24.253L160.717,25.907L162.401,27.171L164.107,28.444L165.822,29.714L167.694,31.09L170.079,32.821L171.631,33.931L173.139,34.997L174.233,35.759L175.638,36.723L176.643,37.4L177.603,38.033L178.213,38.428L178.799,38.801L179.359,39.15L179.891,39.474L180.394,39.771L180.865,40.041L181.153,40.216L181.499,40.418L182.127,40.772C182.667,41.071 183.165,41.278 183.602,41.443L184.019,41.595L184.918,41.913L185.58,42.136L186.196,42.334L186.767,42.508L187.292,42.661L187.772,42.793L188.595,43.003L189.237,43.15L190.021,43.312L190.93,43.485L191.606,43.605L193.125,43.861L194,44.001L193.428,43.988L192.817,43.972L192.17,43.945L191.489,43.905C188.946,43.735 185.779,43.261 182.504,41.946L182.012,41.742L181.655,41.582L181.463,41.489L181.264,41.39L180.839,41.168L180.383,40.918L179.897,40.639L179.382,40.334L178.84,40.004L178.271,39.65L177.677,39.272L177.059,38.873L176.092,38.234L175.08,37.553L173.667,36.584L172.567,35.817L171.053,34.748L169.497,33.634L167.107,31.899L165.229,30.52L163.511,29.247L161.803,27.972L160.117,26.706L157.925,25.051L154.823,22.689L149.924,18.93L149.452,18.57L148.508,17.864L147.566,17.174L146.625,16.502L145.685,15.848C139.11,11.344 132.53,8.266 125.035,8.018L124.471,8.005L123.91,8.001L99.003,8L99.003,7ZM98.997,7L98.997,8L74.09,8.001L73.529,8.005L72.965,8.018C65.47,8.266 58.89,11.344 52.315,15.848L52.315,15.848L51.375,16.502L50.434,17.174L49.492,17.864L48.548,18.57L48.076,18.93L43.177,22.689L40.075,25.051L37.883,26.706L36.197,27.972L34.489,29.247L32.771,30.52L30.893,31.899L28.503,33.634L26.947,34.748L25.433,35.817L24.333,36.584L22.92,37.553L21.908,38.234L20.941,38.873L20.323,39.272L19.729,39.65L19.16,40.004L18.618,40.334L18.103,40.639L17.617,40.918L17.161,41.168L16.736,41.39L16.537,41.489L16.345,41.582L15.988,41.742L15.496,41.946C12.221,43.261 9.054,43.735 6.511,43.905L6.511,43.905L5.83,43.945L5.183,43.972L4.572,43.988L4,44.001L4.875,43.861L6.394,43.605L7.07,43.485L7.979,43.312L8.763,43.15L9.405,43.003L10.228,42.793L10.708,42.661L11.233,42.508L11.804,42.334L12.42,42.136L13.082,41.913L13.981,41.595L14.398,41.443C14.835,41.278 15.333,41.071 15.873,40.772L15.873,40.772L16.501,40.418L16.847,40.216L17.135,40.041L17.606,39.771L18.109,39.474L18.641,39.15L19.201,38.801L19.787,38.428L20.397,38.033L21.357,37.4L22.362,36.723L23.767,35.759L24.861,34.997L26.369,33.931L27.92,32.821L30.306,31.09L32.178,29.714L33.893,28.444L35.599,27.171L37.283,25.907L39.472,24.253L42.572,21.893L47.467,18.136L47.943,17.774L48.893,17.063L49.843,16.367L50.794,15.688L51.744,15.027L52.305,14.646C59.575,9.758 65.999,7.248 72.932,7.019L72.932,7.019L73.505,7.005L74.083,7.001L98.997,7Z");
    }

    /**
     * Only IjkVideoView and BaseVideoView supply a duration and position; any other FrameLayout
     * yields 0 for both, which leaves the record rate at its current value and seeks to index 0.
     */
    public void setPlayer(FrameLayout videoView) {
        mVideoView = videoView;
    }

    /**
     * The speed divides the tick period in play(), and the running interval keeps the period it
     * was built with, so an active overlay is stopped and restarted to apply the new speed. stop()
     * resets the index, and play() seeks back to the player position.
     */
    public void setSpeed(float speed) {
        mVideoSpeed = speed;
        if (isDrawing) {
            stop();
            play();
        }
    }

    /**
     * Gives MeasureHelper the video size so onMeasure returns a size matching the video frame;
     * requestLayout triggers that measure.
     */
    public void setRsSize(int width, int height) {
        mMeasureHelper.setVideoSize(width, height);
        requestLayout();
    }

    /**
     * Clears per-run state before play() starts ticking. A baseline of 0 makes the next altitude
     * the new baseline, so the trend starts flat.
     */
    void reset() {
        mAltitudeBaseLine = 0;
        mCurrentDriveStatus = 0;
        mCurrentSpeed = 0;
        if (altitudeQueue != null) {
            altitudeQueue.clear();
        }
        mDynamicIconPosition = new SparseArray<>();
        mLeftIconOrder.clear();
    }

    /**
     * Total video length in milliseconds from the attached player, or 0 when there is none.
     */
    private long getDuration() {
        if (mVideoView == null) return 0;
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getDuration();
        } else if (mVideoView instanceof BaseVideoView) {
            return ((BaseVideoView) mVideoView).getDuration();
        } else {
            return 0;
        }

    }

    /**
     * Current playback position in milliseconds, the input to seekTo for keeping records in step
     * with the video.
     */
    private long getCurrentDuration() {
        if (mVideoView == null) return 0;
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getCurrentPosition();
        } else if (mVideoView instanceof BaseVideoView) {
            return ((BaseVideoView) mVideoView).getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Derives records per second from the list size and the video length. Example: 1800 records
     * over 60000 ms gives 60 s and 30 per second. Videos under half a second (rounding to 0) or
     * fewer records than seconds (integer division giving 0) keep the previous value.
     */
    void getVideoFrame() {
        if (mVideoView != null) {
            float time = getDuration() / 1000f;
            int duration = Math.round(time);
            if (duration > 0) {
                long frame = mRsDatas.size() / duration;
                if (frame > 0) {
                    videoFrames = frame;
                }
            }
        }
    }

    /**
     * Converts milliseconds to a record index. Example: 12500 ms at 30 per second gives 375. It is
     * synchronized with the tick so the index is not overwritten mid-increment.
     */
    public synchronized void seekTo(long position) {
        mCurrentPosition = (int) (position * videoFrames / 1000);
        AppLog.logDebug(TAG, "seekTo：" + mCurrentPosition);

    }

    /**
     * Half-chord height of the altitude circle at horizontal offset x from its centre: sqrt(r² −
     * x²) with r half of mStatusRect's width. drawAltitude uses it to keep the trend line inside
     * the circle.
     */
    private double getPathHeight(int x) {
        return Math.sqrt(Math.pow(mStatusRect.width() / 2f, 2) - Math.abs(x * x));
    }

    /**
     * Re-indexes only when a different list object is passed, so passing the same list again is
     * free. The list must be non-null. Each record overwrites the ADAS base size, so the last
     * record's values are kept.
     */
    public void setRsData(List<RsData> rsDatas) {
        if (rsDatas != this.mRsDatas) {
            this.rsDatas = new SparseArray<>();
            for (int i = 0; i < rsDatas.size(); i++) {
                // These feed processADASWidth and processADASHeight for mapping ADAS coordinates
                // onto the view.
                mVideBaseWidth = rsDatas.get(i).baseWidth;
                mVideBaseHeight = rsDatas.get(i).baseHeight;
                this.rsDatas.put(i, rsDatas.get(i));
            }
            this.mRsDatas = rsDatas;
        }
    }

    /**
     * Does nothing if already drawing or if no data is set. The record rate is computed first
     * because seekTo and the tick period depend on it.
     */
    public void play() {
        if (!isDrawing && mRsDatas != null) {
            getVideoFrame();
            AppLog.logDebug(TAG, "play:" + mRsDatas.size());
            setVisibility(VISIBLE);
            // Clears icon and altitude history from any previous run before the new index is
            // chosen.
            reset();
            isDrawing = true;
            if (mVideoView != null) {
                // Starts from the player's current position rather than 0, so resuming mid-video
                // shows the matching record.
                seekTo(getCurrentDuration());
            }
            // Example: 30 records per second at 2x speed gives 1000 / 30 * 1000 / 2 = 16666 µs per
            // tick.
            mRsPlayInterval = (int) (1000 / videoFrames * 1000 / mVideoSpeed);
            if (mRsPlayInterval < mMinFPS) {
                mRsPlayInterval = mMinFPS;
            }
            // Interval ticks arrive on a computation thread, so the body only touches state under
            // the view's lock and requests drawing through postInvalidate.
            mIntervalDispsable = Flowable.interval(mRsPlayInterval, TimeUnit.MICROSECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            synchronized (RsView.this) {
                            if (isDrawing) {
                                // Once per videoFrames ticks, about once per data second, the
                                // index is re-read from the player so timer drift cannot pull the
                                // overlay out of step with the video.
                                if (mCurrentPosition % videoFrames == 0) {
                                    if (mVideoView != null) {
                                        seekTo(getCurrentDuration());
                                    }
                                }
                                mCurrentPosition++;
                                // postInvalidate, unlike invalidate, may be called off the main
                                // thread; onDraw later runs on the UI thread and reads the new
                                // index.
                                RsView.this.postInvalidate();
                            }
                            }
                        }
                    });
            // Kept in the composite so stop, pause and destroy can remove it;
            // CompositeDisposable.remove also disposes it, which ends the ticks.
            mCompositeDisposable.add(mIntervalDispsable);
        }

    }

    /**
     * Acts only if an interval was ever started. Besides stopping ticks it drops the data, so a
     * later play() needs setRsData first. It changes visibility, so it belongs on the main thread.
     */
    public void destroy() {
        AppLog.logDebug(TAG, "destroy");
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
            synchronized (this) {
                isDrawing = false;
                setVisibility(GONE);
                // Clearing mRsDatas also resets the identity check, so the same list passed again
                // to setRsData is re-indexed.
                mRsDatas = null;
                rsDatas = null;
                mCurrentPosition = 0;
            }
        }
    }

    /**
     * Like destroy but keeps the data, so play() can restart it; the index goes back to 0 and
     * play() re-seeks from the player.
     */
    public void stop() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
            synchronized (this) {
                isDrawing = false;
                setVisibility(GONE);
                mCurrentPosition = 0;
            }
            AppLog.logDebug(TAG, "stop");
        }

    }

    /**
     * isDrawing drops first, so a tick already queued neither advances the index nor invalidates.
     * Position, data and visibility stay as they are, and play() later resets icons and re-seeks.
     */
    public void pause() {
        AppLog.logDebug(TAG, "pause");
        isDrawing = false;
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Runs on each invalidate posted by a tick. It draws nothing until measured, while not
     * drawing, or once the index passes the last record.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDrawing || rsDatas == null || mWidth <= 0) return;
        mCanvas = canvas;
        mCanvas.save();
        RsData rsData = rsDatas.get(mCurrentPosition);
        if (rsData != null) {
            // ADAS graphics are drawn first so the gauges drawn afterwards sit on top of the lane
            // and object markers.
            if (rsData.adasData.calibFlag==A) {
                drawAdas(rsData);
            }
            // Set before drawGps and drawGyroscope because the speed, heading and altitude text
            // read it in this same frame.
            mDrawDefault = rsData.gpsData.calibFlag != A;
            drawGps(rsData);
            drawGyroscope(rsData);
            mCanvas.restore();
        }
    }

    /**
     * Returns the shared mNumberBounds, measured with mNumberPaint's current text size; each call
     * overwrites it, so callers read the result before the next measurement.
     */
    Rect getTextRect(String text) {
        mNumberPaint.getTextBounds(text, 0, text.length(), mNumberBounds);
        return mNumberBounds;
    }

    /**
     * Same contract with another paint, reusing mTextBounds.
     */
    Rect getTextRect(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), mTextBounds);
        return mTextBounds;
    }

    /**
     * y is the bottom edge: the drawable occupies height pixels above y and is centred across the
     * full view width.
     */
    void drawDrawableHorizontalCenter(Drawable drawable, int y, int width, int height) {
        int xOffset = (int) ((mWidth - width) * 0.5f);
        drawable.setBounds(xOffset, y - height, xOffset + width, y);
        drawable.draw(mCanvas);
    }

    /**
     * Centres the text in rect both ways; the baseline sits at the vertical centre plus half the
     * text height. Example: top 20, height 50 and text height 18 give a baseline at 20 + 34 = 54.
     */
    void drawTextCenter(Rect rect, String str) {
        Rect bounds = getTextRect(str);
        float xInset = (rect.width() - (bounds.left + bounds.width())) / 2f;
        mCanvas.drawText(str, rect.left + xInset, rect.top + (rect.height() + bounds.height()) / 2f, mNumberPaint);
    }

    /**
     * Centres horizontally only; height is the baseline's offset from rect.top, shifted down by
     * half the text height.
     */
    void drawTextHorizontalCenter(Rect rect, String str, float height) {
        Rect bounds = getTextRect(str);
        float xInset = (rect.width() - (bounds.left + bounds.width())) / 2f;
        mCanvas.drawText(str, rect.left + xInset, rect.top + height + bounds.height() / 2f, mNumberPaint);
    }

    /**
     * Variant that draws with the given paint.
     */
    void drawTextHorizontalCenter(Rect rect, String str, float height, Paint paint) {
        Rect bounds = getTextRect(str);
        float xInset = (rect.width() - (bounds.left + bounds.width())) / 2f;
        mCanvas.drawText(str, rect.left + xInset, rect.top + height + bounds.height() / 2f, paint);
    }

    /**
     * The roll panel sits at the left edge with its top level with the speed bar's top, as the
     * speed bar is mBgHeight tall above viewBottom.
     */
    void drawRollAngle(int degree) {
        mRollAngleBgDrawable.setBounds(mAnglePadding, (int) viewBottom - mBgHeight, mAnglePadding + mAngleBgWidth, (int) viewBottom - mBgHeight + mAngleBgHeight);
        mRollAngleBgDrawable.draw(mCanvas);
        mNumberPaint.setTextSize(angleNumberTextSize);
        Rect rect = mRollAngleBgDrawable.getBounds();
        mCanvas.drawText(degree + "°", rect.right - getRealWidth(dp2px(68)), rect.top + angleNumberPaddingTop, mNumberPaint);
        mTextPaint.setTextSize(angleTextSize);
        mCanvas.drawText(getContext().getString(R.string.rs_roll_angle), rect.right - angleTextPaddingLeft - getRealWidth(dp2px(27)), rect.top + angleTextPaddingTop, mTextPaint);
        int size = getRealWidth(dp2px(24));
        int dx = rect.right - getRealWidth(dp2px(76)) - size;
        int dy = rect.top + getRealHeight(dp2px(6));
        mRollAngleDrawable.setBounds(dx, dy, dx + size, dy + size);
        // The attitude icon turns about its own centre by the roll angle in degrees.
        drawPivotCenterRotateDrawable(mRollAngleDrawable, degree);
    }

    /**
     * Mirror of drawRollAngle at the right edge: the panel's left is the width minus padding and
     * panel width, and offsets are measured from its left side.
     */
    void drawPitchAngle(int degree) {
        int dW = mWidth - mAnglePadding - mAngleBgWidth;
        mPitchAngleBgDrawable.setBounds(dW, (int) viewBottom - mBgHeight, dW + mAngleBgWidth, (int) viewBottom - mBgHeight + mAngleBgHeight);
        mPitchAngleBgDrawable.draw(mCanvas);
        mNumberPaint.setTextSize(angleNumberTextSize);
        Rect rect = mPitchAngleBgDrawable.getBounds();
        mCanvas.drawText(degree + "°", rect.left + angleNumberPaddingLeft, rect.top + angleNumberPaddingTop, mNumberPaint);
        mTextPaint.setTextSize(angleTextSize);
        mCanvas.drawText(getContext().getString(R.string.rs_pitch_angle), rect.left + angleTextPaddingLeft, rect.top + angleTextPaddingTop, mTextPaint);
        int size = getRealWidth(dp2px(24));
        int dx = rect.left + getRealWidth(dp2px(76));
        int dy = rect.top + getRealHeight(dp2px(6));
        mPitchAngleDrawable.setBounds(dx, dy, dx + size, dy + size);
        drawPivotCenterRotateDrawable(mPitchAngleDrawable, degree);
    }

    /**
     * Draws the altitude value and a trend line inside a circular badge at the top left. The line
     * grows from the centre leftwards, 2 px per stored frame step, rising when altitude rises.
     */
    void drawAltitude(int altitude) {
        int size = getRealHeight(dp2px(72));
        int dx = getRealWidth(dp2px(5));
        int dy = getRealWidth(dp2px(10));
        mAltitudeBgDrawable.setBounds(dx, dy, dx + size, dy + size);
        mAltitudeBgDrawable.draw(mCanvas);
        mNumberPaint.setTextSize(getRealWidth(sp2px(14)));
        // The first frame after reset has no previous value, so it uses itself and gives a zero
        // step.
        if (mAltitudeBaseLine == 0) {
            mAltitudeBaseLine = altitude;
        }
        // Step since the previous frame, not since the start: the baseline moves every call.
        // Example: 100 then 105 stores the point (-2, -5), 5 px upward since screen y grows
        // downward.
        int delta = altitude - mAltitudeBaseLine;
        mAltitudeBaseLine = altitude;
        String altitudeVal = mDrawDefault ? DEFAULT_VALUE : String.valueOf(altitude);
        Rect rect = getTextRect(altitudeVal);
        int altitudeValHeight = mDrawDefault ? getRealHeight(dp2px(10)) : rect.height();
        int altitudeValWidth = rect.left + rect.width();
        mPaint.setTextSize(getRealWidth(sp2px(12)));
        Rect rectUnit = getTextRect(DISTANCE_UNIT, mPaint);
        int unitWidth = rectUnit.left + rectUnit.width();

        // Value and unit are centred as one run horizontally and placed in the upper half of the
        // badge.
        mStatusRect = mAltitudeBgDrawable.getBounds();
        int xInset = mStatusRect.left + mStatusRect.width() / 2 - (unitWidth + altitudeValWidth) / 2;
        int yInset = mStatusRect.top + (mStatusRect.height() / 2 - altitudeValHeight) / 2 + altitudeValHeight;
        mCanvas.drawText(altitudeVal, xInset, yInset, mNumberPaint);
        mPaint.setColor(Color.WHITE);
        mCanvas.drawText(DISTANCE_UNIT, xInset + altitudeValWidth + getRealWidth(dp2px(1)), yInset, mPaint);

        mStatusRect = mAltitudeBgDrawable.getBounds();
        int padding = getRealWidth(dp2px(5));
        // The trend area is the badge inset by 5dp on each side; its half width is the circle
        // radius used by getPathHeight.
        mStatusRect.set(mStatusRect.left + padding, mStatusRect.top + padding, mStatusRect.right - padding, mStatusRect.bottom - padding);
        mPath.rewind();
        resetPaint();
        mPaint.setColor(mPrimaryColor);
        // Fixed marker: an 8 px dot at the centre and a 5 px wide stem down to the bottom of the
        // inset area.
        mPath.addCircle(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f, 8f, Path.Direction.CW);
        mPath.addRect(mStatusRect.left + mStatusRect.width() / 2f - 2.5f, mStatusRect.top + mStatusRect.height() / 2f, mStatusRect.left + mStatusRect.width() / 2f + 2.5f, mStatusRect.top + mStatusRect.height(), Path.Direction.CW);
        mCanvas.drawPath(mPath, mPaint);
        resetPaint();
        // New paths each frame: the stroke path carries the line, and the shadow path closes under
        // it for the translucent fill.
        mPathShadow = new Path();
        mDrawAltitudeStokePath = new Path();
        mPaint.setColor(ColorUtils.setAlphaComponent(mPrimaryColor, 50));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawAltitudePaint.setStyle(Paint.Style.STROKE);
        mDrawAltitudePaint.setColor(mPrimaryColor);
        mDrawAltitudePaint.setStrokeWidth(3f);
        mPathShadow.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height());
        mPathShadow.rLineTo(0, -mStatusRect.height() / 2f);
        mDrawAltitudeStokePath.moveTo(mStatusRect.left + mStatusRect.width() / 2f, mStatusRect.top + mStatusRect.height() / 2f);
        // The queue drops its oldest step when full; points are traced from the centre in queue
        // order, each adding its x and y.
        altitudeQueue.add(new RsData.Point(-2, -delta));
        int totalX = 0, totalY = 0;
        for (int i = 0; i < altitudeQueue.size(); i++) {
            RsData.Point md = altitudeQueue.get(i);
            totalX += md.x;
            totalY += md.y;
            double boundaryHeight = getPathHeight(totalX);
            // A step whose running height would reach the circle edge at that x has its y set to 0
            // in the stored point, so it stays flattened in later frames too.
            if (Math.abs(totalY) >= boundaryHeight) {
                md.y = 0;
            }
            mPathShadow.rLineTo(md.x, md.y);
            mDrawAltitudeStokePath.rLineTo(md.x, md.y);
        }

        // The shadow drops from the end of the line to the circle's lower edge at the same x, then
        // follows the circle back to the bottom point.
        double totalBoundaryHeight = getPathHeight(totalX);
        mPathShadow.lineTo(mStatusRect.left + mStatusRect.width() / 2f + totalX, mStatusRect.top + mStatusRect.height() / 2f + (float) totalBoundaryHeight);
        // Example: radius 62 and totalX −31 give asin(0.5) = 30°, so the arc starts at 90°
        // (straight down) and sweeps 30° clockwise towards the lower left.
        double degrees = Math.toDegrees(Math.asin(Math.abs(totalX) / (mStatusRect.width() / 2.0)));
        // The float addArc overload needs API 21, so on older devices the shadow stays an open
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPathShadow.addArc(mStatusRect.left, mStatusRect.top, mStatusRect.right, mStatusRect.bottom, 90, (float) degrees);
            mPathShadow.close();
        }

        mCanvas.drawPath(mDrawAltitudeStokePath, mDrawAltitudePaint);
        mCanvas.drawPath(mPathShadow, mPaint);

    }

    /**
     * Manages the right column: a speed limit or a drive-status event registers only while its
     * slot is free, stays for three seconds of records, then frees the slot. The newest entry
     * takes the top position.
     */
    void drawDynamicIcon(RsData rsData) {
        float limitSpeed = rsData.getAdasData().info.fwInfo.ftwInfo.speed;
        // The limit is stored once and the pair records the current index as the start time.
        if (limitSpeed != 0 && mCurrentSpeed == 0) {
            AppLog.logDebug("------speedLimit" + limitSpeed);
            mCurrentSpeed = (int) limitSpeed;
            mLeftIconOrder.add(new Pair<>(mCurrentPosition, 1));
        }
        if (rsData.gyroscope.accelerationFlag != 0 && mCurrentDriveStatus == 0) {
            mCurrentDriveStatus = rsData.gyroscope.accelerationFlag;
            mLeftIconOrder.add(new Pair<>(mCurrentPosition, 2));
        }

        // Lifetime in records: 3 × 30 = 90 at the default rate.
        long duration = (long) (videoFrames * 3);
        Iterator<Pair<Integer, Integer>> it = mLeftIconOrder.iterator();
        int topIndex = 1;
        while (it.hasNext()) {
            Pair<Integer, Integer> pair = it.next();
            // Slot number counted from the end of the list: with two entries the first gets slot 2
            // and the second slot 1, so the newer icon is drawn higher. Only slots 1 to 3 are
            // drawn.
            int moveTopIndex = mLeftIconOrder.size() - topIndex + 1;
            if (moveTopIndex < 1 || moveTopIndex > 3) {
                continue;
            }
            switch (pair.second) {
                case 1:
                    // The speed limit stays while its value is set and no more than the lifetime
                    // has passed; otherwise the iterator removes it, which is allowed during
                    // iteration, and the value is cleared so a new limit can register.
                    if (mCurrentSpeed != 0 && mCurrentPosition - pair.first <= duration) {
                        drawSpeedLimit(String.valueOf(mCurrentSpeed), moveTopIndex, 255);
                    } else {
                        it.remove();
                        mCurrentSpeed = 0;
                    }
                    break;
                case 2:
                    if (mCurrentDriveStatus != 0 && mCurrentPosition - pair.first < duration) {
                        drawCarStatus(mCurrentDriveStatus, moveTopIndex, 255);
                    } else {
                        it.remove();
                        mCurrentDriveStatus = 0;
                    }
                    break;
            }
            topIndex++;
        }
    }

    /**
     * Chooses the icon by status: 2 is slow down, above 3 is turn, and any other value, including
     * 1 and 3, is speed up.
     */
    void drawCarStatus(int driveStatus, int tag, int alpha) {
        Drawable drawable = mSpeedUpDrawable;
        if (driveStatus == 2) {
            drawable = mSlowDownDrawable;
        }
        if (driveStatus > 3) {
            drawable = mTurnNoticeDrawable;
        }
        int size = getRealWidth(dp2px(50));
        int dx = mWidth - size - getRealWidth(dp2px(10));
        // Slot 1 starts 10dp from the top; each further slot is one icon size lower.
        int dy = getRealWidth(dp2px(10)) + (tag - 1) * size;

        drawable.setBounds(dx, dy, dx + size, dy + size);
        drawable.draw(mCanvas);
    }

    /**
     * Draws a ring whose thick side shows acceleration direction and magnitude, plus the magnitude
     * in G. A disc offset from the inner circle has the inner circle cut out, leaving a crescent.
     */
    void drawAcceleration(float angel, float value) {
        int size = getRealHeight(dp2px(72));
        int innerCircleSize = getRealHeight(dp2px(38));
        int outerCircleSize = getRealHeight(dp2px(58));
        int innerCircleRadius = innerCircleSize / 2;
        int outCircleRadius = outerCircleSize / 2;
        float accelerationSpeed = Math.abs(value);
        int dx = getRealWidth(dp2px(5));
        // Magnitude is clamped to 1 G, the most the gap between inner and outer circles can show.
        if (accelerationSpeed > 1) {
            accelerationSpeed = 1;
        }
        float delta = (outCircleRadius - innerCircleRadius) * accelerationSpeed;
        int dy = mHeight - size - getRealWidth(dp2px(33));
        float cx = dx + size / 2f;
        float cy = dy + size / 2f;
        float dxk = 0;
        float dyk = 0;
        float circleSize = 0;
        // Above 0.1 G the outer disc grows by half of delta and its centre moves by that much
        // along (−sin, cos) of the angle. Example: inner 19, outer 29 and 0.6 G give delta 6 and
        // an offset of 3; at 90° the centre moves 3 px left, with radius 22.
        if (accelerationSpeed > 0.1d) {
            circleSize = delta / 2;
            dxk = (float) (circleSize * Math.sin(Math.toRadians(angel)));
            dyk = -1 * (float) (circleSize * Math.cos(Math.toRadians(angel)));
        }
        // At 0.1 G or less the disc stays centred, 3 px wider than the inner circle, leaving an
        // even thin ring.
        if (accelerationSpeed > 0.1d) {
            circleSize = delta / 2;
        } else {
            circleSize = 3;
        }
        mAccelerationBgDrawable.setBounds(dx, dy, dx + size, dy + size);
        mAccelerationBgDrawable.draw(mCanvas);
        mPath.reset();
        mAccelerationPath.reset();
        resetPaint();
        mPaint.setColor(mPrimaryColor);
        mPath.addCircle(cx, cy, innerCircleRadius, Path.Direction.CW);
        mAccelerationPath.addCircle(cx - dxk, cy - dyk, innerCircleRadius + circleSize, Path.Direction.CW);
        // DIFFERENCE keeps only the part of the offset disc outside the inner circle.
        mAccelerationPath.op(mAccelerationPath, mPath, Path.Op.DIFFERENCE);
        mCanvas.drawPath(mAccelerationPath, mPaint);

        mNumberPaint.setTextSize(getRealWidth(sp2px(15)));
        // Prints the clamped magnitude as String.valueOf(float), for example "0.6", so it never
        // shows more than 1.0.
        drawTextHorizontalCenter(mAccelerationBgDrawable.getBounds(), String.valueOf(accelerationSpeed), getRealHeight(dp2px(32)));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getRealWidth(sp2px(10)));
        drawTextHorizontalCenter(mAccelerationBgDrawable.getBounds(), ACCELERATION_UNIT, getRealHeight(dp2px(43)), mPaint);
    }

    /**
     * Compass at the bottom right: the dial turns by minus the heading so north moves against the
     * travel direction, while the arrow and the number stay upright.
     */
    void drawDrivingDirection(int angel) {
        int size = getRealWidth(dp2px(100));
        int dx = mWidth - size - getRealWidth(dp2px(1));
        int dy = mHeight - size - getRealWidth(dp2px(19));
        mDriveDirectionBgDrawable.setBounds(dx, dy, dx + size, dy + size);
        // Rotation is about the dial's centre, set by the setBounds call above.
        drawPivotCenterRotateDrawable(mDriveDirectionBgDrawable, -1 * angel);
        int arrowSize = getRealWidth(dp2px(14));
        mStatusRect = mDriveDirectionBgDrawable.getBounds();
        dx = mStatusRect.left + (mStatusRect.width() - arrowSize) / 2;
        dy = mStatusRect.top + getRealHeight(dp2px(39)) - arrowSize;
        mDirectionArrowDrawable.setBounds(dx, dy, dx + arrowSize, dy + arrowSize);
        mDirectionArrowDrawable.draw(mCanvas);
        int margin = getRealWidth(dp2px(6));
        int unitSize = margin;
        // The degree symbol size equals the 6dp margin scaled to the view.
        drawAngle(mDriveDirectionBgDrawable.getBounds(), angel, getRealWidth(sp2px(26)), getRealHeight(sp2px(53)), unitSize);

    }

    /**
     * @param angleBounds   总范围
     * @param value         值
     * @param textSize      值字号大小
     * @param paddingTop    距顶部的距离
     * @param unitDrawSize  单位度图标
     */
    void drawAngle(Rect angleBounds, int value, int textSize, int paddingTop, int unitDrawSize) {
        // With mDrawDefault the number becomes DEFAULT_VALUE and its vertical offset a fixed 10dp,
        // since the dashes have little height to centre on.
        String numberStr = mDrawDefault ? DEFAULT_VALUE : String.valueOf(value);
        mNumberPaint.setTextSize(textSize);
        Rect numberRect = getTextRect(numberStr);
        float numberHeight = numberRect.height() / 2f;
        numberHeight = mDrawDefault ? getRealHeight(dp2px(10)) : numberHeight;
        int numberWidth = numberRect.left + numberRect.width();
        mCanvas.drawText(numberStr, angleBounds.left + (angleBounds.width() - numberWidth) / 2f, angleBounds.top + paddingTop + numberHeight, mNumberPaint);
        //角度真值符号
        int unitValueDx = (int) (angleBounds.left + (angleBounds.width() + numberWidth) / 2 + getRealWidth(dp2px(2)));
        // Its top is half the text height above paddingTop, so it sits level with the top of the
        // digits.
        int unitValueDy = (int) (angleBounds.top + paddingTop - numberRect.height() / 2);
        mAngleUnitDrawable.setBounds(unitValueDx, unitValueDy, unitValueDx + unitDrawSize, unitValueDy + unitDrawSize);
        mAngleUnitDrawable.draw(mCanvas);
    }

    /**
     * Draws the bottom speed gauge: background art, the speed number with its unit, and a fill
     * that grows along the bar's outline by clipping the outline to a polygon sized from the
     * speed. The three ranges below cover every speed, so limit and speedArc are set on every
     * call.
     */
    void drawSpeed(int speed) {
        mPaint.reset();
        mFinalPathMatrix.reset();
        mSpeedFinalPath.reset();
        mSpeedPathRect.reset();
        mSpeedBgPath.reset();
        mPathMatrix.reset();
        mSpeedHighLightPathRect.reset();
        mSpeedFinalHighLightPath.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The outline paths are in a 300 by 60 design space, mapped to the measured background
        // size.
        float scaleX = mBgWidth / 300f;
        float scaleY = mBgHeight / 60f;

        // dx is the outline's width at this scale; padDefault is 35% of it, and xInset centres it
        // in the view.
        float dx = mDefaultSpeedWith * scaleX;
        float padDefault = 0.35f * dx;
        float xInset = (mWidth - dx) * 0.5f;
        // 240 km/h spans dx plus two pads. Example: scale 1 gives dx 198, pad 69.3 and 336.6 / 240
        // = 1.4025 px per km/h.
        float itemWidth = (dx + padDefault * 2) / 240;
        int alphaMax = 255;
        // Speeds above 120 km/h switch to the red top line and the over-speed colour.
        float speedValue = speed * itemWidth;
        Drawable drawable = mSpeedBlueTopLineDrawable;
        int sColor = mPrimaryColor;
        if (speed > 120) {
            drawable = mSpeedRedTopLineDrawable;
            sColor = mSpeedOverColor;
        }
        // The bottom strip is mRsBgHeight tall across the full width; the bar and its top line
        // share the mBgWidth by mBgHeight box ending at viewBottom.
        drawDrawableHorizontalCenter(mRsBottomDrawable, mHeight, mWidth, mRsBgHeight);
        drawDrawableHorizontalCenter(mSpeedDrawable, (int) viewBottom, mBgWidth, mBgHeight);
        drawDrawableHorizontalCenter(drawable, (int) viewBottom, mBgWidth, mBgHeight);

        // Scale first, then translate, so the offset is in screen pixels and the path's top lands
        // mBgHeight above viewBottom.
        mFinalPathMatrix.postScale(scaleX, scaleY);
        mFinalPathMatrix.postTranslate(xInset, viewBottom - mBgHeight);
        mSpeedBgPath.addPath(mSpeedPath, mFinalPathMatrix);
        // 255 × 15 / 100 gives alpha 38 for the faint full-length track.
        mPaint.setColor(ColorUtils.setAlphaComponent(sColor, 255 * 15 / 100));
        mCanvas.drawPath(mSpeedBgPath, mPaint);

        mNumberPaint.setTextSize(getRealWidth(mDefaultSpeedTextSize));
        mTextPaint.setTextSize(getRealWidth(sp2px(12)));
        float numberInsetTop = mBgHeight * 0.5f;
        String numberText = mDrawDefault ? DEFAULT_VALUE : String.valueOf(speed);
        float defaultInsetTop = mDrawDefault ? getRealHeight(dp2px(10)) : 0;
        drawTextHorizontalCenter(drawable.getBounds(), numberText, defaultInsetTop + numberInsetTop);

        // The unit is placed right of centre by the width of the digits, measured with the number
        // paint's current size.
        Rect kmRect = getTextRect(String.valueOf(speed));
        mCanvas.drawText(SPEED_UNIT, (mWidth + kmRect.width() + mPaddingStart) / 2f, viewBottom - mBgHeight + kmRect.height() * 0.5f + numberInsetTop, mTextPaint);
        mPaint.setColor(ColorUtils.setAlphaComponent(sColor, 70 * alphaMax / 100));
        mSpeedFinalPath.addPath(mSpeedPath, mFinalPathMatrix);
        mSpeedFinalHighLightPath.addPath(mSpeedHighlightPath, mFinalPathMatrix);

        // Below 50 km/h: a right triangle with legs of speedValue grows from the bottom left.
        // Example at scale 1: 30 km/h gives 42.1 px.
        mSpeedRect.setEmpty();
        if (speedValue < itemWidth * 50) {
            limit = speedValue;
            speedArc = 0;
        }
        // From 50 to 84 km/h the base stops at the pad and a slanted edge advances by the excess
        // over sin 50°. Example: 60 km/h gives 84.15 − 70.1 = 14.05, and 14.05 / 0.766 ≈ 18.3 px.
        if (speedValue >= itemWidth * 50 && speedValue < itemWidth * 84) {
            limit = padDefault;
            speedArc = (speedValue - itemWidth * 50) / (float) Math.sin(Math.toRadians(50));
        }
        // From 84 km/h a full-height rectangle's right edge moves at half rate from the pad.
        // Example: 100 km/h gives (140.25 − 117.8) / 2 + 69.3 ≈ 80.5 px.
        if (speedValue >= itemWidth * 84) {
            speedArc = padDefault;
            limit = (speedValue - itemWidth * 84) / 2 + padDefault;
        }

        // The clip polygon starts 15dp above the bottom at the bar's left edge.
        float ySpeedTop = viewBottom - getRealHeight(dp2px(15));
        mSpeedPathRect.moveTo(xInset, ySpeedTop);
        mSpeedPathRect.lineTo(limit + xInset, ySpeedTop);

        if (limit < padDefault) {
            mSpeedPathRect.lineTo(xInset, ySpeedTop - limit);
        }

        if (speedArc < padDefault && limit >= padDefault) {
            mSpeedPathRect.lineTo(speedArc + xInset, ySpeedTop - limit);
            mSpeedPathRect.lineTo(xInset, viewBottom - limit);
        }
        if (speedArc >= padDefault) {
            mSpeedPathRect.lineTo(limit + xInset, ySpeedTop - mRsBgHeight);
            mSpeedPathRect.lineTo(xInset, ySpeedTop - mRsBgHeight);
        }
        mSpeedPathRect.close();
        // INTERSECT keeps only the part of the outline inside the polygon, drawn at 70% alpha.
        mSpeedFinalPath.op(mSpeedFinalPath, mSpeedPathRect, Path.Op.INTERSECT);
        mCanvas.drawPath(mSpeedFinalPath, mPaint);
        // The highlight edge is clipped the same way and drawn at full colour on top.
        mSpeedFinalHighLightPath.op(mSpeedFinalHighLightPath, mSpeedPathRect, Path.Op.INTERSECT);
        mPaint.setColor(sColor);
        mCanvas.drawPath(mSpeedFinalHighLightPath, mPaint);
    }

    /**
     * Centres a 24dp speed-limit icon in rect; only the rect decides its position.
     */
    void drawRoadFlag(Rect rect, float arcDegree) {
        int cx = (int) (rect.left + rect.width() / 2);
        int cy = (int) (rect.top + rect.height() / 2);
        int pSpeedLimitSize = getRealWidth(dp2px(24));
        cx = (cx - pSpeedLimitSize / 2);
        cy = (cy - pSpeedLimitSize / 2);
        mSpeedLimitDrawable.setBounds(cx, cy, cx + pSpeedLimitSize, cy + pSpeedLimitSize);
        mSpeedLimitDrawable.draw(mCanvas);
    }

    /**
     * Slot 1 sits 10dp below the top; each further slot moves down one icon plus a 6dp gap. The
     * number is centred in the badge.
     */
    void drawSpeedLimit(String speedLimit, int tag, int alpha) {
        int size = getRealWidth(dp2px(50));
        int dx = mWidth - size - getRealWidth(dp2px(10));
        int dy = getRealWidth(dp2px(10)) + (tag - 1) * (getRealHeight(dp2px(6)) + size);
        mSpeedLimitBgDrawable.setBounds(dx, dy, dx + size, dy + size);
        mSpeedLimitBgDrawable.draw(mCanvas);
        mNumberPaint.setTextSize(getRealWidth(sp2px(25)));
        drawTextCenter(mSpeedLimitBgDrawable.getBounds(), speedLimit);
    }

    /**
     * Centres a fixed 20dp warning icon in the box, whatever the box's size.
     */
    void drawPersonIndicator(Rect rect) {
        int pSize = getRealWidth(dp2px(20));
        int cx = rect.left + (rect.right - rect.left - pSize) / 2;
        int cy = rect.top + (rect.bottom - rect.top - pSize) / 2;
        mPersonWarningDrawable.setBounds(cx, cy, cx + pSize, cy + pSize);
        mPersonWarningDrawable.draw(mCanvas);

    }

    /**
     * Skips zero-width boxes and objects farther than 30 m.
     */
    void drawCarIndicator(Rect rect, float distance) {
        if (rect.width() <= 0 || distance > 30) return;

        Drawable drawable = mCarSafeDrawable;
        // Colour by distance: between 5 and 10 m exclusive is normal, under 5 m is danger, and
        // anything else up to 30 m, including exactly 5 m, is safe.
        if (distance > 5 && distance < 10) {
            drawable = mCarNormalDrawable;
        } else if (distance < 5) {
            drawable = mCarDangerDrawable;
        }

        String distanceTex = String.format(Locale.getDefault(), "%.1f", distance);
        // The marker scales with the box width against the default size, clamped to 0.4 to 1.
        // Example: a 58 px box and a 116 px default give 0.5 and a 58 px marker.
        float sizeScale = rect.width() / mDefaultCarSize;
        sizeScale = sizeScale < 0.4 ? 0.4f : sizeScale;
        sizeScale = sizeScale > 1 ? 1 : sizeScale;
        int size = (int) (mDefaultCarSize * sizeScale);
        int cx = rect.left + rect.width() / 2;
        int cy = rect.top + rect.height() / 2;
        cx = cx - size / 2;
        cy = cy - size / 2;
        drawable.setBounds(cx, cy, cx + size, cy + size);

        // One shared angle steps 2° per call and wraps after 360°, so with several cars in a frame
        // it turns that many steps per frame.
        mCarDegrees += 2;
        if (mCarDegrees > 360) {
            mCarDegrees = 0;
        }
        drawPivotCenterRotateDrawable(drawable, mCarDegrees);

        // Text scales with the marker; the "%.1f" format uses the default locale, so some locales
        // show a comma.
        int carNumberTextSize = (int) (getRealWidth(sp2px(18)) * sizeScale);
        mNumberPaint.setTextSize(carNumberTextSize);
        Rect rectValue = getTextRect(distanceTex);

        int numberValueWidth = rectValue.left + rectValue.width();
        // The distance baseline sits at 42% of the marker height; the unit below it is centred in
        // the rotated drawable's bounds.
        mCanvas.drawText(distanceTex, cx + (size - numberValueWidth) / 2f, cy + size * 0.42f + rectValue.height() / 2f, mNumberPaint);
        mPaint.setTextSize(carNumberTextSize * 0.7f);
        mPaint.setColor(Color.WHITE);
        drawTextHorizontalCenter(drawable.getBounds(), DISTANCE_UNIT, size * 0.42f + rectValue.height(), mPaint);
    }

    private int mCarDegrees = 0;

    /**
     * Rotates the drawable by the given degrees about the middle of its bottom edge; save and
     * restoreToCount keep the rotation from affecting later drawing.
     */
    void drawPivotBottomRotateDrawable(Drawable drawable, float alpha) {
        Rect rect = drawable.getBounds();
        int minDrawable = (rect.right - rect.left);
        float shakeWidth = minDrawable * 0.5f;
        int count = mCanvas.save();
        mCanvas.rotate(alpha, shakeWidth + rect.left, rect.bottom);
        drawable.draw(mCanvas);
        mCanvas.restoreToCount(count);
    }

    /**
     * Same, but pivoting on the drawable's centre.
     */
    void drawPivotCenterRotateDrawable(Drawable drawable, float alpha) {
        Rect rect = drawable.getBounds();
        int minDrawable = (rect.right - rect.left);
        int maxHeight = (rect.bottom - rect.top);
        float shakeWidth = minDrawable * 0.5f;
        float shakeHeight = maxHeight * 0.5f;
        int count = mCanvas.save();
        mCanvas.rotate(alpha, shakeWidth + rect.left, shakeHeight + rect.top);
        drawable.draw(mCanvas);
        mCanvas.restoreToCount(count);
    }

    /**
     * Maps a y in the ADAS source frame to view pixels, truncating. Example: 972 of 1944 on a 780
     * px tall view gives 390.
     */
    int processADASHeight(int height) {
        int result = (int) ((float) mHeight / mVideBaseHeight * height);
        return result;
    }

    /**
     * Maps an x the same way. Example: 1296 of 2592 on a 1080 px wide view gives 540.
     */
    int processADASWidth(int width) {
        int result = (int) ((float) mWidth / mVideBaseWidth * width);
        return result;
    }

    /**
     * Maps lane endpoints to view rects, draws the road, then draws a marker for each pedestrian
     * and vehicle box with nonzero width.
     */
    void drawAdas(RsData rsData) {
        for (int i = 0; i < rsData.adasData.info.ldwInfo.ldw.size(); i++) {
                RsData.LaneInfo laneInfo = rsData.adasData.info.ldwInfo.ldw.get(i);
                int xBtLeft = processADASWidth(laneInfo.points.get(0).x);
                int xBtRight = processADASWidth(laneInfo.points.get(1).x);
                int yBt = processADASHeight(laneInfo.points.get(1).y);
                int startY = processADASHeight(laneInfo.points.get(0).y);
                // The first lane fills the left rect and every later lane overwrites the right
                // one. A rect's left and right come from the upper and lower points, so width and
                // height can be negative; drawRoad uses absolute values. The rects keep earlier
                // frames' values when a record has no lanes.
                if (i == 0) {
                    mRoadLeftRect.set(xBtRight, yBt, xBtLeft, startY);
                } else {
                    mRoadRightRect.set(xBtRight, yBt, xBtLeft, startY);
                }
        }

        drawRoad(rsData.adasData.state);
        // Pedestrian boxes from the fpw list get the warning icon; vehicle boxes from the fcw list
        // also carry a distance for the car marker.
        for (RsData.ObjectInfo ob : rsData.adasData.info.fwInfo.fpwInfo.objectInfos) {
            if (ob.rect.w <= 0) continue;
            int left = processADASWidth(ob.rect.x);
            int right = left + processADASWidth(ob.rect.w);
            int top = processADASHeight(ob.rect.y);
            int bottom = top + processADASHeight(ob.rect.h);
            mPersonRect.set( left, top, right, bottom);
            drawPersonIndicator(mPersonRect);
        }

        for (RsData.ObjectInfo ob : rsData.getAdasData().info.fwInfo.fcwInfo.objectInfos) {
            if (ob.rect.w <= 0) continue;
            int left = processADASWidth(ob.rect.x);
            int right = left + processADASWidth(ob.rect.w);
            int top = processADASHeight(ob.rect.y);
            int bottom = top + processADASHeight(ob.rect.h);
            mCarRect.set(left, top, right, bottom);
            drawCarIndicator(mCarRect,ob.dis);
        }

        // A nonzero state is only logged here; drawRoad already used it to colour a lane line.
        if (rsData.adasData.state != 0) {
            AppLog.logDebug(TAG, "event:" + rsData.adasData.state);
        }
    }

    /**
     * Roll and pitch panels, the acceleration ring, then the right column icons.
     */
    void drawGyroscope(RsData rsData) {
        drawRollAngle(rsData.gyroscope.rollAngle);
        drawPitchAngle(rsData.gyroscope.pitchingAngle);
        drawAcceleration(rsData.gyroscope.accelerationAngle, rsData.gyroscope.accelerationValue);
        drawDynamicIcon(rsData);
    }

    /**
     * Draws both lane lines extended down to 35dp above the bottom, the road surface between them,
     * and a direction arrow. event 1 turns the left line yellow and event 2 the right.
     */
    void drawRoad(int event) {
        // Both lane rects must span at least 10 px in each direction, which also keeps the
        // divisions by height below away from zero.
        if (Math.abs(mRoadLeftRect.width())>=10 && Math.abs(mRoadLeftRect.height())>=10 && Math.abs(mRoadRightRect.width())>=10 && Math.abs(mRoadRightRect.height())>=10 ){
            mCanvas.save();
            mCamera.save();
            mPathMatrix.reset();
            Drawable leftRoadLine = mRoadLineDrawable;
            Drawable rightRoadLine = mRoadLineDrawable;
            if (event == 1) {
                leftRoadLine = mRoadLineYellowDrawable;
            }
            if (event == 2) {
                rightRoadLine = mRoadLineYellowDrawable;
            }
            int roadHeight = mRoadLeftRect.height();
            int roadLineWidth = getRealWidth(dp2px(4));
            // Lean angle of the left lane from vertical: atan(horizontal span / height) in
            // degrees.
            float horizontalPaddingLeft = mRoadLeftRect.left - mRoadLeftRect.right;
            horizontalPaddingLeft = Math.abs(horizontalPaddingLeft);
            int bottomDrawTo = (int) viewBottom - getRealHeight(dp2px(35));
            // Example: a horizontal span of 100 over a height of 100 gives 45°.
            double leftRoadLineRotation = Math.toDegrees(Math.atan(horizontalPaddingLeft / roadHeight));
            horizontalPaddingLeft = mRoadRightRect.left - mRoadRightRect.right;
            horizontalPaddingLeft = Math.abs(horizontalPaddingLeft);
            double rightRoadLineRotation = (int) Math.toDegrees(Math.atan(horizontalPaddingLeft / mRoadRightRect.height()));
            int startY = Math.min(mRoadLeftRect.top, mRoadRightRect.top);
            // Similar triangles: the horizontal span grows in proportion to the extra height down
            // to bottomDrawTo, which places the line's foot.
            int leftRoadPadding = Math.abs(mRoadLeftRect.width()) * (bottomDrawTo - startY) / mRoadLeftRect.height();
            int leftRoadTo = startY - getRealHeight(dp2px(10));
            int leftRoadFrom = mRoadLeftRect.left - leftRoadPadding;
            leftRoadLine.setBounds(leftRoadFrom, leftRoadTo, leftRoadFrom + roadLineWidth, bottomDrawTo);
            drawPivotBottomRotateDrawable(leftRoadLine, (int) leftRoadLineRotation);

            // Same for the right lane, whose foot is measured outward from its upper x.
            int rightRoadPadding = Math.abs(mRoadRightRect.width()) * (bottomDrawTo - startY) / mRoadRightRect.height();
            int rightRoadTo = mRoadRightRect.left + rightRoadPadding;
            rightRoadLine.setBounds(rightRoadTo - roadLineWidth, leftRoadTo, rightRoadTo, bottomDrawTo);
            // Each line is drawn upright and rotated about its foot, the left by +angle and the
            // right by −angle, so both lean inward.
            drawPivotBottomRotateDrawable(rightRoadLine, (int) rightRoadLineRotation * -1);

            // Trapezoid from the two feet up to the lanes' upper points; the road texture is
            // clipped to it.
            mPath.reset();
            mPath.moveTo(leftRoadFrom, bottomDrawTo);
            mPath.lineTo(mRoadLeftRect.left, startY);
            mPath.lineTo(mRoadRightRect.left, startY);
            mPath.lineTo(rightRoadTo, bottomDrawTo);
            mRoadBgDrawable.setBounds(leftRoadFrom, startY, rightRoadTo, bottomDrawTo);
            mCanvas.save();
            mCanvas.clipPath(mPath);
            mRoadBgDrawable.draw(mCanvas);
            mCanvas.restore();

            // The arrow size is 20% of how much the road widens from top to bottom.
            int intervalW = mRoadRightRect.left - mRoadLeftRect.left;
            int width = rightRoadTo - leftRoadFrom;
            // The arrow is centred vertically between the top of the lines and bottomDrawTo.
            int roadArrowSize = (int) (0.2f * (width - intervalW));
            int topAdjustY = (bottomDrawTo - leftRoadTo - roadArrowSize) / 2;

            // The tangents over a 20dp height shift the arrow sideways by the difference in lean,
            // and its rotation is the difference of the two angles.
            double factorLeft = Math.tan(Math.toRadians(leftRoadLineRotation));
            int factorLeftValue = (int) (factorLeft * getRealHeight(dp2px(20)));
            double factorRight = Math.tan(Math.toRadians(rightRoadLineRotation));
            int factorRightValue = (int) (factorRight * getRealHeight(dp2px(20)));

            int leftArrowFrom = (int) (leftRoadFrom + width / 2 - roadArrowSize / 2 + factorLeftValue - factorRightValue);
            mRoadArrowDrawable.setBounds(leftArrowFrom, bottomDrawTo - roadArrowSize - topAdjustY, leftArrowFrom + roadArrowSize, bottomDrawTo - topAdjustY);
            drawPivotBottomRotateDrawable(mRoadArrowDrawable, (int) (leftRoadLineRotation - rightRoadLineRotation));
            mCamera.restore();
            mCanvas.restore();
        }

    }

    /**
     * Speed, heading and altitude all read mDrawDefault set by onDraw for this frame.
     */
    void drawGps(RsData rsData) {
        drawSpeed(rsData.gpsData.speed);
        drawDrivingDirection(rsData.gpsData.directionAngle);
        drawAltitude(rsData.gpsData.altitude);
    }

    /**
     * Paint.reset also clears the anti-alias flag, so it is set again after each reset.
     */
    void resetPaint() {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * MeasureHelper sizes the view from the video size. The stored size and all derived sizes
     * update only when the orientation's main dimension changes: height in portrait, width in
     * landscape.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measuredDimens = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredDimens[0], measuredDimens[1]);
        // In an undefined orientation nothing is stored, so mWidth stays as it was.
        int orientation = getResources().getConfiguration().orientation;
        boolean change = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mHeight != measuredDimens[1]) {
                change = true;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mWidth != measuredDimens[0]) {
                change = true;
            }
        }
        // viewBottom follows the height, and adapterSize recomputes every pixel size from it.
        if (change) {
            mWidth = measuredDimens[0];
            mHeight = measuredDimens[1];
            viewBottom = mHeight;
            adapterSize();
        }
    }

    /**
     * 根据分辨率适配尺寸
     */
    void adapterSize() {
        // A ratio above 1.7, such as 16:9 (1.78), uses the wider 693dp base and 150dp angle
        // padding; 4:3 (1.33) uses 520dp and 58dp.
        if ((float) mWidth / mHeight > 1.7) {
            mDesignBaseWidth = dp2px(693);
            mDefaultAnglePadding = dp2px(150);
        } else {
            mDesignBaseWidth = dp2px(520);
            mDefaultAnglePadding = dp2px(58);
        }

        mBgWidth = getRealWidth(mDefaultBgWidth);
        mBgHeight = getRealHeight(mDefaultBgHeight);
        mAngleBgWidth = getRealWidth(mDefaultAngleBgWidth);
        mAngleBgHeight = getRealHeight(mDefaultAngleBgHeight);
        mAnglePadding = getRealWidth(mDefaultAnglePadding);
        angleNumberTextSize = getRealWidth(sp2px(16));
        angleTextSize = getRealWidth(sp2px(9));
        angleNumberPaddingLeft = getRealWidth(dp2px(46));
        angleTextPaddingLeft = getRealWidth(dp2px(42));
        angleNumberPaddingTop = getRealWidth(dp2px(18));
        angleTextPaddingTop = getRealWidth(dp2px(30));
        // Recomputed so car markers keep the same share of the view after a size change.
        mDefaultCarSize = getRealWidth(dp2px(58));
        int altitudeSize = getRealHeight(dp2px(72));
        // Queue capacity is a quarter of the inner badge width, so capacity × 2 px equals the
        // circle radius. Example: 144 and 10 give (144 − 20) / 4 = 31 steps for a 62 px radius. A
        // new queue drops the old history.
        int size = (altitudeSize - getRealWidth(dp2px(5)) * 2) / 4;
        altitudeQueue = new CircularQueue<>(size);


    }

    /**
     * Scales a design value to the current width in integer math, truncating. Example: a 1040 px
     * design base on a 2080 px view doubles each value.
     */
    private int getRealWidth(int dp) {
        return mWidth * dp / mDesignBaseWidth;
    }

    /**
     * Scales against the design height in the same way.
     */
    private int getRealHeight(int dp) {
        return mHeight * dp / mDesignBaseHeight;
    }

    /**
     * Rounds half up for positive values. Example: 10dp at density 2.625 gives 26.25 + 0.5,
     * truncated to 26.
     */
    public int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding.
     */
    public int px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * scaledDensity includes the user's font-size setting, so text sizes follow it.
     */
    public int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Scratch values for drawSpeed's clip polygon: limit is the fill's horizontal extent and
     * speedArc the slanted edge's advance.
     */
    float limit;
    float speedArc;

    /**
     * Replaced by the parsed outline in init.
     */
    Path mSpeedPath = new Path();
    Path mSpeedFinalPath = new Path();
    /**
     * Assigned only in init; drawSpeed reads it each frame.
     */
    private Path mSpeedHighlightPath;
    Path mSpeedFinalHighLightPath = new Path();
    Path mSpeedPathRect = new Path();
    Path mSpeedHighLightPathRect = new Path();
    Path mAccelerationPath = new Path();
    Path mSpeedBgPath = new Path();
    private float mVideoSpeed = 1;
    /**
     * Width of the speed outline in the 300-unit design space; drawSpeed multiplies it by scaleX.
     */
    float mDefaultSpeedWith = 198;
    /**
     * Design sizes in pixels at the device density; adapterSize converts them to view pixels
     * through getRealWidth and getRealHeight.
     */
    int mDefaultAngleBgWidth = dp2px(149);
    int mDefaultAngleBgHeight = dp2px(36);
    int mDefaultBgWidth = dp2px(300);
    int mDefaultBgHeight = dp2px(60);
    int mDefaultAnglePadding = dp2px(58);
    int mDefaultSpeedTextSize = sp2px(36);

    /**
     * Reset and rebuilt in drawSpeed each frame to map the outline paths from design units to
     * screen position.
     */
    private final Matrix mFinalPathMatrix = new Matrix();
    private final Matrix mPathMatrix = new Matrix();

    /**
     * A LinkedList that evicts its oldest element when add would exceed the capacity, so it keeps
     * the most recent entries in insertion order. Only add is overridden, so only elements added
     * through add are limited. The capacity must be at least 1: at zero, removeFirst runs on an
     * empty list and throws NoSuchElementException.
     */
    public static class CircularQueue<E> extends LinkedList<E> {

        /**
         * Replaced by the constructor argument.
         */
        private int capacity = 10;

        public CircularQueue(int size) {
            this.capacity = size;
        }

        /**
         * Removes one head element before appending, so the size never grows past capacity through
         * this method.
         */
        @Override
        public boolean add(E e) {
            if (size() >= capacity) {
                removeFirst();
            }
            return super.add(e);
        }
    }
}
