/*
 * Presents the inline options for a PHP function or method and launches the refactoring. The
 * title, labels and option texts name the element kind as method or function, and the invoking
 * reference decides whether the inline-this-invocation option applies. The confirmed choice is
 * passed to a PhpInlineFunctionProcessor. When the declaration must stay, because the function is
 * used as a first-class callable or the method has a super method or serves a subclass's
 * interface, the inline-all-and-remove option is disabled and a remaining option is preselected.
 */
package com.jetbrains.php.refactoring.inline.function;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.InlineOptionsDialog;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineFunctionDialog extends InlineOptionsDialog {
  private final Function myFunction;
  @Nullable private final FunctionReference myReference;

  protected PhpInlineFunctionDialog(Project project, Editor editor, Function function, @Nullable FunctionReference reference) {
    super(project, true, function);
    myFunction = function;
    myReference = reference;

    // Set before init(), which calls createCenterPanel to build the option buttons from the
    // inherited state.
    myInvokedOnReference = reference != null;
    setTitle(PhpBundle.message("refactoring.inline.function.title", StringUtil.capitalize(getElementKindDescription(myFunction))));

    init();
  }

  @Override
  protected String getNameLabelText() {
    return PhpInlineFunctionPresenter.getElementDescription(myFunction, true);
  }

  @Override
  protected String getBorderTitle() {
    return RefactoringBundle.message("inline.method.border.title");
  }

  @Override
  protected String getInlineAllText() {
    return PhpBundle.message("refactoring.inline.function.all.invocations.and.remove.the.method", getElementKindDescription(myFunction));
  }

  @Override
  protected String getKeepTheDeclarationText() {
    // A read-only function keeps the inherited label for the keep-declaration option.
    if (myFunction.isWritable()) {
      return PhpBundle.message("refactoring.inline.function.all.invocations.keep.the.method", getElementKindDescription(myFunction));
    }

    return super.getKeepTheDeclarationText();
  }

  @Override
  protected String getInlineThisText() {
    return PhpBundle.message("refactoring.inline.function.this.invocation.only.and.keep.the.method", getElementKindDescription(myFunction));
  }

  @Override
  protected boolean isInlineThis() {
    return false;
  }

  @Override
  protected void doAction() {
    // The processor takes a delete-declaration flag, so the keep-declaration choice is passed
    // negated.
    invokeRefactoring(new PhpInlineFunctionProcessor(getProject(), myFunction, myReference, isInlineThisOnly(), !isKeepTheDeclaration()));
  }

  @Override
  protected String getHelpId() {
    return "refactoring.inlineMethod";
  }

  @Override
  @NotNull
  protected JComponent createCenterPanel() {
    JComponent panel = super.createCenterPanel();

    // Example: for a method overriding a parent method, inline-all-and-remove is disabled, and
    // keep-the-declaration is selected instead, or inline-this-only if that button is absent.
    if (!isKeepDeclarationOptionAvailable(myFunction)) {
      myRbInlineAll.setEnabled(false);

      if (myKeepTheDeclaration != null) {
        myKeepTheDeclaration.setSelected(true);
      }
      else {
        myRbInlineThisOnly.setSelected(true);
      }
    }

    return panel;
  }

  /**
   * Plain functions only need to lack first-class callable usages; methods must also have no super
   * method and must not be inherited by a concrete subclass as an interface implementation.
   */
  static boolean isKeepDeclarationOptionAvailable(Function function) {
    Method method = ObjectUtils.tryCast(function, Method.class);
    if (method == null) {
      return !hasFirstClassCallableUsage(function);
    }

    return !hasSuperMethod(method) && !isUsedToImplementInterface(method) && !hasFirstClassCallableUsage(function);
  }

  /**
   * Returns whether the given method is inherited by a concrete subclass that uses it
   * to implement a method of one of its interfaces.
   */
  private static boolean isUsedToImplementInterface(@NotNull Method method) {
    PhpClass phpClass = method.getContainingClass();
    if (phpClass == null) {
      return false;
    }

    Collection<PhpClass> subclasses = ContainerUtil.filter(PhpClassHierarchyUtils.getAllSubclasses(phpClass), c -> !c.isAbstract());

    String methodName = method.getName();
    for (PhpClass subclass : subclasses) {
      Collection<Method> subclassMethods = subclass.findMethodsByName(methodName);

      // A subclass counts when it has no non-abstract method of that name other than this one, so
      // it inherits it, and one of its implemented interfaces declares a method with that name.
      if (!ContainerUtil.exists(subclassMethods, m -> !m.isAbstract() && !m.equals(method)) &&
          ContainerUtil.exists(subclass.getImplementedInterfaces(), i -> i.findMethodByName(methodName) != null)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasFirstClassCallableUsage(@NotNull Function function) {
    GlobalSearchScope scope = GlobalSearchScope.projectScope(function.getProject());
    // anyMatch stops the project-wide reference search at the first PhpCallableFunction reference.
    return ReferencesSearch
      .search(new ReferencesSearch.SearchParameters(function, scope, false))
      .anyMatch(it -> it instanceof PhpCallableFunction);
  }

  private static boolean hasSuperMethod(Method method) {
    Ref<Boolean> result = new Ref<>(false);
    // The processor records a hit and returns false, so the walk stops after the first super
    // method found.
    PhpClassHierarchyUtils.processSuperMethods(method, (m, subClass, baseClass) -> {
      result.set(true);
      return false;
    });
    return result.get();
  }

  @NotNull
  private static String getElementKindDescription(Function function) {
    return function instanceof Method ? "method" : "function";
  }
}
