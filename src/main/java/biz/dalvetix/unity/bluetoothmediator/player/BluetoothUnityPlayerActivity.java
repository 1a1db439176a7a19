package biz.dalvetix.unity.bluetoothmediator.player;

import android.os.Bundle;

import biz.dalvetix.unity.bluetoothmediator.BluetoothMediator;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity player activity that brings the Bluetooth mediator with it.
 */
public class BluetoothUnityPlayerActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        new BluetoothMediator( this );
    }
}
