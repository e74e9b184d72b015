package valdetor.snp.server;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import valdetor.snp.client.SocketConnection;

class ServiceListenerTest
{
  @Test
  void unknownDispatchClosesTheConnection() throws Exception
  {
    int nPort;
    try (ServerSocket ss = new ServerSocket(0))
    {
      nPort = ss.getLocalPort();
    }
    Thread th = new Thread(new ServiceListener(nPort));
    th.setDaemon(true);
    th.start();
    DispatchRegistry.getInstance().setDispatch("Echo", (env, c) -> c.sendString(c.receiveString() + "@" + env.getRemoteIP()));

    SocketConnection c = new SocketConnection("localhost", nPort);
    c.sendString("Echo");
    c.sendString("hi");
    c.endSend();
    assertEquals("hi@127.0.0.1", c.receiveString());
    c.sendString("Nobody");
    c.endSend();
    assertNull(c.receiveString());
    c.close();
  }
}
