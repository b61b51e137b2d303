/*
 * A string-literal part whose element is built on request from the given text and quote style,
 * using the lazy descriptor with the STRING element type.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

public class PhpStringLiteralLazyStringPartDescriptor extends PhpLazyStringPartDescriptor {
    public PhpStringLiteralLazyStringPartDescriptor(Project project, String text, boolean singleQuote) {
        super(() -> PhpPsiElementFactory.createStringLiteralExpression(project, text, singleQuote),
                StringLiteralExpression.class, PhpElementTypes.STRING);
    }
}
