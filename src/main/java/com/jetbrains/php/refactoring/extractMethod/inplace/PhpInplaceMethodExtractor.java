package com.jetbrains.php.refactoring.extractMethod.inplace;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodExpressionCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodSettings;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extracts right in the editor with the first suggested name; the name is then edited in place,
 * in a template over the new function's name and its calls. While it runs it is remembered on
 * the editor, so invoking extract method again moves it into the dialog.
 */
public class PhpInplaceMethodExtractor {
  private static final Key<PhpInplaceMethodExtractor> ACTIVE_EXTRACTOR = Key.create("php.inplace.method.extractor");

  private final Project myProject;
  private final PsiFile myFile;
  private final Editor myEditor;
  private final PhpExtractMethodCodeFragment myFragment;
  private final PhpExtractMethodSettings mySettings;
  private final PhpExtractMethodPopupProvider myPopupProvider;

  public PhpInplaceMethodExtractor(@NotNull Project project, @NotNull PsiFile file, @NotNull Editor editor,
                                   @NotNull PhpExtractMethodCodeFragment fragment, @NotNull PhpExtractMethodSettings settings,
                                   @NotNull PhpExtractMethodPopupProvider popupProvider) {
    myProject = project;
    myFile = file;
    myEditor = editor;
    myFragment = fragment;
    mySettings = settings;
    myPopupProvider = popupProvider;
  }

  @Nullable
  public static PhpInplaceMethodExtractor getActiveExtractor(@NotNull Editor editor) {
    return editor.getUserData(ACTIVE_EXTRACTOR);
  }

  /**
   * Stops the inplace extraction and extracts the same code through the dialog.
   */
  public void restartInDialog() {
    myEditor.putUserData(ACTIVE_EXTRACTOR, null);
    PhpExtractMethodCodeFragment fragment = myFragment.restoreFragment(myFile);
    if (fragment instanceof PhpExtractMethodBlockCodeFragment) {
      new PhpExtractMethodHandler().extractFromBlockWithDialog(myProject, myEditor, (PhpExtractMethodBlockCodeFragment)fragment, true);
    }
    else if (fragment instanceof PhpExtractMethodExpressionCodeFragment) {
      new PhpExtractMethodHandler().extractFromExpressionWithDialog(myProject, myEditor, (PhpExtractMethodExpressionCodeFragment)fragment, true);
    }
  }

  /**
   * Adds the new function and replaces the code with its call, named with the first suggestion.
   */
  public boolean performInplaceRefactoring(@Nullable LinkedHashSet<String> nameSuggestions) {
    myEditor.putUserData(ACTIVE_EXTRACTOR, this);
    String textBefore = myEditor.getDocument().getText();
    PsiElement[] added = new PsiElement[1];
    boolean[] templateStarted = new boolean[1];
    try {
      WriteCommandAction.writeCommandAction(myProject).withName(PhpExtractMethodHandler.getRefactoringName()).run(() -> {
        PsiElement callElement;
        PsiElement definition;
        if (myFragment instanceof PhpExtractMethodExpressionCodeFragment) {
          PhpExtractMethodExpressionCodeFragment fragment = (PhpExtractMethodExpressionCodeFragment)myFragment;
          fragment.setPassOutputByRefParam(mySettings.isPassOutputByReference());
          Statement anchor = PsiTreeUtil.getParentOfType(fragment.getStartStatement(), Statement.class);
          PhpExpression call = PhpExtractMethodHandler.createCallExpression(fragment, mySettings);
          definition = PhpExtractMethodHandler.addFunctionDefinition(fragment, mySettings, anchor != null ? anchor : fragment.getStartStatement());
          callElement = PhpExtractMethodHandler.addCallElement(call, fragment.getStartStatement());
        }
        else {
          PhpExtractMethodBlockCodeFragment fragment = (PhpExtractMethodBlockCodeFragment)myFragment;
          Statement call = PhpExtractMethodHandler.createCallStatement(fragment, mySettings);
          definition = PhpExtractMethodHandler.addFunctionDefinition(fragment, mySettings, fragment.getStartElement());
          callElement = PhpExtractMethodHandler.replaceWithCall(call, fragment.getStartElement(), fragment);
        }
        if (mySettings.processDuplicates()) {
          PhpExtractMethodHandler.processDuplicatesImpl(definition, callElement, myFragment, mySettings, myEditor);
        }
        myEditor.getCaretModel().moveToOffset(callElement.getTextOffset());
        added[0] = definition;
      });
      if (added[0] instanceof PsiNamedElement named) {
        WriteCommandAction.writeCommandAction(myProject).withName(PhpExtractMethodHandler.getRefactoringName())
          .run(() -> templateStarted[0] = new VariableInplaceRenamer(named, myEditor) {
            @Override
            protected void moveOffsetAfter(boolean success) {
              // the name template has ended, so invoking extract method again starts a new extraction
              myEditor.putUserData(ACTIVE_EXTRACTOR, null);
              // a broken template (a name refused) takes the extraction back, its layout done first as before a template starts
              if (success) return;
              PostprocessReformattingAspect.getInstance(myProject).doPostponedFormatting();
              myEditor.getDocument().setText(textBefore);
              PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
            }
          }.performInplaceRefactoring(null));
      }
      return true;
    }
    finally {
      // a started name template keeps the extractor on the editor until it ends
      if (!templateStarted[0]) myEditor.putUserData(ACTIVE_EXTRACTOR, null);
    }
  }

  public @NotNull PhpExtractMethodPopupProvider getPopupProvider() {
    return myPopupProvider;
  }
}
