// Stand-in for the Node.js plug-in's run configuration: a JavaScript file, its arguments, working directory and interpreter.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsRunConfiguration extends LocatableConfigurationBase<Object> implements NodeDebugRunConfiguration {
  private String myScriptPath = "";
  private String myParameters = "";
  private String myWorkingDirectory;
  private String myInterpreterPath;

  public NodeJsRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) { super(project, factory); }

  public @NotNull String getScriptPath() { return myScriptPath; }

  public @NotNull String getParameters() { return myParameters; }

  /** The folder the script runs in: the one given, otherwise the script's folder. */
  public @NotNull String getEffectiveWorkingDirectory() {
    if (myWorkingDirectory != null && !myWorkingDirectory.isEmpty()) return myWorkingDirectory;
    java.io.File parent = new java.io.File(myScriptPath).getAbsoluteFile().getParentFile();
    return parent == null ? "." : parent.getPath();
  }

  /** The interpreter given by path, otherwise node on PATH. */
  @Override
  public @Nullable NodeJsInterpreter getInterpreter() {
    if (myInterpreterPath != null && !myInterpreterPath.isEmpty()) return new NodeJsLocalInterpreter(myInterpreterPath);
    return NodeJsLocalInterpreterManager.getInstance().detectMostRelevant();
  }

  @Override
  public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    NodeJsInterpreter interpreter = getInterpreter();
    if (!(interpreter instanceof NodeJsLocalInterpreter local)) throw new ExecutionException("No Node.js interpreter: give one or put node on PATH");
    if (myScriptPath.isEmpty()) throw new ExecutionException("No JavaScript file to run");
    return new NodeJsRunProfileState(this, local, environment);
  }

  /** Two text fields: the JavaScript file and its arguments. */
  @Override
  public @NotNull com.intellij.openapi.options.SettingsEditor<NodeJsRunConfiguration> getConfigurationEditor() {
    // Only the file and its arguments can be edited here; the working directory and interpreter
    // come only from the stored attributes. The Node.js plug-in's editor also offers the
    // interpreter, Node options, working directory and environment.
    return new com.intellij.openapi.options.SettingsEditor<>() {
      private final javax.swing.JTextField myPath = new javax.swing.JTextField();
      private final javax.swing.JTextField myArguments = new javax.swing.JTextField();

      @Override
      protected void resetEditorFrom(@NotNull NodeJsRunConfiguration configuration) {
        myPath.setText(configuration.myScriptPath);
        myArguments.setText(configuration.myParameters);
      }

      @Override
      protected void applyEditorTo(@NotNull NodeJsRunConfiguration configuration) {
        configuration.myScriptPath = myPath.getText().trim();
        configuration.myParameters = myArguments.getText();
      }

      @Override
      protected @NotNull javax.swing.JComponent createEditor() {
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(2, 2));
        panel.add(new javax.swing.JLabel("JavaScript file:"));
        panel.add(myPath);
        panel.add(new javax.swing.JLabel("Application parameters:"));
        panel.add(myArguments);
        return panel;
      }
    };
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // The script path is stored as "path" in this stub, while the Node.js plug-in stores it as
    // "path-to-js-file".
    myScriptPath = valueOr(element.getAttributeValue("path"), "");
    myParameters = valueOr(element.getAttributeValue("application-parameters"), "");
    myWorkingDirectory = element.getAttributeValue("working-dir");
    myInterpreterPath = element.getAttributeValue("node-interpreter");
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    element.setAttribute("path", myScriptPath);
    element.setAttribute("application-parameters", myParameters);
    if (myWorkingDirectory != null) element.setAttribute("working-dir", myWorkingDirectory);
    if (myInterpreterPath != null) element.setAttribute("node-interpreter", myInterpreterPath);
  }

  private static String valueOr(@Nullable String value, String defaultValue) { return value == null ? defaultValue : value; }
}
