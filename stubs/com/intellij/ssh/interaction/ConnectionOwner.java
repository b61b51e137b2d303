// Stand-in for the IDE platform's ConnectionOwner: who opens a connection and where its questions go.
package com.intellij.ssh.interaction;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface ConnectionOwner {
  @Nullable Project getProject();
}
