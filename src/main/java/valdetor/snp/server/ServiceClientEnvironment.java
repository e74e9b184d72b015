/*
 * Environment for a client on a raw socket; it reports the socket's remote address.
 */
package valdetor.snp.server;

import java.net.Socket;

import valdetor.snp.IEnvironment;

public class ServiceClientEnvironment implements IEnvironment
{
    Socket socket;

    public ServiceClientEnvironment(Socket socket)
    {
        this.socket = socket;
    }

    public String getRemoteIP()
    {
        // Gives the numeric address text of the peer, without the port.
        return socket.getInetAddress().getHostAddress();
    }

}
