// Stand-in for the IDE platform's AbstractInplaceIntroducer: introduces a variable/field/constant right in the editor and lets the
// user type its name in a live template. Without a screen the element is made with the first suggested name, the screenless user's
// typing (if any) renames it with its references, and the template ends.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.inplace.InplaceRefactoring;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.LinkedHashSet;

public abstract class AbstractInplaceIntroducer<V extends PsiNamedElement, E extends PsiElement> extends InplaceRefactoring {
  protected V myLocalVariable;
  protected RangeMarker myLocalMarker;
  protected E myExpr;
  protected RangeMarker myExprMarker;
  protected final E[] myOccurrences;
  protected final FileType myFileType;

  public AbstractInplaceIntroducer(@NotNull Project project, @NotNull Editor editor, @Nullable E expr, @Nullable V localVariable,
                                   E @NotNull [] occurrences, @NotNull String title, @NotNull FileType languageFileType) {
    super(editor, null, project);
    myExpr = expr;
    myLocalVariable = localVariable;
    myOccurrences = occurrences;
    myTitle = title;
    myFileType = languageFileType;
    if (expr != null && expr.getTextRange() != null) {
      myExprMarker = editor.getDocument().createRangeMarker(expr.getTextRange().getStartOffset(), expr.getTextRange().getEndOffset());
    }
  }

  protected abstract String @NotNull [] suggestNames(boolean replaceAll, @Nullable V variable);

  protected abstract @Nullable V createFieldToStartTemplateOn(boolean replaceAll, String @NotNull [] names);

  protected abstract void performIntroduce();

  public abstract boolean isReplaceAllOccurrences();

  public abstract void setReplaceAllOccurrences(boolean allOccurrences);

  protected abstract @Nullable JComponent getComponent();

  protected abstract void saveSettings(@NotNull V variable);

  protected abstract @Nullable V getVariable();

  public abstract E restoreExpression(@NotNull PsiFile containingFile, @NotNull V variable, @NotNull RangeMarker marker, @Nullable String exprText);

  protected void restoreState(@NotNull V psiField) {
  }

  protected int adjustHighlightsStartOffset(int startOffset) {
    return startOffset;
  }

  protected boolean ensureValid() {
    return myLocalVariable == null || myLocalVariable.isValid();
  }

  public E getExpr() {
    return myExpr;
  }

  public E[] getOccurrences() {
    return myOccurrences;
  }

  /** Makes the element (with the first suggested name), takes the name typed in the template over it, and finishes the introduce. */
  public boolean startInplaceIntroduceTemplate() {
    boolean replaceAll = isReplaceAllOccurrences();
    String[] names = suggestNames(replaceAll, getVariable());
    V variable = createFieldToStartTemplateOn(replaceAll, names);
    if (variable == null) return false;
    myLocalVariable = variable;
    myElementToRename = variable;
    myOldName = variable.getName();
    myInitialName = myOldName;
    typeName(templateReferences());
    performIntroduce();
    moveOffsetAfter(true);
    if (ensureValid()) saveSettings(variable);
    return true;
  }

  @Override
  public boolean performInplaceRefactoring(@Nullable LinkedHashSet<String> nameSuggestions) {
    return startInplaceIntroduceTemplate();
  }
}
