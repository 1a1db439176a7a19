package biz.dalvetix.unity.bluetoothmediator;

import static biz.dalvetix.unity.bluetoothmediator.Harness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerProxyActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, not one of the tests: Android launches the plug-in, the game starts a
 * server, a remote device connects, and one datagram crosses each way.
 */
@RunWith( RobolectricTestRunner.class )
public class Example {

	@Test
	public void run() throws Exception {
		// Android: the launcher starts the proxy, which starts the player; then Bluetooth turns on.
		Activity proxy = Robolectric.buildActivity( BluetoothUnityPlayerProxyActivity.class ).create().get();
		Intent player = shadowOf( proxy ).getNextStartedActivity();
		Robolectric.buildActivity( Class.forName( player.getComponent().getClassName() ).asSubclass( Activity.class ), player ).create();
		shadowOf( BluetoothAdapter.getDefaultAdapter() ).setEnabled( true );
		proxy.getApplication().sendBroadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON ) );
		shadowOf( Looper.getMainLooper() ).idle();

		// The game: its server listens on 127.0.0.1, and the plug-in serves Bluetooth clients.
		BluetoothMediator mediator = BluetoothMediator.instance;
		try( DatagramSocket gameServer = udpSocket() ) {
			mediator.getSettings().serviceName = "example";
			mediator.getSettings().uuid = UUID.randomUUID();
			mediator.getSettings().port = gameServer.getLocalPort();
			mediator.startServer();

			// A remote device connects and sends one datagram; the game server answers it.
			BluetoothSocket remote = shadowOf( mediator.server.serverSocket ).deviceConnected( mediator.getAdapter().getRemoteDevice( "00:11:22:33:44:55" ) );
			await( () -> mediator.server.connectionManager.getConnections().size() == 1 );
			awaitRelaying( mediator.server.connectionManager.getConnections().values().iterator().next().getConnection() );
			shadowOf( remote ).getInputStreamFeeder().write( frame( "hello from the remote device" ) );
			DatagramPacket packet = receive( gameServer, "hello from the remote device" );
			System.out.println( "Game server received: hello from the remote device, from port " + packet.getPort() );
			send( gameServer, "hello from the game server", packet.getPort() );
			System.out.println( "Remote device received: " + readFrame( shadowOf( remote ).getOutputStreamSink() ) );

			mediator.stop();
		}
	}
}
