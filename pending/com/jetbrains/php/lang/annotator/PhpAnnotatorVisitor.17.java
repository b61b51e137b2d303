package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.probablyBug.PhpUncoveredEnumCasesInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  public static class PhpAddDefaultMatchArmQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    public PhpAddDefaultMatchArmQuickFix(final @Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpMatchExpression matchExpression = (PhpMatchExpression)PhpPsiUtil.getParentByCondition(startElement, PhpMatchExpression.class::isInstance);
      // The fix is offered only for a match expression inside the element's ancestry that has no
      // default arm yet.
      assert matchExpression != null && matchExpression.getDefaultMatchArm() == null;

      PhpMatchArm defaultArm = PhpPsiElementFactory.createMatchArm(project, "default", "throw new \\Exception('Unexpected match value')");
      PhpUncoveredEnumCasesInspection.PhpAddMissingEnumCasesQuickFix.appendMatchArm(project, matchExpression, defaultArm);

      // Without an editor the arm is still added, but no template is started.
      if (editor == null) return;

      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      // Pending PSI changes must be committed to the document before the caret and template can
      // work on the new arm.
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(editor.getDocument());
      runTemplate(project, editor, file);
    }

    private static void runTemplate(@NotNull Project project, Editor editor, PsiFile file) {
      // Looks up the match expression again from the caret, since the PSI was changed after
      // insertion. The caret is expected to remain inside that match.
      PhpMatchExpression matchExpression = (PhpMatchExpression)PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()),
                                                                                       false, PhpMatchExpression.class::isInstance);
      assert matchExpression != null;

      PhpDefaultMatchArm defaultArmExpression = matchExpression.getDefaultMatchArm();
      assert defaultArmExpression != null;

      PhpExpression value = defaultArmExpression.getBodyExpression();
      assert value != null;

      editor.getCaretModel().moveToOffset(value.getTextRange().getStartOffset());

      TemplateBuilderImpl builder = new TemplateBuilderImpl(value);
      // Makes the generated throw expression one editable template segment that starts out with
      // its current text, so the user can replace it at once.
      builder.replaceElement(value, new ConstantNode(value.getText()));
      Template template = builder.buildInlineTemplate();
      TemplateManager.getInstance(project).startTemplate(editor, template);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.default.match.arm");
    }
  }

  private static class PhpReplaceWithDefineQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithDefineQuickFix(final @Nullable PsiElement constDeclaration) {
      super(constDeclaration);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      Constant constantElement = (Constant)startElement;
      PsiElement value = constantElement.getValue();
      // A constant without a value has nothing to pass to define(), so the fix does nothing.
      if (value == null) return;
      String defineString = String.format("define(\"%s\", %s);", PhpLangUtil.toPresentableFQN(constantElement.getFQN()), value.getText());
      PsiElement oldExpr = constantElement.getParent();
      PhpDefine defineStmt = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDefine.class, defineString);
      // The define() text parses as a statement that wraps the PhpDefine, so its parent is the
      // node inserted. It goes in before the old const declaration, which is deleted afterwards.
      oldExpr.getParent().addBefore(defineStmt.getParent(), oldExpr);

      PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(constantElement);
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.define.call");
    }
  }

  private static class PhpReplaceWithConstantQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithConstantQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpClassFieldsList fieldList = ((PhpClassFieldsList)startElement.getParent());
      // Works on a one-field copy, so that the modifier prefix and offsets refer only to this
      // field and not to its siblings in a multi-field declaration.
      PhpClassFieldsList fieldListSingleElement = FieldImpl.copyListWithSingleField(((Field)startElement), fieldList);
      Field field = ContainerUtil.getFirstItem(fieldListSingleElement.getFields());
      PsiElement fieldValue = field.getDefaultValue();
      // A field without a default value cannot become a constant, so nothing is changed.
      if (fieldValue == null) return;
      String fieldListText = fieldListSingleElement.getText();
      // The field is rewritten as a class constant inside a throwaway class so that it parses. The
      // text before the field's offset in the single-field list keeps the modifiers, such as
      // visibility, in front of "const".
      String constantText = String.format("class a{%s const %s = %s;}",
                                          fieldListText.substring(0, field.getTextRangeInParent().getStartOffset()),
                                          field.getName(), fieldValue.getText());
      PhpClassConstantsListImpl constantListStub =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpClassConstantsListImpl.class, constantText);
      // The new constant list goes in before the original list is touched, because removing the
      // field afterwards may delete the whole list and leave no anchor.
      fieldList.getParent().addBefore(constantListStub, fieldList);
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(((Field)startElement));
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.class.constant");
    }
  }

  private static class PhpDeleteFieldQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteFieldQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(((Field)startElement));
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.field");
    }
  }

  /**
   * Same deletion as its parent fix, only marked low priority so it is listed after other actions.
   */
  private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {
    private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String elementTitle) {
      super(element, elementTitle);
    }
  }

  private static class PhpSplitIntoSeparateCasesQuickFix implements IntentionAction {

    static final IntentionAction INSTANCE = new PhpSplitIntoSeparateCasesQuickFix();

    @Override
    public @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.separate.case.statements");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Always available; invoke itself returns without changes when the caret is not inside a
      // case.
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpCase _case = (PhpCase)PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), PhpCase.INSTANCEOF);
      if (_case == null) return;
      List<PsiElement> values = PhpPsiUtil.getChildren(_case, PhpExpression.INSTANCEOF);
      PsiElement anchor = _case;
      // Walks from the second-to-last value down to the first, so the last value stays in the
      // original case. Each removed value becomes a new case inserted before the previous anchor,
      // so the source order is kept. For "case 1, 2, 3:" this yields "case 1:", "case 2:", "case
      // 3:".
      for (int i = values.size() - 2; i >= 0; i--) {
        PsiElement toMove = values.get(i);
        // Detaches the value together with its separating comma, so the remaining list stays valid
        // after each removal.
        PhpCodeEditUtil.removeStatementWithDelivery(toMove, PhpTokenTypes.opCOMMA);

        // A case can only be parsed inside a switch, so the text wraps it in an empty switch and
        // the factory extracts the PhpCase.
        PhpCase newCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class, String.format("switch(){case %s: }", toMove.getText()));
        // The anchor moves to the newly inserted case, so the next, earlier value lands above it.
        anchor = anchor.getParent().addBefore(newCase, anchor);
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }
}
