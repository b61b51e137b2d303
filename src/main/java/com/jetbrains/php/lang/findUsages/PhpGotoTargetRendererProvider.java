/*
 * Supplies list-cell renderers for PHP entries in goto-target popups. Named elements get a
 * renderer whose text is the owning class name, the method name when targets have different names,
 * or the element's own name, followed by its namespace. Container text is always null, and any
 * other element gets no renderer.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

public class PhpGotoTargetRendererProvider implements GotoTargetRendererProvider {
  @Override
  public PsiElementListCellRenderer getRenderer(@NotNull PsiElement element, @NotNull GotoTargetHandler.GotoData gotoData) {
    if (element instanceof PhpNamedElement) {
      return new PhpNamedElementPsiElementListCellRenderer(gotoData.hasDifferentNames());
    }

    return null;
  }

  public static class PhpNamedElementPsiElementListCellRenderer extends PsiElementListCellRenderer<PhpNamedElement> {
    /**
     * Set once from gotoData.hasDifferentNames(), so it applies to every row of one popup.
     */
    private final boolean myShowMethodNames;

    public PhpNamedElementPsiElementListCellRenderer(boolean showMethodNames) {
      myShowMethodNames = showMethodNames;
    }

    @Override
    public String getContainerText(PhpNamedElement phpNamedElement, String name) {
      return null;
    }

    @Override
    public String getElementText(PhpNamedElement element) {
      StringBuilder sb = new StringBuilder();
      // For example, with names differing, a method foo in class A gives "A.foo" before the
      // namespace part.
      if (element instanceof PhpClassMember) {
        PhpClass aClass = ((PhpClassMember)element).getContainingClass();
        if (aClass != null) {
          sb.append(aClass.getName());

          if (myShowMethodNames && element instanceof Method) { //method name is appended only when targets differ in name
            sb.append(".");
            sb.append(element.getName());
          }
        }
        else {
          // A member whose containing class is null is shown by its FQN.
          sb.append(element.getFQN());
        }
      }
      else {
        sb.append(element.getName());
      }

      // The trailing backslash is stripped from the namespace: if getNamespaceName returns \App\,
      // the suffix is three spaces then \App.
      sb.append("   ").append(StringUtil.trimEnd(element.getNamespaceName(), "\\"));
      return sb.toString();
    }
  }
}
