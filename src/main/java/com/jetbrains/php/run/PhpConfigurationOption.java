/*
 * Immutable name and value pair for a PHP configuration directive, rendered as a -d command-line
 * option. CONVERTOR and convert map interpreter option data into these objects, and
 * createZendExtensionOption builds the zend_extension entry. Equality and hashing use both fields.
 */
package com.jetbrains.php.run;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpConfigurationOptionData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpConfigurationOption {
  private static final String ZEND_EXTENSION = "zend_extension";

  public static final Function<PhpConfigurationOptionData, PhpConfigurationOption> CONVERTOR =
    o -> new PhpConfigurationOption(o.getName(), o.getValue());

  private final @NotNull String myName;
  private final @NotNull String myValue;


  public PhpConfigurationOption(@NotNull String name, @NotNull String value) {
    myName = name;
    myValue = value;
  }

  /**
   * Stores the decimal text of the number; for example, 512 becomes "512".
   */
  public PhpConfigurationOption(@NotNull String name, int value) {
    myName = name;
    myValue = String.valueOf(value);
  }

  public static @NotNull PhpConfigurationOption createZendExtensionOption(@NotNull String value) {
    return new PhpConfigurationOption(ZEND_EXTENSION, value);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getValue() {
    return myValue;
  }

  /**
   * A blank or whitespace-only name yields an empty string. A blank value yields the bare flag
   * without "=". For example, name "memory_limit" with value "512M" gives "-dmemory_limit=512M",
   * and the same name with value " " gives "-dmemory_limit".
   */
  public @NotNull String getText() {
    final StringBuilder optionBuilder = new StringBuilder();
    if (!StringUtil.isEmptyOrSpaces(myName)) {
      optionBuilder.append("-d")
        .append(myName);
      if (!StringUtil.isEmptyOrSpaces(myValue)) {
        optionBuilder.append("=")
          .append(myValue);
      }
    }

    return optionBuilder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpConfigurationOption that = (PhpConfigurationOption)o;

    if (!myName.equals(that.myName)) return false;
    if (!myValue.equals(that.myValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + myValue.hashCode();
    return result;
  }

  /**
   * Returns a new mutable ArrayList in input order; an empty input gives an empty list.
   */
  public static List<PhpConfigurationOption> convert(@NotNull List<? extends PhpConfigurationOptionData> configurationOptions) {
    return configurationOptions.stream().map(CONVERTOR).collect(Collectors.toCollection(ArrayList::new));
  }
}
