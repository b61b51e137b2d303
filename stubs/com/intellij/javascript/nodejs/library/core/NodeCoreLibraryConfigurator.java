// Stand-in for the Node.js plug-in's NodeCoreLibraryConfigurator: the version of the Node.js core library (API stubs) set up for a project.
package com.intellij.javascript.nodejs.library.core;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class NodeCoreLibraryConfigurator {
  /**
   * Never set here, so always null, unlike the real service.
   */
  private volatile String myConfiguredVersion;

  public static @NotNull NodeCoreLibraryConfigurator getInstance(@NotNull Project project) { return project.getService(NodeCoreLibraryConfigurator.class); }

  /** The Node.js version whose core library the project uses; null when none is set up. */
  public @Nullable String getConfiguredCoreLibraryVersion() { return myConfiguredVersion; }

  /** Whether the core library can be set up for the interpreter (its version can be read locally). */
  public boolean isAvailable(@NotNull NodeJsInterpreter interpreter) { return interpreter instanceof NodeJsLocalInterpreter; }
}
