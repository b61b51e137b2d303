/*
 * A PHP interpreter combo box for Composer settings, whose empty choice stands for falling back to
 * the configured project interpreter. It converts between a stored interpreter id and the shown
 * interpreter name through the project's interpreters manager. It also reports whether the
 * selection differs from a saved name, and checks that the fallback interpreter exists and, when
 * local, has a PHP executable path.
 */
package com.jetbrains.php.composer.execution.phar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerPhpInterpretersCombo extends PhpInterpreterComboBox {
  public ComposerPhpInterpretersCombo(@NotNull Project project) {
    super(project, null);

    String defaultInterpreterText;
    if (project.isDefault()) {
      defaultInterpreterText = PhpBundle.message("framework.composer.interpreters.combo.default.interpreter");
    }
    else {
      defaultInterpreterText = PhpBundle.message("framework.composer.interpreters.combo.default.project.interpreter");
    }
    // The label for the empty entry depends on whether this is the default project template or a
    // real project, since the fallback interpreter comes from that project's configuration.
    setNoItemText(defaultInterpreterText);
  }

  public boolean isModified(String savedName) {
    String current = getSelectedItemName();

    // Two nulls mean the empty entry was and still is chosen; any other difference, such as null
    // against a name, counts as a change.
    if (savedName == null && current == null) {
      return false;
    }

    return !StringUtil.equals(savedName, current);
  }

  @Nullable
  public String getInterpreterId() {
    final String name = getSelectedItemName();
    // The selected name is mapped back to an id, so what is saved is the id rather than the
    // display name.
    return PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterId(name);
  }

  public void setInterpreterId(@Nullable String interpreterId) {
    final String newName = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterName(interpreterId);
    // The id is turned into its display name first, because the combo selects entries by name.
    reset(newName);
  }

  public ValidationInfo validateInterpreter() {
    final String interpreterName = getSelectedItemName();

    if (interpreterName == null) {
      // <default>
      PhpInterpreter interpreter =  PhpProjectConfigurationFacade.getInstance(myProject).getInterpreter();

      // With the empty entry chosen and no project interpreter configured, there is nothing to run
      // Composer with.
      if (interpreter == null) {
        String errorMessage;
        if (myProject == null || myProject.isDefault()) {
          errorMessage = PhpBundle.message("framework.composer.interpreters.combo.no.default.interpreter");
        }
        else {
          errorMessage = PhpBundle.message("framework.composer.interpreters.combo.no.default.interpreter.in.project");
        }

        return new ValidationInfo(errorMessage, this);
      }

      // Remote interpreters skip the path check; only a local one must have a non-blank executable
      // path.
      if (!interpreter.isRemote()) {
        String phpExecutable = interpreter.getPathToPhpExecutable();

        if (StringUtil.isEmptyOrSpaces(phpExecutable)) {
          return new ValidationInfo(PhpBundle.message("framework.composer.interpreters.combo.default.interpreter.no.php.path"), this);
        }
      }
    }

    // A named selection is not checked further here, and null means the selection passed
    // validation.
    return null;
  }
}
