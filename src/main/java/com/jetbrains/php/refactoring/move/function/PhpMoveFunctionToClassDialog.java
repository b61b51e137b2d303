/*
 * A dialog in which the user picks the class that will receive the functions. Its label names the
 * single function or gives the count when there are several. The class chooser leaves out
 * interfaces, and validation rejects an interface or any class that already has a method named
 * like one of the functions.
 */
package com.jetbrains.php.refactoring.move.function;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.PhpMoveNamedElementToClassDialog;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFunctionToClassDialog extends PhpMoveNamedElementToClassDialog {
  private final Collection<Function> myFunctions;

  /**
   * Needs at least one function, because the project is taken from the first item.
   */
  protected PhpMoveFunctionToClassDialog(@NotNull Collection<Function> functions) {
    super(ContainerUtil.getFirstItem(functions).getProject(), PhpBundle.message("refactoring.move.function.title"), getTitle(functions),
          clazz -> !clazz.isInterface());
    myFunctions = functions;
  }

  private static @NotNull @Nls String getTitle(@NotNull Collection<Function> functions) {
    // getOnlyItem gives null unless there is exactly one function, so three functions produce the
    // count label with 3.
    Function function = ContainerUtil.getOnlyItem(functions);
    String title = function == null
                   ? PhpBundle.message("refactoring.move.multiple.functions.label.text.field", functions.size())
                   : PhpBundle.message("refactoring.move.function.label.text.field", function.getName());
    return title;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // Base validation runs first, and its error takes precedence.
    ValidationInfo info = super.doValidate();
    if (info != null) {
      return info;
    }
    PhpClass targetClass = getTargetClass();
    if (targetClass != null) {
      if (targetClass.isInterface()) {
        return new ValidationInfo(PhpBundle.message("refactoring.move.function.interface.cant.contain.method"),
                                  getPreferredFocusedComponent());
      }
      for (Function function : myFunctions) {
        // Each function is checked in turn, and the first name clash is reported, e.g. moving foo
        // into a class that already declares foo.
        if (targetClass.findMethodByName(function.getName()) != null) {
          return new ValidationInfo(PhpBundle.message("refactoring.move.constant.class.already.contains.method",
                                                      myChooser.getClassText(), function.getName()),
                                    getPreferredFocusedComponent());
        }
      }
    }
    return null;
  }

  @Nullable
  @Override
  protected String getHelpId() {
    return "php.refactoring.move.file.function";
  }
}
