/*
 * Defines the "make method static" refactoring action. It is enabled only when exactly one
 * selected element is a PHP Method, or the element under the editor caret is one, in a file whose
 * language is PHP or a dialect of it. Each call to getHandler returns a new PhpMakeStaticHandler,
 * which does the work.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMakeStaticAction extends BaseRefactoringAction {
    protected boolean isAvailableInEditorOnly() {
        // Returning false lets the action work on selected elements outside the editor, such as in
        // a project view, and not just in the editor.
        return false;
    }

    protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
        // A multi-selection, even one made only of methods, disables the action.
        return elements.length == 1 && elements[0] instanceof Method;
    }

    protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element, @NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext context) {
        return element instanceof Method;
    }

    @Nullable
    protected RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
        return new PhpMakeStaticHandler();
    }

    protected boolean isAvailableForFile(PsiFile file) {
        return this.isAvailableForLanguage(file.getLanguage());
    }

    protected boolean isAvailableForLanguage(Language language) {
        // isKindOf also accepts languages derived from PHP, not just PHP itself.
        return language.isKindOf(PhpLanguage.INSTANCE);
    }
}
