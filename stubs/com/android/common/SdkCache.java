package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.support.google.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app SDK's cache (the SDK is not served). It does the work for real: a
 * key-value store kept in a preferences file, and a URL cache that downloads over HTTP into files
 * named by makeName. The "catalog" setting of sdk_settings.json points the catalog host at the
 * catalog stand-in.
 */
public class SdkCache {
    private static final SdkCache CACHE = new SdkCache();
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public interface CacheCallback {
        void onSuccess(int id, String file);

        void onFailure(int id);
    }

    public static SdkCache cache() {
        return CACHE;
    }

    private SharedPreferences store() {
        return SdkEnv.context().getSharedPreferences("sdk_cache", Context.MODE_PRIVATE);
    }

    public void saveObject(String key, Object value) {
        store().edit().putString(key, String.valueOf(value)).commit();
    }

    public boolean hasObject(String key) {
        return store().contains(key);
    }

    public String getString(String key, String def) {
        return store().getString(key, def);
    }

    public int getInt(String key, int def) {
        String value = getString(key, null);
        return value == null ? def : Integer.parseInt(value);
    }

    public long getLong(String key, long def) {
        String value = getString(key, null);
        return value == null ? def : Long.parseLong(value);
    }

    public boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    /**
     * The cache file of a key or URL; the flag (external storage in the SDK) is not used here.
     */
    public String makeName(String key, boolean external) {
        File dir = new File(SdkEnv.context().getFilesDir(), "sdkcache");
        dir.mkdirs();
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
    }

    public boolean has(String url, boolean external) {
        return new File(makeName(url, external)).exists();
    }

    public boolean isLoading(String url) {
        return loading.contains(url);
    }

    public String readText(String url, boolean external, boolean remove) {
        try {
            return new String(Files.readAllBytes(new File(makeName(url, external)).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public void cacheUrl(int id, String url, boolean external, CacheCallback callback) {
        if (has(url, external)) {
            String file = makeName(url, external);
            SdkEnv.post(() -> callback.onSuccess(id, file));
        } else {
            requestUrl(id, url, external, callback);
        }
    }

    public void requestUrl(final int id, final String url, final boolean external, final CacheCallback callback) {
        loading.add(url);
        new Thread(() -> {
            String file = makeName(url, external);
            boolean ok = download(url, new File(file));
            loading.remove(url);
            SdkEnv.post(() -> {
                if (ok) {
                    callback.onSuccess(id, file);
                } else {
                    callback.onFailure(id);
                }
            });
        }).start();
    }

    private boolean download(String url, File file) {
        String host = SdkConfig.getInstance().settings.optJSONObject("catalog").optString("host");
        String server = SdkConfig.getInstance().settings.optJSONObject("catalog").optString("server");
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(host, server)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            SdkLog.log("download fails " + url + " " + e);
            part.delete();
            return false;
        }
    }
}
