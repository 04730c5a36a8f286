package com.mibetro.midrive.base.service.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.midrive.base.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store for a CookieManager that keeps the cookies of each host in memory and in shared
 * preferences, so they outlive the process. Each cookie is saved under "host|name" as the hex
 * text of its serialized SerializableCookie. While non-persistent cookies are omitted, a cookie
 * without an expiry is kept in memory only.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "CookiePrefsFile";

    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();
    private final SharedPreferences cookiePrefs;
    private boolean omitNonPersistentCookies = false;
    private boolean debugMode = false;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            int split = entry.getKey().indexOf('|');
            HttpCookie cookie = entry.getValue() instanceof String ? decodeCookie((String) entry.getValue()) : null;
            if (split <= 0 || cookie == null || cookie.hasExpired()) {
                cookiePrefs.edit().remove(entry.getKey()).apply();
                continue;
            }
            hostCookies(entry.getKey().substring(0, split)).put(cookie.getName(), cookie);
        }
    }

    public void setOmitNonPersistentCookies(boolean omitNonPersistentCookies) {
        this.omitNonPersistentCookies = omitNonPersistentCookies;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String host = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        if (host.startsWith(".")) {
            host = host.substring(1);
        }
        String key = host + "|" + cookie.getName();
        if (cookie.hasExpired()) {
            hostCookies(host).remove(cookie.getName());
            cookiePrefs.edit().remove(key).apply();
        } else {
            hostCookies(host).put(cookie.getName(), cookie);
            if (!omitNonPersistentCookies || cookie.getMaxAge() >= 0) {
                cookiePrefs.edit().putString(key, encodeCookie(cookie)).apply();
            }
        }
        if (debugMode) {
            AppLog.logDebug(TAG, "add " + key);
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        String uriHost = uri.getHost();
        for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
            String host = entry.getKey();
            if (uriHost != null && (uriHost.equals(host) || uriHost.endsWith("." + host))) {
                for (HttpCookie cookie : entry.getValue().values()) {
                    if (!cookie.hasExpired()) {
                        result.add(cookie);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String, HttpCookie> hostCookies : cookies.values()) {
            for (HttpCookie cookie : hostCookies.values()) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            result.add(URI.create("http://" + host));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String host = cookie.getDomain() != null ? cookie.getDomain() : (uri != null ? uri.getHost() : null);
        if (host != null && host.startsWith(".")) {
            host = host.substring(1);
        }
        for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
            if ((host == null || host.equals(entry.getKey())) && entry.getValue().remove(cookie.getName()) != null) {
                cookiePrefs.edit().remove(entry.getKey() + "|" + cookie.getName()).apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = !cookies.isEmpty();
        cookies.clear();
        cookiePrefs.edit().clear().apply();
        return removed;
    }

    private Map<String, HttpCookie> hostCookies(String host) {
        Map<String, HttpCookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(host, hostCookies);
        }
        return hostCookies;
    }

    private String encodeCookie(HttpCookie cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(new SerializableCookie(cookie));
            outputStream.close();
        } catch (Exception e) {
            AppLog.logDebug(TAG, "encodeCookie failed", e);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : os.toByteArray()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = new byte[cookieString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(cookieString.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableCookie) inputStream.readObject()).getCookie();
        } catch (Exception e) {
            AppLog.logDebug(TAG, "decodeCookie failed", e);
            return null;
        }
    }
}
