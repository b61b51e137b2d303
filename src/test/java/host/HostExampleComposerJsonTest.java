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

/** The composer.json inspections and line markers, through their registrations. */
class HostExampleComposerJsonTest {
  private static final String JSON = "{\n  \"require\": {\n    \"php\": \">=8.0\",\n    \"squizlabs/php_codesniffer\": \"^3.7\"\n  },\n" +
                                     "  \"require-dev\": {\n    \"squizlabs/php_codesniffer\": \"^3.7\"\n  }\n}\n";

  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    // The output is the assertion message, so a wrong exit code shows everything the command
    // printed.
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void aPackageRequiredTwiceIsReported(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("composer.json"), JSON);
    String output = run(1, "--project", dir.toString(), "inspect", file.toString());
    assertTrue(output.contains("composer.json:7:5: [PhpComposerDuplicatedRequirementInspection] Package squizlabs/php_codesniffer is required more than once"), output);
  }

  @Test
  void phpAndToolPackagesLeadToTheirSettings(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("composer.json"), JSON);
    String output = run(0, "--project", dir.toString(), "markers", file.toString());
    assertTrue(output.contains("3: Open the Composer settings\n4: Open the Composer settings\n7: Open the Composer settings\n3 marker(s)"), output);
  }

  @Test
  void phpUnitIsATestFrameworkPackageLikeBehat(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("composer.json"), "{\n  \"require-dev\": {\n    \"phpunit/phpunit\": \"^9.5\",\n    \"behat/behat\": \"^3.10\"\n  }\n}\n");
    String output = run(0, "--project", dir.toString(), "markers", file.toString());
    // phpunit and behat both count as test framework packages, so each gets the settings marker.
    assertTrue(output.contains("3: Open the Composer settings\n4: Open the Composer settings\n2 marker(s)"), output);
  }
}
