package com.jetbrains.php.testFramework.run;

import com.intellij.execution.ExecutionException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PhpTestFrameworkDefaultVersionDetectorTest {
  /**
   * Only parse is called in these tests, so the "--no-ansi --version" arguments are never run.
   */
  private final PhpTestFrameworkDefaultVersionDetector myDetector =
    new PhpTestFrameworkDefaultVersionDetector(new String[]{"--no-ansi", "--version"}, "Codeception", "Codeception");

  @Test
  void versionIsTheFirstDottedNumberAfterTheName() throws ExecutionException {
    assertEquals("4.1.20", myDetector.parse("Codeception PHP Testing Framework v4.1.20\n"));
    // The name matches without regard to case. The first dotted number wins, so "-dev" is cut off
    // and the later "2.2.2022" is ignored.
    assertEquals("5.0", myDetector.parse("codeception 5.0-dev, built on 2.2.2022"));
  }

  @Test
  void outputOfAnotherToolOrWithoutVersionIsRefused() {
    // Output naming another tool, or the right name with no number, throws.
    assertThrows(ExecutionException.class, () -> myDetector.parse("PHPUnit 9.5.10 by Sebastian Bergmann"));
    assertThrows(ExecutionException.class, () -> myDetector.parse("Codeception (no version)"));
  }
}
