/*
 * Registers the "new PHP file" action, which gets its template data by showing a PhpNewFileDialog
 * and using the dialog itself as the data provider.
 */
package com.jetbrains.php.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNewFileAction extends PhpNewBaseAction {

  public PhpNewFileAction() {
    super(PhpBundle.messagePointer("actions.new.php.file.action.name"),
          PhpBundle.messagePointer("actions.new.php.file.action.description"));
  }

  @Override
  protected PhpCreateFileFromTemplateDataProvider getDataProvider(@NotNull Project project, @NotNull PsiDirectory dir, @Nullable PsiFile file) {
    final PhpNewFileDialog dialog = new PhpNewFileDialog(project, dir);
    // Cancelling the dialog returns null. Otherwise the confirmed dialog carries the file data, so
    // it is returned as the provider.
    if (!dialog.showAndGet()) return null;
    return dialog;
  }
}
