package valdetor.snp.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import valdetor.snp.parser.definition.File;
import valdetor.snp.parser.definition.Function;
import valdetor.snp.parser.definition.Structure;

/**
 * Checks the IDL parser on a small definition: the structure fields and their array flags, the
 * interface functions with their parameters and serial names, and the exact text File.print writes
 * back. A second test checks that syntax errors name the expected token and the line where the
 * parser noticed the problem.
 */
class ParserTest
{
  /**
   * The leading "//" line checks that comments are skipped, and Point refers to itself through the
   * array field near.
   */
  static final String IDL =
      "// points\n"
    + "struct Point { int x; Point[] near; }\n"
    + "interface Map {\n"
    + "  Point[] around(Point p, int[] radii);\n"
    + "  void clear();\n"
    + "}\n";

  @Test
  void parsesStructAndInterfaceAndPrintsThemBack() throws Exception
  {
    File f = new Parser().parse(new StringReader(IDL));
    Structure s = f.getStructure("Point");
    assertEquals(2, s.getFields().size());
    assertEquals("near", s.getFields().get(1).getName());
    assertEquals("Point", s.getFields().get(1).getDataType().getDataType());
    assertTrue(s.getFields().get(1).getDataType().isArray());
    assertFalse(s.getFields().get(0).getDataType().isArray());
    // Map is an interface, so looking it up as a structure must give null.
    assertNull(f.getStructure("Map"));

    Function around = f.getInterfaces().get(0).getFunctions().get(0);
    assertEquals("Map", f.getInterfaces().get(0).getName());
    assertTrue(around.getDataType().isArray());
    // around is the first function and has two parameters, and clear is the second and has none,
    // which matches the numbers in the two expected serial names.
    assertEquals("around_1_2", around.getSerialName());
    assertFalse(around.getParameters().get(0).getDataType().isArray());
    assertTrue(around.getParameters().get(1).getDataType().isArray());
    assertEquals("int", around.getParameters().get(1).getDataType().getDataType());
    Function clear = f.getInterfaces().get(0).getFunctions().get(1);
    assertEquals("void", clear.getDataType().getDataType());
    assertEquals("clear_2_0", clear.getSerialName());

    PrintStream psOld = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // print writes to System.out, so the output is captured here and restored in finally.
    System.setOut(new PrintStream(printed, true));
    try
    {
      f.print();
    }
    finally
    {
      System.setOut(psOld);
    }
    // The expected text shows that print writes "structure" for struct, puts no space before an
    // interface's brace, and puts each parameter on its own line. Line separators are normalised
    // so the comparison is the same on every platform.
    assertEquals("structure Point {\n  int x;\n  Point[] near;\n}\n"
        + "interface Map{\n  Point[] around(\n    Point p,\n    int[] radii);\n  void clear();\n}\n",
        printed.toString().replace(System.lineSeparator(), "\n"));
  }

  @Test
  void syntaxErrorsNameTheLine()
  {
    Exception ex = assertThrows(Exception.class,
        () -> new Parser().parse(new StringReader("struct A {\n  int x\n  int y;\n}\n")));
    assertTrue(ex.getMessage().contains("';'") && ex.getMessage().contains("line 3"), ex.getMessage());
    // enum is not a top-level form, so the parser names the two it accepts.
    ex = assertThrows(Exception.class, () -> new Parser().parse(new StringReader("enum E {}")));
    assertTrue(ex.getMessage().contains("'struct' or 'interface'"), ex.getMessage());
  }
}
