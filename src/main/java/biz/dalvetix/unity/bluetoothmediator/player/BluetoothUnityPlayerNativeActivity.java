package biz.dalvetix.unity.bluetoothmediator.player;

import android.os.Bundle;

import biz.dalvetix.unity.bluetoothmediator.BluetoothMediator;

import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The Unity player activity that brings the Bluetooth mediator with it.
 */
public class BluetoothUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        new BluetoothMediator( this );
    }
}
