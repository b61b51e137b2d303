// Stand-in for the IDE platform's RenameHandler: a rename action's handler for the elements it knows (renameHandler extensions).
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.NotNull;

public interface RenameHandler extends RefactoringActionHandler {
  ExtensionPointName<RenameHandler> EP_NAME = ExtensionPointName.create("com.intellij.renameHandler");

  boolean isAvailableOnDataContext(@NotNull DataContext dataContext);

  default boolean isRenaming(@NotNull DataContext dataContext) {
    return isAvailableOnDataContext(dataContext);
  }
}
