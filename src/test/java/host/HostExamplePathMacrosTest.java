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

/**
 * Checks which settings attributes keep their paths as written and which go through path macros.
 */
class HostExamplePathMacrosTest {
  private static String run(int expectedCode, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedCode, code, output);
    return output;
  }

  @Test
  void registeredTestFrameworkFiltersKeepToolPathsAsWritten(@TempDir Path dir) throws Exception {
    Path settings = dir.resolve("workspace.xml");
    // The same attribute name is handled differently by element. executable_path is kept on
    // settings_by_sdk but goes through macros on "other", so the rule is per element and attribute
    // pair.
    Files.writeString(settings, "<project><component name='PhpTestFrameworkSettings'>" +
                                "<settings_by_sdk interpreter_id='php' executable_path='/p/vendor/bin/phpunit'/>" +
                                "<other executable_path='/p/x'/></component>" +
                                "<component name='BehatSettings'><behat_by_interpreter behat_path='/p/bin/behat' interpreter_id='php'/>" +
                                "</component></project>");
    String output = run(0, "path-macros", settings.toString());
    // "kept" and "macros" are padded to the same width, so the values line up in one column.
    assertTrue(output.contains("kept     settings_by_sdk@executable_path=/p/vendor/bin/phpunit"), output);
    assertTrue(output.contains("macros   settings_by_sdk@interpreter_id=php"), output);
    assertTrue(output.contains("macros   other@executable_path=/p/x"), output);
    assertTrue(output.contains("kept     behat_by_interpreter@behat_path=/p/bin/behat"), output);
    assertTrue(output.contains("macros   behat_by_interpreter@interpreter_id=php"), output);
  }

  @Test
  void remoteInterpreterAndPhpUnitPathsAreKeptAsWritten(@TempDir Path dir) throws Exception {
    Path settings = dir.resolve("php.xml");
    // Only INTERPRETER_PATH of remote_data is kept. HOST in the same element still goes through
    // macros.
    Files.writeString(settings, "<project><component name='PhpUnit'><phpunit_by_interpreter interpreter_id='r' configuration_file_path='/p/phpunit.xml'/>" +
                                "</component><component name='PhpInterpreters'><interpreters><interpreter id='r'>" +
                                "<remote_data INTERPRETER_PATH='/usr/bin/php' HOST='h'/></interpreter></interpreters></component></project>");
    String output = run(0, "path-macros", settings.toString());
    assertTrue(output.contains("kept     phpunit_by_interpreter@configuration_file_path=/p/phpunit.xml"), output);
    assertTrue(output.contains("kept     remote_data@INTERPRETER_PATH=/usr/bin/php"), output);
    assertTrue(output.contains("macros   remote_data@HOST=h"), output);
  }

  @Test
  void missingSettingsFileIsReported(@TempDir Path dir) {
    // An unreadable file gives exit code 1, not an exception.
    String output = run(1, "path-macros", dir.resolve("absent.xml").toString());
    assertTrue(output.contains("cannot read settings"), output);
  }
}
