/*
 * Decides which element the PHP type hierarchy opens on and how its browser starts. getTarget
 * finds a PhpClass from the editor caret or from the selected element. createHierarchyBrowser
 * wraps that class in a PhpTypeHierarchyBrowser, and browserActivated picks the initial view.
 */
package com.jetbrains.php.hierarchy.type;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpTypeHierarchyProvider implements HierarchyProvider {
  @Override
  public PsiElement getTarget(@NotNull final DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) {
      return null;
    }
    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (editor != null) {
      final PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      // A document with no PSI file gives no target.
      if (file == null) {
        return null;
      }
      final PsiElement targetElement = TargetElementUtil.findTargetElement(editor,
        TargetElementUtil.REFERENCED_ELEMENT_ACCEPTED | TargetElementUtil.ELEMENT_NAME_ACCEPTED);
      if (targetElement instanceof PhpClass) {
        return targetElement;
      }
      final int offset = editor.getCaretModel().getOffset();
      return PsiTreeUtil.findElementOfClassAtOffset(file, offset, PhpClass.class, false);
    }
    else {
      final PsiElement psiElement = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
      return psiElement instanceof PhpClass ? (PhpClass)psiElement : null;
    }
  }

  @NotNull
  @Override
  public HierarchyBrowser createHierarchyBrowser(@NotNull final PsiElement target) {
    return new PhpTypeHierarchyBrowser(target.getProject(), target);
  }

  @Override
  public void browserActivated(@NotNull final HierarchyBrowser hierarchyBrowser) {
    // Interfaces open in the subtypes view, and every other class opens in the view named by
    // PhpTypeHierarchyTreeStructure. The cast relies on the browser having come from
    // createHierarchyBrowser.
    final PhpTypeHierarchyBrowser browser = (PhpTypeHierarchyBrowser) hierarchyBrowser;
    final String typeName = browser.isInterface() ? PhpSubtypesHierarchyTreeStructure.getType() :
      PhpTypeHierarchyTreeStructure.getType();
    browser.changeView(typeName);
  }
}
