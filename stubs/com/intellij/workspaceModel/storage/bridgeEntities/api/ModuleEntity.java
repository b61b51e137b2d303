// Stand-in for the IDE platform's ModuleEntity: a module in the project model.
package com.intellij.workspaceModel.storage.bridgeEntities.api;

import com.intellij.workspaceModel.storage.WorkspaceEntity;

public interface ModuleEntity extends WorkspaceEntity {
}
