/*
 * Opens the RFCOMM socket to the device in the settings on its own thread and reports the result
 * to the client. cancel sets a flag and closes the socket, so a connect that fails because of it
 * is not reported as a failure.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Connects the client to the server device; a cancelled attempt hands nothing on.
 */
final class ConnectThread extends Thread {

	private final BluetoothClient client;

	private volatile BluetoothSocket socket;

	private volatile boolean cancelled = false;

	ConnectThread( BluetoothClient client_ ) {
		client = client_;
	}

	@Override
	public final void run() {
		MediatorSettings settings = client.mediator.getSettings();
		try {
			socket = settings.secure ? settings.device.createRfcommSocketToServiceRecord( settings.uuid )
									 : settings.device.createInsecureRfcommSocketToServiceRecord( settings.uuid );
			// Discovery slows a connection down.
			client.mediator.getAdapter().cancelDiscovery();
			socket.connect();
		} catch( IOException e ) {
			if( !cancelled )
				client.onConnectFailed( settings.device );
			return;
		}
		// A connect that succeeded after cancel began is closed again rather than handed to the
		// client.
		if( cancelled )
			cancel();
		else
			client.onConnected( socket, settings.device );
	}

	public final void cancel() {
		cancelled = true;
		try {
			if( socket != null ) socket.close();
		} catch( IOException e ) { e.printStackTrace(); }
	}
}
