/*
 * Listens for Bluetooth clients and relays each one to the game server over UDP. start opens an
 * RFCOMM listener, secure or insecure as the settings say, and only then runs the accept loop on a
 * new thread. run turns each accepted socket into a ServerConnection, kept by device address in
 * the ConnectionManager. stop closes the listener, which ends the loop, and cancels every
 * registered connection.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Server side of the Bluetooth connections: listens for clients and gives each one a
 * ServerConnection that performs the data transmissions.
 */
final class BluetoothServer implements Runnable {

	BluetoothServerSocket serverSocket;

	public final ConnectionManager connectionManager = new ConnectionManager();

	public final MediatorHost mediator;

	BluetoothServer( MediatorHost mediator_ ) {
		mediator = mediator_;
	}

	public final synchronized void start() {
		if( BluetoothMediator.isVerboseLog() )
			MediatorSettings.logObject( "Server - Starting", this );

		MediatorSettings settings = mediator.getSettings();
		try {
			// If listening fails, start returns before the thread exists, so run never meets a
			// null listener.
			serverSocket = settings.secure ? mediator.getAdapter().listenUsingRfcommWithServiceRecord( settings.serviceName, settings.uuid )
										   : mediator.getAdapter().listenUsingInsecureRfcommWithServiceRecord( settings.serviceName, settings.uuid );
		} catch( IOException e ) { e.printStackTrace(); return; }
		new Thread( this ).start();
	}

	@Override
	public final void run() {
		MediatorSettings settings = mediator.getSettings();
		try {
			while( true ) {
				BluetoothSocket socket = serverSocket.accept();
				BluetoothDevice device = socket.getRemoteDevice();
				BluetoothConnection connection = new ServerConnection( this, socket, device
																	, settings.serviceName, settings.bufferSize, settings.secure );
				connectionManager.createConnection( socket, device, connection );
				if( connection.isRunning() ) {
					// prepare must come first: it creates the UDP side that run hands each
					// incoming frame to.
					connection.prepare();
					connection.start();
				}
			}
		} catch( IOException e ) {
			// The listener was closed.
		}
	}

	public final void removeConnection( BluetoothDevice device ) {
		connectionManager.getConnections().remove( device.getAddress() );
	}

	public final synchronized void stop() {
		try {
			// Closing the listener makes the blocked accept throw, which ends run.
			if( serverSocket != null ) serverSocket.close();
		} catch( IOException e ) { e.printStackTrace(); }
		for( ConnectionHandle handle : connectionManager.getConnections().values() )
			handle.getConnection().cancel();
	}
}
