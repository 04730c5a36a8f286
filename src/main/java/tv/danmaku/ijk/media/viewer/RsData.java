/*
 * Turns a binary sidecar file of fixed-size packets into RsData records, and trims and joins such
 * files by time. Each packet holds a header, GPS values, ADAS detections (three object groups plus
 * lane lines) and gyroscope values. parse takes the packet size from the first packet, checks its
 * GPS flag byte, then cuts the array into whole packets and reads every field in a fixed order
 * into a tree built by generateEmptyRsData. combineRsData turns seconds into byte offsets using
 * the bytes-per-second of each file, rounded down to whole packets by alignToPacket. parseRsData
 * reads and parses on the IO scheduler and hands the list to a callback on the main thread.
 */
package tv.danmaku.ijk.media.viewer;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class RsData {

    private static final String TAG = "RsData";

    /**
     * Fixed slot counts per packet: parse reads MAX_CAR_SIZE object slots for the first two groups
     * and MAX_LANE_SIZE for the third group and the lane lines, whatever the num fields say, so
     * the byte layout never varies.
     */
    public final static int MAX_LANE_SIZE = 2;
    public final static int MAX_CAR_SIZE = 5;

    public final static int FPS = 30;

    private static int mPacketSize;

    /**
     * The byte at offset 14 of the first packet must be one of these two characters, or parse
     * returns an empty list; it serves as the format check for the whole file.
     */
    public static final char GPS_AVAILABLE = 'A';
    public static final char GPS_VOID = 'V';

    /**
     * Header values read from the start of each packet by parse: a short, then three ints, which
     * places the GPS flag at offset 14.
     */
    short version;
    int packetSize;
    int baseWidth;
    int baseHeight;
    public GpsData gpsData;
    Adas adasData;
    Gyroscope gyroscope;

    /**
     * Each pair holds a source file and its duration in milliseconds; startPoint trims the first
     * file and endPoint the last, both in milliseconds and cut down to whole seconds. The work
     * runs once per subscription and ends by emitting true.
     */
    public static Observable<Object> combineRsData(List<Pair<File, Long>> fileList, long startPoint, long endPoint, File destFileName) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                // 合并文件
                if (destFileName.exists()) {
                    // Opening with "rw" does not truncate an existing file, so without this
                    // delete, bytes from a longer earlier result would remain after the new data.
                    destFileName.delete();
                }
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(destFileName, "rw")) {
                    for (int i = 0; i < fileList.size(); i++) {
                        byte[] fileArray = FileUtil.readFileBytes(fileList.get(i).first);
                        int duration = (int) (fileList.get(i).second / 1000);
                        int startSec = (int) (startPoint / 1000);
                        int endSec = (int) (endPoint / 1000);
                        // Integer division drops the remainder. For example, 1810 bytes over 60 s
                        // gives 30 bytes per second before rounding down to whole packets.
                        int countPerSec = alignToPacket(fileArray.length / duration, fileArray);
                        // A single file that ends after endSec gets only the window written, e.g.
                        // 24 bytes per second, start 10 s and end 20 s gives offset 240 and length
                        // 240. If endSec is 0 or reaches past the file's end, the i == 0 branch
                        // below writes from startSec to the end instead.
                        if (fileList.size() == 1 && endSec > 0 && duration > endSec) {
                            randomAccessFile.write(fileArray, startSec * countPerSec, (endSec - startSec) * countPerSec);
                            break;
                        }
                        // With several files, the first keeps everything from startSec onward, the
                        // last keeps everything up to endSec, and any file in between is copied
                        // whole.
                        if (i == 0) {
                            randomAccessFile.write(fileArray, startSec * countPerSec, fileArray.length - startSec * countPerSec);
                            continue;
                        } else if (i == fileList.size() - 1) {
                            randomAccessFile.write(fileArray, 0, endSec * countPerSec);
                            continue;
                        }
                        randomAccessFile.write(fileArray, 0, fileArray.length);
                    }
                    emitter.onNext(true);
                } catch (Exception e) {
                    // I/O failures and write ranges that fall outside the byte array end up here;
                    // they are logged and passed to the subscriber as onError.
                    AppLog.logError(TAG, e);
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Creates every nested object and every list up front, so parse can set fields and call add
     * without null checks, and callers get a blank record with no null sections.
     */
    public static RsData generateEmptyRsData() {
        RsData rsData = new RsData();
        rsData.gpsData = new GpsData();
        rsData.adasData = new Adas();
        rsData.adasData.info = new AdasInfo();
        rsData.adasData.info.fwInfo = new FwInfo();
        rsData.adasData.info.fwInfo.fcwInfo = new FcwInfo();
        rsData.adasData.info.fwInfo.fpwInfo = new FpwInfo();
        rsData.adasData.info.fwInfo.ftwInfo = new FtwInfo();
        rsData.adasData.info.ldwInfo = new LdwInfo();
        rsData.adasData.info.ldwInfo.ldw = new ArrayList<>();

        rsData.adasData.info.fwInfo.fcwInfo.objectInfos = new ArrayList<>();
        rsData.adasData.info.fwInfo.fpwInfo.objectInfos = new ArrayList<>();
        rsData.adasData.info.fwInfo.ftwInfo.objectInfos = new ArrayList<>();
        rsData.gyroscope = new Gyroscope();
        return rsData;
    }

    /**
     * The packet size is the 4-byte field right after the 2-byte version. The array must hold at
     * least 6 bytes, or arraycopy throws.
     */
    public static int getPacketSize(byte[] fileBytes) {
        byte[] packetSize = new byte[4];
        System.arraycopy(fileBytes, 2, packetSize, 0, packetSize.length);
        return BytesReader.byte2Int(packetSize);
    }

    /**
     * Rounds count down to a multiple of the packet size, e.g. 30 with a packet size of 8 gives
     * 24. Arrays too short to hold the size field, and sizes of zero or below, leave count
     * unchanged.
     */
    private static int alignToPacket(int count, byte[] fileBytes) {
        if (fileBytes.length < 6) {
            return count;
        }
        int size = getPacketSize(fileBytes);
        return size > 0 ? count - count % size : count;
    }

    /**
     * Returns an empty list rather than null for null input, fewer than 15 bytes, an unknown GPS
     * flag or an impossible packet size. Otherwise it returns one record per whole packet; a
     * trailing partial packet is dropped, e.g. 1000 bytes with a packet size of 300 gives 3
     * records and skips the last 100 bytes.
     */
    public static List<RsData> parse(byte[] fileBytes) {
        // Offset stays 0, so the checks below look only at the first packet; later packets are
        // trusted to share its size.
        int offset = 0;
        // 15 bytes is the least that reaches offset 14, the GPS flag read below.
        if (fileBytes == null || fileBytes.length < offset + 15) {
            return new ArrayList<>();
        }
        byte[] packetSize = new byte[4];
        System.arraycopy(fileBytes, offset + 2, packetSize, 0, packetSize.length);

        // read gps data
        byte[] gpsData = new byte[1];
        System.arraycopy(fileBytes, offset + 14, gpsData, 0, gpsData.length);
        char calibStatus = (char) gpsData[0];
        if (calibStatus != GPS_AVAILABLE && calibStatus != GPS_VOID) {
            return new ArrayList<>();
        }

        int mPacketSize = BytesReader.byte2Int(packetSize);
        // A size of zero would divide by zero below, and a size larger than the array would yield
        // no packets.
        if (mPacketSize <= 0 || mPacketSize > fileBytes.length) {
            return new ArrayList<>();
        }

        int packetOfMp4 = fileBytes.length / mPacketSize;
        List<RsData> rsDataList = new ArrayList<>();

        for (int i = 0; i < packetOfMp4; i++) {
            // Each packet gets its own buffer, so the reader starts at byte 0 of that packet and
            // cannot run into the next one.
            byte[] dataByArray = new byte[mPacketSize];
            System.arraycopy(fileBytes, mPacketSize * i, dataByArray, 0, dataByArray.length);
            BytesReader bytesReader = new BytesReader(dataByArray);
            RsData rsData = generateEmptyRsData();
            // The reader keeps its own position, so each read continues where the last stopped;
            // adding, removing or reordering any read shifts every field after it.
            rsData.version = bytesReader.readShort();
            rsData.packetSize = bytesReader.readInt();
            rsData.baseWidth = bytesReader.readInt();
            rsData.baseHeight = bytesReader.readInt();

            // gps
            rsData.gpsData.calibFlag = bytesReader.readChar();
            rsData.gpsData.nsLatitude = bytesReader.readInt();
            rsData.gpsData.ewLongitude = bytesReader.readInt();
            rsData.gpsData.directionAngle = bytesReader.readInt();
            rsData.gpsData.speed = bytesReader.readInt();
            rsData.gpsData.altitude = bytesReader.readInt();


            // adas
            rsData.adasData.enable = bytesReader.readChar();
            rsData.adasData.calibFlag = bytesReader.readChar();
            rsData.adasData.state = bytesReader.readInt();
            //fcw info
            rsData.adasData.info.fwInfo.fcwInfo.num = bytesReader.readInt();
            for (int j = 0; j < MAX_CAR_SIZE; j++) {
                ObjectInfo carRect = new ObjectInfo();
                carRect.dis = bytesReader.readFloat();
                carRect.rect = new Rect();
                carRect.rect.x = bytesReader.readInt();
                carRect.rect.y = bytesReader.readInt();
                carRect.rect.w = Math.abs(bytesReader.readInt());
                carRect.rect.h = Math.abs(bytesReader.readInt());
                rsData.adasData.info.fwInfo.fcwInfo.objectInfos.add(carRect);
            }
            // fpw info
            rsData.adasData.info.fwInfo.fpwInfo.num = bytesReader.readInt();
            for (int j = 0; j < MAX_CAR_SIZE; j++) {
                ObjectInfo carRect = new ObjectInfo();
                carRect.dis = bytesReader.readFloat();
                carRect.rect = new Rect();
                carRect.rect.x = bytesReader.readInt();
                carRect.rect.y = bytesReader.readInt();
                carRect.rect.w = Math.abs(bytesReader.readInt());
                carRect.rect.h = Math.abs(bytesReader.readInt());
                rsData.adasData.info.fwInfo.fpwInfo.objectInfos.add(carRect);
            }
            // ftw
            rsData.adasData.info.fwInfo.ftwInfo.num = bytesReader.readInt();
            // The third group has an extra float before its slots and only MAX_LANE_SIZE of them.
            rsData.adasData.info.fwInfo.ftwInfo.speed = bytesReader.readFloat();
            for (int j = 0; j < MAX_LANE_SIZE; j++) {
                ObjectInfo carRect = new ObjectInfo();
                carRect.dis = bytesReader.readFloat();
                carRect.rect = new Rect();
                carRect.rect.x = bytesReader.readInt();
                carRect.rect.y = bytesReader.readInt();
                carRect.rect.w = bytesReader.readInt();
                carRect.rect.h = bytesReader.readInt();
                rsData.adasData.info.fwInfo.ftwInfo.objectInfos.add(carRect);
            }
            //ldw
            for (int j = 0; j < MAX_LANE_SIZE; j++) {
                LaneInfo laneInfo = new LaneInfo();
                laneInfo.points = new ArrayList<>();
                for (int k = 0; k < 2; k++) {
                    // Java evaluates arguments from left to right, so x is read before y.
                    Point point = new Point(bytesReader.readInt(), bytesReader.readInt());
                    laneInfo.points.add(point);
                }
                rsData.adasData.info.ldwInfo.ldw.add(laneInfo);
            }
            //gyroscope
            rsData.gyroscope.accelerationFlag = bytesReader.readInt();
            rsData.gyroscope.accelerationValue = bytesReader.readFloat();
            // An int is read and widened to the float field.
            rsData.gyroscope.accelerationAngle = bytesReader.readInt();
            rsData.gyroscope.pitchingAngle = bytesReader.readInt();
            rsData.gyroscope.rollAngle = bytesReader.readInt();
            rsDataList.add(rsData);
        }
        return rsDataList;
    }

    public Adas getAdasData() {
        return adasData;
    }

    public GpsData getGpsData() {
        return gpsData;
    }

    public Gyroscope getGyroscope() {
        return gyroscope;
    }

    public void setAdasData(Adas adasData) {
        this.adasData = adasData;
    }

    public void setGpsData(GpsData gpsData) {
        this.gpsData = gpsData;
    }

    public void setGyroscope(Gyroscope gyroscope) {
        this.gyroscope = gyroscope;
    }

    /**
     * Gps data
     */
    public static class GpsData {
        /**
         * GPS定位标志
         */
        char calibFlag;
        /**
         * 纬度，单位:1/1000000 度
         */
        int nsLatitude;
        /**
         * 经度，单位:1/1000000 度
         */
        int ewLongitude;
        /**
         * GPS朝向航向角 0-360度
         */
        int directionAngle;
        /**
         * 瞬时速度
         */
        int speed;
        /**
         * 海拔高度(m)
         */
        int altitude;

        public int getAltitude() {
            return altitude;
        }

        public char getCalibFlag() {
            return calibFlag;
        }

        public int getDirectionAngle() {
            return directionAngle;
        }

        public int getEwLongitude() {
            return ewLongitude;
        }

        public int getNsLatitude() {
            return nsLatitude;
        }

        public int getSpeed() {
            return speed;
        }

        public void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        public void setCalibFlag(char calibFlag) {
            this.calibFlag = calibFlag;
        }

        public void setDirectionAngle(int directionAngle) {
            this.directionAngle = directionAngle;
        }

        public void setEwLongitude(int ewLongitude) {
            this.ewLongitude = ewLongitude;
        }

        public void setNsLatitude(int nsLatitude) {
            this.nsLatitude = nsLatitude;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }
    }

    /**
     * gyroscope
     */
    static class Gyroscope {
        /**
         * 碰撞事件标
         */
        int accelerationFlag;

        /**
         * 加速度值（g）
         */
        float accelerationValue;

        /**
         * 加速度方向角
         */
        float accelerationAngle;
        /**
         * DMI俯仰角（度）
         */
        int pitchingAngle;
        /**
         * DMI侧倾角（度）
         */
        int rollAngle;
    }

    /**
     * adas data
     */
    static class Adas {
        /**
         * Adas.enable 0:成功，1:不支持，2:未初始化，3:未标定
         */
        char enable;

        /**
         * Adas.calibFlag 0: adas未标定， 1:已标定
         */
        char calibFlag;

        /**
         * Adas.state 1:diver_name认证标志，0成功，1失败 <br/>
         * 2:车道线检测输出AVM_CAR_DET_RECT_T结构体是否有效（0有效1无效） <br/>
         * 3:车距检测输出AVM_TRUCK_COORD_T结构体是否有效（0有效1无效）<br/>
         * 4:检测2D目标输出AVM_IMGAE_RECT_3D_T结构体是否有效（0有效1无效） <br/>
         * 5:碰撞预警AVM_FCW_INFO_T输出结构体是否有效（0有效1无效） <br/>
         * 6:车道线检测输出AVM_ADAS_ERR_T结构体是否有效（0有效1无效） <br/>
         * 7:车距检测输出AVM_ADAS_ERR_T结构体是否有效（0有效1无效） <br/>
         * 8:碰撞预警AVM_ADAS_ERR_T 输出结构体是否有效（0有效1无效）
         */
        int state;

        /**
         * The nested sections are created by generateEmptyRsData and filled by parse.
         */
        AdasInfo info;
    }

    static class AdasInfo {
        FwInfo fwInfo;

        LdwInfo ldwInfo;
    }

    static class LdwInfo {
        /**
         * After parse this holds MAX_LANE_SIZE entries, one per lane slot.
         */
        List<LaneInfo> ldw;
    }

    static class LaneInfo {
        /**
         * parse stores exactly two points per lane.
         */
        List<Point> points;
    }

    static class Point {
        int x;
        int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * frameWorkInfo
     */
    static class FwInfo {
        /**
         * 碰撞预警
         */
        FcwInfo fcwInfo;
        /**
         * 车间距预警
         */
        FpwInfo fpwInfo;
        /**
         * 车道预警
         */
        FtwInfo ftwInfo;
    }

    /**
     * 碰撞预警数据
     */
    static class FcwInfo {
        /**
         * 对象数
         */
        int num;
        /**
         * 对象器
         */
        List<ObjectInfo> objectInfos;
    }

    /**
     * 车间距预警数据
     */
    static class FpwInfo {
        /**
         * 对象数
         */
        int num;
        /**
         * 对象
         */
        List<ObjectInfo> objectInfos;
    }

    /**
     * 车道预警数据
     */
    static class FtwInfo {
        /**
         * 对象数
         */
        int num;
        /**
         * 速度(m/s)
         */
        float speed;
        /**
         * 对象
         */
        List<ObjectInfo> objectInfos;
    }

    /**
     * One detection slot: a distance value and a rectangle read as x, y, w, h.
     */
    static class ObjectInfo {
        float dis;
        Rect rect;

        public ObjectInfo(float dis, Rect rect) {
            this.dis = dis;
            this.rect = rect;
        }

        public ObjectInfo() {
        }
    }

    static class Rect {
        int x;
        int y;
        int w;
        int h;
    }

    /**
     * Passes convert as true, so the path is mapped to its sidecar file through
     * FileUtil.getRsdFileForMp4.
     */
    public static void parseRsData(String videoPath, final Consumer<List<RsData>> action) {
        parseRsData(videoPath, true, action);
    }

    /**
     * Returns without calling action for a null or empty path. Otherwise action receives the
     * parsed list on the main thread, possibly empty; errors reach the empty onError, and action
     * is then not called.
     */
    public static void parseRsData(String videoPath, boolean convert, final Consumer<List<RsData>> action) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // Observable.just evaluates its argument on the calling thread, so the path mapping runs
        // before subscribeOn applies; only the file read and parse inside flatMap run on the IO
        // scheduler.
        Observable.just(convert ? FileUtil.getRsdFileForMp4(videoPath) : new File(videoPath)).subscribeOn(Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<File, ObservableSource<List<RsData>>>() {
                    @Override
                    public ObservableSource<List<RsData>> apply(@NonNull File file) {
                        // parse treats a null array as input too short and returns an empty list.
                        return Observable.just(RsData.parse(FileUtil.readFileBytes(file)));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<List<RsData>>() {
            @Override
            public void onNext(@NonNull List<RsData> rsDataList) {
                try {
                    // An exception thrown by the callback is caught and printed here, so it does
                    // not end the stream.
                    action.accept(rsDataList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
