// Stand-in for the IDE platform's PsiReferenceBase: a reference over a text range of its element, renamed through the element's manipulator.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement) { this(element, rangeInElement, false); }

  public PsiReferenceBase(@NotNull T element, boolean soft) { this(element, null, soft); }

  public PsiReferenceBase(@NotNull T element) { this(element, null, false); }

  @Override
  public @NotNull T getElement() { return myElement; }

  /** The range given, else the element's value range (a string's text between its quotes). */
  @Override
  public @NotNull TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = ElementManipulators.getValueTextRange(myElement);
    return myRangeInElement;
  }

  public void setRangeInElement(@NotNull TextRange rangeInElement) { myRangeInElement = rangeInElement; }

  /** The referring text: the element's text in the range. */
  public @NotNull String getValue() {
    String text = myElement.getText();
    TextRange range = getRangeInElement();
    return range.getEndOffset() <= text.length() ? range.substring(text) : "";
  }

  @Override
  public @NotNull String getCanonicalText() { return getValue(); }

  @Override
  public boolean isSoft() { return mySoft; }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ElementManipulator<T> manipulator = ElementManipulators.getManipulator(myElement);
    if (manipulator == null) throw new IncorrectOperationException("no manipulator for " + myElement);
    T result = manipulator.handleContentChange(myElement, getRangeInElement(), newElementName);
    return result == null ? myElement : result;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("binding is not supported by " + getClass().getName());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) { return myElement.getManager().areElementsEquivalent(resolve(), element); }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")"; }
}
