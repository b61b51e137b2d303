// Stand-in for the IDE platform's ConnectionOwnerFactory: connection owners of a project (questions are not shown without a screen).
package com.intellij.ssh.interaction;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public final class ConnectionOwnerFactory {
  private ConnectionOwnerFactory() { }

  public static @NotNull ConnectionOwner createConnectionOwner(@Nullable Project project) { return () -> project; }

  public static @NotNull ConnectionOwner createConnectionOwnerWithDialogMessages(@Nullable Project project, @Nullable Component component) {
    return () -> project;
  }
}
