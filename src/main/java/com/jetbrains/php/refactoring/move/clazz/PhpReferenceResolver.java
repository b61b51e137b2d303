package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * During a class move, decides which references in the moved code need no import.
 */
class PhpReferenceResolver extends PhpClassReferenceResolver {
  private final Set<VirtualFile> myStubRoots;

  PhpReferenceResolver(@NotNull Project project) {
    // Library roots are read once here. Roots added later are not seen by this instance.
    myStubRoots = PhpRuntimeLibraryRootsProvider.getLibraryRoots(project);
  }

  @Override
  protected boolean skipReference(@NotNull String fqn, @NotNull PhpReference reference) {
    // Names listed in mySkipReferences are skipped only for reference kinds whose text the move
    // rewrites anyway. Other references to those names still go through the resolve check below.
    if (mySkipReferences.contains(fqn)) {
      // reference can be skipped during class moving if it is reference with fqn which could be changed
      // for example 'use' statements, self, parent, $this references and phpdoc type patterns
      return reference instanceof ClassReference || reference instanceof PhpDocType || PhpLangUtil.isThisReference(reference);
    }

    final PsiElement resolve = reference.resolve();
    // An unresolved reference is never skipped.
    if (resolve == null) return false;

    // reference can be skipped if it resolved into element inside stub
    return VfsUtilCore.isUnder(resolve.getContainingFile().getVirtualFile(), myStubRoots);
  }
}
