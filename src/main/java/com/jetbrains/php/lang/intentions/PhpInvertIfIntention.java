/*
 * Implements the PHP "invert if" intention, which negates an if condition and swaps what runs on
 * each branch. invoke picks a strategy from where the caret sits and the statement's shape. An
 * elseif is re-parsed as a standalone if and flipped. An if with an else is flipped directly. An
 * if without an else either becomes an early-exit guard, absorbs the statements after it into a
 * new else, or gets an empty else before flipping. The flip itself runs setupThenBranch, then
 * setupElseBranch, then updateCondition, against a copy taken before any edits.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpLoop;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.unwrap.PhpElseUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpIfUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInvertIfIntention extends PsiElementBaseIntentionAction {
  @Override
  public @NotNull @IntentionFamilyName String getFamilyName() {
    return PhpBundle.message("intention.family.name.invert.if.statement");
  }

  @Override
  public @IntentionName @NotNull String getText() {
    return getFamilyName();
  }

  /**
   * The copy is taken first because setupThenBranch deletes the elseif branches and replaces the
   * then body, while setupElseBranch still needs the old then text. Example: if ($a) {x} elseif
   * ($b) {y} else {z} becomes if (!$a) { if ($b) {y} else {z} } else {x}.
   */
  public static void flipIfElse(@NotNull Project project, @NotNull If ifStatement) {
    If ifStatementCopy = (If)ifStatement.copy();

    setupThenBranch(project, ifStatement.getStatement(), ifStatement.getElseIfBranches(), ifStatementCopy.getElseBranch());
    setupElseBranch(project, ifStatement, ifStatementCopy.getStatement());
    updateCondition(ifStatement.getCondition());
  }

  private static void setupThenBranch(@NotNull Project project, Statement thenBranch, ElseIf[] elseIfBranches,
                                      Else elseBranchCopy) {
    StringBuilder newThenBranchText = new StringBuilder(1024);

    boolean elseIf = elseIfBranches.length != 0;
    // Braces are added unless the only alternative is an else whose body is already a braced
    // group, because that group's own text supplies them. For example, else {y} yields "{y}" as
    // the new then body.
    boolean needBraces = elseIf || elseBranchCopy == null || !(elseBranchCopy.getStatement() instanceof GroupStatement);
    if (needBraces) {
      newThenBranchText.append('{');
    }

    for (int i = 0; i < elseIfBranches.length; i++) {
      ElseIf elseIfBranch = elseIfBranches[i];

      String text = elseIfBranch.getText();

      // Dropping four characters turns the leading "elseif" of the first branch into "if", so the
      // chain nests as an if inside the new then body. Later elseif branches keep their text
      // unchanged.
      if (i == 0) {
        text = text.substring(4);
      }
      newThenBranchText.append(text);

      // Each elseif is removed from the original as it is read, so the rebuilt then body is their
      // only remaining home.
      elseIfBranch.delete();
    }

    if (elseBranchCopy != null) {
      // With elseif branches present, the whole else, keyword included, continues the nested
      // chain. Without them, only the else body becomes the new then body.
      if (elseIf) {
        newThenBranchText.append(elseBranchCopy.getText());
      }
      else {
        PhpPsiElement elseBranchCopyStatement = elseBranchCopy.getStatement();
        if (elseBranchCopyStatement != null) {
          newThenBranchText.append(elseBranchCopyStatement.getText());
        }
      }
    }

    if (needBraces) {
      newThenBranchText.append('}');
    }

    Statement newThenBranch = PhpPsiElementFactory.createStatement(project, newThenBranchText.toString());
    thenBranch.replace(newThenBranch);
  }

  private static void setupElseBranch(@NotNull Project project, If ifStatement, Statement thenBranchCopy) {
    Else elseBranch = ifStatement.getElseBranch();
    // An old then body that is only braces and whitespace leaves nothing for the else, so the
    // existing else is dropped instead of keeping an empty one.
    if (isEmpty(thenBranchCopy)) {
      if (elseBranch != null) {
        elseBranch.delete();
      }
    }
    else if (elseBranch != null) {
      String newElseStatementText = getNewElseStatementText(thenBranchCopy);
      Statement newElseStatement = PhpPsiElementFactory.createStatement(project, newElseStatementText);

      PhpPsiElement elseBranchStatement = elseBranch.getStatement();
      if (elseBranchStatement != null) {
        elseBranchStatement.replace(newElseStatement);
      }
      else {
        elseBranch.add(newElseStatement);
      }
    }
    else {
      // An Else node cannot be parsed on its own, so a throwaway if is parsed and its else branch
      // is grafted onto the real statement.
      String newIfStatementText = "if (true) {} else " + getNewElseStatementText(thenBranchCopy);
      If newIfStatement = (If)PhpPsiElementFactory.createStatement(project, newIfStatementText);
      Else newElseBranch = newIfStatement.getElseBranch();
      assert newElseBranch != null;
      ifStatement.add(newElseBranch);
    }
  }

  /**
   * Only a braced group can count as empty. Any child other than whitespace or a brace, including
   * a comment, makes it non-empty. A single unbraced statement is never empty.
   */
  private static boolean isEmpty(Statement statement) {
    if (statement instanceof GroupStatement) {
      PsiElement[] statements = statement.getChildren();
      for (PsiElement s : statements) {
        if (!(s instanceof PsiWhiteSpace) && !PhpPsiUtil.isOfType(s, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE)) {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  private static String getNewElseStatementText(@NotNull Statement thenBranchCopy) {
    return thenBranchCopy instanceof GroupStatement ? thenBranchCopy.getText() : "{" + thenBranchCopy.getText() + "}";
  }

  /**
   * Returns without changes when there is no condition or when no inverted form can be built. The
   * replaced expression may then have redundant parentheses unwrapped.
   */
  public static void updateCondition(@Nullable PsiElement condition) {
    if (condition == null) return;

    PsiElement inverted = PhpNegateExpressionIntention.createInvertedExpression(condition);
    if (inverted == null) return;

    PhpNegateExpressionIntention.unwrapIfNecessary(PhpCodeEditUtil.replace(condition, inverted));
  }

  /**
   * i is the offset of the elseif inside the whole if text, and i + 4 skips its "else". The
   * remainder, starting at "if", is parsed as a standalone if with the later branches, flipped,
   * and then rejoined to the untouched prefix that ends in "else". The whole statement is finally
   * replaced from that text.
   */
  private static void flipElseIf(@NotNull Project project, ElseIf elseIfBranch) {
    If ifStatement = (If)elseIfBranch.getParent();

    int i = elseIfBranch.getTextRange().getStartOffset() - ifStatement.getTextRange().getStartOffset();

    String ifStatementText = ifStatement.getText();
    String targetIfStatementText = ifStatementText.substring(i + 4);

    If targetIfStatement = (If)PhpPsiElementFactory.createStatement(project, targetIfStatementText);

    flipIfElse(project, targetIfStatement);

    String newIfStatementText = ifStatementText.substring(0, i + 4) + targetIfStatement.getText();

    Statement newIfStatement = PhpPsiElementFactory.createStatement(project, newIfStatementText);

    ifStatement.replace(newIfStatement);
  }

  /**
   * Finds the nearest enclosing loop, function or file and its first direct group-statement child.
   * Leaving a loop body early uses continue; any other body uses return. Returns null when either
   * lookup fails.
   */
  public static @Nullable PhpBlock getBlock(@NotNull If anIf) {
    PsiElement block = PhpPsiUtil.getParentByCondition(anIf, b -> b instanceof PhpLoop || b instanceof Function || b instanceof PhpFile);
    if (block == null) return null;

    IElementType blockStopKeyword = block instanceof PhpLoop ? PhpTokenTypes.kwCONTINUE : PhpTokenTypes.kwRETURN;
    block = PhpPsiUtil.getChildByCondition(block, GroupStatement.INSTANCEOF);
    if (block == null) return null;

    return new PhpBlock(block, blockStopKeyword);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement controlStatement = element.getParent();

    if (controlStatement instanceof ElseIf) {
      flipElseIf(project, (ElseIf)controlStatement);
      return;
    }

    // A caret on an else that follows an elseif flips that last elseif, since the else belongs to
    // its chain.
    if (controlStatement instanceof Else) {
      PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(controlStatement, true);
      if (prevSibling instanceof ElseIf) {
        flipElseIf(project, (ElseIf)prevSibling);
        return;
      }
    }

    If anIf = ObjectUtils.tryCast(controlStatement, If.class);
    if (anIf == null) return;


    if (anIf.getElseBranch() != null) {
      flipIfElse(project, anIf);
      return;
    }

    PhpBlock phpBlock = getBlock(anIf);
    if (phpBlock == null) return;

    PsiElement block = phpBlock.getBlock();
    IElementType blockStopKeyword = phpBlock.getBlockStopKeyword();

    final PsiElement parent = anIf.getParent();
    final PsiElement lastBlockStatement = getLastBlockStatement(parent);

    // When the if is the last statement directly in the body, a negated copy exiting via continue
    // or return is inserted before it, and the original is unwrapped. For example, foo(); if ($a)
    // { bar(); } at the end of a function becomes foo(); if (!$a) { return; } bar();.
    if (parent == block && anIf == lastBlockStatement) {
      addInvertedIfBefore(project, anIf, blockStopKeyword);
      new PhpIfUnwrapper().unwrapElement(anIf, new PhpUnwrapper.Context(true));
      return;
    }

    // If the then branch always leaves the body, every statement after the if runs only when the
    // condition is false. Those statements are moved into a new else before flipping, so they end
    // up in the then branch after the flip.
    if (alwaysReturned(anIf, block, false)) {
      final PsiElement firstStatementAfterIf = PhpPsiUtil.getNextSiblingIgnoreWhitespace(anIf, true);
      if (firstStatementAfterIf instanceof Statement) {
        final Else anElse = (Else)addEmptyElse(project, anIf);
        copyRangeToAnElse(project, anElse, firstStatementAfterIf, lastBlockStatement);
        // The range is deleted only after copyRangeToAnElse has placed copies in the else.
        parent.deleteChildRange(firstStatementAfterIf, lastBlockStatement);

        flipIfElse(project, anIf);
        unwrapElseIfSingleReturnStatement(anIf, blockStopKeyword);

        return;
      }
    }

    // Fallback: an empty else is added, so the flip gives if (!$a) {} else {...original body}.
    final PsiElement anElse = addEmptyElse(project, anIf);
    flipIfElse(project, (If)anElse.getParent());
  }

  /**
   * Returns true when no control-flow path from the true outcome of the condition reaches code
   * outside the if. With onlyExplicitReturn set, falling through to the flow's exit point also
   * counts as reaching outside. Returns false when the true-branch instruction cannot be found.
   */
  public static boolean alwaysReturned(If anIf, @NotNull PsiElement block, final boolean onlyExplicitReturn) {
    PhpConditionInstruction thenBranchInstruction = findThenBranchInstruction(anIf);
    return alwaysJumpToExitInstruction(anIf, block, thenBranchInstruction, onlyExplicitReturn);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    final PsiElement parent = element.getParent();
    if (!(parent instanceof If) && !(parent instanceof ElseIf) && !(parent instanceof Else)) {
      return false;
    }

    // Statements with a colon token as a direct child, as in PHP's alternative if (...): syntax,
    // are not offered the intention.
    return PhpPsiUtil.getChildOfType(parent, PhpTokenTypes.opCOLON) == null;
  }

  /**
   * After the absorb-and-flip path, an else holding a single continue inside a loop, or a single
   * return elsewhere, is unwrapped.
   */
  private static void unwrapElseIfSingleReturnStatement(If anIf, final IElementType blockStopKeyword) {
    final Else flippedElse = anIf.getElseBranch();
    assert flippedElse != null;

    final Statement onlyStatement = getOnlyStatement(flippedElse.getStatement());
    if (((onlyStatement instanceof PhpContinue && blockStopKeyword == PhpTokenTypes.kwCONTINUE) ||
         (onlyStatement instanceof PhpReturn && blockStopKeyword == PhpTokenTypes.kwRETURN))) {
      new PhpElseUnwrapper().unwrap(flippedElse);
    }
  }

  private static boolean alwaysJumpToExitInstruction(final PsiElement statement, final @Nullable PsiElement block,
                                                     PhpConditionInstruction instructionToStartFrom,
                                                     final boolean alwaysExplicitReturn) {
    if (instructionToStartFrom == null) return false;

    final Ref<Boolean> nonExitInstructionOutsideIfAccessed = new Ref<>(false);
    // Each instruction reached from the true branch is checked. An instruction anchored outside
    // the statement marks an escape and is not followed further.
    PhpControlFlowUtil.processSuccessors(instructionToStartFrom, false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        // In explicit-only mode, return, throw and script-interrupt instructions end their path
        // without marking an escape.
        if (alwaysExplicitReturn && (instruction instanceof PhpReturnInstruction ||
                                     instruction instanceof PhpThrowInstruction ||
                                     instruction instanceof PhpInterruptScriptInstruction)) {
          return false;
        }

        PsiElement anchor = instruction.getAnchor();
        if (anchor != null && !PsiTreeUtil.isAncestor(statement, anchor, false)) {
          nonExitInstructionOutsideIfAccessed.set(true);
          return false;
        }

        return super.processInstruction(instruction);
      }

      @Override
      public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
        // Reaching the exit point without an explicit exit marks an escape only in explicit-only
        // mode. Either way, the path is not followed past it.
        if (alwaysExplicitReturn) {
          nonExitInstructionOutsideIfAccessed.set(true);
        }
        return false;
      }

      @Override
      public boolean processBreakContinueInstruction(PhpBreakContinueInstruction instruction) {
        Statement statement = instruction.getTargetStatement();
        // A break or continue whose target is the loop owning the block leaves that body, so its
        // path is not followed further.
        if (block != null && statement == block.getParent()) return false;

        return super.processBreakContinueInstruction(instruction);
      }
    });

    return !nonExitInstructionOutsideIfAccessed.get();
  }

  /**
   * Locates the statement instruction for the if in its scope's control flow, then walks
   * successors to the condition instruction for this exact condition element with a true result.
   * Returns null if no scope, statement instruction or such condition instruction exists.
   */
  public static @Nullable PhpConditionInstruction findThenBranchInstruction(final If anIf) {
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(anIf);
    if (scopeHolder == null) return null;

    PhpStatementInstruction instruction = PhpControlFlowUtil.getStatementInstruction(scopeHolder.getControlFlow(), anIf);
    if (instruction == null) return null;

    final Ref<PhpConditionInstruction> thenBranchInstruction = new Ref<>(null);
    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processConditionInstruction(PhpConditionInstruction instruction) {
        if (instruction.getCondition() == anIf.getCondition() && instruction.getResult()) {
          thenBranchInstruction.set(instruction);
          return false;
        }

        return super.processConditionInstruction(instruction);
      }
    });
    return thenBranchInstruction.get();
  }

  private static PsiElement addEmptyElse(@NotNull Project project, If anIf) {
    // An Else node cannot be parsed alone, so its PSI is taken from the parsed text
    // "if(){}else{}". The added node is returned, and its parent is anIf.
    return anIf.add(PhpPsiElementFactory.createPhpPsiFromText(project, Else.class, "if(){}else{}"));
  }

  /**
   * A braced group is obtained by parsing "if(){}". The range from firstStatement to lastStatement
   * is inserted right after its opening brace, and that group then becomes the else body. The else
   * body is replaced if one exists, or added if not.
   */
  private static void copyRangeToAnElse(@NotNull Project project, Else anElse, @Nullable PsiElement firstStatement, PsiElement lastStatement) {
    If emptyIf = PhpPsiElementFactory.createPhpPsiFromText(project, If.class, "if(){}");
    final GroupStatement statement = (GroupStatement)emptyIf.getStatement();
    assert statement != null;
    final PsiElement openBrace = statement.getFirstChild();
    statement.addRangeAfter(firstStatement, lastStatement, openBrace);

    final PhpPsiElement elseStatement = anElse.getStatement();
    if (elseStatement != null) {
      elseStatement.replace(statement);
    }
    else {
      anElse.add(statement);
    }
  }

  /**
   * For a braced group, returns the group's only statement when it is a Statement. Otherwise
   * returns the element itself when it is a Statement. Returns null in all other cases.
   */
  public static @Nullable Statement getOnlyStatement(@Nullable PsiElement statement) {
    return statement instanceof GroupStatement ?
           ObjectUtils.<Statement>tryCast(((GroupStatement)statement).getOnlyStatement(), Statement.class) :
           ObjectUtils.<Statement>tryCast(statement, Statement.class);
  }

  /**
   * Walks backward from the last child, skipping braces, whitespace and any other non-statement
   * children. Returns null when the element has no Statement child.
   */
  private static @Nullable Statement getLastBlockStatement(PsiElement block) {
    PsiElement child = block.getLastChild();
    while (child != null && !(child instanceof Statement)) {
      child = child.getPrevSibling();
    }
    return (Statement)child;
  }

  private static void addInvertedIfBefore(@NotNull Project project, If anIf, IElementType blockStopKeyword) {
    // The copy goes directly before anIf under the same parent, and it is edited while anIf is
    // left as it was.
    final If invertedIf = (If)anIf.getParent().addBefore(anIf.copy(), anIf);

    updateCondition(invertedIf.getCondition());
    replaceBodyWithBlockStopStatement(project, blockStopKeyword, invertedIf);
  }

  private static void replaceBodyWithBlockStopStatement(@NotNull Project project, IElementType blockStopKeyword, If invertedIf) {
    // A group holding only the stop keyword's string form as a statement is obtained by parsing it
    // as the body of a dummy if.
    If blockStopIf = PhpPsiElementFactory.createPhpPsiFromText(project, If.class, "if(){" + blockStopKeyword + ";}");
    GroupStatement blockStopStatement = (GroupStatement)blockStopIf.getStatement();
    assert blockStopStatement != null;
    replaceStatement(invertedIf, blockStopStatement);
  }

  /**
   * Replaces the if body with the given group, or adds the group when the if has no body.
   */
  private static void replaceStatement(If invertedIf, GroupStatement blockStopStatement) {
    Statement statement = invertedIf.getStatement();
    if (statement != null) {
      statement.replace(blockStopStatement);
    } else {
      invertedIf.add(blockStopStatement);
    }
  }

  /**
   * Pairs the body group statement found by getBlock with the keyword that exits it early, which
   * is continue for loops and return otherwise.
   */
  public static class PhpBlock {
    private final @NotNull PsiElement myBlock;
    private final @NotNull IElementType myBlockStopKeyword;

    public PhpBlock(@NotNull PsiElement block, @NotNull IElementType blockStopKeyword) {
      myBlock = block;
      myBlockStopKeyword = blockStopKeyword;
    }

    public @NotNull PsiElement getBlock() {
      return myBlock;
    }

    public @NotNull IElementType getBlockStopKeyword() {
      return myBlockStopKeyword;
    }
  }
}
