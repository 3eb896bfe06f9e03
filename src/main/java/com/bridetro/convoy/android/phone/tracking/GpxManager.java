/*
 * Builds a GPX 1.1 file on external storage out of two files: a track file named by the
 * "gpxFileName" preference and a fixed waypoint file. initGPXFile writes the XML header and opens
 * trk and trkseg, and it also empties the waypoint file. addTrkpt and addComment append to the
 * track file, and addWpt appends to the waypoint file. closeGPXFile closes the segment and the
 * track, copies the waypoint lines in, and closes the root. Each call opens, writes and closes its
 * own writer, so the only shared state is the files and the preference. The XML is valid only when
 * the calls run in the order init, appends, close.
 */
package com.bridetro.convoy.android.phone.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GpxManager {
    /**
     * Eager singleton that holds no fields. All of its state lives in the files.
     */
    private static GpxManager thisInstance = new GpxManager();
    public static final String TAG = "TRACKING";

    public static GpxManager getThisInstance() {
        return thisInstance;
    }

    public void initGPXFile(Context context) {
        Log.d(TAG, "initGPXFile(... )");
        try {
            // Append mode is false, so a new track overwrites any earlier file that has the same
            // preference name.
            FileWriter writer = new FileWriter(getFile(context), false);
            writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n");
            writer.append("<gpx version=\"1.1\" creator=\"10-4 Systems\">\n");
            writer.append("    <trk>\n");
            writer.append("        <trkseg>\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Error Writing Path", e);
        }
        try {
            FileWriter writer = new FileWriter(getFileWpt(context), false);
            // Truncates the waypoint file so that waypoints from an earlier session are not copied
            // into the new track.
            writer.append("");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Error Writing Path", e);
        }


    }

    public void addComment(Context context, String comment) {
        // The text is written as given, without the encoding that addTrkpt and addWpt apply to
        // desc.
        final String s = "<!--" + comment + "-->\n";
        try {
            FileWriter writer = new FileWriter(getFile(context), true);
            writer.append(s);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Error Writing Path", e);
        }
    }

    /**
     * GPX times are in UTC, such as 2024-01-04T12:00:00Z.
     */
    private static String gpxTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Without the UTC zone the literal 'Z' would be printed after local time. Location times
        // are milliseconds since the epoch, so converting them to UTC keeps the label correct.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    /**
     * Each call reopens the track file in append mode, so points already written stay on disk
     * between calls.
     */
    public void addTrkpt(Context context, Location location, String desc) {
        // htmlEncode escapes characters such as <, > and & in desc so that they cannot break the
        // surrounding XML. Latitude and longitude are written with the default double-to-string
        // conversion.
        final String s = "            <trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">\n"
                + "                <time>" + gpxTime(new Date(location.getTime())) + "</time>\n"
                + "                <desc>" + TextUtils.htmlEncode(desc) + "</desc>\n"
                + "            </trkpt>\n";
        try {
            FileWriter writer = new FileWriter(getFile(context), true);
            writer.append(s);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Error Writing Path", e);
        }
    }

    public void addWpt(Context context, Location location, String desc) {
        // A null location writes nothing and raises no error.
        if (location != null) {
            final Date date = new Date(location.getTime());
            final String timestamp = gpxTime(date);
            final String s = "\n<wpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">\n"
                    + "      <time>" + timestamp + "</time>\n"
                    + "        <desc>" + TextUtils.htmlEncode(desc) + "</desc>\n"
                    + "</wpt>\n";
            try {
                FileWriter writer = new FileWriter(getFileWpt(context), true);
                writer.append(s);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "Error Writing Path", e);
            }
        }
    }

    public void closeGPXFile(Context context) throws IOException {
        try {
            // Ends the segment and the track first, so the waypoint elements copied below land
            // after </trk> and still inside <gpx>.
            FileWriter writer = new FileWriter(getFile(context), true);
            writer.append("        </trkseg>\n");
            writer.append("    </trk>\n");
            writer.flush();
            writer.close();

        } catch (IOException e) {
            Log.e(TAG, "Error Writing Path", e);
        }

        // Waypoints are collected separately and appended after the track
        File file = getFileWpt(context);
        // A missing waypoint file throws FileNotFoundException to the caller, unlike the first
        // block, which only logs its error.
        FileInputStream fis = new FileInputStream(file);
        BufferedReader b = new BufferedReader(new InputStreamReader(fis));
        FileWriter writer = new FileWriter(getFile(context), true);

        String str = null;

        while ((str = b.readLine()) != null) {
            // Each copied line is followed by a newline and a four-space indent for the next line.
            writer.append(str + "\n    ");
        }
        // Closes the root. Anything appended to the track file after this would fall outside
        // <gpx>.
        writer.append("\n</gpx>");
        writer.flush();
        writer.close();
        b.close();

    }

    public File getTrackingDir(Context context) {
        File directory;
        // The folder is "tracking" under the external storage root. mkdirs runs on every call,
        // does nothing if the folder exists, and its result is ignored.
        directory = new File(Environment.getExternalStorageDirectory() + "/tracking");
        directory.mkdirs();
        return directory;
    }

    public File getFile(final Context context) {
        File trackingDir = getTrackingDir(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "noname" when the preference is unset. The name is read on every call, so
        // changing the preference during a track sends later writes to a different file.
        final String fileName = prefs.getString("gpxFileName", "noname");
        Log.d(TAG, "getFile file name: " + fileName);

        try {
            return new File(trackingDir, fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public File getFileWpt(final Context context) {
        File trackingDir = getTrackingDir(context);
        try {
            // One fixed name that every track shares.
            return new File(trackingDir, "currentWpt" + ".gpx");
        } catch (Exception e) {
            return null;
        }
    }
}
