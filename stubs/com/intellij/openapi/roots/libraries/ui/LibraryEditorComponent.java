// Stand-in for com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent: what a library properties editor edits.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryProperties;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LibraryEditorComponent<P extends LibraryProperties> {
  @NotNull P getProperties();

  boolean isNewLibrary();

  @Nullable Project getProject();
}
