/*
 * Feeds adapter-state and discovery broadcasts to a launched mediator and checks the events the
 * game would receive. Each broadcast idles the main looper, so the receivers have run before the
 * asserts. The tests cover the adapter turning on and off, each found device reported once with
 * bonded devices listed, and silence while Bluetooth is off.
 */
package biz.dalvetix.unity.bluetoothmediator;

import static biz.dalvetix.unity.bluetoothmediator.Harness.event;
import static biz.dalvetix.unity.bluetoothmediator.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ReceiversTest {

	private static void broadcast( Intent intent ) {
		RuntimeEnvironment.getApplication().sendBroadcast( intent );
		// Receivers run on the main looper; without idling, the asserts would see no effect.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static void adapterState( int state ) {
		broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, state ) );
	}

	private static void found( BluetoothDevice device ) {
		broadcast( new Intent( BluetoothDevice.ACTION_FOUND ).putExtra( BluetoothDevice.EXTRA_DEVICE, device ) );
	}

	private static BluetoothDevice device( String address, String name, int bondState ) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( address );
		shadowOf( device ).setName( name );
		shadowOf( device ).setBondState( bondState );
		return device;
	}

	@Test
	public void adapterTurningOnAndOffIsReported() {
		BluetoothMediator mediator = launch( false );
		assertFalse( mediator.isBluetoothAvailable() );

		adapterState( BluetoothAdapter.STATE_ON );
		assertTrue( mediator.isBluetoothAvailable() );
		// startServer listens with the settings' UUID, so one is set first.
		mediator.getSettings().uuid = UUID.randomUUID();
		mediator.startServer();
		// Turning off stops the mediator, so server is null afterwards; the further turning-off
		// broadcast must add no second disabled event, as the last two messages show.
		adapterState( BluetoothAdapter.STATE_OFF );
		adapterState( BluetoothAdapter.STATE_TURNING_OFF );
		assertFalse( mediator.isBluetoothAvailable() );
		assertNull( mediator.server );

		assertEquals( Arrays.asList( event( "onBluetoothAdapterEnabled", "1" ), event( "onBluetoothAdapterDisabled", "1" ) ),
					  UnityPlayer.messages.subList( UnityPlayer.messages.size() - 2, UnityPlayer.messages.size() ) );
	}

	@Test
	public void discoveryReportsEachDeviceOnceAndListsBondedOnes() {
		BluetoothMediator mediator = launch( true );
		BluetoothDevice bonded = device( "00:11:22:33:44:01", "Pad", BluetoothDevice.BOND_BONDED );
		BluetoothDevice away = device( "00:11:22:33:44:02", "Away", BluetoothDevice.BOND_BONDED );
		// A device with no name, to see how a null name is reported.
		BluetoothDevice other = device( "00:11:22:33:44:03", null, BluetoothDevice.BOND_NONE );
		// Bonded devices: one that is found and one that never is.
		shadowOf( mediator.getAdapter() ).setBondedDevices( new LinkedHashSet<>( Arrays.asList( bonded, away ) ) );

		assertTrue( mediator.getAdapter().startDiscovery() );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		found( bonded );
		// A second report of the same device must add no event.
		found( bonded );
		found( other );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) );

		List<String> expected = Arrays.asList( event( "onBluetoothDiscoveryStarted", "1" ),
			event( "onBluetoothDiscoveryDeviceFound", "Pad~~~#$%~~~00:11:22:33:44:01~~~#$%~~~12" ),
			event( "onBluetoothDiscoveryDeviceFound", "null~~~#$%~~~00:11:22:33:44:03~~~#$%~~~10" ),
			event( "onBluetoothDiscoveryFinished", "1" ) );
		assertEquals( expected, UnityPlayer.messages.subList( UnityPlayer.messages.size() - 4, UnityPlayer.messages.size() ) );
		// foundDevices ends up with both bonded devices, including the one never found, then the
		// new one, each once.
		assertEquals( Arrays.asList( bonded, away, other ), Arrays.asList( mediator.foundDevices.toArray() ) );
	}

	@Test
	public void nothingIsReportedWhileBluetoothIsUnavailable() {
		BluetoothMediator mediator = launch( false );
		// With the adapter off at launch, a found broadcast gives neither an event nor a listed
		// device.
		found( device( "00:11:22:33:44:03", "Late", BluetoothDevice.BOND_NONE ) );
		assertTrue( UnityPlayer.messages.isEmpty() && mediator.foundDevices.isEmpty() );
	}
}
