package valdetor.snp.maker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generates C++ client headers from a small IDL and checks their text. The checks cover the
 * include paths for a structure that uses another structure, the NULL-initialising default
 * constructor, and how arrays are sent as a count followed by their elements. The methods helper
 * pulls method names out of the headers with a regular expression, so the test can check that the
 * interface header and the client header declare the same set of methods.
 */
class CPPClientTest
{
  /**
   * Collects the first capture group of every match. MULTILINE makes ^ and $ match at each line,
   * and the TreeSet sorts the names and drops duplicates.
   */
  static Set<String> methods(String strHeader, String strRegex)
  {
    Set<String> names = new TreeSet<>();
    Matcher m = Pattern.compile(strRegex, Pattern.MULTILINE).matcher(strHeader);
    while (m.find()) names.add(m.group(1));
    return names;
  }

  @Test
  void cppClientHeadersIncludeStructsAndSendArraysAsCounts(@TempDir Path tmp) throws Exception
  {
    Files.writeString(tmp.resolve("X.idl"),
        "struct Point { int x; int y; }\n"
      + "struct Message { String text; Point origin; Point[] path; }\n"
      + "interface Relay {\n"
      + "  Point[] shift(Point[] pts, int dx);\n"
      + "  void ping();\n"
      + "  boolean ok();\n"
      + "}\n");
    // The namespace argument "app:model" is split at the colon into the include path app/model
    // used below.
    assertEquals(0, MakerRun.run(tmp.toFile(), "-cppclient", "app:model", "-f", "X.idl"), MakerRun.strOutput);

    String strMessage = Files.readString(tmp.resolve("Message.h"));
    assertTrue(strMessage.contains("#include \"app/model/Point.h\""), strMessage);
    assertTrue(strMessage.contains("#include \"valdetor/lang/NString.h\""), strMessage);
    // Point is a user structure, so its header must come from the user namespace and never from
    // the library's valdetor/lang directory.
    assertFalse(strMessage.contains("valdetor/lang/Point.h"), strMessage);
    // The default constructor leaves nothing for the destructor to delete.
    assertTrue(strMessage.contains("Message()\n  {\n    text = NULL;\n    origin = NULL;\n    path = NULL;\n  }"), strMessage);

    String strClient = Files.readString(tmp.resolve("Relay.h"));
    // A null array is sent as a null count, and a non-null array as its element count i followed
    // by each element's own _send.
    assertTrue(strClient.contains("if (pts == NULL) { c->sendInteger(NULL); }"), strClient);
    assertTrue(strClient.contains("c->sendInteger(&i);"), strClient);
    assertTrue(strClient.contains("(*pts)[nIndex]->_send(c);"), strClient);
    assertFalse(strClient.contains(" pts->_send(c)"), strClient);
    assertTrue(strClient.contains("valdetor::lang::Boolean*  _R= NULL;"), strClient);

    String strInterface = Files.readString(tmp.resolve("IRelay.h"));
    assertTrue(strInterface.contains("{\npublic:\n"), strInterface);
    Set<String> virtuals = methods(strInterface, "^  virtual .*\\s(\\w+)\\($");
    // The expected set shows that shift and ok get an A appended to their names while the void
    // ping keeps its own.
    assertEquals(Set.of("shiftA", "ping", "okA"), virtuals);
    // The client-header pattern matches any two-space-indented declaration ending in "name(", so
    // the client must define exactly the interface's virtual methods.
    assertEquals(virtuals, methods(strClient, "^  \\S.*\\s(\\w+)\\($"));
  }
}
