/*
 * Twig code style settings with three delimiter-spacing switches, all on by default, read by
 * TwigBlock when computing spacing.
 */
package com.jetbrains.twig.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class TwigFormatterOptions extends CustomCodeStyleSettings {

    public boolean SPACES_INSIDE_DELIMITERS = true;
    public boolean SPACES_INSIDE_COMMENTS_DELIMITERS = true;
    public boolean SPACES_INSIDE_VARIABLE_DELIMITERS = true;

    protected TwigFormatterOptions(CodeStyleSettings settings) {
        super("Twig", settings);
    }
}
