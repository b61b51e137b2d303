/*
 * Shared element types for Smarty files and Smarty config files. `TEMPLATE_DATA` builds the HTML
 * data view of a template: text lexed as `TEMPLATE_HTML_TEXT` stays as HTML, and every other token
 * becomes an outer range that holds a place for the Smarty code inside the HTML tree.
 */
package com.jetbrains.smarty.lang;

import com.intellij.lang.impl.TokenSequence;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.TokenList;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.templateLanguages.TemplateDataModifications;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.jetbrains.smarty.SmartyConfigLanguage;
import com.jetbrains.smarty.SmartyLanguage;

import org.jetbrains.annotations.NotNull;

public interface SmartyElementTypes {

    public static final IElementType TEMPLATE_HTML_TEXT = new SmartyElementType("SMARTY_TEMPLATE_HTML_TEXT");
    public static final IElementType OUTER_ELEMENT_TYPE = new OuterLanguageElementType("SMARTY_FRAGMENT", SmartyLanguage.INSTANCE);
    public static final TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("SMARTY_TEMPLATE_DATA", SmartyLanguage.INSTANCE, TEMPLATE_HTML_TEXT, OUTER_ELEMENT_TYPE) {
        @NotNull
        @Override
        protected TemplateDataModifications collectTemplateModifications(@NotNull CharSequence sourceCode,
                                                                         @NotNull Lexer baseLexer) {
            // Each token is checked on its own, so adjacent Smarty tokens add separate outer
            // ranges.
            TemplateDataModifications modifications = new TemplateDataModifications();
            TokenList list = TokenSequence.performLexing(sourceCode, baseLexer);
            for (int i = 0; i < list.getTokenCount(); i++) {
                if (!(list.hasType(i, TEMPLATE_HTML_TEXT))) {
                    // The second argument is true only for a tag start followed directly by a `$`,
                    // as in a variable print such as `{$x}`.
                    modifications.addOuterRange(list.getTokenRange(i), list.hasType(i, SmartyTokenTypes.START_TAG_START) && list.hasType(i+1, SmartyTokenTypes.DOLLAR));
                }
            }
            return modifications;
        }
    };
    public static final IElementType TEMPLATE_PHP_TEXT = new SmartyElementType("SMARTY_TEMPLATE_PHP_TEXT");

    public static final IFileElementType SMARTY_FILE = new IFileElementType("SNARTY_FILE", SmartyLanguage.INSTANCE);
    public static final IFileElementType SMARTY_CONFIG_FILE = new IFileElementType("SMARTY_CONFIG_FILE", SmartyConfigLanguage.INSTANCE);

    public static final IElementType SMARTY_FILE_CONTENT = new SmartyElementType("SMARTY_FILE_CONTENT");

}
