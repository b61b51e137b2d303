/*
 * Provides the IDE's member-arrangement support for PHP: it declares which entry types and
 * modifiers PHP rules may use, the default grouping rules, rule aliases and section rules, how
 * modifiers are colored in the settings UI, and the blank lines kept between rearranged entries.
 * All configuration is static and built once in the static initializer, which must fill the rule
 * lists before wrapping them in DEFAULT_SETTINGS and the serializer. The settings UI asks
 * isEnabled, getMutexes and the getSupported*Tokens methods which tokens a rule may combine. parse
 * and parseWithNew walk the PSI tree with PhpArrangementVisitor, collecting entries into a
 * PhpArrangementInfo.
 */
package com.jetbrains.php.arrangement;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.ArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.ArrangementSettingsSerializer;
import com.intellij.psi.codeStyle.arrangement.ArrangementUtil;
import com.intellij.psi.codeStyle.arrangement.DefaultArrangementSettingsSerializer;
import com.intellij.psi.codeStyle.arrangement.Rearranger;
import com.intellij.psi.codeStyle.arrangement.group.ArrangementGroupingRule;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementEntryMatcher;
import com.intellij.psi.codeStyle.arrangement.match.ArrangementSectionRule;
import com.intellij.psi.codeStyle.arrangement.match.StdArrangementEntryMatcher;
import com.intellij.psi.codeStyle.arrangement.match.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementAtomMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementCompositeMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementMatchCondition;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementColorsAware;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSectionRuleAwareSettings;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import com.intellij.psi.codeStyle.arrangement.std.CompositeArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementExtendableSettings;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementRuleAliasToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens.EntryType.*;

public class PhpRearranger
  implements Rearranger<PhpElementArrangementEntryBase>, ArrangementSectionRuleAwareSettings, ArrangementStandardSettingsAware,
             ArrangementColorsAware {

  /**
   * Entry types a rule can match on; kept in insertion order, so the types appear in the order
   * listed in the static block, and also registered as a mutex group so a rule holds at most one
   * type.
   */
  @NotNull
  private static final Set<ArrangementSettingsToken> SUPPORTED_TYPES;
  /**
   * Every modifier offered to rules; all of them are allowed when a condition has no type, and
   * getTextAttributes colors exactly these tokens like PHP keywords.
   */
  @NotNull
  private static final Set<ArrangementSettingsToken> SUPPORTED_MODIFIERS;
  /**
   * Allowed modifiers per entry type, consulted by isEnabled; INTERFACE, TRAIT and CONST have no
   * entry, so no modifier is enabled once one of those types is chosen.
   */
  @NotNull
  private static final Map<ArrangementSettingsToken, Set<ArrangementSettingsToken>> MODIFIERS_BY_TYPE = new HashMap<>();
  /**
   * Lookup key for a condition without a type; it is not in SUPPORTED_TYPES, so it never shows up
   * as a selectable type.
   */
  @NotNull
  private static final ArrangementSettingsToken
    NO_TYPE = new ArrangementSettingsToken("NO_TYPE", PhpBundle.message("no.type"));
  /**
   * Groups of tokens that exclude one another within one rule: the three visibilities and the
   * entry types.
   */
  @NotNull
  private static final Collection<Set<ArrangementSettingsToken>> MUTEXES = new ArrayList<>();

  private static final List<ArrangementGroupingRule> DEFAULT_GROUPING_RULES = new ArrayList<>();

  /**
   * Alias whose definition is public, protected and private in that order; it is registered as a
   * default alias but no default section rule refers to it.
   */
  private static final StdArrangementRuleAliasToken VISIBILITY;
  /**
   * Alias used by the default field and method rules; its six definition rules put each static
   * visibility before the plain one.
   */
  private static final StdArrangementRuleAliasToken MODIFIERS;

  private static final List<StdArrangementRuleAliasToken> DEFAULT_RULE_ALIASES = new ArrayList<>();

  /**
   * Filled by the private addRule overload during static initialization and handed out as is by
   * getDefaultMatchRules.
   */
  private static final List<ArrangementSectionRule> DEFAULT_MATCH_RULES = new ArrayList<>();

  private static final StdArrangementExtendableSettings DEFAULT_SETTINGS;

  private static final DefaultArrangementSettingsSerializer SETTINGS_SERIALIZER;

  /**
   * Builds a bare match rule, not a section rule, as alias definitions need: a single token
   * becomes one atom condition, two or more become a composite whose operands are one atom per
   * token. An empty argument list also takes the composite branch and yields a composite with no
   * operands.
   */
  private static void addMatchingRule(@NotNull List<? super StdArrangementMatchRule> rules, ArrangementSettingsToken @NotNull ... conditions) {
    if (conditions.length == 1) {
      StdArrangementMatchRule rule =
        new StdArrangementMatchRule(new StdArrangementEntryMatcher(new ArrangementAtomMatchCondition(conditions[0])));
      rules.add(rule);
    }
    else {
      ArrangementCompositeMatchCondition compositeCondition = new ArrangementCompositeMatchCondition();
      for (ArrangementSettingsToken token : conditions) {
        compositeCondition.addOperand(new ArrangementAtomMatchCondition(token));
      }
      StdArrangementMatchRule rule = new StdArrangementMatchRule(new StdArrangementEntryMatcher(compositeCondition));
      rules.add(rule);
    }
  }

  /**
   * Appends to DEFAULT_MATCH_RULES; it is only useful before DEFAULT_SETTINGS is created from that
   * list at the end of the static block.
   */
  private static void addRule(ArrangementSettingsToken @NotNull ... conditions) {
    addRule(DEFAULT_MATCH_RULES, conditions);
  }

  /**
   * Same condition building as addMatchingRule, but each rule is wrapped by
   * ArrangementSectionRule.create so it can go into a section-rule list. For example, (FIELD,
   * MODIFIERS) yields one composite condition with a FIELD atom and a MODIFIERS alias atom.
   */
  public static void addRule(@NotNull List<? super ArrangementSectionRule> rules, ArrangementSettingsToken @NotNull ... conditions) {

    if (conditions.length == 1) {
      StdArrangementMatchRule rule =
        new StdArrangementMatchRule(new StdArrangementEntryMatcher(new ArrangementAtomMatchCondition(conditions[0])));
      rules.add(ArrangementSectionRule.create(rule));
    }
    else {
      ArrangementCompositeMatchCondition compositeCondition = new ArrangementCompositeMatchCondition();
      for (ArrangementSettingsToken token : conditions) {
        compositeCondition.addOperand(new ArrangementAtomMatchCondition(token));
      }
      StdArrangementMatchRule rule = new StdArrangementMatchRule(new StdArrangementEntryMatcher(compositeCondition));
      rules.add(ArrangementSectionRule.create(rule));
    }
  }

  /**
   * Copies base into a new set before adding, so the caller's set stays unchanged;
   * concat(visibility, STATIC) gives {PUBLIC, PROTECTED, PRIVATE, STATIC} while visibility keeps
   * three tokens.
   */
  @NotNull
  private static Set<ArrangementSettingsToken> concat(@NotNull Set<? extends ArrangementSettingsToken> base,
                                                      ArrangementSettingsToken... modifiers) {
    Set<ArrangementSettingsToken> result = new HashSet<>(base);
    Collections.addAll(result, modifiers);
    return result;
  }

  /**
   * A selected token gets the scheme's selection foreground and background whatever it is.
   * Otherwise only modifiers are styled, taking the PHP keyword foreground and the keyword
   * background or, failing that, the scheme default. Types, names, order tokens and modifiers
   * whose keyword style has no foreground get null.
   */
  @Override
  public @Nullable TextAttributes getTextAttributes(@NotNull final EditorColorsScheme scheme,
                                                    @NotNull final ArrangementSettingsToken token,
                                                    final boolean selected) {
    if (selected) {
      final TextAttributes result = new TextAttributes();
      result.setForegroundColor(scheme.getColor(EditorColors.SELECTION_FOREGROUND_COLOR));
      result.setBackgroundColor(scheme.getColor(EditorColors.SELECTION_BACKGROUND_COLOR));
      return result;
    }

    if (SUPPORTED_MODIFIERS.contains(token)) {
      TextAttributes keywordAttributes = scheme.getAttributes(PhpHighlightingData.KEYWORD);
      Color foreground = keywordAttributes == null ? null : keywordAttributes.getForegroundColor();
      if (foreground != null) {
        final TextAttributes result = new TextAttributes();
        result.setForegroundColor(foreground);
        Color background = keywordAttributes.getBackgroundColor();
        result.setBackgroundColor(background == null ? scheme.getDefaultBackground() : background);
        return result;
      }
    }
    return null;
  }

  /**
   * No border color is supplied, selected or not.
   */
  @Override
  public Color getBorderColor(@NotNull EditorColorsScheme scheme, boolean selected) {
    return null;
  }

  /**
   * Returns the static list itself, not a copy.
   */
  public static List<ArrangementSectionRule> getDefaultMatchRules() {
    return DEFAULT_MATCH_RULES;
  }

  public static List<StdArrangementRuleAliasToken> getDefaultAliases() {
    return DEFAULT_RULE_ALIASES;
  }

  @NotNull
  @Override
  public ArrangementSettingsSerializer getSerializer() {
    return SETTINGS_SERIALIZER;
  }

  @Override
  public StdArrangementExtendableSettings getDefaultSettings() {
    return DEFAULT_SETTINGS;
  }

  static {
    // Insertion order here is the order of the type tokens exposed through SUPPORTED_TYPES.
    SUPPORTED_TYPES = ContainerUtil.newLinkedHashSet(
      StdArrangementTokens.EntryType.INTERFACE,
      StdArrangementTokens.EntryType.CLASS,
      StdArrangementTokens.EntryType.TRAIT,
      StdArrangementTokens.EntryType.CONST,
      StdArrangementTokens.EntryType.FIELD,
      StdArrangementTokens.EntryType.CONSTRUCTOR,
      StdArrangementTokens.EntryType.METHOD);
    SUPPORTED_MODIFIERS = ContainerUtil.newLinkedHashSet(
      StdArrangementTokens.Modifier.PUBLIC,
      StdArrangementTokens.Modifier.PROTECTED,
      StdArrangementTokens.Modifier.PRIVATE,
      StdArrangementTokens.Modifier.STATIC,
      StdArrangementTokens.Modifier.FINAL,
      StdArrangementTokens.Modifier.ABSTRACT);

    Set<ArrangementSettingsToken> visibility = ContainerUtil.newHashSet(
      StdArrangementTokens.Modifier.PUBLIC,
      StdArrangementTokens.Modifier.PROTECTED,
      StdArrangementTokens.Modifier.PRIVATE);

    // Only visibility and type tokens are exclusive; static, final and abstract can be combined
    // with anything in their type's set.
    MUTEXES.add(visibility);
    MUTEXES.add(SUPPORTED_TYPES);

    // Methods and fields share visibility plus STATIC; methods also allow FINAL and ABSTRACT,
    // constructors get visibility and FINAL but not STATIC, and classes only FINAL and ABSTRACT.
    Set<ArrangementSettingsToken> common = concat(visibility, StdArrangementTokens.Modifier.STATIC);
    MODIFIERS_BY_TYPE.put(NO_TYPE, SUPPORTED_MODIFIERS);
    MODIFIERS_BY_TYPE.put(CLASS,
                          ContainerUtil.newHashSet(StdArrangementTokens.Modifier.FINAL, StdArrangementTokens.Modifier.ABSTRACT));
    MODIFIERS_BY_TYPE.put(METHOD, concat(common,
                                         StdArrangementTokens.Modifier.FINAL,
                                         StdArrangementTokens.Modifier.ABSTRACT));
    MODIFIERS_BY_TYPE.put(CONSTRUCTOR, concat(visibility, StdArrangementTokens.Modifier.FINAL));
    MODIFIERS_BY_TYPE.put(StdArrangementTokens.EntryType.FIELD, common);


    // Default groupings: getters with setters, and dependent methods ordered depth first.
    DEFAULT_GROUPING_RULES.add(new ArrangementGroupingRule(StdArrangementTokens.Grouping.GETTERS_AND_SETTERS));
    DEFAULT_GROUPING_RULES.add(new ArrangementGroupingRule(StdArrangementTokens.Grouping.DEPENDENT_METHODS, StdArrangementTokens.Order.DEPTH_FIRST));

    // The strings are the alias identifiers; the alias rules are attached below with
    // setDefinitionRules.
    VISIBILITY = new StdArrangementRuleAliasToken("visibility");
    MODIFIERS = new StdArrangementRuleAliasToken("modifiers");

    List<StdArrangementMatchRule> matchRules = new ArrayList<>();

    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PUBLIC);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PROTECTED);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PRIVATE);
    VISIBILITY.setDefinitionRules(matchRules);
    DEFAULT_RULE_ALIASES.add(VISIBILITY);

    // A fresh list is needed because VISIBILITY keeps the previous list as its definition.
    matchRules = new ArrayList<>();
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PUBLIC, StdArrangementTokens.Modifier.STATIC);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PROTECTED, StdArrangementTokens.Modifier.STATIC);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PRIVATE, StdArrangementTokens.Modifier.STATIC);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PUBLIC);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PROTECTED);
    addMatchingRule(matchRules, StdArrangementTokens.Modifier.PRIVATE);
    MODIFIERS.setDefinitionRules(matchRules);
    DEFAULT_RULE_ALIASES.add(MODIFIERS);

    // Default section order: constants, fields split by the MODIFIERS alias, constructors, methods
    // split the same way, then traits, interfaces and classes.
    addRule(StdArrangementTokens.EntryType.CONST);
    addRule(StdArrangementTokens.EntryType.FIELD, MODIFIERS);
    addRule(StdArrangementTokens.EntryType.CONSTRUCTOR);
    addRule(StdArrangementTokens.EntryType.METHOD, MODIFIERS);
    addRule(StdArrangementTokens.EntryType.TRAIT);
    addRule(StdArrangementTokens.EntryType.INTERFACE);
    addRule(StdArrangementTokens.EntryType.CLASS);

    // Must run after every addRule call above, since it takes the filled grouping, match-rule and
    // alias lists.
    DEFAULT_SETTINGS = new StdArrangementExtendableSettings(DEFAULT_GROUPING_RULES, DEFAULT_MATCH_RULES, DEFAULT_RULE_ALIASES);
    SETTINGS_SERIALIZER = new DefaultArrangementSettingsSerializer(DEFAULT_SETTINGS);
  }

  /**
   * Name patterns, keep order and by-name order are always allowed, and so is any supported type.
   * Any other key is looked up among the modifiers allowed for the type parsed from the current
   * condition. For example, STATIC is enabled when the condition holds METHOD or FIELD but not
   * CONSTRUCTOR. With no condition, NO_TYPE applies and all six modifiers are enabled. Tokens
   * absent from every modifier set return false.
   */
  public boolean isEnabled(@NotNull ArrangementSettingsToken key, @Nullable ArrangementMatchCondition current) {
    ArrangementSettingsToken type = NO_TYPE;
    if (StdArrangementTokens.Regexp.NAME.equals(key) || StdArrangementTokens.Order.KEEP.equals(key) || StdArrangementTokens.Order.BY_NAME.equals(key)) {
      return true;
    }
    final Set<ArrangementSettingsToken> tokens;
    if (SUPPORTED_TYPES.contains(key)) {
      return true;
    }
    else {
      if (current != null) {
        type = ArrangementUtil.parseType(current);
      }
      // parseType can give null when the condition holds no type token, which falls back to the
      // unrestricted NO_TYPE set.
      if (type == null) type = NO_TYPE;
      tokens = MODIFIERS_BY_TYPE.get(type);
      return tokens != null && tokens.contains(key);

    }
  }

  @Override
  public @NotNull Collection<Set<ArrangementSettingsToken>> getMutexes() {
    return MUTEXES;
  }

  /**
   * Visits only the new child, restricted to its own text range, to build its entry. If that
   * yields nothing the result is null; otherwise the first new entry is paired with a full parse
   * of root over the given ranges.
   */
  @Override
  public Pair<PhpElementArrangementEntryBase, List<PhpElementArrangementEntryBase>> parseWithNew(
    @NotNull PsiElement root,
    @Nullable Document document, @NotNull Collection<? extends TextRange> ranges,
    @NotNull PsiElement newChild,
    @NotNull ArrangementSettings settings) {
    final PhpArrangementInfo newEntryInfo = new PhpArrangementInfo(settings.getGroupings());
    newChild.accept(new PhpArrangementVisitor(settings, newEntryInfo, document, Collections.singleton(newChild.getTextRange())));
    List<PhpElementArrangementEntryBase> newEntries = newEntryInfo.getEntries();
    return newEntries.isEmpty()
           ? null
           : Pair.create(newEntries.get(0), parse(root, document, ranges, settings));
  }

  @Override
  public @NotNull List<PhpElementArrangementEntryBase> parse(@NotNull PsiElement root,
                                                             @Nullable Document document,
                                                             @NotNull Collection<? extends TextRange> ranges,
                                                             @NotNull ArrangementSettings settings) {
    // The visitor gathers entries only within the given ranges. Group dependencies are updated
    // after the whole tree has been visited, so every collected entry is present when they are
    // computed.
    final PhpArrangementInfo info = new PhpArrangementInfo(settings.getGroupings());
    root.accept(new PhpArrangementVisitor(settings, info, document, ranges));
    info.updateGroupDependencies();
    //noinspection ConstantConditions
    return info.getEntries();
  }

  /**
   * Calculates number of blank lines between entry of the given type, immediate parent which type is specified and the previous
   * sibling.
   */
  @Override
  public int getBlankLines(@NotNull final CodeStyleSettings settings,
                           @Nullable final PhpElementArrangementEntryBase parent,
                           @Nullable final PhpElementArrangementEntryBase previous,
                           @NotNull final PhpElementArrangementEntryBase target) {
    if (previous == null) {
      // No previous sibling: no blank lines value.
      return -1;
    }
    // Fields and constants share one setting, as do methods and constructors, each with a separate
    // value inside an interface. For example, a method in an interface uses
    // BLANK_LINES_AROUND_METHOD_IN_INTERFACE, and a constant in a class uses
    // BLANK_LINES_AROUND_FIELD.
    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(PhpLanguage.INSTANCE);
    final ArrangementSettingsToken type = target.getType();
    if (FIELD.equals(type) || CONST.equals(type)) {
      // The parent type is compared by reference against the INTERFACE token; a null parent falls
      // to the non-interface setting.
      if (parent != null && parent.getType() == INTERFACE) {
        return commonSettings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE;
      }
      else {
        return commonSettings.BLANK_LINES_AROUND_FIELD;
      }
    }
    else if (METHOD.equals(type) || CONSTRUCTOR.equals(type)) {
      if (parent != null && parent.getType() == INTERFACE) {
        return commonSettings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE;
      }
      else {
        return commonSettings.BLANK_LINES_AROUND_METHOD;
      }
    }
    else if (CLASS.equals(type) || INTERFACE.equals(type) || TRAIT.equals(type)) {
      return commonSettings.BLANK_LINES_AROUND_CLASS;
    }
    else {
      // Any other entry type gets -1, the same value as when there is no previous sibling.
      return -1;
    }
  }

  /**
   * Offers overridden-methods grouping in addition to the two default groupings; the orders listed
   * with each grouping are the ones a user can pick for it.
   */
  @Override
  public @Nullable List<CompositeArrangementSettingsToken> getSupportedGroupingTokens() {
    return ContainerUtil.newArrayList(
      new CompositeArrangementSettingsToken(StdArrangementTokens.Grouping.GETTERS_AND_SETTERS),
      new CompositeArrangementSettingsToken(StdArrangementTokens.Grouping.OVERRIDDEN_METHODS,
                                            // Allow to also order grouped methods by name.
                                            StdArrangementTokens.Order.BY_NAME, StdArrangementTokens.Order.KEEP),
      new CompositeArrangementSettingsToken(StdArrangementTokens.Grouping.DEPENDENT_METHODS,
                                            StdArrangementTokens.Order.BREADTH_FIRST, StdArrangementTokens.Order.DEPTH_FIRST));
  }

  /**
   * Types and modifiers are offered as the same sets the mutex and enablement logic use, plus a
   * name pattern and keep or by-name ordering.
   */
  @Override
  public @Nullable List<CompositeArrangementSettingsToken> getSupportedMatchingTokens() {
    return ContainerUtil.newArrayList(
      new CompositeArrangementSettingsToken(StdArrangementTokens.General.TYPE, SUPPORTED_TYPES),
      new CompositeArrangementSettingsToken(StdArrangementTokens.General.MODIFIER, SUPPORTED_MODIFIERS),
      new CompositeArrangementSettingsToken(StdArrangementTokens.Regexp.NAME),
      new CompositeArrangementSettingsToken(StdArrangementTokens.General.ORDER, StdArrangementTokens.Order.KEEP,
                                            StdArrangementTokens.Order.BY_NAME)
    );
  }

  /**
   * Always throws IllegalArgumentException, with the condition's text in the message, whatever the
   * condition.
   */
  @Override
  public @NotNull ArrangementEntryMatcher buildMatcher(@NotNull ArrangementMatchCondition condition) throws IllegalArgumentException {
    throw new IllegalArgumentException("Can't build a matcher for condition " + condition);
  }
}
