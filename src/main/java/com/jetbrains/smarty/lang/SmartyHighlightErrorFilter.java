/*
 * Error filter for Smarty view providers. It is set up with the tag-start and HTML-text tokens
 * plus the JavaScript and HTML language ids, so data-language error highlights near Smarty tokens
 * can be filtered out.
 */
package com.jetbrains.smarty.lang;

import com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.smarty.SmartyFileViewProvider;

public class SmartyHighlightErrorFilter extends TemplateLanguageErrorFilter {
    /**
     * The JavaScript language id, given as a string literal.
     */
    private static final String JS_LANG_ID = "JavaScript";
    protected SmartyHighlightErrorFilter() {
        super(TokenSet.create(SmartyTokenTypes.START_TAG_START, SmartyElementTypes.TEMPLATE_HTML_TEXT),
                SmartyFileViewProvider.class, JS_LANG_ID, HTMLLanguage.INSTANCE.getID());
    }
}
