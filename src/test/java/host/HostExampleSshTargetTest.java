package host;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.remote.AuthType;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration;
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
 * The SSH run target through the host's ssh-target command, against an OpenSSH server this test starts on a loopback port with its
 * own host key and an authorized key of the current user.
 */
class HostExampleSshTargetTest {
  private static LoopbackSshd ourSshd;

  @BeforeAll
  static void startSshd() throws Exception {
    ourSshd = LoopbackSshd.start();
  }

  @AfterAll
  static void stopSshd() throws Exception {
    if (ourSshd != null) ourSshd.stop();
  }

  private static String target() { return ourSshd.address(); }

  private static String key(String name) { return ourSshd.key(name); }

  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void aCommandRunsOnTheSshTarget(@TempDir Path project) {
    String output = run(0, "--project", project.toString(), "ssh-target", target(), "--key", key("id_rsa"),
                        "sh", "-c", "echo \"hello from $(whoami)\"; echo to-stderr >&2; exit 4");
    assertTrue(output.contains("Connecting to 127.0.0.1"), output);
    assertTrue(output.contains("hello from " + System.getProperty("user.name")), output);
    assertTrue(output.contains("to-stderr"), output);
    assertTrue(output.contains("exit code 4"), output);
  }

  @Test
  void anUploadedFolderLandsInATemporaryTargetFolderWhereTheCommandRuns(@TempDir Path project) throws Exception {
    Path folder = Files.createDirectories(project.resolve("app/src"));
    Files.writeString(folder.resolve("main.txt"), "uploaded content\n");
    Files.createDirectories(project.resolve("app/lib"));
    Files.writeString(project.resolve("app/lib/util.txt"), "nested\n");
    String output = run(0, "--project", project.toString(), "ssh-target", target(), "--key", key("id_rsa"),
                        "--upload", project.resolve("app").toString(), "sh", "-c", "pwd; cat src/main.txt lib/util.txt");
    assertTrue(output.matches("(?s).*uploaded \\S+app to (/tmp/intellij-target-\\w+)\n\\1\n.*"), output);
    assertTrue(output.contains("uploaded content\nnested\n"), output);
    assertTrue(output.contains("exit code 0"), output);
  }

  @Test
  void aFolderUploadedAgainGoesToTheSameTargetFolder(@TempDir Path project) throws Exception {
    Path folder = Files.createDirectories(project.resolve("again"));
    Files.writeString(folder.resolve("v.txt"), "one\n");
    String first = run(0, "--project", project.toString(), "ssh-target", target(), "--key", key("id_rsa"), "--upload", folder.toString(), "cat", "v.txt");
    Files.writeString(folder.resolve("v.txt"), "two\n");
    String second = run(0, "--project", project.toString(), "ssh-target", target(), "--key", key("id_rsa"), "--upload", folder.toString(), "cat", "v.txt");
    String firstFolder = first.replaceAll("(?s).*uploaded \\S+ to (\\S+)\n.*", "$1");
    assertTrue(firstFolder.startsWith("/tmp/intellij-target-"), first);
    assertTrue(second.contains("uploaded " + folder + " to " + firstFolder + "\n"), second);
    assertTrue(first.contains("one\n") && second.contains("two\n"), first + second);
  }

  @Test
  void aKeyTheHostDoesNotKnowFailsToConnect(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "ssh-target", target(), "--key", key("other_rsa"), "true");
    assertTrue(output.matches("(?s).*ssh target failed: .*Auth fail.*"), output);
    assertFalse(output.contains("exit code"), output);
  }

  @Test
  void aFixedLocalPortBindingIsFreedAtShutdownForTheNextRun(@TempDir Path dir) throws Exception {
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    SshTargetEnvironmentConfiguration config = new SshTargetEnvironmentConfiguration();
    config.setSshConfig(SshConfigManager.getInstance(project).register(false, "127.0.0.1", String.valueOf(ourSshd.port), null,
                        System.getProperty("user.name"), AuthType.KEY_PAIR, null, null, false, false, key("id_rsa"), null));
    int localPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      localPort = socket.getLocalPort();
    }
    for (int run = 0; run < 2; run++) {
      SshRemoteEnvironmentRequest request = new SshRemoteEnvironmentRequest(project, config);
      request.getTargetPortBindings().add(new TargetEnvironment.TargetPortBinding(localPort, ourSshd.port));
      request.prepareEnvironment(TargetProgressIndicator.EMPTY).shutdown();
    }
  }

  @Test
  void anAddressWithoutUserOrPortIsRefused(@TempDir Path project) {
    String output = run(2, "--project", project.toString(), "ssh-target", "ssh://127.0.0.1", "--key", key("id_rsa"), "true");
    assertTrue(output.contains("usage: ssh-target"), output);
  }
}
