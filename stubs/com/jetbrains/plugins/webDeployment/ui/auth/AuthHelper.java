// Stand-in for the web deployment plug-in's AuthHelper: makes sure a server has what its authentication needs (there is no prompt here).
package com.jetbrains.plugins.webDeployment.ui.auth;

import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public final class AuthHelper {
  private AuthHelper() { }

  /** True when the server's settings are complete; otherwise false, since no screen can ask for the rest. */
  public static boolean ensureAuthSpecified(@Nullable Project project, Deployable deployable, @Nullable Component parent) {
    return deployable.validateFast() == null;
  }
}
