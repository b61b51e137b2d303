/*
 * Models the PHP language levels a project can target. Each level ties a version string, a
 * localized name and a description to the set of language features it supports. Levels are
 * declared from oldest to newest. Most levels build their feature set by copying an earlier
 * level's set and adding their own features, so checking for a feature is a single set lookup. A
 * level can be resolved from an exact version string, from a PHP version number or phpinfo data,
 * or from a project's configuration, and declaration order is used for version comparisons.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.config.PhpLanguageFeature.*;

/**
 * Declaration order is the version order that isAtLeast relies on. A new level must be appended
 * after PHP810, and it must name the previous level as its base to inherit that level's features.
 */
public enum PhpLanguageLevel {
  PHP530("5.3.0",
         PhpBundle.message("PhpLanguageLevel.5.3.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.5.3.0.short.description"),
         VAR_CONTINUE_ARGUMENT,
         VAR_BREAK_ARGUMENT,
         VAR_CONTINUE_ZERO_ARGUMENT,
         VAR_BREAK_ZERO_ARGUMENT,
         CALL_TIME_PASS_BY_REFERENCE),

  /**
   * This level is built without a base, so neither it nor any later level inherits the five
   * features listed for PHP530.
   */
  PHP540("5.4.0",
         PhpBundle.message("PhpLanguageLevel.5.4.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.5.4.0.short.description"),
         TRAITS,
         SHORT_ARRAY_SYNTAX,
         CLASS_MEMBER_ACCESS_ON_INSTANTIATION,
         ARRAY_DEREFERENCING,
         THIS_IN_CLOSURE,
         SELF_IN_CLOSURE,
         PARENT_IN_CLOSURE,
         STATIC_IN_CLOSURE,
         BINARY_LITERAL,
         LITERAL_IN_STATIC_CALL,
         BUILT_IN_WEB_SERVER),

  PHP550("5.5.0",
         PhpBundle.message("PhpLanguageLevel.5.5.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.5.5.0.short.description"),
         PHP540,
         FINALLY,
         GENERATORS,
         FOREACH_LIST,
         EMPTY_ANY_EXPRESSION,
         IMMEDIATE_DEREFERENCING,
         CLASS_NAME_CONST),

  PHP560("5.6.0",
         PhpBundle.message("PhpLanguageLevel.5.6.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.5.6.0.short.description"),
         PHP550,
         CONSTANT_SCALAR_EXPRESSIONS,
         VARIADIC_FUNCTIONS,
         ARGUMENT_UNPACKING,
         EXPONENTIATION,
         USE_FUNCTION_AND_CONST),

  /**
   * From here on the version string has only major and minor parts, so from("7.0") matches this
   * level while from("7.0.0") falls back to DEFAULT.
   */
  PHP700("7.0",
         PhpBundle.message("PhpLanguageLevel.7.0.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.7.0.0.short.description"),
         PHP560,
         RETURN_TYPES,
         SCALAR_TYPE_HINTS,
         SPACESHIP_OPERATOR,
         COALESCE_OPERATOR,
         GROUPED_USE,
         KEYWORD_NAMES,
         UNIFORM_VARIABLE_SYNTAX,
         ANONYMOUS_CLASSES),

  PHP710("7.1",
         PhpBundle.message("PhpLanguageLevel.7.1.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.7.1.0.short.description"),
         PHP700,
         RETURN_VOID,
         NULLABLES,
         ITERABLE_TYPE_HINT,
         CATCH_MULTIPLE,
         LIST_KEYS,
         LIST_ASSIGN,
         CLASS_CONSTANT_VISIBILITY,
         NEGATIVE_NUMERIC_INDICES),

  PHP720("7.2",
         PhpBundle.message("PhpLanguageLevel.7.2.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.7.2.0.short.description"),
         PHP710,
         OBJECT_TYPE_HINT,
         ABSTRACT_FUNCTION_OVERRIDE),

  PHP730("7.3",
         PhpBundle.message("PhpLanguageLevel.7.3.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.7.3.0.short.description"),
         PHP720,
         LITERAL_IN_INSTANCEOF,
         TRAILING_COMMA_IN_FUNCTION_CALL,
         FLEXIBLE_HEREDOCS),

  PHP740("7.4",
         PhpBundle.message("PhpLanguageLevel.7.4.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.7.4.0.short.description"),
         PHP730,
         TYPED_PROPERTIES,
         SPREAD_OPERATOR_IN_ARRAY,
         COALESCE_ASSIGN,
         ARROW_FUNCTION_SYNTAX,
         NUMERIC_LITERALS_SEPARATORS),

  PHP800("8.0",
         PhpBundle.message("PhpLanguageLevel.8.0.0.presentable.name"),
         PhpBundle.message("PhpLanguageLevel.8.0.0.short.description"),
         PHP740,
         UNION_TYPES,
         NAMESPACED_NAME_AS_SINGLE_TOKEN,
         NULLSAFE_DEREFERENCING,
         ABSTRACT_PRIVATE_TRAIT_METHODS,
         MIXED_TYPE_HINT,
         STATIC_RETURN_TYPE_HINT,
         TRAILING_COMMA_IN_PARAMETER_LIST,
         TRAILING_COMMA_IN_CLOSURE_USE_LIST,
         NAMED_ARGUMENTS,
         MATCH_EXPRESSION,
         THROW_EXPRESSION,
         NON_CAPTURING_CATCHES,
         CLASS_NAME_LITERAL_ON_OBJECT,
         ATTRIBUTES,
         PROPERTY_PROMOTION),

  PHP810("8.1",
    PhpBundle.message("PhpLanguageLevel.8.1.0.presentable.name"),
    PhpBundle.message("PhpLanguageLevel.8.1.0.short.description"),
    PHP800,
    ENUM_CLASSES,
    RETURN_NEVER,
    FINAL_CLASS_CONSTANTS,
    INTERSECTION_TYPES,
    READONLY_PROPERTIES,
    EXPLICIT_OCTAL_LITERAL,
    NEW_IN_INIT,
    FIRST_CLASS_CALLABLE);


  /**
   * This is the level from returns when no stored version string matches exactly.
   */
  public static final PhpLanguageLevel DEFAULT = PHP560;

  @NotNull private final String myVersionString;
  @NotNull private final String myPresentableName;
  @NotNull private final @Nls String myShortDescription;
  /**
   * Each level owns its own EnumSet, which is filled once in the constructor and not changed
   * anywhere in this enum afterwards.
   */
  @NotNull private final Set<PhpLanguageFeature> myFeatures;

  PhpLanguageLevel(final @NotNull String versionString,
                   final @NotNull String presentableName,
                   final @NotNull @Nls String shortDescription,
                   final PhpLanguageFeature @NotNull ... languageFeatures) {
    myVersionString = versionString;
    myPresentableName = presentableName;
    myShortDescription = shortDescription;
    // EnumSet.noneOf starts an empty set ordered by the feature enum; if the varargs are empty,
    // the level has no features.
    myFeatures = EnumSet.noneOf(PhpLanguageFeature.class);
    Collections.addAll(myFeatures, languageFeatures);
  }

  PhpLanguageLevel(final @NotNull String versionString,
                   final @NotNull String presentableName,
                   final @NotNull @Nls String shortDescription,
                   final @NotNull PhpLanguageLevel base,
                   final PhpLanguageFeature @NotNull ... languageFeatures) {
    myVersionString = versionString;
    myPresentableName = presentableName;
    myShortDescription = shortDescription;
    myFeatures = EnumSet.noneOf(PhpLanguageFeature.class);
    // The base's set is copied rather than shared, so each level's set is independent. The base
    // must be declared earlier, because an enum constant cannot refer to one declared below it.
    myFeatures.addAll(base.myFeatures);
    Collections.addAll(myFeatures, languageFeatures);
  }

  @NotNull
  @NlsSafe
  public String getPresentableName() {
    return myPresentableName;
  }

  @NotNull
  public String getVersionString() {
    return myVersionString;
  }

  public @NotNull @Nls String getShortDescription() {
    return myShortDescription;
  }

  /**
   * Sets accumulate through their bases, so PHP740.hasFeature(TRAITS) is true: TRAITS comes from
   * PHP540 through the chain of bases.
   */
  public boolean hasFeature(final @NotNull PhpLanguageFeature languageFeature) {
    return myFeatures.contains(languageFeature);
  }

  @NotNull
  public static PhpLanguageLevel from(final @NotNull String versionString) {
    for (PhpLanguageLevel phpLanguageVersion : values()) {
      if (phpLanguageVersion.getVersionString().equals(versionString)) {
        return phpLanguageVersion;
      }
    }
    return DEFAULT;
  }

  public static @Nullable PhpLanguageLevel parse(final @NotNull PhpInfo phpInfo) {
    return parse(phpInfo.getVersion());
  }

  /**
   * Only the first two dot-separated parts are used. "7.4.12" splits into 7, 4 and 12 and builds
   * the name PHP740, which matches that constant. "8.2.0" builds PHP820, which has no constant,
   * and "7" has too few parts, so both of these yield null.
   */
  public static @Nullable PhpLanguageLevel parse(final @NotNull String version) {
    List<String> versionComponents = StringUtil.split(version, ".");
    if (versionComponents.size() > 1) {
      String missingMinorVersion = "PHP" + versionComponents.get(0) + versionComponents.get(1) + "0";
      for (PhpLanguageLevel phpLanguageLevel : PhpLanguageLevel.values()) {
        if(phpLanguageLevel.name().equals(missingMinorVersion)) {
          return phpLanguageLevel;
        }
      }
    }
    return null;
  }

  /**
   * Compares enum ordinals, so PHP810.isAtLeast(PHP740) is true and every level is at least
   * itself.
   */
  public boolean isAtLeast(final @NotNull PhpLanguageLevel languageLevel) {
    return compareTo(languageLevel) >= 0;
  }

  /**
   * Reads the level stored in the project's PHP configuration rather than deriving it from any
   * version data.
   */
  public static @NotNull PhpLanguageLevel current(final @NotNull Project project) {
    return PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel();
  }
}
