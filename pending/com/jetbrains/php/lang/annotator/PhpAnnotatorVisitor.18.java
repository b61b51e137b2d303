package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpUnusedFieldDefaultValueInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.introduce.introduceField.PhpIntroduceFieldHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private static class PhpDeleteCaseInitExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteCaseInitExpressionQuickFix(PhpEnumCase aCase) {
      super(aCase);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpExpression expression = ((PhpEnumCase)startElement).getExpression();
      PsiElement opAsgn = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expression, true);
      // The expression and the "=" before it are deleted only together; when the sibling before
      // the expression is not "=", the case is left unchanged.
      if (expression != null && PhpPsiUtil.isOfType(opAsgn, PhpTokenTypes.opASGN)) {
        startElement.deleteChildRange(opAsgn, expression);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.initializer");
    }
  }


  private static class PhpAddEnumBackedTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final PhpType myBackedType;

    private PhpAddEnumBackedTypeQuickFix(PhpClass phpClass, PhpType backedType) {
      super(phpClass);
      myBackedType = backedType;
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement nameIdentifier = ((PhpClass)startElement).getNameIdentifier();
      if (nameIdentifier == null) return;
      // The colon is reused when one already follows the name; otherwise one is created, and its
      // return value is kept because the type is placed after the inserted copy, not after the
      // factory element.
      PsiElement opColon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
      if (!PhpPsiUtil.isOfType(opColon, PhpTokenTypes.opCOLON)) {
        opColon = startElement.addAfter(PhpPsiElementFactory.createColon(project), nameIdentifier);
      }

      PsiElement backedType = PhpPsiUtil.getNextSiblingIgnoreWhitespace(opColon, true);
      // When a type already follows the colon, nothing is added, so running the fix twice never
      // yields two backed types.
      if (backedType instanceof PhpTypeDeclaration) return;

      // the type declaration is taken from a throwaway enum parsed from text
      PhpTypeDeclaration backedTypeToInsert =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpTypeDeclaration.class, "<?php enum a : " + myBackedType.toString() + " {}");
      // The colon's parent is used, not startElement, because a colon that already exists may sit
      // deeper in the tree than the class node.
      opColon.getParent().addAfter(backedTypeToInsert, opColon);
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.to.containing.enum", myBackedType.toString());
    }
  }

  private static class PhpDeleteEnumBackedTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteEnumBackedTypeQuickFix(PhpClass clazz) {
      super(clazz);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration)PhpPsiUtil.getChildByCondition(startElement, PhpTypeDeclaration.class::isInstance);
      // Removing the colon together with the type keeps "enum E: int" from turning into "enum E:".
      PsiElement opColon = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(typeDeclaration, true);
      if (typeDeclaration != null && PhpPsiUtil.isOfType(opColon, PhpTokenTypes.opCOLON)) {
        startElement.deleteChildRange(opColon, typeDeclaration);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.backed.type.from.containing.enum");
    }
  }

  private static class PhpSplitIdentifiersToEnumCasesQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpSplitIdentifiersToEnumCasesQuickFix(PhpEnumCase enumCase) {
      super(enumCase);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement enumCase,
                       @NotNull PsiElement endElement) {
      PhpClass containingClass = ((PhpEnumCase)enumCase).getContainingClass();
      if (containingClass == null) return;

      Collection<String> alreadyTakenEnumCases = new HashSet<>(ContainerUtil.map2Set(containingClass.getEnumCases(),
                                                                                     enumCaseItem -> ((PhpNamedElement)enumCaseItem).getName()));
      List<PsiElement> identifiersToDelete = new ArrayList<>();
      Collection<PhpEnumCase> enumCasesNamesToInsert = new ArrayList<>();

      processRedundantEnumCaseNameIdentifiers(((PhpEnumCase)enumCase), identifier -> {
        identifiersToDelete.add(identifier);
        // Set.add returns false for a name already used by another case or an earlier split
        // identifier, so duplicates are removed from this case but never re-inserted as new cases.
        if (alreadyTakenEnumCases.add(identifier.getText())) {
          PsiElement defaultValue = getNextDefaultValue(identifier);
          PhpEnumCase enumCaseToInsert = PhpPsiElementFactory.createEnumCase(project, identifier.getText(), defaultValue != null ? defaultValue.getText() : null);
          enumCasesNamesToInsert.add(enumCaseToInsert);
        }
      });

      // New cases are inserted before the redundant identifiers are deleted, because their names
      // and default values are still read from those identifiers by the time the fix runs.
      insertNewCases(enumCase, containingClass, enumCasesNamesToInsert);
      deleteRedundantIdentifiers(enumCase, identifiersToDelete);
    }

    private static @Nullable PsiElement getNextDefaultValue(PsiElement identifier) {
      PsiElement asgn = PhpPsiUtil.getNextSiblingIgnoreWhitespace(identifier, true);
      // A default value is taken only when the next non-whitespace sibling is "=" followed by an
      // expression; anything else yields null and the new case is created without one.
      return PhpPsiUtil.isOfType(asgn, PhpTokenTypes.opASGN) ? ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(asgn, true), PhpExpression.class) : null;
    }

    private static void deleteRedundantIdentifiers(@NotNull PsiElement enumCase, List<PsiElement> identifiersToDelete) {
      if (!identifiersToDelete.isEmpty()) {
        PsiElement first = ContainerUtil.getFirstItem(identifiersToDelete);
        // Starting at the preceding comma keeps the original case well formed, e.g. "case A, B,
        // C;" becomes "case A;".
        PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(first, true);
        if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opCOMMA)) {
          first = prev;
        }
        // The range ends just before the case's last child, so the trailing terminator stays;
        // everything from the first redundant identifier, or the comma before it, up to that point
        // is deleted, including any default values written after those identifiers.
        PsiElement last = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(enumCase.getLastChild(), true);
        enumCase.deleteChildRange(first, last);
      }
    }

    private static void insertNewCases(@NotNull PsiElement enumCase, PhpClass containingClass, Collection<PhpEnumCase> enumCasesToInsert) {
      // Each inserted case becomes the next anchor, so the new cases follow the original one in
      // the order the identifiers were written.
      PsiElement anchor = enumCase;
      for (PhpEnumCase caseToInsert : enumCasesToInsert) {
        anchor = containingClass.addAfter(caseToInsert, anchor);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.multiple.enum.cases");
    }
  }

  private static class PhpInitializePropertyInConstructorQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpInitializePropertyInConstructorQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement defaultValue,
                       @NotNull PsiElement endElement) {
      // The fix is registered on the default value expression, so the field is found by walking up
      // from it; the asserts expect this element to sit inside a field of a class.
      final Field field = (Field)PhpPsiUtil.getParentByCondition(defaultValue, Field.INSTANCEOF);
      assert field != null;

      final PhpClass clazz = field.getContainingClass();
      assert clazz != null;

      // An existing constructor is reused, or one is created, before the initializer is added, so
      // the block lookup below always has a method body to search.
      Method constructor = PhpIntroduceFieldHandler.getOrCreateConstructor(clazz);

      Statement initStatement = PhpIntroduceFieldHandler.getFieldInitialization(project, field.getName(), false, defaultValue.getText());

      GroupStatement methodBlock= (GroupStatement)PsiTreeUtil.getChildOfType(constructor, GroupStatement.class);
      assert methodBlock != null;

      // A block with no PSI children holds only its braces, so the statement goes after the
      // opening brace; otherwise it goes before the closing brace, after any existing statements.
      if (methodBlock.getChildren().length == 0) {
        methodBlock.addAfter(initStatement, methodBlock.getFirstChild());
      }
      else {
        methodBlock.addBefore(initStatement, methodBlock.getLastChild());
      }

      // The field is replaced only after the assignment has been inserted, because the statement
      // text comes from defaultValue, which is part of the field being replaced.
      field.replace(PhpUnusedFieldDefaultValueInspection.PhpRemoveFieldDefaultValueQuickFix.createFieldWithoutDefaultValue(project, field));
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.initialize.property.in.constructor");
    }
  }
}
