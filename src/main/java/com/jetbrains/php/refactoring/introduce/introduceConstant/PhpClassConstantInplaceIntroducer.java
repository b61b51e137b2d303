/*
 * Performs the in-place variant of introducing a class constant. `createFieldToStartTemplateOn`
 * runs the refactoring at once, then records range markers for the new declaration and for the
 * reference that replaced the selected expression; the name template, caret and highlights work
 * from those markers, skipping the `self::` prefix. After a successful template, `moveOffsetAfter`
 * reads the panel: either it reverts the introduction and reopens the dialog-based flow with "move
 * to another class" preselected, or it rewrites the declaration with the chosen visibility. That
 * visibility is saved as a project property and read back by `getLastSelectedAccess`.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.TokenType;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassConstantInplaceIntroducer extends PhpBaseInplaceIntroducer<Field, PhpIntroduceConstantSettings> {
  /**
   * Six characters; the introduced reference is expected to start with `self::`, so a reference
   * `self::FOO` at offset 100 puts the name at 106.
   */
  private static final int CLASS_CONST_ACCESS_PREFIX_LEN = "self::".length();

  private static final String LAST_SELECTED_VISIBILITY = PhpClassConstantInplaceIntroducer.class.getName() + ".lastSelectedVisibility";

  /**
   * The panel starts with the visibility from the settings; `moveOffsetAfter` compares its final
   * choice against that.
   */
  private final PhpConstantInClassIntroducePanel myPanel = new PhpConstantInClassIntroducePanel(myProject, mySettings.getAccess());
  private RangeMarker myIntroducedConstantMarker;

  public PhpClassConstantInplaceIntroducer(@NotNull PhpIntroduceConstantHandler handler, @NotNull PhpIntroduceContext context,
                                           @NotNull PhpIntroduceConstantSettings settings) {
    super(handler, context, settings);
  }

  @Override
  protected @Nullable Field createFieldToStartTemplateOn(boolean replaceAll, String @NotNull [] names) {
    // The declaration and the replacing reference are already in the document before the rename
    // template starts.
    PhpIntroduceBaseHandler.PhpIntroduceResult introduceResult = runRefactoring();
    // The introduced element wraps the declaration; its `Field` child is the constant itself.
    Field constant = (Field)PhpPsiUtil.getChildByCondition(introduceResult.getIntroducedElement(), Field.INSTANCEOF);
    assert constant != null;
    PsiElement expressionForOriginalElement = introduceResult.getExpressionForOriginalElement();
    ClassConstantReference reference = PhpFileConstantInplaceIntroducer.findIntroducedElementReference(
      expressionForOriginalElement, constant, ClassConstantReference.class);
    assert reference != null : expressionForOriginalElement;
    // Range markers are kept instead of PSI elements because template editing reparses the
    // document; `getVariable` restores the constant from this marker.
    myIntroducedConstantMarker = myEditor.getDocument().createRangeMarker(constant.getTextRange());
    myExprMarker = myEditor.getDocument().createRangeMarker(reference.getTextRange());
    return constant;
  }

  protected int adjustHighlightsStartOffset(int offset) {
    return offset + CLASS_CONST_ACCESS_PREFIX_LEN;
  }

  protected int getCaretOffset() {
    return myExprMarker.getStartOffset() + CLASS_CONST_ACCESS_PREFIX_LEN;
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiElement element) {
    // The whole element is narrowed to just its identifier, so only the name is edited.
    return PhpRefactoringUtil.getVariableIdentifierRange(new TextRange(0, element.getTextLength()), element);
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiReference reference) {
    return PhpRefactoringUtil.getVariableIdentifierRange(reference.getRangeInElement(), reference.getElement());
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable Field variable) {
    return new PhpIntroduceConstantNameSuggestionProvider(myContext, ContainerUtil.map2Set(PhpIntroduceConstantPresenter
                                                                                             .collectConstDeclarations(myContext),
                                                                                           declaration -> declaration.getName()))
      .getSuggestedNames();
  }

  @Override
  protected @Nullable JComponent getComponent() {
    return myPanel != null ? myPanel.getRootPanel() : null;
  }

  @Override
  protected @Nullable Field getVariable() {
    return restoreElementFromMarker(myIntroducedConstantMarker, Field.class);
  }

  protected void moveOffsetAfter(boolean success) {
    if (!success) {
      return;
    }
    // Only a reference at the caret that resolves to a constant inside a class-constants
    // declaration is acted on; otherwise the result of the template is left unchanged.
    PhpReference reference = getConstantReferenceAtCaret(myContext, true);
    PhpNamedElement constant = ObjectUtils.tryCast(reference != null ? reference.resolve() : null, PhpNamedElement.class);
    PsiElement constantWrapper = PhpPsiUtil.getParentByCondition(constant, c -> PhpPsiUtil.isOfType(c, PhpElementTypes.CLASS_CONSTANTS));
    if (constantWrapper == null) {
      return;
    }
    String constantName = constant.getName();
    PhpModifier.Access access = myPanel.getAccess();
    // Moving first undoes the in-place introduction, then restarts with the dialog on the restored
    // expression, keeping the name, visibility and the replace-all choice.
    if (myPanel.moveToAnotherClass()) {
      TextRange rangeBeforeRevertedIntroducingChanges =
        revertIntroducingAndGetOriginalExpressionRange(reference, constant, constantWrapper, myContext);
      if (rangeBeforeRevertedIntroducingChanges != null) {
        restartIntroducingWithDialogForMove(access, constantName, rangeBeforeRevertedIntroducingChanges, isReplaceAllOccurrences(),
                                            myEditor, myContext);
      }
    }
    else {
      // The declaration is rebuilt only when the visibility changed; the choice is stored as its
      // string form, or an empty string when no visibility is chosen.
      if (access != mySettings.getAccess()) {
        WriteAction.run(() -> constantWrapper.replace(
          new PhpIntroduceConstantHandler().createClassConstantDeclaration(myContext, access, constantName)));
        PropertiesComponent.getInstance(myProject)
          .setValue(LAST_SELECTED_VISIBILITY, access != null ? access.toString() : StringUtil.EMPTY);
      }
    }
  }

  public static @Nullable PhpModifier.Access getLastSelectedAccess(@NotNull Project project) {
    // Matches the stored string against each visibility's string form; a missing or unmatched
    // value yields null.
    String access = StringUtil.notNullize(PropertiesComponent.getInstance(project).getValue(LAST_SELECTED_VISIBILITY));
    for (PhpModifier.Access candidate : PhpModifier.Access.values()) {
      if (StringUtil.equals(candidate.toString(), access)) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * Looks among the element and its ancestors for a class constant reference when `insideClass` is
   * true, or a plain constant reference otherwise, then falls back to a child class constant
   * reference and then a child constant reference; null when none is found.
   */
  public static PhpReference getConstantReferenceAtCaret(PhpIntroduceContext context, boolean insideClass) {
    PsiElement element = findElementAtOffset(context);
    PhpReference reference = insideClass
                             ? (PhpReference)PsiTreeUtil.getParentOfType(element, ClassConstantReference.class, false)
                             : (PhpReference)PsiTreeUtil.getParentOfType(element, ConstantReference.class, false);
    if (reference == null) {
      reference = (PhpReference)PhpPsiUtil.getChildByCondition(element, ClassConstantReference.class::isInstance);
    }
    if (reference == null) {
      reference = (PhpReference)PhpPsiUtil.getChildByCondition(element, ConstantReference.class::isInstance);
    }
    return reference;
  }

  public static @Nullable PsiElement findElementAtOffset(PhpIntroduceContext context) {
    int offset = context.getEditor().getCaretModel().getOffset();
    PsiFile file = context.getFile();
    // At the end of the file the caret offset has no element, so the lookup retries one character
    // earlier.
    PsiElement element = file.findElementAt(offset);
    if (element == null) {
      element = file.findElementAt(offset - 1);
    }
    // step back over whitespace, semicolons and closing brackets
    while (PhpPsiUtil.isOfType(element, TokenType.WHITE_SPACE, PhpTokenTypes.opSEMICOLON, PhpTokenTypes.chRPAREN,
                               PhpTokenTypes.chRBRACKET)) {
      // E.g. with the caret after `self::FOO;` the semicolon is found first and stepping back
      // reaches the reference.
      element = element.getPrevSibling();
    }
    return element;
  }

  public static void restartIntroducingWithDialogForMove(PhpModifier.Access access, String constantName,
                                                         TextRange originalExpressionRange, boolean occurrences, Editor editor,
                                                         PhpIntroduceContext introduceContext) {
    // An anonymous handler whose presenter arrives pre-filled with the name, visibility,
    // all-occurrences choice and move-to-class option.
    PhpIntroduceConstantHandler handler = new PhpIntroduceConstantHandler() {
      @Override
      protected @NotNull PhpIntroduceConstantPresenter getPresenter(PhpIntroduceContext introduceContext) {
        PhpIntroduceConstantPresenter presenter = super.getPresenter(introduceContext);
        presenter.setSuggestedNames(constantName);
        presenter.setAccess(access);
        presenter.getSettings().setAllOccurrencesByDefault(occurrences);
        presenter.setMoveToClassByDefault(true);
        return presenter;
      }
    };
    //restoring selection of the original expression
    editor.getSelectionModel().setSelection(originalExpressionRange.getStartOffset(), originalExpressionRange.getEndOffset());
    //recalculating context for the restored selection
    PhpIntroduceContext context = findContext(handler, editor, introduceContext);
    if (context != null) {
      handler.performIntroduceWithDialog(context);
    }
  }

  private static PhpIntroduceContext findContext(PhpIntroduceConstantHandler handler, Editor editor, PhpIntroduceContext context) {
    try {
      return handler.findIntroduceContext(editor, context.getFile());
    }
    catch (PhpIntroduceBaseHandler.RefactoringErrorException e) {
      return null;
    }
  }

  public static @Nullable TextRange revertIntroducingAndGetOriginalExpressionRange(PhpReference referenceAtOffsetAfterIntroducing,
                                                                                   PhpNamedElement introducedConstant,
                                                                                   PsiElement introducedConstantWrapper,
                                                                                   PhpIntroduceContext context) {
    // A detached copy of the original expression, built from the selection's text and PSI class;
    // if it cannot be built nothing is reverted and null is returned.
    PsiElement originalElementCopy = PhpPsiElementFactory
      .createFromText(context.getProject(), context.getPhysicalElement().getClass(), context.getPhysicalElement().getText());
    if (originalElementCopy == null) {
      return null;
    }
    return WriteAction.compute(
      () -> {
        // A one-slot array lets the lambda record the marker.
        RangeMarker[] originalExpressionMarker = {null};
        try {
          //replacing every reference to the introduced constant with a copy of the original expression
          ReferencesSearch.search(introducedConstant).forEach(r -> {
            // Identity is checked before `replace`, since the reference element is no longer in
            // the tree afterwards.
            boolean referenceWasOriginalExpression = referenceAtOffsetAfterIntroducing.getElement() == r.getElement();
            PsiElement revertedReference = r.getElement().replace(originalElementCopy);
            // Only the reference that stood at the caret is marked, so the returned range is where
            // the selected expression sat.
            if (originalExpressionMarker[0] == null && referenceWasOriginalExpression) {
              originalExpressionMarker[0] = context.getEditor().getDocument().createRangeMarker(revertedReference.getTextRange());
            }
          });
          //deleting introduced declaration
          introducedConstantWrapper.delete();
          // The range is copied out of the marker before `finally` disposes it; the marker is
          // released whether or not a range is returned.
          return originalExpressionMarker[0] != null ? TextRange.create(originalExpressionMarker[0]) : null;
        }
        finally {
          if (originalExpressionMarker[0] != null) {
            originalExpressionMarker[0].dispose();
          }
        }
      });
  }
}
