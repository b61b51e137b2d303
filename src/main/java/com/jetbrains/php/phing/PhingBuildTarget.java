/*
 * Immutable description of one target. It holds the target's name, description, default and hidden
 * flags, and the file and offset where it is defined. It also holds the build file it was parsed
 * for, which supplies the project.
 */
package com.jetbrains.php.phing;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates build target within the build file.
 */
public class PhingBuildTarget {
  private final boolean isDefault;
  private final boolean isHiddenByAttribute;
  @NlsSafe
  private final String name;
  private final String description;
  /**
   * File that defines the target, which can differ from the context file when the target comes
   * from an import.
   */
  private final VirtualFile myFile;
  /**
   * Build file whose parsing produced this target. Action ids and the project are taken from it.
   */
  private final PhingBuildFile myContextFile;
  private final int myTextOffset;

  public PhingBuildTarget(final String name, final String description,
                          final boolean isDefault, final VirtualFile file,
                          final int textOffset, final PhingBuildFile contextFile,
                          boolean hiddenByTag) {

    this.isDefault = isDefault;
    this.name = name;
    this.description = description;
    myFile = file;
    myContextFile = contextFile;
    myTextOffset = textOffset;
    isHiddenByAttribute = hiddenByTag;
  }

  public boolean isDefault() {
    return isDefault;
  }

  @NlsSafe
  public String getName() {
    return name;
  }

  @NlsSafe
  public String getDescription() {
    return description;
  }

  @Nullable
  public Navigatable getOpenFileDescriptor() {
    // Gives no navigation target when the defining file is null, and otherwise opens that file at
    // the stored offset.
    return myFile == null ? null : PsiNavigationSupport.getInstance().createNavigatable(getProject(), myFile, myTextOffset);
  }

  /**
   * @return the exact file where the target is defined
   */
  public VirtualFile getFile() {
    return myFile;
  }

  public VirtualFile getContextFile() {
    return myContextFile.getFile();
  }

  public PhingBuildFile getContextBuildFile() {
    return myContextFile;
  }

  public Project getProject() {
    return myContextFile.getProject();
  }

  public boolean isHiddenByAttribute() {
    return isHiddenByAttribute;
  }
}
