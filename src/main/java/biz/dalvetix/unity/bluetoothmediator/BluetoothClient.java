package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Client side of a Bluetooth connection: runs a thread that connects to
 * a server device and, once connected, a connection that performs the
 * data transmissions.
 */
final class BluetoothClient {

    private ConnectThread connectThread;

    private BluetoothConnection connectedThread;
	 
    public final MediatorHost mediator;
    
    BluetoothClient( MediatorHost mediator_ ) {
    	mediator = mediator_;
    }
    

    /**
     * Any pending connect attempt is cancelled first, so each start leaves exactly one new
     * ConnectThread running.
     */
    public final synchronized void start() {
    	if( BluetoothMediator.isVerboseLog() )
    		MediatorSettings.logObject( "Client - Starting", this );

    	// Cancel any thread attempting to make a connection
        if( connectThread != null ) {connectThread.cancel(); connectThread = null;}

        // Start the thread that connects to the server
        if( connectThread == null )
        {
            connectThread = new ConnectThread( this );
            connectThread.start();
        }
    }
    
    public final synchronized void stop() {
    	if( connectThread != null ) {connectThread.cancel(); connectThread = null;}
        if( connectedThread != null ) {
        	connectedThread.cancel();
        	connectedThread = null;
        }
    }
    
    /**
     * A failed connection stops the whole mediator through the host, not just this client.
     */
    public final synchronized void onConnectFailed( BluetoothDevice device ) {
		BluetoothMediator.Logger.instance.log( "onBluetoothConnectToServerFailed", MediatorSettings.describeDevice( device ) );
		mediator.onMediatorStopped();
    }
    
    /**
     * The connection is given the configured bufferSize as its output buffer; its input buffer is
     * 0.
     */
    public final synchronized void onConnected( BluetoothSocket socket, BluetoothDevice device ) {
    	// Start the thread to manage the connection and perform transmissions
		connectedThread = new ClientConnection( this, socket, device
												, mediator.getSettings().serviceName
												, mediator.getSettings().bufferSize
												, mediator.getSettings().secure );
        // The connection is prepared and started only if it reports running after construction.
        // The connected event is logged either way.
        if( connectedThread.isRunning() ) {
        	connectedThread.prepare();
        	connectedThread.start();
        }
        
        BluetoothMediator.Logger.instance.log( "onBluetoothConnectedToServer", MediatorSettings.describeDevice( device ) );
    }
}
