/*
 * Runs the PHP inplace introduce on top of the platform's AbstractInplaceIntroducer, handing the
 * real edit to a PhpIntroduceBaseHandler with the given settings. runRefactoring calls the handler
 * inside a write action and flushes postponed document operations. It then swaps in the context
 * from the result and remembers the file that holds the introduced element.
 * restoreElementFromMarker reads that remembered file, so it returns null until runRefactoring has
 * succeeded. Most other base hooks do nothing or return null, and the replace-all state is read
 * from the settings.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.introduce.inplace.AbstractInplaceIntroducer;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBaseInplaceIntroducer<V extends PhpNamedElement, S extends PhpIntroduceBaseSettings> extends AbstractInplaceIntroducer<V, PsiElement> {

  /**
   * Replaced by the result's context after each runRefactoring, so later calls see the context
   * after the edit.
   */
  protected PhpIntroduceContext myContext;
  protected final S mySettings;
  private final PhpIntroduceBaseHandler<S, ?> myIntroduceHandler;
  /**
   * Set only by runRefactoring; null before it has run.
   */
  private PsiFile myFile;

  public PhpBaseInplaceIntroducer(
    @NotNull PhpIntroduceBaseHandler<S, ?> handler,
    @NotNull PhpIntroduceContext context,
    @NotNull S settings
  ) {
    // Passes the context's physical element as the expression, its occurrences as the ranges to
    // edit, and the handler's refactoring name as the title.
    super(
      context.getProject(),
      context.getEditor(),
      context.getPhysicalElement(),
      null,
      context.getOccurrencesWithLogicalElement(),
      handler.getRefactoringName(),
      PhpFileType.INSTANCE
    );

    myIntroduceHandler = handler;
    myContext = context;
    mySettings = settings;
  }

  @NotNull
  protected PhpIntroduceBaseHandler.PhpIntroduceResult runRefactoring() {
    // The handler changes PSI, which needs write access; a null from doRefactoring skips the
    // document flush and is returned as is.
    PhpIntroduceBaseHandler.PhpIntroduceResult introduceResult = WriteAction.compute(() -> {
      PhpIntroduceBaseHandler.PhpIntroduceResult result = myIntroduceHandler.doRefactoring(myContext, mySettings);
      if (result == null) {
        return null;
      }
      // Performs postponed PSI operations on the editor document and unblocks it, so the inplace
      // template can edit the text afterwards.
      PsiDocumentManager.getInstance(myContext.getProject()).doPostponedOperationsAndUnblockDocument(myContext.getEditor().getDocument());
      return result;
    });

    // The assertion is only checked with assertions enabled; without them a null result fails with
    // a NullPointerException on the next line.
    assert introduceResult != null : "failed to run refactoring";

    myContext = introduceResult.getContext();

    PsiElement element = introduceResult.getIntroducedElement();
    assert element != null : "smart pointer didn't survive";
    myFile = element.getContainingFile();
    return introduceResult;
  }

  protected String getActionName() {
    return myTitle;
  }

  @Override
  abstract protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable V variable);

  @Override
  protected void performIntroduce() {

  }


  @Override
  public boolean isReplaceAllOccurrences() {
    // Any choice other than NO, for example ALL, counts as replacing all occurrences.
    return mySettings.getReplaceChoice() != OccurrencesChooser.ReplaceChoice.NO;
  }

  @Override
  public void setReplaceAllOccurrences(boolean allOccurrences) {

  }

  @Override
  protected @Nullable JComponent getComponent() {
    return null;
  }

  @Override
  protected void saveSettings(@NotNull V variable) {

  }

  @Override
  protected @Nullable V getVariable() {
    return null;
  }

  @Override
  public PsiElement restoreExpression(@NotNull PsiFile containingFile, @NotNull V variable, @NotNull RangeMarker marker, @Nullable String exprText) {
    return null;
  }

  @Override
  protected void restoreState(@NotNull V psiField) {

  }

  @Nullable
  @Override
  protected PsiElement checkLocalScope() {
    // The scope for renaming is the whole file that contains the element being renamed.
    return myElementToRename.getContainingFile();
  }

  @Override
  protected void addReferenceAtCaret(Collection<PsiReference> refs) {
  }

  @Override
  protected void collectAdditionalElementsToRename(@NotNull List<Pair<PsiElement, TextRange>> stringUsages) {

  }

  @Nullable
  protected <T extends PsiElement> T restoreElementFromMarker(@NotNull RangeMarker marker, @NotNull Class<T> elementClass) {
    // Returns null before any successful runRefactoring, or once the remembered file has been
    // invalidated.
    if (myFile == null || !myFile.isValid()) return null;
    PsiElement element = myFile.findElementAt(marker.getStartOffset());
    // Starts at the leaf at the marker's start offset and walks up to the nearest element that is
    // an instance of elementClass.
    return PhpPsiUtil.getParentByCondition(element, elementClass::isInstance);
  }
}
