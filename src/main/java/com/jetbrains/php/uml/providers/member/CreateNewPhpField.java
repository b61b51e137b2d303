package com.jetbrains.php.uml.providers.member;

import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diagram action that adds a public field, named by the user, to the selected class.
 */
public class CreateNewPhpField extends DiagramCreateNewNodeElementAction<PhpClass, String> {
  public CreateNewPhpField() {
    super(PhpClass.class, "Field");
  }

  @Override
  public @Nullable String prepare(@NotNull PhpClass element, @NotNull DataContext context) {
    // The name is trimmed before the $ is stripped: " $count " becomes "count". Only one leading $
    // goes, so "$$a" gives "$a". A cancelled dialog returns null.
    String name = Messages.showInputDialog(CommonDataKeys.PROJECT.getData(context), "Field name:", "New Field", null);
    // A leading $ is optional; an empty name cancels.
    return name == null || name.isBlank() ? null : name.trim().replaceFirst("^\\$", "");
  }

  @Override
  public void execute(@NotNull PhpClass element, @NotNull String name, @NotNull DataContext context) {
    // The name is used as returned by prepare, with no check that it is a valid identifier or free
    // in the class.
    PhpCodeEditUtil.insertClassMember(element, PhpPsiElementFactory.createClassField(element.getProject(), PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC, name, null, null));
  }
}
