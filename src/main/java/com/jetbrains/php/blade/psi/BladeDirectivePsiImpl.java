/*
 * General PSI element for a Blade directive, whose kind is the element type of its first child
 * token. The structural checks (to be closed, continued, continuing, closing, closes) are
 * delegated to BladeDirectiveStructureData. isToBeClosed and isContinuing also pass this element,
 * while the others pass only the kind. The parameter is found as a child element, and its text
 * drives the multiple-parameter check. A static helper picks the quote character used in parameter
 * text.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.blade.parser.BladeCompositeElement;
import com.jetbrains.php.blade.parser.BladeDirectiveStructureData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeDirectivePsiImpl extends BladeCompositeElement implements BladePsiDirective {
    public BladeDirectivePsiImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public IElementType getDirectiveElementType() {
        return getFirstChild().getNode().getElementType();
    }

    @Nullable
    @Override
    public BladePsiDirectiveParameter getParameter() {
        // Returns the first BladePsiDirectiveParameter child, or null when the directive was
        // written without one.
        return PsiTreeUtil.getChildOfType(this, BladePsiDirectiveParameter.class);
    }

    @Override
    public String toString() {
        return "BladeDirective (" + getDirectiveElementType() + ")";
    }

    @Override
    public String getName() {
        return getFirstChild().getText();
    }

    @Override
    public boolean isToBeClosed() {
        // Unlike isContinued and isClosing, this also hands over the element itself.
        return BladeDirectiveStructureData.isToBeClosed(getDirectiveElementType(), this);
    }

    @Override
    public boolean isContinued() {
        return BladeDirectiveStructureData.isContinued(getDirectiveElementType());
    }

    @Override
    public boolean continues(BladePsiDirective previousDirective) {
        return BladeDirectiveStructureData.continues(getDirectiveElementType(), previousDirective.getDirectiveElementType());
    }

    @Override
    public boolean isContinuing() {
        return BladeDirectiveStructureData.isContinuing(getDirectiveElementType(), this);
    }

    @Override
    public boolean isClosing() {
        return BladeDirectiveStructureData.isClosing(getDirectiveElementType());
    }

    @Override
    public boolean closes(BladePsiDirective previousDirective) {
        return BladeDirectiveStructureData.closes(getDirectiveElementType(), previousDirective.getDirectiveElementType());
    }

    @Override
    public boolean hasMultipleParameters() {
        BladePsiDirectiveParameter parameter = getParameter();

        if (parameter == null) {
            return false;
        }

        String text = parameter.getParameterText();

        // contains(",") is a cheap pre-check; splitHonorQuotes skips commas inside quotes, so
        // "'a,b'" yields one piece (false) while "'a', 'b'" yields two (true).
        return text != null && text.contains(",") && StringUtil.splitHonorQuotes(text, ',').size() > 1;
    }

    @Override
    public boolean isVariableProvider() {
        ASTNode firstChildNode = getNode().getFirstChildNode();

        // Checks for a missing first child, whereas getDirectiveElementType assumes one exists.
        if (firstChildNode == null) {
            return false;
        }

        IElementType firstChildElementType = firstChildNode.getElementType();

        // Only the for, foreach and forelse directive tokens count as variable providers.
        return firstChildElementType == BladeTokenTypes.FOR_DIRECTIVE ||
                firstChildElementType == BladeTokenTypes.FOREACH_DIRECTIVE ||
                firstChildElementType == BladeTokenTypes.FORELSE_DIRECTIVE;
    }

    /**
     * Returns the quotation character that occurs first in the specified directive parameter text,
     * or {@code null} if there is none.
     *
     * @param text the parameter text.
     */
    @Nullable
    public static Character guessQuoteCharacter(@NotNull String text) {
        int singleQuoteIndex = text.indexOf('\'');
        int doubleQuoteIndex = text.indexOf('\"');

        // Neither quote present gives null; e.g. "\"a\" 'b'" has double at 0 and single at 4, so
        // '"' wins below.
        if (singleQuoteIndex == -1 && doubleQuoteIndex == -1) {
            return null;
        }

        if (singleQuoteIndex == -1) {
            return '"';
        }

        if (doubleQuoteIndex == -1) {
            return '\'';
        }

        // When both are present the earlier index wins; the indexes cannot be equal because they
        // mark different characters.
        return singleQuoteIndex < doubleQuoteIndex ? '\'' : '"';
    }
}
