/*
 * Drives an in-place "introduce field" refactoring. The constructor computes name suggestions that
 * skip fields already declared in the scope, and it builds an optional panel for choosing where
 * the field is initialized. When the template starts, createFieldToStartTemplateOn runs the
 * refactoring. It then records range markers for the new field, its initializing statement and the
 * field reference that now stands for the original expression, so later steps can find them again
 * after the user's edits. When the template succeeds and the panel's choice differs from the
 * settings, moveOffsetAfter moves the initialization and stores that choice in the project
 * properties. The static predicates decide which places the panel offers.
 */
package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.introduceConstant.PhpFileConstantInplaceIntroducer;

import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PhpIntroduceFieldHandler
 */
public class PhpFieldInplaceIntroducer extends PhpBaseInplaceIntroducer<Field, PhpIntroduceFieldSettings> {
  /**
   * Property key for the last chosen init place. moveOffsetAfter writes it and
   * getLastSelectedInitPlace reads it back.
   */
  private static final String LAST_SELECTED_INIT_PLACE = PhpFieldInplaceIntroducer.class.getName() + ".lastSelectedInitPlace";

  // `$this->` length
  private static final int FIELD_ACCESS_PREFIX_LEN = "$this->".length();

  /**
   * The linked set keeps the provider's order and drops duplicate names.
   */
  private final Set<String> mySuggestedNames;
  private final PhpFieldIntroducePanel myPanel;

  /**
   * Range markers track their text through later document edits. Both are null until
   * createFieldToStartTemplateOn sets them, so every method that reads them must run after it.
   */
  private RangeMarker myIntroducedFieldMarker;
  private RangeMarker myIntroducedFieldInitializerMarker;

  public PhpFieldInplaceIntroducer(
    @NotNull PhpIntroduceFieldHandler handler,
    @NotNull PhpIntroduceContext context,
    @NotNull PhpIntroduceFieldSettings settings
  ) {
    super(handler, context, settings);

    // When the scope is not a PhpPsiElement, no declared names are collected and no suggestion is
    // excluded.
    PhpPsiElement scope = ObjectUtils.tryCast(myContext.getScope(), PhpPsiElement.class);
    Set<String> occupiedNames = scope != null
                                ? ContainerUtil.map2Set(FieldImpl.collectFieldDeclarations(scope), field -> ((PhpNamedElement)field).getName())
                                : Collections.emptySet();
    mySuggestedNames = ContainerUtil.newLinkedHashSet(
      new PhpIntroduceFieldNameSuggestionProvider(context, occupiedNames).getSuggestedNames()
    );

    // The panel may be null when no init place is allowed. getComponent and moveOffsetAfter both
    // handle that case.
    myPanel = createPanel();
  }

  @Override
  protected @Nullable Field createFieldToStartTemplateOn(boolean replaceAll, final String @NotNull [] names) {
    // The refactoring is applied before the template starts, so the field and its usages already
    // exist in the document when renaming begins.
    PhpIntroduceBaseHandler.PhpIntroduceResult introduceResult = runRefactoring();

    PsiElement introducedElement = introduceResult.getIntroducedElement();
    assert introducedElement instanceof Field : introducedElement;

    myIntroducedFieldMarker = myEditor.getDocument().createRangeMarker(introducedElement.getTextRange());

    PsiElement initStatement = introduceResult.getInitStatement();
    assert initStatement != null;
    // The marker covers the statement that assigns the value. putDeclarationInField and
    // putDeclarationInMethod restore it later to move or delete that assignment.
    myIntroducedFieldInitializerMarker = myEditor.getDocument().createRangeMarker(initStatement.getTextRange());

    PsiElement expressionForOriginalElement = introduceResult.getExpressionForOriginalElement();
    FieldReference reference = PhpFileConstantInplaceIntroducer.findIntroducedElementReference(expressionForOriginalElement, introducedElement, FieldReference.class);
    assert reference != null : expressionForOriginalElement;
    // myExprMarker covers the `$this->name` reference that replaced the selected expression, and
    // getCaretOffset is computed from it.
    myExprMarker = myEditor.getDocument().createRangeMarker(reference.getTextRange());

    return (Field)introducedElement;
  }

  @Override
  protected @NotNull TextRange getRangeToRename(@NotNull PsiElement element) {
    // The range starts in the element's own coordinates and spans the whole element. The helper
    // narrows it to the part that holds the identifier.
    TextRange range = new TextRange(0, element.getTextLength());
    return PhpRefactoringUtil.getVariableIdentifierRange(range, element);
  }

  @Override
  protected @NotNull TextRange getRangeToRename(@NotNull PsiReference reference) {
    return PhpRefactoringUtil.getVariableIdentifierRange(reference.getRangeInElement(), reference.getElement());
  }

  @Override
  protected int adjustHighlightsStartOffset(int offset) {
    // Highlights skip the `$this->` prefix: a reference starting at offset 10 is highlighted from
    // offset 17.
    return offset + FIELD_ACCESS_PREFIX_LEN;
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable Field variable) {
    // The names suggested at construction, which already exclude the names of declared fields.
    return mySuggestedNames.toArray(new String[0]);
  }

  @Override
  protected @Nullable JComponent getComponent() {
    return myPanel != null
           ? myPanel.getRootPanel()
           : null;
  }

  protected @Nullable PhpFieldIntroducePanel createPanel() {
    boolean allowInitInConstructor = allowInitInConstructor(myContext);
    boolean allowInitInFieldDeclaration = allowInitInFieldDeclaration(myContext);
    boolean allowInitInSetUp = allowInitInSetUp(myContext);

    // A panel is built only when at least one place is allowed. Its initial selection comes from
    // the init place already used by the refactoring.
    return (allowInitInConstructor || allowInitInFieldDeclaration || allowInitInSetUp)
           ? new PhpFieldIntroducePanel(myProject, allowInitInFieldDeclaration, allowInitInConstructor, allowInitInSetUp,
                                        mySettings.getInitPlace())
           : null;
  }

  @Override
  protected int getCaretOffset() {
    // The caret lands right after `$this->` on the introduced reference. For example, a reference
    // starting at 40 puts the caret at 47, on the field name.
    return myExprMarker.getStartOffset() + FIELD_ACCESS_PREFIX_LEN;
  }

  @Override
  protected @Nullable Field getVariable() {
    // The result is null if the marker's text no longer resolves to a Field.
    return restoreElementFromMarker(myIntroducedFieldMarker, Field.class);
  }

  @Override
  protected void moveOffsetAfter(boolean success) {
    // With no panel there is nothing to choose, so the initialization stays where runRefactoring
    // put it.
    if (myPanel == null) {
      return;
    }

    PhpIntroduceFieldSettings.InitPlace initPlace = myPanel.getInitPlace();
    // The code is only moved after a successful template, and only when the user picked a place
    // other than the one already used in the settings.
    if (success && initPlace != mySettings.getInitPlace()) {
      if (initPlace == PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION) {
        putDeclarationInField();
      }
      else {
        putDeclarationInMethod(initPlace);
      }

      // The choice is remembered only when a move actually happened.
      PropertiesComponent.getInstance(myProject).setValue(LAST_SELECTED_INIT_PLACE, initPlace.toString());
    }
  }

  /**
   * Moves the variable declaration inside the field declaration via API. Performed at the end of the template.
   * Inserts field declaration with the variable name and moves its default value right into this declaration.
   */
  private void putDeclarationInField() {
    AssignmentExpression initializer = restoreElementFromMarker(myIntroducedFieldInitializerMarker, AssignmentExpression.class);
    PhpClass clazz = PsiTreeUtil.getParentOfType(initializer, PhpClass.class);

    if (clazz == null || !clazz.isValid()) {
      return;
    }

    PhpPsiElement createdVariable = initializer.getVariable();
    if (createdVariable != null) {
      String name = createdVariable.getName();
      // Looks up the new field by the assigned variable's name. It climbs to the CLASS_FIELDS
      // element around it, so the whole declaration list is replaced and not just the single
      // field.
      PsiElement field = PhpPsiUtil.getParentByCondition(clazz.findOwnFieldByName(name, false),
                                                         element -> PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS));

      if (field != null) {
        WriteAction.run(() -> {
          field.replace(PhpIntroduceFieldHandler.getFieldDeclaration(myContext, mySettings, true, name));
          // Deleting the assignment's parent removes the whole init statement, so the value is not
          // assigned both in the declaration and in the method.
          initializer.getParent().delete();
        });
      }
    }
  }

  /** Moves the field declaration into a method via API. Performed at the end of the template. */
  private void putDeclarationInMethod(PhpIntroduceFieldSettings.InitPlace initPlace) {
    // A field initialized in its declaration needs a new init statement plus a declaration without
    // the value (the false flag). Any other start only needs its assignment statement moved.
    if (mySettings.getInitPlace() == PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION) {
      Field field = restoreElementFromMarker(myIntroducedFieldMarker, Field.class);

      if (field != null) {
        String name = field.getName();
        // The statement is built outside the write action from the field name, the static flag and
        // the declaration text of the original expression.
        Statement initStatement = PhpIntroduceFieldHandler.getFieldInitialization(myProject,
                          name, mySettings.isStatic(), myContext.getElementDeclarationText());

        WriteAction.run(() -> {
          PhpIntroduceFieldHandler.putInitStatementInMethodBlock(initPlace, initStatement, myContext, mySettings);

          PsiElement classFields = PhpPsiUtil.getParentByCondition(field, element -> PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS));
          if (classFields != null) {
            classFields.replace(PhpIntroduceFieldHandler.getFieldDeclaration(myContext, mySettings, false, name));
          }
        });
      }
    }
    else {
      // The initializer or its variable may fail to resolve, and in that case nothing is moved.
      AssignmentExpression initializer = restoreElementFromMarker(myIntroducedFieldInitializerMarker, AssignmentExpression.class);
      PhpPsiElement createdVariable = initializer != null ? initializer.getVariable() : null;

      if (createdVariable != null) {
        Statement initStatement = PhpIntroduceFieldHandler.getFieldInitialization(myProject,
                          createdVariable.getName(), mySettings.isStatic(), myContext.getElementDeclarationText());

        WriteAction.run(() -> {
          PhpIntroduceFieldHandler.putInitStatementInMethodBlock(initPlace, initStatement, myContext, mySettings);
          // The old assignment is removed only after the new statement has been placed in the
          // target method.
          initializer.getParent().delete();
        });
      }
    }
  }

  public static boolean allowInitInFieldDeclaration(@NotNull PhpIntroduceContext introduceContext) {
    PsiElement initValue = introduceContext.getInitializeValue();

    // With no value to initialize, the field declaration is always a valid place. Otherwise the
    // value must be allowed as a PHP field default.
    return initValue == null || PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(initValue);
  }

  public static boolean allowInitInConstructor(@NotNull PhpIntroduceContext introduceContext) {
    PsiElement initValue = introduceContext.getInitializeValue();

    boolean isStatic = PhpIntroduceFieldHandler.isStaticContext(introduceContext.getContext());
    boolean isMethodConstructor = introduceContext.getContext() instanceof Method &&
                                  PhpRefactoringUtil.isConstructor((Method)introduceContext.getContext());

    // The constructor is offered only for non-static contexts that are not already a constructor,
    // and only when the value uses no local variables that would be missing there.
    return !isStatic &&
           !isMethodConstructor &&
           (initValue == null || !PhpRefactoringUtil.containsLocalVariables(initValue));
  }

  public static boolean allowInitInSetUp(PhpIntroduceContext introduceContext) {
    PsiElement scope = introduceContext.getScope();

    // setUp is offered only when the scope is a PHPUnit test class.
    return scope instanceof PhpClass && PhpUnitUtil.isTestClass((PhpClass)scope);
  }

  public static @Nullable PhpIntroduceFieldSettings.InitPlace getLastSelectedInitPlace(@NotNull Project project) {
    // This is null when the stored value does not map to an init place.
    return PhpIntroduceFieldSettings.InitPlace.fromString(PropertiesComponent.getInstance(project).getValue(LAST_SELECTED_INIT_PLACE));
  }
}
