/*
 * PSI element for a PHP constant declaration, built from either an AST node or a stub. The
 * namespace name and value presentation come from the green stub when one exists, otherwise from
 * the tree, so both sources must give the same result. The value is the first PSI child. Renaming
 * swaps in a name node taken from a freshly created constant reference. The doc comment is looked
 * up through the enclosing constants statement.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.stubs.PhpConstantStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConstantImpl extends PhpNamedElementImpl<PhpConstantStub> implements Constant {
    /**
     * Matches elements of the CONSTANTS element type. getDocComment uses it to climb from a
     * constant to the statement that declares it.
     */
    public static final Condition<PsiElement> CONST_STATEMENT_CONDITION = psiElement -> PhpPsiUtil.isOfType(psiElement, PhpElementTypes.CONSTANTS);
    /**
     * Caps the value presentation length built in getValuePresentationInternal.
     */
    private static final int DEFAULT_VALUE_PRESENTATION_MAX_LENGTH = 20;

    public ConstantImpl(ASTNode node) {
        super(node);
    }

    public ConstantImpl(PhpConstantStub stub) {
        super(stub, PhpStubElementTypes.CONST);
    }

    @Override
    public ItemPresentation getPresentation() {
        return PhpPresentationUtil.getConstantPresentation(this);
    }

    @Override
    @NotNull
    @NlsSafe
    public String getNamespaceName() {
        PhpConstantStub stub = getGreenStub();
        // A green stub exists only while the element is stub-backed, and reading from it avoids
        // building the tree.
        if (stub != null) {
            //noinspection ConstantConditions
            return stub.getNamespaceName();
        }
        //noinspection ConstantConditions
        return super.getNamespaceName();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        ASTNode node = getNameNode();
        // Nothing changes when there is no name node or the name is already equal. Either way the
        // same element is returned.
        if (node != null && !getName().equals(name)) {
            // The replacement name node is parsed from a new constant reference and put in place
            // of the old one under the same parent. The rest of the declaration stays as it is.
            ConstantReference refExpr = PhpPsiElementFactory.createConstantReference(getProject(), name);
            final ASTNode copyNode = refExpr.getNameNode();
            assert copyNode != null;
            ASTNode parent = node.getTreeParent();
            parent.replaceChild(node, copyNode);
        }
        return this;
    }

    @Override
    protected void accept(@NotNull final PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpConstant(this);
    }

    @Override
    public Icon getIcon() {
        return PhpIcons.CONSTANT;
    }

    @Override
    @Nullable
    public PhpPsiElement getValue() {
        return getFirstPsiChild();
    }

    @Override
    @Nullable
    public String getValuePresentation() {
        PhpConstantStub stub = getGreenStub();
        // This must match what getValuePresentationInternal produces from the tree, or stub-backed
        // and tree-backed constants would show different text.
        if (stub != null) {
            return stub.getValuePresentation();
        }

        return getValuePresentationInternal(getValue());
    }

    static String getValuePresentationInternal(@Nullable PsiElement valueElement) {
        if (valueElement == null) {
            return null;
        }

        // Lines are joined with single spaces so a multi-line value reads as one line. The result
        // is then cut to 20 characters with an ellipsis appended when longer, so a 30-character
        // value keeps its first 20 characters plus the ellipsis.
        String value = StreamEx.of(StringUtil.splitByLines(valueElement.getText())).joining(" ");
        return StringUtil.first(value, DEFAULT_VALUE_PRESENTATION_MAX_LENGTH, true);
    }

    @Override
    public boolean isCaseSensitive() {
        return true;
    }

    @Override
    public boolean isWriteAccess() {
        // A declaration defines the constant's value, so it always counts as a write.
        return true;
    }

    @Override
    @Nullable
    public PhpDocComment getDocComment() {
        // The doc comment is looked for on the enclosing CONSTANTS statement, found by climbing
        // the parents with CONST_STATEMENT_CONDITION. This lets a comment placed before the const
        // statement apply to the constant.
        return PhpPsiUtil.getDocCommentFor(this, element -> PhpPsiUtil.getParentByCondition(element, true, CONST_STATEMENT_CONDITION, GroupStatement.INSTANCEOF));
    }
}
