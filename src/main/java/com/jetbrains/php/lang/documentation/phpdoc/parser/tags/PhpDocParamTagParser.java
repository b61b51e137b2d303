/*
 * Parses a param tag by handing its contents to a fresh PhpDocVarTagParser, while the node itself
 * gets the phpDocParam type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

import org.jetbrains.annotations.NotNull;

public class PhpDocParamTagParser extends PhpDocTagParser {
    @Override
    public boolean parseContents(PhpPsiBuilder builder) {
        return getBaseParser().parse(builder);
    }

    /**
     * Subclasses may override this to supply another base parser; a new instance is created on
     * each call.
     */
    protected @NotNull PhpDocVarTagParser getBaseParser() {
        return new PhpDocVarTagParser();
    }

    @Override
    public IElementType getElementType() {
        return phpDocParam;
    }
}
