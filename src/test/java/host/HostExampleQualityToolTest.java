package host;

import com.jetbrains.php.tools.quality.QualityToolMessageProcessor;
import com.jetbrains.php.tools.quality.QualityToolProcessCreator;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurableForm;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;
import com.jetbrains.php.tools.quality.phpcs.PhpCSOptionsPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
  void codeSnifferAnswersAreReadWhenANoticeLineComesFirst(@TempDir Path dir) throws Exception {
    Path tool = Files.writeString(dir.resolve("phpcs"), "#!/bin/sh\necho 'PHP Deprecated:  Creation of dynamic property is deprecated'\n" +
                                                        "if [ \"$1\" = --version ]; then echo 'PHP_CodeSniffer version 3.7.1 (stable) by Squiz'\n" +
                                                        "else echo 'The installed coding standards are PEAR, PSR1 and Zend'; fi\n");
    assertTrue(tool.toFile().setExecutable(true));
    HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(java.io.OutputStream.nullOutputStream()));
    PhpCSConfiguration config = new PhpCSConfiguration();
    config.setToolPath(tool.toString());
    // as the options panel asks for the standards to list (a null project stands for the default one)
    Method standards = PhpCSOptionsPanel.class.getDeclaredMethod("getInstalledStandards", Project.class,
                                                                 PhpCSConfiguration.class, javax.swing.JComponent.class, String.class);
    standards.setAccessible(true);
    assertArrayEquals(new String[]{"PEAR", "PSR1", "Zend"}, (String[])standards.invoke(null, null, config, null, null));
    // as the settings page checks the tool's answer to --version
    Project project = ProjectManager.getInstance().getDefaultProject();
    String version = QualityToolProcessCreator.getToolOutput(project, null, tool.toString(), 30000, "validating", null, "--version").getStdout();
    assertTrue(new PhpCSConfigurableForm<>(project, config).validateMessage(version.trim()).first, version);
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
