/*
 * Connection over a socket. It hands the socket's output and input streams to the base class, and
 * close shuts the whole socket.
 */
package valdetor.snp.server;

import java.net.Socket;

import valdetor.snp.Connection;

public class SocketConnection extends Connection
{
    Socket socket;

    public SocketConnection(Socket socket) throws Exception
    {
        this.socket = socket;
        // The output stream is passed first, then the input stream, in the order setConnection
        // takes them.
        setConnection(socket.getOutputStream(), socket.getInputStream());
    }

    public void close() throws Exception
    {
        socket.close();
    }        
}
