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
 * The SSH console (the registered action, its connection options and the terminal it opens) through the host's ssh-console
 * command, against an OpenSSH server this test starts on a loopback port with its own host key and an authorized key.
 */
class HostExampleSshConsoleTest {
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

  private static String target() {
    return "ssh://" + System.getProperty("user.name") + "@127.0.0.1:" + ourPort;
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
  void aCommandRunsInTheConsoleOfAnSshConfiguration(@TempDir Path project) {
    String output = run(0, "--project", project.toString(), "ssh-console", target(), "--key", key("id_rsa"), "echo", "hello-$((6*7))");
    assertTrue(output.startsWith("session: 127.0.0.1"), output);
    assertTrue(output.contains("\nhello-42\n"), output);
  }

  @Test
  void theConsoleReachesTheHostOfTheProjectsRemoteInterpreter(@TempDir Path project) {
    String output = run(0, "--project", project.toString(), "ssh-console", "--interpreter", target() + ourPhp, "--key", key("id_rsa"),
                        "php", "-r", "'echo \"php-\".(6*7).\"\\n\";'");
    assertTrue(output.contains("\nphp-42\n"), output);
  }

  @Test
  void aClosedPortIsReportedAndOpensNoTerminal(@TempDir Path project) throws Exception {
    int closed;
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    String output = run(1, "--project", project.toString(), "ssh-console", "ssh://" + System.getProperty("user.name") + "@127.0.0.1:" + closed,
                        "--key", key("id_rsa"), "echo", "never");
    assertTrue(output.contains("dialog: [Connecting to 127.0.0.1:" + closed + "]"), output);
    assertTrue(output.contains("no terminal session was opened"), output);
    assertFalse(output.contains("never"), output);
  }

  @Test
  void aKeyTheServerDoesNotKnowOpensNoTerminal(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "ssh-console", target(), "--key", key("other_rsa"), "echo", "never");
    assertTrue(output.contains("dialog: [Connecting to 127.0.0.1:" + ourPort + "]"), output);
    assertTrue(output.contains("no terminal session was opened"), output);
  }
}
