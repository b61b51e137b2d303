package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpConvertLoopToArrayMapQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reports "foreach" loops that only append a value computed from each element to an array declared empty right
 * before the loop ("$r = []; foreach ($a as $v) { $r[] = f($v); }"): array_map() says the same.
 */
public class PhpLoopCanBeConvertedToArrayMapInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        // Only Statement siblings count, so comments and whitespace between the declaration and
        // the loop are skipped, but any other statement in between stops the match.
        Statement previous = PhpPsiUtil.getPrevSiblingByCondition(foreach, Statement.INSTANCEOF);
        // The declaration must be an empty array, so the loop's appends are the result's whole
        // content.
        AssignmentExpression declaration = getEmptyArrayDeclaration(previous);
        String resultName = declaration != null && declaration.getVariable() != null ? declaration.getVariable().getName() : null;
        // A loop with a key ("$k => $v") is skipped; array_map() passes values only.
        if (resultName == null || foreach.getKey() != null) return;
        // "{ $r[] = f($v); }" and "{{ $r[] = f($v); }}" both reduce to the single statement; a
        // body of two or more statements stays a block and fails the next check.
        PsiElement body = unwrapStatement(foreach.getStatement());
        AssignmentExpression push = body instanceof Statement ? PsiTreeUtil.getChildOfType(body, AssignmentExpression.class) : null;
        if (push == null || !(push.getVariable() instanceof ArrayAccessExpression)) return;
        ArrayAccessExpression target = (ArrayAccessExpression)push.getVariable();
        // Only a bare append "$r[] = ..." qualifies; "$r[$k] = ..." sets chosen keys, which
        // array_map() cannot.
        if (target.getIndex() != null && target.getIndex().getValue() != null) return;
        // The append must target the array declared just before the loop, not some other variable.
        if (!(target.getValue() instanceof Variable) || !resultName.equals(((Variable)target.getValue()).getName())) return;
        // If the computed value reads the result array, each step depends on earlier ones and
        // array_map() cannot express it.
        if (push.getValue() != null && collectUsedVariables(push.getValue(), Set.of()).contains(resultName)) return;
        // Highlights only the loop's first child, the "foreach" keyword, rather than the whole
        // loop.
        holder.registerProblem(foreach.getFirstChild(), PhpBundle.message("inspection.message.loop.can.be.replaced.with.0", "array_map"),
                               ProblemHighlightType.WEAK_WARNING, new PhpConvertLoopToArrayMapQuickFix());
      }
    };
  }

  /** The names of the variables used in the element, without the excluded ones and without $this. */
  public static @NotNull Set<String> collectUsedVariables(@Nullable PsiElement element, @NotNull Set<String> excluded) {
    // Keeps first-seen order and drops repeated names.
    Set<String> result = new LinkedHashSet<>();
    for (Variable variable : PsiTreeUtil.findChildrenOfType(element, Variable.class)) {
      String name = variable.getName();
      if (name != null && !name.isEmpty() && !"this".equals(name) && !excluded.contains(name)) result.add(name);
    }
    // The element itself is checked separately, because the descendant search above does not
    // include it.
    if (element instanceof Variable) {
      String name = ((Variable)element).getName();
      if (name != null && !name.isEmpty() && !"this".equals(name) && !excluded.contains(name)) result.add(name);
    }
    return result;
  }

  /** The assignment of an empty array ("$a = [];" or "$a = array();") that the statement is, or null. */
  public static @Nullable AssignmentExpression getEmptyArrayDeclaration(@Nullable PsiElement statement) {
    if (!(statement instanceof Statement)) return null;
    AssignmentExpression assignment = PsiTreeUtil.getChildOfType(statement, AssignmentExpression.class);
    if (assignment == null || !(assignment.getVariable() instanceof Variable)) return null;
    PhpPsiElement value = assignment.getValue();
    // Both an empty element list and no PSI child are required, so anything between the brackets
    // rejects the match.
    return value instanceof ArrayCreationExpression && !((ArrayCreationExpression)value).getHashElements().iterator().hasNext() &&
           PsiTreeUtil.getChildOfType(value, PhpPsiElement.class) == null ? assignment : null;
  }

  /** The only statement of a block ("{ s; }" gives s), repeatedly; anything else as it is. */
  public static @Nullable Statement unwrapStatement(@Nullable Statement statement) {
    // Loops so that nested single-statement blocks unwrap fully.
    while (statement instanceof GroupStatement) {
      Statement only = null;
      for (PsiElement child : ((GroupStatement)statement).getStatements()) {
        // Non-statement children such as comments are ignored.
        if (!(child instanceof Statement)) continue;
        // A second statement means there is no single one; the block is returned as it is.
        if (only != null) return statement;
        only = (Statement)child;
      }
      // An empty block is returned as it is.
      if (only == null) return statement;
      statement = only;
    }
    return statement;
  }
}
