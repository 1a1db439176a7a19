package biz.dalvetix.unity.bluetoothmediator;

/**
 * Holds one server connection in the ConnectionManager.
 */
public final class ConnectionHandle {

	private BluetoothConnection connection;

	public final void setConnection( BluetoothConnection con ) { connection = con; }

	public final BluetoothConnection getConnection() { return connection; }
}
