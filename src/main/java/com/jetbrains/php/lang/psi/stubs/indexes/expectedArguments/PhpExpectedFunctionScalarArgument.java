/*
 * Represents an expected argument that is a literal string or number, kept as its source text
 * together with a type string. It counts as a string when its first character is a single or
 * double quote. That choice decides how it matches an actual argument and which kind of PSI
 * element a reference builds.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionScalarArgument extends PhpExpectedFunctionArgument {
    @NotNull private final String myValue;
    @NotNull private final String myType;

    public PhpExpectedFunctionScalarArgument(
            @NotNull String value,
            int argumentIndex,
            int order,
            @Nullable String argumentSet,
            boolean isFlag,
            @NotNull String type,
            boolean isFromAttribute) {
        super(argumentIndex, order, argumentSet, isFlag, isFromAttribute);
        myValue = value;
        myType = type;
    }

    @Override
    public @NotNull String getNormalizedValue() {
        // Quoted values are rewritten with double quotes, so 'a' and "a" both normalize to "a".
        // Unquoted values such as numbers pass through unchanged.
        return StringUtil.isQuotedString(myValue) ? "\"" + StringUtil.unquoteString(myValue) + "\"" : myValue;
    }

    @Override
    public @Nullable PhpNamedElement getNamedElement(@NotNull Project project) {
        return null;
    }

    @NotNull
    @Override
    public String getValue() {
        return myValue;
    }

    @Override
    public boolean matches(@NotNull PsiElement actualArgument) {
        if (isStringLiteral()) {
            // Compares the actual argument's contents without quotes against the stored value
            // stripped of its quotes. For a non-string argument getArgumentText returns null, and
            // null never equals the unquoted text, so the match fails.
            return StringUtil.equals(getArgumentText(actualArgument), StringUtil.unquoteString(myValue));
        }
        else if (PhpPsiUtil.isOfType(actualArgument, PhpElementTypes.NUMBER)) {
            // Numbers are compared by exact text, so 1 does not match 1.0 or 0x1.
            return actualArgument.getText().equals(myValue);
        }
        return false;
    }

    @Nullable
    private static String getArgumentText(@NotNull PsiElement actualArgument) {
        if (actualArgument instanceof StringLiteralExpression stringLiteralExpression) {
            return stringLiteralExpression.getContents();
        }
        else if (PhpPsiUtil.isOfType(actualArgument, PhpTokenTypes.STRING_LITERAL)) {
            return actualArgument.getText();
        }
        return null;
    }

    @Override
    public @NotNull PsiElement createReference(Project project) {
        // Parses the stored text back into a PHP element of the matching kind, either a string
        // expression or a number.
        return isStringLiteral()
               ? PhpPsiElementFactory.createPhpPsiFromText(project, StringLiteralExpression.class, myValue)
               : PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.NUMBER, myValue);
    }

    public boolean isStringLiteral() {
        return StringUtil.startsWithChar(myValue, '\'') || StringUtil.startsWithChar(myValue, '\"');
    }

    public @NotNull String getType() {
        return myType;
    }
}
