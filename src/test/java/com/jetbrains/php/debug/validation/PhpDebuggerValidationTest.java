package com.jetbrains.php.debug.validation;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.config.PhpInfoValidationMessage;
import com.jetbrains.php.config.PhpInfoValidationMessage.MessageType;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.validation.configuration.PhpDebugConfiguration;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PhpDebuggerValidationTest {
  private static Project project;

  @BeforeAll
  static void openProject() {
    ApplicationImpl.getOrCreate(false);
    // The project is opened over the working folder and shared by all tests.
    project = ProjectManager.getInstance().loadAndOpenProject(Path.of("."));
  }

  /** The host's validate-debugger runs the project's validation against the local PHP's built-in web server with Xdebug. */
  @Test
  void validatesLocalPhpWithXdebug() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Runs the host's validate-debugger command on port 9003 with Xdebug's debug mode, capturing
    // its output as UTF-8. A local PHP with Xdebug 3 is needed.
    int code = HostExample.run(new String[]{"validate-debugger", "--port", "9003", "-d", "xdebug.mode=debug"},
                               new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    // The captured output is the failure message, so a failed run shows what the validation
    // printed.
    assertEquals(0, code, output);
    assertTrue(output.contains("INFO: ") && output.contains("Xdebug 3."), output);
    assertFalse(output.contains("ERROR: "), output);
  }

  @Test
  void portOtherThanTheIdeSettingIsAnError() throws Exception {
    PhpProjectDebugConfiguration.State state = new PhpProjectDebugConfiguration.State();
    // The IDE listens on 9100 but the script reports 9003. The error is expected to name both
    // ports.
    state.setXDebugDebugPorts(new ArrayList<>(List.of(9100)));
    List<PhpInfoValidationMessage> messages = validate(xdebug3("9003", "debug"), state);
    assertTrue(messages.stream().anyMatch(m -> m.getType() == MessageType.ERROR && m.getText().contains("9003") && m.getText().contains("9100")),
               texts(messages));
  }

  @Test
  void privilegedOrBrokenPortAndUnknownModeAreErrors() throws Exception {
    // Port 80 and a non-numeric port are both errors. An unknown mode is an error that names the
    // mode.
    assertTrue(texts(validate(xdebug3("80", "debug"), null)).contains("ERROR"));
    assertTrue(texts(validate(xdebug3("x9003", "debug"), null)).contains("ERROR"));
    List<PhpInfoValidationMessage> messages = validate(xdebug3("9003", "debug,nonsense"), null);
    assertTrue(messages.stream().anyMatch(m -> m.getType() == MessageType.ERROR && m.getText().contains("nonsense")), texts(messages));
  }

  @Test
  void emptyOrMalformedScriptOutputIsRejected() {
    // Empty output and truncated XML both throw instead of giving a configuration.
    assertThrows(PhpWebServerValidationException.class,
                 () -> PhpWebServerEnvironmentConfiguration.parse(project, new BufferedReader(new StringReader(""))));
    assertThrows(PhpWebServerValidationException.class,
                 () -> PhpWebServerEnvironmentConfiguration.parse(project, new BufferedReader(new StringReader("<validation><debugger"))));
  }

  /**
   * Builds the XML the validation script would print for one Xdebug 3 debugger, with the port and
   * mode given.
   */
  private static String xdebug3(String port, String mode) {
    return "<validation><server server_name=\"127.0.0.1\" remote_addr=\"127.0.0.1\"/>" +
           "<debugger name=\"xdebug\" version=\"3.2.0\" zend_extension=\"1\" xdebug3_debug_mode=\"" + mode + "\" xdebug3_host=\"localhost\"" +
           " xdebug3_port=\"" + port + "\" xdebug3_autostart=\"yes\" xdebug3_start_upon_error=\"default\"/></validation>";
  }

  private static List<PhpInfoValidationMessage> validate(String scriptOutput, PhpProjectDebugConfiguration.State state) throws Exception {
    PhpWebServerEnvironmentConfiguration configuration = PhpWebServerEnvironmentConfiguration.parse(project, new BufferedReader(new StringReader(scriptOutput)));
    List<PhpDebugConfiguration> debuggers = configuration.getDebugConfigurations();
    assertEquals(1, debuggers.size());
    List<PhpInfoValidationMessage> messages = new ArrayList<>();
    debuggers.get(0).validate(messages, state, "127.0.0.1", configuration.getRemoteAddr());
    return messages;
  }

  /**
   * One "TYPE: text" line per message, used both as the assertion message and for the "ERROR"
   * checks.
   */
  private static String texts(List<PhpInfoValidationMessage> messages) {
    StringBuilder builder = new StringBuilder();
    messages.forEach(m -> builder.append(m.getType()).append(": ").append(m.getText()).append('\n'));
    return builder.toString();
  }
}
