/*
 * Produces candidate identifiers from a list of name parts under an immutable combination of
 * capitalization, pluralization and word-joining style. Instances start from DEFAULT and are
 * adjusted through the with methods, each of which returns a new object and leaves the receiver
 * unchanged. generateNames turns the capitalization and pluralization settings into string
 * functions once, then applies them to every suffix of the parts list, giving one candidate per
 * qualifying starting position.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;

import java.util.List;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * PHP-specific name style.
 *
 */
public final class PhpNameStyle {
  public enum Capitalization {
    IGNORE, CAPITALIZE, DECAPITALIZE, UPPERCASE
  }

  public enum Pluralization {
    IGNORE, PLURALIZE, UNPLURALIZE
  }

  public enum Style {
    MIXED, CAMEL_CASE, SNAKE_CASE
  }

  /**
   * Ignores capitalization and pluralization and joins parts as they are; the other constants
   * derive from it by changing capitalization only.
   */
  public static final PhpNameStyle DEFAULT = new PhpNameStyle();
  public static final PhpNameStyle CAPITALIZE = DEFAULT.withCapitalization(Capitalization.CAPITALIZE);
  public static final PhpNameStyle DECAPITALIZE = DEFAULT.withCapitalization(Capitalization.DECAPITALIZE);
  public static final PhpNameStyle UPPERCASE = DEFAULT.withCapitalization(Capitalization.UPPERCASE);

  private final Capitalization myCapitalization;
  private final Pluralization myPluralization;
  private final Style myStyle;

  private PhpNameStyle() {
    this(Capitalization.IGNORE, Pluralization.IGNORE, Style.MIXED);
  }

  private PhpNameStyle(@NotNull Capitalization capitalization, @NotNull Pluralization pluralization, @NotNull Style style) {
    myCapitalization = capitalization;
    myPluralization = pluralization;
    myStyle = style;
  }

  @NotNull
  public PhpNameStyle withCapitalization(@NotNull Capitalization capitalization) {
    return new PhpNameStyle(capitalization, myPluralization, myStyle);
  }

  @NotNull
  public PhpNameStyle withPluralization(@NotNull Pluralization pluralization) {
    return new PhpNameStyle(myCapitalization, pluralization, myStyle);
  }

  @NotNull
  public PhpNameStyle withStyle(@NotNull Style style) {
    return new PhpNameStyle(myCapitalization, myPluralization, style);
  }

  /**
   * Each starting index i yields the name built from parts i to the end, so longer names come
   * first. For example, parts get, user, name in CAMEL_CASE with DECAPITALIZE give getUserName,
   * userName, name.
   */
  @NotNull
  public List<String> generateNames(@NotNull List<String> nameParts) {
    Function<String, String> capitalizer = getCapitalizer();
    Function<String, String> pluralizer = getPluralizer();

    final List<String> generatedNames = new SmartList<>();
    for (int i = 0; i < nameParts.size(); i++) {
      String firstNamePart = nameParts.get(i);
      // Parts beginning with an underscore or any non-letter cannot start a candidate, though they
      // still appear inside names started at an earlier index.
      if (firstNamePart.charAt(0) == '_' || !Character.isLetter(firstNamePart.charAt(0))) {
        continue;
      }

      String generatedName;
      switch (myStyle) {
        case CAMEL_CASE:
          // Parts equal to a lone underscore are dropped and every remaining part is capitalized
          // before the whole-name capitalizer runs, so DECAPITALIZE lowers only the first letter.
          generatedName = StreamEx.of(nameParts).skip(i).without("_")
                                  .map(StringUtil::capitalize).joining();
          generatedName = capitalizer.andThen(pluralizer).apply(generatedName);
          break;
        case SNAKE_CASE:
          // Here the capitalizer acts on each part, so UPPERCASE turns user, name into USER_NAME,
          // while pluralization applies to the joined string.
          generatedName = StreamEx.of(nameParts).skip(i).without("_").map(capitalizer).joining("_");
          generatedName = pluralizer.apply(generatedName);
          break;
        default:
          // Mixed style keeps underscore parts and the parts' own casing.
          generatedName = StreamEx.of(nameParts).skip(i).joining();
          generatedName = capitalizer.andThen(pluralizer).apply(generatedName);
          break;
      }

      // Empty results are not added.
      if (StringUtil.isNotEmpty(generatedName)) {
        generatedNames.add(generatedName);
      }
    }

    return generatedNames;
  }

  /**
   * Maps the capitalization setting to a function; IGNORE falls to the default branch and yields
   * identity.
   */
  @NotNull
  private Function<String, String> getCapitalizer() {
    switch (myCapitalization) {
      case CAPITALIZE:
        return StringUtil::capitalize;
      case DECAPITALIZE:
        return StringUtil::decapitalize;
      case UPPERCASE:
        return StringUtil::toUpperCase;
      default:
        return Function.identity();
    }
  }

  @NotNull
  private Function<String, String> getPluralizer() {
    switch (myPluralization) {
      case PLURALIZE:
        return StringUtil::pluralize;
      case UNPLURALIZE:
        return StringUtil::unpluralize;
      default:
        return Function.identity();
    }
  }
}
