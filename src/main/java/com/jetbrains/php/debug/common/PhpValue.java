/*
 * Base for PHP debugger values that picks a presentation from TypeInfo: booleans and null become
 * keywords, numbers numeric presentations, strings string presentations, and anything else goes to
 * an overridable default. The numeric and string variants override getType so the PHP type text
 * still shows.
 */
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.presentation.XKeywordValuePresentation;
import com.intellij.xdebugger.frame.presentation.XNumericValuePresentation;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XStringValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.jetbrains.php.debug.TypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpValue extends XValue {
  @NotNull
  protected XValuePresentation createPresentation(@NotNull String value, @Nullable final String type, @NotNull TypeInfo typeInfo) {
    if (typeInfo.isBoolean() || typeInfo.isNull()) {
      return new XKeywordValuePresentation(value);
    }
    if (typeInfo.isNumber()) {
      if (typeInfo.isFloat()) {
        // Floats whose text has no dot get ".0" appended, so "3" shows as "3.0" while "1.5" is
        // unchanged.
        value = getFixedDoublePresentation(value);
      }
      return new XNumericValuePresentation(value) {
        @Nullable
        @Override
        public String getType() {
          return type;
        }
      };
    }
    if (typeInfo.isString()) {
      return new XStringValuePresentation(value) {
        @Nullable
        @Override
        public String getType() {
          return type;
        }
      };
    }
    return defaultPresentation(value, type);
  }

  private static String getFixedDoublePresentation(String doublePresentation) {
    if (!doublePresentation.contains(".")) {
      return doublePresentation.concat(".0");
    }
    return doublePresentation;
  }

  /**
   * Hook for subclasses to render types that the checks above do not match.
   */
  protected @NotNull XValuePresentation defaultPresentation(@NotNull String value, @Nullable String type) {
    return new XRegularValuePresentation(value, type);
  }
}
