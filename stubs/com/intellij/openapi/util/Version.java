// Stand-in for the IDE platform's Version: a major.minor.bugfix version number.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** Reads the leading numbers of "1.2.3..." (missing parts are 0); null when the text does not start with a number. */
  public static @Nullable Version parseVersion(@NotNull String versionString) {
    String[] parts = versionString.trim().split("[.\\-_ ]");
    int[] numbers = new int[3];
    int count = 0;
    for (String part : parts) {
      if (count == 3) break;
      int end = 0;
      while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
      if (end == 0) break;
      numbers[count++] = Integer.parseInt(part.substring(0, end));
      if (end < part.length()) break;
    }
    return count == 0 ? null : new Version(numbers[0], numbers[1], numbers[2]);
  }

  public boolean is(@Nullable Integer major) { return is(major, null); }

  public boolean is(@Nullable Integer major, @Nullable Integer minor) {
    return (major == null || this.major == major) && (minor == null || this.minor == minor);
  }

  public boolean isOrGreaterThan(int major) { return isOrGreaterThan(major, 0); }

  public boolean isOrGreaterThan(int major, int minor) { return isOrGreaterThan(major, minor, 0); }

  public boolean isOrGreaterThan(int major, int minor, int bugfix) { return compareTo(major, minor, bugfix) >= 0; }

  public boolean lessThan(int major, int minor, int bugfix) { return compareTo(major, minor, bugfix) < 0; }

  public int compareTo(int major, int minor, int bugfix) {
    if (this.major != major) return Integer.compare(this.major, major);
    if (this.minor != minor) return Integer.compare(this.minor, minor);
    return Integer.compare(this.bugfix, bugfix);
  }

  @Override
  public int compareTo(@NotNull Version other) { return compareTo(other.major, other.minor, other.bugfix); }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && v.major == major && v.minor == minor && v.bugfix == bugfix;
  }

  @Override
  public int hashCode() { return (major * 31 + minor) * 31 + bugfix; }

  @Override
  public String toString() { return major + "." + minor + "." + bugfix; }

  public boolean lessThan(int major, int minor) { return compareTo(major, minor, 0) < 0; }
}
