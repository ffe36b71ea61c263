/*
 * Static helpers for the Unity bridge: a string emptiness check, external storage state and path,
 * a check for whether this app is in the foreground, a UI-thread toast, and an MD5 hex digest. The
 * methods share no state; showToast needs BaseActivity.current to be set.
 */
package com.velvatro.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.velvatro.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public class RGCommonUtil {
    public RGCommonUtil() {
    }

    /**
     * Only null and the exact empty string count as empty; whitespace does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    public static boolean isAvaiableSDcard() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the canonical external storage path, or an empty string when resolving it throws
     * IOException.
     */
    public static String getSDcardPath() {
        try {
            return Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Below LOLLIPOP, it compares the top task's package with this app's package. From LOLLIPOP
     * on, it looks through running processes for one that is foreground with reason code 0, whose
     * hidden processState reads 2, and whose name equals this app's package. A missing field or
     * any reflection failure ends in false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

            try {
                // processState is a hidden field, read through reflection
                Field processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
                Iterator<RunningAppProcessInfo> iterator = processInfos.iterator();

                // The nested loops only walk the iterator; running out of processes returns false.
                while (true) {
                    while (true) {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        RunningAppProcessInfo app = iterator.next();
                        if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.importanceReasonCode == 0) {
                            try {
                                Integer processState = processStateField.getInt(app);
                                if (processState != null && processState == 2 && app.processName.equals(context.getPackageName())) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Posts a long toast to the UI thread, so it can be called from any thread.
     */
    public static void showToast(final String msg) {
        BaseActivity.current.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the lowercase 32-digit hex MD5 of the string's bytes in the platform default
     * charset. A missing MD5 provider becomes a RuntimeException.
     */
    public static String getMd5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(source.getBytes());
            // Signum 1 keeps the number positive. Its hex form drops leading zero digits, so a
            // digest starting with byte 0x0a prints as 31 digits.
            BigInteger bignum = new BigInteger(1, md5);

            // Left-pad with zeros to 32 hex digits
            String hashtext;
            for (hashtext = bignum.toString(16); hashtext.length() < 32; hashtext = "0" + hashtext) {
                ;
            }

            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
