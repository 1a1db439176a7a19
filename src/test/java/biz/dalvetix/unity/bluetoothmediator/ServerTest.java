/*
 * Runs the server role against two remote devices and one game server socket on the loopback
 * address. Each connection relays through its own ephemeral UDP socket, so the game server tells
 * the clients apart by source port and its replies go back to the right device. When one device's
 * stream ends, only that connection leaves the ConnectionManager, and the other keeps relaying.
 */
package biz.dalvetix.unity.bluetoothmediator;

import static biz.dalvetix.unity.bluetoothmediator.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import java.net.DatagramSocket;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith( RobolectricTestRunner.class )
public class ServerTest {

	@Test
	public void serverRelaysEachClientToTheGameServerAndDropsOneThatEnds() throws Exception {
		BluetoothMediator mediator = launch( true );
		try( DatagramSocket gameServer = udpSocket() ) {
			MediatorSettings settings = mediator.getSettings();
			settings.serviceName = "game";
			settings.uuid = UUID.randomUUID();
			settings.bufferSize = 256;
			settings.port = gameServer.getLocalPort();
			mediator.startServer();

			ShadowBluetoothServerSocket listener = shadowOf( mediator.server.serverSocket );
			BluetoothDevice first = mediator.getAdapter().getRemoteDevice( "00:11:22:33:44:01" );
			BluetoothDevice second = mediator.getAdapter().getRemoteDevice( "00:11:22:33:44:02" );
			ShadowBluetoothSocket one = shadowOf( listener.deviceConnected( first ) );
			ShadowBluetoothSocket two = shadowOf( listener.deviceConnected( second ) );
			Map<String, ConnectionHandle> connections = mediator.server.connectionManager.getConnections();
			// Connections are registered on the accept thread, so the test waits for both before
			// using them.
			await( () -> connections.size() == 2 );
			for( ConnectionHandle handle : connections.values() )
				awaitRelaying( handle.getConnection() );

			one.getInputStreamFeeder().write( frame( "from one" ) );
			int portOne = receive( gameServer, "from one" ).getPort();
			two.getInputStreamFeeder().write( frame( "from two" ) );
			int portTwo = receive( gameServer, "from two" ).getPort();
			// Distinct source ports are what lets replies be routed per device.
			assertNotEquals( portOne, portTwo );

			// Replies go out in reverse order to check that routing goes by port, not by order.
			send( gameServer, "to two", portTwo );
			send( gameServer, "to one", portOne );
			assertEquals( "to one", readFrame( one.getOutputStreamSink() ) );
			assertEquals( "to two", readFrame( two.getOutputStreamSink() ) );
			// Nothing extra reached either device.
			assertEquals( 0, one.getOutputStreamSink().available() + two.getOutputStreamSink().available() );

			one.getInputStreamFeeder().close();
			// Connections are keyed by device address.
			await( () -> !connections.containsKey( first.getAddress() ) );
			two.getInputStreamFeeder().write( frame( "still here" ) );
			receive( gameServer, "still here" );
		}
	}
}
