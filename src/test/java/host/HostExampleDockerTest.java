package host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The docker-interpreter command: a Docker Compose interpreter from a Compose file this test writes; no Docker engine runs here. */
class HostExampleDockerTest {
  /**
   * Prepends the project and the docker-interpreter command; the exit code is checked without the
   * output as message.
   */
  private static String run(Path project, int expectedExitCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    String[] all = new String[args.length + 3];
    all[0] = "--project";
    all[1] = project.toString();
    all[2] = "docker-interpreter";
    System.arraycopy(args, 0, all, 3, args.length);
    assertEquals(expectedExitCode, HostExample.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    return bytes.toString(StandardCharsets.UTF_8);
  }

  @Test
  void aComposeInterpreterIsReportedAndRefusedForWantOfAnEngine(@TempDir Path dir) throws Exception {
    Path compose = Files.writeString(dir.resolve("docker-compose.yml"),
                                     "version: \"3.7\"\nservices:\n  php:\n    image: php:8.2-cli\n  db:\n    image: mariadb:11\n");
    // With --exec the interpreter starts by EXEC; it is reported in full before the version check
    // fails for want of a Docker engine.
    String out = run(dir, 1, "--exec", compose.toString(), "php");
    assertTrue(out.contains("(Docker Compose, start command EXEC)"), out);
    assertTrue(out.contains("Docker Compose service: php\n"), out);
    assertTrue(out.contains("Execution Command : EXEC\n"), out);
    assertTrue(out.contains("runner: PhpDockerComposeRemoteProcessRunner\n"), out);
    assertTrue(out.contains("/usr/local/bin/php -v: No Docker engine is available"), out);
  }

  @Test
  void aServiceOfASecondComposeFileReplacesTheSavedInterpreterOfThatName(@TempDir Path dir) throws Exception {
    Path one = Files.writeString(dir.resolve("one.yml"), "services:\n  php:\n    image: php:8.2-cli\n");
    Path two = Files.writeString(dir.resolve("two.yml"), "services:\n  php:\n    image: php:8.3-cli\n");
    // Both files define a service named php; saving the second must replace the first interpreter
    // in .idea/php.xml, not add a second one.
    run(dir, 1, one.toString(), "php");
    String out = run(dir, 1, two.toString(), "php");
    assertTrue(out.contains("Docker Compose file: \"" + two + "\"\n"), out);
    String saved = Files.readString(dir.resolve(".idea/php.xml"));
    assertTrue(saved.contains(two.toString()) && !saved.contains(one.toString()), saved);
  }

  @Test
  void aComposeFileWithoutAServiceIsAUsageMistake(@TempDir Path dir) throws Exception {
    Path compose = Files.writeString(dir.resolve("compose.yaml"), "services:\n  php:\n    image: php:8.2-cli\n");
    // A Compose file with no service name is a usage error (code 2) that prints the usage text.
    assertTrue(run(dir, 2, compose.toString()).startsWith("usage: docker-interpreter"));
  }
}
