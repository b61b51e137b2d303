package com.jetbrains.php.debug.xdebug.options;

import com.jetbrains.php.run.PhpConfigurationOption;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The ini options the debugger starts PHP with, checked against what the real PHP with Xdebug 3 then reports. */
class XdebugConfigurationOptionsTest {
  @Test
  void xdebug3OptionsReachThePhpProcess() throws Exception {
    // Enabling debugging and coverage must merge into one xdebug.mode value, not two options.
    List<PhpConfigurationOption> options = new Xdebug3ConfigurationOptionsProvider()
      .enable().enableCoverage().addXdebugRemotePort(9123).addXdebugRemoteHost("127.0.0.1").createXdebugConfigurations();
    assertEquals("xdebug.mode", options.get(0).getName());
    assertEquals("debug,coverage", options.get(0).getValue());

    List<String> command = new ArrayList<>(List.of("php"));
    // Each option goes to PHP as its own -d name=value ini override.
    for (PhpConfigurationOption option : options) command.addAll(List.of("-d", option.getName() + "=" + option.getValue()));
    command.addAll(List.of("-r", "echo ini_get('xdebug.mode'), '|', ini_get('xdebug.client_port'), '|', ini_get('xdebug.client_host');"));
    Process php = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(php.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    // The output is the failure message, so a PHP that refuses an option shows why.
    assertEquals(0, php.waitFor(), output);
    assertEquals("debug,coverage|9123|127.0.0.1", output);
  }

  @Test
  void xdebug3HasNoModeOptionUntilOneIsAskedForAndMatchesHostOptionIgnoringCase() {
    Xdebug3ConfigurationOptionsProvider provider = new Xdebug3ConfigurationOptionsProvider();
    // A remote mode alone yields no options at all. Only enable or coverage add xdebug.mode.
    provider.addXdebugRemoteMode("req");
    assertTrue(provider.createXdebugConfigurations().isEmpty());
    // The host option name matches ignoring case, and the Xdebug 2 name is not taken as it.
    assertTrue(provider.isRemoteHostOption("XDEBUG.CLIENT_HOST"));
    assertFalse(provider.isRemoteHostOption("xdebug.remote_host"));
    // The Xdebug 2 provider keeps the remote_* names.
    assertEquals("xdebug.remote_port", new Xdebug2ConfigurationOptionsProvider().getRemotePortOptionName());
  }
}
