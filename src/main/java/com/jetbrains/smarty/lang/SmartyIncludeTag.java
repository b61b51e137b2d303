/*
 * The Smarty `include` tag. The target file comes from the literal value of a `file` attribute, or
 * from a leading attribute without a name. That literal gives the file name, the navigation target
 * and the text offset, and a non-empty name enables file references.
 */
package com.jetbrains.smarty.lang;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.SmartyFileReferenceSet;
import com.jetbrains.smarty.lang.psi.SmartyAttribute;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyIncludeTag extends SmartyTag {
    private static final String ourTagName = "include";

    public SmartyIncludeTag(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    @NotNull
    public String getName() {
        return ourTagName;
    }

    /**
     * Treats a null element, or an element without an AST node, as not matching.
     */
    private static boolean checkType(@Nullable PsiElement element, @NotNull IElementType type) {
        if (element == null) return false;
        ASTNode node = element.getNode();
        if (node == null) return false;
        return node.getElementType() == type;
    }

    @Nullable
    private static PsiElement getStringLiteral(@NotNull PsiElement element) {
        PsiElement firstChild = element.getFirstChild();
        if (!checkType(firstChild, SmartyTokenTypes.DOUBLE_QUOTE) && !checkType(firstChild, SmartyTokenTypes.SINGLE_QUOTE)) return null;
        PsiElement nextSibling = firstChild.getNextSibling();
        if (!checkType(nextSibling, SmartyTokenTypes.STRING_LITERAL)) return null;
        PsiElement nextSibling1 = nextSibling.getNextSibling();
        if (!checkType(nextSibling1, SmartyTokenTypes.DOUBLE_QUOTE) && !checkType(nextSibling1, SmartyTokenTypes.SINGLE_QUOTE)) return null;
        if (nextSibling1.getNextSibling() == null) {
            return nextSibling;
        }
        return null;
    }

    @Nullable
    private PsiElement getNameElement(){
        PsiElement fileName = getAttributeValue("file");
        if (fileName == null) {
            for (PsiElement token : getChildren()) {
                if (token instanceof PsiWhiteSpace) {
                    // skip whitespace
                }
                else if (token instanceof SmartyAttribute && StringUtil.isEmpty(((SmartyAttribute)token).getName())) {
                    return getStringLiteral(token);
                }
                else {
                    return null;
                }
            }
            return null;
        } else {
            return getStringLiteral(fileName);
        }
    }

    @NotNull
    public String getFileName() {
        PsiElement nameElement = getNameElement();
        // Returns an empty string when no quoted literal name is found.
        return nameElement != null ? nameElement.getText() : "";
    }

    @NotNull
    public PsiElement getNavigationElement() {
        PsiElement nameElement = getNameElement();
        return nameElement != null ? nameElement : this;
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        // No references are produced when the file name is empty.
        return !StringUtil.isEmpty(getFileName()) ? new SmartyFileReferenceSet(this, null).getAllReferences() : PsiReference.EMPTY_ARRAY;
    }

    @Override
    public int getTextOffset() {
        // Uses the start of the file-name literal when there is one, so navigation lands on the
        // name rather than the tag start.
        PsiElement element = getNavigationElement();
        return element.getTextRange().getStartOffset();
    }
}
