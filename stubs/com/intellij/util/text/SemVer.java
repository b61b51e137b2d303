// Stand-in for the IDE platform's SemVer: a semantic version (major.minor.patch).
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemVer implements Comparable<SemVer> {
  private static final Pattern VERSION = Pattern.compile("v?(\\d+)\\.(\\d+)\\.(\\d+)(?:[-+.][\\w.+-]*)?");

  private final String myRawVersion;
  private final int myMajor;
  private final int myMinor;
  private final int myPatch;

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch) {
    myRawVersion = rawVersion;
    myMajor = major;
    myMinor = minor;
    myPatch = patch;
  }

  /** The version of text like 20.11.1 or v20.11.1; null when it is not one. */
  public static @Nullable SemVer parseFromText(@Nullable String text) {
    if (text == null) return null;
    Matcher matcher = VERSION.matcher(text.trim());
    if (!matcher.matches()) return null;
    return new SemVer(text.trim(), Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
  }

  public @NotNull String getRawVersion() { return myRawVersion; }

  public int getMajor() { return myMajor; }

  public int getMinor() { return myMinor; }

  public int getPatch() { return myPatch; }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    return compareTo(new SemVer("", major, minor, patch)) >= 0;
  }

  @Override
  public int compareTo(@NotNull SemVer other) {
    if (myMajor != other.myMajor) return Integer.compare(myMajor, other.myMajor);
    if (myMinor != other.myMinor) return Integer.compare(myMinor, other.myMinor);
    return Integer.compare(myPatch, other.myPatch);
  }

  @Override
  public boolean equals(Object o) { return o instanceof SemVer other && compareTo(other) == 0; }

  @Override
  public int hashCode() { return (myMajor * 31 + myMinor) * 31 + myPatch; }

  @Override
  public String toString() { return myMajor + "." + myMinor + "." + myPatch; }
}
