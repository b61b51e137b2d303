// Stand-in for the IDE platform's ContentRootEntity: a content root of a module in the project model.
package com.intellij.workspaceModel.storage.bridgeEntities.api;

import com.intellij.workspaceModel.storage.WorkspaceEntity;

public interface ContentRootEntity extends WorkspaceEntity {
}
