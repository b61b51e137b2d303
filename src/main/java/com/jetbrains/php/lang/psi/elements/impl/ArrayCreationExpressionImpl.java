/*
 * Implements the array literal PSI element by walking its raw child siblings. children() lazily
 * yields the PHP PSI children that follow the first child, and hash elements, parameters, indexed
 * lookup and the value stream are all built from that walk. Short syntax is detected by an opening
 * bracket as the first child, which also decides whether a name node is reported. The type comes
 * from shared type inference.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.FluentIterable;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements {@link ArrayCreationExpression} PSI
 */
public class ArrayCreationExpressionImpl extends PhpLanguageConstructImpl implements ArrayCreationExpression {

    public ArrayCreationExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor visitor) {
        visitor.visitPhpArrayCreationExpression(this);
    }

    @Override
    public boolean isShortSyntax() {
        PsiElement firstChild = getFirstChild();
        // Short syntax means the first child is an opening bracket, as in [1, 2]; the array(1, 2)
        // form starts with another token, and an element with no children is never short.
        return firstChild != null ? PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.chLBRACKET) : false;
    }

    @Override
    @NotNull
    public FluentIterable<ArrayHashElement> getHashElements() {
        final FluentIterable<ArrayHashElement> result = children(this).filter(ArrayHashElement.class);
        return result;
    }

    @NotNull
    public static FluentIterable<PhpPsiElement> children(@NotNull final ArrayCreationExpression expression) {
        // Each iterator() call restarts from the first child, so the result reflects the tree at
        // iteration time; the trailing filter drops any child that is not a PhpPsiElement, such as
        // whitespace.
        final FluentIterable<PhpPsiElement> result = new FluentIterable<PsiElement>() {
            @Override
            public Iterator<PsiElement> iterator() {
                // A one-element array holds the cursor so the anonymous iterator can move it. The
                // first child itself is never returned, because computeNext steps to the next
                // sibling before returning anything.
                final PsiElement[] child = {expression.getFirstChild()};
                if (child[0] == null) {
                    return Collections.emptyIterator();
                }
                return new AbstractIterator<PsiElement>() {
                    @Override
                    protected PsiElement computeNext() {
                        child[0] = child[0].getNextSibling();
                        if (child[0] != null) {
                            return child[0];
                        }
                        // endOfData marks the iterator as exhausted; AbstractIterator ignores the
                        // value returned after that call.
                        endOfData();
                        return child[0];
                    }
                };
            }
        }.filter(PhpPsiElement.class);
        return result;
    }

    @Override
    @NotNull
    public PhpType getType() {

        // Delegates entirely to the shared type inference and adds no logic of its own.
        PhpType result = PhpTypeInfo.getType(this);
        return result;
    }

    public static boolean isUnpackedArrayArgument(@Nullable final PsiElement value) {
        // A value counts as unpacked when its first child is the variadic operator, as in
        // ...$args; a null value never counts.
        return value != null && PhpPsiUtil.isOfType(value.getFirstChild(), PhpTokenTypes.opVARIADIC);
    }

    @Override
    public PsiElement @NotNull [] getParameters() {
        // Only key/value entries count as parameters; other PHP PSI children are left out.
        PsiElement[] result = getHashElements().toArray(ArrayHashElement.class);
        return result;
    }

    @Override
    @Nullable
    public PsiElement getParameter(int index) {
        // Negative indices give null. Otherwise the loop skips index entries and then returns the
        // next one. For example, with two entries and index 2, both entries are skipped, hasNext
        // is then false, and the result is null.
        if (index < 0) {
            return null;
        }
        final Iterator<ArrayHashElement> it = getHashElements().iterator();
        for (int i = 0; i < index; i++) {
            if (!it.hasNext()) {
                return null;
            }
            it.next();
        }
        return it.hasNext() ? it.next() : null;
    }

    @NotNull
    public Stream<? extends PhpPsiElement> values() {
        // Each child is mapped to its value: the value part for a key/value entry, otherwise its
        // first PSI child. Either can be null, so the stream may contain nulls.
        final Stream<? extends PhpPsiElement> result = children(this).stream().map(e ->
                e instanceof ArrayHashElement ? ((ArrayHashElement) e).getValue() : e.getFirstPsiChild());
        return result;
    }

    @Override
    @Nullable
    public ASTNode getNameNode() {
        // The long form reports its first AST child as the name node; the short bracket form has
        // none.
        return !isShortSyntax() ? getNode().getFirstChildNode() : null;
    }
}
