package com.jetbrains.php.composer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Composer settings page of a project: where composer.json is and what is synchronized from it, and how Composer is
 * run.
 */
public class ComposerConfigurable implements SearchableConfigurable {
  private final @NotNull Project myProject;
  private final boolean myFocusExecution;
  /**
   * These three are null until createComponent and again after disposeUIResources; the other
   * methods check myJsonForm for that.
   */
  private Disposable myDisposable;
  private ComposerJsonForm myJsonForm;
  private ComposerExecutionForm myExecutionForm;

  /** The page as the settings dialog opens it (registered in the project's settings). */
  public ComposerConfigurable(@NotNull Project project) {
    this(project, false);
  }

  /**
   * @param focusExecution whether the page is opened to fix how Composer is run (the execution part gets the focus)
   */
  public ComposerConfigurable(@NotNull Project project, boolean focusExecution) {
    myProject = project;
    myFocusExecution = focusExecution;
  }

  @Override
  public @NotNull String getId() {
    return "settings.php.composer";
  }

  @Override
  public String getDisplayName() {
    return PhpBundle.message("framework.composer");
  }

  @Override
  public JComponent createComponent() {
    // A new disposable for each component. It is given to the execution form and disposed in
    // disposeUIResources.
    myDisposable = Disposer.newDisposable();
    myJsonForm = new ComposerJsonForm(myProject, true);
    myExecutionForm = new ComposerExecutionForm(myProject, null, true, true, false, myDisposable);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myJsonForm.$$$getRootComponent$$$(), BorderLayout.NORTH);
    panel.add(myExecutionForm.getMainPanel(), BorderLayout.CENTER);
    // reset runs only after both forms exist, so the page opens showing the stored values.
    reset();
    if (myFocusExecution) {
      myExecutionForm.getMainPanel().requestFocusInWindow();
    }
    return panel;
  }

  @Override
  public boolean isModified() {
    ComposerDataService dataService = ComposerDataService.getInstance(myProject);
    // myExecutionForm is non-null whenever myJsonForm is: both are set together and cleared
    // together.
    return myJsonForm != null && (myJsonForm.isModified(dataService) || myExecutionForm.isModified(dataService));
  }

  /**
   * Nothing is stored while either part is invalid.
   */
  @Override
  public void apply() throws ConfigurationException {
    if (myJsonForm == null) return;
    // The composer.json part is checked first; the execution part is checked only when the json
    // part has no error.
    ValidationInfo error = myJsonForm.validate();
    if (error == null) error = myExecutionForm.validate();
    if (error != null) {
      throw new ConfigurationException(error.message);
    }
    ComposerDataService dataService = ComposerDataService.getInstance(myProject);
    // This is reached only when both parts are valid, so a failed apply stores neither part.
    myJsonForm.apply(dataService);
    myExecutionForm.apply(dataService);
  }

  @Override
  public void reset() {
    if (myJsonForm == null) return;
    ComposerDataService dataService = ComposerDataService.getInstance(myProject);
    myJsonForm.reset(dataService);
    myExecutionForm.reset(dataService);
  }

  @Override
  public void disposeUIResources() {
    if (myDisposable != null) {
      Disposer.dispose(myDisposable);
      // Cleared so that a second call does not dispose it again.
      myDisposable = null;
    }
    myJsonForm = null;
    myExecutionForm = null;
  }

  public @Nullable ComposerExecutionForm getExecutionForm() {
    return myExecutionForm;
  }
}
