package com.mibetro.dashcam.ui.download;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.api.ApiConstants;
import com.mibetro.midrive.base.util.AppLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.Charset;

/**
 * Listens for the status notices a camera sends over UDP while the phone is on its Wi-Fi and hands
 * each one on as a local ACTION_CAMERA_SNIFFER broadcast (extra KEY_DATA), which the live-view
 * presenters read with SnifferParser.
 */
public class RecordService {
    private static final String TAG = "RecordService";
    public static final int PORT = 49142;

    private static RecordService instance;
    private final Context context;
    private DatagramSocket socket;

    private RecordService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RecordService getInstance(Context context) {
        if (instance == null) {
            instance = new RecordService(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            final DatagramSocket listening = new DatagramSocket(PORT);
            socket = listening;
            new Thread(() -> receive(listening), TAG).start();
        } catch (Exception e) {
            AppLog.logError(TAG, "cannot listen: " + e);
        }
    }

    private void receive(DatagramSocket listening) {
        byte[] buffer = new byte[2048];
        while (!listening.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                listening.receive(packet);
                Intent intent = new Intent(ApiConstants.ACTION_CAMERA_SNIFFER);
                intent.putExtra(ApiConstants.KEY_DATA, new String(packet.getData(), 0, packet.getLength(), Charset.forName("UTF-8")));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                return;
            }
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void release() {
        stop();
        synchronized (RecordService.class) {
            instance = null;
        }
    }
}
