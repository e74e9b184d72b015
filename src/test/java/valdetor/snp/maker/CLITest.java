/*
 * Checks how the Maker's command line rejects bad input. The CLI constructor is called directly to
 * check the error messages for a missing package, a package directory that does not exist, and an
 * IDL file that does not exist. The Maker is also run as a child process to show that a bad
 * command line or an IDL syntax error ends it with exit code 16.
 */
package valdetor.snp.maker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLITest
{
  @Test
  void missingPackageOrIdlFileIsRefused(@TempDir Path tmp) throws Exception
  {
    Path idl = Files.writeString(tmp.resolve("A.idl"), "struct A { int x; }");
    String strDir = tmp.toString();
    Exception ex = assertThrows(Exception.class, () -> new CLI(new String[] {"-raw", "-s", strDir, "-f", idl.toString()}));
    assertEquals("Missing base package: -p base_package", ex.getMessage());
    // "no.such" is resolved to a directory under the -s source directory, and that directory was
    // never created.
    ex = assertThrows(Exception.class, () -> new CLI(new String[] {"-s", strDir, "-p", "no.such", "-f", idl.toString()}));
    assertTrue(ex.getMessage().startsWith("Package directory does not exist"), ex.getMessage());
    Files.createDirectories(tmp.resolve("my/pkg"));
    // The relative name "Missing.idl" is looked up in the test's working directory, not in tmp, so
    // it is missing even though the package directory now exists.
    ex = assertThrows(Exception.class, () -> new CLI(new String[] {"-s", strDir, "-p", "my.pkg", "-f", "Missing.idl"}));
    assertEquals("IDL file does not exist: Missing.idl", ex.getMessage());
    CLI cli = new CLI(new String[] {"-s", strDir, "-p", "my.pkg", "-f", idl.toString()});
    // The package directory is the source directory with each dot of the package replaced by a
    // path separator: my.pkg becomes tmp/my/pkg.
    assertEquals(tmp.resolve("my/pkg").toFile(), cli.getPackageDirectory());
  }

  @Test
  void makerExitsWith16OnBadCommandLine(@TempDir Path tmp) throws Exception
  {
    // With no arguments at all, the Maker prints a usage text containing SYNTAX.
    assertEquals(16, MakerRun.run(tmp.toFile()));
    assertTrue(MakerRun.strOutput.contains("SYNTAX"), MakerRun.strOutput);
    Files.writeString(tmp.resolve("Bad.idl"), "interface I {\n  int f(int a)\n}\n");
    assertEquals(16, MakerRun.run(tmp.toFile(), "-cppclient", "ns", "-f", "Bad.idl"));
    assertTrue(MakerRun.strOutput.contains("';'") && MakerRun.strOutput.contains("line 3"), MakerRun.strOutput);
  }
}
