/*
 * Before formatting a PHP range, inserts braces around unbraced bodies of if, elseif, else, for,
 * foreach, while and do-while when the common PHP settings force braces always or for multi-line
 * statements. process runs a BraceEnforcementVisitor that walks the PSI, inserts text straight
 * into the Document and counts the characters in myDelta. It commits the document if anything was
 * inserted and returns the range grown by that count.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.While;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpBraceEnforcementPreprocessor implements PreFormatProcessor {
  @Override
  @NotNull
  public TextRange process(@NotNull ASTNode element, @NotNull TextRange range) {
    final PsiElement psiElement = element.getPsi();
    if (psiElement.isValid() && psiElement.getContainingFile().getFileType() == PhpFileType.INSTANCE) {
      return new BraceEnforcementVisitor(element.getPsi(), range).processTree();
    }
    return range;
  }

  /**
   * Create one per call, because myDelta grows during the walk and is never reset.
   */
  private static class BraceEnforcementVisitor extends PsiRecursiveElementVisitor {
    @NotNull private final TextRange myRange;
    @NotNull private final PsiElement myElement;
    /**
     * Null when the element was invalid or the file has no document; processTree then edits
     * nothing, so the null mySettings is never read.
     */
    @Nullable private Document myDocument;
    private CommonCodeStyleSettings mySettings;
    /**
     * Characters inserted so far. PSI is not reparsed until commit, so a PSI offset plus myDelta
     * is the document offset for elements visited later.
     */
    private int myDelta;

    private Project myProject;

    BraceEnforcementVisitor(@NotNull PsiElement element, @NotNull final TextRange range) {
      myRange = range;
      myElement = element;

      if (myElement.isValid()) {
        myProject = myElement.getProject();
        final PsiFile file = myElement.getContainingFile();
        mySettings = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE);

        final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
        myDocument = documentManager.getDocument(file);
      }
    }

    public TextRange processTree() {
      if (myDocument != null && !PhpArrayStylePreprocessor.isReadOnly(myRange, myDocument, myProject)) {
        myElement.accept(this);
        // The commit reparses so later formatting sees the braces; it is skipped when nothing was
        // inserted.
        if (myDelta > 0) {
          final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(myProject);
          documentManager.commitDocument(myDocument);
        }
      }
      // grown extends only the end: two braced bodies give myDelta 4, so a range 0 to 50 becomes 0
      // to 54.
      return myRange.grown(myDelta);
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Elements reaching outside the range are not braced, though super still visits their
      // children.
      if (myRange.contains(element.getTextRange())) {
        if (
          (
            (
              (element instanceof If || element instanceof ElseIf || isElseWithoutIf(element)) &&
              shouldEnforceBraces(element, mySettings.IF_BRACE_FORCE)
            ) ||
            ((element instanceof For || element instanceof ForeachStatement) && shouldEnforceBraces(element, mySettings.FOR_BRACE_FORCE)) ||
            (element instanceof While && shouldEnforceBraces(element, mySettings.WHILE_BRACE_FORCE)) ||
            (element instanceof DoWhile && shouldEnforceBraces(element, mySettings.DOWHILE_BRACE_FORCE))
          )
        ) {
          final Statement blockCandidate = getBlockCandidate((Statement)element);
          if (blockCandidate != null && canBeEnclosedInBraces(blockCandidate)) {
            encloseInBraces(blockCandidate);
            // The body was already walked in encloseInBraces, so only the other children are
            // visited here.
            processChildrenWithout(element, blockCandidate);
            return;
          }
        }
      }

      super.visitElement(element);
    }

    private void processChildrenWithout(@NotNull PsiElement element, @NotNull final PsiElement except) {
      PsiElement child = element.getFirstChild();
      while (child != null) {
        if (child != except) {
          child.accept(this);
        }
        child = child.getNextSibling();
      }
    }

    private void encloseInBraces(@NotNull final Statement blockToEnclose) {
      assert myDocument != null;

      final TextRange range = getTextRangeToEnclose(blockToEnclose);
      // With myDelta 0 and a body at 10 to 20, '{' goes to 10 and '}' to 21; the extra 1 covers
      // the '{' just inserted.
      final int startOffset = range.getStartOffset() + myDelta;
      myDocument.insertString(startOffset, "{");

      final int endOffset = range.getEndOffset() + myDelta;
      myDocument.insertString(endOffset + 1, "}");
      myDelta++;
      // Nested bodies are walked with only '{' counted, since their text lies before '}'; the
      // second increment serves later siblings.
      blockToEnclose.accept(this);
      myDelta++;
    }

    private static TextRange getTextRangeToEnclose(@NotNull Statement blockToEnclose) {
      // The global keyword is a preceding sibling, past at most one whitespace node, so the range
      // starts there to enclose the whole statement.
      if (blockToEnclose instanceof Global) {
        PsiElement prev = blockToEnclose.getPrevSibling();
        if (prev instanceof PsiWhiteSpace) {
          prev = prev.getPrevSibling();
        }
        if (prev != null && prev.getNode().getElementType() == PhpTokenTypes.kwGLOBAL) {
          return new TextRange(prev.getTextRange().getStartOffset(), blockToEnclose.getTextRange().getEndOffset());
        }
      }
      return blockToEnclose.getTextRange();
    }

    /**
     * True when the body ends in a semicolon or group statement, or in a statement that
     * recursively does; otherwise, including no children, it stays unbraced.
     */
    private static boolean canBeEnclosedInBraces(@NotNull final Statement statement) {
      final PsiElement last = statement.getLastChild();

      if (last != null) {
        if (PhpPsiUtil.isOfType(last, PhpTokenTypes.opSEMICOLON)) {
          return true;
        }
        if (last instanceof GroupStatement) {
          return true;
        }
        if (last instanceof Statement) {
          return canBeEnclosedInBraces((Statement)last);
        }
      }

      return false;
    }

    /**
     * && binds tighter than ||, so a newline matters only under the multi-line option; other
     * option values give false.
     */
    private static boolean shouldEnforceBraces(@NotNull PsiElement element, int option) {
      return
        option == CommonCodeStyleSettings.FORCE_BRACES_ALWAYS ||
        option == CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE &&
        element.textContains('\n');
    }

    /**
     * A plain else is braced; an else whose body is an if is braced only with
     * SPECIAL_ELSE_IF_TREATMENT off, which wraps that if.
     */
    private boolean isElseWithoutIf(@NotNull PsiElement element) {
      if (element instanceof Else) {
        PsiElement lastChild = element.getLastChild();
        // `Else + If` is done by `ElseIf`
        return !(lastChild instanceof If) || !mySettings.SPECIAL_ELSE_IF_TREATMENT;
      }
      return false;
    }

    @Nullable
    private static Statement getBlockCandidate(@NotNull Statement parent) {
      // Scans backwards to the last statement that is not an else or elseif branch, so an if with
      // trailing branches yields its own body.
      PsiElement body = parent.getLastChild();

      while (body != null) {
        if (body instanceof Statement && !(body instanceof Else) && !(body instanceof ElseIf)) break;
        body = body.getPrevSibling();
      }

      if (body instanceof Statement && !isBraced((Statement)body) && !isAltSyntax((Statement)body)) {
        return (Statement)body;
      }

      return null;
    }

    private static boolean isBraced(@NotNull final Statement body) {
      // A childless statement counts as braced and is never enclosed.
      final PsiElement firstChild = body.getFirstChild();
      if (firstChild != null && !PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.chLBRACE)) {
        return false;
      }

      return true;
    }

    private static boolean isAltSyntax(@NotNull final Statement body) {
      if (body instanceof GroupStatement) {
        // A colon before the group statement marks the colon form, as in if (...): ... endif;,
        // which is not braced.
        final PsiElement colon = PhpPsiUtil.findPrevSiblingOfAnyType(body, PhpTokenTypes.opCOLON);
        if (colon != null) {
          return true;
        }
      }

      return false;
    }
  }
}
