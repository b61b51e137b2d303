// Stand-in for the IDE platform's CodeStyleConfigurable: the settings page of a language's code style.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.options.Configurable;

public interface CodeStyleConfigurable extends Configurable {
}
