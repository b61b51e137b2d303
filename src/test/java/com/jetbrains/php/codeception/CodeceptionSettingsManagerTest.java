package com.jetbrains.php.codeception;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CodeceptionSettingsManagerTest {
  @Test
  void relativeTestPathsAreResolvedInsideTheConfigurationFolder() {
    assertEquals("/p/tests", CodeceptionSettingsManager.Configuration.concatPaths("/p", "tests"));
    // A trailing slash on the folder and a leading "./" on the path do not double the separator.
    assertEquals("/p/tests", CodeceptionSettingsManager.Configuration.concatPaths("/p/", "./tests"));
    // "." stands for the configuration folder itself.
    assertEquals("/p", CodeceptionSettingsManager.Configuration.concatPaths("/p", "."));
  }

  @Test
  void absoluteTestPathsAreKept() {
    assertEquals("/elsewhere/tests", CodeceptionSettingsManager.Configuration.concatPaths("/p", "/elsewhere/tests"));
  }
}
