package host;

import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolProcessCreator;
import com.jetbrains.php.tools.quality.QualityToolType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class HostExampleQualityToolTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private static boolean installed(String tool) {
    String path = System.getenv("PATH");
    if (path == null) return false;
    for (String dir : path.split(File.pathSeparator)) {
      if (new File(dir, tool).canExecute()) return true;
    }
    return false;
  }

  private static Path project(Path dir) throws Exception {
    Files.writeString(dir.resolve("a.php"), "<?php\nfunction foo($a){\nreturn $a;}\n");
    return dir.resolve("a.php");
  }

  @Test
  void codeSnifferProblemsAreReportedOnTheirLines(@TempDir Path dir) throws Exception {
    assumeTrue(installed("phpcs"), "phpcs is not installed");
    Path file = project(dir);
    String output = run(1, "--project", dir.toString(), "quality", "phpcs", file.toString());
    assertTrue(output.contains(file + ":2:1: phpcs: Opening brace should be on a new line"), output);
    assertTrue(output.contains(file + ":3:1: phpcs: Closing brace must be on a line by itself"), output);
  }

  @Test
  void messDetectorRunsTheRulesetsEnabledInTheInspectionOptions(@TempDir Path dir) throws Exception {
    assumeTrue(installed("phpmd"), "phpmd is not installed");
    Path file = project(dir);
    String output = run(1, "--project", dir.toString(), "quality", "phpmd", file.toString(), "--set", "NAMING=true");
    assertTrue(output.contains(file + ":2:1: phpmd: Avoid variables with short names like $a"), output);
  }

  @Test
  void messDetectorWithoutRulesetsDoesNotRun(@TempDir Path dir) throws Exception {
    assumeTrue(installed("phpmd"), "phpmd is not installed");
    Path file = project(dir);
    String output = run(0, "--project", dir.toString(), "quality", "phpmd", file.toString());
    assertTrue(output.contains(file + ": 0 problem(s)"), output);
  }

  @Test
  void csFixerRunsWhereItIsInstalledElseItIsReportedMissing(@TempDir Path dir) throws Exception {
    Path file = project(dir);
    if (installed("php-cs-fixer")) {
      assertTrue(run(1, "--project", dir.toString(), "quality", "php-cs-fixer", file.toString()).contains(file + ":"));
    }
    else {
      String output = run(3, "--project", dir.toString(), "quality", "php-cs-fixer", file.toString());
      assertTrue(output.contains("php-cs-fixer: the tool is not installed"), output);
    }
  }

  @Test
  void aToolThatOutlastsItsTimeoutIsStoppedAndReportedAsHanging(@TempDir Path dir) throws Exception {
    Path done = dir.resolve("done");
    Path tool = Files.writeString(dir.resolve("slow-tool"), "#!/bin/sh\nsleep 2\ntouch '" + done + "'\n");
    assertTrue(tool.toFile().setExecutable(true));
    QualityToolMessageProcessor messages = new QualityToolMessageProcessor(10) {
      @Override public void parseLine(String line) { }
      @Override public void done() { }
      @Override protected QualityToolType getQualityToolType() { return null; }
    };
    QualityToolProcessCreator.runToolProcess(null, null, tool.toString(), 300, null, messages, null, null, null, null);
    Thread.sleep(3000);
    assertFalse(Files.exists(done));
    assertEquals("TIMEOUT", String.valueOf(messages.getType()));
  }

  @Test
  void toolPathThatIsNoFileIsReportedMissing(@TempDir Path dir) throws Exception {
    Path file = project(dir);
    String output = run(3, "--project", dir.toString(), "quality", "php-cs-fixer", file.toString(), "/nonexistent/php-cs-fixer");
    assertTrue(output.contains("php-cs-fixer: The file is not found: /nonexistent/php-cs-fixer"), output);
  }

  @Test
  void missingToolPathIsReportedByTheConfigurationCheck(@TempDir Path dir) throws Exception {
    Path file = project(dir);
    String output = run(3, "--project", dir.toString(), "quality", "phpcs", file.toString(), "");
    assertTrue(output.contains("Quality tool path must not be empty"), output);
  }
}
