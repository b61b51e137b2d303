/*
 * Marks calls in which a PHP function or method calls itself, using the platform's
 * recursive-method gutter icon. collectSlowLineMarkers looks at name nodes of function references,
 * allows one marker per enclosing statement, and asks isRecursiveMethodCall. That check requires a
 * non-empty name, a receiver that can refer to the current class for method calls, a matching
 * enclosing function name, and resolution back to that enclosing function. The marker has no
 * navigation and no click action.
 */
package com.jetbrains.php.codeInsight;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRecursiveCallLineMarkerProvider extends LineMarkerProviderDescriptor {
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
    // Ensures at most one marker per statement: in `return f($n - 1) + f($n - 2);` only the first
    // qualifying call gets an icon.
    Set<Statement> visited = new THashSet<>();
    for (PsiElement element : elements) {
      // Lets the daemon abort this loop when highlighting is cancelled.
      ProgressManager.checkCanceled();
      PsiElement parent = element.getParent();
      if (parent instanceof FunctionReference functionReference && ((PhpReference)functionReference).getNameNode() == element) {
        // The search for the enclosing statement does not go beyond the enclosing function.
        Statement statement = PhpPsiUtil.getParentByCondition(parent, true, Statement.INSTANCEOF, Function.INSTANCEOF);
        if (statement != null && !visited.contains(statement) && isRecursiveMethodCall(functionReference)) {
          visited.add(statement);
          result.add(new PhpRecursiveMethodCallMarkerInfo(element));
        }
      }
    }
  }

  public static boolean isRecursiveMethodCall(@NotNull FunctionReference functionReference) {
    String name = functionReference.getName();
    if (StringUtil.isEmpty(name)) {
      return false;
    }

    if (functionReference instanceof MethodReference methodReference && !isRecursionPossible(methodReference)) {
      return false;
    }

    // Finds the nearest enclosing function without crossing a namespace. Resolution must then
    // include that very function, so a same-named function declared elsewhere does not count as
    // recursion.
    Function function = PhpPsiUtil.getParentByCondition(functionReference, true, Function.INSTANCEOF, PhpNamespace.INSTANCEOF);
    if (function != null && PhpLangUtil.equalsFunctionNames(name, function.getName())) {
      return functionReference.resolveLocal().contains(function);
    }
    return false;
  }

  /**
   * $this, self and static always qualify. An explicit class name qualifies only in a static-style
   * call that names the enclosing class, so inside class Foo `Foo::bar()` can be recursive but
   * `$other->bar()` cannot.
   */
  private static boolean isRecursionPossible(@NotNull MethodReference methodReference) {
    PhpExpression expression = methodReference.getClassReference();
    if (expression instanceof Variable) {
      if ("this".equals(expression.getName())) {
        return true;
      }
    }
    else if (expression instanceof ClassReference) {
      String name = expression.getName();
      if ("self".equals(name) || "static".equals(name)) {
        return true;
      }

      if (methodReference.getReferenceType() == PhpModifier.State.STATIC) {
        PhpClass phpClass =
          PhpPsiUtil.getParentByCondition(methodReference, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
        if (phpClass != null && PhpLangUtil.equalsClassNames(name, phpClass.getName())) {
          return true;
        }
      }
    }

    return false;
  }

  @VisibleForTesting
  public static final class PhpRecursiveMethodCallMarkerInfo extends LineMarkerInfo<PsiElement> {
    private PhpRecursiveMethodCallMarkerInfo(@NotNull PsiElement functionReference) {
      super(functionReference, functionReference.getTextRange(), AllIcons.Gutter.RecursiveMethod, reference -> PhpBundle.message("recursive.call"), null,
            GutterIconRenderer.Alignment.RIGHT);
    }

    @Override
    public GutterIconRenderer createGutterRenderer() {
      // A null click action means clicking the icon does nothing, consistent with the null
      // navigation handler passed to the constructor.
      return new LineMarkerGutterIconRenderer<>(this) {
        @Override
        public AnAction getClickAction() {
          return null;
        }
      };
    }
  }

  @Nullable
  @Override
  public Icon getIcon() {
    // Uses the same icon as the markers themselves, so the provider's entry matches what appears
    // in the gutter.
    return AllIcons.Gutter.RecursiveMethod;
  }

  @NotNull
  @Override
  public String getName() {
    return PhpBundle.message("recursive.call");
  }
}
