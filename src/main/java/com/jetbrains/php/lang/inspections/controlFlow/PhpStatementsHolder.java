/*
 * Splits a branching PSI element into one statement list per branch, so inspections can compare
 * the branches; the final list stands for the else path. Subclasses say where the then-branch
 * statements and the optional else statement live, and the constructor builds the lists from them
 * through getStatementsInBranches and getStatements. When there is no else and every branch ends
 * in a return, break or continue, the statements that follow the element serve as the else list.
 * reversedStatements() lets subclasses build a copy whose lists run backwards.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper around different PsiElement entities that holds statements grouped by branch
 * <p>
 * Classes that extend this class must implement {@link #getThenStatements} and {@link #getElseStatement} methods
 * to return statements in branches. For example, IF element might have many actual THEN branches (a set of
 * ELSEIF branches) and one ELSE branch
 */
abstract class PhpStatementsHolder<T extends PsiElement> {
  protected final T myHolder;
  /**
   * Statements of each branch; the last list holds the "else" statements
   */
  List<List<PsiElement>> myStatements;

  /**
   * myHolder is set through the other constructor first because getStatementsInBranches calls the
   * subclass's abstract methods, and those run before any subclass field is initialized.
   */
  PhpStatementsHolder(T holder) {
    this(holder, Collections.emptyList());
    myStatements = getStatementsInBranches(holder);
  }

  PhpStatementsHolder(T holder, List<List<PsiElement>> statements) {
    myHolder = holder;
    myStatements = statements;
  }

  public List<PsiElement> getFirstBranchStatements() {
    return ContainerUtil.getFirstItem(myStatements);
  }

  public int size() {
    return myStatements.size();
  }

  /**
   * Returns 0 only when there is no else statement and the list holds no more entries than there
   * are then branches. A list built by the one-argument constructor always has one extra entry, so
   * there this gives the last list's size, which is 0 when no else was found.
   */
  public int getElseStatementsSize() {
    return getElseStatement(myHolder) == null && myStatements.size() <= getThenStatements(myHolder).size()
           ? 0 : ContainerUtil.getLastItem(myStatements).size();
  }

  /**
   * Needs at least two lists and no empty one. For example, an if without else whose branch
   * doesn't exit gets an empty last list and is rejected.
   */
  public boolean isValid() {
    return myStatements.size() > 1 && !ContainerUtil.exists(myStatements, List::isEmpty);
  }

  @NotNull
  protected List<List<PsiElement>> reversedStatements() {
    return ContainerUtil.map(myStatements, ContainerUtil::reverse);
  }

  protected abstract PhpStatementsHolder<T> reversed();

  protected abstract List<Statement> getThenStatements(T statement);

  /**
   * @return null if there are no "else"
   */
  @Nullable
  protected abstract Statement getElseStatement(T statement);

  @Nullable
  public Statement getElseStatement() {
    return getElseStatement(myHolder);
  }

  private List<List<PsiElement>> getStatementsInBranches(T holder) {
    List<List<PsiElement>> res = new ArrayList<>();
    // Starts true so that every branch, checked one by one, must exit before the following
    // siblings are taken as the else list.
    boolean lastStatementIsExit = true;
    for (Statement statement : getThenStatements(holder)) {
      List<PsiElement> thenStatements = getStatements(statement);
      res.add(thenStatements);
      lastStatementIsExit = lastStatementIsExit && lastStatementIsExit(thenStatements);
    }

    List<PsiElement> elseStatements = Collections.emptyList();
    Statement elseStatement = getElseStatement(holder);
    if (elseStatement != null) {
      elseStatements = getStatements(elseStatement);
    }
    else if (lastStatementIsExit) {
      // IF elements with return don't have else
      elseStatements = collectNextSiblingStatements(holder);

      // Remove last return without argument
      for (int i = 0; i < res.size(); i++) {
        List<PsiElement> elements = res.get(i);
        PsiElement lastIfStatement = ContainerUtil.getLastItem(elements);
        // Only a return without an argument is dropped, and `return $x;` stays. For `if ($a) {
        // foo(); return; } bar();` the lists become [foo()] and [bar()].
        if (lastIfStatement instanceof PhpReturn && ((PhpReturn)lastIfStatement).getArgument() == null) {
          res.set(i, elements.subList(0, elements.size() - 1));
        }
      }
    }
    res.add(elseStatements);
    return res;
  }

  @NotNull
  protected List<PsiElement> getStatements(Statement statement) {
    return PhpIfWithCommonPartsInspection.getStatements(statement);
  }

  public abstract PsiElement getCondition();

  protected boolean lastStatementIsExit(List<PsiElement> statements) {
    // An empty list has no last item, so it counts as not exiting.
    PsiElement lastIfStatement = ContainerUtil.getLastItem(statements);
    return lastIfStatement instanceof PhpContinue || lastIfStatement instanceof PhpReturn ||
           lastIfStatement instanceof PhpBreak;
  }

  private static List<PsiElement> collectNextSiblingStatements(PsiElement statement) {
    List<PsiElement> res = new ArrayList<>();
    PsiElement nextSibling = statement;
    // Walks forward over the holder's later siblings, skipping whitespace, until none is left;
    // only PhpPsiElement siblings are kept.
    while ((nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nextSibling, true)) != null) {
      if (nextSibling instanceof PhpPsiElement) {
        res.add(nextSibling);
      }
    }
    return res;
  }
}
