/*
 * Registers a PHP library type whose libraries carry no properties. Every UI hook returns null, so
 * the type offers no create action, no properties editor and no icon of its own. It is restricted
 * to modules that support web features.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleTypeWithWebFeatures;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.DummyLibraryProperties;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.roots.libraries.NewLibraryConfiguration;
import com.intellij.openapi.roots.libraries.PersistentLibraryKind;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.roots.ui.configuration.FacetsProvider;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLibraryType extends LibraryType<DummyLibraryProperties> {

  /**
   * Persistent kind with the id "php". Its default properties are always the shared
   * DummyLibraryProperties instance, because these libraries store no settings.
   */
  public static final PersistentLibraryKind<DummyLibraryProperties> LIBRARY_KIND = new PersistentLibraryKind<>("php") {
    @Override
    public @NotNull DummyLibraryProperties createDefaultProperties() {
      return DummyLibraryProperties.INSTANCE;
    }
  };

  protected PhpLibraryType() {
    super(LIBRARY_KIND);
  }

  @Override
  public @Nullable String getCreateActionName() {
    // With no action name, the type contributes no named entry for creating a library.
    return null;
  }

  @Override
  public @Nullable NewLibraryConfiguration createNewLibrary(@NotNull JComponent parentComponent,
                                                            @Nullable VirtualFile contextDirectory,
                                                            @NotNull Project project) {
    // No configuration is produced, so libraries of this kind are never created through this
    // dialog path.
    return null;
  }

  @Override
  public @Nullable LibraryPropertiesEditor createPropertiesEditor(@NotNull LibraryEditorComponent<DummyLibraryProperties> editorComponent) {
    return null;
  }

  @Override
  public @Nullable Icon getIcon(@Nullable DummyLibraryProperties properties) {
    return null;
  }

  @Override
  public boolean isSuitableModule(@NotNull Module module, @NotNull FacetsProvider facetsProvider) {
    // The type counts as suitable only for modules where ModuleTypeWithWebFeatures reports web
    // features available.
    return ModuleTypeWithWebFeatures.isAvailable(module);
  }
}
