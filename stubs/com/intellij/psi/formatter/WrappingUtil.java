// Stand-in for the IDE platform's WrappingUtil: turns the wrap options of the code style settings into wrap types.
package com.intellij.psi.formatter;

import com.intellij.formatting.WrapType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class WrappingUtil {
  private WrappingUtil() {
  }

  public static @NotNull WrapType getWrapType(int setting) {
    switch (setting) {
      case CommonCodeStyleSettings.WRAP_ALWAYS: return WrapType.ALWAYS;
      case CommonCodeStyleSettings.WRAP_AS_NEEDED: return WrapType.NORMAL;
      case CommonCodeStyleSettings.DO_NOT_WRAP: return WrapType.NONE;
      default: return WrapType.CHOP_DOWN_IF_LONG;
    }
  }

  public static boolean shouldWrap(int setting) { return setting != CommonCodeStyleSettings.DO_NOT_WRAP; }
}
