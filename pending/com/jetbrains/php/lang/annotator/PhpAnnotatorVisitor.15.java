package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  public static class PhpReplaceNullableNotationWithNullAsPartOfUnionType extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceNullableNotationWithNullAsPartOfUnionType(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpTypeDeclarationImpl typeDeclaration = ObjectUtils.tryCast(startElement.getParent(), PhpTypeDeclarationImpl.class);
      // Adds null only when it is not already part of the union, so the type never holds null
      // twice; the '?' is deleted only in that case.
      if (typeDeclaration != null && typeDeclaration.findNullReference() == null) {
        replaceNullableNotationWithNullReference(typeDeclaration, startElement);
      }
    }

    public static void replaceNullableNotationWithNullReference(@NotNull PhpTypeDeclarationImpl typeDeclaration,
                                                                @NotNull PsiElement nullableNotation) {
      // Null is added before the '?' is deleted, so the declaration never briefly loses its
      // nullability.
      typeDeclaration.addTypeReference("null");
      nullableNotation.delete();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }
  }

  final static class PhpRemoveUnionTypeReference extends LocalQuickFixAndIntentionActionOnPsiElement {
    /**
     * Returns false because invoke may show a popup first; every edit opens its own write action.
     */
    @Override
    public boolean startInWriteAction() {
      return false;
    }

    private PhpRemoveUnionTypeReference(ClassReference reference, ClassReference duplicatedReference) {
      super(reference, duplicatedReference);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The references differ in text, so let the user pick which one to remove
      if (editor != null && !startElement.textMatches(endElement)) {
        final ScopeHighlighter highlighter = new ScopeHighlighter(editor);
        // The popup lists both references so the user sees which occurrence will go; removal runs
        // as a named command inside a write action, so it can be undone.
        JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(startElement, endElement))
          .setMovable(false).setRequestFocus(true).setResizable(false)
          .setRenderer(SimpleListCellRenderer.create("", element -> PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", element.getText())))
          .setItemChosenCallback(element -> CommandProcessor.getInstance().executeCommand(project, () -> WriteAction.run(() ->
                                                                                                                          removeClassReference(
                                                                                                                            element)),
                                                                                          element.getText(), null))
          .setItemSelectedCallback(element -> {
            // Selection callbacks can report null while the list has no selected item; only a real
            // element is highlighted.
            if (element == null) return;
            highlighter.dropHighlight();
            highlighter.highlight(element, Collections.singletonList(element));
          })
          .setTitle(PhpBundle.message("popup.title.select.reference.to.remove"))
          .addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              // The highlight is cleared when the popup closes, whether an item was chosen or the
              // popup was cancelled.
              highlighter.dropHighlight();
            }
          })
          .createPopup()
          .showInBestPositionFor(editor);
      }
      else {
        // Text-identical duplicates need no choice, and without an editor no popup can be shown,
        // so the first reference is removed directly.
        WriteAction.run(() -> removeClassReference(startElement));
      }
    }

    public static void removeClassReference(PsiElement classReference) {
      // Nothing is changed unless the file can be made writable.
      if (ReadonlyStatusHandler.ensureFilesWritable(classReference.getProject(), classReference.getContainingFile().getVirtualFile())) {
        final PhpTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(classReference, PhpTypeDeclaration.class);
        // The separator removed along with the reference must match the declaration's kind: '&'
        // for intersection types, '|' for union types.
        final boolean isIntersection = typeDeclaration != null && typeDeclaration.isIntersection();
        PhpCodeEditUtil.removeStatementWithDelivery(classReference, isIntersection ? PhpTokenTypes.opBIT_AND : PhpTokenTypes.opBIT_OR);
      }
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }
  }

  protected static class PhpRemoveBracketsFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpRemoveBracketsFix();

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.brackets");
    }

    @NotNull
    @Override
    public @IntentionFamilyName String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Always available; invoke does nothing when the caret is not inside a type declaration.
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // The caret offset picks which class reference loses its brackets; the reference whose range
      // up to its last bracket contains the caret is chosen.
      final int offset = editor.getCaretModel().getOffset();
      final PhpTypeDeclaration typeDeclaration = getTypeDeclarationAt(file, offset);
      if (typeDeclaration == null) {
        return;
      }
      final ClassReference fixedClassReference = ContainerUtil
        .find(typeDeclaration.getClassReferences(), reference -> PhpAnnotatorVisitor.getRangeUntilLastBracket(reference).containsOffset(offset));
      if (fixedClassReference != null) {
        PhpAnnotatorVisitor.removeBrackets(fixedClassReference);
      }
    }

    @Nullable
    public static PhpTypeDeclaration getTypeDeclarationAt(PsiFile file, int offset) {
      PsiElement element = file.findElementAt(offset);
      PhpTypeDeclarationOwner typeOwner = PhpPsiUtil.getParentByCondition(element, PhpTypeDeclarationOwner.class::isInstance);
      return typeOwner != null ? typeOwner.getTypeDeclaration() : null;
    }

    @Override
    public boolean startInWriteAction() {
      // Runs inside a write action because invoke edits the PSI directly, without showing any UI.
      return true;
    }
  }

  private static class PhpRemoveVariableIntention extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpRemoveVariableIntention(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // Removes the variable together with a neighbouring comma, so the remaining list stays
      // valid.
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opCOMMA);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
      final Variable variable = ObjectUtils.tryCast(getStartElement(), Variable.class);
      // Names the variable in the text when the element is still a Variable, and falls back to the
      // generic family name otherwise.
      return variable != null ? PhpBundle.message("annotator.fix.remove", variable.getText()) : getFamilyName();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.variable");
    }
  }

  private static class PhpReplaceWithOpHashFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpReplaceWithOpHashFix(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The replacement token is taken from a parsed match expression because the '=>' token
      // cannot be created on its own; only the opHASH_ARRAY element is kept.
      startElement.replace(
        PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opHASH_ARRAY, "match(1) { true => 1 };"));
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.with.01", "'=>'");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }
  }
}
