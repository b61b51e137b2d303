/*
 * Warns when a foreach loop gives its key or value variable the same name as the variable being
 * iterated, as in foreach ($items as $items), which overwrites that variable inside the loop. The
 * key and the value are checked separately, so one loop can produce two reports.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpForeachArrayIsUsedAsValueInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreachStatement) {
        PhpPsiElement foreachArray = PhpWorkaroundUtil.getForeachArray(foreachStatement);
        // Only a plain variable is checked; property accesses, calls and other expressions are
        // skipped, as are variables whose name is empty or blank.
        if (!(foreachArray instanceof Variable)) return;
        String name = foreachArray.getName();
        if (StringUtil.isEmptyOrSpaces(name)) return;
        Variable key = PhpWorkaroundUtil.getForeachKey(foreachStatement);
        if (key != null) {
          String keyName = key.getName();
          // Names are compared with PhpLangUtil.equalsVariableNames rather than String.equals, and
          // the same check is repeated for the value variable below.
          if (PhpLangUtil.equalsVariableNames(name, keyName)) {
            holder.registerProblem(key, PhpBundle.message("inspection.foreach.array.is.used.as.value.problem", keyName));
          }
        }
        PhpReference value = PhpWorkaroundUtil.getForeachValue(foreachStatement);
        if (value != null) {
          String valueName = value.getName();
          if (PhpLangUtil.equalsVariableNames(name, valueName)) {
            holder.registerProblem(value, PhpBundle.message("inspection.foreach.array.is.used.as.value.problem", valueName));
          }
        }
      }
    };
  }
}
