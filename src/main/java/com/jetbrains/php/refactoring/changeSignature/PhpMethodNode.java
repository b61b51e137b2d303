package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.MemberNodeBase;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A function in the caller tree of change signature; its children are the named functions that
 * call it.
 */
public class PhpMethodNode extends MemberNodeBase<Function> {
  /**
   * The set holds the functions already on the path to this node, passed on to the caller nodes.
   */
  public PhpMethodNode(Function method, Set<Function> called, Project project, Runnable cancelCallback) {
    super(method, called, project, cancelCallback);
  }

  @Override
  protected MemberNodeBase<Function> createNode(Function caller, HashSet<Function> called) {
    return new PhpMethodNode(caller, called, myProject, myCancelCallback);
  }

  @Override
  protected List<Function> computeCallers() {
    Function function = getMember();
    // A linked set keeps the order in which callers are found and lists a function that calls
    // several times only once.
    Set<Function> callers = new LinkedHashSet<>();
    for (PsiReference reference : ReferencesSearch.search(function, GlobalSearchScope.projectScope(myProject)).findAll()) {
      // This is null for a reference outside any function, such as top-level file code; that
      // reference adds no caller.
      Function caller = PsiTreeUtil.getParentOfType(reference.getElement(), Function.class);
      // Closures have no name to add a parameter to, so the named function around them counts.
      while (caller != null && caller.isClosure()) caller = PsiTreeUtil.getParentOfType(caller, Function.class);
      // A recursive call is skipped, so a function never becomes its own child.
      if (caller != null && caller != function) callers.add(caller);
    }
    return new ArrayList<>(callers);
  }

  @Override
  protected void customizeRendererText(ColoredTreeCellRenderer renderer) {
    doRenderMethod(renderer, getMember(), isEnabled(), PhpFunctionCodeGenerator.DECLARATION);
  }

  /**
   * The declaration as the generator writes it, then the class of a method.
   */
  public static void doRenderMethod(@NotNull ColoredTreeCellRenderer renderer, @NotNull Function function, boolean isEnabled,
                                    @NotNull PhpFunctionCodeGenerator generator) {
    // Enabled nodes use regular text and disabled nodes greyed text; the class name is always
    // grey.
    doAppend(renderer, isEnabled, generator.generate(function));
    if (function instanceof Method) {
      PhpClass clazz = ((Method)function).getContainingClass();
      if (clazz != null) renderer.append(" (" + clazz.getFQN() + ")", SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
  }

  public static void doAppend(@NotNull ColoredTreeCellRenderer renderer, boolean isEnabled, @NotNull String text) {
    renderer.append(text, isEnabled ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAYED_ATTRIBUTES);
  }

  /**
   * Only the references to the callee inside the caller's own text, for example the call sites
   * that get a new argument.
   */
  static List<PsiElement> referencesIn(@NotNull Function caller, @NotNull PsiElement callee) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(callee, new com.intellij.psi.search.LocalSearchScope(caller)).findAll()) {
      result.add(reference.getElement());
    }
    return result;
  }
}
