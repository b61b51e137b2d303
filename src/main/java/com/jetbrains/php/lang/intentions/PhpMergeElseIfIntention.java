/*
 * Merges an `else` whose body is a single `if` into `elseif` branches of the outer `if`. It parses
 * a throwaway `if (true) {} elseif` followed by the inner if's text, and takes the range from its
 * first elseif to its last branch. It moves the comments of the old else into the first new
 * branch, inserts the range before the old else, and then deletes the else.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMergeElseIfIntention extends PsiElementBaseIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    final Else anElse = PhpPsiUtil.getParentByCondition(element, Else.INSTANCEOF);
    if (anElse == null) {
      return false;
    }
    var inner = PhpMergeNestedConditionIntention.getInnerOnlyIf(anElse.getStatement());
    // The intention is offered only for elements whose parent is the else itself or the inner if,
    // not for anything deeper inside their bodies.
    return inner != null && (element.getParent() == anElse || element.getParent() == inner);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final Else anElse = PhpPsiUtil.getParentByCondition(element, Else.INSTANCEOF);
    if (anElse == null) {
      return;
    }
    final var inner = PhpMergeNestedConditionIntention.getInnerOnlyIf(anElse.getStatement());
    if (inner == null) {
      return;
    }
    // The pair holds the first created elseif and the last created branch, which bound the range
    // to insert.
    var createElseIfAnchors = createElseIfAnchors(inner);

    // Comments are copied into the new branch before the else is deleted, since deleting it would
    // discard them.
    addCommentsToBody(createElseIfAnchors.first, getComments(anElse));
    replaceElseWithElseIfBranches(anElse, createElseIfAnchors);
  }

  private static PsiComment @NotNull [] getComments(Else anElse) {
    PhpPsiElement statement = anElse.getStatement();
    PsiElement psiElement = statement instanceof GroupStatement ? statement : anElse; //only expecting comments directly as children
    // `getChildrenOfType` returns null when there are no comments, which is replaced by an empty
    // array.
    PsiComment[] comments = ObjectUtils.notNull(PsiTreeUtil.getChildrenOfType(psiElement, PsiComment.class), EMPTY_COMMENTS);
    return comments;
  }

  private static void replaceElseWithElseIfBranches(Else anElse, Pair<ElseIf, PsiElement> createdBranchesAnchors) {
    // When the inner if has no further branches, the first elseif is also the last branch, so it
    // is inserted alone. Otherwise the whole sibling range is inserted; for example, `if (a) {x}
    // else {y}` yields `elseif (a) {x}` through `else {y}`.
    if (createdBranchesAnchors.first == createdBranchesAnchors.second) {
      anElse.getParent().addBefore(createdBranchesAnchors.first, anElse);
    }
    else {
      anElse.getParent().addRangeBefore(createdBranchesAnchors.first, createdBranchesAnchors.second, anElse);
    }
    // The else is deleted only after insertion, because it is the anchor for `addBefore` and
    // `addRangeBefore`.
    anElse.delete();
  }

  private static final PsiComment[] EMPTY_COMMENTS = new PsiComment[0];

  private static void addCommentsToBody(@NotNull ElseIf elseIf,  PsiComment @NotNull [] comments) {
    if (comments.length == 0) {
      return;
    }
    final Statement statement = elseIf.getStatement();
    if (statement == null) {
      return;
    }
    final var anchor = findAnchor(statement);

    var psiParent = anchor.getParent();
    // The first comment goes before the anchor, and each later one goes after the one just added,
    // which keeps the original order.
    var newAnchor = psiParent.addBefore(comments[0], anchor);
    for (int i = 1; i < comments.length; i++) {
      newAnchor = psiParent.addAfter(comments[i], newAnchor);
    }
  }

  @NotNull
  private static PsiElement findAnchor(Statement statement) {

    var lastChild = statement.getLastChild();
    final PsiElement result;
    // In a braced body, comments go before its first statement, or before the closing brace if the
    // body is empty. For any other body they go before the statement itself.
    if (statement instanceof GroupStatement && PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.chRBRACE)) {
      PsiElement firstStatement = ((GroupStatement)statement).statements().first();
      result = firstStatement != null ? firstStatement : lastChild;
    }
    else {
      result = statement;
    }
    return result;
  }

  private static @NotNull Pair<ElseIf, PsiElement> createElseIfAnchors(If anIf) {
    // This is the text after the `if` keyword, for example `(a) {x} else {y}`.
    String textWithoutIfKeyword = PhpExtractConditionIntention.getTextAfterFirstChild(anIf);
    If createdIf =
      PhpPsiElementFactory.createPhpPsiFromText(anIf.getProject(), If.class, "if (true) {} elseif " + textWithoutIfKeyword);
    var elseIfBranches = createdIf.getElseIfBranches();
    // Index 0 exists because the parsed text always contains the `elseif` keyword added above.
    ElseIf firstAnchor = elseIfBranches[0];
    Statement lastAnchor = getLastBranch(createdIf, elseIfBranches);
    return Pair.create(firstAnchor, lastAnchor);
  }

  public static @NotNull Statement getLastBranch(If createdIf, ElseIf[] elseIfBranches) {
    // The last branch is the else branch when there is one, and otherwise the last elseif;
    // `requireNonNull` fails only if there are no elseif branches at all.
    return ObjectUtils.notNull(createdIf.getElseBranch(), () -> Objects.requireNonNull(ArrayUtil.getLastElement(elseIfBranches)));
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("merge.into.elseif");
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }
}
