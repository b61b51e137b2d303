// Stand-in for the IDE platform's DefaultGutterIconNavigationHandler: a gutter click that goes to the one target, or to the first of several.
package com.intellij.codeInsight.daemon;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultGutterIconNavigationHandler<T extends PsiElement> implements GutterIconNavigationHandler<T> {
  private final List<? extends PsiElement> myReferences;
  private final String myTitle;

  public DefaultGutterIconNavigationHandler(@NotNull Collection<? extends PsiElement> references, @NotNull String title) {
    myReferences = new ArrayList<>(references);
    myTitle = title;
  }

  public @NotNull List<? extends PsiElement> getReferences() { return myReferences; }

  public @NotNull String getTitle() { return myTitle; }

  @Override
  public void navigate(MouseEvent e, T elt) {
    // First navigable target wins; the platform offers a chooser for several.
    for (PsiElement reference : myReferences) {
      PsiElement target = reference.getNavigationElement();
      if (target instanceof Navigatable navigatable && navigatable.canNavigate()) {
        navigatable.navigate(true);
        return;
      }
    }
  }
}
