/*
 * Turns discovery broadcasts into updates of the mediator's device sets. A discovery start reloads
 * the bonded devices, copies them into the found set and empties the discovered set. Each found
 * device is then added to both sets and logged only if it is new to either. The finish broadcast
 * goes to the mediator's handler.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;

final class DiscoveryReceiver extends BroadcastReceiver {
	
	private BluetoothMediator mediator;
	
	DiscoveryReceiver( BluetoothMediator mediator_ ) {
		mediator = mediator_;
	}
	
    @Override
    public final void onReceive( Context context, Intent intent ) {

    	// Broadcasts arriving while Bluetooth is unavailable are dropped.
    	if( !mediator.isBluetoothAvailable() )
    		return;
    	
        String action = intent.getAction();

        if( BluetoothDevice.ACTION_FOUND.equals( action ) ) {
        	
            BluetoothDevice d = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            
            // non-short-circuit so the device is added to both sets
            boolean notifyFound = mediator.foundDevices.add( d ) 
            						| mediator.discoveredDevices.add( d );
            // A bonded device already in the found set but first seen this scan is still logged,
            // since the discovered-set add returns true.
            if( notifyFound )
            	BluetoothMediator.Logger.instance.log( "onBluetoothDiscoveryDeviceFound", MediatorSettings.describeDevice( d ) );
            
        } else if( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ) ) {
        	
        	mediator.bondedDevices = new LinkedHashSet<BluetoothDevice>( BluetoothMediator.adapter.getBondedDevices() );
        	// Seeding with bonded devices means they count as found before the scan reports them.
        	mediator.foundDevices = new LinkedHashSet<BluetoothDevice>( mediator.bondedDevices );
        	
        	mediator.discoveredDevices = new LinkedHashSet<BluetoothDevice>();
        	
        	BluetoothMediator.Logger.instance.log( "onBluetoothDiscoveryStarted", "1" );
        	
        } else if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action ) ) {
        	
        	mediator.onDiscoveryFinished();
        }
	}
}
