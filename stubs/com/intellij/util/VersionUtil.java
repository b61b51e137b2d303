// Stand-in for the IDE platform's VersionUtil: finds a version in text with patterns.
package com.intellij.util;

import com.intellij.openapi.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionUtil {
  private VersionUtil() { }

  /** The version in the first group of the first pattern that matches the whole text. */
  public static @Nullable Version parseVersion(@NotNull String version, Pattern @NotNull ... patterns) {
    for (Pattern pattern : patterns) {
      Matcher matcher = pattern.matcher(version);
      if (matcher.matches() && matcher.groupCount() >= 1 && matcher.group(1) != null) {
        Version parsed = Version.parseVersion(matcher.group(1));
        if (parsed != null) return parsed;
      }
    }
    return null;
  }
}
