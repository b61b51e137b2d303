/*
 * Declares a missing field when a member reference points at one that does not exist, or builds
 * and inserts such a field for other callers. It walks from the flagged element up to its
 * MemberReference, resolves the class, and passes both to
 * PhpDeclareFieldIntention.insertFieldFromUsage. The myRunTemplate flag is the only thing that
 * differs between the two shared instances. The static helpers split the job into steps: build the
 * field PSI, insert it with its doc comment under a write action, then turn an inserted field into
 * a live template whose access modifier can be edited in the editor.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.intentions.PhpDeclareFieldIntention;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddFieldDeclarationQuickFix extends PhpQuickFixBase {

    /**
     * Passed as the last argument to insertFieldFromUsage: true for the on-the-fly instance and
     * false for the batch instance.
     */
    private final boolean myRunTemplate;

    public static final PhpAddFieldDeclarationQuickFix INSTANCE_ON_THE_FLY = new PhpAddFieldDeclarationQuickFix(true);
    public static final PhpAddFieldDeclarationQuickFix INSTANCE_BATCH = new PhpAddFieldDeclarationQuickFix(false);

    protected PhpAddFieldDeclarationQuickFix(boolean template) {
        myRunTemplate = template;
    }

    @Nullable
    public static PsiElement createField(@NotNull Project project, @NotNull PhpClass klass, @NotNull String fieldName, @Nullable PhpType type,
                                         boolean staticRef, PhpModifier.Access access) {

        VirtualFile file = klass.getContainingFile().getVirtualFile();

        // A class whose file is not project content gets an error dialog and a null result, so
        // callers must expect null.
        if (!ModuleUtilCore.projectContainsFile(project, file, false)) {
            Messages.showErrorDialog(
                    project,
                    PhpBundle.message("the.original.class.0.does.not.belong.to.the.project.and.cannot.be.modified", klass.getName()),
                    PhpBundle.message("quick.fix.error")
            );
            return null;
        }

        // The field is always IMPLEMENTED; the access comes from the caller and staticRef picks
        // the state, so PRIVATE with staticRef true gives a private static field.
        PhpModifier modifier = PhpModifier.instance(
                access,
                PhpModifier.Abstractness.IMPLEMENTED,
                staticRef ? PhpModifier.State.STATIC : PhpModifier.State.DYNAMIC
        );


        // No initializer is set, and the type declaration is built from the given type relative to
        // klass.
        return PhpPsiElementFactory.createClassField(
                project,
                modifier,
                false,
                fieldName,
                null,
                PhpRefactoringUtil.createFieldTypeDeclaration(project, type, klass)
        );
    }

    @Nullable
    public static PsiElement addFieldToClass(@NotNull final PhpClass klass, @Nullable final PsiElement field,
                                             @Nullable final PhpDocComment docComment) {
        // A null field, such as the result of a refused createField, or a file that cannot be made
        // writable returns null before any change.
        if (field == null || !FileModificationService.getInstance().prepareFileForWrite(klass.getContainingFile())) {
            return null;
        }

        // The write action is taken here because startInWriteAction returns false.
        return WriteAction.compute(() -> {
            final PsiElement insertedMember = PhpCodeEditUtil.insertClassMemberWithPhpDoc(klass, field, docComment);
            // Pending postprocessing such as reformatting runs first, and the returned element is
            // the restored one, which may be a different instance than insertedMember.
            return CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(insertedMember);
        });
    }

    @Override
    @NotNull
    public String getName() {
        return PhpBundle.message("php.add.field.declaration.quick.fix.text");
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return getName();
    }

    /**
     * False lets createField show its dialog and runTemplate open an editor outside a write
     * action; the PSI and document edits take their own write actions.
     */
    @Override
    public boolean startInWriteAction() {
        return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull final ProblemDescriptor descriptor) {

        final PsiElement fieldNameElement = descriptor.getPsiElement();
        // With strict set to false, the flagged element can itself be the MemberReference.
        final MemberReference reference = PsiTreeUtil.getParentOfType(fieldNameElement, MemberReference.class, false);
        if (reference == null) {
            return;
        }

        final PhpClass klass = resolveClass(reference, true);
        if (klass != null) {
            // The text of the flagged element is used as the new field's name.
            PhpDeclareFieldIntention.insertFieldFromUsage(project, klass, reference, fieldNameElement.getText(), myRunTemplate);
        }
    }

    @NotNull
    public static Template createFieldTemplate(@NotNull PsiElement field) {
        // Postprocessing runs before the template is built, so the template covers the field's
        // final text.
        field = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(field);
        return replaceModifierElementBuilder(field).buildTemplate();
    }

    @NotNull
    public static TemplateBuilderImpl replaceModifierElementBuilder(@NotNull PsiElement field) {
        final TemplateBuilderImpl templateBuilder = new TemplateBuilderImpl(field);
        // The field is cast to PhpPsiElement, and its first PSI child is taken as the access
        // modifier; that child becomes an editable segment whose default is its current text.
        final PsiElement accessElement = ((PhpPsiElement) field).getFirstPsiChild();
        if (accessElement != null) {
            templateBuilder.replaceElement(accessElement, accessElement.getText());
        }
        return templateBuilder;
    }

    public static void runTemplate(@NotNull PsiElement element, @NotNull final Template template,
                                   @Nullable final TemplateEditingListener listener) {

        final Project project = element.getProject();
        final PsiFile psiFile = element.getContainingFile();
        if (psiFile == null) {
            return;
        }

        VirtualFile vFile = psiFile.getVirtualFile();
        if (vFile == null) {
            return;
        }

        final Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, vFile), true);
        if (editor != null) {
            // The range is captured before the deletion so the caret and template start where the
            // field began.
            TextRange range = element.getTextRange();

            WriteAction.run(() -> {
                // The field text is removed and the template is started at the same offset, so the
                // field reappears in place as an editable template.
                editor.getDocument().deleteString(range.getStartOffset(), range.getEndOffset());
                editor.getCaretModel().moveToOffset(range.getStartOffset());
                TemplateManager.getInstance(project).startTemplate(editor, template, listener);
            });
        }
    }

}
