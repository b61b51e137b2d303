/*
 * Holds the options for moving one PHP class: the class itself, the target namespace, an optional
 * new-file configuration and two flags, all fixed at construction. The new-file configuration
 * supplies the base directory and relative path only when one was passed in. Objects built with
 * the four-argument constructor have no configuration, so getBaseDirectory and getFilePath both
 * return null for them.
 */
package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.psi.PsiDirectory;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveClassSettings {
  @NotNull final private PhpClass myClass;
  @NotNull final private String myDestinationNamespace;
  /**
   * Null when the four-argument constructor is used or null is passed; the two path getters then
   * return null instead of reading from it.
   */
  @Nullable final private PhpFileCreationInfo myNewFileConfiguration;
  final private boolean myIsScopeContainsMultipleClasses;
  final private boolean myExtractClass;

  public PhpMoveClassSettings(@NotNull PhpClass clazz,
                              @NotNull String destinationNamespace,
                              @Nullable PhpFileCreationInfo newFileConfiguration,
                              boolean isScopeContainsMultipleClasses,
                              boolean extractClass) {
    myClass = clazz;
    myDestinationNamespace = destinationNamespace;
    myIsScopeContainsMultipleClasses = isScopeContainsMultipleClasses;
    myNewFileConfiguration = newFileConfiguration;
    myExtractClass = extractClass;
  }

  /**
   * Same as the full constructor, but leaves the file-creation configuration null.
   */
  public PhpMoveClassSettings(@NotNull PhpClass clazz, @NotNull String destinationNamespace, boolean isScopeContainsMultipleClasses,
                              boolean extractClass) {
    myClass = clazz;
    myDestinationNamespace = destinationNamespace;
    myIsScopeContainsMultipleClasses = isScopeContainsMultipleClasses;
    myNewFileConfiguration = null;
    myExtractClass = extractClass;
  }

  @NotNull
  public PhpClass getClassForRefactoring() {
    return myClass;
  }

  @NotNull
  public String getDestinationNamespace() {
    return myDestinationNamespace;
  }

  @Nullable
  public PsiDirectory getBaseDirectory() {
    // Reads the directory from the file-creation configuration, so it returns null when none was
    // given.
    return myNewFileConfiguration == null ? null : myNewFileConfiguration.getBaseDirectory();
  }

  @Nullable
  public String getFilePath() {
    return myNewFileConfiguration == null ? null : myNewFileConfiguration.getRelativePath();
  }

  public boolean isExtractClassOptionEnabled() {
    return myExtractClass;
  }

  public boolean isScopeContainsMultipleClasses() {
    return myIsScopeContainsMultipleClasses;
  }
}
