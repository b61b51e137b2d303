/*
 * Turns Composer version constraint strings into ComposerPackageVersion values reduced to
 * major.minor, each tagged with its constraint kind. parseAllVersions splits "|" alternatives into
 * a list. parseVersion handles one alternative: it reduces "," or space-joined conjunctions to
 * their greatest part via findMax and strips the operator prefix. Upper bounds starting with '<'
 * are dropped. parseSimpleVersion normalises the remaining text and maps wildcard and dev branches
 * to fixed labels.
 */
package com.jetbrains.php.composer.statistics;

import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.composer.LanguageLevelComposerParser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerPackageVersionParser {

  /**
   * Each pair is an input literal or prefix and the label reported in its place.
   */
  private static final String ANY_VERSION = "*";
  private static final String ANY_REPORTED = "any";
  private static final String MASTER_VERSION = "dev-master";
  private static final String MASTER_REPORTED = "master";
  private static final String BRANCH_VERSION = "dev-";
  private static final String BRANCH_REPORTED = "branch";


  @NotNull
  public static List<ComposerPackageVersion> parseAllVersions(@Nullable String version) {
    if (StringUtil.isEmptyOrSpaces(version)) {
      return ContainerUtil.emptyList();
    }
    // Filtering happens before the '|' check, so both the split and the single-version path see
    // the filtered text.
    version = LanguageLevelComposerParser.filterUnnecessarySpaces(version);

    // Each alternative is parsed on its own and rejected ones (null) are dropped. For example,
    // "^5.4|^7.0" gives 5.4 with '^' and 7.0 with '^'.
    if (StringUtil.contains(version, "|")) {
      final List<String> orVersions =
        StringUtil.split(version, "|");
      return ContainerUtil.mapNotNull(orVersions, ComposerPackageVersionParser::parseVersion);
    }
    final ComposerPackageVersion parsed = parseVersion(version);
    return parsed != null ? new SmartList<>(parsed) : ContainerUtil.emptyList();
  }

  @Nullable
  public static ComposerPackageVersion parseVersion(@Nullable String version) {
    // '|' is refused here so that OR lists are handled only by parseAllVersions.
    if (StringUtil.isEmptyOrSpaces(version) || StringUtil.contains(version, "|")) {
      return null;
    }

    // Conjunctions keep only their greatest part. For example, ">=5.4,<8.0" yields 5.4 GREATER,
    // because "<8.0" parses to null and is filtered out.
    if (StringUtil.contains(version, ",")) {
      final List<String> andVersions =
        StringUtil.split(version, ",");
      return findMax(ContainerUtil.mapNotNull(andVersions, ComposerPackageVersionParser::parseVersion));
    }

    // A blank-separated conjunction is split on single spaces only, then reduced the same way as
    // the comma case.
    if (StringUtil.containsWhitespaces(version)) {
      final List<String> andVersions =
        StringUtil.split(version, " ");
      return findMax(ContainerUtil.mapNotNull(andVersions, ComposerPackageVersionParser::parseVersion));
    }

    // Upper bounds contribute nothing to the statistics.
    if (StringUtil.startsWithChar(version, '<')) {
      return null;
    }

    // ">=" must be tested before '>', otherwise the '>' branch would take it and leave "=5.4" to
    // parse.
    if (StringUtil.startsWith(version, ">=")) {
      return parseSimpleVersion(version.substring(2), ComposerPackageVersion.PackageVersionConstraint.GREATER);
    }

    if (StringUtil.startsWithChar(version, '>')) {
      return parseSimpleVersion(version.substring(1), ComposerPackageVersion.PackageVersionConstraint.STRICT_GREATER);
    }

    if (StringUtil.startsWithChar(version, '~')) {
      return parseSimpleVersion(version.substring(1), ComposerPackageVersion.PackageVersionConstraint.NEXT_SIGNIFICANT);
    }

    if (StringUtil.startsWithChar(version, '^')) {
      return parseSimpleVersion(version.substring(1), ComposerPackageVersion.PackageVersionConstraint.NEXT_SIGNIFICANT_MINOR);
    }

    // dev-master and "dev-" branch names keep their hyphen and are treated as exact. A two-part
    // "A-B" becomes A with INTERVAL when B parses, else A with EQUAL, e.g. "1.0-2.0" gives 1.0
    // INTERVAL. Any other hyphenated form falls through to the whole-string parse below.
    if (StringUtil.contains(version, "-")) {
      if (MASTER_VERSION.equals(version) || version.startsWith(BRANCH_VERSION)) {
        return parseSimpleVersion(version, ComposerPackageVersion.PackageVersionConstraint.EQUAL);
      }
      List<String> split = StringUtil.split(version, "-");
      if (split.size() == 2) {
        ComposerPackageVersion toVersion = parseSimpleVersion(split.get(1), ComposerPackageVersion.PackageVersionConstraint.EQUAL);
        return parseSimpleVersion(
          split.get(0),
          toVersion != null ? ComposerPackageVersion.PackageVersionConstraint.INTERVAL : ComposerPackageVersion.PackageVersionConstraint.EQUAL
        );
      }
    }

    return parseSimpleVersion(version, ComposerPackageVersion.PackageVersionConstraint.EQUAL);
  }

  @Nullable
  public static ComposerPackageVersion parseSimpleVersion(@NotNull String version,
                                                          @NotNull final ComposerPackageVersion.PackageVersionConstraint constraint) {
    // Normalisation: lower-casing and dropping a leading "v" turns "V2.1" into "2.1".
    version = StringUtil.toLowerCase(version);
    version = StringUtil.trimStart(version, "v");
    if (ANY_VERSION.equals(version)) {
      return new ComposerPackageVersion(ANY_REPORTED, constraint);
    }

    if (MASTER_VERSION.equals(version)) {
      return new ComposerPackageVersion(MASTER_REPORTED, constraint);
    }

    if (version.startsWith(BRANCH_VERSION)) {
      return new ComposerPackageVersion(BRANCH_REPORTED, constraint);
    }

    // A wildcard cuts the text before it, so "5.4.*" is parsed as "5.4.". The i > 0 test leaves a
    // leading '*' as is; a bare "*" was already handled above.
    final int i = version.indexOf("*");
    if (i > 0) {
      version = version.substring(0, i);
    }

    Version parsed = Version.parseVersion(version);
    // Only major and minor are reported, so "7.2.15" becomes "7.2".
    return parsed == null ? null : new ComposerPackageVersion(parsed.major + "." + parsed.minor, constraint);
  }

  /**
   * Returns null for an empty list and the sole item for one. Otherwise a linear scan keeps the
   * earliest of equal maxima, since isGreaterThan is strict.
   */
  @Nullable
  private static ComposerPackageVersion findMax(@NotNull final List<ComposerPackageVersion> versions) {
    if (versions.size() < 2) {
      return ContainerUtil.getFirstItem(versions);
    }
    ComposerPackageVersion max = versions.get(0);
    for (int i = 1; i < versions.size(); i++) {
      final ComposerPackageVersion next = versions.get(i);
      if (next.isGreaterThan(max)) {
        max = next;
      }
    }
    return max;
  }
}
