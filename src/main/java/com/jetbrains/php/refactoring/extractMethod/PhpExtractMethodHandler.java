/*
 * Drives the PHP extract-method refactoring, starting from a caret position or an editor
 * selection. The input is turned into a code fragment, either one expression or a run of sibling
 * statements, which is then validated. Next it either starts an inplace extractor or shows a
 * dialog to collect settings. With settings in hand, a write command generates the new function or
 * method text, inserts it near the enclosing scope, replaces the fragment with a call, and can
 * also replace duplicates of the fragment. Input and output variables come from walking the
 * scope's control flow; those sets feed the dialog, the generated parameters, the trailing return
 * and the call prefix. Caret and selection are restored on undo by an undoable action that is
 * registered before any edit.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.core.CoreBundle;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.extractMethod.ExtractMethodHelper;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.util.AbstractVariableData;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.extractMethod.inplace.PhpExtractMethodPopupProvider;
import com.jetbrains.php.refactoring.extractMethod.inplace.PhpInplaceMethodExtractor;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.validation.PhpFunctionInScopeConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpMethodConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpNameConflictDetector;
import com.jetbrains.php.ui.PhpUiUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public class PhpExtractMethodHandler implements RefactoringActionHandler {
  /**
   * Shared generator behind generateFunctionText for both functions and methods. Its return-type
   * hook writes nothing, so the text parsed by the PSI factory has no declared type until
   * insertReturnType adds one.
   */
  private static final PhpFunctionCodeGenerator IMPLEMENTATION = new PhpFunctionCodeGenerator.PhpFunctionImplementationGenerator() {
    @Override
    protected void appendReturnTypePart(final StringBuilder builder, final String returnTypeText) {
      // No operations: the return type is inserted afterwards by addFunctionDefinition.
    }
  };

  private static final Logger LOG = Logger.getInstance(PhpExtractMethodHandler.class);
  public static final String HELP_ID = "refactoring.extractMethod";
  /**
   * Caps the entries offered in the chooser. collectSuggestedCodeFragments fills expression
   * entries first and gives the remaining slots to blocks, so three expression entries leave room
   * for at most three blocks.
   */
  public static final int MAX_SELECTOR_ITEMS = 6;
  /**
   * Number of innermost expressions kept in the suggestions. When more exist, the outermost one is
   * appended as well, so at most three expression entries appear.
   */
  private static final int MAX_CLOSEST_TO_CARET_EXPRESSIONS = 2;
  /**
   * Depth limit for the recursive search in isVariableNeededAt. Past it the search logs a warning
   * and answers false, so the variable is treated as not needed.
   */
  private static final int MAX_DFS_RECURSION_DEPTH = 1000;

  /**
   * Passed unchanged to both dialog factories in createSettings. The no-argument constructor
   * supplies the REFACTORING value.
   */
  private final PhpExtractMethodDialogOptionsLogger.Context myContext;

  public PhpExtractMethodHandler() {
    this(PhpExtractMethodDialogOptionsLogger.Context.REFACTORING);
  }

  public PhpExtractMethodHandler(final PhpExtractMethodDialogOptionsLogger.Context context) {
    myContext = context;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // The editor entry point always permits inplace mode. Whether inplace is actually used still
    // depends on the editor's inplace-rename setting, which extractFromExpression and
    // extractFromBlock check.
    invoke(project, editor, file, true);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  @VisibleForTesting
  public final void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, boolean allowInplace) {
    // Only the checked validation failures raised synchronously by _invoke are caught here and
    // turned into a hint. Work started from the chooser callback uses fragments that were already
    // filtered while they were collected.
    try {
      _invoke(editor, file, allowInplace);
    }
    catch (PhpRefactoringErrorException e) {
      showErrorMessage(project, editor, e);
    }
  }

  public static void showErrorMessage(@NotNull Project project, @NotNull Editor editor, PhpRefactoringErrorException e) {
    String errorMessage = e.getMessage();
    // In unit-test mode the raw message is thrown as RefactoringErrorHintException and no hint is
    // shown. Otherwise the message gets the standard cannot-refactor wrapping and is shown as an
    // editor hint linked to HELP_ID.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      throw new CommonRefactoringUtil.RefactoringErrorHintException(errorMessage);
    }
    String message = RefactoringBundle.getCannotRefactorMessage(errorMessage);
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), HELP_ID);
  }

  private void _invoke(@NotNull Editor editor, @NotNull PsiFile file, boolean allowInplace) throws PhpRefactoringErrorException {
    // If an inplace extraction is already active in this editor, a second invocation only switches
    // it over to the dialog flow and returns.
    final PhpInplaceMethodExtractor activeInplaceExtractor = PhpInplaceMethodExtractor.getActiveExtractor(editor);
    if (activeInplaceExtractor != null) {
      activeInplaceExtractor.restartInDialog();
      return;
    }

    final Project project = file.getProject();
    // A read-only file that cannot be made writable ends the action with a hint rather than an
    // exception.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) {
      CommonRefactoringUtil.showErrorHint(project, editor, CoreBundle.message("editing.read.only.file.hint"),
                                          getRefactoringName(), HELP_ID);
      return;
    }
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    final SelectionModel selectionModel = editor.getSelectionModel();
    if (!selectionModel.hasSelection()) {
      // With no selection, candidates come from the caret offset. Because the selection is empty,
      // the selection start equals the caret offset.
      List<PhpExtractMethodCodeFragment> codeFragments = collectSuggestedCodeFragments(file, selectionModel.getSelectionStart());

      // A single candidate is extracted at once, with no chooser shown.
      if (codeFragments.size() == 1) {
        extractFromValidatedCodeFragment(project, editor, codeFragments.get(0), allowInplace);
        return;
      }
      // Several candidates open the chooser, except in unit-test mode. There, and when there are
      // no candidates, control falls through to selecting the caret line.
      if (codeFragments.size() > 1 && !ApplicationManager.getApplication().isUnitTestMode()) {
        PhpExtractMethodSelectorLogger.SELECTOR_SHOWN.log(project);
        IntroduceTargetChooser.showIntroduceTargetChooser(editor, codeFragments, selectedFragment -> {
          // The chooser callback logs the chosen position and whether it was a statement block,
          // then extracts that fragment without validating it again.
          int selectedElementPosition = codeFragments.indexOf(selectedFragment);
          boolean isStatement = selectedFragment instanceof PhpExtractMethodBlockCodeFragment;
          PhpExtractMethodSelectorLogger.ELEMENT_SELECTED.log(project, selectedElementPosition, isStatement);
          extractFromValidatedCodeFragment(project, editor, selectedFragment, allowInplace);
        }, PhpBundle.message("extract.method.selector.title"), -1);
        return;
      }
      // Fallback when no suggestion can be shown: the whole caret line becomes the selection and
      // goes through the same path as a user selection.
      editor.getSelectionModel().selectLineAtCaret();
    }

    int startOffset = selectionModel.getSelectionStart();
    int endOffset = selectionModel.getSelectionEnd();

    PsiElement startElement = file.findElementAt(startOffset);
    // The selection end is exclusive, so the last selected token is found at endOffset - 1.
    // Looking at endOffset itself would return the token after the selection.
    PsiElement endElement = file.findElementAt(endOffset - 1);

    // Leading and trailing whitespace are trimmed so the offsets can line up with token
    // boundaries. For example, in a selection of "  $a = 1;\n" the start moves past the two spaces
    // and the end moves back before the newline.
    if (startElement instanceof PsiWhiteSpace) {
      startOffset = startElement.getTextRange().getEndOffset();
      startElement = file.findElementAt(startOffset);
    }

    if (endElement instanceof PsiWhiteSpace) {
      endOffset = endElement.getTextRange().getStartOffset();
      endElement = file.findElementAt(endOffset - 1);
    }

    // Both trimmed ends must fall exactly on token boundaries. A selection that cuts through a
    // token is rejected with the "statements or an expression" error.
    if (startElement != null &&
        startElement.getTextRange().getStartOffset() == startOffset &&
        endElement != null &&
        endElement.getTextRange().getEndOffset() == endOffset) {

      // Statement-block detection is tried first. Only when it yields no fragment is the same
      // trimmed range read as a single expression.
      PhpExtractMethodBlockCodeFragment codeFragment = tryToDetectBlockRangeElements(file, startElement, endElement);
      if (codeFragment != null) {
        tryExtractFromBlock(editor, codeFragment, allowInplace);
      }
      else {
        tryExtractFromExpression(editor, file, startOffset, endOffset, allowInplace);
      }
    }
    else {
      throw new PhpRefactoringErrorException(PhpBundle.message(
        "refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression"));
    }
  }

  /**
   * Used for suggested fragments, which were filtered while collected, so none is validated again.
   * restoreSelection is false, so undo restores only the caret and not the selection the dialog
   * path sets from the fragment range. Any fragment that is not an expression fragment is treated
   * as a block fragment.
   */
  private void extractFromValidatedCodeFragment(Project project, @NotNull Editor editor, PhpExtractMethodCodeFragment validatedFragment,
                                                boolean allowInplace) {
    if (validatedFragment instanceof PhpExtractMethodExpressionCodeFragment) {
      extractFromExpression(project, editor, (PhpExtractMethodExpressionCodeFragment)validatedFragment, false, allowInplace);
    }
    else {
      extractFromBlock(project, editor, (PhpExtractMethodBlockCodeFragment)validatedFragment, false, allowInplace);
    }
  }

  public static List<PhpExtractMethodCodeFragment> collectSuggestedCodeFragments(@NotNull PsiFile file, final int startOffset) {
    // Fragments arrive ordered innermost-first: walked expressions, then the assignment right-hand
    // side and return argument, then blocks from the innermost enclosing statement outward.
    List<PhpExtractMethodCodeFragment> fragments = collectExtractableCodeFragments(file, startOffset);
    List<PhpExtractMethodExpressionCodeFragment> expressions = ContainerUtil.filterIsInstance(fragments, PhpExtractMethodExpressionCodeFragment.class);
    PhpExtractMethodExpressionCodeFragment target = ContainerUtil.getFirstItem(expressions);
    // A bare variable is the innermost expression is dropped when a larger expression is also
    // available, so a lone variable is never the first suggestion next to a bigger one.
    if (target != null && target.getStartStatement() instanceof Variable && expressions.size() > 1) {
      expressions.remove(0);
    }
    // Keeps the two innermost expressions plus the last one when there are more. For example, the
    // list [a, b, c, d] becomes [a, b, d].
    List<PhpExtractMethodCodeFragment> suggestedFragments = new ArrayList<>(ContainerUtil.getFirstItems(expressions, MAX_CLOSEST_TO_CARET_EXPRESSIONS));
    if (expressions.size() > MAX_CLOSEST_TO_CARET_EXPRESSIONS) {
      suggestedFragments.add(ContainerUtil.getLastItem(expressions));
    }
    List<PhpExtractMethodBlockCodeFragment> blocks = ContainerUtil.filterIsInstance(fragments, PhpExtractMethodBlockCodeFragment.class);
    // Blocks fill whatever remains of MAX_SELECTOR_ITEMS. With three expression entries, at most
    // the first three blocks are added.
    int numBlocksToAdd = MAX_SELECTOR_ITEMS - suggestedFragments.size();
    suggestedFragments.addAll(ContainerUtil.getFirstItems(blocks, numBlocksToAdd));
    return suggestedFragments;
  }

  public static List<PhpExtractMethodCodeFragment> collectExtractableCodeFragments(
    @NotNull PsiFile file,
    int startOffset
  ) {
    final PsiElement elementAtCaret = file.findElementAt(startOffset);
    List<PhpExtractMethodExpressionCodeFragment> expressionFragments = ContainerUtil.map(
      collectExtractableExpressions(file, startOffset),
      e -> new PhpExtractMethodExpressionCodeFragment(file, getScopeHolder(e), e)
    );
    List<PhpExtractMethodCodeFragment> codeFragments = new ArrayList<>(expressionFragments);
    // When the caret is on the assigned variable, the right-hand side is not an ancestor of the
    // caret. The ancestor walk above cannot reach it, so it is added here explicitly.
    PhpExpression expression = getExtractableExpressionFromAssignmentRHS(startOffset, elementAtCaret);
    if (expression != null) {
      codeFragments.add(new PhpExtractMethodExpressionCodeFragment(file, getScopeHolder(expression), expression));
    }
    // When the caret is on the return keyword, the returned expression is suggested. The ancestor
    // walk would not reach it for the same reason.
    PhpExpression returnArgument = getExtractableExpressionFromReturnArgument(startOffset, elementAtCaret);
    if (returnArgument != null) {
      codeFragments.add(new PhpExtractMethodExpressionCodeFragment(file, getScopeHolder(returnArgument), returnArgument));
    }
    // The innermost loop, if, try or switch around the caret seeds both the body-block suggestion
    // and the outward walk.
    Statement statement = getSuitableParentStatement(elementAtCaret);
    addCodeBlockOfBodyStatements(elementAtCaret, statement, codeFragments);
    while (statement != null) {
      final PhpExtractMethodBlockCodeFragment blockFragment =
        new PhpExtractMethodBlockCodeFragment(statement, statement, getScopeHolder(statement));
      // The next enclosing statement is fetched before the control-flow check. This way a rejected
      // block still advances the loop, and a continue cannot repeat the same statement forever.
      statement = getSuitableParentStatement(statement);
      if (checkControlFlow(blockFragment) != null) continue;
      codeFragments.add(blockFragment);
    }
    return codeFragments;
  }

  @Nullable
  private static PhpExpression getExtractableExpressionFromReturnArgument(final int startOffset, final PsiElement elementAtCaret) {
    // Looks for the nearest enclosing return, including the caret element itself. The argument is
    // offered only when the caret lies inside the return's first child, the keyword, and only when
    // the argument is an extractable expression.
    final PhpReturn phpReturn = (PhpReturn)PhpPsiUtil.getParentByCondition(elementAtCaret, false, PhpReturn.INSTANCEOF);
    if (phpReturn == null) return null;
    final PsiElement argument = phpReturn.getArgument();
    if (argument == null) return null;
    final PhpExpression argumentExpression = ObjectUtils.tryCast(argument, PhpExpression.class);
    if (phpReturn.getFirstChild().getTextRange().contains(startOffset) && argumentExpression != null &&
        isExtractable(argumentExpression)) {
      return argumentExpression;
    }
    return null;
  }

  private static void addCodeBlockOfBodyStatements(
    final PsiElement elementAtCaret,
    @Nullable
    final Statement statement,
    final List<PhpExtractMethodCodeFragment> codeFragments
  ) {
    if (statement == null) return;
    // Finds the innermost statement group between the caret and the given control statement,
    // without searching past that statement. Its statements become one block fragment running from
    // the first statement to the last.
    final GroupStatement groupStatement = (GroupStatement)PhpPsiUtil.getParentByCondition(
      elementAtCaret,
      true,
      GroupStatement.INSTANCEOF,
      statement::equals
    );
    if (groupStatement == null) return;
    final PsiElement[] statements = groupStatement
      .statements()
      .filter(e -> !PhpPsiUtil.isOfType(e.getFirstChild(), PhpTokenTypes.opSEMICOLON))
      .toList()
      .toArray(PsiElement.EMPTY_ARRAY);
    if (statements.length == 0) return;
    // A group holding only one expression statement or one return is not offered as a block. That
    // code is already reachable through the expression suggestions.
    if (statements.length == 1 && (statements[0].getFirstChild() instanceof PhpExpression || statements[0] instanceof PhpReturn)) return;
    // The block constructor needs Statement instances at both ends, so a group with any other kind
    // of child is skipped entirely.
    if (!ContainerUtil.and(statements, Statement.class::isInstance)) return;
    final PhpScopeHolder scope = getScopeHolder(statements[0]);
    final PhpExtractMethodBlockCodeFragment fragment =
      new PhpExtractMethodBlockCodeFragment((Statement)statements[0], (Statement)statements[statements.length - 1], scope);
    // A block whose break/continue or return paths leave it inconsistently is left out of the
    // suggestions.
    if (checkControlFlow(fragment) != null) return;
    codeFragments.add(fragment);
  }

  @Nullable
  public static PhpExpression getExtractableExpressionFromAssignmentRHS(int startOffset, PsiElement elementAtCaret) {
    // Takes the nearest assignment enclosing the caret, including the caret element itself. The
    // right-hand side is returned only when the caret lies within the assigned variable. For
    // example, with the caret on $x in "$x = foo($y);" the result is foo($y).
    final AssignmentExpression assignment = (AssignmentExpression)PhpPsiUtil.getParentByCondition(elementAtCaret,
                                                                                                  false,
                                                                                                  AssignmentExpression.INSTANCEOF);
    if (assignment == null) return null;
    final PhpPsiElement variable = assignment.getVariable();
    if (variable == null) return null;
    final PhpExpression rhsExpression = ObjectUtils.tryCast(assignment.getValue(), PhpExpression.class);
    if (variable.getTextRange().contains(startOffset) && rhsExpression != null && isExtractable(rhsExpression)) {
      return rhsExpression;
    }
    return null;
  }

  @Nullable
  private static Statement getSuitableParentStatement(PsiElement elementAtCaret) {
    // The search starts at the parent, so each call moves strictly outward. It stops at the scope
    // holder, so it never returns a statement outside the current function, method or file scope.
    final Condition<PsiElement> supportedScopesCondition = e -> e instanceof ForeachStatement ||
                                                                                     e instanceof For ||
                                                                                     e instanceof While ||
                                                                                     e instanceof If ||
                                                                                     e instanceof DoWhile ||
                                                                                     e instanceof Try ||
                                                                                     e instanceof PhpSwitch;
    return (Statement)PhpPsiUtil.getParentByCondition(elementAtCaret, true, supportedScopesCondition, PhpScopeHolder.INSTANCE_OF);
  }

  @Nullable
  public static PhpExtractMethodBlockCodeFragment tryToDetectBlockRangeElements(
    @NotNull PsiFile file,
    PsiElement startElement,
    PsiElement endElement
  ) {
    final PsiElement blockStartElement;
    final Statement startStatement;

    // A selection that starts inside a comment keeps the comment as the block's first element. The
    // statement part of the block then starts at the next sibling that is neither a comment nor
    // whitespace.
    final PsiComment startComment = PsiTreeUtil.getParentOfType(startElement, PsiComment.class, false);
    if (startComment != null) {
      blockStartElement = startComment;
      // With a null start bound, findEndStatement returns the outermost non-group statement ending
      // where that sibling ends, which is the first real statement after the comment.
      startStatement = findEndStatement(null, PhpPsiUtil.getNextSibling(blockStartElement,
                                                                        PhpPsiUtil.PSI_COMMENT_INSTANCEOF,
                                                                        PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF));
    }
    else {
      startStatement = findStartStatement(startElement);
      blockStartElement = startStatement;
    }

    // A declare statement carrying a strict_types directive cannot start a block. Returning null
    // sends the caller to the expression path, which will then report its own error.
    if (startStatement instanceof Declare) {
      PsiElement directive = DeclareImpl.getStrictTypesDirective((Declare)startStatement);

      if (directive != null) {
        return null;
      }
    }

    final PsiElement blockEndElement;
    final Statement endStatement;

    // The end is handled like the start. A trailing comment stays in the block, and the end
    // statement is searched from the previous sibling that is not a comment or whitespace.
    final PsiComment endComment = PsiTreeUtil.getParentOfType(endElement, PsiComment.class, false);
    if (endComment != null) {
      blockEndElement = endComment;
      // The search is bounded by blockStartElement, so the end statement can never be a statement
      // that strictly contains the block's start.
      endStatement = findEndStatement(blockStartElement,
                                      PhpPsiUtil.getPrevSibling(blockEndElement, PhpPsiUtil.PSI_COMMENT_INSTANCEOF,
                                                                PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF));
    }
    else {
      endStatement = findEndStatement(blockStartElement, endElement);
      blockEndElement = endStatement;
    }

    // The scope holder is taken from the start statement, and the search includes the statement
    // itself. A null result, or a missing end, gives no fragment.
    final PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(startStatement, PhpScopeHolder.class, false);

    if (scopeHolder != null && blockEndElement != null && endStatement != null) {
      return new PhpExtractMethodBlockCodeFragment(file, scopeHolder, blockStartElement, blockEndElement, startStatement, endStatement);
    }

    return null;
  }

  public static List<PhpExpression> collectExtractableExpressions(@NotNull PsiFile file, int offset) {
    // Collects the caret's enclosing expressions innermost-first. Parenthesized expressions, array
    // indexes, $this references in member context and anything isExtractable rejects are skipped,
    // while the walk continues through them to their parents.
    final PsiElement elementAtCaret = file.findElementAt(offset);
    List<PhpExpression> expressions = new ArrayList<>();
    // Walk up through the expressions enclosing the caret
    PhpExpression expression = PsiTreeUtil.getParentOfType(elementAtCaret, PhpExpression.class);
    while (expression != null) {
      if (!expressions.contains(expression) && !(expression instanceof ParenthesizedExpression) && !(expression instanceof ArrayIndex) &&
          !PhpIntroduceBaseHandler.isThisReferenceInMemberContext(expression, expression.getParent()) && isExtractable(expression)) {
        expressions.add(expression);
      }
      expression = PsiTreeUtil.getParentOfType(expression, PhpExpression.class);
    }
    return expressions;
  }

  public static boolean isExtractable(@NotNull PhpExpression expression) {
    // The scope search stops at a class, so an expression sitting directly in a class body, such
    // as a field default, gets no scope holder and is rejected. Passing the expression's own end
    // offset makes the range check in validateExpression always match.
    final PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(expression, PhpScopeHolder.class, false, PhpClass.class);
    return validateExpression(expression.getContainingFile(), scopeHolder, expression, expression.getTextRange().getEndOffset()) == null;
  }

  private void tryExtractFromExpression(
    @NotNull Editor editor,
    @NotNull PsiFile file,
    int startOffset,
    int endOffset,
    boolean allowInplace
  ) throws PhpRefactoringErrorException {
    // Only an expression spanning exactly the trimmed range is found. When there is none,
    // validateExpression reports the "statements or an expression" error.
    PhpExpression expression = PsiTreeUtil.findElementOfClassAtRange(file, startOffset, endOffset, PhpExpression.class);
    final PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(expression, PhpScopeHolder.class, false, PhpClass.class);
    if (expression != null) {
      // When the selection ends with a semicolon, the end moves back by one before the range
      // check. For example, a selection of "foo();" is compared against the end of "foo()" and is
      // accepted.
      if (PhpPsiUtil.isOfType(file.findElementAt(endOffset - 1), PhpTokenTypes.opSEMICOLON)) {
        endOffset--; // strip semicolon
      }
    }
    String error = validateExpression(file, scopeHolder, expression, endOffset);
    if (error != null) {
      throw new PhpRefactoringErrorException(error);
    }
    // validateExpression has already returned an error when scopeHolder is null, so this assertion
    // holds once no error was returned.
    assert scopeHolder != null;
    PhpExtractMethodExpressionCodeFragment fragment = new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, expression);
    // restoreSelection is true because the selection here is the user's own, so undo brings it
    // back.
    extractFromExpression(fragment.getScopeHolder().getProject(), editor, fragment, true, allowInplace);
  }

  @Nullable
  private static String validateExpression(@NotNull PsiFile file, @Nullable PhpScopeHolder scopeHolder, @Nullable PhpExpression expression,
                                           int endOffset) {
    // Checks run in order and the first failure's message is returned. The expression must end
    // exactly at endOffset, so a range that covers extra trailing tokens is rejected.
    if (expression == null || expression.getTextRange().getEndOffset() != endOffset) {
      return PhpBundle.message("refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression");
    }
    // Expressions outside any scope holder, and expressions inside a short arrow function, are
    // reported as an unsupported context.
    if (scopeHolder == null || scopeHolder instanceof Function && FunctionImpl.isShortArrowFunction((Function)scopeHolder)) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    if (!PhpRefactoringUtil.isExtractableExpression(expression)) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // An expression being written to, such as the target of an assignment, cannot become a call.
    if (expression instanceof RWAccess && ((RWAccess)expression).isWriteAccess()) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Attributes, doc comments and use clauses are rejected wherever the expression sits inside
    // one of them, not just at the top level.
    if (PhpPsiUtil.getParentByCondition(expression, PhpAttribute.class::isInstance) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    if (PhpPsiUtil.getParentByCondition(expression, PhpDocComment.INSTANCEOF) != null) {
      return PhpBundle.message(
        "refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression");
    }
    if (PhpPsiUtil.getParentByCondition(expression, PhpUse.INSTANCEOF) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    if (expression instanceof ClassReference) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Variables without a name and whole assignment expressions are rejected as not extractable.
    if ((expression instanceof Variable && StringUtil.isEmpty(expression.getName())) || expression instanceof AssignmentExpression) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Expressions anywhere inside a parameter, constant or field declaration, such as default
    // values, are reported as an unsupported context.
    if (PhpPsiUtil.getParentByCondition(expression, e -> (e instanceof Parameter || e instanceof Constant || e instanceof Field)) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    // Last comes the fragment's own check. Any non-empty message from it is logged as an error and
    // replaced by a generic failure message for the user.
    PhpExtractMethodExpressionCodeFragment fragment = new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, expression);
    String error = fragment.validate();
    if (StringUtil.isNotEmpty(error)) {
      LOG.error(error);
      return PhpBundle.message("refactoring.common.fail.to.extract.expression");
    }
    return null;
  }

  @Nullable
  private static Statement findStartStatement(@Nullable PsiElement startElement) {
    if (startElement == null || startElement.getTextRange() == null) return null;
    int startOffset = startElement.getTextRange().getStartOffset();
    Statement prevStatement = null;
    Statement curStatement = PsiTreeUtil.getParentOfType(startElement, Statement.class, false);
    while (curStatement != null && curStatement.getTextRange().getStartOffset() == startOffset) {
      if (!(curStatement instanceof GroupStatement)) {
        prevStatement = curStatement;
      }
      curStatement = PsiTreeUtil.getParentOfType(curStatement, Statement.class);
    }
    return prevStatement;
  }

  @Nullable
  private static Statement findEndStatement(@Nullable PsiElement startElement, @Nullable PsiElement endElement) {
    if (endElement == null || endElement.getTextRange() == null) return null;
    // The end offset normally equals the end element's end. A statement that ends with the
    // semicolon following the element's parent is handled below.
    int endOffset = endElement.getTextRange().getEndOffset();
    PsiElement possiblySemicolon = endElement.getParent().getNextSibling();
    // When the selection stops just before the semicolon after the end element's parent, the end
    // offset is extended over that semicolon. This lets an expression statement such as "foo();"
    // still match. The extension is skipped when start and end are the same element.
    if (startElement != endElement && PhpPsiUtil.isOfType(possiblySemicolon, PhpTokenTypes.opSEMICOLON)) {
      endOffset = possiblySemicolon.getTextRange().getEndOffset();
    }
    Statement prevElement = null;
    Statement curStatement = PsiTreeUtil.getParentOfType(endElement, Statement.class, false);
    TextRange startElementRange = startElement == null ? null : startElement.getTextRange();
    // Climbs through statements ending at that offset and keeps the outermost non-group one. It
    // stops at a statement that strictly contains the start element, so the end stays at the same
    // nesting level as the start. A statement whose range equals the start's is still accepted,
    // which allows a one-statement selection.
    while (curStatement != null && curStatement.getTextRange().getEndOffset() == endOffset && !strictContains(
      curStatement, startElementRange)) {
      if (!(curStatement instanceof GroupStatement)) {
        prevElement = curStatement;
      }
      curStatement = PsiTreeUtil.getParentOfType(curStatement, Statement.class);
    }
    return prevElement;
  }

  private static boolean strictContains(@NotNull PsiElement element, @Nullable TextRange textRange) {
    // Returns true only when the range lies inside the element and is not equal to it. A null
    // range gives false.
    TextRange elementTextRange = element.getTextRange();
    return textRange != null && !elementTextRange.equalsToRange(textRange.getStartOffset(), textRange.getEndOffset()) &&
           elementTextRange.contains(textRange);
  }

  public static PhpExtractMethodSettings getSettingsForInplace(PhpExtractMethodCodeFragment fragment) {
    // Builds settings for the inplace flow without a dialog. The method is static only when the
    // enclosing method is static. Name conflicts are checked against the containing class for
    // methods, or against the scope otherwise. The suggested names come from the dialog's shared
    // helper.
    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    Method method = ObjectUtils.tryCast(scopeHolder, Method.class);
    boolean isStatic = method != null && method.isStatic();
    final PhpNameConflictDetector nameConflictDetector =
      method != null ? new PhpMethodConflictDetector(method.getContainingClass()) : new PhpFunctionInScopeConflictDetector(scopeHolder);
    Set<PhpPsiElement> outputVariables = getOutputVariables(fragment);
    Project project = scopeHolder.getProject();
    Set<String> names =
      PhpExtractMethodDialog.uniqueNameSuggestions(project, fragment, outputVariables, nameConflictDetector);
    return getSettingsForBatchMode(project, names, isStatic, fragment, getInputVariables(fragment), outputVariables);
  }

  private void extractFromExpression(
    @NotNull Project project,
    @NotNull Editor editor,
    @NotNull PhpExtractMethodExpressionCodeFragment fragment,
    boolean restoreSelection,
    boolean allowInplace
  ) {
    // Inplace extraction needs both the caller's permission and the editor's inplace-rename
    // setting; otherwise the modal dialog is used.
    if (allowInplace && editor.getSettings().isVariableInplaceRenameEnabled()) {
      extractInplace(project, editor, fragment);
    }
    else {
      extractFromExpressionWithDialog(project, editor, fragment, restoreSelection);
    }
  }

  public void extractFromExpressionWithDialog(@NotNull Project project,
                                               @NotNull Editor editor,
                                               @NotNull PhpExtractMethodExpressionCodeFragment fragment,
                                               boolean restoreSelection) {
    // The nearest statement enclosing the expression is the anchor for the new definition. It only
    // matters when the definition is placed inside a file or namespace body rather than into a
    // class or after a named function.
    Statement anchorStatement = PsiTreeUtil.getParentOfType(fragment.getStartStatement(), Statement.class);
    assert anchorStatement != null;
    // Without a user selection, the fragment range is selected. This shows what will be extracted,
    // and the undo action captures this selection.
    if (!editor.getSelectionModel().hasSelection()) {
      editor.getSelectionModel().setSelection(fragment.getStartOffset(), fragment.getEndOffset());
    }
    PhpExtractMethodSettings settings = _getSettings(fragment);
    // A null result means the dialog was cancelled, and nothing is changed.
    if (settings == null) return;
    // The by-reference choice is stored on the fragment before the write command generates any
    // text from it.
    fragment.setPassOutputByRefParam(settings.isPassOutputByReference());
    WriteCommandAction.runWriteCommandAction(project, getRefactoringName(), HELP_ID, () -> {
      // The holder stays empty until the call is inserted. Redo reads it to put the caret back on
      // the call.
      Ref<Integer> callElementOffset = new Ref<>();
      // The undo action is registered before any PSI change, so it captures the selection and
      // caret as they were before the edit.
      addRestoreSelectionAndCaretUndoableAction(project, editor, callElementOffset, restoreSelection);

      // The call expression is built from settings first. The definition is inserted next, and
      // only then is the fragment replaced. Duplicate search runs last, against the final
      // definition and call.
      PhpExpression callExpression = createCallExpression(fragment, settings);
      PsiElement functionDefinition = addFunctionDefinition(fragment, settings, anchorStatement);
      PsiElement callElement = addCallElement(callExpression, fragment.getStartStatement());
      callElementOffset.set(callElement.getTextOffset());
      removeSelectionAndMoveCaretToElement(editor, callElement);
      if (settings.processDuplicates()) {
        processDuplicates(functionDefinition, callElement, fragment, settings, editor);
      }
    }, new PsiFile[0]);
  }

  public static PsiElement addCallElement(PhpExpression callExpression,
                                           PsiElement expression) {
    // For an array index, its inner value is replaced rather than the index node itself. The
    // returned element is the inserted call, not the replaced expression.
    expression = expression instanceof ArrayIndex ? ((ArrayIndex)expression).getValue() : expression;
    assert expression != null;
    return expression.replace(callExpression);
  }

  @NotNull
  public static PhpSimpleDuplicatesFinder createDuplicatesFinder(@NotNull PhpExtractMethodCodeFragment fragment) {
    return createDuplicatesFinder(fragment, getInputVariables(fragment), getOutputVariables(fragment));
  }

  @NotNull
  static PhpSimpleDuplicatesFinder createDuplicatesFinder(@NotNull final PhpExtractMethodCodeFragment fragment,
                                                          @NotNull final Set<PhpPsiElement> inputVariables,
                                                          @NotNull final Set<PhpPsiElement> outputVariables) {
    // The finder matches duplicates using the fragment's input variables, turned into parameter
    // data, and the text of each output variable.
    return new PhpSimpleDuplicatesFinder(fragment, transform(inputVariables),
                                         ContainerUtil.map(outputVariables, element -> element.getText()));
  }

  private void tryExtractFromBlock(
    @NotNull Editor editor,
    @NotNull PhpExtractMethodBlockCodeFragment fragment,
    boolean allowInplace
  ) throws PhpRefactoringErrorException {
    // Any validation message stops the refactoring. invoke shows it as a hint.
    String validationWarning = validateBlockFragment(fragment);
    if (validationWarning != null) {
      throw new PhpRefactoringErrorException(validationWarning);
    }

    extractFromBlock(fragment.getScopeHolder().getProject(), editor, fragment, true, allowInplace);
  }

  @Nullable
  public static String validateBlockFragment(@NotNull PhpExtractMethodBlockCodeFragment fragment) {
    // The start and end elements must share a parent. That is what lets replaceWithCall delete the
    // whole range with a single deleteChildRange.
    if (fragment.getStartElement().getParent() != fragment.getEndElement().getParent() ||
        fragment.getStartStatement().getParent() != fragment.getStartStatement().getParent()
    ) {
      return PhpBundle.message("refactoring.extract.method.error.a.set.of.statements.should.be.from.the.same.code.block");
    }

    // The fragment's own check runs before the control-flow analysis, and only the first error
    // found is returned.
    String fragmentValidationError = fragment.validate();
    if (fragmentValidationError != null) {
      return fragmentValidationError;
    }

    return checkControlFlow(fragment);
  }

  public void extractFromBlock(
    @NotNull Project project,
    @NotNull Editor editor,
    @NotNull PhpExtractMethodBlockCodeFragment fragment,
    boolean restoreSelection,
    boolean allowInplace
  ) {
    // Same routing as for expressions: inplace only when both the caller and the editor setting
    // allow it.
    if (allowInplace && editor.getSettings().isVariableInplaceRenameEnabled()) {
      extractInplace(project, editor, fragment);
    }
    else {
      extractFromBlockWithDialog(project, editor, fragment, restoreSelection);
    }
  }

  public void extractFromBlockWithDialog(@NotNull Project project,
                                          @NotNull Editor editor,
                                          @NotNull PhpExtractMethodBlockCodeFragment fragment,
                                          boolean restoreSelection) {
    // As for expressions, a missing selection is set from the fragment range before the dialog and
    // the undo action read it.
    if (!editor.getSelectionModel().hasSelection()) {
      editor.getSelectionModel().setSelection(fragment.getStartOffset(), fragment.getEndOffset());
    }
    PhpExtractMethodSettings settings = _getSettings(fragment);
    if (settings == null) return;
    WriteCommandAction
      .runWriteCommandAction(project, getRefactoringName(), HELP_ID, () -> {
        Ref<Integer> callElementOffset = new Ref<>();
        addRestoreSelectionAndCaretUndoableAction(project, editor, callElementOffset, restoreSelection);

        Statement callStatement = createCallStatement(fragment, settings);
        // The definition is anchored at the block's first element and inserted before the call
        // replaces the block. replaceWithCall inserts the call ahead of the start element and only
        // then deletes the range through the end element.
        PsiElement functionDefinition = addFunctionDefinition(fragment, settings, fragment.getStartElement());
        PsiElement callElement = replaceWithCall(callStatement, fragment.getStartElement(), fragment);
        callElementOffset.set(callElement.getTextOffset());
        removeSelectionAndMoveCaretToElement(editor, callElement);
        if (settings.processDuplicates()) {
          processDuplicates(functionDefinition, callElement, fragment, settings, editor);
        }

      }, new PsiFile[0]);
  }

  private static void extractInplace(@NotNull Project project,
                                     @NotNull Editor editor,
                                     @NotNull PhpExtractMethodCodeFragment fragment) {
    final PsiFile file = fragment.getFile();
    // Settings are computed and the inplace session is started inside one named command, so its
    // PSI changes are grouped under the inplace extract-method command name.
    CommandProcessor.getInstance().executeCommand(project, () -> {
      PhpExtractMethodSettings settings = getSettingsForInplace(fragment);

      PhpInplaceMethodExtractor inplaceMethodExtractor = new PhpInplaceMethodExtractor(
        project, file, editor, fragment, settings, new PhpExtractMethodPopupProvider()
      );
      inplaceMethodExtractor.performInplaceRefactoring(settings.nameSuggestions());
    }, PhpBundle.message("refactoring.inplace.extract.method.name"), null);
  }

  @Nullable
  private static String checkControlFlow(@NotNull PhpExtractMethodBlockCodeFragment fragment) {
    // Both boundary statements need a statement instruction in the scope's control flow. Otherwise
    // the statements are reported as not belonging to one code block. Break/continue consistency
    // is checked before return consistency.
    PhpControlFlow controlFlow = fragment.getScopeHolder().getControlFlow();
    PhpStatementInstruction startInstruction = PhpControlFlowUtil.getStatementInstruction(controlFlow, fragment.getStartStatement());
    PhpStatementInstruction endInstruction = PhpControlFlowUtil.getStatementInstruction(controlFlow, fragment.getEndStatement());
    if (startInstruction == null || endInstruction == null) {
      return PhpBundle.message("refactoring.extract.method.error.a.set.of.statements.should.be.from.the.same.code.block");
    }
    if (breakContinueAreInconsistent(fragment, startInstruction)) {
      return PhpBundle.message(
        "refactoring.extract.method.error.there.are.break.continue.operators.which.can.interrupt.execution");
    }
    if (returnPointsAreInconsistent(fragment, startInstruction)) {
      return PhpBundle.message(
        "refactoring.extract.method.error.inconsistent.return.points.in.selected.code.fragment");
    }
    return null;
  }

  private static boolean breakContinueAreInconsistent(
    @NotNull final PhpExtractMethodBlockCodeFragment fragment,
    final PhpStatementInstruction startInstruction
  ) {
    // Walks forward from the start instruction, stopping at the first statement outside the
    // fragment on each path. A break or continue whose target statement's range lies outside the
    // fragment sets the flag. For example, a selection inside a loop body containing a "break"
    // that targets the enclosing loop is rejected. Jumps without a resolved target are ignored.
    final Ref<Boolean> isBreakContinueOutExistsRef = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(startInstruction, true, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        final TextRange statementTextRange = instruction.getStatement().getTextRange();
        return fragment.contains(statementTextRange);
      }

      @Override
      public boolean processBreakContinueInstruction(PhpBreakContinueInstruction gotoInstruction) {
        final Statement targetStatement = gotoInstruction.getTargetStatement();
        if (targetStatement != null) {
          final TextRange targetStatementTextRange = targetStatement.getTextRange();
          if (!fragment.contains(targetStatementTextRange)) {
            isBreakContinueOutExistsRef.set(true);
          }
        }
        return true;
      }
    });
    return isBreakContinueOutExistsRef.get();
  }

  private static boolean returnPointsAreInconsistent(
    @NotNull final PhpExtractMethodBlockCodeFragment fragment,
    final PhpStatementInstruction startInstruction
  ) {
    // Inconsistent only when, from the start, both a return and some statement outside the
    // fragment are reachable. That means the fragment sometimes returns and sometimes falls
    // through. A fragment that always returns, or never returns, passes. Paths ending in a throw
    // stop the walk, so they count as neither.
    final Ref<Boolean> isOutStatementReachableRef = new Ref<>(false);
    final Ref<Boolean> isReturnReachableRef = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(startInstruction, true, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(final PhpStatementInstruction instruction) {
        final TextRange statementTextRange = instruction.getStatement().getTextRange();
        if (!fragment.contains(statementTextRange)) {
          isOutStatementReachableRef.set(true);
          return false;
        }
        return true;
      }

      @Override
      public boolean stopTraverseOnThrowInterruptingInstruction() {
        return true;
      }

      @Override
      public boolean processReturnInstruction(final PhpReturnInstruction instruction) {
        isReturnReachableRef.set(true);
        return false;
      }
    });
    return isOutStatementReachableRef.get() && isReturnReachableRef.get();
  }

  private static void addRestoreSelectionAndCaretUndoableAction(Project project,
                                                                @NotNull final Editor editor,
                                                                @NotNull final Ref<Integer> redoOffset,
                                                                final boolean restoreSelection) {
    final int start = editor.getSelectionModel().getSelectionStart();
    final int end = editor.getSelectionModel().getSelectionEnd();
    // Records the selection direction. When the lead offset differs from the end, the selection is
    // restored start-to-end; otherwise it is restored end-to-start, so the caret side comes back
    // too.
    final boolean ltrSelection = editor.getSelectionModel().getLeadSelectionOffset() != end;
    final int caretOffset = editor.getCaretModel().getOffset();

    UndoManager.getInstance(project).undoableActionPerformed(new BasicUndoableAction() {
      @Override
      public void undo() {
        // Undo always returns the caret to its old offset. The selection comes back only when
        // restoreSelection is true.
        if (restoreSelection) {
          if (ltrSelection) {
            editor.getSelectionModel().setSelection(start, end);
          }
          else {
            editor.getSelectionModel().setSelection(end, start);
          }
        }

        editor.getCaretModel().moveToOffset(caretOffset);
      }

      @Override
      public void redo() {
        // Redo moves the caret onto the inserted call when its offset was recorded, and it always
        // clears the selection.
        if (!redoOffset.isNull()) {
          editor.getCaretModel().moveToOffset(redoOffset.get());
        }

        editor.getSelectionModel().removeSelection();
      }
    });
  }

  protected void processDuplicates(@NotNull final PsiElement functionDefinition,
                                   @NotNull final PsiElement callElement,
                                   @NotNull final PhpExtractMethodCodeFragment fragment,
                                   @NotNull final PhpExtractMethodSettings settings,
                                   @NotNull final Editor editor
  ) {
    // Overridable hook; the default delegates to processDuplicatesImpl.
    processDuplicatesImpl(functionDefinition, callElement, fragment, settings, editor);
  }

  public static void processDuplicatesImpl(@NotNull PsiElement functionDefinition,
                                           @Nullable PsiElement callElement,
                                           @NotNull PhpExtractMethodCodeFragment fragment,
                                           @NotNull PhpExtractMethodSettings settings,
                                           @NotNull Editor editor) {
    SimpleDuplicatesFinder finder = createDuplicatesFinder(fragment, settings.getInputVariables(), settings.getOutputVariables());
    // The replacement is set from the call element before postprocessing. After postprocessing,
    // the element is re-fetched, since pending formatting can rebuild the PSI it belongs to.
    finder.setReplacement(callElement);

    callElement = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(callElement);
    PhpScopeHolder holder = PhpPsiUtil.getScopeHolder(callElement);
    // Duplicates are looked for in the call's scope holder and in the other methods of the class
    // holding the new definition. Each match is replaced with a fresh copy of the call.
    List<PsiElement> elements = collectDuplicateScopes(holder, functionDefinition);
    ExtractMethodHelper.processDuplicates(callElement, functionDefinition, elements,
                                          finder, editor,
                                          matchPair -> replaceElements(matchPair.first, matchPair.second.copy()));
  }

  @NotNull
  static List<PsiElement> collectDuplicateScopes(
    @Nullable
    PhpScopeHolder holder,
    @NotNull PsiElement functionDefinition
  ) {
    // The holder goes first, even when null. After it come every method of the definition's class
    // except the new definition and the holder, so neither is searched twice.
    List<PsiElement> elements = new ArrayList<>();
    elements.add(holder);
    PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(functionDefinition, PhpClass.INSTANCEOF);
    if (phpClass != null) {
      for (final Method it : phpClass.getMethods()) {
        if (!it.equals(functionDefinition) && !it.equals(holder)) {
          elements.add(it);
        }
      }
    }
    return elements;
  }

  public static void replaceElements(@NotNull SimpleMatch match, @NotNull PsiElement callElement) {
    // The first matched element is replaced by the call, with arguments renamed for this match.
    // The remaining matched elements are then deleted. For example, a match covering three
    // statements leaves the call in place of the first and removes the second through the third.
    List<PsiElement> elementsRange = PsiTreeUtil.getElementsOfRange(match.getStartElement(), match.getEndElement());
    callElement = elementsRange.get(0).replace(patchArguments(match, callElement));
    final String changedOutput = match.getChangedOutput();

    // When the match writes its result to a differently named variable, the assigned variable of
    // the new call statement is renamed to that output.
    final AssignmentExpression assignment = ObjectUtils.tryCast(callElement.getFirstChild(), AssignmentExpression.class);
    if (changedOutput != null && assignment != null) {
      PhpPsiElement variable = assignment.getVariable();
      if (variable instanceof Variable) {
        variable.replace(PhpPsiElementFactory.createPhpPsiFromText(callElement.getProject(), Variable.class, changedOutput));
      }
    }

    if (elementsRange.size() > 1) {
      callElement.getParent().deleteChildRange(elementsRange.get(1), elementsRange.get(elementsRange.size() - 1));
    }
  }

  @NotNull
  private static PsiElement patchArguments(@NotNull final SimpleMatch match, @NotNull final PsiElement callElement) {
    // Renames variables inside the call for a match that uses different names. The map's keys and
    // values are variable texts, such as "$a" mapped to "$b". Replacements are collected during
    // the visit and applied afterwards, so the tree is not changed while it is being walked. The
    // element passed in is modified and returned.
    final Map<String, String> changedParameters = match.getChangedParameters();
    if (changedParameters.isEmpty()) return callElement;
    final FunctionReference functionCall = PsiTreeUtil.findChildOfType(callElement, FunctionReference.class, false);
    assert functionCall != null: "invalid call element generated";
    final Project project = callElement.getProject();
    final Map<Variable, PsiElement> variableToReplacement = new HashMap<>();
    functionCall.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpVariable(final Variable variable) {
        super.visitPhpVariable(variable);
        final String text = variable.getText();
        if (changedParameters.containsKey(text)) {
          variableToReplacement.put(variable,
                                    PhpPsiElementFactory.createStatement(project, changedParameters.get(text)).getFirstChild());
        }
      }
    });
    variableToReplacement.forEach((variable, replacement) -> {
      variable.replace(replacement);
    });
    return callElement;
  }

  private static AbstractVariableData[] transform(Set<PhpPsiElement> inputVars) {
    // Builds one parameter record per input variable, in set order, and each is marked to be
    // passed as a parameter. originalName is the full text for a Variable, which includes the
    // dollar sign, and the plain name otherwise.
    AbstractVariableData[] answer = new AbstractVariableData[inputVars.size()];
    int i = 0;
    for (final PhpPsiElement it : inputVars) {
      answer[i] = new AbstractVariableData();
      answer[i].name = it.getName();
      if (it instanceof Variable)
        answer[i].originalName = it.getText();
      else
        answer[i].originalName = it.getName();
      answer[i].passAsParameter = true;
      i++;
    }
    return answer;
  }

  public static PsiElement replaceWithCall(final Statement callStatement, final PsiElement startElement, @NotNull PhpExtractMethodBlockCodeFragment fragment) {
    // The call is added before the block's first element, and then everything from the first
    // element through the fragment's end element is removed. Both ends must therefore share this
    // parent.
    PsiElement callElement = startElement.getParent().addBefore(callStatement, startElement);
    startElement.getParent().deleteChildRange(startElement, fragment.getEndElement());
    return callElement;
  }

  private static void removeSelectionAndMoveCaretToElement(@NotNull Editor editor, @NotNull PsiElement callElement) {
    editor.getSelectionModel().removeSelection();
    editor.getCaretModel().moveToOffset(callElement.getTextOffset());
  }

  public static PsiElement addFunctionDefinition(@NotNull PhpExtractMethodCodeFragment fragment,
                                                  @NotNull PhpExtractMethodSettings settings, @NotNull PsiElement anchorElement) {
    // Order matters. Parameters are renamed only after the definition is in the tree, so reference
    // search can find their usages. Folding, doc generation and the return type all run on the
    // inserted function.
    final PsiElement function = insertDefinition(fragment, settings, anchorElement);
    renameParametersInFunction(function, settings.getParameters());

    settings.getParameterFolder().foldParameterUsagesInBodyIfNeeded(function, settings.getInputVariables());

    if (settings.generatePhpDoc()) {
      // The generated doc comment is added only when it carries at least one param or return tag.
      PhpDocComment comment = PhpDocCommentGenerator.constructDocComment(anchorElement.getProject(), function, false);
      PsiElement parent = function.getParent();
      if (parent != null && !isEmptyComment(comment)) {
        parent.addBefore(comment, function);
      }
    }

    // Insert return type
    if (function instanceof Function) {
      // The return type is taken from the body's inferred local type in global form. Any array
      // type is collapsed to plain array, so a typed array element does not end up in the
      // signature.
      PhpType localType = ((Function)function).getLocalType(true).global(function.getProject());
      if (PhpType.isArray(localType)) {
        localType = PhpType.ARRAY;
      }
      String retType = getReturnTypePresentation(function.getProject(), localType, (Function)function);
      if (retType != null) {
        insertReturnType(function, retType);
      }
    }

    return function;
  }

  @Nullable
  public static String getReturnTypePresentation(Project project, @NotNull final PhpType localType, final Function function) {
    // Returns null, meaning no declared return type, when the project language level lacks return
    // types or the declared type string is empty.
    if (!PhpLanguageFeature.RETURN_TYPES.isSupported(project)) {
      return null;
    }

    PhpType composedType = PhpMissingFieldTypeInspection.composeType(project, localType, PhpType::isAnonymousClass);
    String retType = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, composedType, function);

    if (StringUtil.isEmpty(retType)) {
      return null;
    }

    // A "$this" result inside a method becomes the containing class's name. With no containing
    // class it stays "$this".
    if (retType.equals("$this") && function instanceof Method) {
      final PhpClass containingClass = ((Method)function).getContainingClass();
      return containingClass != null ? containingClass.getName() : retType;
    }

    boolean isUnionType = retType.contains("|");

    // mixed is dropped when the language level lacks mixed hints. void is dropped when void
    // returns are unsupported or when it appears in a union. For example, "void|int" yields null.
    if ((composedType.getTypes().contains("\\mixed") && !PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project))
        || (composedType.getTypes().contains("\\void") && (!PhpLanguageFeature.RETURN_VOID.isSupported(project) || isUnionType))
    ) {
      return null;
    }
    return retType;
  }

  private static void insertReturnType(PsiElement function, String retType) {
    // The colon and the type are inserted just before the body group. A function whose last child
    // is not a group statement gets no return type.
    PsiElement lastChild = function.getLastChild();
    if (lastChild instanceof GroupStatement) {
      function.addBefore(PhpPsiElementFactory
                           .createFromText(function.getProject(), PhpTokenTypes.opCOLON, ":"), lastChild);
      function.addBefore(PhpPsiElementFactory.createReturnType(function.getProject(), retType), lastChild);
    }
  }

  private static boolean isEmptyComment(@Nullable PhpDocComment comment) {
    return comment == null || comment.getParamTags().size() == 0 && comment.getReturnTag() == null;
  }

  private static PsiElement insertDefinition(
    @NotNull PhpExtractMethodCodeFragment fragment,
    @NotNull PhpExtractMethodSettings settings,
    @NotNull PsiElement anchorElement
  ) {
    // A closure never holds the definition: the nearest non-closure holder decides whether a
    // method or a plain function is generated. patchDefinition runs while the function is still
    // standalone, so its control flow covers only the new body.
    final PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    final Function definition = createDefinition(scopeHolder.getProject(), settings, scopeHolder instanceof Method);
    patchDefinition(settings, definition);
    return insertDefinition(scopeHolder, anchorElement, definition);
  }

  public static PsiElement insertDefinition(@NotNull PhpScopeHolder scopeHolder,
                                             @NotNull PsiElement anchorElement, Function definition) {
    // In a method the definition becomes a class member. After a named function it goes right next
    // to that function. In any other holder, such as file-level code, it goes before the top-level
    // statement of the holder's first group statement that contains the anchor.
    scopeHolder = getNearestNonClosureScopeHolder(scopeHolder);
    if (scopeHolder instanceof Method) {
      final PhpClass clazz = ((Method)scopeHolder).getContainingClass();
      assert clazz != null;
      return PhpCodeEditUtil.insertClassMember(clazz, definition);
    }

    if (scopeHolder instanceof Function && !((Function)scopeHolder).isClosure()) {
      return scopeHolder.getParent().addAfter(definition, scopeHolder);
    }

    final GroupStatement groupStatement = PsiTreeUtil.findChildOfType(scopeHolder, GroupStatement.class);
    assert groupStatement != null;
    PsiElement curChild = groupStatement.getFirstChild();
    // Walks that group's children to the one containing the anchor or equal to it. The assertion
    // requires the anchor to lie inside this group.
    while (curChild != null && !PsiTreeUtil.isAncestor(curChild, anchorElement, false)) {
      curChild = curChild.getNextSibling();
    }
    assert curChild != null;
    return groupStatement.addBefore(definition, curChild);
  }

  @NotNull
  public static Function createDefinition(@NotNull Project project,
                                          @NotNull PhpExtractMethodSettings settings, boolean isMethod) {
    if (isMethod) {
      return PhpPsiElementFactory.createMethod(project, generateFunctionText(settings));
    }
    else {
      return PhpPsiElementFactory.createFunction(project, generateFunctionText(settings));
    }
  }

  private static void patchDefinition(@NotNull final PhpExtractMethodSettings settings,
                                                         @NotNull final PhpScopeHolder function) {
    final String returnArgument = generateReturnArgument(settings);
    // Without break/continue replacement, only a trailing return of the outputs is added when
    // needed.
    if (!settings.isReplaceBreakContinueWithReturn()) {
      addReturnStatementToEndOfFunctionIfNeeded(returnArgument, function);
      return;
    }

    final Collection<Statement> breakStatements = new HashSet<>();
    final PhpExitPointInstruction exitPoint = function.getControlFlow().getExitPoint();
    // Walks one step back from the exit point on every path. A break statement that leads straight
    // to the exit is collected and replaced with a return of the outputs.
    PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(exitPoint, false, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        final Statement statement = instruction.getStatement();
        if (statement instanceof PhpBreak) {
          breakStatements.add(statement);
        }

        return false;
      }
    });

    final PhpReturn returnStatement = PhpPsiElementFactory.createReturnStatement(function.getProject(), returnArgument);
    for (Statement breakStatement : breakStatements) {
      breakStatement.replace(returnStatement);
    }

    // When some paths reach the exit without a break, those paths fall off the end of the body, so
    // a trailing return is added as well. For example, with two exit predecessors and one break,
    // the return is appended.
    if (breakStatements.size() < exitPoint.getPredecessors().size()) {
      addReturnStatementToEndOfFunctionIfNeeded(returnArgument, function);
    }
  }

  @Nullable
  private static String generateReturnArgument(@NotNull PhpExtractMethodSettings settings) {
    // No return value is produced with by-reference output or with no outputs. One output gives
    // "$x", and several give "array($a,$b)" in set order. That order is the same as the
    // "list(...)" prefix built in appendCallStatementPrefix.
    if (settings.isPassOutputByReference()) return null;

    StringBuilder returnArgumentBuilder = new StringBuilder();
    Set<PhpPsiElement> outputVariables = settings.getOutputVariables();
    if (outputVariables.size() == 0) {
      return null;
    }
    if (outputVariables.size() == 1) {
      returnArgumentBuilder.append("$");
      returnArgumentBuilder.append(ContainerUtil.getFirstItem(outputVariables).getName());
    }
    else {
      returnArgumentBuilder.append("array(");
      Iterator<PhpPsiElement> iterator = outputVariables.iterator();
      while (iterator.hasNext()) {
        returnArgumentBuilder.append("$").append(iterator.next().getName());
        if (iterator.hasNext()) {
          returnArgumentBuilder.append(",");
        }
      }
      returnArgumentBuilder.append(")");
    }
    return returnArgumentBuilder.toString();
  }

  private static void addReturnStatementToEndOfFunctionIfNeeded(String returnArgument, @NotNull final PhpScopeHolder function) {
    // Finds the last PHP element of the body, skipping doc elements, and adds the return after it
    // unless it already is a return. A null argument or an empty body adds nothing.
    if (returnArgument == null) return;
    GroupStatement groupStatement = (GroupStatement)PhpPsiUtil.getChildOfType(function, PhpElementTypes.ANY_GROUP_STATEMENT);
    assert groupStatement != null;
    final PsiElement child = PhpPsiUtil.getPrevSiblingByCondition(
      groupStatement.getLastChild(),
      e -> !(e instanceof PhpDocPsiElement) && e instanceof PhpPsiElement
    );
    if (child != null && !(child instanceof PhpReturn)) {
      PhpReturn returnStatement = PhpPsiElementFactory.createReturnStatement(function.getProject(), returnArgument);
      groupStatement.addAfter(returnStatement, child);
    }
  }

  public static Statement createCallStatement(@NotNull PhpExtractMethodBlockCodeFragment fragment,
                                               @NotNull PhpExtractMethodSettings settings) {
    // A method call or a plain function call is chosen by the nearest non-closure holder, matching
    // the kind of definition insertDefinition creates.
    final PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    Project project = scopeHolder.getProject();
    final Statement callStatement;
    if (scopeHolder instanceof Method) {
      String methodCallStatementText = generateMethodCallStatementText(settings, fragment);
      callStatement = PhpPsiElementFactory.createStatement(project, methodCallStatementText);
    }
    else {
      String functionCallStatementText = generateFunctionCallStatementText(settings, fragment);
      callStatement = PhpPsiElementFactory.createStatement(project, functionCallStatementText);
    }
    return callStatement;
  }

  public static PhpExpression createCallExpression(@NotNull PhpExtractMethodCodeFragment fragment,
                                                    @NotNull PhpExtractMethodSettings settings) {
    final PsiElement scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    final PhpExpression callExpression;
    if (scopeHolder instanceof Method) {
      callExpression = PhpPsiElementFactory.createMethodReference(scopeHolder.getProject(), generateMethodCallText(settings));
    }
    else {
      callExpression = PhpPsiElementFactory.createFunctionReference(scopeHolder.getProject(), generateCall(settings));
    }
    return callExpression;
  }

  @Nullable
  private PhpExtractMethodSettings _getSettings(@NotNull PhpExtractMethodCodeFragment fragment) {
    // Inputs and outputs are recomputed from the current PSI on every call, then handed to the
    // dialog.
    Set<PhpPsiElement> inputVariables = getInputVariables(fragment);
    Set<PhpPsiElement> outputVariables = getOutputVariables(fragment);

    return getSettings(fragment, inputVariables, outputVariables);
  }

  @SuppressWarnings("ConstantConditions")
  private static void renameParametersInFunction(@Nullable PsiElement element, @Nullable List<? extends PhpExtractMethodParameterInfo> newParameters) {
    if (element == null || newParameters == null) return;
    // Parameters are matched to the settings entries by position, and the assertion requires equal
    // counts. Only entries marked as renamed with a non-empty new name are processed. Every
    // reference except the declaration itself is collected as a usage and renamed together with
    // the parameter.
    final Parameter[] parameters = ((Function)element).getParameters();
    assert parameters.length == newParameters.size();
    for (int i = 0; i < parameters.length; i++) {
      final PhpExtractMethodParameterInfo newParameter = newParameters.get(i);
      if (newParameter.nameWasChanged()) {
        final Parameter parameter = parameters[i];
        final CharSequence newName = newParameter.getNewName();
        if (!StringUtil.isEmpty(newName)) {
          final List<UsageInfo> list = new ArrayList<>();
          for (final PsiReference reference : ReferencesSearch.search(parameter, parameter.getUseScope()).findAll()) {
            if (reference.getElement() != parameter) {
              list.add(new UsageInfo(reference));
            }
          }
          renameParameter(parameter, newName.toString(), list.toArray(UsageInfo.EMPTY_ARRAY));
        }
      }
    }
  }

  private static void renameParameter(final Parameter parameter, final String newName, final UsageInfo[] infos) {
    final RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(parameter);
    processor.renameElement(parameter, newName, infos, null);
  }

  @NotNull
  public PhpExtractMethodDialog createSettings(@NotNull PhpExtractMethodCodeFragment fragment,
                                               @NotNull Set<PhpPsiElement> inputVariables,
                                               @NotNull Set<PhpPsiElement> outputVariables) {
    PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    final Project project = scopeHolder.getProject();
    // The fragment text is parsed as a standalone function, so its control flow can be analysed
    // without the surrounding code.
    final String dummyFunctionText = generateDummyFunction(fragment);
    final Function dummyFunction = PhpPsiElementFactory.createFunction(project, dummyFunctionText);
    final Ref<Statement> breakContinueTarget = new Ref<>();
    // Looks one step back from the dummy's exit. A break or continue reaching it directly enables
    // the option to replace break/continue with return.
    PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(
      dummyFunction.getControlFlow().getExitPoint(),
      false,
      new PhpInstructionProcessor() {
        @Override
        public boolean processStatementInstruction(PhpStatementInstruction instruction) {
          return false;
        }

        @Override
        public boolean processInterruptScriptInstruction(PhpInterruptScriptInstruction instruction) {
          return false;
        }

        @Override
        public boolean processBreakContinueInstruction(PhpBreakContinueInstruction instruction) {
          breakContinueTarget.set(instruction.getTargetStatement());
          return false;
        }
      }
    );
    boolean isReplacedBreakContinueWithReturnEnabled = breakContinueTarget.get() != null;

    final PhpExtractMethodDialog dialog;
    if (scopeHolder instanceof Method) {
      final Method method = (Method)scopeHolder;
      final boolean isDeclareStaticEnabled;
      final boolean isDeclareStatic;
      // Inside a static method the new method is forced static and the option is locked. Otherwise
      // static is offered only when the fragment body never accesses $this.
      if (method.isStatic()) {
        isDeclareStaticEnabled = false;
        isDeclareStatic = true;
      }
      else {
        final Ref<Boolean> isDynamicContext = new Ref<>(false);
        PhpControlFlowUtil.processFlow(dummyFunction.getControlFlow(), new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (PhpLangUtil.isThisReference(instruction.getVariableName())) {
              isDynamicContext.set(true);
              return false;
            }
            return true;
          }
        });
        isDeclareStaticEnabled = !isDynamicContext.get();
        isDeclareStatic = false;
      }

      PhpClass containingClass = method.getContainingClass();
      assert containingClass != null;
      dialog = PhpExtractMethodDialog.createExtractMethodDialog(project,
                                                                fragment,
                                                                inputVariables,
                                                                outputVariables, new PhpMethodConflictDetector(containingClass),
                                                                isReplacedBreakContinueWithReturnEnabled,
                                                                isDeclareStaticEnabled,
                                                                isDeclareStatic,
                                                                method.getAccess(),
                                                                myContext);
    }
    else {
      // For functions, name conflicts are checked in the nearest namespace, or else in the PHP
      // file.
      final PhpScopeHolder externalScope = getExternalScopeHolder(scopeHolder);
      dialog = PhpExtractMethodDialog.createExtractFunctionDialog(project,
                                                                  fragment,
                                                                  inputVariables,
                                                                  outputVariables, new PhpFunctionInScopeConflictDetector(externalScope),
                                                                  isReplacedBreakContinueWithReturnEnabled,
                                                                  myContext);
    }
    return dialog;
  }

  @Nullable
  protected PhpExtractMethodSettings getSettings(@NotNull final PhpExtractMethodCodeFragment fragment,
                                                 @NotNull final Set<PhpPsiElement> inputVariables,
                                                 @NotNull final Set<PhpPsiElement> outputVariables) {
    // The dialog itself serves as the settings. A null result means the user cancelled it.
    PhpExtractMethodDialog dialog = createSettings(fragment, inputVariables, outputVariables);
    PhpUiUtil.show(dialog);
    if (!dialog.isOK()) {
      return null;
    }

    return dialog;
  }

  @NotNull
  private static PhpScopeHolder getScopeHolder(PsiElement element) {
    // Includes the element itself in the search, and throws when no scope holder encloses it.
    final PhpScopeHolder holder = Objects.requireNonNull(PsiTreeUtil.getParentOfType(element, PhpScopeHolder.class, false));
    return holder;
  }

  private static PhpScopeHolder getNearestNonClosureScopeHolder(PhpScopeHolder holder) {
    // Climbs out of nested closures to the first enclosing holder that is not a closure. For
    // example, a closure inside a method gives the method. A non-closure holder is returned
    // unchanged.
    if (holder instanceof Function && ((Function)holder).isClosure()) {
      return (PhpScopeHolder)PhpPsiUtil
        .getParentByCondition(holder, true, e -> e instanceof PhpScopeHolder && !(e instanceof Function && ((Function)e).isClosure()));
    }
    return holder;
  }

  @Nullable
  private static PhpScopeHolder getExternalScopeHolder(@NotNull PhpScopeHolder scopeHolder) {
    // The nearest enclosing namespace wins. Otherwise a PHP file is used, and any other file gives
    // null.
    PsiElement namespace = PhpPsiUtil.getParentByCondition(scopeHolder, false, PhpNamespace.INSTANCEOF);
    if (namespace != null) {
      return (PhpNamespace)namespace;
    }
    PsiFile file = scopeHolder.getContainingFile();
    return file instanceof PhpFile ? (PhpFile)file : null;
  }

  @NotNull
  public static Set<PhpPsiElement> getInputVariables(@NotNull final PhpExtractMethodCodeFragment fragment) {
    // Visits every variable access in the scope's control flow whose anchor lies inside the
    // fragment. Predefined names come from the outer non-closure holder, and parameter names come
    // from the immediate holder, so a closure's own parameters count. The first anchor per name is
    // kept, in discovery order.
    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    final PhpScopeHolder externalScopeHolder = getNearestNonClosureScopeHolder(scopeHolder);
    final Set<CharSequence> predefinedVariables = externalScopeHolder.getPredefinedVariables();
    final Set<CharSequence> scopeParameters = getFunctionParametersNames(scopeHolder);
    final Set<PhpPsiElement> inputVariables = new LinkedHashSet<>();
    final Set<String> names = new THashSet<>();

    final PhpControlFlow controlFlow = scopeHolder.getControlFlow();
    PhpControlFlowUtil.processFlow(controlFlow, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        PhpPsiElement anchor = instruction.getAnchor();
        if (fragment.contains(anchor.getTextRange())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          final CharSequence variableName = instruction.getVariableName();

          if (isIgnoredVariables(variableName, predefinedVariables)) {
            return true;
          }

          final Ref<Boolean> hasWriteAccessInsideFragment = new Ref<>(false);
          final Ref<Boolean> hasWriteAccessOutsideFragment = new Ref<>(false);
          // Scans all predecessors of this access for writes to the same name, noting whether each
          // write lies inside or outside the fragment.
          PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction curInstruction) {
              final PhpAccessInstruction.Access curAccess = curInstruction.getAccess();
              if (PhpLangUtil.equalsVariableNames(variableName, curInstruction.getVariableName()) && (
                curAccess.isWrite() || curAccess.isWriteRef() || curAccess.isReadWrite() ||
                PhpWorkaroundUtil.getArrayAccess(curInstruction).isWrite()
              )) {
                if (fragment.contains(curInstruction.getAnchor().getTextRange())) {
                  hasWriteAccessInsideFragment.set(true);
                }
                else {
                  hasWriteAccessOutsideFragment.set(true);
                }
              }
              return true;
            }
          });

          if (access.isRead() || access.isLightRead() || access.isReadWrite() || access.isReadRef()) {
            // An array-element write such as "$a[] = 1" needs the incoming array only when it was
            // written before the fragment or is a parameter of the scope.
            if (PhpWorkaroundUtil.getArrayAccess(instruction).isWrite()) {
              if ((hasWriteAccessOutsideFragment.get() || scopeParameters.contains(variableName)) && names.add(variableName.toString())) {
                inputVariables.add(anchor);
              }
            }
            //A variable written earlier inside the fragment is not an input variable, unless it is a parameter of the scope
            else if (hasWriteAccessInsideFragment.get() && !scopeParameters.contains(variableName)) {
              return true;
            }
            else if (names.add(variableName.toString())) {
              inputVariables.add(anchor);
            }
          }
          //if this variable is still needed outside the fragment then it should be added to input variables
          else if (access.isWrite() || access.isWriteRef()) {
            // A pure write still makes the variable an input when it existed before the fragment
            // and, on some path from the fragment start, is read before being written. For
            // example, "if ($c) { $x = 1; }" inside the fragment followed by "echo $x" after it
            // means $x must be passed in.
            PhpInstruction nearestInstruction = PhpUndefinedClassInspection.findNearestInstruction(fragment.getStartStatement());
            if (nearestInstruction != null && !names.contains(variableName.toString()) &&
                (scopeParameters.contains(variableName) || hasWriteAccessOutsideFragment.get()) &&
                isVariableNeededAt(variableName, nearestInstruction, new HashMap<>(), 0)) {
              names.add(variableName.toString());
              inputVariables.add(anchor);
            }
          }
        }
        return true;
      }
    });
    return inputVariables;
  }

  @NotNull
  private static Set<CharSequence> getFunctionParametersNames(@NotNull PhpScopeHolder scopeHolder) {
    // Only functions and methods have parameters. Blank names are dropped, and any other holder
    // gives an empty set.
    if (scopeHolder instanceof Function) {
      Set<CharSequence> parameterNames = StreamEx
        .of(((Function)scopeHolder).getParameters())
        .map(Parameter::getName)
        .filter(Predicate.not(StringUtil::isEmptyOrSpaces))
        .collect(Collectors.toSet());
      return parameterNames;
    }
    return Collections.emptySet();
  }

  private static boolean isVariableNeededAt(CharSequence variableName,
                                            PhpInstruction instruction,
                                            Map<Integer, Boolean> result,
                                            int depth) {
    // Depth-first search telling whether, on some path from this instruction, the first access to
    // the name is a read. A first access that is a write answers false for that path. Results are
    // memoized by instruction number.
    if (depth > MAX_DFS_RECURSION_DEPTH) {
      LOG.warn("Control flow is too deep to analyze");
      return false;
    }
    final int num = instruction.num();
    if (result.containsKey(num)) {
      return result.get(num);
    }
    // Marks the instruction false before recursing, so loops in the flow end instead of recursing
    // forever.
    result.put(num, false);
    if (instruction instanceof PhpAccessVariableInstruction &&
        PhpLangUtil.equalsVariableNames(variableName, ((PhpAccessVariableInstruction)instruction).getVariableName())) {
      final PhpAccessInstruction.Access access = ((PhpAccessVariableInstruction)instruction).getAccess();
      boolean isNeeded = access.isRead() || access.isReadRef() || access.isReadWrite() || access.isLightRead();
      result.put(num, isNeeded);
      return isNeeded;
    }
    boolean isNeeded = ContainerUtil.or(((PhpInstructionImpl)instruction).getSuccessors(),
                                           (successor) -> isVariableNeededAt(variableName, successor, result, depth + 1));
    result.put(num, isNeeded);
    return isNeeded;
  }

  @NotNull
  public static Set<PhpPsiElement> getOutputVariables(@NotNull PhpExtractMethodCodeFragment fragment) {
    // Considers only write-like accesses inside the fragment: writes, reference accesses,
    // read-writes, unsets and array writes. A variable becomes an output when it is referenced
    // elsewhere, accessed by reference, or read after the fragment. Each name appears once, in
    // discovery order.
    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    final Set<CharSequence> predefinedVariables = scopeHolder.getPredefinedVariables();
    final Set<PhpPsiElement> set = new LinkedHashSet<>();
    final Set<String> names = new THashSet<>();
    PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        final PhpPsiElement anchor = instruction.getAnchor();
        if (fragment.contains(anchor.getTextRange())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          final boolean refAccess = access.isWriteRef() || access.isReadRef();

          if (!(access.isWrite() || refAccess || access.isReadWrite() || access.isUnset() || !PhpWorkaroundUtil.getArrayAccess(instruction).isRead())) {
            return true;
          }
          final CharSequence variableName = instruction.getVariableName();
          if (!isIgnoredVariables(variableName, predefinedVariables) && !names.contains(variableName) &&
              (PhpControlFlowUtil.isReferenced(scopeHolder, instruction) || refAccess ||
               //If variable written in the fragment and there is a read access lower then it needs to be included into output variables
               hasReadAccess(instruction, access, fragment))) {
            names.add(variableName.toString());
            set.add(anchor);
          }
        }
        return true;
      }
    });
    return set;
  }

  public static boolean hasReadAccess(@NotNull PhpAccessVariableInstruction instruction,
                                      @NotNull PhpAccessInstruction.Access access,
                                      @NotNull PhpExtractMethodCodeFragment fragment) {
    // Walks forward from the write. Accesses inside the fragment and non-read accesses outside it
    // do not stop the walk. The first read of the same name outside the fragment answers true.
    // When the original access was a read by reference, any later outside access of the name
    // counts.
    final Ref<Boolean> hasReadAccess = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction curInstruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), curInstruction.getVariableName()) &&
            !fragment.contains(curInstruction.getAnchor().getTextRange())) {
          if (access.isReadRef()) {
            hasReadAccess.set(true);
            return false;
          }
          final PhpAccessInstruction.Access curAccess = curInstruction.getAccess();
          if (curAccess.isRead() || curAccess.isReadRef() || curAccess.isLightRead() || curAccess.isReadWrite()) {
            hasReadAccess.set(true);
            return false;
          }
        }
        return true;
      }
    });
    return hasReadAccess.get();
  }

  public static boolean isIgnoredVariables(@NotNull CharSequence variableName,
                                                   @NotNull Set<CharSequence> predefinedVariables) {
    // Superglobals and the holder's predefined variables are never parameters or outputs.
    return PhpLangUtil.isSuperGlobal(variableName) || predefinedVariables.contains(variableName);
  }

  private static String generateDummyFunction(@NotNull PhpExtractMethodCodeFragment fragment) {
    // Used only by createSettings for control-flow analysis of the fragment body. This text is
    // never inserted into the file.
    return "public function dummyFunction() {" +
           fragment.generateCodeText() +
           "}";
  }

  @NotNull
  private static String generateFunctionText(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    return IMPLEMENTATION.generate(extractMethodSettings);
  }

  private static void appendCallStatementPrefix(@NotNull PhpExtractMethodSettings settings,
                                                @NotNull PhpExtractMethodBlockCodeFragment fragment,
                                                @NotNull StringBuilder builder) {
    // A fragment containing a return with a value makes the call "return ...". Otherwise, returned
    // outputs are assigned: one output gives "$x=", and several give "list($a,$b)=". Outputs
    // passed by reference get no prefix.
    if (isReturnValueInside(fragment)) {
      builder.append("return ");
    }
    else {
      Set<PhpPsiElement> outputVariables = settings.getOutputVariables();
      if (outputVariables.size() > 0 && !settings.isPassOutputByReference()) {
        if (outputVariables.size() == 1) {
          builder.append("$").append(ContainerUtil.getFirstItem(outputVariables).getName());
        }
        else {
          builder.append("list(");
          Iterator<PhpPsiElement> iterator = outputVariables.iterator();
          while (iterator.hasNext()) {
            builder.append("$").append(iterator.next().getName());
            if (iterator.hasNext()) {
              builder.append(",");
            }
          }
          builder.append(")");
        }
        builder.append("=");
      }
    }
  }

  @NotNull
  private static String generateMethodCallStatementText(@NotNull PhpExtractMethodSettings settings,
                                                        @NotNull PhpExtractMethodBlockCodeFragment fragment) {
    StringBuilder methodCallStatementBuilder = new StringBuilder();
    appendCallStatementPrefix(settings, fragment, methodCallStatementBuilder);
    methodCallStatementBuilder.append(generateMethodCallText(settings)).append(";");
    return methodCallStatementBuilder.toString();
  }

  @NotNull
  private static String generateMethodCallText(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    StringBuilder methodCallBuilder = new StringBuilder();
    // A static method is called through "self::", and any other method through "$this->".
    if (extractMethodSettings.isDeclareStatic()) {
      methodCallBuilder.append("self::");
    }
    else {
      methodCallBuilder.append("$this->");
    }
    methodCallBuilder.append(generateCall(extractMethodSettings));
    return methodCallBuilder.toString();
  }

  private static String generateCall(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    PhpParametersFolder folder = extractMethodSettings.getParameterFolder();
    // The folder decides the argument texts for the parameters, which are joined with ", ".
    return extractMethodSettings.getName() + "(" +
           String.join(", ", folder.generateCallArguments(extractMethodSettings.getParameters())) +
           ");";
  }

  @NotNull
  private static String generateFunctionCallStatementText(@NotNull PhpExtractMethodSettings settings,
                                                          @NotNull PhpExtractMethodBlockCodeFragment fragment) {
    StringBuilder functionCallStatementBuilder = new StringBuilder();
    appendCallStatementPrefix(settings, fragment, functionCallStatementBuilder);
    functionCallStatementBuilder.append(generateCall(settings)).append(";");
    return functionCallStatementBuilder.toString();
  }

  private static boolean isReturnValueInside(@NotNull PhpExtractMethodCodeFragment fragment) {
    final Ref<Boolean> isReturn = new Ref<>(false);
    // Only returns that carry a value count. The visitor skips nested functions and methods, so
    // their returns are not attributed to the fragment.
    fragment.getScopeHolder().acceptChildren(new PhpExtractMethodCodeFragmentRecursiveElementVisitor(fragment, new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(final PhpReturn returnStatement) {
        if (returnStatement.getArgument() != null) {
          isReturn.set(true);
        }
      }
    }));
    return isReturn.get();
  }

  @NlsContexts.Command
  @NlsContexts.DialogTitle
  public static String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.method.name");
  }

  public static PhpExtractMethodSettings getSettingsForBatchMode(
    Project project,
    Set<String> names, final boolean isStatic,
    @NotNull final PhpExtractMethodCodeFragment fragment,
    @NotNull final Set<PhpPsiElement> inputVariables,
    @NotNull final Set<PhpPsiElement> outputVariables
  ) {
    // Settings for the inplace and batch flows use fixed defaults. There is no by-reference output
    // and no break replacement. Visibility is the configured default for methods and null
    // otherwise. The return type is empty and the name is the first suggestion. The parameter list
    // is built once here.
    final PhpParametersFolder folder = new PhpParametersFolder();
    final List<PhpExtractMethodParameterInfo> parameters =
      PhpExtractMethodDialog.getParameterItems(fragment, inputVariables, outputVariables, folder);
    final PhpModifier.Access access = fragment.getScopeHolder() instanceof Method
                          ? PhpRefactoringSettings.getInstance().EXTRACT_METHOD_DEFAULT_VISIBILITY
                          : null;
    return new PhpExtractMethodSettings() {
      @Override
      @NotNull
      public Set<PhpPsiElement> getOutputVariables() {
        return outputVariables;
      }

      @NotNull
      @Override
      public Set<PhpPsiElement> getInputVariables() {
        return inputVariables;
      }

      @Override
      public boolean isPassOutputByReference() {
        return false;
      }

      @Override
      public boolean isReplaceBreakContinueWithReturn() {
        return false;
      }

      @Override
      public boolean generatePhpDoc() {
        return PhpRefactoringSettings.getInstance().EXTRACT_METHOD_GENERATE_PHPDOC;
      }

      @Override
      @NotNull
      public PhpParametersFolder getParameterFolder() {
        return folder;
      }

      @NotNull
      @Override
      public String getName() {
        return ContainerUtil.getFirstItem(nameSuggestions());
      }

      @NotNull
      @Override
      public String getReturnType() {
        return "";
      }

      @Override
      public LinkedHashSet<String> nameSuggestions() {
        // Each call returns a fresh copy, so callers cannot change the stored names.
        return new LinkedHashSet<>(names);
      }

      @NotNull
      @Override
      public List<PhpExtractMethodParameterInfo> getParameters() {
        // The parameters are filtered for the current output mode on every call. Each returned
        // entry is also switched to that mode, so this getter changes the shared parameter
        // objects.
        List<PhpExtractMethodParameterInfo> parameterForCurrentMode = filterParametersByReturnType(parameters, isPassOutputByReference());
        for (PhpExtractMethodParameterInfo parameter : parameterForCurrentMode) {
          parameter.setIsReturnByRefMode(project, isPassOutputByReference());
        }
        return parameterForCurrentMode;
      }

      @Override
      public PhpModifier.@Nullable Access getVisibility() {
        return access;
      }

      @Override
      public boolean isDeclareStatic() {
        return isStatic;
      }

      @Override
      public boolean useTrailingCommaInParametersList() {
        return false;
      }

      @Override
      @NotNull
      public String getFunctionBody() {
        return fragment.generateCodeText();
      }

      List<PhpExtractMethodParameterInfo> filterParametersByReturnType(
        List<? extends PhpExtractMethodParameterInfo> parameters, boolean returnByRef) {
        List<PhpExtractMethodParameterInfo> parameterForReturnType = new ArrayList<>(parameters.size());
        for (PhpExtractMethodParameterInfo parameter : parameters) {
          if (parameter.isEnabled(returnByRef)) {
            parameterForReturnType.add(parameter);
          }
        }
        return parameterForReturnType;
      }
    };
  }

  /**
   * Walks the whole tree below its start, but hands only elements inside the fragment range to the
   * delegate visitor. Nested functions and methods are entered only when they are the fragment's
   * own scope holder.
   */
  private static final class PhpExtractMethodCodeFragmentRecursiveElementVisitor extends PhpRecursiveElementVisitor {
    private final PhpExtractMethodCodeFragment myFragment;
    private final PhpElementVisitor myVisitor;

    private PhpExtractMethodCodeFragmentRecursiveElementVisitor(@NotNull PhpExtractMethodCodeFragment fragment,
                                                                @NotNull PhpElementVisitor visitor) {
      myFragment = fragment;
      myVisitor = visitor;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      if (myFragment.contains(element.getTextRange())) {
        element.accept(myVisitor);
      }

      super.visitElement(element);
    }

    @Override
    public void visitPhpFunction(final Function function) {
      // A function or method that is not the fragment's holder is skipped together with all its
      // children. When it is the holder, its children are walked while the holder itself is not
      // passed to the delegate.
      checkIsInTheSameScope(function);
    }

    @Override
    public void visitPhpMethod(final Method method) {
      checkIsInTheSameScope(method);
    }

    private void checkIsInTheSameScope(PhpScopeHolder holder) {
      if (holder == myFragment.getScopeHolder()) {
        super.visitElement(holder);
      }
    }
  }
}
