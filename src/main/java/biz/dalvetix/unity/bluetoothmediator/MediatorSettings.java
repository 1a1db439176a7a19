/*
 * Holds public connection settings for a Bluetooth link, plus static helpers that tag debug log
 * lines with a class's simple name and flatten a device into one delimited string.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.UUID;

public final class MediatorSettings
{
    public String serviceName;
    public UUID uuid;
    public BluetoothDevice device;
    public int bufferSize;
    public boolean secure;
    public int port;

    public static void logSimpleName(String message, Class type)
    {
        Log.d("LostPolygonABT", type.getSimpleName() + ": " + message);
    }

    public static void logObject(String message, Object object)
    {
        Log.d("LostPolygonABT", object.getClass().getSimpleName() + ": " + message);
    }

    /**
     * An empty array gives an empty string; otherwise the separator goes only between parts, so
     * {"a","b"} with "," gives "a,b".
     */
    public static String join(String[] parts, String separator)
    {
        String result = "";
        if (parts.length > 0)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(parts[0]);
            for (int i = 1; i < parts.length; i++)
            {
                builder.append(separator);
                builder.append(parts[i]);
            }
            result = builder.toString();
        }
        return result;
    }
    public static String describeDevice(BluetoothDevice device)
    {
        // Name, address and numeric bond state, in that order, joined by the fixed delimiter; a
        // null name becomes the text "null".
        return join
            (
                new String[]
                {
                    device.getName(),
                    device.getAddress(),
                    Integer.toString(device.getBondState())
                },
                "~~~#$%~~~"
            );
    }
}
