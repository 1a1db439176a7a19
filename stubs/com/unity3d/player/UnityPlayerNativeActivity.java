// Stand-in for the Unity engine's player activity, which this project does not rebuild: a plain
// Activity, so that the plug-in's player activity can run here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity
{
}
