// Stand-in for the IDE platform's RunContentDescriptor: the shown result of a run (its console and process).
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler, JComponent component, String displayName) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
  }

  public @Nullable ExecutionConsole getExecutionConsole() { return myExecutionConsole; }

  public @Nullable ProcessHandler getProcessHandler() { return myProcessHandler; }

  public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }

  private com.intellij.ui.content.Content myContent;

  /** The tool window tab showing this descriptor, once it is shown. */
  public @Nullable com.intellij.ui.content.Content getAttachedContent() { return myContent; }

  public void setAttachedContent(@Nullable com.intellij.ui.content.Content content) { myContent = content; }

  /** Whether a later run may not reuse this descriptor's tab. */
  public boolean isContentReuseProhibited() { return false; }
}
