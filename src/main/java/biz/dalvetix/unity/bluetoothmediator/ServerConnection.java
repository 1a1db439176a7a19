/*
 * Server-side connection that gives the superclass an input buffer size and a zero output size;
 * cancelling it also removes the device from its server.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

final class ServerConnection extends BluetoothConnection {

	private BluetoothServer server;
	
	public ServerConnection( BluetoothServer server_, BluetoothSocket socket, BluetoothDevice device, String serviceName, int inBufferSize, boolean secure ) {
		super( socket, device, serviceName, inBufferSize, 0, secure );
		server = server_;
	}
	
    @Override
    public final void cancel() {
    	super.cancel();
    	
        try {
        	// Removal runs after the base cancel, and its exceptions are printed, not rethrown.
        	server.removeConnection( device );
        } catch( Exception e ) { e.printStackTrace(); }
    }
}
