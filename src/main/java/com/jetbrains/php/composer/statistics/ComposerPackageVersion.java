/*
 * Holds one dependency version as reported for statistics: a version string plus the kind of
 * constraint it came from. Two instances are ordered first by the parsed version number. When the
 * numbers are equal, the constraint's fixed rank breaks the tie.
 */
package com.jetbrains.php.composer.statistics;

import com.intellij.openapi.util.Version;

import org.jetbrains.annotations.NotNull;

public class ComposerPackageVersion {
  private final String myVersion;
  private final PackageVersionConstraint myConstraint;

  public ComposerPackageVersion(@NotNull final String version, @NotNull final PackageVersionConstraint constraint) {
    myVersion = version;
    myConstraint = constraint;
  }

  @NotNull
  public String getVersion() {
    return myVersion;
  }

  @NotNull
  public PackageVersionConstraint getConstraint() {
    return myConstraint;
  }

  /**
   * An unparseable receiver never wins and an unparseable argument always loses; a null from
   * Version.parseVersion marks either case. Otherwise the version numbers decide. A tie falls to
   * constraint rank, e.g. "5.4" with EQUAL (6) beats "5.4" with GREATER (2).
   */
  public boolean isGreaterThan(@NotNull final ComposerPackageVersion version) {
    final Version parsed = Version.parseVersion(myVersion);
    if (parsed == null) {
      return false;
    }
    final Version versionToCompare = Version.parseVersion(version.getVersion());
    if (versionToCompare == null) {
      return true;
    }
    int compareResult = parsed.compareTo(versionToCompare);
    if (compareResult != 0) {
      return compareResult > 0;
    }
    return myConstraint.isGreaterThan(version.getConstraint());
  }

  /**
   * The order numbers only serve as a tie-break rank in isGreaterThan. toString yields the
   * Composer operator symbol, not the constant name.
   */
  public enum PackageVersionConstraint {
    STRICT_GREATER(">", 1),
    GREATER(">=", 2),
    INTERVAL("-", 3),
    NEXT_SIGNIFICANT("~", 4),
    NEXT_SIGNIFICANT_MINOR("^", 5),
    EQUAL("=", 6);

    private final String mySymbol;
    private final int myOrder;

    PackageVersionConstraint(@NotNull final String symbol, int order) {
      mySymbol = symbol;
      myOrder = order;
    }

    public boolean isGreaterThan(@NotNull final PackageVersionConstraint constraint) {
      return myOrder > constraint.myOrder;
    }

    @Override
    public String toString() {
      return mySymbol;
    }
  }
}
