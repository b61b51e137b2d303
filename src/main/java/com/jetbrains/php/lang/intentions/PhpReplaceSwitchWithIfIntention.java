/*
 * Rewrites a PHP switch statement, when the caret is on its switch keyword, into an equivalent
 * if/elseif/else chain. collectBranches walks the cases in order and groups them into
 * SwitchStatementBranch objects. Cases that share a body become one branch with several values,
 * and the statements of a case that falls through are copied into every branch still open.
 * updateSwitchStatement turns each branch into a condition of loose == comparisons joined by ||,
 * puts the default branch last as a plain else, and replaces the switch with the statement parsed
 * from that text. A subject expression that may have side effects is first stored in a fresh
 * variable declared just before the switch.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpReplaceSwitchWithIfIntention extends PsiElementBaseIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    // Only offered on the switch keyword itself, so invoke can take the PhpSwitch straight from
    // the keyword's parent.
    if (!PhpPsiUtil.isOfType(element, PhpTokenTypes.kwSWITCH)) {
      return false;
    }

    PsiElement parent = element.getParent();
    if (!(parent instanceof PhpSwitch)) {
      return false;
    }

    PhpSwitch switchStatement = (PhpSwitch)parent;
    // At least one case reported by getCases is required; with none there is nothing to convert.
    return switchStatement.getCases().length > 0;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The cast relies on isAvailable having checked that the parent is a PhpSwitch.
    PhpSwitch switchStatement = (PhpSwitch)element.getParent();
    assert switchStatement != null;

    List<SwitchStatementBranch> branches = collectBranches(project, switchStatement);
    updateSwitchStatement(project, switchStatement, branches);
  }

  /**
   * Builds the branch list in source order. currentBranch receives new case values; it becomes
   * null after a statement that cannot complete normally, such as break or return, so the next
   * case starts a fresh group. openBranches holds every branch that execution can still fall into,
   * and each body element is appended to all of them. Example: case 1: a(); case 2: b(); break;
   * gives branch [1] with a(); b(); and branch [2] with b();.
   */
  public static List<SwitchStatementBranch> collectBranches(@NotNull Project project, @NotNull PhpSwitch switchStatement) {
    List<SwitchStatementBranch> openBranches = new ArrayList<>();
    List<SwitchStatementBranch> allBranches = new ArrayList<>();
    SwitchStatementBranch currentBranch = null;

    for (PhpCase phpCase : switchStatement.getAllCases()) {
      // A new group after a terminating statement: branches of the previous group can no longer be
      // reached by fall-through.
      if (currentBranch == null) {
        openBranches.clear();
        currentBranch = new SwitchStatementBranch();
        allBranches.add(currentBranch);
        openBranches.add(currentBranch);
      }
      else if (currentBranch.hasStatements()) {
        currentBranch = new SwitchStatementBranch();
        allBranches.add(currentBranch);
        openBranches.add(currentBranch);
      }

      // A default label only marks the branch; updateSwitchStatement then emits the whole branch
      // as the else part, ignoring any case values grouped with it.
      if (PhpPsiUtil.isOfType(phpCase, PhpElementTypes.CASE_DEFAULT)) {
        currentBranch.setDefault();
      }
      else {
        PhpPsiElement value = phpCase.getCondition();
        String valueText = getCaseValueText(value);
        currentBranch.addCaseValue(valueText);
      }

      for (PsiElement statement : getStatements(phpCase)) {
        // Ending the group here still lets this statement be appended below, so a return stays in
        // the branch body.
        if (statement instanceof Statement && !PhpStatementUtils.statementMayCompleteNormally((Statement)statement)) {
          currentBranch = null;
        }

        for (SwitchStatementBranch branch : openBranches) {

          // Break levels shift by one because the enclosing switch disappears: a plain break or
          // break 1 is dropped, break 2 becomes break, break 3 becomes break 2, and a non-integer
          // argument becomes that expression minus one.
          if (statement instanceof PhpBreak) {
            PhpBreak breakStatement = (PhpBreak)statement;

            PsiElement label = breakStatement.getArgument();
            Integer identifier = (label != null) ? PhpCodeInsightUtil.toInt(label) : null;
            if (identifier == null && label != null) {
              Statement newBreakStatement = PhpPsiElementFactory.createStatement(project, "break " + label.getText() + " - 1;");
              branch.addStatement(newBreakStatement);
            }
            else if (identifier != null && identifier != 1) {
              Statement newBreakStatement;
              int newIdentifier = identifier - 1;
              if (newIdentifier == 1) {
                newBreakStatement = PhpPsiElementFactory.createStatement(project, "break;");
              }
              else {
                newBreakStatement = PhpPsiElementFactory.createStatement(project, "break " + newIdentifier + ";");
              }
              branch.addStatement(newBreakStatement);
            }
            else {
              // Dropping the break also drops the whitespace buffered before it, so no blank gap
              // is left at the end of the body.
              branch.clearPendingWhiteSpaces();
            }
          }
          else if (statement instanceof Statement) {
            branch.addStatement(statement);
          }
          else if (statement instanceof PsiWhiteSpace) {
            branch.addWhiteSpace(statement);
          }
          else {
            // Other non-statement elements are kept in the body but do not set hasStatements.
            branch.addElement(statement);
          }
        }
      }
    }

    return allBranches;
  }

  /**
   * Returns a case body's elements in order, whitespace included: the siblings between the colon
   * and the case's GroupStatement, followed by the children of that group.
   */
  private static List<PsiElement> getStatements(@NotNull PhpCase phpCase) {
    List<PsiElement> statements = new ArrayList<>();

    Statement caseStatement = phpCase.getStatement();
    assert caseStatement instanceof GroupStatement;
    GroupStatement groupStatement = (GroupStatement)caseStatement;

    PsiElement colon = PhpPsiUtil.getChildOfType(phpCase, PhpTokenTypes.opCOLON);
    // Without a colon token the scan starts after the condition, and when there is no condition
    // either, after the case's first child.
    if (colon == null) {
      colon = phpCase.getCondition();
    }
    if (colon == null) {
      colon = phpCase.getFirstChild();
    }

    PsiElement next = colon.getNextSibling();
    while (next != null && next != groupStatement) {
      statements.add(next);
      next = next.getNextSibling();
    }

    for (PsiElement child = groupStatement.getFirstChild(); child != null; child = child.getNextSibling()) {
      statements.add(child);
    }

    return statements;
  }

  private static String getCaseValueText(PhpPsiElement value) {
    // A parenthesized case value is unwrapped and put back in one pair of parentheses, so it keeps
    // its grouping after "==". A null value yields empty text.
    if (value instanceof ParenthesizedExpression) {
      value = ((ParenthesizedExpression)value).unparenthesize();
      return value == null ? "" : "(" + value.getText() + ")";
    }
    return value == null ? "" : value.getText();
  }

  private static void updateSwitchStatement(@NotNull Project project,
                                            @NotNull PhpSwitch switchStatement,
                                            @NotNull List<SwitchStatementBranch> branches) {
    // Assumes the switch has a subject expression that is a PhpExpression.
    PsiElement argument = switchStatement.getArgument();
    assert argument instanceof PhpExpression;
    PhpExpression expression = (PhpExpression)argument;

    String expressionText;
    String declarationString = null;
    boolean canCauseSideEffects = PhpSideEffectDetector.canContainSideEffect(expression);
    // The if chain repeats the subject once per case value, so an expression that may have side
    // effects is evaluated once into a fresh variable, e.g. switch (next()) becomes $i = next();
    // with conditions on $i when that name is free.
    if (canCauseSideEffects) {
      expressionText = "$" + suggestUniqueVariableName(expression);
      declarationString = expressionText + " = " + expression.getText() + ";";
    }
    else {
      expressionText = expression.getText();
    }

    StringBuilder ifStatementText = new StringBuilder(1024);

    boolean firstBranch = true;
    SwitchStatementBranch defaultBranch = null;
    // Default is emitted after all other branches whatever its position in the switch, since an
    // else can only come last.
    for (SwitchStatementBranch branch : branches) {
      if (branch.isDefault) {
        defaultBranch = branch;
        continue;
      }
      List<String> caseValues = branch.getValues();
      List<PsiElement> bodyElements = branch.getBodyElements();
      dumpBranch(expressionText, caseValues, bodyElements, firstBranch, ifStatementText);

      if (firstBranch) {
        firstBranch = false;
      }
    }
    if (defaultBranch != null) {
      List<PsiElement> bodyElements = defaultBranch.getBodyElements();
      // If default is the only branch, firstBranch is still true and only its bare block is
      // emitted.
      dumpDefaultBranch(bodyElements, firstBranch, ifStatementText);
    }
    // Nothing is replaced unless some branch produced text; the declaration is added in front of
    // the switch before the switch itself is replaced, since the switch is the anchor for
    // addBefore.
    if (!StringUtil.isEmpty(ifStatementText)) {
      if (canCauseSideEffects) {
        Statement declarationStatement = PhpPsiElementFactory.createStatement(project, declarationString);
        PsiElement parent = switchStatement.getParent();
        parent.addBefore(declarationStatement, switchStatement);
      }
      Statement ifStatement = PhpPsiElementFactory.createStatement(project, ifStatementText.toString());
      switchStatement.replace(ifStatement);
    }
  }

  /**
   * Collects the names of variables declared in scope at the position and makes the base name "i"
   * unique against them; PhpNameUtil.unique updates the list in place, so its first item is the
   * result.
   */
  @NotNull
  private static String suggestUniqueVariableName(@NotNull PsiElement position) {
    Set<? extends PhpNamedElement> declarations = VariableImpl.collectDeclarations(position, false, null);
    Set<String> usedNames = ContainerUtil.map2Set(declarations, declaration -> declaration.getName());

    List<String> name = new SmartList<>("i");
    PhpNameUtil.unique(name, usedNames);
    return name.get(0);
  }

  /**
   * "else" has no trailing space, so it joins the "if(" written by dumpCaseValues into elseif.
   */
  private static void dumpBranch(String expressionText,
                                 List<String> caseValues,
                                 List<PsiElement> bodyStatements,
                                 boolean firstBranch,
                                 @NonNls StringBuilder ifStatementString) {
    if (!firstBranch) {
      ifStatementString.append("else");
    }

    dumpCaseValues(expressionText, caseValues, ifStatementString);
    dumpBody(bodyStatements, ifStatementString);
  }

  /**
   * The default branch becomes else followed by its block, or just a block when no other branch
   * precedes it.
   */
  private static void dumpDefaultBranch(List<PsiElement> bodyStatements,
                                        boolean firstBranch,
                                        @NonNls StringBuilder ifStatementString) {
    if (!firstBranch) {
      ifStatementString.append("else ");
    }

    dumpBody(bodyStatements, ifStatementString);
  }

  /**
   * Joins one loose comparison per case value with ||, matching switch's loose comparison: values
   * 1 and 2 with subject $x give if($x==1||$x==2). Every non-default branch carries at least one
   * value, so the parentheses never stay empty.
   */
  private static void dumpCaseValues(String expressionText, List<String> caseValues, @NonNls StringBuilder ifStatementString) {
    ifStatementString.append("if(");
    boolean firstCaseValue = true;

    for (String caseValue : caseValues) {
      if (!firstCaseValue) {
        ifStatementString.append("||");
      }
      else {
        firstCaseValue = false;
      }
      ifStatementString.append(expressionText);
      ifStatementString.append("==");
      ifStatementString.append(caseValue);
    }
    ifStatementString.append(')');
  }

  /**
   * Copies the body text verbatim; the newline before the closing brace keeps a trailing //
   * comment from swallowing it.
   */
  private static void dumpBody(List<PsiElement> bodyStatements, @NonNls StringBuilder ifStatementString) {
    ifStatementString.append('{');
    for (PsiElement bodyStatement : bodyStatements) {
      ifStatementString.append(bodyStatement.getText());
    }
    ifStatementString.append("\n}");
  }

  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("intention.family.name.replace.switch.with.if");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.replace.switch.with.if");
  }

  /**
   * Accumulates one if branch: its case values, its body elements, and whitespace waiting for a
   * following element. It implements the branch interface declared in
   * PhpReplaceIfWithSwitchIntention.
   */
  public static class SwitchStatementBranch implements PhpReplaceIfWithSwitchIntention.ControlStatementBranch {
    private final List<String> caseValues = new SmartList<>();
    private final List<PsiElement> bodyElements = new SmartList<>();
    /**
     * Whitespace is held here and moved into bodyElements only when another element follows, so
     * trailing whitespace is dropped.
     */
    private final List<PsiElement> pendingWhiteSpace = new SmartList<>();
    private boolean isDefault = false;
    /**
     * Set only by addStatement, not by plain elements or whitespace; collectBranches reads it to
     * decide whether a following case opens a new branch.
     */
    private boolean hasStatements = false;

    public void addCaseValue(String labelString) {
      caseValues.add(labelString);
    }

    public void addStatement(PsiElement statement) {
      if (!hasStatements) {
        hasStatements = true;
      }
      addElement(statement);
    }

    private void addElement(PsiElement element) {
      bodyElements.addAll(pendingWhiteSpace);
      pendingWhiteSpace.clear();
      bodyElements.add(element);
    }

    public void addWhiteSpace(PsiElement statement) {
      if (bodyElements.isEmpty()) {
        // Before the first body element only the latest whitespace is kept
        pendingWhiteSpace.clear();
      }
      pendingWhiteSpace.add(statement);
    }

    @Override
    public List<String> getValues() {
      return Collections.unmodifiableList(caseValues);
    }

    public List<PsiElement> getBodyElements() {
      return Collections.unmodifiableList(bodyElements);
    }

    @Override
    public PsiElement getOnlyBodyStatement() {
      // Returns the single Statement among the body elements; ContainerUtil.getOnlyItem yields
      // null when there are none or several.
      return ContainerUtil.getOnlyItem(ContainerUtil.filter(bodyElements, element -> element instanceof Statement));
    }

    @Override
    public boolean isDefault() {
      return isDefault;
    }

    public void setDefault() {
      isDefault = true;
    }

    public boolean hasStatements() {
      return hasStatements;
    }

    public void clearPendingWhiteSpaces() {
      pendingWhiteSpace.clear();
    }
  }
}
