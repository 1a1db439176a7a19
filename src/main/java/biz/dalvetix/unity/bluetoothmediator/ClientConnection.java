/*
 * Client-side connection that gives the superclass a zero in the slot where ServerConnection
 * passes its input buffer size, and the output size in the next slot.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

final class ClientConnection extends BluetoothConnection {
	private BluetoothClient client;
	
	public ClientConnection( BluetoothClient client_, BluetoothSocket socket, BluetoothDevice device, String serviceName, int outBufferSize, boolean secure ) {
		super( socket, device, serviceName, 0, outBufferSize, secure );
		client = client_;
	}
	
	@Override
    public final void cancel() {
    	// The base connection is cancelled first, so the disconnect log and the mediator's stopped
    	// callback run only after it has shut down; exceptions from either are printed and not
    	// rethrown.
    	super.cancel();
    	
        try {
        	BluetoothMediator.Logger.instance.log( "onBluetoothDisconnectedFromServer", MediatorSettings.describeDevice( device ) );
        	client.mediator.onMediatorStopped();
        } catch( Exception e ) { e.printStackTrace(); }
    }
}
