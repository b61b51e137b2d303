/*
 * Reports every heredoc inside a PHP element as a range whose indentation the formatter must leave
 * alone. A recursive visitor adds the full text range of each HEREDOC node and does not descend
 * into it, so no nested ranges are added separately. All other elements are walked through.
 * Invalid or non-PHP elements yield null rather than an empty list.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.impl.source.DisabledIndentRangesProvider;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDisabledIndentRangesProvider implements DisabledIndentRangesProvider {
    @Override
    public @Nullable Collection<TextRange> getDisabledIndentRanges(@NotNull PsiElement element) {
        if (element.isValid() && element.getLanguage().is(PhpLanguage.INSTANCE)) {
            final List<TextRange> disabledRanges = new ArrayList<>();
            element.accept(new PsiRecursiveElementVisitor() {
                @Override
                public void visitElement(@NotNull PsiElement element) {
                    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HEREDOC)) {
                        disabledRanges.add(element.getTextRange());
                    }
                    else {
                        super.visitElement(element);
                    }
                }
            });
            return disabledRanges;
        }
        // An empty list means PHP with no heredocs; null means the element is not handled here.
        return null;
    }
}
