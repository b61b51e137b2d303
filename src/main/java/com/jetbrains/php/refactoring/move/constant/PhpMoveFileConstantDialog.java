/*
 * Dialog where the user picks the class that receives the moved constants. The chooser filter
 * accepts any class. The label names the single constant or gives the count. Validation rejects a
 * target that already holds a constant named like any of the moved ones.
 */
package com.jetbrains.php.refactoring.move.constant;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.PhpMoveNamedElementToClassDialog;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFileConstantDialog extends PhpMoveNamedElementToClassDialog {

  private final Collection<Constant> myConstants;

  public PhpMoveFileConstantDialog(@NotNull Collection<Constant> constants) {
    // The constants must be non-empty, since the project comes from the first of them.
    super(ContainerUtil.getFirstItem(constants).getProject(),
          PhpBundle.message("refactoring.move.constant.title"), getTitle(constants),
          clazz -> true);
    myConstants = constants;
  }

  @Nls
  private static @NotNull String getTitle(@NotNull Collection<Constant> constants) {
    // getOnlyItem yields null for more than one item, so three constants give the count message
    // with 3.
    Constant onlyItem = ContainerUtil.getOnlyItem(constants);
    String text = onlyItem == null
                  ? PhpBundle.message("refactoring.move.multiple.constant.label.text.field", constants.size())
                  : PhpBundle.message("refactoring.move.constant.label.text.field", onlyItem.getName());
    return text;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    final ValidationInfo validationInfo = super.doValidate();
    // Errors from the base dialog take priority over the name clash check.
    if (validationInfo != null) {
      return validationInfo;
    }

    final PhpClass clazz = getTargetClass();
    // Only the first clashing constant is reported.
    for (Constant constant : myConstants) {
      if (clazz != null && containsConstantWithTargetName(clazz, constant)) {
        return new ValidationInfo(
          PhpBundle.message("refactoring.move.constant.class.already.contains.constant",
                            myChooser.getClassText(), constant.getName()), getPreferredFocusedComponent());
      }
    }
    return null;
  }

  private static boolean containsConstantWithTargetName(PhpClass clazz, Constant constant) {
    // A same-named field that is not a constant does not count as a clash.
    final Field target = clazz.findOwnFieldByName(constant.getName(), true);
    return target != null && target.isConstant();
  }

  @Override
  protected @Nullable String getHelpId() {
    return "php.refactoring.move.file.constant";
  }
}
