/*
 * Read-only view of the two inputs an introduce needs: the new name and the replace choice.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;

/**
 * Settings interface for introducing
 */
public interface PhpIntroduceBaseSettings {

  public String getName();

  public OccurrencesChooser.BaseReplaceChoice getReplaceChoice();
}
