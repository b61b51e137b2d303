/*
 * Replaces a foreach loop whose body reduces to an if with the assignment of an array_filter call
 * to the result array. The result array must be declared as empty in the statement just before the
 * loop, and that declaration is deleted once the call is in place. createArrayFilterStatement
 * turns the if condition into the closure's return value. It decides from the variables in the
 * condition whether the closure takes the value, the key or both, and passes the rest through a
 * use list. Only the condition is carried over; the body of the if is not read.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayMapInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertLoopToArrayFilterQuickFix extends PhpQuickFixBase {

  /**
   * The fix keeps no fields, so this single shared instance can be reused for every problem it is
   * registered on.
   */
  public static final PhpConvertLoopToArrayFilterQuickFix INSTANCE = new PhpConvertLoopToArrayFilterQuickFix();

  @Override
  public @Nls @NotNull String getFamilyName() {
    return getNameText();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    ForeachStatement foreach = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, ForeachStatement.INSTANCEOF);
    if (foreach == null) return;
    Statement prevStatement = PhpPsiUtil.getPrevSiblingByCondition(foreach, Statement.INSTANCEOF);
    AssignmentExpression emptyArrayDeclaration = PhpLoopCanBeConvertedToArrayMapInspection.getEmptyArrayDeclaration(prevStatement);
    PhpPsiElement resultArray = emptyArrayDeclaration != null ? emptyArrayDeclaration.getVariable() : null;
    String resultArrayName = resultArray != null ? resultArray.getName() : null;
    // A missing empty-array declaration before the loop ends the fix before any change is made.
    if (resultArrayName == null) return;
    Statement arrayFilterStatement = createArrayFilterStatement(project, foreach, resultArrayName);
    if (arrayFilterStatement == null) return;
    // Comments are copied out before the replace, since the foreach that holds them is removed by
    // it.
    PhpLangUtil.addCopiedCommentsBeforeElement(foreach);
    foreach.replace(arrayFilterStatement);
    // The declaration is deleted only after the new assignment exists, so the result variable is
    // always assigned by one of the two statements.
    prevStatement.delete();
  }

  private static @Nullable Statement createArrayFilterStatement(@NotNull Project project,
                                                                @NotNull ForeachStatement foreach,
                                                                @NotNull String resultArrayName) {
    PsiElement array = foreach.getArray();
    if (array == null) return null;
    If anIf = ObjectUtils.tryCast(PhpLoopCanBeConvertedToArrayMapInspection.unwrapStatement(foreach.getStatement()), If.class);
    PhpPsiElement condition = anIf != null ? anIf.getCondition() : null;
    if (condition == null) return null;
    Set<String> variableNames = PhpLoopCanBeConvertedToArrayMapInspection.collectUsedVariables(condition, Collections.emptySet());
    Variable key = foreach.getKey();
    String keyName = key != null ? key.getName() : null;
    Variable value = foreach.getValue();
    String valueName = value != null ? value.getName() : null;
    // Loops written without a key variable get no fix, because the key name is needed to decide
    // the filter mode.
    if (valueName == null || keyName == null) return null;
    // remove both reports whether the loop variable appears in the condition and strips it, so the
    // names left over are outer variables that the closure must import through its use list.
    boolean keyUsed = variableNames.remove(keyName);
    boolean valueUsed = variableNames.remove(valueName);
    String useList = PhpConvertLoopToArrayMapQuickFix.createUseListStatement(variableNames);
    String conditionValue = condition.getText();
    String arrayFilterText = createArrayFilterText(array.getText(), valueName, keyName, useList, conditionValue, keyUsed, valueUsed);
    String statementText = String.format("$%s = %s;", resultArrayName, arrayFilterText);
    return PhpPsiElementFactory.createStatement(project, statementText);
  }

  private static @NotNull String createArrayFilterText(@NotNull String arrayName,
                                                       @NotNull String valueName,
                                                       @NotNull String keyName,
                                                       @NotNull String useList,
                                                       @NotNull String conditionValue,
                                                       boolean keyUsed,
                                                       boolean valueUsed) {
    String arrayFilterParameters;
    // With value $v and key $k, a condition using both gives function($v, $k) with
    // ARRAY_FILTER_USE_BOTH. Using only $k gives function($k) with ARRAY_FILTER_USE_KEY, and
    // otherwise the closure takes $v and no flag is passed, which is array_filter's default mode
    // of passing values.
    String closureParameters = (keyUsed && valueUsed) ? "$" + valueName + ", $" + keyName : (keyUsed ? "$" + keyName : "$" + valueName);
    if (keyUsed && valueUsed) {
      arrayFilterParameters = ", ARRAY_FILTER_USE_BOTH";
    }
    else if (keyUsed) {
      arrayFilterParameters = ", ARRAY_FILTER_USE_KEY";
    }
    else {
      arrayFilterParameters = "";
    }
    String arrayFilterText =
      String.format("array_filter(%s, function(%s) %s {return %s;} %s)", arrayName, closureParameters, useList, conditionValue,
                    arrayFilterParameters);
    return arrayFilterText;
  }

  public static @Nls String getNameText() {
    // The message key is read from PhpBundle and serves as the family name shown for this fix.
    return PhpBundle.message("quickfix.convert.loop.to.arrayfilter");
  }
}
