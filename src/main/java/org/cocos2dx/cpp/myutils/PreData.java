/*
 * Key-value store for app settings, backed by a lazily opened MMKV instance used through the
 * SharedPreferences interface. The first getDB call with a context migrates the old
 * shared-preferences file into it, and the other methods reach the store through that call. Plain
 * puts batch their writes through saveDB, while the serialized-object and date helpers commit
 * directly. On top of the typed getters it keeps comma-joined name lists, Base64 Java-serialized
 * SQLiteData objects, and day and elapsed-time checks keyed by stored timestamps.
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2dx.cpp.mysqlite.SQLiteData;

public final class PreData {
    /**
     * Number of non-forced writes since the last commit; static and shared by all callers without
     * locking.
     */
    private static int _putCount = 0;

    /**
     * Null until getDB first runs with a non-null context; until then the typed getters return
     * their default, hasDB and removeDB return false and putDB does nothing.
     */
    private static MMKV db;

    private PreData() {
    }

    private static SharedPreferences getDB(Context context) {
        if (db == null && context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE);
            db = MMKV.mmkvWithID("PreData");
            // Old values are imported and the old file is then cleared, so later processes import
            // from an empty file.
            db.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().commit();
        }
        return db;
    }

    public static void saveDB(Context context) {
        SharedPreferences db = getDB(context);
        if (db != null)
            saveDB(db.edit(), true);
    }

    /**
     * Non-forced writes apply asynchronously but commit on every tenth: with _putCount at 0, calls
     * one to nine apply, and the tenth sees 9 >= 9, commits and resets to 0. Before Gingerbread
     * apply is not available, so each write commits.
     */
    private static void saveDB(SharedPreferences.Editor editor, boolean force) {
        if (editor != null) {
            if (force) {
                editor.commit();
                _putCount = 0;
            } else if (_putCount++ >= 9) {
                editor.commit();
                _putCount = 0;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
                _putCount = 0;
            }
        }
    }

    /**
     * Only String, Integer, Boolean, Long and Float values are stored; any other type leaves the
     * editor unchanged but still goes through saveDB. Exceptions are printed and swallowed.
     */
    public static <T> void putDB(Context context, String key, T value) {
        try {
            SharedPreferences db = getDB(context);
            if (db != null) {
                SharedPreferences.Editor editor = db.edit();
                if (value instanceof String)
                    editor.putString(key, (String) value);
                else if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Long)
                    editor.putLong(key, (Long) value);
                else if (value instanceof Float)
                    editor.putFloat(key, (Float) value);

                saveDB(editor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the store is open, whether or not the key existed.
     */
    public static boolean removeDB(Context context, String key) {
        try {
            SharedPreferences db = getDB(context);
            if (db != null) {
                SharedPreferences.Editor editor = db.edit();
                editor.remove(key);
                saveDB(editor, false);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasDB(Context context, String key) {
        SharedPreferences db = getDB(context);
        if (db != null)
            return db.contains(key);
        return false;
    }

    /**
     * An absent key is written with defValue by an immediate commit, and defValue is returned
     * whatever the commit result, so the key then exists. The other typed getters below do the
     * same.
     */
    public static int getDB(Context context, String key, int defValue) {
        SharedPreferences db = getDB(context);
        if (db == null)
            return defValue;
        return db.contains(key) ? db.getInt(key, defValue) : !db.edit().putInt(key, defValue).commit() ? defValue : defValue;
    }

    public static long getDB(Context context, String key, long defValue) {
        SharedPreferences db = getDB(context);
        if (db == null)
            return defValue;
        return db.contains(key) ? db.getLong(key, defValue) : !db.edit().putLong(key, defValue).commit() ? defValue : defValue;
    }

    public static String getDB(Context context, String key, String defValue) {
        SharedPreferences db = getDB(context);
        if (db == null)
            return defValue;
        return db.contains(key) ? db.getString(key, defValue) : !db.edit().putString(key, defValue).commit() ? defValue : defValue;
    }

    public static boolean getDB(Context context, String key, boolean defValue) {
        SharedPreferences db = getDB(context);
        if (db == null)
            return defValue;
        return db.contains(key) ? db.getBoolean(key, defValue) : !db.edit().putBoolean(key, defValue).commit() ? defValue : defValue;
    }

    /**
     * Names are kept as one string with a trailing comma, e.g. stored "a," plus "b" becomes
     * "a,b,"; empty pieces are dropped and a name already present is not added twice.
     */
    public static void addName(Context context, String mName, String preName) {
        String temp = getDB(context, preName, "");
        if (temp != null) {
            String SplitString = ",";
            String[] NamesString = temp.split(SplitString);
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < NamesString.length; i++) {
                if (!NamesString[i].isEmpty()) names.add(NamesString[i]);
            }
            if (!names.contains(mName)) {
                names.add(mName);
                String mNames = "";
                for (String name : names) {
                    mNames += name + SplitString;
                }
                putDB(context, preName, mNames);
            }
        } else {
            putDB(context, preName, mName);
        }
    }

    public static ArrayList<String> getNameList(Context context, String preName) {
        String temp = getDB(context, preName, "");
        String SplitString = ",";
        // An empty stored string splits to one empty element, which is left out.
        String[] NamesString = temp.split(SplitString);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < NamesString.length; i++) {
            if (!NamesString[i].isEmpty()) names.add(NamesString[i]);
        }
        return names;
    }

    public static void removeName(Context context, String mName, String preName) {
        String temp = getDB(context, preName, "");
        if (temp != null) {
            String SplitString = ",";
            String[] NamesString = temp.split(SplitString);
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < NamesString.length; i++) {
                // Unlike addName, empty pieces are kept; split already drops trailing empties, so
                // "a,b," gives [a, b], and removing b stores "a,". Only the first equal entry is
                // removed.
                names.add(NamesString[i]);
            }
            if (names.contains(mName)) {
                names.remove(mName);
                String mNames = "";
                for (String name : names) {
                    mNames += name + SplitString;
                }
                putDB(context, preName, mNames);
            }
        }
    }

    /**
     * The object is written with Java serialization and stored as a Base64 string, committed at
     * once outside the _putCount batching; an IOException is printed and nothing is stored.
     */
    public static void saveSqLiteData(Context context, String key, SQLiteData SQLiteData) {
        if (SQLiteData instanceof Serializable) {
            SharedPreferences.Editor editor = getDB(context).edit();

            //创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                //创建对象输出流，并封装字节流
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                //将对象写入字节流
                oos.writeObject(SQLiteData);
                //将字节流编码成base64的字符窜

                String oAuth_Base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                editor.putString(key, oAuth_Base64);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static SQLiteData getSqLiteData(Context context, String key) {
        SharedPreferences mSharedPreferences = getDB(context);
        // A missing key gives an empty string, which decodes to no bytes; the ObjectInputStream
        // constructor then throws an IOException and null is returned. A stream or class-lookup
        // failure also yields null.
        String productBase64 = mSharedPreferences.getString(key, "");

        //读取字节
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(productBase64.getBytes(), Base64.DEFAULT));

        SQLiteData SQLiteData = null;
        try {
            //封装到对象流
            ObjectInputStream bis = new ObjectInputStream(bais);
            SQLiteData = (SQLiteData) bis.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return SQLiteData;
    }

    /**
     * Returns true only when the stored date already equals today; otherwise it stores today and
     * returns false, so within a day the first call gives false and later calls true. Dates are
     * compared as yyyy-MM-dd strings in the default time zone.
     */
    public static boolean isNewDay(String timeKey, Context mContext) {
        boolean isNewDay = false;
        SharedPreferences mSharedPreferences = getDB(mContext);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(new Date());
        String newDay = mSharedPreferences.getString(timeKey, "2018-08-23");
        if (!newDay.equals(nowDate)) {
            mEditor.putString(timeKey, nowDate);
            mEditor.commit();
        } else {
            isNewDay = true;
        }
        return isNewDay;
    }

    /**
     * Read-only form of isNewDay: true if today was already stored, without writing.
     */
    public static boolean isNewDay2(String timeKey, Context mContext) {
        SharedPreferences mSharedPreferences = getDB(mContext);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(new Date());
        String newDay = mSharedPreferences.getString(timeKey, "2018-08-23");
        return newDay.equals(nowDate);
    }

    /**
     * The timestamp is stored only on the first call, when the key is absent and the default makes
     * the difference 0, and it is never updated. Later calls return true only while strictly
     * between 24 and 48 hours have passed since then, e.g. 30 hours gives true and 50 hours false.
     */
    public static boolean isContinuousDay(Context mContext) {
        SharedPreferences mSharedPreferences = getDB(mContext);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        // One day in milliseconds: 86,400,000.
        long oneDayTime = 24 * 60 * 60 * 1000;
        long lastTime = new Date().getTime();
        long oldTime = mSharedPreferences.getLong("isContinuousDayTime", lastTime);

        long saveTime = lastTime - oldTime;

        boolean isContinuousDay = false;
        if (saveTime == 0) {
            mEditor.putLong("isContinuousDayTime", lastTime);
            mEditor.commit();
        } else if (saveTime > oneDayTime && saveTime < oneDayTime + oneDayTime) {
            isContinuousDay = true;
        }

        return isContinuousDay;
    }

    /**
     * Records the first call's time the same way and returns true until more than 24 hours have
     * passed since it, then false from then on, since the timestamp is never refreshed.
     */
    public static boolean isOneDay(Context mContext) {
        SharedPreferences mSharedPreferences = getDB(mContext);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        long oneDayTime = 24 * 60 * 60 * 1000;
        long lastTime = new Date().getTime();
        long oldTime = mSharedPreferences.getLong("isOneDayTime", lastTime);

        long saveTime = lastTime - oldTime;

        boolean isOneDay = true;

        if (saveTime == 0) {
            mEditor.putLong("isOneDayTime", lastTime);
            mEditor.commit();
        } else {
            if (saveTime > oneDayTime) {
                isOneDay = false;
            }
        }

        return isOneDay;
    }
}
