/*
 * Provides the PHP project settings page, building its form lazily and passing isModified, apply
 * and reset through to it. The form is bound to a disposable that disposeUIResources disposes and
 * replaces, so the form can be rebuilt later. The openPhpRuntimeTab and openAnalysisTab helpers
 * build and reset the form before switching tabs. createFix returns a runnable that opens a new
 * instance of this page.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.ui.PhpUiUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpProjectConfigurable implements SearchableConfigurable {

  private final Project myProject;
  /**
   * Null before createComponent and after disposeUIResources; in that state isModified reports
   * false and apply and reset do nothing.
   */
  private PhpProjectConfigurableForm myForm;
  private Disposable myDisposable;

  public PhpProjectConfigurable(@NotNull Project project) {
    // Owned by this configurable and handed to each new form as its parent disposable.
    myDisposable = Disposer.newDisposable();
    myProject = project;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return PhpBundle.message("configurable.PhpProjectConfigurable.display.name");
  }

  @NotNull
  @Override
  public String getHelpTopic() {
    return "reference.webide.settings.project.settings.php";
  }

  @Override
  public JComponent createComponent() {
    // Reuses an existing form, so repeated calls return the same component until
    // disposeUIResources.
    if (myForm == null) {
      myForm = new PhpProjectConfigurableForm(myProject, false, myDisposable);
    }
    return myForm.getComponent();
  }

  @Override
  public boolean isModified() {
    return myForm != null && myForm.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myForm != null) {
      myForm.apply();
    }
  }

  @Override
  public void reset() {
    if (myForm != null) {
      myForm.reset();
    }
  }

  public void openPhpRuntimeTab(final boolean openDefaultStubsPanel) {
    // Delegates with a null extension.
    openPhpRuntimeTab(openDefaultStubsPanel, null);
  }

  public void openAnalysisTab() {
    // createComponent guarantees myForm is non-null, and reset loads the current settings before
    // the tab is shown.
    createComponent();
    reset();
    myForm.openAnalysisTab();
  }

  public void openPhpRuntimeTab(final boolean openDefaultStubsPanel, @Nullable String extension) {
    createComponent();
    reset();
    myForm.openPhpRuntimeTab(openDefaultStubsPanel, extension);
  }

  @Override
  public void disposeUIResources() {
    // This disposes the form's resources and drops myForm, so a later createComponent
    // builds a fresh form on a new disposable.
    Disposer.dispose(myDisposable);
    myDisposable = Disposer.newDisposable();
    myForm = null;
  }

  @NotNull
  @Override
  public String getId() {
    // The configurable id is the same string as the help topic.
    String helpTopic = getHelpTopic();
    return helpTopic;
  }

  @NotNull
  public static Runnable createFix(@NotNull Project project) {
    // A new configurable is created each time the runnable runs, so no form state is shared
    // between runs.
    return () -> PhpUiUtil.editConfigurable(project, new PhpProjectConfigurable(project));
  }
}
