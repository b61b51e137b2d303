// Stand-in for the Node.js plug-in's NodePackageField: the form field where the user picks a Node.js package folder.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

/**
 * Nothing is shown here, unlike the real chooser.
 */
public class NodePackageField extends JPanel {
  private final NodeJsInterpreterField myInterpreterField;
  private final NodePackageDescriptor myDescriptor;
  private final String myDefaultPath;

  public NodePackageField(@NotNull NodeJsInterpreterField interpreterField, @NotNull NodePackageDescriptor descriptor, @Nullable String defaultPath) {
    myInterpreterField = interpreterField;
    myDescriptor = descriptor;
    myDefaultPath = defaultPath;
  }
}
