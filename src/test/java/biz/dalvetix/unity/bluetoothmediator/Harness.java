/*
 * Test helpers that play the hosts around the plug-in. launch starts the player activity to create
 * a mediator. The event and count helpers read the messages the plug-in sent toward the game. The
 * frame, UDP and await helpers act as the far Bluetooth side and as the game, and every wait gives
 * up after five seconds.
 */
package biz.dalvetix.unity.bluetoothmediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerNativeActivity;
import biz.dalvetix.unity.bluetoothmediator.udp.UdpThread;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the hosts do in the tests: Android starts the player, the game and the far side talk. */
final class Harness {

	/** Android starts the player activity, which creates the mediator. */
	static BluetoothMediator launch( boolean adapterEnabled ) {
		shadowOf( BluetoothAdapter.getDefaultAdapter() ).setEnabled( adapterEnabled );
		// Clearing the list makes counts start from this launch.
		UnityPlayer.messages.clear();
		Robolectric.buildActivity( BluetoothUnityPlayerNativeActivity.class ).create();
		return BluetoothMediator.instance;
	}

	static String event( String name, String value ) {
		// Same form as the recorded messages: object, method and value separated by single spaces.
		return "BluetoothMultiplayerAndroidManager " + name + " " + value;
	}

	static long count( String message ) {
		return UnityPlayer.messages.stream().filter( message::equals ).count();
	}

	static void await( Callable<Boolean> condition ) throws Exception {
		// Polls every 10 ms; after 5000 ms the test fails and prints every recorded message.
		for( long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep( 10 ) )
			if( System.currentTimeMillis() > end ) fail( "timed out; Unity messages: " + UnityPlayer.messages );
	}

	static void await( String message ) throws Exception {
		await( () -> count( message ) > 0 );
	}

	/** Waits until the connection's UDP side receives, since datagrams are refused before. */
	static void awaitRelaying( BluetoothConnection connection ) throws Exception {
		// The field is private, so reflection reads it.
		Field running = UdpThread.class.getDeclaredField( "running" );
		running.setAccessible( true );
		await( () -> connection.udp != null && running.getBoolean( connection.udp ) );
	}

	static byte[] frame( String payload ) {
		// Two length bytes then the payload: "hello" gives 0, 5 and the five bytes, 7 in all.
		byte[] frame = new byte[payload.length() + 2];
		System.arraycopy( BluetoothConnection.encodeLength( payload.length() ), 0, frame, 0, 2 );
		System.arraycopy( payload.getBytes(), 0, frame, 2, payload.length() );
		return frame;
	}

	static String readFrame( InputStream sink ) throws Exception {
		DataInputStream in = new DataInputStream( sink );
		// Reads the big-endian length, then blocks until the whole payload is there.
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully( payload );
		return new String( payload );
	}

	static DatagramSocket udpSocket() throws Exception {
		DatagramSocket socket = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
		// A receive that gets nothing fails after five seconds instead of hanging the test.
		socket.setSoTimeout( 5000 );
		return socket;
	}

	static void send( DatagramSocket socket, String text, int port ) throws Exception {
		socket.send( new DatagramPacket( text.getBytes(), text.length(), InetAddress.getLoopbackAddress(), port ) );
	}

	static DatagramPacket receive( DatagramSocket socket, String expected ) throws Exception {
		DatagramPacket packet = new DatagramPacket( new byte[65535], 65535 );
		socket.receive( packet );
		assertEquals( expected, new String( packet.getData(), 0, packet.getLength() ) );
		return packet;
	}

	static int freePort() throws Exception {
		// Binds an ephemeral port and closes the socket, returning a port that was free.
		try( DatagramSocket socket = udpSocket() ) { return socket.getLocalPort(); }
	}
}
