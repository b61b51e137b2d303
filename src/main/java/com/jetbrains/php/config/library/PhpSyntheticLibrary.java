/*
 * Wraps a given collection of roots as a synthetic library that shows a display name and an
 * optional icon. Equality and hashing use only the roots, so two instances with the same roots but
 * different names or icons are equal.
 */
package com.jetbrains.php.config.library;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSyntheticLibrary extends SyntheticLibrary implements ItemPresentation {
  private final Collection<VirtualFile> myRoots;
  @NlsSafe private final String myLibraryName;
  @Nullable private final Icon myIcon;

  public PhpSyntheticLibrary(Collection<VirtualFile> roots, @NotNull @NlsSafe String libraryName, @Nullable Icon icon) {
    myRoots = roots;
    myLibraryName = libraryName;
    myIcon = icon;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getSourceRoots() {
    return myRoots;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class is compared, so a subclass instance is never equal to a PhpSyntheticLibrary.
    if (o == null || o.getClass() != PhpSyntheticLibrary.class) return false;

    return myRoots.equals(((PhpSyntheticLibrary)o).getSourceRoots());
  }

  @Override
  public int hashCode() {
    return myRoots.hashCode();
  }

  @Override
  public @Nullable String getPresentableText() {
    return myLibraryName;
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    // The boolean argument is ignored; the same icon is returned in every state.
    return myIcon;
  }
}
