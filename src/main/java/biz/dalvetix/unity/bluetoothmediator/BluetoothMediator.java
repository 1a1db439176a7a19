package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import biz.dalvetix.unity.bluetoothmediator.udp.UnityBridge;

import java.util.LinkedHashSet;

/**
 * The game's side of the plug-in: the player activity creates the one instance, and the game's
 * scripts fill its settings and start a client or a server.
 */
public final class BluetoothMediator implements MediatorHost {

	public static BluetoothMediator instance;

	public static BluetoothAdapter adapter;

	// The game may set this to have the plug-in log its steps.
	public static boolean verboseLog = false;

	public LinkedHashSet<BluetoothDevice> bondedDevices = new LinkedHashSet<BluetoothDevice>();

	public LinkedHashSet<BluetoothDevice> foundDevices = new LinkedHashSet<BluetoothDevice>();

	public LinkedHashSet<BluetoothDevice> discoveredDevices = new LinkedHashSet<BluetoothDevice>();

	private final MediatorSettings settings = new MediatorSettings();

	private volatile boolean bluetoothAvailable;

	volatile BluetoothClient client;

	volatile BluetoothServer server;

	public BluetoothMediator( Context context ) {
		instance = this;
		adapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothAvailable = adapter != null && adapter.isEnabled();

		context.registerReceiver( new AdapterStateReceiver( this ), new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED ) );
		IntentFilter filter = new IntentFilter( BluetoothDevice.ACTION_FOUND );
		filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
		filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
		context.registerReceiver( new DiscoveryReceiver( this ), filter );
	}

	public static boolean isVerboseLog() { return verboseLog; }

	public final BluetoothAdapter getAdapter() { return adapter; }

	public final MediatorSettings getSettings() { return settings; }

	public final boolean isBluetoothAvailable() { return bluetoothAvailable; }

	public final void startServer() {
		stop();
		server = new BluetoothServer( this );
		server.start();
	}

	public final void connectToServer() {
		stop();
		client = new BluetoothClient( this );
		client.start();
	}

	public final void stop() {
		BluetoothClient c = client;
		BluetoothServer s = server;
		client = null;
		server = null;
		if( c != null ) c.stop();
		if( s != null ) s.stop();
	}

	// Called from inside the client's own cancel or failure, so the client is only dropped.
	public final void onMediatorStopped() { client = null; }

	final void onBluetoothAdapterEnabled() { bluetoothAvailable = true; }

	final void onBluetoothAdapterDisabled() {
		bluetoothAvailable = false;
		stop();
	}

	final void onDiscoveryFinished() {
		Logger.instance.log( "onBluetoothDiscoveryFinished", "1" );
	}

	/** Sends the events that the game's scripts receive. */
	public static final class Logger {
		public static final Logger instance = new Logger();

		public final void log( String event, String value ) {
			UnityBridge.sendEvent( event, value );
		}
	}
}
