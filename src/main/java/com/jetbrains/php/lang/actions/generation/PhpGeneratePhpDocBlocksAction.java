package com.jetbrains.php.lang.actions.generation;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generating PHPDoc blocks for declarations.
 */
public final class PhpGeneratePhpDocBlocksAction {
  private PhpGeneratePhpDocBlocksAction() {
  }

  public static final class PhpGeneratePhpDocBlocksActionHandler {
    private PhpGeneratePhpDocBlocksActionHandler() {
    }

    /**
     * The element a doc block for the declaration is inserted before: a function, method or class
     * itself, and for a field or class constant its whole declaration ("public $a;", "const A = 1;").
     * Closures and anything else take no doc block, which gives null.
     */
    public static @Nullable PsiElement getBeforeElement(@NotNull PsiElement element) {
      if (element instanceof Field) {
        // The block goes before the parent, so fields declared together in one statement share one
        // position.
        return element.getParent();
      }
      // Closures and anonymous classes are expressions and take no doc block; && binds tighter
      // than ||, so each check pairs with its own type.
      if (element instanceof Function && !((Function)element).isClosure() || element instanceof PhpClass && !((PhpClass)element).isAnonymous()) {
        return element;
      }
      return null;
    }
  }
}
