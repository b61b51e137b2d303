/*
 * Declares the Twig template language under the id "Twig".
 */
package com.jetbrains.twig;

import com.intellij.lang.Language;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.templateLanguages.TemplateLanguage;

public final class TwigLanguage extends Language implements TemplateLanguage {
    @NlsSafe
    public static final String LANGUAGE_ID = "Twig";
    public static TwigLanguage INSTANCE = new TwigLanguage();

    /**
     * The private constructor keeps other code from making instances, so INSTANCE is the one to
     * use.
     */
    private TwigLanguage() {
        super(LANGUAGE_ID);
    }
}
