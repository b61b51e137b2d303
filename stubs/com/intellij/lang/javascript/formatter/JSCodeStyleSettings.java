// Stand-in for the IDE platform's JSCodeStyleSettings: the JavaScript code style options.
package com.intellij.lang.javascript.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public class JSCodeStyleSettings extends CustomCodeStyleSettings {
  public JSCodeStyleSettings(@NotNull CodeStyleSettings container) { super("JSCodeStyleSettings", container); }
}
