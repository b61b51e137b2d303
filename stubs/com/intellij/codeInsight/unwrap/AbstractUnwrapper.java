// Stand-in for the IDE platform's AbstractUnwrapper: an unwrapper whose one doUnwrap either collects (dry run) or really moves the kept code out.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUnwrapper<C extends AbstractUnwrapper.AbstractContext> implements Unwrapper {
  private final String myDescription;

  protected AbstractUnwrapper(@NotNull String description) {
    myDescription = description;
  }

  @Override
  public @NotNull String getDescription(@NotNull PsiElement e) {
    return myDescription;
  }

  /** A dry run: the kept elements are collected, nothing changes. */
  @Override
  public PsiElement collectAffectedElements(@NotNull PsiElement e, @NotNull List<PsiElement> toExtract) {
    try {
      C context = createContext();
      doUnwrap(e, context);
      toExtract.addAll(context.myElementsToExtract);
      return e;
    }
    catch (IncorrectOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public @NotNull List<PsiElement> unwrap(@NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    C context = createContext();
    context.myIsEffective = true;
    doUnwrap(element, context);
    return context.myElementsToExtract;
  }

  protected abstract void doUnwrap(PsiElement element, C context) throws IncorrectOperationException;

  protected abstract C createContext();

  public abstract static class AbstractContext {
    protected final List<PsiElement> myElementsToExtract = new ArrayList<>();
    protected boolean myIsEffective;

    /** Keeps the siblings first..last: in a real run they are copied before from (white space at the ends left out). */
    public void extract(PsiElement first, PsiElement last, PsiElement from) throws IncorrectOperationException {
      if (first == null || last == null) return;
      while (first != last && isWhiteSpace(first)) first = first.getNextSibling();
      while (last != first && isWhiteSpace(last)) last = last.getPrevSibling();
      if (first == null || last == null || isWhiteSpace(first) && first == last) return;
      List<PsiElement> range = new ArrayList<>();
      for (PsiElement e = first; e != null; e = e.getNextSibling()) {
        range.add(e);
        if (e == last) break;
      }
      if (!myIsEffective) {
        myElementsToExtract.addAll(range);
        return;
      }
      PsiElement parent = from.getParent();
      for (PsiElement e : range) {
        myElementsToExtract.add(parent.addBefore(e, from));
      }
    }

    public void delete(PsiElement e) throws IncorrectOperationException {
      if (myIsEffective) e.delete();
    }

    public boolean isEffective() {
      return myIsEffective;
    }

    protected abstract boolean isWhiteSpace(PsiElement element);
  }
}
