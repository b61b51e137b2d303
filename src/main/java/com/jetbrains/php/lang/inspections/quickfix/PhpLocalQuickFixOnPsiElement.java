/*
 * Adapts the platform's element-range quick fix to typed start and end elements. The constructors
 * pass one element or a start/end pair to the base class, invoke casts the untyped elements and
 * forwards them to doInvoke, and the shown text is the family name.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class PhpLocalQuickFixOnPsiElement<E1 extends PsiElement, E2 extends PsiElement> extends LocalQuickFixOnPsiElement {

  protected PhpLocalQuickFixOnPsiElement(@NotNull E1 element) {
    super(element);
  }

  protected PhpLocalQuickFixOnPsiElement(E1 startElement, E2 endElement) {
    super(startElement, endElement);
  }

  public final void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // These generic casts are unchecked because the type parameters are erased, so callers are
    // relied on to pass elements of the types given to the constructor.
    doInvoke(project, file, (E1)startElement, (E2)endElement);
  }

  protected abstract void doInvoke(Project project, PsiFile file, @NotNull E1 startElement, @NotNull E2 endElement);

  @NotNull
  @Override
  public String getText() {
    String name = getFamilyName();
    return name;
  }
}
