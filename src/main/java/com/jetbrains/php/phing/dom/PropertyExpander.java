package com.jetbrains.php.phing.dom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expands ${name} references in a string with the values of the property providers fed to it, in
 * the order they are found. As in Phing, the first provider that defines a property wins: once a
 * reference is replaced, later providers do not change it. Values may contain references of
 * their own, which are expanded by every provider fed so far and by later ones.
 */
public final class PropertyExpander {
  /**
   * A name is one or more characters other than '}', so "${}" is never replaced, and in "${a}b}"
   * only "${a}" is.
   */
  private static final Pattern PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)}");
  /** Bounds the expansion of values that refer to themselves. */
  private static final int MAX_PASSES = 32;

  private String myResult;
  private final List<PropertiesProvider> myProviders = new ArrayList<>();

  public PropertyExpander(@NotNull String value) {
    myResult = value;
  }

  public boolean hasPropertiesToExpand() {
    return PROPERTY_REFERENCE.matcher(myResult).find();
  }

  /** The string with every reference expanded so far. */
  public @NotNull String getResult() {
    return myResult;
  }

  public void acceptProvider(@Nullable PropertiesProvider provider) {
    if (provider == null) return;
    myProviders.add(provider);
    // Lookups are cached for this call only, so each name asks the providers once per call, even
    // across passes. A name no provider defines is cached as null.
    Map<String, String> values = new HashMap<>();
    // Each pass expands the references that the previous pass put in. For example, a = "x${b}" and
    // b = "y" give "${a}" → "x${b}" → "xy". A value that refers to itself, such as a = "x${a}",
    // grows on every pass and stops after MAX_PASSES.
    for (int pass = 0; pass < MAX_PASSES; pass++) {
      Matcher matcher = PROPERTY_REFERENCE.matcher(myResult);
      StringBuilder builder = new StringBuilder();
      boolean changed = false;
      int last = 0;
      while (matcher.find()) {
        String name = matcher.group(1);
        String value = values.computeIfAbsent(name, this::valueOf);
        // A reference that no provider defines is copied back unchanged, so a provider fed later
        // can still expand it.
        builder.append(myResult, last, matcher.start()).append(value != null ? value : matcher.group());
        changed |= value != null;
        last = matcher.end();
      }
      // Nothing was replaced in this pass, so further passes would change nothing.
      if (!changed) return;
      myResult = builder.append(myResult.substring(last)).toString();
    }
  }

  /** The value of the first provider fed so far that defines the property, or null. */
  private @Nullable String valueOf(@NotNull String name) {
    for (PropertiesProvider provider : myProviders) {
      String value = provider.getPropertyValue(name);
      if (value != null) return value;
    }
    return null;
  }
}
