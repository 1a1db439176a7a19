package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import biz.dalvetix.unity.bluetoothmediator.udp.PacketHandler;
import biz.dalvetix.unity.bluetoothmediator.udp.UdpThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One Bluetooth connection that relays the game's datagrams: each datagram crosses as a frame of
 * a two-byte length and the payload, since RFCOMM is a byte stream.
 */
public abstract class BluetoothConnection extends Thread {

	public final BluetoothDevice device;

	public final boolean framed = true;

	public UdpThread udp;

	private final BluetoothSocket socket;

	private DataInputStream in;

	private OutputStream out;

	private volatile boolean running = false;

	BluetoothConnection( BluetoothSocket socket_, BluetoothDevice device_, String serviceName, int inBufferSize, int outBufferSize, boolean secure ) {
		socket = socket_;
		device = device_;
		try {
			InputStream input = socket.getInputStream();
			OutputStream output = socket.getOutputStream();
			in = new DataInputStream( inBufferSize > 0 ? new BufferedInputStream( input, inBufferSize ) : input );
			out = outBufferSize > 0 ? new BufferedOutputStream( output, outBufferSize ) : output;
			running = true;
		} catch( IOException e ) { e.printStackTrace(); }
	}

	public final boolean isRunning() { return running; }

	public static boolean shouldTrackPort( BluetoothConnection connection ) {
		return connection instanceof ClientConnection;
	}

	public static byte[] encodeLength( int length ) {
		return new byte[] { (byte) ( length >> 8 ), (byte) length };
	}

	/**
	 * The client role listens where the game client sends, on 127.0.0.1:port; each server
	 * connection sends from its own ephemeral socket to the game server there.
	 */
	public final void prepare() {
		int port = BluetoothMediator.instance.getSettings().port;
		udp = new UdpThread( new PacketHandler( this ), "127.0.0.1", port, 0 );
		try {
			udp.address = InetAddress.getByName( udp.host );
			udp.socket = new DatagramSocket( shouldTrackPort( this ) ? port : 0, udp.address );
		} catch( IOException e ) { e.printStackTrace(); }
		udp.start();
	}

	@Override
	public final void run() {
		final byte[] data = new byte[65535];
		try {
			while( running ) {
				int length = in.readUnsignedShort();
				in.readFully( data, 0, length );
				udp.send( data, length );
			}
		} catch( IOException e ) {
			// A read that fails because of a cancel does not cancel again.
			if( running ) cancel();
		}
	}

	public final synchronized void write( byte[] data, int length ) {
		try {
			out.write( data, 0, length );
			out.flush();
		} catch( IOException e ) {
			if( running ) cancel();
		}
	}

	public void cancel() {
		running = false;
		try {
			socket.close();
		} catch( IOException e ) { e.printStackTrace(); }
		if( udp != null ) udp.closeSocket( false );
	}
}
