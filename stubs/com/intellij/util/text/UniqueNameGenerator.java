// Stand-in for the IDE platform's UniqueNameGenerator: a name not taken yet, made by numbering.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() { }

  /** prefix+name+suffix when the check accepts it, otherwise prefix+name+beforeNumber+N+afterNumber+suffix for the first N from 1 that it accepts. */
  public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull String prefix, @NotNull String suffix,
                                                   @NotNull String beforeNumber, @NotNull String afterNumber,
                                                   @NotNull Condition<? super String> validator) {
    String candidate = prefix + defaultName + suffix;
    if (validator.value(candidate)) return candidate;
    for (int i = 1; ; i++) {
      candidate = prefix + defaultName + beforeNumber + i + afterNumber + suffix;
      if (validator.value(candidate)) return candidate;
    }
  }
}
