/*
 * Maps diagram elements to string keys and back. getQualifiedName turns a PSI element into a name
 * through PhpUmlUtil.getFQN, and resolveElementByFQN reverses it. Resolution tries PHP classes
 * first, then interfaces, through the project's PhpIndex, and finally treats the string as a file
 * system path to a directory.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlVfsResolver implements DiagramVfsResolver<PsiElement> {
    @Override
    public String getQualifiedName(@Nullable PsiElement element) {
        return element != null ? PhpUmlUtil.getFQN(element) : null;
    }

    @Override
    public @Nullable PsiElement resolveElementByFQN(@NotNull String fqn, @NotNull final Project project) {
        // Index and PSI access run inside a read action. While indexing is in progress (dumb mode)
        // the index cannot be queried, so resolution returns null instead of waiting.
        return ReadAction.compute(() -> {
            if (fqn == null) return null;

            final PhpIndex phpIndex = PhpIndex.getInstance(project);
            if (DumbService.isDumb(project)) return null;

            final Collection<PhpClass> classes = phpIndex.getClassesByFQN(fqn);
            if (!classes.isEmpty()) {
                // Several classes can share one FQN, so the first one the index returns is used.
                return classes.iterator().next();
            }

            final Collection<PhpClass> iface = phpIndex.getInterfacesByFQN(fqn);
            if (!iface.isEmpty()) {
                return iface.iterator().next();
            }


            // Unit tests use the in-memory temporary file system, so in that mode the path is
            // looked up there instead of on disk.
            VirtualFile virtualFile = ApplicationManager.getApplication().isUnitTestMode() ? TempFileSystem.getInstance().findFileByPath(fqn) : LocalFileSystem.getInstance().findFileByPath(fqn);
            if (virtualFile != null) {
                return PsiManager.getInstance(project).findDirectory(virtualFile);
            }
            return null;
        });
    }
}
