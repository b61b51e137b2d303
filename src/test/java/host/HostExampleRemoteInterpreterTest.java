package host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The SSH remote interpreter through the host's php-interpreter and run commands, against an OpenSSH server this test starts on a
 * loopback port with its own host key and an authorized key of the current user.
 */
class HostExampleRemoteInterpreterTest {
  private static Path ourDir;
  private static Process ourSshd;
  private static int ourPort;
  private static String ourPhp;

  @BeforeAll
  static void startSshd() throws Exception {
    assumeTrue(Files.isExecutable(Path.of("/usr/sbin/sshd")), "OpenSSH server is not installed");
    ourPhp = onPath("php");
    assumeTrue(ourPhp != null && onPath("ssh-keygen") != null, "php-cli or ssh-keygen is not installed");
    ourDir = Files.createTempDirectory("remote-sshd");
    exec("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", ourDir.resolve("host_key").toString());
    exec("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", ourDir.resolve("id_rsa").toString());
    exec("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", ourDir.resolve("other_rsa").toString());
    Files.copy(ourDir.resolve("id_rsa.pub"), ourDir.resolve("authorized_keys"));
    try (ServerSocket socket = new ServerSocket(0)) {
      ourPort = socket.getLocalPort();
    }
    Files.writeString(ourDir.resolve("sshd_config"), String.join("\n",
      "Port " + ourPort, "ListenAddress 127.0.0.1", "HostKey " + ourDir.resolve("host_key"), "PidFile " + ourDir.resolve("sshd.pid"),
      "AuthorizedKeysFile " + ourDir.resolve("authorized_keys"), "PasswordAuthentication no", "PubkeyAuthentication yes",
      "KbdInteractiveAuthentication no", "UsePAM no", "StrictModes no", "PermitRootLogin prohibit-password",
      "Subsystem sftp internal-sftp", ""));
    new File("/run/sshd").mkdirs();
    ourSshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-f", ourDir.resolve("sshd_config").toString(), "-E", ourDir.resolve("sshd.log").toString())
      .redirectErrorStream(true).start();
    for (int i = 0; i < 100; i++) {
      try (Socket ignored = new Socket("127.0.0.1", ourPort)) {
        assumeTrue(ourSshd.isAlive(), () -> "sshd did not start: " + sshdLog());
        return;
      }
      catch (IOException e) {
        assumeTrue(ourSshd.isAlive(), () -> "sshd did not start: " + sshdLog());
        Thread.sleep(50);
      }
    }
  }

  private static String sshdLog() {
    try {
      return Files.readString(ourDir.resolve("sshd.log"));
    }
    catch (IOException e) {
      return "(no log)";
    }
  }

  @AfterAll
  static void stopSshd() throws Exception {
    if (ourSshd != null) {
      ourSshd.destroy();
      ourSshd.waitFor(10, TimeUnit.SECONDS);
    }
  }

  private static void exec(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), String.join(" ", command) + ": " + output);
  }

  private static String onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }

  private static String interpreter(String path) {
    return "ssh://" + System.getProperty("user.name") + "@127.0.0.1:" + ourPort + path;
  }

  private static String key(String name) { return ourDir.resolve(name).toString(); }

  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void remoteInterpreterIsDetectedOverSsh(@TempDir Path project) {
    String output = run(0, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("id_rsa"));
    assertTrue(output.matches("(?s)\\Q" + interpreter(ourPhp) + "\\E: PHP \\d+\\.\\d+.*"), output);
    assertTrue(output.contains("Core"), output);
    assertTrue(output.contains("include path: "), output);
  }

  @Test
  void scriptRunsThroughTheRemoteInterpreter(@TempDir Path project) throws Exception {
    Path script = Files.writeString(project.resolve("hello.php"),
                                    "<?php\necho 'Hello over ssh, ' . ($argv[1] ?? 'nobody') . \"\\n\";\nexit(count($argv) + 1);\n");
    String output = run(1, "--project", project.toString(), "run", "--interpreter", interpreter(ourPhp), "--key", key("id_rsa"),
                        script.toString(), "world");
    assertTrue(output.contains("Hello over ssh, world"), output);
    assertTrue(output.contains("exit code 3"), output);
  }

  @Test
  void aKeyTheHostDoesNotKnowGetsNoInterpreter(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("other_rsa"));
    assertTrue(output.contains(interpreter(ourPhp) + ": not a PHP interpreter"), output);
    assertFalse(output.contains(": PHP "), output);
  }

  @Test
  void aMissingRemoteBinaryIsNoInterpreter(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "php-interpreter", interpreter("/usr/bin/no-such-php"), "--key", key("id_rsa"));
    assertTrue(output.contains(interpreter("/usr/bin/no-such-php") + ": not a PHP interpreter"), output);
  }

  @Test
  void composerRunsThroughTheRemoteInterpreterInAMappedFolder(@TempDir Path project) throws Exception {
    String composer = onPath("composer");
    assumeTrue(composer != null, "composer is not installed");
    String output = run(0, "--project", project.toString(), "composer", "--interpreter", interpreter(ourPhp), "--key", key("id_rsa"),
                        "--composer", composer, "--map", project + "=" + project, project.toString(),
                        "init", "--no-interaction", "--name", "acme/remote");
    assertTrue(output.contains("exit code 0"), output);
    assertTrue(Files.readString(project.resolve("composer.json")).contains("acme/remote"), output);
  }

  @Test
  void composerRefusesAFolderWithoutAPathMapping(@TempDir Path project) {
    String composer = onPath("composer");
    assumeTrue(composer != null, "composer is not installed");
    String output = run(1, "--project", project.toString(), "composer", "--interpreter", interpreter(ourPhp), "--key", key("id_rsa"),
                        "--composer", composer, project.toString(), "validate");
    assertTrue(output.contains("is not mapped to a path for interpreter"), output);
    assertFalse(Files.exists(project.resolve("composer.json")), output);
  }

  @Test
  void aPathThatIsNoSshInterpreterPathIsRefused(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "php-interpreter", "ssh://127.0.0.1", "--key", key("id_rsa"));
    assertTrue(output.contains("not an interpreter path"), output);
  }
}
