// Stand-in for the Node.js plug-in's NodePackage: a Node.js package by the folder it is installed in.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class NodePackage {
  private final String mySystemDependentPath;

  public NodePackage(@NotNull String systemDependentPath) {
    mySystemDependentPath = systemDependentPath;
  }

  /** The package installed in the project's own node_modules folder, or null where it is not there. */
  public static @Nullable NodePackage findDefaultPackage(@NotNull Project project, @NotNull String packageName, @Nullable NodeJsInterpreter interpreter) {
    // Ignores the interpreter; the real one also checks global packages.
    String basePath = project.getBasePath();
    if (basePath == null) return null;
    File folder = new File(new File(basePath, "node_modules"), packageName);
    return folder.isDirectory() ? new NodePackage(folder.getPath()) : null;
  }
}
