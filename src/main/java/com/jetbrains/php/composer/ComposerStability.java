/*
 * Classifies a Composer version string by stability and orders the levels from DEV to STABLE.
 * getStability walks that order from the least stable level and returns the first level whose
 * matches accepts the string. Because DEV is tested first, "1.0-beta-dev" gives DEV. STABLE
 * accepts exactly the strings the other four reject.
 */
package com.jetbrains.php.composer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.toLowerCase;

public enum ComposerStability {
  STABLE("stable") {
    @Override
    public boolean matches(@NotNull String version) {
      return !RC.matches(version) && !BETA.matches(version) && !ALPHA.matches(version) && !DEV.matches(version);
    }
  },
  RC("RC") {
    @Override
    public boolean matches(@NotNull String version) {
      // The RC id is upper case, so it is lowercased before the contains check. For example,
      // "1.0.0-RC1" becomes "1.0.0-rc1", which contains "rc".
      return toLowerCase(version).contains(getId().toLowerCase());
    }
  },
  BETA("beta") {
    @Override
    public boolean matches(@NotNull String version) {
      return toLowerCase(version).contains(getId());
    }
  },
  ALPHA("alpha") {
    @Override
    public boolean matches(@NotNull String version) {
      return toLowerCase(version).contains(getId());
    }
  },
  DEV("dev") {
    @Override
    public boolean matches(@NotNull String version) {
      // A "-p" substring also counts as dev, and that check is case-sensitive on the original
      // string. For example, "2.0-p1" gives DEV.
      return toLowerCase(version).contains(getId()) || version.contains("-p");
    }
  };

  /**
   * Levels from least to most stable. List positions drive getStability, getNextStabilityLevel and
   * isMoreStableThan.
   */
  private static final List<@NotNull ComposerStability> ORDERED =
    Arrays.asList(DEV, ALPHA, BETA, RC, STABLE);

  private final String myID;

  ComposerStability(String id) {
    myID = id;
  }

  /**
   * Only STABLE, the default level, needs no explicit stability flag.
   */
  public boolean needsToBeSpecified() {
    return getDefault() != this;
  }

  public abstract boolean matches(@NotNull String version);

  @NotNull
  public String getId() {
    return myID;
  }

  public static ComposerStability getDefault() {
    return STABLE;
  }

  public static ComposerStability getStability(@NotNull String version) {
    ComposerStability current = getLeastStable();
    // Trace for "1.2.0-alpha3": DEV fails, since the string has neither "dev" nor "-p", and ALPHA
    // matches, so ALPHA is returned.
    while (current != null) {
      if (current.matches(version)) {
        return current;
      }
      current = getNextStabilityLevel(current);
    }
    return getDefault();
  }

  @Nullable
  public static ComposerStability getNextStabilityLevel(ComposerStability current) {
    int currentIndex = ORDERED.indexOf(current);
    // STABLE is last and has no next level, which ends the walk in getStability. For null, indexOf
    // gives -1, so DEV is returned.
    if (currentIndex + 1 == ORDERED.size()) {
      return null;
    }
    return ORDERED.get(currentIndex + 1);
  }

  public static ComposerStability getLeastStable() {
    return ORDERED.get(0);
  }

  public static ComposerStability getMostStable() {
    return ORDERED.get(ORDERED.size() - 1);
  }

  public boolean isMoreStableThan(ComposerStability stability) {
    // Compares list positions. For example, RC (3) against BETA (2) gives true.
    return ORDERED.indexOf(this) > ORDERED.indexOf(stability);
  }
}
