// Stand-in for the diagram plug-in's DiagramChangesProvider: makes the change tracker of a changed file for the changes diagram.
package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramChangesProvider {
  public static final ExtensionPointName<DiagramChangesProvider> EP_NAME = ExtensionPointName.create("com.intellij.diagram.changesProvider");

  public abstract boolean accept(FileType type, String filename);

  public abstract ChangeTracker<?, ?, ?> createTracker(Project project, @Nullable PsiFile before, @Nullable PsiFile after);
}
