package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports an if/elseif/else whose branches all start or all end with the same statements: those
 * can be written once, before or after the statement.
 * <p>
 * Leading statements are only offered when moving them in front of the conditions cannot change
 * what the conditions see (no shared variables, not both with calls). Trailing statements are only
 * offered when there is a real else branch, so every path runs them. The same check serves
 * {@link PhpSwitchWithCommonPartsInspection} through {@link #doCheck}.
 */
public class PhpIfWithCommonPartsInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If statement) {
        // Branches without braces would be left empty or malformed by the fix.
        if (!(statement.getStatement() instanceof GroupStatement)) return;
        for (ElseIf elseIf : statement.getElseIfBranches()) {
          if (!(elseIf.getStatement() instanceof GroupStatement)) return;
        }
        final Else elseBranch = statement.getElseBranch();
        if (elseBranch != null && !(elseBranch.getStatement() instanceof GroupStatement)) return;
        doCheck(new PhpIfStatementsHolder(statement), holder, new PhpExtractIfCommonPartsQuickFix());
      }
    };
  }

  /**
   * The statements of a branch body: the children of a block, or the statement itself; empty for
   * null.
   */
  public static @NotNull List<PsiElement> getStatements(@Nullable Statement statement) {
    final List<PsiElement> result = new ArrayList<>();
    if (statement == null) return result;
    if (statement instanceof GroupStatement) {
      for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PhpPsiElement) result.add(child);
      }
      return result;
    }
    result.add(statement);
    return result;
  }

  /** Registers a problem on the holder's keyword when it has common leading or trailing statements. */
  static <T extends PsiElement> void doCheck(@NotNull PhpStatementsHolder<T> statements,
                                             @NotNull ProblemsHolder holder,
                                             @NotNull PhpExtractCommonPartsQuickFix<T> fix) {
    if (commonLeadingCount(statements) == 0 && commonTrailingCount(statements) == 0) return;
    final PsiElement anchor = statements.myHolder.getFirstChild();
    holder.registerProblem(anchor != null ? anchor : statements.myHolder,
                           PhpBundle.message("inspection.message.branches.have.common.parts", fix.getHolderName()),
                           ProblemHighlightType.WEAK_WARNING, fix);
  }

  /** The number of leading statements shared by all branches that can safely move before the statement. */
  static int commonLeadingCount(@NotNull PhpStatementsHolder<?> holder) {
    if (!holder.isValid()) return 0;
    final int count = commonPrefix(holder.myStatements);
    if (count == 0) return 0;
    final List<PsiElement> moved = holder.getFirstBranchStatements().subList(0, count);
    for (PsiElement condition : conditions(holder)) {
      if (dependsOn(condition, moved)) return 0;
    }
    return count;
  }

  /** The number of trailing statements shared by all branches that can safely move after the statement. */
  static int commonTrailingCount(@NotNull PhpStatementsHolder<?> holder) {
    if (!holder.isValid() || holder.getElseStatement() == null || hasStrippedReturn(holder)) return 0;
    final int count = commonPrefix(holder.reversedStatements());
    // When a branch is shared completely, the leading check covers it already.
    if (count == ContainerUtil.getFirstItem(holder.myStatements).size()) return 0;
    // A statement that the leading part takes from a shorter branch is not taken from its end again.
    final int leading = commonLeadingCount(holder);
    int result = count;
    for (List<PsiElement> branch : holder.myStatements) result = Math.min(result, branch.size() - leading);
    return result;
  }

  private static int commonPrefix(@NotNull List<List<PsiElement>> branches) {
    int min = Integer.MAX_VALUE;
    for (List<PsiElement> branch : branches) min = Math.min(min, branch.size());
    int count = 0;
    while (count < min) {
      final PsiElement first = branches.get(0).get(count);
      for (List<PsiElement> branch : branches) {
        if (!PhpPsiUtil.areElementsEquivalent(first, branch.get(count))) return count;
      }
      count++;
    }
    return count;
  }

  private static <T extends PsiElement> @NotNull List<PsiElement> conditions(@NotNull PhpStatementsHolder<T> holder) {
    final List<PsiElement> result = new ArrayList<>();
    ContainerUtil.addIfNotNull(result, holder.getCondition());
    if (holder.myHolder instanceof If ifStatement) {
      for (ElseIf elseIf : ifStatement.getElseIfBranches()) ContainerUtil.addIfNotNull(result, elseIf.getCondition());
    }
    return result;
  }

  /**
   * Whether running the statements first could change the condition: they share a variable, or
   * both call code that may have side effects.
   */
  private static boolean dependsOn(@NotNull PsiElement condition, @NotNull List<PsiElement> statements) {
    final Set<String> conditionVariables = variableNames(List.of(condition));
    for (String name : variableNames(statements)) {
      if (conditionVariables.contains(name) || "this".equals(name)) return true;
    }
    return hasCalls(List.of(condition)) && hasCalls(statements);
  }

  private static @NotNull Set<String> variableNames(@NotNull List<PsiElement> elements) {
    final Set<String> names = new HashSet<>();
    for (PsiElement element : elements) {
      final Collection<Variable> variables = PsiTreeUtil.findChildrenOfType(element, Variable.class);
      if (element instanceof Variable variable) ContainerUtil.addIfNotNull(names, variable.getName());
      for (Variable variable : variables) ContainerUtil.addIfNotNull(names, variable.getName());
    }
    return names;
  }

  private static boolean hasCalls(@NotNull List<PsiElement> elements) {
    for (PsiElement element : elements) {
      if (element instanceof FunctionReference || element instanceof NewExpression ||
          PsiTreeUtil.findChildOfAnyType(element, FunctionReference.class, NewExpression.class) != null) {
        return true;
      }
    }
    return false;
  }

  /** A switch branch list leaves out the closing return; moving code after the switch would then skip it. */
  private static <T extends PsiElement> boolean hasStrippedReturn(@NotNull PhpStatementsHolder<T> holder) {
    final List<Statement> branches = new ArrayList<>(holder.getThenStatements(holder.myHolder));
    ContainerUtil.addIfNotNull(branches, holder.getElseStatement());
    for (Statement branch : branches) {
      final List<PsiElement> all = getStatements(branch);
      final PsiElement last = ContainerUtil.getLastItem(all);
      if (last instanceof PhpReturn && !holder.getStatements(branch).contains(last)) return true;
    }
    return false;
  }

  /**
   * Moves the common leading statements in front of the statement and the common trailing ones
   * after it, removing them from every branch.
   */
  public abstract static class PhpExtractCommonPartsQuickFix<T extends PsiElement> implements LocalQuickFix {

    protected abstract PhpStatementsHolder<T> createHolder(PsiElement holder);

    protected abstract String getHolderName();

    protected abstract PhpExtractCommonPartsQuickFix<T> createInstance();

    /** Removes branches left without statements by the extraction. */
    protected abstract void cleanupEmptyBranches(@NotNull Project project, T holder);

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.extract.common.parts", getHolderName());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      if (element == null) return;
      final PsiElement target = element.getParent();
      if (target == null) return;
      final PhpStatementsHolder<T> holder = createHolder(target);
      final int leading = commonLeadingCount(holder);
      final int trailing = commonTrailingCount(holder);
      if (leading == 0 && trailing == 0) return;
      final PsiElement parent = target.getParent();
      final List<PsiElement> first = holder.getFirstBranchStatements();
      for (int i = 0; i < leading; i++) {
        parent.addBefore(first.get(i).copy(), target);
      }
      for (int i = first.size() - 1; i >= first.size() - trailing; i--) {
        parent.addAfter(first.get(i).copy(), target);
      }
      final List<PsiElement> toDelete = new ArrayList<>();
      for (List<PsiElement> branch : holder.myStatements) {
        toDelete.addAll(branch.subList(0, leading));
        if (holder.getElseStatement() != null) toDelete.addAll(branch.subList(branch.size() - trailing, branch.size()));
      }
      for (PsiElement statement : toDelete) {
        if (statement.isValid()) statement.delete();
      }
      //noinspection unchecked
      cleanupEmptyBranches(project, (T)target);
    }
  }

  private static final class PhpIfStatementsHolder extends PhpStatementsHolder<If> {
    PhpIfStatementsHolder(If holder) {
      super(holder);
    }

    PhpIfStatementsHolder(If holder, List<List<PsiElement>> statements) {
      super(holder, statements);
    }

    @Override
    protected PhpStatementsHolder<If> reversed() {
      return new PhpIfStatementsHolder(myHolder, reversedStatements());
    }

    @Override
    protected List<Statement> getThenStatements(If statement) {
      final List<Statement> result = new ArrayList<>();
      ContainerUtil.addIfNotNull(result, statement.getStatement());
      for (ElseIf elseIf : statement.getElseIfBranches()) ContainerUtil.addIfNotNull(result, elseIf.getStatement());
      return result;
    }

    @Override
    protected @Nullable Statement getElseStatement(If statement) {
      final Else elseBranch = statement.getElseBranch();
      return elseBranch != null && elseBranch.getStatement() instanceof Statement ? (Statement)elseBranch.getStatement() : null;
    }

    @Override
    public PsiElement getCondition() {
      return myHolder.getCondition();
    }
  }

  private static final class PhpExtractIfCommonPartsQuickFix extends PhpExtractCommonPartsQuickFix<If> {
    @Override
    protected PhpStatementsHolder<If> createHolder(PsiElement holder) {
      return new PhpIfStatementsHolder((If)holder);
    }

    @Override
    protected String getHolderName() {
      return "if";
    }

    @Override
    protected PhpExtractCommonPartsQuickFix<If> createInstance() {
      return new PhpExtractIfCommonPartsQuickFix();
    }

    @Override
    protected void cleanupEmptyBranches(@NotNull Project project, If statement) {
      final Else elseBranch = statement.getElseBranch();
      if (elseBranch != null && elseBranch.getStatement() instanceof Statement &&
          getStatements((Statement)elseBranch.getStatement()).isEmpty()) {
        elseBranch.delete();
      }
    }
  }
}
