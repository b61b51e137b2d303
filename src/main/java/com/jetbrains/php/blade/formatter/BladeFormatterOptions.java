/*
 * Holds Blade's custom code style settings under the name "Blade"; it declares no options of its
 * own.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class BladeFormatterOptions extends CustomCodeStyleSettings {
  protected BladeFormatterOptions(CodeStyleSettings container) {
    super("Blade", container);
  }
}
