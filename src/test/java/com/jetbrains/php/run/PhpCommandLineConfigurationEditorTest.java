package com.jetbrains.php.run;

import com.intellij.openapi.options.ConfigurationException;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PhpCommandLineConfigurationEditorTest {
  @Test
  void environmentVariablesSurviveTheRoundTrip() throws ConfigurationException {
    Map<String, String> envs = new LinkedHashMap<>();
    envs.put("APP_ENV", "test");
    envs.put("EMPTY", "");
    envs.put("URL", "http://localhost/?a=b");
    // Pairs are joined by ";" in map order. A value holding "=" still parses back, so only the
    // first "=" of a pair splits name from value.
    String text = PhpCommandLineConfigurationEditor.formatEnvs(envs);
    assertEquals("APP_ENV=test;EMPTY=;URL=http://localhost/?a=b", text);
    assertEquals(envs, PhpCommandLineConfigurationEditor.parseEnvs(text));
  }

  @Test
  void blanksAreSkippedAndAPairWithoutValueIsEmpty() throws ConfigurationException {
    // The name is trimmed but the value keeps its trailing space. The blank pair is skipped, and
    // "B" without "=" maps to "".
    Map<String, String> envs = PhpCommandLineConfigurationEditor.parseEnvs(" A=1 ; ;B");
    assertEquals(Map.of("A", "1 ", "B", ""), envs);
  }

  @Test
  void aPairWithoutNameIsRefused() {
    // A pair with an empty name throws instead of being skipped.
    assertThrows(ConfigurationException.class, () -> PhpCommandLineConfigurationEditor.parseEnvs("A=1;=2"));
  }
}
