// Stand-in for the IDE platform's WorkspaceModelChangeListener: told before and after the project model changes.
package com.intellij.workspaceModel.ide;

import com.intellij.workspaceModel.storage.VersionedStorageChange;
import org.jetbrains.annotations.NotNull;

public interface WorkspaceModelChangeListener {
  default void beforeChanged(@NotNull VersionedStorageChange event) { }

  default void changed(@NotNull VersionedStorageChange event) { }
}
