package com.jetbrains.php

import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.util.Key

/**
 * NPW: interface to hold custom data members of [PhpNewProjectWizard.Step].
 */
internal interface PhpNewProjectWizardData {
  companion object {
    /**
     * The key name is the interface's class name, so it is the same for every lookup.
     */
    val KEY = Key.create<PhpNewProjectWizardData>(PhpNewProjectWizardData::class.java.name)

    val NewProjectWizardStep.phpData: PhpNewProjectWizardData
      get() = data.getUserData(KEY)!!
  }

  var useComposer: Boolean
}
