/*
 * Collects into a caller-supplied set the PSI files that a PHP file includes, by walking the
 * file's whole element tree and resolving each include expression it meets.
 */
package com.jetbrains.php.navigation;

import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class IncludedToPhpFilesContributor implements RelatedToPhpFilesContributor {
    public void fillRelatedFiles(@NotNull final PhpFile phpFile, @NotNull final Set<PsiFile> resultSet) {
        phpFile.accept(new PhpRecursiveElementVisitor() {
            @Override
            public void visitPhpInclude(Include include) {
                // An include whose target cannot be resolved gives null and is skipped, and the
                // Set contract means a file included twice is kept once.
                PsiFile includedFile = include.getIncludedFile();
                if (includedFile != null) {
                    resultSet.add(includedFile);
                }
            }
        });
    }
}
