/*
 * Stores the PHP_CodeSniffer ignore list in the project's workspace file under the state name
 * PHPCodeSnifferBlackList; getInstance fetches the project's service instance.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolBlackList;

@State(name = "PHPCodeSnifferBlackList", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class PhpCSBlackList extends QualityToolBlackList {

  public static PhpCSBlackList getInstance(Project project) {
    return project.getService(PhpCSBlackList.class);
  }
}
