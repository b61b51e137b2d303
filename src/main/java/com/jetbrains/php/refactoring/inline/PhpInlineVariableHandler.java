package com.jetbrains.php.refactoring.inline;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inline variable: each read of a local variable assigned exactly once ("$x = expr;") is replaced
 * with the assigned expression (in parentheses where needed), and the assignment goes.
 */
public class PhpInlineVariableHandler extends PhpInlineActionHandler {
  @Override
  public boolean canInlineElement(PsiElement element) {
    // Only ordinary local variables inside a function are offered: not parameters, not $this and
    // not superglobals.
    if (!(element instanceof Variable) || element instanceof Parameter) return false;
    String name = ((Variable)element).getName();
    return !PhpLangUtil.isThisReference(name) && !PhpLangUtil.isSuperGlobal(name) &&
           PsiTreeUtil.getParentOfType(element, Function.class) != null;
  }

  @Override
  public void inlineElement(Project project, Editor editor, PsiElement element) {
    try {
      invoke(project, editor, (Variable)element);
    }
    catch (PhpRefactoringErrorException e) {
      CommonRefactoringUtil.showErrorHint(project, editor, e.getMessage(), PhpInlineVariableDialog.getRefactoringName(), "refactoring.inlineVariable");
    }
  }

  /**
   * Inlines the variable everywhere in its function (or, when asked in the dialog, only at the read
   * the caret is on).
   */
  public static void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull Variable variable) throws PhpRefactoringErrorException {
    PhpScopeHolder scope = PsiTreeUtil.getParentOfType(variable, PhpScopeHolder.class);
    if (scope == null) throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.not.local", variable.getName()));
    List<Variable> reads = new ArrayList<>();
    AssignmentExpression definition = null;
    for (Variable occurrence : PsiTreeUtil.findChildrenOfType(scope, Variable.class)) {
      if (!PhpLangUtil.equalsVariableNames(occurrence.getName(), variable.getName())) continue;
      // A variable of the same name in a nested scope holder, such as a closure or an inner
      // function, is a different variable and is left out.
      if (PsiTreeUtil.getParentOfType(occurrence, PhpScopeHolder.class) != scope) continue;
      PsiElement parent = occurrence.getParent();
      // Only the occurrence being assigned counts as the definition; in "$y = $x;" the $x is a
      // read.
      if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == occurrence) {
        if (definition != null) {
          throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.assigned.more.than.once", variable.getName()));
        }
        definition = (AssignmentExpression)parent;
      }
      else if (occurrence.isWriteAccess()) {
        throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.assigned.more.than.once", variable.getName()));
      }
      else {
        reads.add(occurrence);
      }
    }
    // The assignment must be a statement of its own, so deleting that statement removes the
    // assignment and nothing else.
    if (definition == null || definition.getValue() == null || !(definition.getParent() instanceof Statement)) {
      throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.no.definition", variable.getName()));
    }
    if (reads.isEmpty()) {
      throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.never.used", variable.getName()));
    }
    boolean thisOnly = false;
    // False when the refactoring was started on the assignment's target; then all reads are
    // inlined without asking.
    boolean onRead = reads.contains(variable);
    // The dialog is only needed when the caret is on one of several reads; in unit tests all reads
    // are inlined.
    if (editor != null && onRead && reads.size() > 1 && !ApplicationManager.getApplication().isUnitTestMode()) {
      PhpInlineVariableDialog dialog = new PhpInlineVariableDialog(project, variable, reads.size());
      dialog.show();
      if (!dialog.isOK()) return;
      thisOnly = dialog.isInlineThisOnly();
    }
    List<Variable> toReplace = thisOnly ? Collections.singletonList(variable) : reads;
    PhpPsiElement value = definition.getValue();
    Statement statement = (Statement)definition.getParent();
    // With only one read inlined, the other reads still need the assignment, so it stays.
    boolean deleteDefinition = !thisOnly;
    WriteCommandAction.writeCommandAction(project).withName(PhpInlineVariableDialog.getRefactoringName()).run(() -> {
      for (Variable read : toReplace) {
        // Each read gets its own copy of the value; a read no longer in the tree is skipped.
        if (read.isValid()) read.replace(parenthesizedIfNeeded(value.copy(), read));
      }
      if (deleteDefinition && statement.isValid()) statement.delete();
    });
  }

  /**
   * The value, in parentheses when putting it where the variable stands would change its meaning.
   */
  @NotNull
  public static PsiElement parenthesizedIfNeeded(@NotNull PsiElement value, @NotNull PsiElement variable) {
    return PhpCodeEditUtil.needToParenthesizeWhenReplace(variable, value) ? PhpCodeEditUtil.parenthesize(value) : value;
  }
}
