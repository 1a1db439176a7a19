/*
 * Checks what launching through the proxy activity does. The preferences kept under the two player
 * activities' names are merged into the package's own file. The native player starts with the
 * launch's extras and no animation, the proxy finishes, and a later launch leaves a filled file
 * alone. Creating the native player then gives a mediator on the default adapter, with receivers
 * for the adapter-state and discovery broadcasts.
 */
package biz.dalvetix.unity.bluetoothmediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Activity;

import biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerNativeActivity;
import biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class LaunchTest {

	private static final String PLAYER = "biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerActivity";
	private static final String NATIVE = "biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerNativeActivity";

	private static Activity startProxy() {
		// The extra checks that the proxy passes the launch's extras on.
		Intent intent = new Intent( Intent.ACTION_MAIN ).putExtra( "level", "2" );
		return Robolectric.buildActivity( BluetoothUnityPlayerProxyActivity.class, intent ).create().get();
	}

	@Test
	public void proxyCopiesPrefsStartsNativePlayerWithMediatorAndFinishes() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences( PLAYER, Context.MODE_PRIVATE ).edit()
			.putInt( "coins", 7 ).putFloat( "volume", 0.5f ).putString( "name", "first" )
			.putBoolean( "muted", true ).putLong( "time", 9L ).commit();
		// The native file is written second, and the expected "later" shows its value wins over
		// the other file's "first".
		context.getSharedPreferences( NATIVE, Context.MODE_PRIVATE ).edit().putString( "name", "later" ).commit();

		Activity proxy = startProxy();

		SharedPreferences merged = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		assertEquals( 7, merged.getInt( "coins", 0 ) );
		assertEquals( 0.5f, merged.getFloat( "volume", 0 ), 0 );
		assertEquals( "later", merged.getString( "name", null ) );
		// Only the int, float and string values are expected to arrive; the boolean and long are
		// not.
		assertFalse( merged.contains( "muted" ) || merged.contains( "time" ) );
		assertTrue( proxy.isFinishing() );

		Intent started = shadowOf( proxy ).getNextStartedActivity();
		assertEquals( NATIVE, started.getComponent().getClassName() );
		assertEquals( "2", started.getStringExtra( "level" ) );
		// Nonzero means the started intent carries the no-animation flag.
		assertNotEquals( 0, started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION );

		// Once the package's file holds values, a later launch copies nothing.
		context.getSharedPreferences( NATIVE, Context.MODE_PRIVATE ).edit().putString( "name", "ignored" ).commit();
		startProxy();
		assertEquals( "later", merged.getString( "name", null ) );

		// Creating the player from the very intent the proxy sent shows that intent yields a
		// working mediator.
		Robolectric.buildActivity( BluetoothUnityPlayerNativeActivity.class, started ).create();
		assertEquals( BluetoothAdapter.getDefaultAdapter(), BluetoothMediator.instance.getAdapter() );
		for( String action : new String[] { BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothDevice.ACTION_FOUND,
											BluetoothAdapter.ACTION_DISCOVERY_STARTED, BluetoothAdapter.ACTION_DISCOVERY_FINISHED } )
			assertFalse( action, shadowOf( RuntimeEnvironment.getApplication() ).getReceiversForIntent( new Intent( action ) ).isEmpty() );
	}
}
