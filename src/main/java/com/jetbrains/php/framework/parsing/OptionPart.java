/*
 * Parses command-line option tokens into immutable parts that hold the option text and, when a
 * value was recognised, that value. cutOption takes tokens from the front of a list the caller
 * owns. It looks up the matching FrameworkOption by name, shortcut or value pattern to decide
 * whether the value sits in the same token, in the next token, or is absent. Equality and hashing
 * combine the inherited text with both value fields.
 */
package com.jetbrains.php.framework.parsing;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.framework.data.FrameworkOption;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionPart extends UserInputPart {
  /**
   * Shared part with empty text and no value.
   */
  public static final OptionPart EMPTY = new OptionPart("");

  @Nullable
  private final String valueText;
  /**
   * True only when built through the two-argument constructor; the one-argument form leaves it
   * false with a null value.
   */
  private final boolean hasValue;

  public OptionPart(String text) {
    this(text, false, null);
  }

  public OptionPart(String text, @NotNull String valueText) {
    this(text, true, valueText);
  }

  private OptionPart(String text,
                     boolean hasValue,
                     @Nullable String valueText) {
    super(text);
    this.valueText = valueText;
    this.hasValue = hasValue;
  }

  @Nullable
  public String getValueText() {
    return valueText;
  }

  public boolean hasValue() {
    return hasValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    OptionPart part = (OptionPart)o;

    if (hasValue != part.hasValue) return false;
    if (valueText != null ? !valueText.equals(part.valueText) : part.valueText != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (valueText != null ? valueText.hashCode() : 0);
    result = 31 * result + (hasValue ? 1 : 0);
    return result;
  }

  @NonNls
  @Override
  public String toString() {
    return "OptionPart{" +
           "valueText='" + valueText + '\'' +
           ", hasValue=" + hasValue +
           '}';
  }

  /**
   * Removes consumed tokens from parts: one for a lone option, two when the next token is its
   * separate value. If the first token does not start with a dash, the list is left untouched and
   * null is returned.
   */
  @Nullable
  public static OptionPart cutOption(List<String> parts, List<FrameworkOption> params) {
    if (parts.isEmpty()) return null;

    String option = parts.get(0);
    if (!isOption(option)) return null;

    parts.remove(0);
    FrameworkOption frameworkOption = getMatchingOption(option, params);
    if (frameworkOption == null) return new OptionPart(option);
    FrameworkOption.ValuePattern pattern = frameworkOption.getValuePattern();
    if (pattern == null) return new OptionPart(option);
    // An inline value lives inside the same token, so the pattern splits that token instead of
    // reading the next one.
    if (!pattern.hasSeparateValue()) {
      Pair<String, String> optionAndValue = pattern.parseOptionAndValue(option);
      return new OptionPart(optionAndValue.getFirst(), optionAndValue.getSecond());
    }

    if (parts.isEmpty()) return new OptionPart(option);
    String value = parts.get(0);
    // For ["--env", "prod"] with a separate-value pattern, this removes "prod" and yields option
    // --env with value prod. If the next token is "-v", it stays in the list for the next call.
    if (!isOption(value)) {
      parts.remove(0);
      return new OptionPart(option, value);
    }
    else {
      return new OptionPart(option);
    }
  }

  @Nullable
  public static FrameworkOption getMatchingOption(String part,
                                                  List<FrameworkOption> params) {
    if (part == null) return null;

    // The first match in list order wins; options without a value pattern match only by exact name
    // or shortcut.
    for (FrameworkOption param : params) {
      if (param.getValuePattern() == null) {
        if (matchByName(part, param)) return param;
      }
      else if (param.getValuePattern().matches(param, part)) {
        return param;
      }
    }
    return null;
  }

  @Nullable
  public static FrameworkOption getMatchingOptionByName(@Nullable String part,
                                                        @NotNull List<FrameworkOption> params) {
    if (part == null) return null;

    for (FrameworkOption param : params) {
      if (matchByName(part, param)) return param;
    }
    return null;
  }

  private static boolean matchByName(@NotNull String part, @NotNull FrameworkOption option) {
    return part.equals(option.getName()) || option.hasShortcut() && part.equals(option.getShortcut());
  }

  /**
   * Any token beginning with a dash counts, so a value like -5 is taken as an option rather than
   * as a separate value.
   */
  private static boolean isOption(String part) {
    return part.startsWith("-");
  }
}
