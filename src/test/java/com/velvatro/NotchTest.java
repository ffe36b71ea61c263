/*
 * Robolectric tests of AndroidOsUtil's notch queries, each setting up a device through system
 * properties, global settings or a mocked window. A vendor ROM is recognised from its properties
 * and answered by that vendor's rules. A vendor ROM without its API gives zero answers. Any other
 * device is read per screen edge from the DisplayCutout of the decor view's root insets.
 */
package com.velvatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.android.os.utils.AndroidOsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {
    @Test
    public void aVendorRomAnswersThroughItsHelper() {
        BaseActivity activity = TestGame.launch(null);
        Window window = activity.getWindow();

        ShadowSystemProperties.override("ro.build.version.opporom", "V5.2");
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        // The expected size {324, 80} matches the differences of the heteromorphism property's
        // numbers: 702 − 378 = 324 and 80 − 0 = 80.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertFalse(AndroidOsUtil.isNotchSwitchOpen(activity));
        assertEquals(1, AndroidOsUtil.notchInScreenState(activity, window, 1));
        assertArrayEquals(new int[]{324, 80}, AndroidOsUtil.getNotchSize(activity, window, 1));

        // MIUI comes before ColorOS in the ROM order
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // With force_black set to 1, the switch reads open under MIUI.
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertTrue(AndroidOsUtil.isNotchSwitchOpen(activity));
        assertEquals(1, AndroidOsUtil.notchInScreenState(activity, window, 1));
    }

    @Test
    public void aVendorRomWithoutItsApiAnswersTheSafeValues() {
        BaseActivity activity = TestGame.launch(null);
        // With the ROM marked only by its display id, each query expects the zero answer rather
        // than an error.
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 8.0.5.0A");
        assertFalse(AndroidOsUtil.isNotchSwitchOpen(activity));
        assertEquals(0, AndroidOsUtil.notchInScreenState(activity, activity.getWindow(), 1));
        assertArrayEquals(new int[]{0, 0}, AndroidOsUtil.getNotchSize(activity, activity.getWindow(), 1));
    }

    @Test
    public void otherDevicesAnswerFromTheDisplayCutoutPerEdge() {
        BaseActivity activity = TestGame.launch(null);
        // Insets.of takes left, top, right and bottom, so the cutout is 60 px on the left and 80
        // px at the top.
        DisplayCutout cutout = new DisplayCutout(Insets.of(60, 80, 0, 0), null, null, null, null);
        View decor = mock(View.class);
        when(decor.getRootWindowInsets()).thenReturn(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        Window window = mock(Window.class);
        when(window.getDecorView()).thenReturn(decor);

        assertFalse(AndroidOsUtil.isNotchSwitchOpen(activity));
        // Side 1 reads the top inset and side 3 the left one, and side 2 meets no cutout. An
        // unknown side such as 5 gives -1 for the state, and side 0 gives {-1, -1} for the size.
        assertEquals(1, AndroidOsUtil.notchInScreenState(activity, window, 1));
        assertEquals(0, AndroidOsUtil.notchInScreenState(activity, window, 2));
        assertEquals(1, AndroidOsUtil.notchInScreenState(activity, window, 3));
        assertEquals(-1, AndroidOsUtil.notchInScreenState(activity, window, 5));
        assertArrayEquals(new int[]{0, 80}, AndroidOsUtil.getNotchSize(activity, window, 1));
        assertArrayEquals(new int[]{60, 0}, AndroidOsUtil.getNotchSize(activity, window, 3));
        assertArrayEquals(new int[]{-1, -1}, AndroidOsUtil.getNotchSize(activity, window, 0));
    }
}
