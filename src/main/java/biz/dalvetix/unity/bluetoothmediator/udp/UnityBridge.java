package biz.dalvetix.unity.bluetoothmediator.udp;

import biz.dalvetix.unity.bluetoothmediator.BluetoothMediator;
import biz.dalvetix.unity.bluetoothmediator.MediatorSettings;

import com.unity3d.player.UnityPlayer;

public class UnityBridge
{
    private static boolean unityChecked = false;
    private static boolean unityPresent;

    /**
     * A missing Unity runtime is detected once and cached. After that, events are silently dropped
     * instead of throwing on every call.
     */
    public static void sendEvent( final String methodName, final String methodValue )
    {
        // Probe once whether the Unity player classes are available
        if( !unityChecked )
        {
            try
            {
                unityPresent = true;
                // An empty message is only a probe: if the player class cannot be loaded, the call
                // throws NoClassDefFoundError and Unity is marked absent.
                UnityPlayer.UnitySendMessage( "", "", "" );
            }
            catch( final NoClassDefFoundError e )
            {
                unityPresent = false;
            }

            if( BluetoothMediator.isVerboseLog() )
            {
                MediatorSettings.logSimpleName( "Unity presence: " + ( unityPresent ? "True" : "False" ), UnityBridge.class );
            }

            unityChecked = true;
        }

        if( !unityPresent )
        {
            return;
        }

        if( BluetoothMediator.isVerboseLog() )
        {
            MediatorSettings.logSimpleName( "Interop - Call event '" + methodName + "'", UnityBridge.class );
        }

        // Every event is delivered to the Unity object named BluetoothMultiplayerAndroidManager.
        // methodName picks the script method and methodValue is its single string argument.
        UnityPlayer.UnitySendMessage( "BluetoothMultiplayerAndroidManager", methodName, methodValue );
    }
}
