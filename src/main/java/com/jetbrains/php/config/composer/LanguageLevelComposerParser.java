/*
 * Works out the lowest PHP language level that a Composer version constraint allows, falling back
 * to the project's current level when nothing can be derived. getMinRequiredLanguageLevel first
 * drops spaces that only pad operators, then splits and recurses: '|' alternatives take the lowest
 * result, and ',' or space-joined parts take the highest. A lone constraint goes to
 * parseSingleLanguageLevelInner, which strips the operator, brings the number to major.minor form
 * and picks the first PhpLanguageLevel value, in declaration order, that satisfies it.
 */
package com.jetbrains.php.config.composer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.CharFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.PhpLanguageLevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageLevelComposerParser {
  /**
   * A space right after one of these characters pads an operator rather than separating AND parts,
   * so filterUnnecessarySpaces drops it.
   */
  private static final String BEFORE_CHARS = "-,><=|!";
  /**
   * Likewise a space right before one of these characters is dropped.
   */
  private static final String AFTER_CHARS = "-,=|";

  /**
   * Null or empty input returns PhpLanguageLevel.current(project). Levels are compared by enum
   * order, so "lowest" means earliest declared.
   */
  @NotNull
  public static PhpLanguageLevel getMinRequiredLanguageLevel(@Nullable String version, @NotNull Project project) {
    PhpLanguageLevel settingsLevel = PhpLanguageLevel.current(project);
    if (StringUtil.isEmpty(version)) {
      return settingsLevel;
    }

    version = filterUnnecessarySpaces(version);

    // '|' is tested before ',' and spaces, so OR binds loosest: "^7.2, <8.0 | ^8.1" filters to
    // "^7.2,<8.0|^8.1", and each half recurses; an empty split yields the settings level.
    if (StringUtil.contains(version, "|")) {
      List<String> list = StringUtil.split(version, "|");
      PhpLanguageLevel level = list.stream().map(i -> getMinRequiredLanguageLevel(i, project)).min(Enum::compareTo).orElse(settingsLevel);
      return level;
    } else if (StringUtil.contains(version, ",")) {
      return handleLogicalAnd(version, ",", settingsLevel, project);
    }
    else if (StringUtil.containsWhitespaces(version)) {
      // logical 'AND' composer.json semantics
      return handleLogicalAnd(version, " ", settingsLevel, project);
    }
    else {
      // "require": {"php": "8.0.*"} or "require": "^8.0" cases
      final ParsedComposerLanguageLevel parsed = parseSingleLanguageLevelInner(version);
      // A constraint the parser cannot map, such as an unknown version number, falls back to the
      // settings level.
      PhpLanguageLevel level = parsed != null ? parsed.myLevel : settingsLevel;
      return level;
    }
  }


  /**
   * Result of parsing one constraint: the chosen level, whether the bound includes the named
   * version, whether an exact version without '*' was named, and the stripped operator ("", "<",
   * ">=", "~", "^" or ">").
   */
  public static class ParsedComposerLanguageLevel {
    private final PhpLanguageLevel myLevel;
    private final boolean myInclusiveHigher; // false for '<', '>' and '!=' constraints
    private final boolean myConcreteVersionSpecified;
    private final String myPrefix;

    public ParsedComposerLanguageLevel(PhpLanguageLevel level, boolean inclusiveHigher, boolean concreteVersionSpecified, String prefix) {
      myLevel = level;
      myInclusiveHigher = inclusiveHigher;
      myConcreteVersionSpecified = concreteVersionSpecified;
      myPrefix = prefix;
    }

    public PhpLanguageLevel getLevel() {
      return myLevel;
    }

    public boolean isInclusiveHigher() {
      return myInclusiveHigher;
    }

    public boolean isConcreteVersionSpecified() {
      return myConcreteVersionSpecified;
    }

    public String getPrefix() {
      return myPrefix;
    }
  }

  /**
   * Spaces are filtered first, so padded input like ">= 7.4" still parses, while any '|', ',' or
   * remaining space makes the result null.
   */
  public static ParsedComposerLanguageLevel parseSingleLanguageLevel(@Nullable String version) {
    return version != null ? parseSingleLanguageLevelInner(filterUnnecessarySpaces(version)) : null;
  }

  @Nullable
  private static ParsedComposerLanguageLevel parseSingleLanguageLevelInner(@Nullable String version) {
    if (version == null) return null;
    // Composite constraints give null here; getMinRequiredLanguageLevel splits them before calling
    // in.
    if (isSingleVersionSpecified(version)) {
      boolean inclusiveHigher = true;
      String prefix = "";
      version = StringUtil.strip(version, CharFilter.NOT_WHITESPACE_FILTER);
      // Decided before the wildcard branch removes the '*'.
      boolean concreteVersionSpecified = !version.contains("*");

      // Any upper bound, "<=" included, maps to PHP530 whatever number follows it.
      if (StringUtil.startsWithChar(version, '<')) {
        prefix = "<";
        return new ParsedComposerLanguageLevel(PhpLanguageLevel.PHP530, false, true, prefix);
      }
      else if (StringUtil.startsWith(version, ">=")) {
        prefix = ">=";
        version = version.substring(2);
      }
      else if (StringUtil.contains(version, "-")) {
        // hyphen range: take the lower bound
        version = StringUtil.split(version, "-").get(0);
        concreteVersionSpecified = false;
      }
      else if (StringUtil.contains(version, "*")) { // wildcard version
        // Example: "8.0.*" splits to "8.0." and trimEnd leaves "8.0".
        final List<String> split = StringUtil.split(version, "*");
        if (split.size() > 0) {
          version = StringUtil.trimEnd(split.get(0), ".");
        }
      }
      else if (StringUtil.startsWithChar(version, '~') || StringUtil.startsWithChar(version, '^')) {
        prefix = String.valueOf(version.charAt(0));
        version = version.substring(1);
      }
      else if (StringUtil.startsWithChar(version, '>')) {
        prefix = String.valueOf(version.charAt(0));
        version = version.substring(1);
        inclusiveHigher = false;
      }
      // Example: "^7" becomes "7" above and "7.0" here, so PhpLanguageLevel.parse gets a
      // major.minor string.
      if (!version.contains(".")) { // e.g. ^7 | ~7
        version += ".0";
      }
      // None of the branches above strip "!=", so it is still at the front; the result is the
      // first declared level not equal to the excluded one, marked non-inclusive and non-concrete.
      if (StringUtil.startsWith(version, "!=")) {
        version = version.substring(2);
        PhpLanguageLevel notLanguageLevel = PhpLanguageLevel.parse(version);
        if (notLanguageLevel != null) {

          final PhpLanguageLevel minimalRequired = ContainerUtil.find(PhpLanguageLevel.values(), level -> level.compareTo(notLanguageLevel) != 0);
          if (minimalRequired != null) {
            return new ParsedComposerLanguageLevel(minimalRequired, false, false, prefix);
          }
        }
      }

      // Declaration-order scan: ">=7.4" returns the first level at or above 7.4, ">7.4" the first
      // strictly above it; if none qualifies or the number is unknown, null is returned.
      PhpLanguageLevel requiredLevel = PhpLanguageLevel.parse(version);
      if (requiredLevel != null) {
        for (PhpLanguageLevel level : PhpLanguageLevel.values()) {
          boolean minimalRequired = inclusiveHigher ? level.compareTo(requiredLevel) >= 0 : level.compareTo(requiredLevel) > 0;
          if (minimalRequired) {
            return new ParsedComposerLanguageLevel(level, inclusiveHigher, concreteVersionSpecified, prefix);
          }
        }
      }
    }

    return null;
  }

  @NotNull
  public static String filterUnnecessarySpaces(@NotNull String version) {
    // Example: ">= 7.1 , < 8.0" becomes ">=7.1,<8.0", while ">=7.1 <8.0" keeps its space as an AND
    // separator.
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < version.length(); i++) {
      char charAt = version.charAt(i);
      if (!StringUtil.isWhiteSpace(charAt) || logicalAndSpace(version, i)) {
        result.append(charAt);
      }
    }
    return result.toString();
  }

  private static boolean logicalAndSpace(@NotNull String version, int index) {
    // The bounds checks let a space at either end of the string be judged by its one neighbour
    // only.
    return (index <= 0 || !StringUtil.containsChar(BEFORE_CHARS, version.charAt(index - 1))) &&
           (index >= version.length() - 1 || !StringUtil.containsChar(AFTER_CHARS, version.charAt(index + 1)));
  }

  private static boolean isSingleVersionSpecified(@NotNull String version) {
    return !StringUtil.contains(version, "|") && !StringUtil.contains(version, ",") && !StringUtil.containsWhitespaces(version);
  }

  private static PhpLanguageLevel handleLogicalAnd(String version, String separator, PhpLanguageLevel settingsLevel, Project project) {
    List<String> list = StringUtil.split(version, separator);
    // Every part must hold, so the highest result wins; parts recurse, so nested separators still
    // work, and an empty list yields the settings level.
    PhpLanguageLevel level = list.stream().map(i -> getMinRequiredLanguageLevel(i, project)).max(Enum::compareTo).orElse(settingsLevel);
    return level;
  }
}
