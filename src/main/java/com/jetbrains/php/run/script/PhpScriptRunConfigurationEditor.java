package com.jetbrains.php.run.script;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.run.PhpCommandLineSettings;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Edits a PHP script run configuration: the script, its arguments, the interpreter options, the working directory and
 * the environment ("NAME=value" pairs separated by ";").
 */
public class PhpScriptRunConfigurationEditor extends SettingsEditor<PhpScriptRunConfiguration> {
  private final @NotNull Project myProject;
  private final JTextField myPathField = new JTextField();
  private final JTextField myScriptParametersField = new JTextField();
  private final JTextField myInterpreterOptionsField = new JTextField();
  private final JTextField myWorkingDirectoryField = new JTextField();
  private final JTextField myEnvironmentField = new JTextField();
  private final JCheckBox myPassParentEnvs = new JCheckBox("Include parent environment variables");

  public PhpScriptRunConfigurationEditor(@NotNull Project project) {
    myProject = project;
  }

  @Override
  protected void resetEditorFrom(@NotNull PhpScriptRunConfiguration configuration) {
    PhpScriptRunConfiguration.Settings settings = configuration.getSettings();
    PhpCommandLineSettings commandLine = settings.getCommandLineSettings();
    myPathField.setText(StringUtil.notNullize(settings.getPath()));
    myScriptParametersField.setText(StringUtil.notNullize(settings.getScriptParameters()));
    myInterpreterOptionsField.setText(StringUtil.notNullize(commandLine.getParameters()));
    myWorkingDirectoryField.setText(StringUtil.notNullize(commandLine.getWorkingDirectory()));
    StringBuilder environment = new StringBuilder();
    commandLine.getEnvs().forEach((name, value) -> environment.append(environment.length() == 0 ? "" : ";").append(quoteEnvPair(name + "=" + value)));
    myEnvironmentField.setText(environment.toString());
    myPassParentEnvs.setSelected(commandLine.isPassParentEnvs());
  }

  @Override
  protected void applyEditorTo(@NotNull PhpScriptRunConfiguration configuration) throws ConfigurationException {
    Map<String, String> environment = new LinkedHashMap<>();
    for (String pair : ParametersList.parse(semicolonsToSpaces(myEnvironmentField.getText()))) {
      int index = pair.indexOf('=');
      if (index <= 0) {
        throw new ConfigurationException("Environment variables must be written as NAME=value: " + pair);
      }
      environment.put(pair.substring(0, index), pair.substring(index + 1));
    }
    PhpScriptRunConfiguration.Settings settings = configuration.getSettings();
    PhpCommandLineSettings commandLine = settings.getCommandLineSettings();
    settings.setPath(myPathField.getText().trim());
    settings.setScriptParameters(myScriptParametersField.getText());
    commandLine.setParameters(myInterpreterOptionsField.getText());
    commandLine.setWorkingDirectory(myWorkingDirectoryField.getText().trim());
    commandLine.setEnvs(environment);
    commandLine.setPassParentEnvs(myPassParentEnvs.isSelected());
  }

  private static String quoteEnvPair(String pair) {
    if (pair.indexOf(' ') < 0 && pair.indexOf('\t') < 0 && pair.indexOf(';') < 0 && pair.indexOf('"') < 0) {
      return pair;
    }
    return "\"" + pair.replace("\"", "\\\"") + "\"";
  }

  private static String semicolonsToSpaces(String text) {
    StringBuilder result = new StringBuilder(text.length());
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
        quoted = !quoted;
      }
      result.append(ch == ';' && !quoted ? ' ' : ch);
    }
    return result.toString();
  }

  @Override
  protected @NotNull JComponent createEditor() {
    JPanel panel = new JPanel(new GridLayout(0, 2));
    panel.add(new JLabel("File:"));
    panel.add(myPathField);
    panel.add(new JLabel("Arguments:"));
    panel.add(myScriptParametersField);
    panel.add(new JLabel("Interpreter options:"));
    panel.add(myInterpreterOptionsField);
    panel.add(new JLabel("Working directory:"));
    panel.add(myWorkingDirectoryField);
    panel.add(new JLabel("Environment variables:"));
    panel.add(myEnvironmentField);
    panel.add(myPassParentEnvs);
    return panel;
  }
}
