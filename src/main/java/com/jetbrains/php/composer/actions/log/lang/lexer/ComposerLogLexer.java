/*
 * Adapts the generated flex lexer to the platform lexer interface.
 */
package com.jetbrains.php.composer.actions.log.lang.lexer;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

public class ComposerLogLexer extends FlexAdapter {
    public ComposerLogLexer() {
        super(new _ComposerLogLexer((Reader)null));
    }
}
