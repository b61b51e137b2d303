package com.jetbrains.php.composer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The stability Composer gives a version, read from its suffix; the least stable match wins. */
class ComposerStabilityTest {
  @Test
  void readsTheStabilityOfVersions() {
    assertEquals(ComposerStability.STABLE, ComposerStability.getStability("1.2.0"));
    assertEquals(ComposerStability.RC, ComposerStability.getStability("1.0-RC2"));
    assertEquals(ComposerStability.BETA, ComposerStability.getStability("1.2.0-beta1"));
    assertEquals(ComposerStability.ALPHA, ComposerStability.getStability("3.0.0-alpha"));
    assertEquals(ComposerStability.DEV, ComposerStability.getStability("dev-main"));
    // A version with both a beta and a dev suffix counts as DEV, the least stable of its matches.
    assertEquals(ComposerStability.DEV, ComposerStability.getStability("2.0-beta-dev"));
  }

  @Test
  void ordersTheLevels() {
    assertTrue(ComposerStability.STABLE.isMoreStableThan(ComposerStability.RC));
    // The comparison is strict, and DEV is below ALPHA.
    assertFalse(ComposerStability.DEV.isMoreStableThan(ComposerStability.ALPHA));
    // DEV is the lowest level and STABLE the highest.
    assertEquals(ComposerStability.DEV, ComposerStability.getLeastStable());
    assertEquals(ComposerStability.STABLE, ComposerStability.getMostStable());
  }
}
