/*
 * Static file helpers for three places. The first is the app cache, where downloaded exception
 * images are saved as JPEG and later found or deleted by order number. The others are the public
 * Pictures folders OrderExceptions and StopPhotos, which hold unsent photos. Each lookup walks its
 * tree breadth-first with a queue. Only files are matched, and a match is a substring of the file
 * name. Results follow the order that listFiles returns, and that order is not specified.
 */
package com.bridetro.convoy.android.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.bridetro.convoy.android.phone.model.ExceptionFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * FileUtil contains various methods to be used for File I/O
 */
public final class FileUtil {

    /**
     * Each file is handled on its own. saveImageFromExceptionFile catches its own errors, so one
     * failure does not stop the rest.
     */
    public static void saveImagesFromExceptionFiles(final Context context, final List<ExceptionFile> exceptionFiles, final String orderNumber) {
        for (ExceptionFile exceptionFile : exceptionFiles) {
            saveImageFromExceptionFile(context, exceptionFile, orderNumber);
        }
    }

    /**
     * Checks whether a file at the specified path exists
     *
     * @param filePath is a String representing the path to the file
     * @return a boolean which is true if file exists at the specified file path
     */
    public static boolean doesFileExist(String filePath) {

        File file = new File(filePath);
        return file.exists();

    }

    public static void saveImageFromExceptionFile(Context context, final ExceptionFile exceptionFile, final String orderNumber) {
        URL url = null;
        try {
            url = new URL(exceptionFile.getDocumentURL());

            Bitmap b = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so 4000x3000 decodes to 2000x1500, a quarter of
            // the pixels. RGB_565 uses 2 bytes per pixel and drops alpha.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            InputStream in = url.openConnection().getInputStream();
            b = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // For example, order "1234" with description "Damage" gives "1234_Damage". The order
            // number in the name is what the lookups below match on.
            String fileName = orderNumber + "_" + exceptionFile.getDocumentDescription();

            File cacheDir = context.getCacheDir();
            File file = new File(cacheDir, fileName);
            String cachePath = cacheDir.getCanonicalPath();
            // Rejects names that resolve outside the cache, such as a description with ".."
            // segments. The trailing separator keeps a sibling folder like "cache2" from passing
            // the prefix test.
            if (!file.getCanonicalPath().startsWith(cachePath.endsWith(File.separator) ? cachePath : cachePath + File.separator)) {
                Log.d("PHOTO_LOG", "saveImageFromExceptionFile skipped file outside cache: " + fileName);
                return;
            }

            // An existing file with the same name is kept, not overwritten. Data that does not
            // decode writes no file, so a later call can still save the image.
            if (b != null && !doesFileExist(context.getCacheDir() + "/" + fileName)) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG quality 40 on a scale of 0 to 100.
                    b.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    out.flush();
                }
                Log.d("PHOTO_LOG", "saveImageFromExceptionFile orderNumber: " +orderNumber +"Exception File: " + exceptionFile.getDocumentDescription());
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns files whose name contains orderNumber and not "thumb_". The match is a substring
     * match, so order "12" also picks up "123_x".
     */
    public static List<File> getCachedFullImagesByOrderNumber(Context context, String orderNumber) {
        File file = context.getCacheDir();
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else if (f.getName().contains(orderNumber) && !f.getName().contains("thumb_")) {
                    fileList.add(f);
                    Log.d("PHOTO_LOG", "add thumb getCachedFullImagesByOrderNumber: " + orderNumber);
                    Log.d("PHOTO_LOG", "add full image file name: " + f.getName());
                }
            }
        }
        return fileList;
    }

    /**
     * Same walk as the full-image lookup, but it keeps only names that contain "thumb_".
     */
    public static List<File> getCachedThumbsByOrderNumber(Context context, String orderNumber) {
        File file = context.getCacheDir();
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else if (f.getName().contains(orderNumber) && f.getName().contains("thumb_")) {
                    fileList.add(f);
                    Log.d("PHOTO_LOG", "add full image getCachedThumbsByOrderNumber: " + orderNumber);
                    Log.d("PHOTO_LOG", "add thumb file name: " + f.getName());
                }
            }
        }

        return fileList;
    }

    /**
     * Deletes every file whose name contains orderNumber, thumbs and full images alike.
     * Directories are kept.
     */
    public static void clearCachedThumbsByOrderNumber(Context context, String orderNumber) {
        File file = context.getCacheDir();
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    if (f.getName().contains(orderNumber)) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * index counts only the matching files, in walk order. With matches A, B and C, index 1
     * deletes B. A negative or too-large index deletes nothing.
     */
    public static void deleteUnsentFile(String orderNumber, int index) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/OrderExceptions/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();
        int i = 0;

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    if (f.getName().contains(orderNumber)) {
                        if (i == index) {
                            f.delete();
                        }
                        i++;
                    }

                }
            }
        }

    }

    /**
     * Deletes every file in the tree and leaves the directories.
     */
    public static void clearUnsentFiles() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/OrderExceptions/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    f.delete();
                }
            }
        }
    }

    public static List<File> getUnsentFilesByOrderNumber(String orderNumber) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/OrderExceptions/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    if (f.getName().contains(orderNumber)) {
                        fileList.add(f);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * The last match in walk order wins. Returns null when nothing matches or the folder cannot be
     * listed.
     */
    public static File getLastUnsentFileByOrderNumber(String orderNumber) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/OrderExceptions/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();
        File finalFile = null;
        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    if (f.getName().contains(orderNumber)) {
                        finalFile = f;
                    }
                }
            }
        }

        return finalFile;
    }

    /**
     * Same as above without a name filter, so any file qualifies.
     */
    public static File getLastUnsentStopFile() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();
        File finalFile = null;
        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    finalFile = f;

                }
            }
        }

        return finalFile;
    }



    /**
     * Deletes every file under StopPhotos and leaves the directories.
     */
    public static void clearUnsentStopFiles() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/");
        List<File> fileList = new ArrayList<>();
        Queue<File> dirs = new LinkedList<>();

        if( file.listFiles() != null) {
            dirs.addAll(Arrays.asList(file.listFiles()));

            while( !dirs.isEmpty() ) {
                File f = dirs.remove();
                if (f.isDirectory()) {
                    dirs.addAll(Arrays.asList(f.listFiles()));
                } else {
                    f.delete();
                }
            }
        }
    }

    /**
     * Depth-first: a directory is deleted only after its children. The first failure returns false
     * and leaves the remaining entries. Null or a path that does not exist returns false. For
     * example, a folder holding one file deletes the file, then the folder, and returns true.
     */
    public static boolean deleteCache(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteCache(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
