/*
 * PSI node for a PHP catch clause. The caught types are all direct ClassReference children, so a
 * multi-catch yields several. The exception variable is the first direct Variable child.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CatchImpl extends ControlStatementImpl implements Catch {
    public CatchImpl(final ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public Collection<ClassReference> getExceptionTypes() {
        //noinspection ConstantConditions
        return PsiTreeUtil.getChildrenOfTypeAsList(this, ClassReference.class);
    }

    @Override
    @Nullable
    public Variable getException() {
        // Only direct children are checked, so a catch clause with no variable yields null.
        return PsiTreeUtil.getChildOfType(this, Variable.class);
    }

    @Override
    protected void accept(@NotNull final PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpCatch(this);
    }
}
