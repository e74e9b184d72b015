/*
 * Serves one socket client on its own thread. It reads a handle string, looks up the handler in
 * DispatchRegistry, runs it on the same connection, then waits for the next handle. Any exception
 * ends the loop; the socket is closed and the exception is kept for getFinalException.
 */
package valdetor.snp.server;

import java.net.Socket;

import valdetor.snp.Connection;
import valdetor.util.Debug;

public class ServiceClientThread implements Runnable
{
    Socket socket;
    ServiceClientEnvironment env;
    Exception ex;
    Connection c;
    
    public ServiceClientThread(Socket socket) throws Exception
    {
        this.socket = socket;
        // Reads on this socket fail with SocketTimeoutException after 60 seconds of silence, so an
        // idle client is dropped that way.
        socket.setSoTimeout(60 * 1000);

        c = new SocketConnection(socket);        
        env = new ServiceClientEnvironment(socket);
    }

    public void disconnect() throws Exception
    {
        socket.close();
    }

    public boolean isConnected()
    {
        return socket.isConnected() && !socket.isClosed();
    }
    
    public void run()
    {        
        try
        {
            while(true)
            {                
                String strDispatch = c.receiveString();
                // A null handle is treated as an error, which ends the session.
                if (strDispatch == null)
                {
                    throw new Exception("Dispatch not sent (NULL).");
                }
                // Timing starts after the receive, so it measures the lookup and the handler but
                // not the wait for the client.
                long nStart = System.currentTimeMillis();
                IDispatch id = DispatchRegistry.getInstance().getDispatch(strDispatch);
                if (id == null)
                {
                    throw new Exception("Unknown dispatch: " + strDispatch);
                }

                id.dispatch(env, c);
                long nEnd = System.currentTimeMillis();
                long nTime = nEnd - nStart;
                // Only calls over one second are printed, for example 1500 ms, not 1000 ms.
                if (nTime > 1000)
                {
                    System.out.println("'" + strDispatch + "' ran long with time " + nTime + " ms");
                }
            }            
        }
        catch(Exception ex)
        {
            try
            {
                Debug.getInstance().log(ex);
                socket.close();
            }
            catch(Exception exClose)
            {
                Debug.getInstance().log(exClose);
            }
            // Set only after the socket close has been tried, so a non-null value means the thread
            // has finished.
            this.ex = ex;
        }
    }
    
    public Exception getFinalException()
    { 
        return ex;
    }
}
