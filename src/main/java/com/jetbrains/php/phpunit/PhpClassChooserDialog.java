/*
 * Dialog for picking a PHP class declared in one file. The candidates are all classes found in
 * that file, and a preselected name is resolved through the PHP index limited to the same file.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.ExecutionBundle;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class PhpClassChooserDialog extends PhpNamedPsiChooserDialog<PhpClass> {
  private final PhpFile myFile;

  @Override
  public Collection<PhpClass> getList() {
    return PhpPsiUtil.findAllClasses(myFile);
  }

  @Override
  @Nullable
  public PhpClass getInstanceByName(String name) {
    final Collection<PhpClass> phpClasses = PhpIndex.getInstance(myFile.getProject())
            .getClassesByNameInScope(name, GlobalSearchScope.fileScope(myFile.getProject(), myFile.getVirtualFile()));
    // Both zero matches and several same-named classes in the file give null, so nothing is
    // preselected.
    if (phpClasses.size() != 1) return null;
    return phpClasses.iterator().next();
  }

  public PhpClassChooserDialog(final PhpFile file, final Condition<PhpClass> classCondition,
                               final JComponent toCenter, @Nullable final String selectedClassName) {
    super(toCenter, ExecutionBundle.message("choose.test.class.dialog.title"));
    // Must be set before initialization, because that call uses getList and getInstanceByName,
    // which both read myFile.
    myFile = file;
    super.initialization(classCondition, selectedClassName);
  }
}
