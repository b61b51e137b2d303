package com.jetbrains.php.phing.dom;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Phing's boolean attributes: "true", "yes" and "on" are true, "false", "no" and "off" are false,
 * in any case. A value with a property reference is left to the build and reads as false here.
 */
public class PhingBooleanConverter extends ResolvingConverter<Boolean> {
  @NonNls private static final List<String> TRUE_VALUES = Arrays.asList("true", "yes", "on");
  @NonNls private static final List<String> FALSE_VALUES = Arrays.asList("false", "no", "off");

  @Override
  public @Nullable Boolean fromString(@Nullable String s, ConvertContext context) {
    if (s == null) return null;
    final String value = s.trim().toLowerCase(Locale.ROOT);
    if (TRUE_VALUES.contains(value)) return Boolean.TRUE;
    if (FALSE_VALUES.contains(value) || value.contains("${")) return Boolean.FALSE;
    return null;
  }

  @Override
  public @Nullable String toString(@Nullable Boolean b, ConvertContext context) {
    return b == null ? null : b.toString();
  }

  @Override
  public @NotNull Collection<Boolean> getVariants(ConvertContext context) {
    return Arrays.asList(Boolean.TRUE, Boolean.FALSE);
  }
}
