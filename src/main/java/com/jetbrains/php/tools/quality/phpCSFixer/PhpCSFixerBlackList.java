/*
 * A project-level service whose state is saved under the name "PHPCSFixerBlackList" in the
 * workspace file. getInstance fetches it from the project's service container, so there is one
 * instance per project.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolBlackList;

@State(name = "PHPCSFixerBlackList", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class PhpCSFixerBlackList extends QualityToolBlackList {
  public static PhpCSFixerBlackList getInstance(Project project) {
    return project.getService(PhpCSFixerBlackList.class);
  }
}
