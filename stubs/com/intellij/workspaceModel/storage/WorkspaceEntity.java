// Stand-in for the IDE platform's WorkspaceEntity: an entity of the project model (module, content root, source root...).
package com.intellij.workspaceModel.storage;

public interface WorkspaceEntity {
}
