/*
 * Copies the player's saved preferences into the package-named preference file, then starts one of
 * two player activities and closes itself. copyPlayerPrefs runs first, so preferences are in place
 * before the player starts. The target activity is picked by platform API level. Any extras from
 * the launching intent go to the started activity.
 */
package biz.dalvetix.unity.bluetoothmediator.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;
import java.util.Map.Entry;

public class BluetoothUnityPlayerProxyActivity extends Activity
{
    /**
     * Merges the int, float and string entries of each named preference file into the
     * package-named file, skipping entries of other types. One editor is shared across sources, so
     * a key found in more than one source ends with the value from the later name in the array.
     */
    protected static void copyPlayerPrefs( final Context context, final String[] sources )
    {
        final SharedPreferences targetPreferences = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );

        // Only copy when the package's own preferences are still empty
        if( !targetPreferences.getAll().isEmpty() )
        {
            return;
        }

        final Editor editor = targetPreferences.edit();

        for( final String name : sources )
        {
            // Each source name is the fully qualified name of a player activity class, used here
            // as a preference file name.
            final Map<String, ?> sourcePreferences = context.getSharedPreferences( name, Context.MODE_PRIVATE ).getAll();

            if( sourcePreferences.isEmpty() )
            {
                continue;
            }

            for( final Entry<String, ?> e : sourcePreferences.entrySet() )
            {
                final Object v = e.getValue();

                if( v.getClass() == Integer.class )
                {
                    editor.putInt( e.getKey(), (Integer) v );
                }
                else if( v.getClass() == Float.class )
                {
                    editor.putFloat( e.getKey(), (Float) v );
                }
                else if( v.getClass() == String.class )
                {
                    editor.putString( e.getKey(), (String) v );
                }
            }

            // Each commit also writes the entries queued from earlier sources, so the target file
            // fills up one source at a time.
            editor.commit();
        }
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        final String[] activityNames = new String[] { "biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerActivity", "biz.dalvetix.unity.bluetoothmediator.player.BluetoothUnityPlayerNativeActivity" };

        copyPlayerPrefs( this, activityNames );

        try
        {
            // API level 9 (GINGERBREAD) or later picks index 1, the native activity; older devices
            // get index 0.
            final String className = activityNames[Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? 1 : 0];
            final Class targetActivity = Class.forName( className );
            final Intent target = new Intent( this, targetActivity );
            // Turning off the animation keeps this short-lived activity from showing a visible
            // transition.
            target.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            final Bundle extras = getIntent().getExtras();

            if( null != extras )
            {
                target.putExtras( extras );
            }

            startActivity( target );
        }
        catch( final ClassNotFoundException e )
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs in finally, so this activity closes even when the target class cannot be
            // loaded.
            finish();
        }
    }
}
