package com.jetbrains.php.behat.steps;

import org.jetbrains.annotations.NotNull;

/**
 * Strategy that decides whether it handles a raw step pattern and rewrites it into a matchable
 * regex.
 */
public interface BehatPatternPolicy {
  boolean isApplicable(@NotNull String regex);
  @NotNull String process(@NotNull String regex);
}
