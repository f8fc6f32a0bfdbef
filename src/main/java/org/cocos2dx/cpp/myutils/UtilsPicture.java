/*
 * File helpers for pictures. They decode a bitmap from a path, write a bitmap as a PNG into a
 * PixelArt folder under the shared Pictures directory and tell the media scanner about it, and
 * delete a file by path.
 */
package org.cocos2dx.cpp.myutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class UtilsPicture {

    public static Bitmap getPicture(String path) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the picture into the public Pictures folder and has the media scanner add it.
     */
    public static boolean saveImageToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PixelArt");
        // The millisecond timestamp names the file, so each save creates a new file instead of
        // overwriting an earlier one.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try {
            // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
            // constructor throws and the method returns false.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The scan broadcast is sent even when compress reported false; in that case the
            // method still returns false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delectPicture(String path) {
        File file = new File(path);
        // Returns false both for a missing file and for a failed delete.
        return file.exists() && file.delete();
    }
}
