package host;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * An OpenSSH server that a test class starts on a loopback port, with its own host key, an authorized key of the current user
 * (id_rsa) and a key it does not know (other_rsa). The test is skipped where sshd or ssh-keygen is missing.
 */
final class LoopbackSshd {
  final Path dir;
  final int port;
  private final Process myProcess;

  private LoopbackSshd(Path dir, int port, Process process) {
    this.dir = dir;
    this.port = port;
    myProcess = process;
  }

  static LoopbackSshd start() throws Exception {
    // A missing sshd or ssh-keygen skips the test class rather than failing it.
    assumeTrue(Files.isExecutable(Path.of("/usr/sbin/sshd")), "OpenSSH server is not installed");
    assumeTrue(onPath("ssh-keygen") != null, "ssh-keygen is not installed");
    Path dir = Files.createTempDirectory("loopback-sshd");
    exec("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir.resolve("host_key").toString());
    // "-m PEM" writes the private key in PEM form instead of ssh-keygen's default OpenSSH form;
    // the same holds for other_rsa, which authorized_keys does not list.
    exec("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", dir.resolve("id_rsa").toString());
    exec("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", dir.resolve("other_rsa").toString());
    Files.copy(dir.resolve("id_rsa.pub"), dir.resolve("authorized_keys"));
    int port;
    // Port 0 lets the system pick a free port. The socket is closed again so that sshd can bind
    // that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // StrictModes is off because sshd would otherwise check the ownership and modes of the
    // temporary folder and key files. The empty last element ends the file with a newline.
    Files.writeString(dir.resolve("sshd_config"), String.join("\n",
      "Port " + port, "ListenAddress 127.0.0.1", "HostKey " + dir.resolve("host_key"), "PidFile " + dir.resolve("sshd.pid"),
      "AuthorizedKeysFile " + dir.resolve("authorized_keys"), "PasswordAuthentication no", "PubkeyAuthentication yes",
      "KbdInteractiveAuthentication no", "UsePAM no", "StrictModes no", "PermitRootLogin prohibit-password",
      "Subsystem sftp internal-sftp", ""));
    // mkdirs gives false rather than throwing where the folder cannot be made; sshd's own
    // complaint then ends up in sshd.log.
    new File("/run/sshd").mkdirs();
    // -D keeps sshd in the foreground, so the Process is the server itself and stop() can end it.
    // -E sends its messages to sshd.log, which log() reads.
    Process sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-f", dir.resolve("sshd_config").toString(), "-E", dir.resolve("sshd.log").toString())
      .redirectErrorStream(true).start();
    LoopbackSshd server = new LoopbackSshd(dir, port, sshd);
    // The port is polled up to 100 times, 50 ms apart (about 5 seconds). After that the server is
    // returned even if it never accepted a connection.
    for (int i = 0; i < 100; i++) {
      try (Socket ignored = new Socket("127.0.0.1", port)) {
        // A connection alone is not enough: the check also needs the process to be alive, and
        // otherwise the test is skipped with sshd's log.
        assumeTrue(sshd.isAlive(), () -> "sshd did not start: " + server.log());
        return server;
      }
      catch (IOException e) {
        assumeTrue(sshd.isAlive(), () -> "sshd did not start: " + server.log());
        Thread.sleep(50);
      }
    }
    return server;
  }

  /** ssh://USER@127.0.0.1:PORT for the current user. */
  String address() {
    return "ssh://" + System.getProperty("user.name") + "@127.0.0.1:" + port;
  }

  String key(String name) { return dir.resolve(name).toString(); }

  void stop() throws InterruptedException {
    myProcess.destroy();
    myProcess.waitFor(10, TimeUnit.SECONDS);
  }

  private String log() {
    try {
      return Files.readString(dir.resolve("sshd.log"));
    }
    catch (IOException e) {
      return "(no log)";
    }
  }

  private static void exec(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), String.join(" ", command) + ": " + output);
  }

  /**
   * This gives the first executable match in PATH order, or null where none is found or PATH is
   * unset.
   */
  static String onPath(String name) {
    for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }
}
