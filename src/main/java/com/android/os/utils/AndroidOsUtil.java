/*
 * Detects which device ROM type the code runs on and sends each notch query to the matching
 * per-ROM helper class. Each public method calls GetAndroidPhoneType again, switches on the result
 * and returns the helper's answer, so no state is kept between calls. When none of the ROM checks
 * match (NONE), the two notch methods fall back to the platform DisplayCutout read from the
 * window's root insets. That fallback works only on API level 28 (P) and above, and it reads one
 * screen edge chosen by the edgeName code: 1 top, 2 bottom, 3 left, 4 right.
 */
package com.android.os.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;

public class AndroidOsUtil {

    private static String LogTag = "AndroidOsUtil";

    /**
     * Result of ROM detection; NONE means no Rom check matched, and it selects the DisplayCutout
     * fallback in the notch methods.
     */
    public enum AndroidPhoneType {
        NONE, HuaWei, XiaoMi, OPPO, VIVO, Flyme, Samsung
    }

    /**
     * Reports whether the notch display switch is on for the detected ROM type; NONE has no case
     * here, so it yields false.
     */
    public static boolean isNotchSwitchOpen(Context aContext)
    {
        AndroidPhoneType type = GetAndroidPhoneType();
        boolean isOpen = false;
        switch (type)
        {
            case HuaWei:
                isOpen = HuaWeiOsUtil.isNotchSwitchOpen(aContext);
                break;
            case XiaoMi:
                isOpen = XiaomiOsUtill.isNotchSwitchOpen(aContext);
                break;
            case OPPO:
                isOpen = OppoOsUtil.isNotchSwitchOpen(aContext);
                break;
            case VIVO:
                isOpen = VivoOsUtil.isNotchSwitchOpen(aContext);
                break;
            case Flyme:
                isOpen = MeizuOsUtil.isNotchSwitchOpen(aContext);
                break;
            case Samsung:
                isOpen = SamsungOsUtil.isNotchSwitchOpen(aContext);
                break;
        }
        return isOpen;
    }

    /**
     * Returns 1 if the screen has a notch, 0 if it has none, or -1 when it cannot tell. For every
     * vendor type edgeName is ignored and the helper's whole-screen answer is used; only the
     * default branch looks at a single edge.
     */
    public static int notchInScreenState(Context aContext, Window window, int edgeName)
    {
        Log.i(LogTag, "curContext:" + aContext);

        AndroidPhoneType type = GetAndroidPhoneType();
        switch(type)
        {
            case HuaWei:
            {
                if (HuaWeiOsUtil.hasNotchInScreen(aContext))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            case XiaoMi:
            {
                if (XiaomiOsUtill.hasNotchInScreen(aContext))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            case OPPO:
            {
                if (OppoOsUtil.hasNotchInScreen(aContext))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            case VIVO:
            {
                if (VivoOsUtil.hasNotchInScreen(aContext))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            case Flyme:
            {
                if (MeizuOsUtil.hasNotchInScreen(aContext))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
            // This is the one vendor helper here whose presence check also needs the window, not
            // just the context.
            case Samsung:
                if(SamsungOsUtil.hasNotchInScreen(aContext, window))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            default:
            {
                // Below API 28, or for an edgeName other than 1 to 4, control falls through to -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    // No cutout on this display means there is no notch on any edge, so 0 is
                    // returned without checking edgeName.
                    if (null == displayCutout)
                    {
                        return 0;
                    }

                    // A positive safe inset on the chosen edge counts as a notch. Example: with a
                    // top inset of 80 and a bottom inset of 0, edgeName 1 gives 1 and edgeName 2
                    // gives 0.
                    if (edgeName == 1)
                    {
                        return displayCutout.getSafeInsetTop() > 0 ? 1 : 0;
                    }
                    else if (edgeName == 2)
                    {
                        return displayCutout.getSafeInsetBottom() > 0 ? 1 : 0;
                    }
                    else if (edgeName == 3)
                    {
                        return displayCutout.getSafeInsetLeft() > 0 ? 1 : 0;
                    }
                    else if (edgeName == 4)
                    {
                        return displayCutout.getSafeInsetRight() > 0 ? 1 : 0;
                    }
                }
                return -1;
            }
        }
    }

    /**
     * Returns the notch size as a two-element array. Vendor helpers fill it themselves. The
     * fallback puts a top or bottom inset in index 1 and a left or right inset in index 0, so a
     * top inset of 80 with edgeName 1 gives {0, 80}. {0, 0} means API 28 or later with no cutout,
     * and {-1, -1} means an older API or an edgeName outside 1 to 4.
     */
    public static int[] getNotchSize(Context aContext, Window window, int edgeName)
    {
        Log.i(LogTag, "curContext:" + aContext);

        AndroidPhoneType type = GetAndroidPhoneType();
        switch(type)
        {
            case HuaWei:
                return HuaWeiOsUtil.getNotchSize(aContext);
            case XiaoMi:
                return XiaomiOsUtill.getNotchSize(aContext);
            case OPPO:
                return OppoOsUtil.getNotchSize(aContext);
            case VIVO:
                return VivoOsUtil.getNotchSize(aContext);
            // The Flyme and Samsung helpers also take the window to measure the notch.
            case Flyme:
                return MeizuOsUtil.getNotchSize(aContext, window);
            case Samsung:
                return SamsungOsUtil.getNotchSize(aContext, window);
            default:
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (null == displayCutout)
                    {
                        return new int[]{0, 0};
                    }

                    if (edgeName == 1)
                    {
                        Log.d(LogTag, "displayCutout top is " + displayCutout.getSafeInsetTop());
                        return new int[]{0, displayCutout.getSafeInsetTop()};
                    }
                    else if (edgeName == 2)
                    {
                        return new int[]{0, displayCutout.getSafeInsetBottom()};
                    }
                    else if (edgeName == 3)
                    {
                        return new int[]{displayCutout.getSafeInsetLeft(), 0};
                    }
                    else if (edgeName == 4)
                    {
                        return new int[]{displayCutout.getSafeInsetRight(), 0};
                    }
                }
                return new int[]{-1, -1};
            }
        }
    }

    /**
     * Tries the Rom checks in a fixed order and keeps the first match. A device that passed two
     * checks would be reported as the earlier one, and NONE is returned when none pass. The result
     * is computed again on every public call, not cached.
     */
    private static AndroidPhoneType GetAndroidPhoneType()
    {
        AndroidPhoneType type = AndroidPhoneType.NONE;
        if(Rom.isEmui())
        {
            type = AndroidPhoneType.HuaWei;
        }
        else if (Rom.isMiui())
        {
            type = AndroidPhoneType.XiaoMi;
        }
        else if (Rom.isOppo())
        {
            type = AndroidPhoneType.OPPO;
        }
        else if (Rom.isVivo())
        {
            type = AndroidPhoneType.VIVO;
        }
        else if (Rom.isFlyme())
        {
            type = AndroidPhoneType.Flyme;
        }
        else if (Rom.isSamsung())
        {
            type = AndroidPhoneType.Samsung;
        }

        Log.i(LogTag, "type:" + type);

        return type;
    }
}
