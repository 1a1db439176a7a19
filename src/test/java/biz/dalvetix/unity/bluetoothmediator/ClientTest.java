/*
 * Drives the client role through the mediator as the game would. It connects to one remote device,
 * relays datagrams between a local UDP socket and the far side's frames, and reports connect,
 * failure and disconnect events exactly as many times as the tests count. Each connect launches a
 * fresh mediator, which clears the recorded messages.
 */
package biz.dalvetix.unity.bluetoothmediator;

import static biz.dalvetix.unity.bluetoothmediator.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith( RobolectricTestRunner.class )
public class ClientTest {

	private static final UUID SERVICE = UUID.fromString( "6b3c1e2a-64a4-4d8e-9a4b-2f0c6a1d7e55" );

	private BluetoothMediator mediator;

	private String device;

	/** The game fills the settings and connects; the far side's socket is returned. */
	private ShadowBluetoothSocket connect( boolean adapterEnabled, boolean secure ) throws Exception {
		mediator = launch( adapterEnabled );
		MediatorSettings settings = mediator.getSettings();
		settings.device = mediator.getAdapter().getRemoteDevice( "00:11:22:33:44:55" );
		settings.uuid = SERVICE;
		settings.secure = secure;
		settings.bufferSize = 512;
		// A port that was free a moment ago, where the client's UDP side listens for the game.
		settings.port = freePort();
		device = MediatorSettings.describeDevice( settings.device );
		// The test plays the far side through this socket's shadow; the insecure case returns null
		// and is used only where the connect is expected to fail.
		BluetoothSocket socket = secure ? settings.device.createRfcommSocketToServiceRecord( SERVICE ) : null;
		mediator.connectToServer();
		return socket == null ? null : shadowOf( socket );
	}

	@Test
	public void clientRelaysBothWaysUntilStopped() throws Exception {
		ShadowBluetoothSocket far = connect( true, true );
		await( event( "onBluetoothConnectedToServer", device ) );

		try( DatagramSocket game = udpSocket() ) {
			send( game, "hello", mediator.getSettings().port );
			assertEquals( "hello", readFrame( far.getOutputStreamSink() ) );
			far.getInputStreamFeeder().write( frame( "welcome" ) );
			receive( game, "welcome" );
		}

		mediator.stop();
		// Stopping reports exactly one disconnect event for this device.
		assertEquals( 1, count( event( "onBluetoothDisconnectedFromServer", device ) ) );
	}

	@Test
	public void failedConnectAndFarSideClosingAreReportedOnce() throws Exception {
		connect( false, false );
		await( event( "onBluetoothConnectToServerFailed", device ) );

		ShadowBluetoothSocket far = connect( true, true );
		await( event( "onBluetoothConnectedToServer", device ) );
		// Closing the feeder ends the far side's stream, so the client's read fails and the
		// disconnect is reported; the later stop must not report it again.
		far.getInputStreamFeeder().close();
		await( event( "onBluetoothDisconnectedFromServer", device ) );
		mediator.stop();
		assertEquals( 1, count( event( "onBluetoothDisconnectedFromServer", device ) ) );
	}

	/** Stopping while the connect still blocks closes its socket, and no failure is reported. */
	@Test
	public void stopDuringConnectClosesTheSocket() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( "00:11:22:33:44:55" ).createRfcommSocketToServiceRecord( SERVICE );
		shadowOf( socket ).blockConnect();
		connect( true, true );
		// Waits until the blocked connect is under way, so that stop lands during it.
		await( socket::isConnected );
		mediator.stop();
		await( () -> !socket.isConnected() );
		assertEquals( 0, count( event( "onBluetoothConnectToServerFailed", device ) ) );
	}

	/** Relay: a frame's length takes two bytes, and the stream is cut into the frames sent. */
	@Test
	public void longAndBackToBackDatagramsCrossWhole() throws Exception {
		ShadowBluetoothSocket far = connect( true, true );
		await( event( "onBluetoothConnectedToServer", device ) );
		// 300 bytes needs both length bytes: the frame starts 1, 44, since 300 = 256 + 44.
		String longer = "x".repeat( 300 );

		try( DatagramSocket game = udpSocket() ) {
			send( game, longer, mediator.getSettings().port );
			assertEquals( longer, readFrame( far.getOutputStreamSink() ) );
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			frames.write( frame( longer ) );
			frames.write( frame( "short" ) );
			// Both frames arrive in one write, so the reader must split them by their lengths.
			far.getInputStreamFeeder().write( frames.toByteArray() );
			receive( game, longer );
			receive( game, "short" );
		}
	}
}
