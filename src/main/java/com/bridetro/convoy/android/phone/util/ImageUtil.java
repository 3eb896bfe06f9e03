/*
 * Loads a photo from a file path, shrinks it when either side is over a limit, and writes it back
 * over the same path as a JPEG. scalePhotoFromPath decodes the file and hands the bitmap to
 * getScaledBitmap, which sends landscape images to scaleFromWidth and square or portrait ones to
 * scaleFromHeight. getBitmapFromPath only decodes. The file methods report failures to Crashlytics
 * instead of throwing.
 */
package com.bridetro.convoy.android.phone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtil {
    public void scalePhotoFromPath(String path, int maxSize) {

        try {

            FileInputStream inputStream = new FileInputStream(path);
            // decodeStream returns null for data it cannot decode; getScaledBitmap then fails on
            // getWidth, and the catch below records it.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap finalBitmap = getScaledBitmap(bitmap, maxSize, maxSize);
            // The whole JPEG is built in memory before the output stream opens and truncates the
            // file, so a failure up to here leaves the original file unchanged.
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bitmapStream);
            File fileImage = new File(path);
            fileImage.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(fileImage);
            outputStream.write(bitmapStream.toByteArray());
            outputStream.close();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * A bitmap within both limits comes back as the same instance. For 4000x3000 with both limits
     * 1024, the landscape branch calls scaleFromWidth(bitmap, 1024, 3000, 0.75), giving 2250x1687.
     */
    public Bitmap getScaledBitmap(Bitmap bitmap, int maxHeight, int maxWidth) throws Exception {

        Bitmap toReturn = bitmap;
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        double reverseRatioWidthfromHeight = sourceWidth * 1.0d / sourceHeight;
        double reverseRatioHeightFromWidth = sourceHeight * 1.0d / sourceWidth;

        if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
            if (sourceWidth > sourceHeight) {
                toReturn = scaleFromWidth(bitmap, maxWidth, sourceHeight, reverseRatioHeightFromWidth);
            } else {
                toReturn = scaleFromHeight(bitmap, maxHeight, sourceHeight, reverseRatioWidthfromHeight);
            }
        }

        return toReturn;
    }

    public static Bitmap scaleFromHeight(Bitmap inputBitmap, int maxHeight, int sourceHeight, double reverseRatio) {
        // The result is never below maxHeight. For 3000x4000 with limit 1024: max(1024, 2200) =
        // 2200 high, then 0.75 * 2200 = 1650 wide.
        int newHeight = (int) Math.max(maxHeight, sourceHeight * 0.55);
        int newWidth = (int) (reverseRatio * newHeight);
        return Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);
    }

    public static Bitmap scaleFromWidth(Bitmap inputBitmap, int maxWidth, int sourceHeight, double reverseRatio) {
        // The width starts from sourceHeight, not the source width. The height is then the width
        // times the height/width ratio, which keeps the aspect ratio.
        int newWidth = (int) Math.max(maxWidth, sourceHeight * 0.75);
        int newHeight = (int) (newWidth * reverseRatio);
        return Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);
    }


    public Bitmap getBitmapFromPath(String path) {
        Bitmap bitmap = null;
        try {

            FileInputStream inputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return bitmap;
    }
}
