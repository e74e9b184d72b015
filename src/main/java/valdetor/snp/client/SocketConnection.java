package valdetor.snp.client;

import java.net.Socket;

import valdetor.snp.Connection;

/**
 * This class allows a client application to make direct socket connections to a remote
 * server allowing it to serve multiple requests to multiple clients with one server.
 * 
 *
 */
public class SocketConnection extends Connection
{
  Socket  socket;

  /**
   * This constructor establishes a connection to a server.
   * 
   * @param strHost - IP address of the server
   * @param nPortNumber - port number the server is listening on
   * 
   * @throws Exception
   */
  public SocketConnection(String strHost, int nPortNumber) throws Exception
  {
    // The socket connects here, so an unreachable host or closed port fails the constructor; both
    // streams below come from this one socket.
    socket = new Socket(strHost, nPortNumber);
    setConnection(socket.getOutputStream(), socket.getInputStream());
  }

  /**
   * This closes the connection w/ the server.
   * 
   * @throws Exception
   */
  public void close() throws Exception
  {
    socket.close();
  }
}
