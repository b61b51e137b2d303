/*
 * Builds the PHP section of the code folding options page. Each checkbox is wired to the shared
 * configuration service through getter and setter method references, so toggling a box writes
 * straight into the service's current State. Doc-comment folding has no checkbox here.
 */
package com.jetbrains.php.lang.folding;

import com.intellij.application.options.editor.CodeFoldingOptionsProvider;
import com.intellij.openapi.options.BeanConfigurable;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.PhpBundle;

public class PhpCodeFoldingOptionsProvider extends BeanConfigurable<PhpCodeFoldingConfiguration.State> implements CodeFoldingOptionsProvider {
  /**
   * Section title passed to the bean configurable, marked NlsSafe because it is a literal that is
   * not localized.
   */
  @NlsSafe
  private static final String PHP = "PHP";

  public PhpCodeFoldingOptionsProvider() {
    // The configuration's current State is handed over as the bean, with "PHP" as the title. The
    // checkboxes below read and write through the service methods, not through this captured bean
    // reference.
    super(PhpCodeFoldingConfiguration.getInstance().getState(), PHP);

    PhpCodeFoldingConfiguration instance = PhpCodeFoldingConfiguration.getInstance();
    checkBox(PhpBundle.message("folding.checkbox.collapse.classes"), instance::isCollapseClasses, instance::setCollapseClasses);
    checkBox(PhpBundle.message("folding.checkbox.collapse.imports"), instance::isCollapseImports, instance::setCollapseImports);
    checkBox(PhpBundle.message("folding.checkbox.collapse.method.body"), instance::isCollapseMethodBody, instance::setCollapseMethodBody);
    checkBox(PhpBundle.message("folding.checkbox.collapse.function.body"), instance::isCollapseFunctionBody, instance::setCollapseFunctionBody);
    checkBox(PhpBundle.message("folding.checkbox.collapse.php.tags"), instance::isCollapsePhpTags, instance::setCollapsePhpTags);
    checkBox(PhpBundle.message("folding.checkbox.collapse.heredocs.and.nowdocs"), instance::isCollapseHereDocs, instance::setCollapseHereDocs);
  }
}
