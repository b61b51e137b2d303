/*
 * Rewrites a PHP foreach loop that fills a freshly declared empty array into one assignment of
 * array_map over the loop's array. applyFix finds the loop and the statement just before it, takes
 * the result name from that empty-array assignment and the value from the loop body, then builds
 * the replacement text through the helper methods. It edits the code only when every piece is
 * found; any missing piece returns with nothing changed.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayMapInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertLoopToArrayMapQuickFix extends PhpQuickFixBase {
  @Nls
  @NotNull
  @Override
  public String getName() {
    return getNameText();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getNameText();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    ForeachStatement foreach = (ForeachStatement)PhpPsiUtil
      .getParentByCondition(descriptor.getStartElement(), false, ForeachStatement.INSTANCEOF);

    if (foreach == null) return;

    // The declaration must be the statement directly before the loop, and the inspection helper
    // returns null unless it is an empty-array assignment, which ends the fix below.
    Statement arrDecl = (Statement)PhpPsiUtil.getPrevSiblingByCondition(foreach, Statement.INSTANCEOF);
    AssignmentExpression arrDecAssignment = PhpLoopCanBeConvertedToArrayMapInspection.getEmptyArrayDeclaration(arrDecl);
    PhpPsiElement resultArray = arrDecAssignment != null ? arrDecAssignment.getVariable() : null;
    String resultArrayName = resultArray != null ? resultArray.getName() : null;
    if (resultArrayName == null) return;

    PsiElement arrayPush = getArrayPushValue(foreach.getStatement());
    if (arrayPush == null) return;

    Statement anotherForeach = createArrayMapStatement(project, foreach, arrayPush, resultArrayName);

    if (anotherForeach != null) {
      // Reached only when the new statement was created; the declaration is deleted last, so a
      // failed build leaves both the declaration and the loop untouched.
      PhpLangUtil.addCopiedCommentsBeforeElement(foreach);
      foreach.replace(anotherForeach);
      arrDecl.delete();
    }
  }

  @Nullable
  private static Statement createArrayMapStatement(@NotNull Project project,
                                                   @NotNull ForeachStatement foreach,
                                                   @NotNull PsiElement arrayPush,
                                                   @NotNull String resultArrayName) {
    // The closure parameter is the loop's value variable from getValue, and the iterated
    // expression's text becomes array_map's second argument; without either, null is returned.
    PsiElement array = foreach.getArray();
    Variable keyVar = foreach.getValue();
    String key = keyVar != null ? keyVar.getName() : null;
    String arrayName = "";
    if (array == null || key == null) {
      return null;
    }
    if (array instanceof PhpNamedElement) arrayName = ((PhpNamedElement)array).getName();
    // Names excluded from the use list are the value variable, the result array and, if the
    // iterated expression is a named element, its name.
    Set<String> usedVariables =
      PhpLoopCanBeConvertedToArrayMapInspection.collectUsedVariables(arrayPush, ContainerUtil.newHashSet(key, arrayName, resultArrayName));
    String useStatementText = createUseListStatement(usedVariables);
    String arrayMapText = createArrayMapText(key, useStatementText, arrayPush.getText(), array.getText());
    return PhpPsiElementFactory.createStatement(project, String.format("$%s = %s;", resultArrayName, arrayMapText));
  }

  /**
   * Prefixes each name with $ and joins with commas, so {a, b} gives "use ($a,$b)" in set
   * iteration order; an empty set gives an empty string and no clause.
   */
  public static String createUseListStatement(@NotNull Set<String> usedVariables) {
    if (usedVariables.isEmpty()) return "";
    return String.format("use (%s)",
                         StreamEx.of(usedVariables).map(s -> "$" + s).reduce((s, s2) -> s + "," + s2).orElse(""));
  }

  @Nullable
  public static PsiElement getArrayPushValue(@Nullable Statement loopBodyElement) {
    if (loopBodyElement == null) return null;
    if (loopBodyElement instanceof GroupStatement) {
      GroupStatement unwrappedLastGS = unwrapGroupStatement((GroupStatement)loopBodyElement, 0);
      if (unwrappedLastGS == null) return null;
      loopBodyElement =
        ObjectUtils.tryCast(ContainerUtil.find(unwrappedLastGS.getStatements(), Statement.INSTANCEOF), Statement.class);
    }
    if (loopBodyElement == null) return null;
    AssignmentExpression assignmentExpression = ObjectUtils.tryCast(loopBodyElement.getFirstPsiChild(),
                                                                                          AssignmentExpression.class);
    return assignmentExpression != null ? assignmentExpression.getValue() : null;
  }


  /**
   * With key v, no use text, push $v * 2 and array $items this gives array_map(function($v)
   * {return $v * 2;}, $items).
   */
  private static String createArrayMapText(@NotNull String keyVarName,
                                           @NotNull String useStatementText,
                                           @NotNull String pushValueText,
                                           @NotNull String arrayText) {
    return String.format("array_map(function($%s) %s {return %s;}, %s)", keyVarName, useStatementText, pushValueText, arrayText);
  }


  @Nullable
  public static GroupStatement unwrapGroupStatement(@Nullable GroupStatement gs, int recursionDepth) {
    // recursion is capped at 200 nested groups
    if (recursionDepth >= 200 || gs == null) return gs;
    List<PsiElement> children = ContainerUtil.filter(gs.getStatements(), Statement.INSTANCEOF);
    if (children.size() != 1) return gs;
    GroupStatement child = ObjectUtils.tryCast(children.get(0), GroupStatement.class);
    return child != null ? unwrapGroupStatement(child, recursionDepth + 1) : gs;
  }

  @Nls
  public static String getNameText() {
    return PhpBundle.message("quickfix.convert.loop.to.arraymap");
  }
}
