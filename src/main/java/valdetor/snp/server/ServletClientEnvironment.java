/*
 * Environment for a servlet request; the remote IP comes from the request, and the response is
 * only stored.
 */
package valdetor.snp.server;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import valdetor.snp.IEnvironment;

public class ServletClientEnvironment implements IEnvironment
{    
    ServletRequest req;
    ServletResponse resp;

    public ServletClientEnvironment(ServletRequest req, ServletResponse resp)
    {
        this.req = req;
        this.resp = resp;
    }

    public String getRemoteIP()
    {
        // Returns whatever address the container reports for the request.
        return req.getRemoteAddr();
    }

}
