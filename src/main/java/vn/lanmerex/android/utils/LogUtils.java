/*
 * Dumps the current logcat buffer to a timestamped text file in a folder named after the app under
 * external storage. forwardLogcatIntoSDCard makes the folder, then creates log_yyyyMMdd_HHmmss.txt
 * in it, then starts logcat as a separate process without waiting for it.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.lanmerex.escope.R;

public class LogUtils {
    private static final String TAG = LogUtils.class.getSimpleName();
    public static void forwardLogcatIntoSDCard(Context context) {
        try {
            // location
            String location = Environment.getExternalStorageDirectory().getPath() + "/"
                    + context.getResources().getString(R.string.app_name);
            // The folder must exist before createFile, since createNewFile throws IOException when
            // the parent directory is missing; mkdir makes only this last level.
            createFolder(context, location);
            // create file to save
            String nameFile = createFileNameWithCurrentTime();
            File file = createFile(location, nameFile);
            file.createNewFile();
            String cmd = "logcat -d -f" + file.getAbsolutePath();
            // exec returns at once, so the file may still be empty when this method returns.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String createFileNameWithCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        return "log_" + currentDateandTime + ".txt";
    }

    public static void createFolder(Context context, String nameFolder) {
        File newFolder = new File(nameFolder);
        if (!newFolder.exists()) {
            newFolder.mkdir();
        }
    }

    public static File createFile(String pathDirectory, String nameFile) {
        File file = null;
        try {
            file = new File(pathDirectory, nameFile);
            // createNewFile returns false without error if the file already exists; on IOException
            // the File object is still returned, not null.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();

        }

        return file;
    }

}
