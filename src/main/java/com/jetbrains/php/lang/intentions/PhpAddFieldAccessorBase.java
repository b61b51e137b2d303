/*
 * Base for intentions that generate accessor methods for the PHP field whose token is under the
 * caret. isAvailable accepts only a caret element whose parent is a non-constant Field in a
 * containing class that is not an interface, then defers to the subclass check isAvailable(Field).
 * invoke takes that same parent, asks the subclass for accessor data through createAccessors,
 * inserts every non-null entry into its target class with its doc comment, and opens the file at
 * the first inserted method.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public abstract class PhpAddFieldAccessorBase extends PsiElementBaseIntentionAction {

    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;

        PsiElement parent = element.getParent();
        if (parent == null) return false;

        if (parent instanceof Field) {
            Field field = (Field) parent;
            // The subclass check runs last, so it only sees fields already known to sit in a
            // non-interface class and not to be constants.
            return isApplicableToContainingClass(field) && !field.isConstant() && isAvailable(field);
        }
        return false;
    }

    private static boolean isApplicableToContainingClass(@NotNull Field field) {
        PhpClass phpClass = field.getContainingClass();
        return phpClass != null && !phpClass.isInterface();
    }

    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
        if (element.getParent() == null) {
            return;
        }
        // The parent is not checked to be a Field here; subclasses cast it in createAccessors and
        // rely on isAvailable having passed.
        PsiElement field = element.getParent();

        PhpAccessorMethodData[] data = createAccessors(field);
        for (int i = 0; i < data.length; i++) {
            PhpAccessorMethodData accessor = data[i];
            if (accessor != null) {
                PsiElement method = PhpCodeEditUtil.insertClassMemberWithPhpDoc(accessor.getTargetClass(), accessor.getMethod(), accessor.getDocComment());
                // navigate to first accessor
                if (i == 0 && method != null) {
                    PhpCodeUtil.openRelatedFile(project, method);
                }
            }
        }

    }

    protected abstract PhpAccessorMethodData[] createAccessors(PsiElement field);

    protected abstract boolean isAvailable(Field field);
}
