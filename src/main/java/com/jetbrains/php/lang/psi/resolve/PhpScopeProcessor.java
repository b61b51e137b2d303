/*
 * Provides the base scope walk for PHP name lookup: it holds the element being resolved, passes
 * each candidate on to a one-argument execute hook, and supplies named marker events for changes
 * of scope and for moves through the tree. Helpers give the name to look for and decide which
 * kinds of declaration can match the element.
 */
package com.jetbrains.php.lang.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpScopeProcessor implements PsiScopeProcessor {
    /**
     * The reference being resolved; the name and declaration-kind checks below are based on this
     * element, not on the candidates passed to execute.
     */
    protected PsiElement element;

    public PhpScopeProcessor(PsiElement element) {
        this.element = element;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // The resolve state is dropped, so subclasses only ever see the candidate element.
        return execute(element);
    }

    /**
     * Returning false tells the platform walk to stop, so this base class stops at the first
     * candidate unless a subclass overrides this method.
     */
    public boolean execute(PsiElement element) {return false;}

    /**
     * The markers differ only in their toString text, which gives each one a readable name in logs
     * and in the debugger.
     */
    public static final Event PHP_SCOPE_CHANGED = new Event() {
        @Override
        public String toString() {
            return "PHP_SCOPE_CHANGED";
        }
    };

    public static final Event PHP_TREE_DOWN = new Event() {
        @Override
        public String toString() {
            return "PHP_TREE_DOWN";
        }
    };

    public static final Event PHP_TREE_UP = new Event() {
        @Override
        public String toString() {
            return "PHP_TREE_UP";
        }
    };

    public static final Event PHP_TREE_CONTINUE = new Event() {
        @Override
        public String toString() {
            return "PHP_TREE_CONTINUE";
        }
    };

    @Nullable
    public String getElementName() {
      // Only variables and constant references have a name here; any other element gives null.
      if (element instanceof Variable) {
        return ((Variable)element).getName();
      }
      if (element instanceof ConstantReference) {
        return ((ConstantReference)element).getName();
      }
      return null;
    }

  protected boolean isAppropriateDeclarationType(PsiElement possibleDeclaration) {
      // A variable or constant reference can be matched by a Variable, Parameter or Field; for any
      // other kind of element, no declaration is accepted.
      if (element instanceof Variable || element instanceof ConstantReference) {
          return possibleDeclaration instanceof Variable
                  || possibleDeclaration instanceof Parameter
                  || possibleDeclaration instanceof Field;
      }
      return false;
    }

}
