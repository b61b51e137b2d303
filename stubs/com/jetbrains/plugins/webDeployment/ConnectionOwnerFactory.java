// Stand-in for the web deployment plug-in's ConnectionOwnerFactory: connection owners of a project.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;
import com.intellij.ssh.interaction.ConnectionOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionOwnerFactory {
  private ConnectionOwnerFactory() { }

  public static @NotNull ConnectionOwner createConnectionOwner(@Nullable Project project) {
    return com.intellij.ssh.interaction.ConnectionOwnerFactory.createConnectionOwner(project);
  }
}
