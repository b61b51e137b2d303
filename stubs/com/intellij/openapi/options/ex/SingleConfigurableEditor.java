// Stand-in for the IDE platform's SingleConfigurableEditor: a dialog showing one settings page, applied on OK.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import java.awt.event.ActionEvent;

public class SingleConfigurableEditor extends DialogWrapper {
  private final Configurable myConfigurable;

  public SingleConfigurableEditor(@Nullable Project project, @NotNull Configurable configurable) {
    super(project);
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
    configurable.reset();
    init();
  }

  public @NotNull Configurable getConfigurable() {
    return myConfigurable;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myConfigurable.createComponent();
  }

  @Override
  protected @Nullable String getHelpId() {
    return myConfigurable.getHelpTopic();
  }

  /** Applies the page when it was changed; a rejected change keeps the dialog open with the message. */
  @Override
  protected void doOKAction() {
    try {
      if (myConfigurable.isModified()) myConfigurable.apply();
    }
    catch (ConfigurationException e) {
      setErrorText(e.getMessage());
      return;
    }
    super.doOKAction();
  }

  @Override
  protected void dispose() {
    myConfigurable.disposeUIResources();
    super.dispose();
  }

  /** Applies the page without closing the dialog. */
  protected class ApplyAction extends AbstractAction {
    protected boolean myPerformAction;

    protected ApplyAction() {
      super("Apply");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      if (myPerformAction) return;
      try {
        myPerformAction = true;
        if (myConfigurable.isModified()) myConfigurable.apply();
      }
      catch (ConfigurationException e) {
        setErrorText(e.getMessage());
      }
      finally {
        myPerformAction = false;
      }
    }
  }
}
