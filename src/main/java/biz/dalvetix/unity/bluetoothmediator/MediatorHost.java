/*
 * Declares the adapter, settings and stop callback a host must provide.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothAdapter;

public interface MediatorHost
{
    BluetoothAdapter getAdapter();

    MediatorSettings getSettings();

    void onMediatorStopped();
}
