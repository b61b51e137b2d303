/*
 * Lets PHP files be dropped onto a diagram: only PhpFile objects are accepted, and a dropped file
 * becomes the PHP classes found anywhere in its syntax tree.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

public class PhpDnDProvider implements DiagramDnDProvider<PsiElement> {
  public boolean isAcceptedForDnD(Object o, Project project) {
    return o instanceof PhpFile;
  }

  public PhpClass[] wrapToModelObject(Object o, Project project) {
    if (o instanceof PhpFile) {
      // Collects every PhpClass at any depth, so a file with no classes yields an empty array.
      Collection<PhpClass> classes = PsiTreeUtil.collectElementsOfType((PhpFile) o, PhpClass.class);
      return classes.toArray(PhpClass.EMPTY_ARRAY);
    }
    // Non-PHP objects give null rather than an empty array, matching the check in
    // isAcceptedForDnD.
    return null;
  }
}
