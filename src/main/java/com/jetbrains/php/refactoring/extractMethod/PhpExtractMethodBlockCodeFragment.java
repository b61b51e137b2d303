/*
 * Describes a run of statements to extract into a method, bounded by a start and an end PSI
 * element plus the statements that contain them. The constructor stores the boundary offsets once,
 * and all later offset and text queries read these numbers rather than the live tree.
 * restoreFragment uses the same offsets to find elements of the same classes in another file. Name
 * suggestions come first from a line comment just above the start element. For a single statement
 * that wraps one expression, suggestions from an expression fragment are added after it.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.PsiTodoSearchHelper;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMethodBlockCodeFragment extends PhpExtractMethodCodeFragment {
  @NotNull
  private final PsiElement myStartElement;
  @NotNull
  private final PsiElement myEndElement;

  @NotNull
  private final Statement myStartStatement;
  @NotNull
  private final Statement myEndStatement;

  // offsets are kept so that the fragment can be restored in another file
  private final int myStartElementOffset;
  private final int myEndOffset;
  private final int myStartStatementOffset;
  private final int myEndStatementOffset;

  PhpExtractMethodBlockCodeFragment(@NotNull PsiFile file, @NotNull PhpScopeHolder scopeHolder, @NotNull PsiElement startElement,
                                    @NotNull PsiElement endElement,
                                    @NotNull Statement startStatement, @NotNull Statement endStatement) {
    super(file, scopeHolder);
    myStartElement = startElement;
    myEndElement = endElement;
    myStartStatement = startStatement;
    myEndStatement = endStatement;

    // The fragment's own range runs from the start element's first offset to the end element's end
    // offset. The statement offsets are used only by restoreFragment.
    myStartElementOffset = myStartElement.getTextRange().getStartOffset();
    myEndOffset = myEndElement.getTextRange().getEndOffset();

    myStartStatementOffset = myStartStatement.getTextRange().getStartOffset();
    myEndStatementOffset = myEndStatement.getTextRange().getEndOffset();
  }

  public PhpExtractMethodBlockCodeFragment(@NotNull Statement startStatement, @NotNull Statement endStatement, @NotNull PhpScopeHolder scopeHolder) {
    // When built from statements alone, each statement also serves as its own boundary element.
    this(startStatement.getContainingFile(), scopeHolder, startStatement, endStatement, startStatement, endStatement);
  }

  @Override
  public int getStartOffset() {
    return myStartElementOffset;
  }

  @Override
  public int getEndOffset() {
    return myEndOffset;
  }

  @NotNull
  @Override
  public String generateCodeText() {
    return extractText();
  }

  @NotNull
  @Override
  public Statement getStartStatement() {
    return myStartStatement;
  }

  @NotNull
  @Override
  public Statement getEndStatement() {
    return myEndStatement;
  }

  @NotNull
  public PsiElement getStartElement() {
    return myStartElement;
  }

  @NotNull
  public PsiElement getEndElement() {
    return myEndElement;
  }

  @NotNull
  @Override
  public Collection<String> suggestMethodNames() {
    // A LinkedHashSet keeps the comment-derived name first and drops duplicates coming from the
    // expression fragment.
    final Set<String> result = new LinkedHashSet<>();
    ContainerUtil.addIfNotNull(result, getNameByComment());
    if (myStartStatement == myEndStatement) {
      final PhpExpression onlyExpressionChild = PhpPsiUtil.getOnlyPsiChild(myStartStatement, PhpExpression.class);
      if (onlyExpressionChild != null) {
        final PhpExtractMethodCodeFragment expressionFragment = new PhpExtractMethodExpressionCodeFragment(getFile(), getScopeHolder(), onlyExpressionChild);
        result.addAll(expressionFragment.suggestMethodNames());
      }
    }
    return result;
  }

  @Nullable
  public String getNameByComment() {
    // The comment just before the start element, skipping whitespace, is tried first.
    String result = tryExtractCommentText(PsiTreeUtil.skipWhitespacesBackward(myStartElement));
    if (result != null)
      return result;
    // Falls back to the start element itself when it is a comment, as when the selection begins
    // with the comment.
    return tryExtractCommentText(myStartElement instanceof PsiComment ? myStartElement : PsiTreeUtil.skipWhitespacesBackward(myStartElement));
  }

  // builds a camelCase method name from the first sentence of a line comment
  @Nullable
  private static String tryExtractCommentText(PsiElement prev) {
    // Only a line comment that sits on its own line qualifies, meaning whitespace containing a
    // newline comes right before it. A trailing comment after code on the same line does not
    // qualify.
    if (prev instanceof PsiComment &&
        ((PsiComment)prev).getTokenType() == PhpTokenTypes.LINE_COMMENT &&
        isAfterNewLine(prev)) {
      // Strips the leading "#" or "//" marker. Only the text before the first period is used. For
      // example, "// Load user-data. Then save" gives " Load user-data". Dashes and commas become
      // spaces, giving " Load user data", and the result becomes "loadUserData".
      final String commentText = prev.getText()
        .trim()
        .substring(prev.getText().startsWith("#") ? 1 : 2);
      int pos = commentText.indexOf('.');
      final String firstPart = commentText.substring(0, pos >= 0 ? pos : commentText.length());

      if (!firstPart.isEmpty()) {
        final String result = firstPart.replaceAll("[-,]", " ");
        final String lowerCaseName = StringUtil.decapitalize(StringUtil.capitalizeWords(result, true).replaceAll(" ", ""));
        if (PhpNameUtil.isValidFunctionName(lowerCaseName) && lowerCaseName.length() <= 50 && !isTodoComment(prev)) {
          return lowerCaseName;
        }
      }
    }
    return null;
  }

  private static boolean isTodoComment(@NotNull PsiElement comment) {
    return ContainerUtil.exists(PsiTodoSearchHelper.getInstance(comment.getContainingFile().getProject()).findTodoItems(comment.getContainingFile()),
                                todo -> comment.getTextRange().intersects(todo.getTextRange()));
  }

  private static boolean isAfterNewLine(@NotNull PsiElement comment) {
    // Looks only at the immediately preceding sibling node. A comment with no preceding node, or
    // one preceded by something other than whitespace, returns false.
    final ASTNode treePrev = comment.getNode().getTreePrev();
    if (treePrev != null && treePrev.getPsi() instanceof PsiWhiteSpace) {
      return treePrev.textContains('\n');
    }
    return false;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    // Built from this segment's stored start and end offsets.
    return TextRange.create(this);
  }

  @Nullable
  @Override
  public PsiElement getPlace() {
    return null;
  }

  @Override
  public boolean isValid() {
    // Always reports valid, because the offsets are fixed at construction.
    return true;
  }

  @NotNull
  @Override
  public String render() {
    final String startStatementTrimmedText = PhpIntroduceBaseHandler.getTrimmedText(myStartStatement);
    // A multi-statement fragment is shown as the first statement's text followed by "...".
    if (myStartStatement != myEndStatement) {
      return startStatementTrimmedText + "...";
    } else {
      return startStatementTrimmedText;
    }
  }

  @Override
  @Nullable
  public PhpExtractMethodBlockCodeFragment restoreFragment(@NotNull PsiFile file) {
    // Each boundary is looked up at its stored offset with the runtime class of the original
    // element. If any lookup fails, the result is null.
    final PsiElement startElement = PsiTreeUtil.findElementOfClassAtOffset(file, myStartElementOffset, myStartElement.getClass(), false);
    if (startElement == null) return null;

    final Statement startStatement = PsiTreeUtil.findElementOfClassAtOffset(file, myStartStatementOffset, myStartStatement.getClass(), false);
    if (startStatement == null) return null;

    // End offsets are exclusive, so the lookup uses the offset minus one, which is the last
    // character of the element.
    final PsiElement endElement = PsiTreeUtil.findElementOfClassAtOffset(file, myEndOffset - 1, myEndElement.getClass(), false);
    if (endElement == null) return null;

    final Statement endStatement = PsiTreeUtil.findElementOfClassAtOffset(file, myEndStatementOffset - 1, myEndStatement.getClass(), false);
    if (endStatement == null) return null;

    // The scope holder is found again from the restored start statement, so it belongs to the new
    // file.
    PhpScopeHolder scopeHolder = PhpPsiUtil.getParentByCondition(startStatement, PhpScopeHolder.INSTANCE_OF);
    if (scopeHolder == null) return null;

    return new PhpExtractMethodBlockCodeFragment(file, scopeHolder, startElement, endElement, startStatement, endStatement);
  }
}
