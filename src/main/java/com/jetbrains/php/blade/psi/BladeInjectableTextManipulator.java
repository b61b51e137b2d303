/*
 * Replaces the content of injectable text by parsing a throwaway Blade file that wraps the new
 * content in a section. It takes the first BladeInjectableText found there and swaps it into the
 * tree in place of the old element. The range argument is not used, so the element's whole content
 * is replaced.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeInjectableTextManipulator extends AbstractElementManipulator<BladeInjectableText> {

    @Override
    public @Nullable BladeInjectableText handleContentChange(@NotNull BladeInjectableText element, @NotNull TextRange range, String newContent) throws IncorrectOperationException {
        // The surrounding section and @stop give the parser the context in which the content
        // becomes injectable text; only that inner element is used.
        String newText = "@section(\"a\")\n" + newContent + "\n@stop";
        PsiFile fromText = PsiFileFactory.getInstance(element.getProject()).createFileFromText(BladeLanguage.INSTANCE, newText);
        BladeInjectableText newElement = PsiTreeUtil.findChildOfType(fromText, BladeInjectableText.class);

        assert newElement != null;
        // Returns the element produced by replace, which is the one now in the tree, rather than
        // newElement from the scratch file.
        return (BladeInjectableText) element.replace(newElement);
    }
}
