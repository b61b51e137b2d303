/*
 * Read-only text field with a browse button that holds a list of PHP configuration options. The
 * button opens PhpEditConfigurationOptionsDialog on a copy of the list, and on OK
 * setConfigurationOptions stores a copy and notifies every change listener. A listener added in
 * the constructor rebuilds the field text by turning the options into a local PHP command line and
 * showing its parameters string. The list is copied both in and out, so callers never share it
 * with this component.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.util.EventDispatcher;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.run.PhpConfigurationOption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class PhpConfigurationOptionsComponent extends TextFieldWithBrowseButton implements UserActivityProviderComponent, Disposable {
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);
  private List<PhpConfigurationOptionData> myConfigurationOptions = new ArrayList<>();

  public PhpConfigurationOptionsComponent() {
    // The text is derived from the options, so typing is blocked and editing goes through the
    // dialog.
    setEditable(false);
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final PhpEditConfigurationOptionsDialog editor = PhpEditConfigurationOptionsDialog.showDialog(
          PhpConfigurationOptionsComponent.this,
          getConfigurationOptionsData());
        // Cancelling leaves the stored options and the text unchanged.
        if (editor.isOK()) {
          setConfigurationOptions(editor.getConfigurationOptions());
        }
      }
    });
    addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Empty command with local paths; only the option parameters it generates end up in the
        // text.
        PhpCommandSettings command = new PhpCommandSettings("", PhpCommandLinePathProcessor.LOCAL, null);
        command.addConfigurationOptions(PhpConfigurationOption.convert(getConfigurationOptionsData()));
        GeneralCommandLine generalCommandLine = command.createGeneralCommandLine();
        ParametersList parametersList = generalCommandLine.getParametersList();
        @NlsSafe String parametersString = parametersList.getParametersString();
        setText(parametersString);
      }
    });
  }

  public void addChangeListener(@NotNull final ChangeListener changeListener) {
    // Passing this as the parent disposable ties each listener's lifetime to this component.
    myEventDispatcher.addListener(changeListener, this);
  }

  public void removeChangeListener(@NotNull final ChangeListener changeListener) {
    myEventDispatcher.removeListener(changeListener);
  }

  @Override
  public void dispose() {
  }

  @NotNull
  public List<PhpConfigurationOptionData> getConfigurationOptionsData() {
    // Returns a copy, so changes by callers do not reach the stored list.
    return PhpSdkAdditionalData.cloneConfigurationOptions(myConfigurationOptions);
  }

  public List<PhpConfigurationOption> getConfigurationOptions() {
    return PhpConfigurationOption.convert(getConfigurationOptionsData());
  }

  public void setConfigurationOptions(@NotNull List<PhpConfigurationOptionData> configurationOptions) {
    myConfigurationOptions = PhpSdkAdditionalData.cloneConfigurationOptions(configurationOptions);
    // Fires after the copy is stored, so the text listener reads the new options.
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }
}
