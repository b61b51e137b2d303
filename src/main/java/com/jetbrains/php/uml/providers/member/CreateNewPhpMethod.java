package com.jetbrains.php.uml.providers.member;

import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diagram action that adds an empty public method, named by the user, to the selected class (an abstract one to an interface).
 */
public class CreateNewPhpMethod extends DiagramCreateNewNodeElementAction<PhpClass, String> {
  public CreateNewPhpMethod() {
    super(PhpClass.class, "Method");
  }

  @Override
  public @Nullable String prepare(@NotNull PhpClass element, @NotNull DataContext context) {
    String name = Messages.showInputDialog(CommonDataKeys.PROJECT.getData(context), "Method name:", "New Method", null);
    // A cancelled or blank dialog gives null. Otherwise only surrounding whitespace is trimmed: "
    // run " gives "run".
    return name == null || name.isBlank() ? null : name.trim();
  }

  @Override
  public void execute(@NotNull PhpClass element, @NotNull String name, @NotNull DataContext context) {
    // An interface gets a bodiless declaration, "public function run();". A class gets an empty
    // block, "public function run() {\n}".
    String body = element.isInterface() ? ";" : " {\n}";
    // The declaration is built as text, so the name lands in the source exactly as typed.
    PhpCodeEditUtil.insertClassMember(element, PhpPsiElementFactory.createMethod(element.getProject(), "public function " + name + "()" + body));
  }
}
