// Stand-in for the IDE platform's StdArrangementTokens: the standard tokens of the arrangement rules.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class StdArrangementTokens {
  private StdArrangementTokens() { }

  private static ArrangementSettingsToken token(@NotNull String id, @NotNull Set<ArrangementSettingsToken> group) {
    // Shown names are the lower-case id with spaces for underscores ("BY_NAME" gives "by name");
    // the platform reads them from its message bundle.
    ArrangementSettingsToken token = new ArrangementSettingsToken(id, id.toLowerCase().replace('_', ' '));
    group.add(token);
    return token;
  }

  public static final class General {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken TYPE = token("TYPE", ALL);
    public static final ArrangementSettingsToken MODIFIER = token("MODIFIER", ALL);
    public static final ArrangementSettingsToken ORDER = token("ORDER", ALL);
  }

  public static final class Section {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken START_SECTION = token("SECTION_START", ALL);
    public static final ArrangementSettingsToken END_SECTION = token("SECTION_END", ALL);
  }

  public static final class Regexp {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken NAME = token("NAME", ALL);
  }

  public static final class EntryType {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken NAMESPACE = token("NAMESPACE", ALL);
    public static final ArrangementSettingsToken CLASS = token("CLASS", ALL);
    public static final ArrangementSettingsToken INTERFACE = token("INTERFACE", ALL);
    public static final ArrangementSettingsToken TRAIT = token("TRAIT", ALL);
    public static final ArrangementSettingsToken CONST = token("CONST", ALL);
    public static final ArrangementSettingsToken FIELD = token("FIELD", ALL);
    public static final ArrangementSettingsToken CONSTRUCTOR = token("CONSTRUCTOR", ALL);
    public static final ArrangementSettingsToken METHOD = token("METHOD", ALL);

    public static boolean isEntryType(@NotNull ArrangementSettingsToken token) {
      return ALL.contains(token);
    }
  }

  /**
   * Only six modifiers here; the platform has more, such as package-private and volatile.
   */
  public static final class Modifier {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken PUBLIC = token("PUBLIC", ALL);
    public static final ArrangementSettingsToken PROTECTED = token("PROTECTED", ALL);
    public static final ArrangementSettingsToken PRIVATE = token("PRIVATE", ALL);
    public static final ArrangementSettingsToken STATIC = token("STATIC", ALL);
    public static final ArrangementSettingsToken FINAL = token("FINAL", ALL);
    public static final ArrangementSettingsToken ABSTRACT = token("ABSTRACT", ALL);
  }

  public static final class Grouping {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken GETTERS_AND_SETTERS = token("GETTERS_AND_SETTERS", ALL);
    public static final ArrangementSettingsToken OVERRIDDEN_METHODS = token("OVERRIDDEN_METHODS", ALL);
    public static final ArrangementSettingsToken DEPENDENT_METHODS = token("DEPENDENT_METHODS", ALL);
  }

  public static final class Order {
    private static final Set<ArrangementSettingsToken> ALL = new HashSet<>();
    public static final ArrangementSettingsToken KEEP = token("KEEP", ALL);
    public static final ArrangementSettingsToken BY_NAME = token("BY_NAME", ALL);
    public static final ArrangementSettingsToken DEPTH_FIRST = token("DEPTH_FIRST", ALL);
    public static final ArrangementSettingsToken BREADTH_FIRST = token("BREADTH_FIRST", ALL);
  }
}
