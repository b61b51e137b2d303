package host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The SSH remote interpreter through the host's php-interpreter and run commands, against an OpenSSH server this test starts on a
 * loopback port with its own host key and an authorized key of the current user.
 */
class HostExampleRemoteInterpreterTest {
  /**
   * One server is shared by all tests of the class; it is started once.
   */
  private static LoopbackSshd ourSshd;
  private static String ourPhp;

  @BeforeAll
  static void startSshd() throws Exception {
    ourPhp = LoopbackSshd.onPath("php");
    // Without php-cli the assumption skips every test of the class, and no server is started.
    assumeTrue(ourPhp != null, "php-cli is not installed");
    ourSshd = LoopbackSshd.start();
  }

  @AfterAll
  static void stopSshd() throws Exception {
    // ourSshd stays null when the start was skipped.
    if (ourSshd != null) ourSshd.stop();
  }

  private static String interpreter(String path) {
    // The interpreter path is the server address followed by a remote path; on loopback the local
    // php path is also the remote one.
    return ourSshd.address() + path;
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
  void remoteInterpreterIsDetectedOverSsh(@TempDir Path project) {
    // id_rsa is the key the server authorizes.
    String output = run(0, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("id_rsa"));
    // \Q and \E quote the address so its characters match literally; (?s) lets .* run across
    // lines.
    assertTrue(output.matches("(?s)\\Q" + interpreter(ourPhp) + "\\E: PHP \\d+\\.\\d+.*"), output);
    assertTrue(output.contains("Core"), output);
    assertTrue(output.contains("include path: "), output);
  }

  @Test
  void scriptRunsThroughTheRemoteInterpreter(@TempDir Path project) throws Exception {
    Path script = Files.writeString(project.resolve("hello.php"),
                                    "<?php\necho 'Hello over ssh, ' . ($argv[1] ?? 'nobody') . \"\\n\";\nexit(count($argv) + 1);\n");
    // "big world" stays one argument, so $argv has two entries and the script exits with 2 + 1 =
    // 3; the host then returns 1.
    String output = run(1, "--project", project.toString(), "run", "--interpreter", interpreter(ourPhp), "--key", key("id_rsa"),
                        script.toString(), "big world");
    assertTrue(output.contains("Hello over ssh, big world"), output);
    assertTrue(output.contains("exit code 3"), output);
  }

  @Test
  void aKeyTheHostDoesNotKnowGetsNoInterpreter(@TempDir Path project) {
    // other_rsa is not authorized, so the connection fails and no version is printed.
    String output = run(1, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("other_rsa"));
    assertTrue(output.contains(interpreter(ourPhp) + ": not a PHP interpreter"), output);
    assertFalse(output.contains(": PHP "), output);
  }

  @Test
  void theSavedInterpreterTakesTheKeyGiven(@TempDir Path project) throws Exception {
    run(0, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("id_rsa"));
    // The second key replaces the saved one in php.xml even though it fails; the last run with
    // id_rsa must succeed again.
    String output = run(1, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("other_rsa"));
    assertTrue(output.contains(interpreter(ourPhp) + ": not a PHP interpreter"), output);
    assertTrue(Files.readString(project.resolve(".idea/php.xml")).contains(key("other_rsa")), output);
    run(0, "--project", project.toString(), "php-interpreter", interpreter(ourPhp), "--key", key("id_rsa"));
  }

  @Test
  void aMissingRemoteBinaryIsNoInterpreter(@TempDir Path project) {
    String output = run(1, "--project", project.toString(), "php-interpreter", interpreter("/usr/bin/no-such-php"), "--key", key("id_rsa"));
    assertTrue(output.contains(interpreter("/usr/bin/no-such-php") + ": not a PHP interpreter"), output);
  }

  @Test
  void composerRunsThroughTheRemoteInterpreterInAMappedFolder(@TempDir Path project) throws Exception {
    String composer = LoopbackSshd.onPath("composer");
    assumeTrue(composer != null, "composer is not installed");
    // The mapping sends the project folder to the same path on the server, which on loopback is
    // the same folder.
    String output = run(0, "--project", project.toString(), "composer", "--interpreter", interpreter(ourPhp), "--key", key("id_rsa"),
                        "--composer", composer, "--map", project + "=" + project, project.toString(),
                        "init", "--no-interaction", "--name", "acme/remote");
    assertTrue(output.contains("exit code 0"), output);
    assertTrue(Files.readString(project.resolve("composer.json")).contains("acme/remote"), output);
  }

  @Test
  void composerRefusesAFolderWithoutAPathMapping(@TempDir Path project) {
    String composer = LoopbackSshd.onPath("composer");
    assumeTrue(composer != null, "composer is not installed");
    // Without --map the folder has no remote path, so composer is refused before it runs and
    // creates no composer.json.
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
