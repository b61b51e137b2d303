/*
 * Root PSI file for Blade templates, reported with the Blade file type. getDirectives builds a
 * flat array of the directives that sit directly under the file's INJECTION_HOST child. For a PHP
 * block it adds the block's opening directive and then its closing one, so the result keeps
 * document order.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BladeFileImpl extends PsiFileBase {

    public BladeFileImpl(@NotNull FileViewProvider viewProvider) {
        super(viewProvider, BladeLanguage.INSTANCE);
    }

    @Override
    public @NotNull FileType getFileType() {
        return BladeFileType.INSTANCE;
    }

    public BladePsiDirective @NotNull [] getDirectives() {
        List<BladePsiDirective> result = new ArrayList<>();
        // Directives are looked for only beneath this injection host child, not across the whole
        // file.
        PsiElement injectionHost = PhpPsiUtil.getChildOfType(this, BladeElementTypes.INJECTION_HOST);

        if (injectionHost == null) {
            // Returns the shared empty array rather than allocating one.
            return BladePsiDirective.EMPTY_ARRAY;
        }

        // Only direct children are examined; directives nested deeper are not collected, except
        // the two ends of a PHP block.
        for (PsiElement child : injectionHost.getChildren()) {
            if (child instanceof BladePsiDirective) {
                result.add((BladePsiDirective) child);
            } else if (child instanceof BladePhpBlockPsiImpl) {
                // The opening directive is added unconditionally, but the closing one only when
                // present, so an unclosed block contributes one entry.
                result.add(((BladePhpBlockPsiImpl) child).getOpeningDirective());
                ContainerUtil.addIfNotNull(result, ((BladePhpBlockPsiImpl) child).getClosingDirective());
            }
        }

        return result.toArray(new BladePsiDirective[result.size()]);
    }
}
