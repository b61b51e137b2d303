package host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.run.script.PhpScriptRunConfiguration;
import com.jetbrains.php.run.script.PhpScriptRunConfigurationEditor;
import com.jetbrains.php.run.script.PhpScriptRunConfigurationType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class HostExampleRunTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  private static String onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }

  @Test
  void localInterpreterIsDetected(@TempDir Path dir) {
    String php = onPath("php");
    assumeTrue(php != null, "php-cli is not installed");
    String output = run(0, "--project", dir.toString(), "php-interpreter", php);
    assertTrue(output.matches("(?s).*\\Q" + php + "\\E: PHP \\d+\\.\\d+.*"), output);
    assertTrue(output.contains("Core"), output);
    assertTrue(output.contains("include path: "), output);
  }

  @Test
  void aPathThatIsNoInterpreterIsRefused(@TempDir Path dir) throws Exception {
    Path fake = Files.writeString(dir.resolve("not-php"), "#!/bin/sh\necho hello\n");
    assertTrue(fake.toFile().setExecutable(true));
    String php = onPath("php");
    assumeTrue(php != null, "php-cli is not installed");
    String output = run(1, "--project", dir.toString(), "php-interpreter", php, fake.toString());
    assertTrue(output.contains(fake + ": not a PHP interpreter"), output);
    assertTrue(output.contains(php + ": PHP "), output);
  }

  @Test
  void scriptRunsThroughItsRunConfiguration(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") != null, "php-cli is not installed");
    Path script = Files.writeString(dir.resolve("hello.php"), "<?php\necho 'Hello, ' . ($argv[1] ?? 'nobody') . \"\\n\";\nexit(count($argv) - 1);\n");
    String output = run(0, "--project", dir.toString(), "run", script.toString());
    assertTrue(output.contains("Hello, nobody"), output);
    assertTrue(output.contains("exit code 0"), output);
    output = run(1, "--project", dir.toString(), "run", script.toString(), "world");
    assertTrue(output.contains("Hello, world"), output);
    assertTrue(output.contains("exit code 1"), output);
    output = run(1, "--project", dir.toString(), "run", script.toString(), "big world");
    assertTrue(output.contains("Hello, big world"), output);
    output = run(1, "--project", dir.toString(), "run", script.toString(), "k=\"v\"x\\\"y");
    assertTrue(output.contains("Hello, k=\"v\"x\\\"y\n"), output);
  }

  @Test
  void aSavedLocalInterpreterIsBroughtUpToDateWithPhpOnPath(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") != null, "php-cli is not installed");
    Path script = Files.writeString(dir.resolve("w.php"), "<?php echo 'ran';\n");
    run(0, "--project", dir.toString(), "run", script.toString());
    PhpInterpretersManagerImpl.getInstance(null).findInterpreter("PHP").setHomePath(dir.resolve("gone/php").toString());
    assertTrue(run(0, "--project", dir.toString(), "run", script.toString()).contains("ran"));
  }

  @Test
  void anEnvironmentValueWithBlanksAndSemicolonsSurvivesTheEditor(@TempDir Path dir) throws Exception {
    run(0, "--project", dir.toString(), "load");
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PhpScriptRunConfiguration configuration =
      (PhpScriptRunConfiguration)PhpScriptRunConfigurationType.getInstance().getFactory().createTemplateConfiguration(project);
    configuration.getSettings().getCommandLineSettings().setEnvs(Map.of("DIR", "/my dir;x", "A", "1"));
    PhpScriptRunConfigurationEditor editor = new PhpScriptRunConfigurationEditor(project);
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    assertEquals(Map.of("DIR", "/my dir;x", "A", "1"), configuration.getSettings().getCommandLineSettings().getEnvs());
  }

  @Test
  void aMissingScriptIsRefusedByTheConfigurationCheck(@TempDir Path dir) {
    assumeTrue(onPath("php") != null, "php-cli is not installed");
    String output = run(1, "--project", dir.toString(), "run", dir.resolve("absent.php").toString());
    assertTrue(output.contains("cannot run"), output);
  }

  @Test
  @org.junit.jupiter.api.Timeout(120)
  void runAndDebugHandTheScriptTheCommandsStandardInput(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") != null, "php-cli is not installed");
    Path script = Files.writeString(dir.resolve("in.php"), "<?php $l = fgets(STDIN); echo \"got \", trim((string)$l), \"\\n\";\n");
    int port;
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
    for (String[] command : new String[][]{{"run", script.toString()}, {"debug", script.toString(), "--port", String.valueOf(port)}}) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      HostExample.run(java.util.stream.Stream.concat(java.util.stream.Stream.of("--project", dir.toString()), java.util.Arrays.stream(command)).toArray(String[]::new),
        new java.io.ByteArrayInputStream("hello\n".getBytes(StandardCharsets.UTF_8)), new PrintStream(bytes, true, StandardCharsets.UTF_8));
      assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("got hello\n"), bytes.toString(StandardCharsets.UTF_8));
    }
  }

  @Test
  @org.junit.jupiter.api.Timeout(value = 120, threadMode = org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD)
  void runAndDebugHandTheScriptEachLineWhileTheInputStaysOpen(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") != null, "php-cli is not installed");
    Path script = Files.writeString(dir.resolve("confirm.php"), "<?php $l = fgets(STDIN); echo \"answered \", trim((string)$l), \"\\n\";\n");
    int port;
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
    java.util.concurrent.CountDownLatch end = new java.util.concurrent.CountDownLatch(1);
    for (String[] command : new String[][]{{"run", script.toString()}, {"debug", script.toString(), "--port", String.valueOf(port)}}) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // "yes" and then an input that ends only after the test: the line has to reach the script on its own
      java.io.InputStream in = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("yes\n".getBytes(StandardCharsets.UTF_8)),
        new java.io.InputStream() { @Override public int read() throws java.io.IOException { try { end.await(); } catch (InterruptedException e) { } return -1; } });
      HostExample.run(java.util.stream.Stream.concat(java.util.stream.Stream.of("--project", dir.toString()), java.util.Arrays.stream(command)).toArray(String[]::new), in, new PrintStream(bytes, true, StandardCharsets.UTF_8));
      assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("answered yes\n"), bytes.toString(StandardCharsets.UTF_8));
    }
    end.countDown();
  }

  @Test
  @org.junit.jupiter.api.Timeout(value = 120, threadMode = org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD)
  void aRunInTheBackgroundOfATerminalWhoseScriptReadsNothingRunsToItsEnd(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("php") != null && onPath("script") != null && onPath("bash") != null, "php-cli, script or bash is not installed");
    Path script = Files.writeString(dir.resolve("noread.php"), "<?php echo \"hello \", $argv[1] ?? \"none\", \"\\n\";\n");
    Path host = Files.write(dir.resolve("host.args"), java.util.List.of("-cp", System.getProperty("java.class.path"), "-Didea.system.path=" + dir.resolve("sys"),
      "host.BehindEditionCheck", "--project", dir.toString(), "run", script.toString(), "Tty"));
    // an interactive shell on a terminal starts the host as a background job: "run noread.php Tty > out 2>&1 &"
    String job = ProcessHandle.current().info().command().orElseThrow() + " @" + host + " > " + dir.resolve("out") + " 2>&1 & wait $!; echo ended $?; kill -9 %1";
    Process terminal = new ProcessBuilder("script", "-qec", "bash --norc -ic '" + job + "'", "/dev/null").redirectInput(new File("/dev/null")).redirectErrorStream(true).start();
    String shown = new String(terminal.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(shown.contains("ended 0") && Files.readString(dir.resolve("out")).contains("hello Tty"), shown + Files.readString(dir.resolve("out")));
  }

  @Test
  void composerInitRequireAndInstallWithALocalPathRepository(@TempDir Path dir) throws Exception {
    assumeTrue(onPath("composer") != null && onPath("php") != null, "composer is not installed");
    Path lib = Files.createDirectories(dir.resolve("lib"));
    Files.writeString(lib.resolve("composer.json"), "{\"name\": \"acme/greeter\", \"version\": \"1.0.0\", \"autoload\": {\"psr-4\": {\"Acme\\\\\": \"src/\"}}}");
    Path app = Files.createDirectories(dir.resolve("app"));
    String output = run(0, "--project", app.toString(), "composer", app.toString(), "init", "--no-interaction", "--name", "acme/app");
    assertTrue(Files.exists(app.resolve("composer.json")), output);
    // Offline: only the local path repository is used.
    run(0, "--project", app.toString(), "composer", app.toString(), "config", "repo.packagist", "false");
    run(0, "--project", app.toString(), "composer", app.toString(), "config", "repositories.local", "{\"type\": \"path\", \"url\": \"../lib\"}");
    output = run(0, "--project", app.toString(), "composer", app.toString(), "require", "acme/greeter:*", "--no-interaction");
    assertTrue(Files.isDirectory(app.resolve("vendor/acme/greeter")), output);
    output = run(0, "--project", app.toString(), "composer", app.toString(), "install", "--no-interaction");
    assertTrue(output.contains("exit code 0"), output);
    output = run(1, "--project", app.toString(), "composer", app.toString(), "require", "acme/absent:*", "--no-interaction");
    assertTrue(output.contains("exit code"), output);
  }
}
