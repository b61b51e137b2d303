/*
 * Hooks PHP into the diagram change view: it claims only files whose type is the PHP file type,
 * ignoring the name, and builds a PhpUmlChangeTracker for a before/after pair, either of which may
 * be null.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.PhpFileType;

import org.jetbrains.annotations.Nullable;

final class PhpUmlChangesProvider extends DiagramChangesProvider {

  public boolean accept(FileType type, String filename) {
    return type == PhpFileType.INSTANCE;
  }

  public ChangeTracker<?, ?, ?> createTracker(Project project, @Nullable PsiFile before, @Nullable PsiFile after) {
    return new PhpUmlChangeTracker(project, before, after);
  }
}
