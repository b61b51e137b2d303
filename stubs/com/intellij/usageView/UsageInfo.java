// Stand-in for the IDE platform's UsageInfo: one found usage, an element (or reference) and the range in it.
package com.intellij.usageView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiElement myElement;
  /** Finds the usage's element again once an edit has put a new element in its place (null outside a file). */
  private com.intellij.psi.SmartPsiElementPointer<PsiElement> myPointer;
  private final PsiFile myFile;
  private final @Nullable PsiReference myReference;
  private final TextRange myRangeInElement;
  public final boolean isNonCodeUsage;
  protected boolean myDynamicUsage;

  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    myElement = element;
    myFile = element.getContainingFile();
    myPointer = pointer(element, myFile);
    myReference = null;
    myRangeInElement = new TextRange(startOffset, endOffset);
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(@NotNull PsiElement element, int startOffset, int endOffset) {
    this(element, startOffset, endOffset, false);
  }

  public UsageInfo(@NotNull PsiElement element, boolean isNonCodeUsage) {
    this(element, 0, element.getTextLength(), isNonCodeUsage);
  }

  public UsageInfo(@NotNull PsiElement element) {
    this(element, false);
  }

  public UsageInfo(@NotNull PsiReference reference) {
    myElement = reference.getElement();
    myFile = myElement.getContainingFile();
    myPointer = pointer(myElement, myFile);
    myReference = reference;
    myRangeInElement = reference.getRangeInElement();
    isNonCodeUsage = false;
  }

  public @Nullable PsiElement getElement() {
    if (myElement != null && myElement.isValid()) return myElement;
    return myPointer == null ? null : myPointer.getElement();
  }

  private static com.intellij.psi.SmartPsiElementPointer<PsiElement> pointer(PsiElement element, @Nullable PsiFile file) {
    return file == null || !file.isPhysical() ? null
                                              : com.intellij.psi.SmartPointerManager.getInstance(file.getProject()).createSmartPsiElementPointer(element, file);
  }

  public @Nullable PsiReference getReference() {
    return myReference;
  }

  public @Nullable TextRange getRangeInElement() {
    return myRangeInElement;
  }

  /** The usage's range in its file. */
  public @Nullable Segment getSegment() {
    PsiElement element = getElement();
    if (element == null) return null;
    TextRange range = element.getTextRange();
    if (range == null) return null;
    return myRangeInElement == null ? range : myRangeInElement.shiftRight(range.getStartOffset());
  }

  public @Nullable TextRange getNavigationRange() {
    Segment segment = getSegment();
    return segment == null ? null : new TextRange(segment.getStartOffset(), segment.getEndOffset());
  }

  public int getNavigationOffset() {
    Segment segment = getSegment();
    return segment == null ? -1 : segment.getStartOffset();
  }

  public @Nullable PsiFile getFile() {
    return myFile;
  }

  public @Nullable VirtualFile getVirtualFile() {
    return myFile == null ? null : myFile.getVirtualFile();
  }

  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  public boolean isValid() {
    return getElement() != null;
  }

  public boolean isNonCodeUsage() {
    return isNonCodeUsage;
  }

  public boolean isDynamicUsage() {
    return myDynamicUsage;
  }

  public void setDynamicUsage(boolean dynamicUsage) {
    myDynamicUsage = dynamicUsage;
  }

  public boolean isWritable() {
    PsiElement element = getElement();
    return element == null || element.isWritable();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UsageInfo info = (UsageInfo)o;
    return isNonCodeUsage == info.isNonCodeUsage && Objects.equals(myElement, info.myElement) &&
           Objects.equals(myRangeInElement, info.myRangeInElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement, myRangeInElement, isNonCodeUsage);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElement + ", " + getSegment() + ")";
  }
}
