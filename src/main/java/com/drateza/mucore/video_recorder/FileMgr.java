/*
 * Builds timestamped .mp4 paths inside a recording folder on external storage, creating the folder
 * when it is missing. createNewFilename joins getSavePath with a yyyyMMdd-HHmmss name and stores
 * the result in the shared static filename, so later readers see the most recent path.
 */
package com.drateza.mucore.video_recorder;

import android.os.Environment;

import com.drateza.mucore.Setting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileMgr {
    public static String filename;

    private static String buildTimestampFilename() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return sdf.format(calendar.getTime()) + ".mp4";
    }

    public static String createNewFilename() {
        filename = getSavePath() + buildTimestampFilename();
        return filename;
    }

    public static String getSavePath() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Slashes are added so that root, folder and file name never run together when
        // concatenated.
        if (!root.endsWith("/")) {
            root += "/";
        }
        String folder = root + Setting.RECORD_FOLDER;
        if (!folder.endsWith("/")) {
            folder += "/";
        }
        File recordFolder = new File(folder);
        if (!recordFolder.exists()) {
            if (!recordFolder.mkdirs()) {
                // Fall back to the storage root when the folder can't be created
                return root;
            }
        }
        return folder;
    }
}
