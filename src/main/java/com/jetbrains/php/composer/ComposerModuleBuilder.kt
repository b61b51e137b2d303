/*
 * Adapts the Composer project generator, through a web-template wizard, into a new-project module
 * builder.
 */
package com.jetbrains.php.composer

import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class ComposerModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(
  WebTemplateNewProjectWizard(ComposerProjectGenerator()))
