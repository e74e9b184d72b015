package valdetor.snp.client;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

import valdetor.snp.Connection;

/**
 * This class allows a client to make connections w/ servlet on a server.  This requires 
 * a Server running a servlet servicing SNP requests.
 * 
 *
 */
public class URLConnection extends Connection
{
  URL                   url;
  java.net.URLConnection    uconn;
  String                  strUser = null;
  String                  strPassword;
  Authenticator           auth  = null;
  
  /**
   * Specify the full URL path to the servlet servicing the SNP request.
   * 
   * @param url - the full URL path to the servlet servicing the SNP request
   */
  public URLConnection(URL url)
  {
    this.url = url;
  }

  /**
   * Specify the user and password to login w/ if the servlet has a security constraint 
   * on it.
   * 
   * @param strUser - the user login
   * @param strPassword - the password
   */
  public void setUser(String strUser, String strPassword)
  {
    this.strUser = strUser;
    this.strPassword = strPassword;
    // Clearing auth makes the next startSend make a new Authenticator with these credentials.
    auth = null;
  }
  
  /* (non-Javadoc)
   * @see valdetor.snp.Connection#startSend()
   */
  @Override
  public void startSend() throws IOException
  {
    // The Authenticator is set on each request of this connection alone, so connections with
    // other users stay apart.
    if( strUser != null && auth == null )
    {
      auth = new Authenticator() 
      {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() 
        {
            return new PasswordAuthentication(strUser, strPassword.toCharArray());
        }
      };
    }
    // Each request opens a new URL connection, because one connection carries a single request
    // body and a single reply.
    uconn = url.openConnection();
    if( auth != null && uconn instanceof HttpURLConnection ) ((HttpURLConnection)uconn).setAuthenticator(auth);
    uconn.setDoInput(true);
    uconn.setDoOutput(true);
    setConnection(uconn.getOutputStream(), null);
    super.startSend();
  }
  
  /* (non-Javadoc)
   * @see valdetor.snp.Connection#startReceive()
   */
  @Override
  public void startReceive() throws IOException
  {
    // Uses the uconn opened by the preceding startSend, so startSend must come first; the reply is
    // read from that same request.
    setConnection(null, uconn.getInputStream());
    super.startReceive();
  }
  
  /* (non-Javadoc)
   * @see valdetor.snp.Connection#endReceive()
   */
  @Override
  public void endReceive() throws IOException
  {
    super.endReceive();
  }
}
