// Stand-in for the diagram plug-in's PsiDiagramNode: a node standing for a PSI element.
package com.intellij.diagram;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class PsiDiagramNode<T extends PsiElement> implements DiagramNode<T> {
  private final T myElement;
  private final DiagramProvider<T> myProvider;

  protected PsiDiagramNode(T element, @NotNull DiagramProvider<T> provider) {
    myElement = element;
    myProvider = provider;
  }

  public T getElement() { return myElement; }

  @Override
  public @NotNull T getIdentifyingElement() { return myElement; }

  @Override
  public @NotNull DiagramProvider<T> getProvider() { return myProvider; }
}
