/*
 * Models a Twig variable occurrence whose name is its own text, and resolves it to a visible
 * occurrence of the same name. RESOLVER scans the file up to the reference and keeps the first
 * same-named variable that isAvailableFromScopeOf accepts. A scope is the nearest enclosing for or
 * with statement, or else the file. Rules for for loops, with blocks and with-only blocks decide
 * whether outer names reach inside those scopes. isReferenceTo, isEquivalentTo and isWriteAccess
 * add name checks on top of the base reference.
 */
package com.jetbrains.twig.elements;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigVariableReference extends TwigPsiReference {
  public TwigVariableReference(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Returns the replacement, and callers must continue with that element.
    return this.replace(TwigElementFactory.createVariable(getProject(), name));
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return this;
  }

  // Resolves to the first preceding variable with the same name that is visible from the reference's scope
  private static final ResolveCache.PolyVariantResolver<TwigPsiReference> RESOLVER = (expression, incompleteCode) -> {
    Collection<PsiElement> myDeclarations = new LinkedList<>();
    TwigVariableReference target = ObjectUtils.tryCast(expression, TwigVariableReference.class);
    if (target == null) return ResolveResult.EMPTY_ARRAY;
    // The reference itself is also reached, and it is always visible to itself, so a name with no
    // earlier visible occurrence resolves to itself. The first match stops the scan, so the
    // earliest visible occurrence wins.
    PsiTreeUtil.processElements(expression.getContainingFile(),
                    psiElement -> {
                      if (expression.getTextRange().getStartOffset() < psiElement.getTextRange().getStartOffset()) {
                        return false;
                      }
                      TwigVariableReference variable = ObjectUtils.tryCast(psiElement, TwigVariableReference.class);
                      if (variable != null && Objects.equals(variable.getName(), expression.getName())) {
                        if (variable.isAvailableFromScopeOf(target)) {
                          myDeclarations.add(variable);
                          return false;
                        }
                        return true;
                      }
                      return true;
                    });
    return PsiElementResolveResult.createResults(myDeclarations);
  };

  @Override
  ResolveCache.PolyVariantResolver<TwigPsiReference> getReferenceResolver() {
    return RESOLVER;
  }

  /**
   * Here, this is the candidate declaration and another is the reference. Example: a candidate at
   * file level and a read in a loop that doesn't declare the name give the scopes file and loop;
   * the file contains the loop, so the candidate is visible.
   */
  private boolean isAvailableFromScopeOf(@NotNull TwigVariableReference another) {
    if (this == another) {
      return true;
    }
    PsiElement thisScope = findScopeRootElement(this);
    PsiElement anotherScope = findScopeRootElement(another);
    if (thisScope == anotherScope) {
      return true;
    }
    // A candidate in a scope nested inside the reference's scope is hidden.
    if (PsiTreeUtil.isAncestor(anotherScope, thisScope, false)) {
      return false;
    }
    boolean isAnotherDeclaredAsForTagItem = isDeclaredAsForTagItem(anotherScope, another);
    boolean anotherHasOnlyKeyword = (anotherScope instanceof TwigWithStatement) ? ((TwigWithStatement)anotherScope).hasOnly() : false;
    if (isAnotherDeclaredAsForTagItem || anotherHasOnlyKeyword) {
      return false;
    }
    else if (anotherScope instanceof TwigWithStatement) {
      // Inside a plain with block, a write never sees outer names. A read sees them only when the
      // last preceding occurrence of the name lies outside this with statement.
      if (another.isWriteAccess()) {
        return false;
      }
      PsiElement lastWriteInstruction = getLastWriteInstruction(another);
      return lastWriteInstruction == null || findScopeRootElement(lastWriteInstruction) != anotherScope;
    }
    return PsiTreeUtil.isAncestor(thisScope, anotherScope, false);
  }

  private static boolean isDeclaredAsForTagItem(@NotNull PsiElement scope, @NotNull TwigPsiReference variable) {
    TwigForStatement forStatement = ObjectUtils.tryCast(scope, TwigForStatement.class);
    return forStatement != null && forStatement.getItemVariables().stream().anyMatch(v -> Objects.equals(v.getName(), variable.getName()));
  }

  private static @NotNull PsiElement findScopeRootElement(@NotNull PsiElement psiElement) {
    TwigStatement parent = PsiTreeUtil.getParentOfType(psiElement, TwigForStatement.class, TwigWithStatement.class);
    PsiElement element = (parent == null) ? psiElement.getContainingFile() : parent;
    return element;
  }

  /**
   * Returns the last same-named variable whose offset comes before the reference, of any access
   * kind, or null if there is none.
   */
  private static @Nullable PsiElement getLastWriteInstruction(@NotNull TwigVariableReference another) {
    Ref<PsiElement> lastWriteInstruction = new Ref<>();
    PsiTreeUtil.processElements(another.getContainingFile(), psiElement -> {
      if (psiElement.getTextOffset() >= another.getTextOffset()) {
        return false;
      }
      TwigVariableReference variable = ObjectUtils.tryCast(psiElement, TwigVariableReference.class);
      if (variable != null && Objects.equals(variable.getName(), another.getName())) {
        lastWriteInstruction.set(variable);
      }
      return true;
    });
    return lastWriteInstruction.get();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    TwigVariableReference variable = ObjectUtils.tryCast(element, TwigVariableReference.class);
    if (variable != null && Objects.equals(variable.getName(), getName())) {
      return super.isReferenceTo(element);
    }
    return false;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    if (this == another) {
      return true;
    }
    TwigVariableReference variable = ObjectUtils.tryCast(another, TwigVariableReference.class);
    if (variable != null && Objects.equals(variable.getName(), getName())) {
      // If both sides resolve to null, Objects.equals counts them as equal.
      return Objects.equals(resolve(), variable.resolve()) || super.isEquivalentTo(another);
    }
    return false;
  }

  @Override
  public boolean isWriteAccess() {
    // Only the nearest enclosing for loop is checked. Any occurrence inside it named like an item
    // variable counts as a write, reads in the body included.
    TwigForStatement forStatement = PsiTreeUtil.getParentOfType(this, TwigForStatement.class);
    if (getName() != null && forStatement != null && forStatement.getItemVariables().stream()
      .anyMatch(e -> getName().equals(e.getName()))) {
      return true;
    }
    return super.isWriteAccess();
  }

  @Override
  public @Nullable Icon getIcon(int flags) {
    return AllIcons.Nodes.Gvariable;
  }
}
