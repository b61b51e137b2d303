// Stand-in for the IDE platform's SourceRootEntity: a source root of a content root in the project model.
package com.intellij.workspaceModel.storage.bridgeEntities.api;

import com.intellij.workspaceModel.storage.WorkspaceEntity;

public interface SourceRootEntity extends WorkspaceEntity {
}
