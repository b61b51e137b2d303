package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.MemberNodeBase;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses the callers that get the new parameters of a PHP function too.
 */
public class PhpCallerChooser extends CallerChooserBase<Function> {
  public PhpCallerChooser(Function method, Project project, String title, Tree previousTree, Consumer<? super Set<Function>> callback) {
    // The function is passed to the base chooser together with the callback that receives the
    // chosen callers.
    super(method, project, title, previousTree, "dummy.php", callback);
  }

  @Override
  protected MemberNodeBase<Function> createTreeNodeFor(Function method, HashSet<Function> called, Runnable cancelCallback) {
    // Each tree node is a PhpMethodNode for one caller.
    return new PhpMethodNode(method, called, myProject, cancelCallback);
  }

  @Override
  protected Collection<PsiElement> findElementsToHighlight(Function caller, PsiElement callee) {
    // In each caller, the references to the callee are highlighted.
    return PhpMethodNode.referencesIn(caller, callee);
  }
}
