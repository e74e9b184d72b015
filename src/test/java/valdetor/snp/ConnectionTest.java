/*
 * Checks the Connection wire format without a network. Everything sent is captured in the
 * in-memory buffer out, and replay then turns those bytes into the connection's input, so each
 * test sends first, calls replay, and receives the values in the order they were sent. The tests
 * cover a round trip for every value type including null, exception passing, the failed state
 * after a bad frame, limits on announced lengths, and the debug echo.
 */
package valdetor.snp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ConnectionTest
{
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  Connection c = new Connection();

  ConnectionTest()
  {
    // The input stream starts as null, so tests that read must first install one with replay or
    // setConnection.
    c.setConnection(out, null);
  }

  /** Turns what was sent so far into what is read next. */
  void replay()
  {
    // Passing null as the output means later sends have nowhere to go. Reading starts from the
    // first byte ever sent because out is copied whole.
    c.setConnection(null, new ByteArrayInputStream(out.toByteArray()));
  }

  @Test
  void everyTypeRoundTripsWithNull() throws Exception
  {
    // The text is 300 characters long, so its length prefix needs three digits.
    String strLong = "0123456789".repeat(30);
    // Multi-byte characters, one of them split across two 128-byte chunks.
    String strWide = "a\u00e9\u2713".repeat(30);
    // An empty string and a null string are sent next to each other to show they stay distinct on
    // the wire.
    c.sendString("text"); c.sendString(""); c.sendString(strLong); c.sendString(strWide); c.sendString(null);
    c.sendInteger(-42); c.sendInteger(null);
    // 1L << 40 is 1099511627776, which is beyond int range, so any narrowing to int would change
    // it.
    c.sendLong(1L << 40); c.sendLong(null);
    c.sendDouble(-0.125); c.sendDouble(null);
    // A date one second before the epoch checks that negative millisecond values survive.
    c.sendDate(new Date(-1000)); c.sendDate(null);
    // BigDecimal.equals compares scale as well as value, so "1E+3" must come back with its
    // negative scale and not as a plain 1000.
    c.sendBigDecimal(new BigDecimal("1E+3")); c.sendBigDecimal(null);
    c.sendBoolean(true); c.sendBoolean(false); c.sendBoolean(null);
    // Bytes 10 and 124 are '\n' and '|', the same characters that frame values such as
    // "5|hello\n", so binary data must not be split on them.
    c.send(new byte[] {0, 10, 124}); c.send(new byte[0]); c.send(null);
    replay();
    assertEquals("text", c.receiveString());
    assertEquals("", c.receiveString());
    assertEquals(strLong, c.receiveString());
    assertEquals(strWide, c.receiveString());
    assertNull(c.receiveString());
    assertEquals(-42, c.receiveInteger());
    assertNull(c.receiveInteger());
    assertEquals(1L << 40, c.receiveLong());
    assertNull(c.receiveLong());
    assertEquals(-0.125, c.receiveDouble());
    assertNull(c.receiveDouble());
    assertEquals(new Date(-1000), c.receiveDate());
    assertNull(c.receiveDate());
    assertEquals(new BigDecimal("1E+3"), c.receiveBigDecimal());
    assertNull(c.receiveBigDecimal());
    assertEquals(true, c.receiveBoolean());
    assertEquals(false, c.receiveBoolean());
    assertNull(c.receiveBoolean());
    assertArrayEquals(new byte[] {0, 10, 124}, c.receive());
    assertArrayEquals(new byte[0], c.receive());
    assertNull(c.receive());
    // A peer that has gone reads as null, which ends a server's request loop.
    assertNull(c.receiveString());
  }

  @Test
  void exceptionTextReachesTheCaller() throws Exception
  {
    c.sendException(new IllegalStateException("disk full"));
    c.sendNoException();
    replay();
    Exception ex = assertThrows(Exception.class, () -> c.receiveAndThrowException());
    assertTrue(ex.getMessage().contains("disk full"), ex.getMessage());
    // After sendNoException this call must return normally; if it threw, the test would fail.
    c.receiveAndThrowException();
  }

  @Test
  void malformedFrameFailsUntilSetConnection() throws Exception
  {
    // "x|" is not a number. The valid frame after it must still be refused, because the error
    // leaves the connection failed for every later receive and send.
    c.setConnection(out, new ByteArrayInputStream("x|\n5|hello\n".getBytes()));
    assertThrows(IOException.class, () -> c.receiveString());
    assertThrows(IOException.class, () -> c.receiveString());
    assertThrows(IOException.class, () -> c.receive());
    assertThrows(IOException.class, () -> c.sendString("late"));
    // A new setConnection clears the failed state, so the same frame now reads as "hello".
    c.setConnection(out, new ByteArrayInputStream("5|hello\n".getBytes()));
    assertEquals("hello", c.receiveString());
    // A stream that ends inside the data is an error, not a short or null value.
    c.setConnection(out, new ByteArrayInputStream("5|he".getBytes()));
    assertThrows(IOException.class, () -> c.receiveString());
  }

  @Test
  void oversizedLengthIsRejected()
  {
    // 104857601 is one more than 100 × 1024 × 1024, a length just above the size the reader
    // accepts.
    c.setConnection(out, new ByteArrayInputStream("104857601|".getBytes()));
    assertThrows(IOException.class, () -> c.receive());
    // 99999999999 is larger than the int maximum of 2147483647, and the overflow must still
    // surface as an IOException and not as a NumberFormatException.
    c.setConnection(out, new ByteArrayInputStream("99999999999|".getBytes()));
    assertThrows(IOException.class, () -> c.receiveString());
  }

  @Test
  void debugEchoesFramesToStandardOut() throws Exception
  {
    // System.out is swapped for a buffer and restored in finally, so a failing send cannot leave
    // other tests writing into it.
    PrintStream psOld = System.out;
    ByteArrayOutputStream echo = new ByteArrayOutputStream();
    System.setOut(new PrintStream(echo, true));
    try
    {
      c.setDebug(true);
      c.sendString("ping");
    }
    finally
    {
      System.setOut(psOld);
    }
    assertTrue(echo.toString().contains("4|ping"), echo.toString());
    // The echo must not change what is written: the frame is the length, a bar, the text and a
    // newline.
    assertEquals("4|ping\n", out.toString());
  }
}
