package com.velvatro.fm_mono;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's base activity: the Unity player activity, from which mUnityPlayer comes.
 */
public class FMMonoBaseActivity extends UnityPlayerActivity {
}
