package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.TObjectIntHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  /**
   * A stateless intention shared through INSTANCE. It rewrites bracketed element types in a
   * declaration into their array form.
   */
  private static class PhpUpdateTypeFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpUpdateTypeFix();

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("intention.name.replace.brackets.with.types");
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String text = getText();
      return text;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpTypeDeclaration typeDeclaration = PhpRemoveBracketsFix.getTypeDeclarationAt(file, editor.getCaretModel().getOffset());
      // The fix is offered only where a type declaration sits at the caret, so a null here means
      // the caret has moved since the intention was shown.
      assert typeDeclaration != null;

      final TObjectIntHashMap<PhpType> unpluralisedTypes = new TObjectIntHashMap<>();
      for (ClassReference classReference : typeDeclaration.getClassReferences()) {
        int pluralDimension = getPluralDimension(classReference);
        if (pluralDimension > 0) {
          removeBrackets(classReference);
          // The key is the resolved global type, so two references to the same class share one
          // entry and the later dimension wins. A dimension of 0 never reaches this map.
          unpluralisedTypes.put(classReference.resolveLocalType().global(project), pluralDimension);
        }
      }

      // A one-element array holds the result because the lambda below cannot reassign a local
      // variable. Each entry replaces the value from the previous pass.
      final PhpType[] newType = {new PhpType().add(typeDeclaration.getGlobalType())};
      // replace each bracketed type with its array form of the same dimension
      unpluralisedTypes.forEachEntry((type, dimension) -> {
        // Filtering out the element type first and then adding its pluralised form turns a
        // bracketed element into an array type. A reference with dimension 2 becomes the type
        // pluralised twice, rather than staying alongside it.
        newType[0] = newType[0].filter(type).add(type.pluralise(dimension));
        return true;
      });

      typeDeclaration.update(newType[0]);
    }

    /**
     * It edits the PSI directly, so it must run inside a write action.
     */
    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpReplaceWithQuestionQuickFix implements IntentionAction {
    /**
     * This holds a single shared stateless instance, wrapped in an array so it can be passed where
     * an array of actions is expected.
     */
    static final IntentionAction[] INSTANCE = {new PhpReplaceWithQuestionQuickFix()};

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("replace.with.quest");
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String text = getText();
      return text;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
      final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      MemberReference callMethodReference = (MemberReference)PhpPsiUtil.getParentByCondition(element, false, MemberReference.class::isInstance);
      PhpExpression classReference = callMethodReference != null ? callMethodReference.getClassReference() : null;
      // classReference may be null when no member reference encloses the caret. In that case the
      // lookup is expected to yield no sibling, so nothing is replaced.
      PsiElement nextElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      // Only a "??" token directly after the class reference, whitespace ignored, is swapped for a
      // "?" token. Anything else leaves the file unchanged.
      if (PhpPsiUtil.isOfType(nextElement, PhpTokenTypes.opCOALESCE)) {
        nextElement.replace(PhpPsiElementFactory.createQuest(project));
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * This holds the trait name shown in the text and prefixed onto the method reference under the
   * caret.
   */
  private static class PhpMakeReferenceAbsoluteQuickFix  implements IntentionAction {

    private final String myTraitName;

    private PhpMakeReferenceAbsoluteQuickFix(String traitName) {
      myTraitName = traitName;
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String text = getFamilyName();
      return text;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.append.absolute.trait", myTraitName);
      return message;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      PsiElement methodReference = PhpPsiUtil.getParentByCondition(element, false, MethodReference.class::isInstance);
      if (methodReference == null)
        return;
      // The method text is embedded in a trait adaptation block, so the parsed MethodReference
      // becomes "Trait::method" with the trait name as its class part.
      MethodReference replacement = PhpPsiElementFactory.createPhpPsiFromText(project, MethodReference.class,
                                                                              String.format("class a { use T1 {%s::%s}}", myTraitName,
                                                                                            methodReference.getText()));
      methodReference.replace(replacement);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * This appends the given trait, by its fully qualified name, to the use list enclosing the
   * caret.
   */
  private static class PhpAddTraitUseRuleQuickFix implements IntentionAction {
    private final String myTraitFQN;

    private PhpAddTraitUseRuleQuickFix(String traitFQN) {
      myTraitFQN = traitFQN;
    }

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("intention.name.add.trait.to.use.list", PhpLangUtil.toShortName(myTraitFQN));
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.add.trait.to.use.list");
      return message;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      PhpUseList useList = PhpPsiUtil.getParentByCondition(element, PhpUseList.INSTANCEOF);
      if (useList == null)
        return;
      PhpUse lastUseDeclaration = ArrayUtil.getLastElement(useList.getDeclarations());
      // The comma is added before the scope check below. If no scope is found, the list is left
      // with a trailing comma and no new trait after it.
      PsiElement anchor = lastUseDeclaration != null
                     ? useList.addAfter(PhpPsiElementFactory.createComma(project), lastUseDeclaration)
                     : useList.getFirstChild();

      PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(element);
      if (scopeForUseOperator == null)
        return;

      // This qualifies the name relative to the scope's imports and namespace, so the inserted
      // text may be shorter than the full name.
      String traitImportedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, myTraitFQN);
      // A throwaway class is parsed only to obtain a well-formed PhpUse element; its enclosing
      // class and the "a" name are discarded.
      PhpUse newUse =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpUse.class, "<?php class a { use " + traitImportedName + ";}");
      // The anchor is either the newly added comma after the last declaration or, for an empty
      // list, the first child. Either way the new trait lands at the end of the list after a
      // separator.
      useList.addAfter(newUse, anchor);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMoveAttributeToStartOfElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    private PhpMoveAttributeToStartOfElementQuickFix(PhpAttributesList attribute) {
      super(attribute);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement parent = startElement.getParent();
      // A copy is inserted before the current first child and then the original is deleted.
      // Inserting before deleting keeps the parent's first child valid as the anchor.
      parent.addBefore(startElement.copy(), parent.getFirstChild());
      startElement.delete();
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String familyName = getFamilyName();
      return familyName;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.move.attribute.to.start.element");
      return message;
    }
  }

  private static class PhpReplaceWithPublicQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithPublicQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // A modifier list is built only to extract its "public" keyword token, which then replaces
      // the selected element in place.
      startElement.replace(PhpPsiUtil.getChildOfType(PhpPsiElementFactory.createModifierList(
        project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC), PhpTokenTypes.kwPUBLIC));
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String familyName = getFamilyName();
      return familyName;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.replace.with.public");
      return message;
    }
  }
}
