/*
 * Bitmap helpers for rotating, scaling to a width, stamping the current date and time,
 * JPEG-to-Base64 encoding, and saving and loading JPEG files at quality 90. Files go in a
 * directory under external storage. The date stamp draws on a copy and leaves its argument
 * unchanged.
 */
package com.vellania.facehub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CImage {
    public static final int MAX_WIDTH = 720;

    /**
     * JPEG as Base64 text on one line; a null bitmap gives "".
     */
    public static String bitmap2base64(Bitmap bmp) {
        if (bmp == null) return "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 on the 0 to 100 JPEG scale.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    // Files live under the external storage dir, as TGMTfile.GetFileInDir reads them
    static File GetFile(String dirName, String fileName) {
        return new File(Environment.getExternalStorageDirectory().toString() + "/" + dirName, fileName);
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static Bitmap Load(String dirName, String fileName) {
        File file = GetFile(dirName, fileName);
        if (!file.isFile()) return null;
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static void Save(Bitmap bmp, String dirName, String fileName) {
        File file = GetFile(dirName, fileName);
        // Creates the directory first, since FileOutputStream fails when the parent is missing;
        // any write failure is only printed.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap RotateBitmap(Bitmap bmp, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 degrees a 640x480 bitmap becomes 480x640; the true flag filters the rotated
        // pixels.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Keeps the aspect: 1440x1080 at width 720 gives 720x540.
     */
    public static Bitmap ResizeBitmapByWidth(Bitmap bmp, int width) {
        // Multiplying before dividing keeps the ratio: 1080 * 720 / 1440 = 540, whereas 1080 /
        // 1440 would be 0 in integer arithmetic.
        int height = bmp.getHeight() * width / bmp.getWidth();
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    // Ghi ngày giờ hiện tại lên góc dưới bên trái ảnh
    public static Bitmap WriteCurrentDatetimeToBitmap(Bitmap bmp) {
        // A Canvas needs a mutable bitmap, so the text goes on a mutable ARGB_8888 copy.
        Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // Text size scales with the picture: a 720-wide image gets 36 px text.
        paint.setTextSize(result.getWidth() / 20f);
        // The baseline sits 10 px above the bottom edge, and the text starts 10 px from the left.
        canvas.drawText(TGMTdate.GetCurrentDatetime("dd/MM/yyyy HH:mm:ss"), 10, result.getHeight() - 10, paint);
        return result;
    }
}
