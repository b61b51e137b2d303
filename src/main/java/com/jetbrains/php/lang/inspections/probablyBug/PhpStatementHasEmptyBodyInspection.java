/*
 * Reports PHP control statements whose body holds nothing: only whitespace, a lone semicolon, or
 * comments while comments are ignored. It also offers fixes for them. The visitor hands each if,
 * elseif, foreach, for, while, do-while, switch, try and finally to processStatement, which tests
 * the body with isEmpty and registers a problem on the statement's first token. Fix lists are
 * mostly built through suppliers, so side-effect analysis in createFixes runs only for statements
 * actually reported. The three public booleans are settings that the options panel binds by field
 * name, and one quick fix rewrites the comment setting.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpChangeSettingQuickFixBase;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStatementHasEmptyBodyInspection extends PhpInspection {
  public boolean myCommentsCountAsContent = false;
  /**
   * Skips only a while whose body is a bare semicolon, as in `while (next($it));`; a `{}` body is
   * still reported.
   */
  public boolean myIgnoreWhileWithoutBody = false;
  public boolean myIgnoreForWithoutBody = false;

  @Nls
  public static final String DELETE_ELEMENT_FIX_NAME = PhpBundle.message("delete.unused.element");
  @Nls
  public static final String EXTRACT_SIDE_EFFECT_FIX_NAME = PhpBundle.message("extract.side.effect");
  /**
   * Handed with a setter lambda to the settings-changing fix base class in
   * PhpCountCommentAsContentQuickFix.
   */
  private static final Key<PhpStatementHasEmptyBodyInspection> SHORT_NAME_KEY = Key.create("PhpStatementHasEmptyBodyInspection");
  /**
   * Holds no element of its own, so one instance is appended to every report that needs it.
   */
  private static final PhpCountCommentAsContentQuickFix COUNT_COMMENT_AS_CONTENT_QUICK_FIX = new PhpCountCommentAsContentQuickFix();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If theIf) {
        // An absent else counts as empty, which decides below whether the if itself may be
        // removed.
        Else elseBranch = theIf.getElseBranch();
        boolean emptyElseBranch = elseBranch == null || isEmpty(elseBranch.getStatement(), myCommentsCountAsContent);
        // Delete or extract fixes are offered for the if only when nothing else can run: no elseif
        // branches and no else body. Otherwise removing the if would drop live branches.
        Supplier<LocalQuickFix[]> fixesSupplier = () -> emptyElseBranch && theIf.getElseIfBranches().length == 0 ?
                                                        createFixes(theIf) : LocalQuickFix.EMPTY_ARRAY;
        // When the if is reported with fixes, the empty else is not reported separately. For
        // example, `if ($a) {} else {}` yields one problem, whereas `if ($a) {} elseif ($b) {f();}
        // else {}` reports the if without fixes and then the else with a delete fix.
        if (processStatement(theIf, theIf.getStatement(), fixesSupplier) && fixesSupplier.get().length > 0) {
          return;
        }
        if (elseBranch != null && emptyElseBranch) {
          processStatement(elseBranch, elseBranch.getStatement(), new PhpDeleteElementQuickFix(elseBranch, DELETE_ELEMENT_FIX_NAME));
        }
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIf) {
        // Fixes are offered only when no sibling follows this elseif. A true condition on a middle
        // branch currently stops later branches from running, so deleting or converting it would
        // change behaviour.
        Supplier<LocalQuickFix[]> fixes = () -> PhpPsiUtil.getNextSiblingIgnoreWhitespace(elseIf, true) == null
                                           ? createFixes(elseIf)
                                           : LocalQuickFix.EMPTY_ARRAY;
        processStatement(elseIf, elseIf.getStatement(), fixes);
      }

      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        processStatement(foreach, foreach.getStatement());
      }

      @Override
      public void visitPhpFor(For aFor) {
        Statement statement = aFor.getStatement();
        // A `for (...);` loop parses with a body whose first child is the semicolon token; that
        // shape alone is skipped.
        if (myIgnoreForWithoutBody && statement != null &&
            PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.opSEMICOLON)) {
          return;
        }
        processStatement(aFor, statement);
      }

      @Override
      public void visitPhpWhile(While theWhile) {
        Statement statement = theWhile.getStatement();
        if (myIgnoreWhileWithoutBody && statement != null &&
            PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.opSEMICOLON)) {
          return;
        }
        processStatement(theWhile, statement);
      }

      @Override
      public void visitPhpDoWhile(DoWhile doWhile) {
        processStatement(doWhile, doWhile.getStatement());
      }

      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        // The switch is passed as its own body, so isEmpty takes the PhpSwitch branch and reports
        // it only when it has no cases. Fixes are built eagerly here through the varargs overload.
        processStatement(switchStatement, switchStatement, createFixes(switchStatement));
      }

      @Override
      public void visitPhpTry(Try _try) {
        Finally finallyBlock = _try.getFinallyBlock();
        // With an empty try body the catch blocks can never run. Removal is offered only when
        // there is no finally or the finally is empty even with comments counted as content, so no
        // finally code is lost.
        LocalQuickFix[] tryFixes = finallyBlock == null || isEmpty(finallyBlock.getStatement(), true)
                                   ? new LocalQuickFix[]{new PhpDeleteElementUnderControlStatementQuickFix(_try)}
                                   : LocalQuickFix.EMPTY_ARRAY;
        processStatement(_try, _try.getStatement(), tryFixes);
      }

      @Override
      public void visitPhpFinally(Finally element) {
        processStatement(element, element.getStatement(), new PhpDeleteElementUnderControlStatementQuickFix(element));
      }

      // Wraps a fixed fix array in a supplier; the result flag is not needed by these callers.
      private void processStatement(@NotNull PsiElement parent, @Nullable PsiElement statement, LocalQuickFix... fix) {
        processStatement(parent, statement, () -> fix);
      }

      // Returns true only when a problem was registered. A null body, as in incomplete code, is
      // not empty by isEmpty's contract, so nothing is reported.
      private boolean processStatement(@NotNull PsiElement parent, @Nullable PsiElement statement, Supplier<LocalQuickFix[]> fixesSupplier) {
        if (!isEmpty(statement, myCommentsCountAsContent)) {
          return false;
        }
        // The problem is anchored on the first child, the statement's keyword token, rather than
        // the whole block.
        PsiElement firstChild = parent.getFirstChild();
        if (firstChild == null) {
          // invalid case
          return false;
        }
        LocalQuickFix[] fixes = fixesSupplier.get();
        // Reached when the body is empty with comments ignored but not empty with comments
        // counted, meaning it holds a comment. The fix to count comments is then added, e.g. for
        // `while ($x) { // wait }`.
        if (!myCommentsCountAsContent && !isEmpty(statement, true)) {
          fixes = ArrayUtil.append(fixes, COUNT_COMMENT_AS_CONTENT_QUICK_FIX);
        }
        holder.registerProblem(firstChild, PhpBundle.message("inspection.php.statement.has.empty.body.description"), fixes);
        return true;
      }
    };
  }

  @NotNull
  private static LocalQuickFix[] createFixes(StatementWithArgument statement) {
    LocalQuickFix deleteElementFix = statement instanceof ElseIf
                                     ? new PhpDeleteElementQuickFix(statement, DELETE_ELEMENT_FIX_NAME)
                                     : new PhpDeleteElementUnderControlStatementQuickFix(statement);
    // When the condition may have a side effect, as in `if (f()) {}`, extraction is listed first
    // so the call survives as `f();`.
    if (!PhpSideEffectDetector.canContainSideEffect(statement.getArgument())) {
      return new LocalQuickFix[]{deleteElementFix};
    }
    LocalQuickFix extractSideEffectFix =
      statement instanceof ElseIf
      ? new PhpExtractSideEffectFromElseIfQuickFix(statement)
      : new PhpExtractSideEffectQuickFix(statement);
    return new LocalQuickFix[]{
      extractSideEffectFix,
      deleteElementFix
    };
  }

  @Contract("null, _ -> false")
  private static boolean isEmpty(@Nullable PsiElement element, boolean commentCountAsContent) {
    if (element instanceof PhpSwitch) {
      return ((PhpSwitch)element).getAllCases().length == 0;
    }
    if (element instanceof PsiWhiteSpace) {
      return true;
    }
    if (element instanceof PsiComment) {
      return !commentCountAsContent;
    }
    if (element instanceof Statement) {
      PsiElement firstChild = element.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.opSEMICOLON)) {
        return !commentCountAsContent || !(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true) instanceof PsiComment);
      }

      if (element instanceof GroupStatement) {
        return isEmpty((GroupStatement)element, commentCountAsContent);
      }
    }
    return false;
  }

  /**
   * Walks every child between the braces, stopping at the first piece of content.
   */
  private static boolean isEmpty(@NotNull GroupStatement statement, boolean commentsCountAsContent) {
    for (PsiElement s = statement.getFirstChild(); s != null; s = s.getNextSibling()) {
      if (PhpPsiUtil.isOfType(s, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE)) {
        continue;
      }
      if (!isEmpty(s, commentsCountAsContent)) {
        return false;
      }
    }
    return !commentsCountAsContent ||
           !(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(statement, true) instanceof PsiComment ||
             PhpPsiUtil.getNextSiblingIgnoreWhitespace(statement, true) instanceof PsiComment);
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    // Each checkbox is bound to the public boolean field whose name is given as a string, so these
    // strings must match the fields above.
    MultipleCheckboxOptionsPanel optionsPanel = new MultipleCheckboxOptionsPanel(this);
    optionsPanel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.comments.count.as.content"),
                             "myCommentsCountAsContent");
    optionsPanel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.ignore.empty.while"),
                             "myIgnoreWhileWithoutBody");
    optionsPanel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.ignore.empty.for"),
                             "myIgnoreForWithoutBody");
    return optionsPanel;
  }

  @Nullable
  private static Statement getInnerStatement(@NotNull PsiElement startElement) {
    // A control statement yields its body; any other element yields its first child that is a
    // Statement.
    return startElement instanceof ControlStatement
           ? ((ControlStatement) startElement).getStatement()
           : (Statement) PhpPsiUtil.getChildByCondition(startElement, Statement.INSTANCEOF);
  }

  private static final class PhpDeleteElementUnderControlStatementQuickFix extends LocalQuickFixOnPsiElement {

    private PhpDeleteElementUnderControlStatementQuickFix(PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // When the element is itself the body of a control statement or an else, deleting it would
      // leave the parent without a body. It is therefore replaced by its own empty inner
      // statement: `while ($x) if ($y) {}` becomes `while ($x) {}`.
      PsiElement parent = startElement.getParent();
      if (parent instanceof ControlStatement || parent instanceof Else) {
        Statement innerStatement = getInnerStatement(startElement);
        if (innerStatement != null) {
          startElement.replace(innerStatement);
          return;
        }
      }
      // Otherwise, or when no inner statement exists, the element is simply removed.
      startElement.delete();
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return DELETE_ELEMENT_FIX_NAME;
    }

    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }
  }

  private static final class PhpExtractSideEffectQuickFix extends LocalQuickFixOnPsiElement {

    private PhpExtractSideEffectQuickFix(StatementWithArgument statement) {
      super(statement);
    }

    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Replaces the whole statement with its argument turned into a statement: `if (next($it))
      // {}` becomes `next($it);`. Nothing happens when the argument is missing.
      PsiElement argument = ((StatementWithArgument)startElement).getArgument();
      if (argument != null) {
        startElement.replace(createStatement(project, argument));
      }
    }

    @NotNull
    private static Statement createStatement(@NotNull Project project, PsiElement argument) {
      // Built by parsing the argument's text with a semicolon appended, so the new node is a fresh
      // copy rather than the original expression.
      Statement statement = PhpPsiElementFactory.createStatement(project, argument.getText() + ";");
      return statement;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return EXTRACT_SIDE_EFFECT_FIX_NAME;
    }
  }

  private static final class PhpExtractSideEffectFromElseIfQuickFix extends LocalQuickFixOnPsiElement {

    private PhpExtractSideEffectFromElseIfQuickFix(StatementWithArgument statement) {
      super(statement);
    }

    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Only reached for the last elseif, so turning it into an else cannot hide later branches.
      // For example, `elseif (g()) {}` becomes `else { g(); }`.
      PsiElement argument = ((StatementWithArgument)startElement).getArgument();
      if (argument != null) {
        GroupStatement elseIfStatement = createStatement(project, (ElseIf)startElement);
        // The call is inserted right after the first child, the opening brace, so it runs before
        // the existing body.
        elseIfStatement.addAfter(PhpExtractSideEffectQuickFix.createStatement(project, argument), elseIfStatement.getFirstChild());
        // A throwaway `if () {} else ...` is parsed to obtain a real Else node for the
        // replacement.
        startElement.replace(PhpPsiElementFactory.createPhpPsiFromText(project, Else.class, "if () {} else " + elseIfStatement.getText()));
      }
    }

    @NotNull
    private static GroupStatement createStatement(@NotNull Project project, @NotNull ElseIf startElement) {
      // A body that is not a group statement, such as a lone `;`, becomes null here and yields
      // `{}`; this is acceptable only because the fix is offered for empty bodies.
      GroupStatement statement = ObjectUtils.tryCast(startElement.getStatement(), GroupStatement.class);
      // A braced body is copied as is; a group body that does not start with a brace is wrapped in
      // braces.
      if (statement != null && PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.chLBRACE)) {
        return (GroupStatement)statement.copy();
      }
      String statementText = statement != null ? "{" + statement.getText() + "}" : "{}";
      // The group is obtained by parsing `if {...}` text and taking its GroupStatementImpl child.
      return PhpPsiElementFactory.createPhpPsiFromText(project, GroupStatementImpl.class, "if " + statementText);
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return EXTRACT_SIDE_EFFECT_FIX_NAME;
    }
  }

  private static class PhpCountCommentAsContentQuickFix extends PhpChangeSettingQuickFixBase<PhpStatementHasEmptyBodyInspection> {

    private PhpCountCommentAsContentQuickFix() {
      // The setter switches comment counting on for the inspection instance reached via
      // SHORT_NAME_KEY. Afterwards bodies holding only comments are no longer reported.
      super(SHORT_NAME_KEY, (i, v) -> i.myCommentsCountAsContent = v);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.count.comments.as.content");
    }
  }
}
