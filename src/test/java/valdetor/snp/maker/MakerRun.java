/*
 * Runs the Maker the way a user would and turns its output into loadable classes. run starts a
 * child JVM with the test class path, in a given working directory, and keeps the merged output in
 * strOutput. make writes the Relay IDL and a hand-written impl, runs the Maker twice, requires the
 * second run to keep that impl, compiles every generated source with the system compiler, and
 * returns a class loader for the result. Each run replaces strOutput, so callers read it right
 * after the call they are checking.
 */
package valdetor.snp.maker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Runs the Maker as a user does, in a child java process, and compiles what it writes.
 */
class MakerRun
{
  /**
   * The IDL covers every value type the tests use, arrays of built-in types and of a structure, a
   * structure nested in another, a void function and one that throws.
   */
  static final String IDL =
      "struct Point { int x; int y; }\n"
    + "struct Message { String text; Point origin; Point[] path; String[] tags; int[] counts;\n"
    + "  byte[] data; Date when; BigDecimal amount; boolean flag; long big; double ratio; }\n"
    + "interface Relay {\n"
    + "  String echo(String s);\n"
    + "  long add(int a, long b);\n"
    + "  double half(double d);\n"
    + "  boolean flip(boolean b);\n"
    + "  Date later(Date d);\n"
    + "  BigDecimal twice(BigDecimal b);\n"
    + "  byte[] reverse(byte[] data);\n"
    + "  Message bounce(Message m);\n"
    + "  Point[] shift(Point[] pts, int dx);\n"
    + "  String[] upper(String[] strs);\n"
    + "  int[] sums(int[] a, int[] b);\n"
    + "  String caller();\n"
    + "  void fail(String why);\n"
    + "}\n";

  /** What a user writes into the impl stub after the first run. */
  static final String IMPL =
      "package gen.relay.server;\n"
    + "import gen.relay.*;\n"
    + "import valdetor.snp.IEnvironment;\n"
    + "public class Relay_impl {\n"
    + "  public String echo(IEnvironment env, String s) { return s; }\n"
    + "  public long add(IEnvironment env, int a, long b) { return a + b; }\n"
    + "  public double half(IEnvironment env, double d) { return d / 2; }\n"
    + "  public boolean flip(IEnvironment env, boolean b) { return !b; }\n"
    + "  public java.util.Date later(IEnvironment env, java.util.Date d) { return new java.util.Date(d.getTime() + 1000); }\n"
    + "  public java.math.BigDecimal twice(IEnvironment env, java.math.BigDecimal b) { return b.add(b); }\n"
    + "  public byte[] reverse(IEnvironment env, byte[] d) {\n"
    + "    byte[] r = new byte[d.length]; for (int n = 0; n < d.length; n++) r[n] = d[d.length - 1 - n]; return r; }\n"
    + "  public Message bounce(IEnvironment env, Message m) { return m; }\n"
    + "  public Point[] shift(IEnvironment env, Point[] pts, int dx) { for (Point p : pts) p.setx(p.getx() + dx); return pts; }\n"
    + "  public String[] upper(IEnvironment env, String[] s) {\n"
    + "    if (s == null) return null; String[] r = new String[s.length]; for (int n = 0; n < s.length; n++) r[n] = s[n].toUpperCase(); return r; }\n"
    + "  public int[] sums(IEnvironment env, int[] a, int[] b) {\n"
    + "    int[] r = new int[a.length]; for (int n = 0; n < a.length; n++) r[n] = a[n] + b[n]; return r; }\n"
    + "  public String caller(IEnvironment env) { return env.getRemoteIP(); }\n"
    + "  public void fail(IEnvironment env, String why) throws Exception { throw new Exception(why); }\n"
    + "}\n";

  /** Output of the last run, stdout and stderr together. */
  static String strOutput;

  /**
   * The child uses this JVM's java binary and class path, so the Maker and its libraries resolve
   * the same way as in the tests. Its exit code is returned.
   */
  static int run(File dir, String... args) throws Exception
  {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), Maker.class.getName()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    // The output is read to the end before waitFor, so a child that writes a lot cannot block on a
    // full pipe while the test waits for it to exit.
    strOutput = new String(p.getInputStream().readAllBytes());
    return p.waitFor();
  }

  /**
   * Writes the Relay IDL, runs the Maker with the given flags twice, once into gen.stub where it
   * writes its own impl stub and once into gen.relay over the user's impl, and compiles both.
   */
  static ClassLoader make(Path tmp, String... flags) throws Exception
  {
    Files.writeString(tmp.resolve("Relay.idl"), IDL);
    Files.createDirectories(tmp.resolve("src/gen/stub"));
    Files.createDirectories(tmp.resolve("src/gen/relay/server"));
    // The impl is written into gen.relay before the Maker runs there, so the run must find an
    // existing file.
    Files.writeString(tmp.resolve("src/gen/relay/server/Relay_impl.java"), IMPL);
    // The gen.stub run starts with no impl, so it writes its own stub. The gen.relay run comes
    // second, so its output is the one left in strOutput.
    for (String strPackage : new String[] {"gen.stub", "gen.relay"})
    {
      List<String> args = new ArrayList<>(List.of(flags));
      args.addAll(List.of("-s", "src", "-p", strPackage, "-f", "Relay.idl"));
      if (run(tmp.toFile(), args.toArray(new String[0])) != 0) throw new AssertionError(strOutput);
    }
    // "skipping" in the last run's output shows the Maker left the hand-written impl in place,
    // which the compiled server needs for its behaviour.
    if (!strOutput.contains("skipping")) throw new AssertionError("impl not kept: " + strOutput);

    // The test class path is passed to the compiler so generated code can resolve the valdetor.snp
    // classes it uses.
    List<String> javac = new ArrayList<>(List.of("-d", tmp.resolve("classes").toString(),
        "-cp", System.getProperty("java.class.path")));
    // Both packages are compiled together from one walk of src, including the stub impl in
    // gen.stub.
    try (Stream<Path> s = Files.walk(tmp.resolve("src")))
    {
      s.filter(f -> f.toString().endsWith(".java")).forEach(f -> javac.add(f.toString()));
    }
    // Null streams send compiler messages to the console, and any non-zero result means a compile
    // error.
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
    {
      throw new AssertionError("generated code does not compile");
    }
    // The test's own loader is the parent, so generated classes and the test share one copy of
    // types such as IConnection and IEnvironment.
    return new URLClassLoader(new URL[] {tmp.resolve("classes").toUri().toURL()}, MakerRun.class.getClassLoader());
  }
}
