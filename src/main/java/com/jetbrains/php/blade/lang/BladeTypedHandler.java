/*
 * Opens the completion popup when '@' is typed in a file served by the Blade view provider that is
 * not its PHP file, or wherever the element at the caret is HTML. checkAutoPopup only triggers the
 * lookup and always returns CONTINUE, so other typed handlers still run.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.blade.BladeFileViewProvider;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;

public class BladeTypedHandler extends TypedHandlerDelegate {

    @NotNull
    @Override
    public TypedHandlerDelegate.Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        if (('@' == charTyped)) {
            if (isNotPhpFileInBlade(file) || isHtmlElement(editor, file)) {
                // The null argument means no extra condition is passed to the popup request.
                AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
            }
        }

        return Result.CONTINUE;
    }

    private static boolean isHtmlElement(@NotNull Editor editor, @NotNull PsiFile file) {
        // Checks whether the element at the caret belongs to HTML.

        PsiElement elementAt = file.findElementAt(editor.getCaretModel().getOffset());

        // Only the element directly at the caret offset is tested. A null element, as when nothing
        // is found at that offset, counts as not HTML.
        if (elementAt != null && elementAt.getLanguage() instanceof HTMLLanguage) {
            return true;
        }
        return false;
    }

    private static boolean isNotPhpFileInBlade(@NotNull PsiFile file) {
        // Firstly we need to make sure that we have blade file there, and then we exclude
        // php files from it.
        return file.getViewProvider() instanceof BladeFileViewProvider && !(file instanceof PhpFile);
    }
}
