/*
 * Static helpers shared by the launcher pages: a press animation, an MD5 file check, readable
 * sizes in Russian units, an install check, free space, a notification and logging. Only
 * setDownloading touches static state. checkMD5 reports its failures through writeLog.
 */
package ru.welrovan.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.action.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import ru.welrovan.config.Config;

public final class Utils {
    private static boolean downloading;

    /** A short press animation on the view, then the action. */
    public static void loadAnimation(View view, Runnable action) {
        // The action runs only after the 100 ms shrink ends, in the same callback that starts the
        // 100 ms grow back, so the two overlap.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(() -> {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            action.run();
        }).start();
    }

    /** True when the file's MD5 in hex equals md5, case ignored. */
    public static boolean checkMD5(Context context, String md5, File file) {
        // A null or empty expected hash counts as a mismatch without opening the file.
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned, and %032x restores
            // the leading zeros it would drop. For example, a digest starting 0x0a prints as
            // "0a…", not "a…".
            String hex = String.format("%032x", new BigInteger(1, digest.digest()));
            return hex.equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            writeLog(context, 'e', "checkMD5: " + e.getMessage());
            return false;
        }
    }

    public static String formatFileSize(int size) {
        return formatFileSize((long) size);
    }

    public static String formatFileSize(long size) {
        // Units are binary, and ГБ is the largest. For example, 1536 gives 1.5 КБ. 8 shl 20 gives
        // 8192.0, which is still at least 1024, so it is divided once more to 8.0 МБ, as
        // InstallActivityTest expects. Anything under 1024 prints as bytes, such as "1023 Б".
        if (size < 1024) {
            return size + " Б";
        }
        String[] units = {"КБ", "МБ", "ГБ"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The game's data is unpacked: the settings file that the archives bring exists. */
    public static boolean isGameInstalled() {
        return new File(Config.GAME_SETTINGS).exists();
    }

    /** Free megabytes on the storage that holds the game's folder. */
    public static long getFreeMemory() {
        // 0x100000 is 2^20 bytes, so integer division truncates to whole megabytes.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 0x100000;
    }

    public static void setDownloading(boolean value) {
        downloading = value;
    }

    public static void showNotify(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0; on older versions the builder's
            // channel ID is ignored.
            manager.createNotificationChannel(new NotificationChannel("messages", "Сообщения", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed ID means each new message replaces the previous one instead of stacking.
        manager.notify(1003, new NotificationCompat.Builder(context, "messages")
                .setSmallIcon(R.mipmap.ic_launcher_icon_round)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }

    public static void writeLog(Context context, char level, String message) {
        if (level == 'e') {
            Log.e("Launcher", String.valueOf(message));
        } else {
            Log.i("Launcher", String.valueOf(message));
        }
    }
}
