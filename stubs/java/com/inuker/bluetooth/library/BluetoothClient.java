/*
 * Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library), which no registry
 * serves: the members the app calls, done on Android's own BluetoothLeScanner and BluetoothGatt
 * (so Robolectric's Bluetooth shadows carry it). Every answer is posted to the main looper, as the
 * library does.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();

    private SearchResponse searchResponse;
    private ScanCallback scanCallback;
    private Runnable scanEnd;

    public BluetoothClient(Context context) {
        this.context = context;
    }

    // ---- search ----

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searchResponse = response;
        response.onSearchStarted();
        scanRound(request.getTimes(), request.getDuration(), response);
    }

    private void scanRound(final int rounds, final int duration, final SearchResponse response) {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    final SearchResult found = new SearchResult(result.getDevice(), result.getRssi(),
                            result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (searchResponse == response) {
                                response.onDeviceFounded(found);
                            }
                        }
                    });
                }
            };
            scanner.startScan(scanCallback);
        }
        scanEnd = new Runnable() {
            @Override
            public void run() {
                stopScanner();
                if (rounds > 1) {
                    scanRound(rounds - 1, duration, response);
                } else {
                    searchResponse = null;
                    response.onSearchStopped();
                }
            }
        };
        handler.postDelayed(scanEnd, duration);
    }

    public void stopSearch() {
        if (searchResponse == null) {
            return;
        }
        handler.removeCallbacks(scanEnd);
        stopScanner();
        SearchResponse response = searchResponse;
        searchResponse = null;
        response.onSearchCanceled();
    }

    private void stopScanner() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    // ---- connection ----

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, new BleConnectOptions.Builder().build(), response);
    }

    public void connect(String mac, BleConnectOptions options, final BleConnectResponse response) {
        final Link old = links.get(mac);
        if (old != null && old.ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(Constants.REQUEST_SUCCESS, old.profile);
                }
            });
            return;
        }
        if (old != null) {
            old.close();
        }
        Link link = new Link(mac, options, response);
        links.put(mac, link);
        link.open(options.getConnectRetry());
    }

    public void disconnect(String mac) {
        Link link = links.get(mac);
        if (link != null) {
            link.gatt.disconnect();
            link.lost();
        }
    }

    /** BluetoothProfile.STATE_CONNECTED (2) once connected, STATE_DISCONNECTED (0) otherwise. */
    public int getConnectStatus(String mac) {
        Link link = links.get(mac);
        return link == null ? BluetoothProfile.STATE_DISCONNECTED : link.state;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void dispatchStatus(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> list = statusListeners.get(mac);
                if (list != null) {
                    for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                        listener.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    // ---- characteristics ----

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        Link link = readyLink(mac);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(service, character) : null;
        if (c == null) {
            answer(response, Constants.REQUEST_FAILED);
            return;
        }
        c.setValue(value);
        link.queue(link.writes, character).add(response);
        if (!link.gatt.writeCharacteristic(c)) {
            link.queue(link.writes, character).remove(response);
            answer(response, Constants.REQUEST_FAILED);
        }
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        Link link = readyLink(mac);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(service, character) : null;
        if (c == null || !link.gatt.setCharacteristicNotification(c, true)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(Constants.REQUEST_FAILED);
                }
            });
            return;
        }
        link.notifies.put(character, response);
        BleWriteResponse enabled = new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                response.onResponse(code);
            }
        };
        link.writeConfig(c, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, enabled);
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        Link link = readyLink(mac);
        BluetoothGattCharacteristic c = link != null ? link.characteristic(service, character) : null;
        if (c == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(Constants.REQUEST_FAILED);
                }
            });
            return;
        }
        link.notifies.remove(character);
        link.gatt.setCharacteristicNotification(c, false);
        link.writeConfig(c, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                response.onResponse(code);
            }
        });
    }

    private Link readyLink(String mac) {
        Link link = links.get(mac);
        return link != null && link.ready ? link : null;
    }

    private void answer(final BleWriteResponse response, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    /** One GATT link to one device, from connectGatt to close. */
    private class Link extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        boolean ready;
        BleGattProfile profile;
        int discoverRetries;
        Runnable timeout;
        final Map<UUID, BleNotifyResponse> notifies = new HashMap<>();
        final Map<UUID, ArrayDeque<BleWriteResponse>> writes = new HashMap<>();
        final Map<UUID, ArrayDeque<BleWriteResponse>> configs = new HashMap<>();

        Link(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.connectResponse = response;
        }

        void open(final int retries) {
            state = BluetoothProfile.STATE_CONNECTING;
            discoverRetries = options.getServiceDiscoverRetry();
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, this);
            schedule(new Runnable() {
                @Override
                public void run() {
                    gatt.close();
                    if (retries > 0) {
                        open(retries - 1);
                    } else {
                        fail();
                    }
                }
            }, options.getConnectTimeout());
        }

        void discover() {
            gatt.discoverServices();
            schedule(new Runnable() {
                @Override
                public void run() {
                    if (discoverRetries-- > 0) {
                        discover();
                    } else {
                        gatt.disconnect();
                        gatt.close();
                        fail();
                    }
                }
            }, options.getServiceDiscoverTimeout());
        }

        void schedule(Runnable r, long delay) {
            handler.removeCallbacks(timeout);
            timeout = r;
            handler.postDelayed(r, delay);
        }

        void fail() {
            handler.removeCallbacks(timeout);
            state = BluetoothProfile.STATE_DISCONNECTED;
            if (links.get(mac) == this) {
                links.remove(mac);
            }
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                response.onResponse(Constants.REQUEST_FAILED, null);
            }
        }

        /** The link went down: drop it and tell the status listeners. */
        void lost() {
            boolean wasReady = ready;
            ready = false;
            gatt.close();
            if (connectResponse != null) {
                fail();
                return;
            }
            handler.removeCallbacks(timeout);
            state = BluetoothProfile.STATE_DISCONNECTED;
            if (links.get(mac) == this) {
                links.remove(mac);
                if (wasReady) {
                    dispatchStatus(mac, Constants.STATUS_DISCONNECTED);
                }
            }
        }

        void close() {
            handler.removeCallbacks(timeout);
            connectResponse = null;
            ready = false;
            gatt.disconnect();
            gatt.close();
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            BluetoothGattService s = gatt.getService(service);
            return s != null ? s.getCharacteristic(character) : null;
        }

        ArrayDeque<BleWriteResponse> queue(Map<UUID, ArrayDeque<BleWriteResponse>> map, UUID key) {
            ArrayDeque<BleWriteResponse> q = map.get(key);
            if (q == null) {
                q = new ArrayDeque<>();
                map.put(key, q);
            }
            return q;
        }

        void writeConfig(BluetoothGattCharacteristic c, byte[] value, BleWriteResponse done) {
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
            if (d == null) {
                answer(done, Constants.REQUEST_SUCCESS);
                return;
            }
            d.setValue(value);
            queue(configs, c.getUuid()).add(done);
            if (!gatt.writeDescriptor(d)) {
                queue(configs, c.getUuid()).remove(done);
                answer(done, Constants.REQUEST_FAILED);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || links.get(mac) != Link.this) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_CONNECTED) {
                        state = BluetoothProfile.STATE_CONNECTED;
                        discover();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        lost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || connectResponse == null || status != BluetoothGatt.GATT_SUCCESS) {
                        return;
                    }
                    handler.removeCallbacks(timeout);
                    ready = true;
                    profile = new BleGattProfile(g.getServices());
                    BleConnectResponse response = connectResponse;
                    connectResponse = null;
                    response.onResponse(Constants.REQUEST_SUCCESS, profile);
                    dispatchStatus(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleWriteResponse response = queue(writes, c.getUuid()).poll();
            if (response != null) {
                answer(response, status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            BleWriteResponse response = queue(configs, d.getCharacteristic().getUuid()).poll();
            if (response != null) {
                answer(response, status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value) {
            final byte[] copy = value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse response = notifies.get(c.getUuid());
                    if (response != null && ready) {
                        response.onNotify(c.getService().getUuid(), c.getUuid(), copy);
                    }
                }
            });
        }
    }
}
