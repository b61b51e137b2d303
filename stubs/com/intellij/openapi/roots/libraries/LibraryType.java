// Stand-in for com.intellij.openapi.roots.libraries.LibraryType (EP library.type): a kind of library with its own properties.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.roots.ui.configuration.FacetsProvider;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class LibraryType<P extends LibraryProperties> {
  public static final ExtensionPointName<LibraryType<?>> EP_NAME = ExtensionPointName.create("com.intellij.library.type");

  private final PersistentLibraryKind<P> myKind;

  protected LibraryType(@NotNull PersistentLibraryKind<P> libraryKind) { myKind = libraryKind; }

  public final @NotNull PersistentLibraryKind<P> getKind() { return myKind; }

  /** The text of the "new library" action; null when libraries of this kind are not created by hand. */
  public abstract @Nullable String getCreateActionName();

  public abstract @Nullable NewLibraryConfiguration createNewLibrary(@NotNull JComponent parentComponent, @Nullable VirtualFile contextDirectory,
                                                                     @NotNull Project project);

  public abstract @Nullable LibraryPropertiesEditor createPropertiesEditor(@NotNull LibraryEditorComponent<P> editorComponent);

  public @Nullable Icon getIcon(@Nullable P properties) { return null; }

  public boolean isSuitableModule(@NotNull Module module, @NotNull FacetsProvider facetsProvider) { return true; }

  /** The registered type of the kind, or null. */
  public static @Nullable LibraryType<?> findByKind(@NotNull LibraryKind kind) {
    for (LibraryType<?> type : EP_NAME.getExtensionList()) {
      if (type.getKind() == kind) return type;
    }
    return null;
  }
}
