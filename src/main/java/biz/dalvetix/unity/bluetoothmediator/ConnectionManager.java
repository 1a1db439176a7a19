/*
 * Keeps one connection handle per remote device address, building a handle around a given
 * connection and storing it in a concurrent map.
 */
package biz.dalvetix.unity.bluetoothmediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {
	
	// Connection handles keyed by the remote device address
    private final ConcurrentHashMap<String, ConnectionHandle> connections = new ConcurrentHashMap<String, ConnectionHandle>();
    
    /**
     * Returns the live map rather than a copy, so callers see later additions.
     */
    public final synchronized ConcurrentHashMap<String, ConnectionHandle> getConnections() { return connections; }
    
    
    public final synchronized ConnectionHandle createConnection( BluetoothSocket socket, BluetoothDevice device
    															, BluetoothConnection con ) {
    	ConnectionHandle handle;
    	
    	// Locks the map as well as this object; putting under an address already present replaces
    	// the earlier handle, so each device keeps at most one handle.
    	synchronized( connections ) {
    		handle = new ConnectionHandle();
    		handle.setConnection( con );
    		connections.put( device.getAddress(), handle );
    	}
    	
    	return handle;
    }
}
