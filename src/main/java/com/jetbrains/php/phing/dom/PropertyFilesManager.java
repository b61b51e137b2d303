package com.jetbrains.php.phing.dom;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the properties files that property and taskdef tasks name. The first registered extension
 * is used; without one, callers read the file with java.util.Properties themselves.
 */
public abstract class PropertyFilesManager {
  /**
   * Callers take the first extension registered under this id, so registration order decides which
   * reader handles properties files.
   */
  public static final ExtensionPointName<PropertyFilesManager> EP =
    ExtensionPointName.create("com.intellij.phing.propertyFilesManager");

  /** The declaration of the property in the file, or null when the file does not define it. */
  public abstract @Nullable PsiElement findProperty(@NotNull PsiFileSystemItem file, @NotNull String propertyName);

  /** Puts every property the file defines into the map, name to value. */
  public abstract void collectProperties(@NotNull PsiFileSystemItem file, @NotNull Map<String, String> result);
}
