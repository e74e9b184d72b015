/*
 * Accepts TCP clients on one port and gives each a ServiceClientThread on a new thread. The
 * listener thread alone updates the client map, keyed by the remote socket address text.
 */
package valdetor.snp.server;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import valdetor.util.Debug;

public class ServiceListener implements Runnable
{
    ServerSocket ss;
    Exception ex;
    HashMap<String,ServiceClientThread> clients;
    
    public ServiceListener(int nPort) throws Exception
    {
        clients = new HashMap<String,ServiceClientThread>();
        ss = new ServerSocket(nPort);
    }
    
    /**
     * Keys are the remote socket address text, so only the newest client per key is kept.
     * Clients whose socket has closed are dropped first.
     */
    void cleanupAndRegister(ServiceClientThread sct, String strAddress)
    {
        try
        {
            // Removing through the values view deletes those entries from the map itself.
            clients.values().removeIf(c -> !c.isConnected());
            if (clients.get(strAddress) != null)
            {
                // Closing the old client's socket makes its own thread fail and exit.
                clients.get(strAddress).disconnect();
            }            
            clients.put(strAddress, sct);
        }
        catch(Exception ex)
        {
            Debug.getInstance().log(ex);
        }
    }

    public void run()
    {
        try
        {
            while(true)
            {
                Socket socket = ss.accept();
                System.out.println("Connect from: " + socket.getRemoteSocketAddress().toString());
                ServiceClientThread sct = new ServiceClientThread(socket);
                // The thread starts before the client is registered, so it may already be serving
                // requests.
                Thread th = new Thread(sct, "Service Client Thread");
                th.start();
                cleanupAndRegister(sct, socket.getRemoteSocketAddress().toString());
            }            
        }
        catch(Exception ex)
        {            
            // The catch is outside the loop, so one failure in accept or in building a client
            // stops the listener for good.
            this.ex = ex;
        }
    } 
    
    public Exception getFinalException()
    { 
        return ex;
    } 
}
