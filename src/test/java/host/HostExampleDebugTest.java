package host;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.debug.common.PhpRemoteServerDebugStrategy;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** debug runs a script under Xdebug against the project's debugger and prints each stop (needs php with php-xdebug). */
class HostExampleDebugTest {
  private static boolean hasXdebug() {
    try {
      Process php = new ProcessBuilder("php", "-m").redirectErrorStream(true).start();
      String modules = new String(php.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return php.waitFor() == 0 && modules.contains("xdebug");
    }
    catch (Exception e) {
      return false;
    }
  }

  @Test
  void stopsAtEachBreakpointWithFramesVariablesAndEvaluation(@TempDir Path dir) throws Exception {
    Assumptions.assumeTrue(hasXdebug(), "php with Xdebug is not installed");
    Path script = dir.resolve("calc.php");
    Files.writeString(script, """
      <?php
      function twice($n) {
        $result = $n * 2;
        return $result;
      }

      $value = 21;
      echo twice($value), "\\n";
      """);
    int port;
    try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "debug", script.toString(), "--port", String.valueOf(port),
      "--break", "4", "--break", "8", "--break", "6", "--eval", "$n + 1"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("breakpoint calc.php:6 (no code on this line: not set)"), output);
    assertTrue(output.contains("stopped at calc.php:8"), output);
    assertTrue(output.contains("stopped at calc.php:4"), output);
    assertTrue(output.contains("frame 1: calc.php:8"), output);
    assertTrue(output.matches("(?s).*\\$?result = 42.*"), output);
    assertTrue(output.contains("eval $n + 1 = 22"), output);
    assertTrue(output.contains("session ended\n42\n\nProcess finished with exit code 0"), output);
  }

  @Test
  void aMissingScriptIsRefusedByTheConfigurationCheck(@TempDir Path dir) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "debug", dir.resolve("missing.php").toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(1, code, output);
    assertTrue(output.contains("RuntimeConfigurationError: file is not set or not valid"), output);
  }

  @Test
  void validationReadsTheXdebugModeOffAsOff(@TempDir Path dir) {
    Assumptions.assumeTrue(hasXdebug(), "php with Xdebug is not installed");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", dir.toString(), "validate-debugger", "-d", "xdebug.mode=off"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(1, code, output);
    assertTrue(output.contains("ERROR: Remote debugging is not enabled"), output);
    assertFalse(output.contains("invalid value"), output);
  }

  @Test
  void aPortOutsideOneTo65535IsRefusedAndNotKept(@TempDir Path dir) throws Exception {
    Path script = Files.writeString(dir.resolve("m.php"), "<?php echo 1;\n");
    Files.createDirectory(dir.resolve(".idea"));
    for (String[] args : List.of(new String[]{"debug", script.toString(), "--port", "99999"}, new String[]{"validate-debugger", "--port", "70000"})) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int code = HostExample.run(Stream.concat(Stream.of("--project", dir.toString()), Stream.of(args)).toArray(String[]::new), new PrintStream(bytes, true, StandardCharsets.UTF_8));
      String output = bytes.toString(StandardCharsets.UTF_8);
      assertEquals(2, code, output);
      assertEquals("Not a port (1-65535): " + args[args.length - 1] + "\n", output);
    }
    Path workspace = dir.resolve(".idea/workspace.xml");
    assertFalse(Files.exists(workspace) && Files.readString(workspace).matches("(?s).*(99999|70000).*"));
  }

  @Test
  void aSessionForAServerNoServerHasSaysTheServerIsMissing() {
    ApplicationImpl.getOrCreate(false);
    PhpRemoteServerDebugStrategy strategy = new PhpRemoteServerDebugStrategy(ProjectManager.getInstance().getDefaultProject(), "staging");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DebugHost.printChildren(new PrintStream(bytes, true, StandardCharsets.UTF_8), node -> strategy.onCannotFindPathMapper(node, () -> {}), "");
    assertEquals("error: Server 'staging' does not exist\n\n", bytes.toString(StandardCharsets.UTF_8));
  }

  @Test
  void aScriptFoundOutsideTheProjectIsNotReportedAsMissing(@TempDir Path dir) throws Exception {
    ApplicationImpl.getOrCreate(false);
    Path script = Files.writeString(dir.resolve("lib.php"), "<?php\n");
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(script.toString());
    PhpRemoteServerDebugStrategy strategy = new PhpRemoteServerDebugStrategy(ProjectManager.getInstance().getDefaultProject(), "staging");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DebugHost.printChildren(new PrintStream(bytes, true, StandardCharsets.UTF_8),
                            node -> strategy.onScriptOutsideProject(node, "/var/www/lib.php", file, () -> {}), "");
    assertEquals("error: Script " + file.getPath() + " is outside the project\n\n", bytes.toString(StandardCharsets.UTF_8));
  }
}
