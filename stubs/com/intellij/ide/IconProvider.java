// Stand-in for the IDE platform's IconProvider: an extension that may give the icon of a PSI element.
package com.intellij.ide;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public abstract class IconProvider {
  public abstract Icon getIcon(PsiElement element, int flags);
}
