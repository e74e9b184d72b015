package valdetor.snp.server;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import valdetor.snp.client.SocketConnection;

/**
 * Checks ServiceListener against plain SocketConnection clients. startListener serves every
 * dispatch in the shared DispatchRegistry on a free port from a daemon thread, and other test
 * classes reuse it. The tests check request routing by dispatch name, closing on an unknown name,
 * and that cleanupAndRegister drops disconnected clients.
 */
public class ServiceListenerTest
{
  /** Serves the registered dispatches on a free port, and returns that port. */
  public static int startListener() throws Exception
  {
    int nPort;
    // A throwaway ServerSocket on port 0 finds a free port, and it is closed before the listener
    // binds that port.
    try (ServerSocket ss = new ServerSocket(0))
    {
      nPort = ss.getLocalPort();
    }
    Thread th = new Thread(new ServiceListener(nPort));
    // A daemon thread does not keep the JVM alive after the tests end.
    th.setDaemon(true);
    th.start();
    return nPort;
  }

  @Test
  void unknownDispatchClosesTheConnection() throws Exception
  {
    int nPort = startListener();
    // The registry is a shared instance, so this Echo dispatch is also visible to any other
    // listener started in the same JVM.
    DispatchRegistry.getInstance().setDispatch("Echo", (env, c) -> c.sendString(c.receiveString() + "@" + env.getRemoteIP()));

    SocketConnection c = new SocketConnection("localhost", nPort);
    c.sendString("Echo");
    c.sendString("hi");
    // endSend marks the end of the request, which holds the dispatch name and then its argument.
    c.endSend();
    assertEquals("hi@127.0.0.1", c.receiveString());
    c.sendString("Nobody");
    c.endSend();
    // No dispatch is registered as "Nobody", so the server closes the connection and the read
    // returns null.
    assertNull(c.receiveString());
    c.close();
  }

  @Test
  void closedClientsAreDroppedAtTheNextConnect() throws Exception
  {
    // Port 0 gives the listener's own ServerSocket a free port, which the loop reads back to
    // connect.
    ServiceListener sl = new ServiceListener(0);
    for (int n = 0; n < 3; n++)
    {
      SocketConnection c = new SocketConnection("localhost", sl.ss.getLocalPort());
      // The connection is accepted directly so the test controls registration without running the
      // listener thread.
      ServiceClientThread sct = new ServiceClientThread(sl.ss.accept());
      sl.cleanupAndRegister(sct, "client " + n);
      c.close();
      // Clients 0 and 1 are disconnected. Each one is removed when the next client registers, so
      // only client 2 remains.
      if (n < 2) sct.disconnect();
    }
    assertEquals(1, sl.clients.size());
    sl.ss.close();
  }
}
