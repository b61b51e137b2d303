package com.jetbrains.php.debug.stepFilters;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpStepFiltersConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  private final Project myProject;
  private PhpStepFiltersConfigurableForm myForm;

  public PhpStepFiltersConfigurable(Project project) {
    myProject = project;
  }

  @Override
  public JComponent createComponent() {
    // The form is built once and reused on every call. isModified, apply and reset depend on this
    // having run first, since myForm is only assigned here.
    if (myForm == null) {
      myForm = new PhpStepFiltersConfigurableForm(myProject);
    }
    return myForm.getComponent();
  }

  @Override
  public boolean isModified() {
    return myForm.isModified();
  }

  @Override
  public void apply() {
    myForm.apply();
  }

  @Override
  public void reset() {
    myForm.reset();
  }

  /**
   * The form is kept, so reopening the page reuses the same form instance.
   */
  @Override
  public void disposeUIResources() {
  }

  @Override
  @NotNull
  public java.lang.String getId() {
    return "settings.php.debug.step.filters";
  }

  @Override
  @Nls
  public String getDisplayName() {
    return PhpBundle.message("PhpStepFiltersConfigurable.display.name");
  }
}
