package com.jetbrains.php.run;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** An ini option becomes one "-d" argument; the real php reads it back. */
class PhpConfigurationOptionTest {
  @Test
  void realPhpTakesTheOption() throws Exception {
    PhpConfigurationOption option = new PhpConfigurationOption("memory_limit", "77M");
    assertEquals("-dmemory_limit=77M", option.getText());
    // Needs a php binary on the PATH. With "-r", stdout holds only the echoed value.
    GeneralCommandLine commandLine = new GeneralCommandLine("php", option.getText(), "-r", "echo ini_get('memory_limit');");
    // Waits at most 30 seconds for php to finish.
    ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess(30_000);
    // On failure, php's stderr becomes the assertion message.
    assertEquals(0, output.getExitCode(), output.getStderr());
    assertEquals("77M", output.getStdout());
  }

  @Test
  void blankValueOrNameIsLeftOut() {
    // A blank value drops "=value" and leaves a bare flag. A blank name yields empty text, so no
    // argument is produced.
    assertEquals("-dshort_open_tag", new PhpConfigurationOption("short_open_tag", " ").getText());
    assertEquals("", new PhpConfigurationOption(" ", "1").getText());
    assertEquals("-dzend_extension=xdebug.so", PhpConfigurationOption.createZendExtensionOption("xdebug.so").getText());
  }
}
