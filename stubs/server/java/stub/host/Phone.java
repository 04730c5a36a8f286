package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.brareza.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mibetro.midrive.shortvideo.QiniuUploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import stub.cloud.CloudServer;
import stub.device.CameraServer;
import stub.device.HotspotServer;
import stub.device.ScooterSocketServer;
import stub.device.ble.BlePeers;

/**
 * The phone that the start command and the tests run the app on (a stand-in, not a device), with
 * what is around it: the cloud stand-in, the dashcam's camera server, the hotspot server of the
 * mirror and the scooter, the scooters' websocket and every BLE peer of {@link BlePeers}, all on
 * loopback; Bluetooth and location on; Wi-Fi on, seeing the networks of the camera and of the two
 * hotspots ({@link #NETWORKS}), which the user joins as in the phone's settings ({@link #join}).
 * Its system side answers the app as a user would ({@link #tick}): a permission request with
 * Allow, an image pick with the file the user picks ({@link #pick}), a crop in its gallery's crop app
 * ({@link #crop}), the screen-capture consent with Allow ({@link #consent}), and its camera shows a QR
 * code to the app's scanner ({@link #showQrCode}). Start it on the main thread once the
 * application exists; stop it at the end.
 */
public final class Phone {

    /** SSID and BSSID of the Wi-Fi networks in reach: the dashcam, the smart mirror, the scooter, the 4G dashcam of {@link BlePeers}, a dashcam with speed-camera data. */
    public static final String[][] NETWORKS = {
            {"70mai_d01_a001", "aa:bb:cc:dd:a0:01"}, {"MAIOS-0002", "aa:bb:cc:dd:00:02"}, {"MAIOS-A1B2", "aa:bb:cc:dd:a1:b2"},
            {"70mai_M500_56EF", "c4:7f:51:00:56:f0"}, {"70mai_A500_b002", "aa:bb:cc:dd:b0:02"}};

    private static Phone current;

    public final CloudServer cloud;
    public final CameraServer camera;
    public final HotspotServer hotspot;
    public final ScooterSocketServer socket;
    /** The NV21 frame the camera sees (null: nothing to read), made for the preview's size. */
    private String qrCode;
    private byte[] frame;
    private final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Service recorder;
    private final android.content.ComponentName captureConsent;

    private Phone() throws InterruptedException, IOException {
        cloud = CloudServer.start();
        camera = CameraServer.start();
        hotspot = HotspotServer.start();
        socket = ScooterSocketServer.start(cloud);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        BlePeers.start();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // its GPS has a fix: in Beijing, a short walk north of where the smart mirror's car is parked
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9187);
        here.setLongitude(116.3975);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        List<ScanResult> networks = new ArrayList<>();
        for (String[] network : NETWORKS) {
            networks.add(org.robolectric.shadows.ShadowScanResult.newInstance(network[0], network[1], "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(networks);
        // its back camera records 480p, the profile the apps' video recorders read their settings from
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_480P,
                        android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
                        android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        // its storage has room: 16 GB free of 32 (blocks of 4 KB)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        // and its public folders (DCIM …) lie in its external storage, as a phone's do
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // its runtime looked up the JNI constants (FileDescriptor, the NIO buffers) as it booted; Robolectric's native
        // graphics look them up at their first use with the JNIEnv of the thread that came last, so two first uses at
        // once (the gallery's video thumbnails, decoded by two threads) mix up the threads and end the process: now, here,
        // on a picture that decodes
        try (java.io.FileInputStream picture = new java.io.FileInputStream(new File(stub.cloud.FeedApi.SAMPLES, "pass.jpg"))) {
            BitmapFactory.decodeFileDescriptor(picture.getFD());
        }
        // its runtime left CloseGuard's leak reports off as it started the app's process (they are a debug build's)
        dalvik.system.CloseGuard.setEnabled(false);
        // the app's upload service, bound by its action as Android binds it,
        Intent upload = new Intent("com.mibetro.midrive.action.qiniuuploadservice").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upload, new android.content.ComponentName(app, QiniuUploadService.class),
                Robolectric.buildService(QiniuUploadService.class).create().get().onBind(upload));
        // and its ffmpeg service (the video trim), bound by its class
        Intent ffmpeg = new Intent(app, com.mibetro.midrive.remote.FFmpegCMDService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ffmpeg, ffmpeg.getComponent(),
                Robolectric.buildService(com.mibetro.midrive.remote.FFmpegCMDService.class).create().get().onBind(ffmpeg));
        // and its screen recorder (the trip replay), bound by its class, which a start reaches too
        Intent recorder = new Intent(app, com.mibetro.midrive.app.service.ScreenRecordService.class);
        this.recorder = Robolectric.setupService(com.mibetro.midrive.app.service.ScreenRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(), this.recorder.onBind(recorder));
        // the system's screen-capture consent, which the user answers (consent)
        captureConsent = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(captureConsent);
    }

    /** The app's service that the phone runs, when the intent names it: a start of it goes to that one. */
    public static Service running(Intent intent) {
        return current != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(current.recorder.getClass().getName()) ? current.recorder : null;
    }

    /**
     * The result of a system screen that the phone answers as its user does (null: not one): the
     * screen-capture consent, allowed, hands over the projection of the screen.
     */
    public static Intent consent(Intent request) {
        if (current == null || !current.captureConsent.equals(request.getComponent())) {
            return null;
        }
        Bundle projection = new Bundle();
        projection.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        return new Intent().putExtras(projection);
    }

    public static Phone start() {
        try {
            current = new Phone();
            return current;
        } catch (InterruptedException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() throws InterruptedException {
        socket.stop();
        hotspot.stop();
        camera.stop();
        cloud.stop();
        current = null;
    }

    /** Joins the Wi-Fi network in reach that has this SSID, as the user does in the phone's settings. */
    public static void join(String ssid) {
        for (String[] network : NETWORKS) {
            if (network[0].equals(ssid)) {
                join(ssid, network[1]);
                return;
            }
        }
        throw new IllegalArgumentException("no Wi-Fi network " + ssid + " in reach");
    }

    /** The phone on this access point: remembered, connected, the active network, announced. */
    public static void join(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        int networkId = wifi.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // WifiInfo quotes it
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        if (current != null) {
            current.hotspot.network = ssid;
            current.camera.network = ssid;
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(state);
        NetworkCapabilities wifiOnly = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifiOnly).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifiOnly);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, state).putExtra(WifiManager.EXTRA_WIFI_INFO, info).putExtra(WifiManager.EXTRA_BSSID, bssid));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, state));
    }

    /** The phone's camera sees this text as a QR code from now on (null: nothing). */
    public static void showQrCode(String text) {
        current.qrCode = text;
        current.frame = null;
    }

    /**
     * The phone's system side between a user's steps, on the shown screen: a permission request
     * is answered with Allow, a SurfaceView's surface is made, and the camera hands the app's
     * scanner the preview frame it asked for.
     */
    public static void tick(Activity activity) {
        if (current == null || activity == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && current.handled.add(request)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        createSurfaces(activity.getWindow().getDecorView());
        Camera preview = CameraManager.getCamera();
        ShadowCamera shadow = preview == null ? null : Shadow.extract(preview);
        if (current.qrCode != null && shadow != null && shadow.isPreviewing()) {
            if (current.frame == null) {
                Camera.Size size = preview.getParameters().getPreviewSize();
                current.frame = qrFrame(current.qrCode, size.width, size.height);
            }
            // a one-shot callback: the frame goes to the callback the scanner set, once
            shadow.invokePreviewCallback(current.frame);
            preview.setOneShotPreviewCallback(null);
        }
    }

    /** The system makes the surface of each SurfaceView that shows, and tells its callbacks once. */
    private static void createSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (current.handled.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A preview frame (NV21: luminance, then neutral colour) with the QR code in its middle. */
    private static byte[] qrFrame(String text, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        int side = Math.min(width, height) * 3 / 8;
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalArgumentException(e);
        }
        return frame;
    }

    /** What the system's picker hands back when the user picks this file: a content URI to it. */
    public static Uri pick(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file to pick: " + file);
        }
        Robolectric.setupContentProvider(Picked.class, Picked.AUTHORITY);
        return new Uri.Builder().scheme("content").authority(Picked.AUTHORITY).path(file.getAbsolutePath()).build();
    }

    /**
     * The phone's crop app (the gallery's "com.android.camera.action.CROP"): crops the image of the
     * request's data to its centre square, scales it to outputX x outputY and writes it as PNG to
     * the request's output URI; true when it did.
     */
    public static boolean crop(Intent request) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            InputStream in = resolver.openInputStream(request.getData());
            Bitmap image = BitmapFactory.decodeStream(in);
            close(in);
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
            Bitmap out = Bitmap.createScaledBitmap(square, request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true);
            OutputStream file = resolver.openOutputStream((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            boolean written = out.compress(Bitmap.CompressFormat.PNG, 100, file);
            close(file);
            return written;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Closes a provider's stream; Robolectric's release of its descriptor may fail after the bytes are through. */
    private static void close(java.io.Closeable stream) {
        try {
            stream.close();
        } catch (IOException | RuntimeException e) {
            // the file is complete: FileOutputStream writes through
        }
    }

    /** The picker's provider: names, sizes and contents of picked files. */
    public static class Picked extends ContentProvider {
        static final String AUTHORITY = "stub.host.picked";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file.getName(), file.length(), file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
