package valdetor.snp.maker;

import static org.junit.jupiter.api.Assertions.*;
import static valdetor.snp.maker.GeneratedJavaTest.call;

import java.net.URL;
import java.nio.file.Path;

import jakarta.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdetor.snp.IConnection;
import valdetor.snp.client.URLConnection;

/**
 * Runs the generated servlet inside an embedded Tomcat and calls it through the generated client
 * over a URLConnection. The relay is mounted twice: once openly under /relay, and once under
 * /secure/relay behind BASIC authentication that requires the role caller. The test checks plain
 * calls and exception passing, rejection of a wrong password, and that credentials belong to one
 * URLConnection, so another connection's wrong password fails while the correct one keeps working.
 */
class GeneratedServletTest
{
  /**
   * The context gets no document base, and the servlet is mapped to /relay within it. The context
   * is returned so the caller can add security to it.
   */
  static Context addRelay(Tomcat tomcat, ClassLoader cl, String strPath) throws Exception
  {
    Context ctx = tomcat.addContext(strPath, null);
    Servlet servlet = (Servlet) cl.loadClass("gen.relay.server.Relay_servlet").getConstructor().newInstance();
    Tomcat.addServlet(ctx, "relay", servlet);
    ctx.addServletMappingDecoded("/relay", "relay");
    return ctx;
  }

  @Test
  void generatedServletAnswersInTomcatThroughURLConnection(@TempDir Path tmp) throws Exception
  {
    ClassLoader cl = MakerRun.make(tmp, "-servlet", "-client");
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(tmp.resolve("tomcat").toString());
    // Port 0 lets the system choose a free port, which is read back from the connector after
    // start.
    tomcat.setPort(0);
    // Binding to localhost keeps the server on the loopback interface, which is why caller reports
    // 127.0.0.1.
    tomcat.getConnector().setProperty("address", "localhost");
    addRelay(tomcat, cl, "");

    Context ctxSecure = addRelay(tomcat, cl, "/secure");
    SecurityConstraint sc = new SecurityConstraint();
    sc.addAuthRole("caller");
    SecurityCollection coll = new SecurityCollection();
    coll.addPattern("/*");
    sc.addCollection(coll);
    ctxSecure.addConstraint(sc);
    LoginConfig lc = new LoginConfig();
    lc.setAuthMethod("BASIC");
    ctxSecure.setLoginConfig(lc);
    // The BasicAuthenticator valve is what makes the server ask for credentials when the
    // constraint is enforced.
    ctxSecure.getPipeline().addValve(new BasicAuthenticator());
    tomcat.addUser("snp", "secret");
    tomcat.addRole("snp", "caller");
    tomcat.start();
    try
    {
      String strBase = "http://localhost:" + tomcat.getConnector().getLocalPort();
      Class<?> clientClass = cl.loadClass("gen.relay.client.Relay");
      // The client constructor that takes an IConnection lets the HTTP transport replace the
      // socket one.
      Object r = clientClass.getConstructor(IConnection.class)
          .newInstance(new URLConnection(new URL(strBase + "/relay")));
      assertEquals(5000000002L, call(r, "add", 2, 5000000000L));
      assertEquals("127.0.0.1", call(r, "caller"));
      Exception ex = assertThrows(Exception.class, () -> call(r, "fail", "no luck"));
      assertTrue(ex.getMessage().contains("no luck"), ex.getMessage());

      URLConnection uc = new URLConnection(new URL(strBase + "/secure/relay"));
      Object rSecure = clientClass.getConstructor(IConnection.class).newInstance(uc);
      uc.setUser("snp", "wrong");
      // A wrong password fails the call with an IOException and not with a sent exception.
      assertThrows(java.io.IOException.class, () -> call(rSecure, "echo", "hi"));
      uc.setUser("snp", "secret");
      assertEquals("hi", call(rSecure, "echo", "hi"));
      // Another connection's user does not answer for this one.
      URLConnection ucOther = new URLConnection(new URL(strBase + "/secure/relay"));
      ucOther.setUser("snp", "other");
      Object rOther = clientClass.getConstructor(IConnection.class).newInstance(ucOther);
      // ucOther's wrong password fails on its own, and rSecure's next call shows its stored
      // credentials were not affected.
      assertThrows(java.io.IOException.class, () -> call(rOther, "echo", "hi"));
      assertEquals("again", call(rSecure, "echo", "again"));
    }
    finally
    {
      // Stop and destroy run in finally so the port and threads are released even when an
      // assertion fails.
      tomcat.stop();
      tomcat.destroy();
    }
  }
}
