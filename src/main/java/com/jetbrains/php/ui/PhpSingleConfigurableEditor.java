/*
 * Dialog for editing one settings page with OK, Cancel, Apply and, when the page has a help topic,
 * Help buttons. OK applies the page and saves all application state; if applying throws, the error
 * text is shown and the dialog stays open. Apply acts only on modified pages, records that changes
 * went through and relabels Cancel as Close, so a later Cancel saves those applied changes.
 */
package com.jetbrains.php.ui;

import com.intellij.CommonBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

public class PhpSingleConfigurableEditor extends SingleConfigurableEditor {
  private boolean myChangesWereApplied;

  public PhpSingleConfigurableEditor(Project project, Configurable configurable) {
    super(project, configurable);
  }

  @Override
  protected void doOKAction() {
    try{
      final Configurable configurable = getConfigurable();
      configurable.apply();
      ApplicationManager.getApplication().saveAll();
    }
    catch(ConfigurationException ex){
      final String message = ex.getMessage();
      if (message != null) {
        setErrorText(message);
      }
      // Skipping super.doOKAction keeps the dialog open so the input can be corrected.
      return;
    }
    super.doOKAction();
  }

  @Override
  protected Action @NotNull [] createActions() {
    if (getConfigurable().getHelpTopic() != null) {
      return new Action[]{getOKAction(), getCancelAction(), new MyApplyAction(), getHelpAction()};
    }
    return new Action[]{getOKAction(), getCancelAction(), new MyApplyAction()};
  }

  /**
   * Saves settings on cancel if changes were already applied via the Apply button.
   */
  @Override
  public void doCancelAction() {
    if (myChangesWereApplied){
      ApplicationManager.getApplication().saveAll();
    }
    super.doCancelAction();
  }

  protected class MyApplyAction extends ApplyAction {
    protected MyApplyAction() {
      super();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      // The inherited myPerformAction flag blocks a second apply while one runs; the finally block
      // clears it even when apply throws.
      if (myPerformAction) return;
      try {
        myPerformAction = true;
        if (getConfigurable().isModified()) {
          getConfigurable().apply();
          myChangesWereApplied = true;
          // The applied changes stay in effect, so the button that leaves the dialog reads Close.
          setCancelButtonText(CommonBundle.getCloseButtonText());
        }
      }
      catch (ConfigurationException ex) {
        final String message = ex.getMessage();
        if (message != null) {
          setErrorText(message);
        }
      }
      finally {
        myPerformAction = false;
      }
    }
  }
}
