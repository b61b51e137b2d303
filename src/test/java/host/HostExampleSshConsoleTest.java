package host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The SSH console (the registered action, its connection options and the terminal it opens) through the host's ssh-console
 * command, against an OpenSSH server this test starts on a loopback port with its own host key and an authorized key.
 */
class HostExampleSshConsoleTest {
  private static LoopbackSshd ourSshd;
  private static String ourPhp;

  /**
   * The assumption skips every test of the class when php is missing. One sshd serves all of them.
   */
  @BeforeAll
  static void startSshd() throws Exception {
    ourPhp = LoopbackSshd.onPath("php");
    assumeTrue(ourPhp != null, "php-cli is not installed");
    ourSshd = LoopbackSshd.start();
  }

  @AfterAll
  static void stopSshd() throws Exception {
    // ourSshd stays null when the assumption stopped the setup before the server started.
    if (ourSshd != null) ourSshd.stop();
  }

  private static String target() {
    return ourSshd.address();
  }

  private static String key(String name) { return ourSshd.key(name); }

  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void aCommandRunsInTheConsoleOfAnSshConfiguration(@TempDir Path project) {
    // The remote shell expands $((6*7)), so "hello-42" shows the command ran on the server and was
    // not just echoed.
    String output = run(0, "--project", project.toString(), "ssh-console", target(), "--key", key("id_rsa"), "echo", "hello-$((6*7))");
    assertTrue(output.startsWith("session: 127.0.0.1"), output);
    assertTrue(output.contains("\nhello-42\n"), output);
  }

  @Test
  void theConsoleReachesTheHostOfTheProjectsRemoteInterpreter(@TempDir Path project) {
    // The interpreter is the SSH address followed by php's path. The single quotes keep the remote
    // shell off the PHP code.
    String output = run(0, "--project", project.toString(), "ssh-console", "--interpreter", target() + ourPhp, "--key", key("id_rsa"),
                        "php", "-r", "'echo \"php-\".(6*7).\"\\n\";'");
    assertTrue(output.contains("\nphp-42\n"), output);
    // other_rsa is not an authorized key, so no session opens.
    output = run(1, "--project", project.toString(), "ssh-console", "--interpreter", target() + ourPhp, "--key", key("other_rsa"), "echo", "never");
    assertTrue(output.contains("no terminal session was opened"), output);
  }

  @Test
  void aClosedPortIsReportedAndOpensNoTerminal(@TempDir Path project) throws Exception {
    int closed;
    // Closing the socket frees the port, so the connection is refused because nothing listens
    // there.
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
    assertTrue(output.contains("dialog: [Connecting to 127.0.0.1:" + ourSshd.port + "]"), output);
    assertTrue(output.contains("no terminal session was opened"), output);
  }
}
