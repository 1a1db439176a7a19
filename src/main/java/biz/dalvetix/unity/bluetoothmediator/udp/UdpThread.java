/*
 * Background thread that reads datagrams from a socket that is already bound and hands each one to
 * the PacketHandler. send() lets other threads transmit to address and port, and the handler may
 * change that port. The socket, address and port must be set before start() and send() are used.
 * closeSocket() ends the receive loop and resets the flags, and it can also report the failure
 * through the handler, which cancels the connection. running, stopping and idle are read across
 * threads to decide whether sending or receiving is allowed.
 */
package biz.dalvetix.unity.bluetoothmediator.udp;

import biz.dalvetix.unity.bluetoothmediator.BluetoothMediator;
import biz.dalvetix.unity.bluetoothmediator.MediatorSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpThread extends Thread
{
    private final PacketHandler handler;

    public InetAddress address;

    private int port;

    public int timeout;

    public String host;

    public DatagramSocket socket = null;

    private boolean running = false;

    public boolean stopping = false;

    public boolean idle = true;

    public UdpThread( final PacketHandler h, final String hostname, final int portNumber, final int connectTimeout )
    {
        host = hostname;
        port = portNumber;
        timeout = connectTimeout;
        handler = h;
    }

    public final void setPort( final int value )
    {
        port = value;
    }

    public final boolean send( final byte[] data, final int length )
    {
        // Sending is refused until run() has set running, and while a close is in progress; the
        // socket is read once, as closeSocket() may clear it from another thread.
        final DatagramSocket target = socket;
        if( !running || stopping || null == target )
        {
            return false;
        }

        final DatagramPacket packet = new DatagramPacket( data, length, address, port );

        try
        {
            target.send( packet );
        }
        catch( final IOException e )
        {
            // A failed send is treated as a broken socket: it is closed and the handler is told,
            // which cancels the connection.
            closeSocket( true );
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public final void run()
    {
        // The socket is never created here, so a caller that starts the thread before assigning
        // and binding one gets a thread that exits at once.
        if( ( null == socket ) || ( !socket.isBound() ) )
        {
            return;
        }

        if( BluetoothMediator.isVerboseLog() )
        {
            MediatorSettings.logObject( "UDP - Entering run() loop", this );
        }

        try
        {
            running = true;
            // Datagrams longer than this are cut short by receive(). The size matches the payload
            // space in PacketHandler's buffer.
            final byte[] receiveData = new byte[32768];

            while( running && ( !stopping ) )
            {
                if( null != handler )
                {
                    final DatagramPacket packet = new DatagramPacket( receiveData, receiveData.length );
                    // Blocks until a datagram arrives. Closing the socket from another thread
                    // makes this throw, which is how the loop ends.
                    socket.receive( packet );
                    handler.onDatagram( packet.getData(), packet.getLength(), packet.getPort() );
                }

                if( null == handler )
                {
                    break;
                }
            }
        }
        catch( final Exception e )
        {
            if( BluetoothMediator.isVerboseLog() )
            {
                MediatorSettings.logObject( "UDP - Exited run() loop", this );
            }
            try
            {
                // closeSocket() clears running, so an exception caused by an intentional close
                // does not report a second failure. Only an unexpected error closes the socket and
                // tells the handler.
                if( running && ( !stopping ) )
                {
                    closeSocket( true );
                }
            }
            catch( final Exception e2 )
            {
                e2.printStackTrace();
            }
        }
        finally
        {
            running = false;
        }
    }

    public final void closeSocket( final boolean fireEvent )
    {
        // Set before closing so that send() refuses new packets while the socket is going away.
        stopping = true;
        if( ( null != socket ) && ( !socket.isClosed() ) )
        {
            socket.close();
        }

        socket = null;
        running = false;
        stopping = false;
        idle = true;

        if( fireEvent )
        {
            handler.onSocketFailure();
        }
    }
}
