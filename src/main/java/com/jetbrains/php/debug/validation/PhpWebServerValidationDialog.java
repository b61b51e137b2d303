/*
 * Shows a dialog hosting a PhpWebServerValidationForm, optionally pre-filled with a local URL, and
 * runs the form's validation when the Validate button is pressed.
 */
package com.jetbrains.php.debug.validation;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWebServerValidationDialog extends DialogWrapper {

  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.debug.validation.PhpWebServerValidationDialog#";

  private static final String HELP_ID = "reference.settings.php.servers.validate";

  private final PhpWebServerValidationForm myValidationForm;
  private final ValidateAction myValidateAction;

  public PhpWebServerValidationDialog(final @NotNull Project project, final @Nullable String url) {
    super(project);
    setTitle(PhpBundle.message("php.web.server.validation.title"));
    // The action and the form must both exist before init(), since init builds the buttons from
    // createActions and the content from createCenterPanel.
    myValidateAction = new ValidateAction();
    myValidationForm = new PhpWebServerValidationForm(project, getDisposable());
    if (StringUtil.isNotEmpty(url)) {
      myValidationForm.setLocalUrl(url);
    }
    // Ties the form's UI cleanup to the dialog's disposable, so it runs when the dialog is
    // disposed.
    Disposer.register(getDisposable(), new Disposable() {
      @Override
      public void dispose() {
        myValidationForm.disposeUI();
      }
    });
    init();
  }


  @Override
  protected @NotNull Action @NotNull [] createActions() {
    List<Action> actions = new ArrayList<>();
    actions.add(myValidateAction);
    actions.add(getCancelAction());
    actions.add(getHelpAction());
    // On macOS the button order is reversed: [Validate, Cancel, Help] becomes [Help, Cancel,
    // Validate].
    if (SystemInfo.isMac) {
      Collections.reverse(actions);
    }
    return actions.toArray(new Action[0]);
  }

  @Override
  protected @Nullable
  JComponent createCenterPanel() {
    return myValidationForm;
  }

  protected void doValidateAction() {
    myValidationForm.doValidateAction();
  }

  @Override
  protected String getDimensionServiceKey() {
    // The key is fixed, so every instance of this dialog shares one remembered size and position.
    return DIMENSION_SERVICE_KEY_BASE;
  }


  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  private class ValidateAction extends AbstractAction {

    ValidateAction() {
      putValue(Action.NAME, PhpBundle.message("php.web.server.validation.dialog.validate.button"));
      // Marks Validate as the default button, so pressing Enter runs validation.
      putValue(DEFAULT_ACTION, Boolean.TRUE);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
      doValidateAction();
    }
  }
}
