/*
 * Adds Blade-specific element patterns for injection rules to the platform patterns.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.blade.psi.BladeInjectableText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePatterns extends PlatformPatterns {
  /**
   * Builds a pattern that matches a BladeInjectableText whose section name equals blockName.
   */
  public static BladeElementPattern bladeSection(@NotNull String blockName) {
    return new BladeElementPattern.Capture<>(new InitialPatternCondition<BladeInjectableText>(BladeInjectableText.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        // Because blockName is the receiver of equals, a text whose section name is null never
        // matches.
        return o instanceof BladeInjectableText && blockName.equals(((BladeInjectableText)o).getSectionName());
      }
    });
  }
}
