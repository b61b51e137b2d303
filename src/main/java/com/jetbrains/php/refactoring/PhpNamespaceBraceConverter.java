/*
 * Rewrites each PHP namespace that is not braced into braced form by editing the document text,
 * then reformats the edited spans. Namespaces are found through the PSI, but edits go to the
 * Document with no commit in between. PSI offsets therefore stay at their pre-edit values, so a
 * running offset of the characters inserted so far is added to every position. For each namespace
 * the semicolon becomes an opening brace, and a closing brace goes after the body or next to a
 * trailing closing PHP tag. The document is then committed, the recorded ranges are reformatted,
 * and indentation is adjusted across the file.
 */
package com.jetbrains.php.refactoring;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceBraceConverter {

  /**
   * Replaces the one-character semicolon, so each use moves later text right by one.
   */
  private static final String OPEN_BRACE = " {";
  private static final String CLOSE_BRACE = "}";
  private static final String OPEN_PHP_TAG = "<?php";
  private static final String CLOSE_PHP_TAG = "?>";
  /**
   * Used when the body ends outside PHP mode, so PHP is reopened to hold the brace and then closed
   * again.
   */
  private static final String CLOSE_BRACE_IN_PHP_TAG = "<?php } ?>";

  /**
   * Does nothing when the document manager has no document for the file.
   */
  public static void braceAllInFile(@NotNull Project project, @NotNull PsiFile file) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document != null) {
      braceAllInFile(project, document, file);
    }
  }

  public static void braceAllInFile(@NotNull Project project, @NotNull Document document, @NotNull PsiFile file)
    throws IncorrectOperationException {

    List<TextRange> rangesToFormat = new ArrayList<>();
    // Total length added by earlier edits; it is added to each stale PSI offset before text is
    // touched.
    int offset = 0;
    List<PhpNamespace> namespaces = getAllNamespaces(file);
    if (namespaces.isEmpty()) {
      return;
    }

    for (int i = 0; i < namespaces.size(); i++) {
      // Already braced namespaces are skipped and leave the running offset unchanged.
      if (!namespaces.get(i).isBraced()) {
        offset = braceNamespace(document, offset, namespaces, i, rangesToFormat);
      }
    }
    PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
    // Commit first so the reformatter works on PSI that matches the edited text; the ranges were
    // recorded in post-edit coordinates.
    psiDocumentManager.commitDocument(document);
    CodeStyleManager.getInstance(project).reformatText(file, rangesToFormat);
    psiDocumentManager.commitDocument(document); // apply formatting
    TextRange range = file.getTextRange();
    // Indentation is adjusted over the file's whole text range, not only over the recorded ranges.
    CodeStyleManager.getInstance(project).adjustLineIndent(file, range);
  }

  @NotNull
  public static List<PhpNamespace> getAllNamespaces(@NotNull PsiFile file) {
    // Looks for namespaces among the children of the file's first group statement, or of the
    // file's first child if there is no group statement; an empty file gives an empty list.
    PsiElement element = PhpPsiUtil.getChildByCondition(file, GroupStatement.INSTANCEOF);
    if (element == null) {
      PsiElement[] children = file.getChildren();
      element = children.length > 0 ? children[0] : null;
    }

    if (element == null) {
      return Collections.emptyList();
    }

    return PhpPsiUtil.getChildren(element, PhpNamespace.INSTANCEOF);
  }

  private static int braceNamespace(@NotNull Document document,
                                    int globalOffset,
                                    @NotNull List<PhpNamespace> namespaceList,
                                    int i,
                                    @NotNull Collection<TextRange> rangesToFormat) {
    PhpNamespace namespace = namespaceList.get(i);
    ASTNode semicolonNode = namespace.getNode().findChildByType(PhpTokenTypes.opSEMICOLON);
    if (semicolonNode != null) {
      ASTNode leftSibling = semicolonNode.getTreePrev();

      // The node's start offset is its pre-edit position, hence the added shift.
      int offset = semicolonNode.getStartOffset() + globalOffset;
      int startRange = leftSibling != null ? leftSibling.getStartOffset() + globalOffset : offset;

      // Example: with a shift of 0 and the semicolon at 15, characters 15 to 16 become " {", later
      // text moves by 1, and the format range ends at 17.
      document.replaceString(offset, offset + 1, OPEN_BRACE);
      globalOffset += OPEN_BRACE.length() - 1;

      int endRange = offset + OPEN_BRACE.length();
      rangesToFormat.add(new TextRange(startRange, endRange));
    }

    GroupStatement groupStatement = namespace.getStatements();
    if (groupStatement != null) {
      PsiElement[] elements = PsiTreeUtil.getChildrenOfType(groupStatement, PsiElement.class);
      // The body's children decide where the closing brace goes, based on a trailing closing tag.
      int pos = phpClosingTagPosition(elements);
      if (pos > -1) {
        if (pos == elements.length - 1) {
          // Tag is the last child: subtracting its length puts the brace just before "?>", and
          // adding it back restores the running offset. With a shift of 1, "}" goes at end-2+1 and
          // the call returns 1-2+1=0, and 0+2=2 is the new shift.
          globalOffset = closeNamespaceAndOffset(document, elements[pos], CLOSE_BRACE, globalOffset - CLOSE_PHP_TAG.length(), rangesToFormat)
                         + CLOSE_PHP_TAG.length();
        }
        else {
          // The closing tag, or an echo before it, is not last, so the body ends outside PHP and
          // the brace is wrapped in its own tags after the namespace.
          globalOffset = closeNamespaceAndOffset(document, namespace, CLOSE_BRACE_IN_PHP_TAG, globalOffset, rangesToFormat);
        }
      }
      else {
        globalOffset = closeNamespaceAndOffset(document, namespace, CLOSE_BRACE, globalOffset, rangesToFormat);
      }
    }
    else {
      globalOffset = closeNamespaceAndOffset(document, namespace, CLOSE_BRACE, globalOffset, rangesToFormat);
    }

    return globalOffset;
  }

  private static int closeNamespaceAndOffset(@NotNull Document document,
                                             @NotNull PsiElement lastElement,
                                             @NotNull String toInsert,
                                             int globalOffset,
                                             @NotNull Collection<TextRange> rangesToFormat) {
    // Insert position is the element's pre-edit end plus the accumulated shift.
    document.insertString(lastElement.getTextRange().getEndOffset() + globalOffset, toInsert);

    int begin = lastElement.getTextRange().getEndOffset() + globalOffset;
    PsiElement nextSibling = lastElement.getNextSibling();
    // The format range covers the inserted text and, when there is a next sibling, runs on to that
    // sibling's end, moved by the insert length.
    int end = nextSibling != null ? nextSibling.getTextRange().getEndOffset() + globalOffset + toInsert.length() : begin + toInsert.length();
    rangesToFormat.add(new TextRange(begin, end));
    // Callers use the return value as the new running offset.
    return globalOffset + toInsert.length();
  }

  /**
   * Returns the index where a trailing closing-tag section starts, or -1. If the last element is
   * "?>", its index is returned, or the index before it when that element is an echo. If the
   * second to last is "?>", that index is returned, and a lone "?>" gives 0. Null, empty or no tag
   * gives -1.
   */
  public static int phpClosingTagPosition(PsiElement[] elements) {
    if (elements == null || elements.length == 0) {
      return -1;
    }
    int length = elements.length;
    if (elements.length > 1) {
      if (PhpPsiUtil.isOfType(elements[length - 1], PhpTokenTypes.PHP_CLOSING_TAG)) {
        if(PhpPsiUtil.isOfType(elements[length - 2], PhpElementTypes.ECHO)) {
          return length - 2;
        }
        return length - 1;
      }
      if (PhpPsiUtil.isOfType(elements[length - 2], PhpTokenTypes.PHP_CLOSING_TAG)) {
        return length - 2;
      }
    }
    if (elements.length == 1 && PhpPsiUtil.isOfType(elements[0], PhpTokenTypes.PHP_CLOSING_TAG)) {
      return 0;
    }
    return -1;
  }

}
