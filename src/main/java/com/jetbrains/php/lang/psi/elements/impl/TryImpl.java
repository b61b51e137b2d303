/*
 * Gives the PHP try statement its syntax-tree view: the guarded body is read as the first child
 * that is a Statement, the catch clauses as every CATCH-typed child, and the finally block as the
 * first child matching the Finally test, while accept routes visitors to the try-specific
 * callback.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TryImpl extends StatementImpl implements Try {
  public TryImpl(final ASTNode node) {
    super(node);
  }

  @Nullable
  public Statement getStatement() {
    // Takes the first Statement child, so this is null when the body is absent from the tree.
    return findChildByClass(Statement.class);
  }

  protected void accept(@NotNull final PhpElementVisitor visitor) {
    visitor.visitPhpTry(this);
  }

  @NotNull
  public Catch[] getCatchClauses() {
    // Returns an empty array, not null, when the try has no catch clauses.
    return findChildrenByType(PhpElementTypes.CATCH, Catch.class);
  }

  @Nullable
  public Finally getFinallyBlock() {
    return PhpPsiUtil.getChildByCondition(this, Finally.INSTANCEOF);
  }
}
