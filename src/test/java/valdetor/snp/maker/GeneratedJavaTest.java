package valdetor.snp.maker;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdetor.snp.server.ServiceListenerTest;

/**
 * Runs a Java client and server generated from the Relay IDL end to end over a socket.
 * MakerRun.make generates and compiles the code. Constructing the dispatch around the user's impl,
 * then starting a ServiceListener, makes the dispatch reachable, and the generated client then
 * calls each IDL function. Because the generated classes are not known when the test is compiled,
 * every call and structure goes through reflection. The checks cover each value type, null
 * arguments and results, arrays of structures, a nested Message, and that a server exception
 * reaches the caller without breaking the connection.
 */
class GeneratedJavaTest
{
  /** Calls the one method of that name, unwrapping what it throws. */
  static Object call(Object o, String strMethod, Object... args) throws Exception
  {
    // The first public method with a matching name is invoked, so overloads are not told apart by
    // parameter types.
    for (Method m : o.getClass().getMethods())
    {
      if (!m.getName().equals(strMethod)) continue;
      try
      {
        return m.invoke(o, args);
      }
      catch (InvocationTargetException ex)
      {
        // Unwrapping the reflection wrapper lets assertions see the exception the generated code
        // itself threw.
        throw (Exception) ex.getCause();
      }
    }
    throw new NoSuchMethodException(strMethod);
  }

  /** A generated structure, filled through its setters from name, value pairs. */
  static Object struct(ClassLoader cl, String strName, Object... fields) throws Exception
  {
    Object o = cl.loadClass("gen.relay." + strName).getConstructor().newInstance();
    for (int n = 0; n < fields.length; n += 2)
    {
      // Setters are "set" followed by the field name exactly as in the IDL, for example setx, with
      // no capitalisation.
      call(o, "set" + fields[n], fields[n + 1]);
    }
    return o;
  }

  @Test
  void generatedClientCallsGeneratedDispatchThroughServiceListener(@TempDir Path tmp) throws Exception
  {
    ClassLoader cl = MakerRun.make(tmp, "-raw", "-client");
    Object impl = cl.loadClass("gen.relay.server.Relay_impl").getConstructor().newInstance();
    // The constructed dispatch is not kept, so the test relies on its construction to make it
    // reachable through the listener started next.
    cl.loadClass("gen.relay.server.Relay_dispatch").getConstructors()[0].newInstance(impl);
    int nPort = ServiceListenerTest.startListener();
    Object r = cl.loadClass("gen.relay.client.Relay").getConstructor(String.class, int.class)
        .newInstance("localhost", nPort);

    assertEquals("hello", call(r, "echo", "hello"));
    // The cast makes varargs pass one null argument instead of a null argument array.
    assertNull(call(r, "echo", (Object) null));
    // 2 + 5000000000 = 5000000002, a sum outside int range, so both the int and long parameters
    // must keep their types.
    assertEquals(5000000002L, call(r, "add", 2, 5000000000L));
    assertEquals(1.25, call(r, "half", 2.5));
    assertEquals(false, call(r, "flip", true));
    assertEquals(new Date(3000), call(r, "later", new Date(2000)));
    // 1.25 + 1.25 gives 2.50 with scale 2, and equals requires that scale to survive the trip.
    assertEquals(new BigDecimal("2.50"), call(r, "twice", new BigDecimal("1.25")));
    assertArrayEquals(new byte[] {3, 2, 1}, (byte[]) call(r, "reverse", (Object) new byte[] {1, 2, 3}));
    assertArrayEquals(new String[] {"A", "B"}, (Object[]) call(r, "upper", (Object) new String[] {"a", "b"}));
    assertNull(call(r, "upper", (Object) null));
    assertArrayEquals(new int[] {11, 22}, (int[]) call(r, "sums", new int[] {1, 2}, new int[] {10, 20}));
    // The impl returns the environment's remote IP, and the client connected to localhost.
    assertEquals("127.0.0.1", call(r, "caller"));

    // Array.newInstance builds a real Point[] of the generated class, because a plain Object[]
    // would not match shift's parameter type.
    Object[] pts = (Object[]) java.lang.reflect.Array.newInstance(cl.loadClass("gen.relay.Point"), 2);
    pts[0] = struct(cl, "Point", "x", 1, "y", 2);
    pts[1] = struct(cl, "Point", "x", 3, "y", 4);
    // The impl adds dx = 10 to each x, so the second point (3, 4) comes back as (13, 4).
    Object[] shifted = (Object[]) call(r, "shift", pts, 10);
    assertEquals(13, call(shifted[1], "getx"));
    assertEquals(4, call(shifted[1], "gety"));

    // tags is set to null on purpose, to check that a null array field inside a structure comes
    // back as null.
    Object m = struct(cl, "Message", "text", "t", "origin", pts[0], "path", pts, "tags", null,
        "counts", new int[] {7, 8, 9}, "data", new byte[] {5}, "when", new Date(42),
        "amount", new BigDecimal("9.99"), "flag", true, "big", 1L << 40, "ratio", 0.5);
    Object back = call(r, "bounce", m);
    assertEquals("t", call(back, "gettext"));
    assertEquals(2, call(call(back, "getorigin"), "gety"));
    assertEquals(3, call(((Object[]) call(back, "getpath"))[1], "getx"));
    assertNull(call(back, "gettags"));
    assertArrayEquals(new int[] {7, 8, 9}, (int[]) call(back, "getcounts"));
    assertArrayEquals(new byte[] {5}, (byte[]) call(back, "getdata"));
    assertEquals(new Date(42), call(back, "getwhen"));
    assertEquals(new BigDecimal("9.99"), call(back, "getamount"));
    assertEquals(true, call(back, "getflag"));
    assertEquals(1L << 40, call(back, "getbig"));
    assertEquals(0.5, call(back, "getratio"));
    assertNull(call(r, "bounce", (Object) null));

    Exception ex = assertThrows(Exception.class, () -> call(r, "fail", "no luck"));
    assertTrue(ex.getMessage().contains("no luck"), ex.getMessage());
    // The same client still works after the failed call, so a sent exception leaves the connection
    // usable.
    assertEquals("again", call(r, "echo", "again"));
    call(r, "closeSocket");
  }
}
