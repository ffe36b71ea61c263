package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.velvatro.BaseActivity;
import com.velvatro.util.RGAndroidUnityHelper;

import gameserver.LoginCodeServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Unity game's scripts: launches BaseActivity in Robolectric, then calls the
 * RGAndroidUnityHelper static of each typed line's name with its arguments ("method arg ...";
 * an argument in double quotes may hold spaces, a backslash keeps the next character), prints
 * what it returns and runs what the main looper was given. "quit" ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String deepLink = System.getProperty("deeplink", "");
        if (!deepLink.isEmpty()) {
            launch.setData(Uri.parse(deepLink));
        }
        // the device's own id, random as a new device's
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new SecureRandom().nextLong()));
        Robolectric.buildActivity(BaseActivity.class, launch).setup();
        RGAndroidUnityHelper.setSMSTokenUrl(LoginCodeServer.start());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Game started. Type: method arg ... (or quit)");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            List<String> words = split(line);
            if (!words.isEmpty()) {
                call(words.get(0), words.subList(1, words.size()));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void call(String name, List<String> args) {
        for (Method method : RGAndroidUnityHelper.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == args.size()) {
                try {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(method.getParameterTypes()[i], args.get(i));
                    }
                    Object result = method.invoke(null, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("-> " + result);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("error: " + e.getCause());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                return;
            }
        }
        System.out.println("no RGAndroidUnityHelper." + name + " with " + args.size() + " argument(s)");
    }

    private static Object convert(Class<?> type, String arg) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
                continue;
            }
            word = word == null ? new StringBuilder() : word;
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
            } else {
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
