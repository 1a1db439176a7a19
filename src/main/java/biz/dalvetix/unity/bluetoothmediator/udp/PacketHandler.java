/*
 * Passes each received UDP datagram on to the Bluetooth connection. In framed mode a two-byte
 * length prefix goes in front of the datagram. When the connection asks for it, the port of the
 * last sender is recorded as the reply port. A socket failure cancels the connection.
 */
package biz.dalvetix.unity.bluetoothmediator.udp;

import biz.dalvetix.unity.bluetoothmediator.BluetoothConnection;
import biz.dalvetix.unity.bluetoothmediator.MediatorSettings;

public class PacketHandler
{
    public BluetoothConnection connection;

    public byte[] buffer;

    public void onDatagram( final byte[] data, final int length, final int remotePort )
    {
        // Recording the sender's port means later sends from the UDP thread go back to the last
        // peer that sent data.
        if( BluetoothConnection.shouldTrackPort( connection ) )
        {
            connection.udp.setPort( remotePort );
        }

        if( connection.framed )
        {
            // Prefix the datagram with its two-byte encoded length
            System.arraycopy( data, 0, buffer, 2, length );
            final byte[] prefix = BluetoothConnection.encodeLength( length );
            buffer[0] = prefix[0];
            buffer[1] = prefix[1];
            connection.write( buffer, length + 2 );
        }
        else
        {
            connection.write( data, length );
        }
    }

    public void onSocketFailure()
    {
        MediatorSettings.logObject( "Connection - onSocketFailure()", this );
        connection.cancel();
    }

    public PacketHandler( final BluetoothConnection conn )
    {
        connection = conn;
        // 32768 bytes of payload, the receive buffer size in UdpThread, plus the two-byte length
        // prefix.
        buffer = new byte[32770];
    }
}
