package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.formatter.PhpFormatterUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpNamespaceBraceConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves a class out of a file that declares more than one thing; the class text is deleted and a
 * new namespace block holding it is inserted at an offset each subclass picks.
 */
public abstract class PhpMoveClassMultiDeclarationInfo extends PhpMoveClassDeclarationInfo {
  protected PhpPsiElement myScopeHolder;

  public PhpMoveClassMultiDeclarationInfo(@NotNull PhpClass aClass, @Nullable PhpPsiElement scopeHolder) {
    super(aClass, aClass.getFQN());
    myScopeHolder = scopeHolder;
  }

  @Override
  protected PsiElement moveClass(@NotNull Project project,
                                 @NotNull final String namespaceName,
                                 final @NotNull PhpClass phpClass) {
    PsiFile file = phpClass.getContainingFile();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) {
      return null;
    }
    // rules for destination namespace with empty content:
    // 1) if class was in "no namespace" the new namespace should be braced
    // 2) otherwise it should be braced only if the current document already contains braced namespaces
    boolean shouldBrace  = shouldBracedNamespaces(file, namespaceName) || "\\".equals(phpClass.getNamespaceName());
    final String namespaceContent = createNamespaceContent(namespaceName, phpClass, shouldBrace, true);

    // create/modify namespace/group statement
    PsiElement oldGroupStatement = PsiTreeUtil.getStubOrPsiParent(phpClass);

    // The class must have a parent (file or namespace); it is captured before the class is deleted
    // because it is needed afterwards.
    assert oldGroupStatement != null;


    // delete class
    deleteClassWithPhpDoc(phpClass);
    // Deleting the class through PSI leaves the document blocked; it must be unblocked before
    // updateNamespaceContent and the insert below edit the text directly.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
    int offset = updateNamespaceContent(project, document, oldGroupStatement, shouldBrace);
    // A non-positive offset means the subclass chose to skip namespace creation, so nothing is
    // inserted and null is returned.
    if (offset > 0) {
      document.insertString(offset, namespaceContent);
      PsiDocumentManager.getInstance(project).commitDocument(document);
      // Only the inserted range is reformatted, and the document is committed before and after so
      // the reformat and the namespace lookup both see current PSI.
      CodeStyleManager.getInstance(project).reformatText(file, offset, offset + namespaceContent.length());
      PsiDocumentManager.getInstance(project).commitDocument(document);
      return getNamespaceByFqn(file, namespaceName);
    }
    return null;
  }

  /**
   * Check if we need to brace the content before we insert the namespace statement in it.
   * We should brace everything if we move class to namespace {}.
   * We should brace everything if namespaces in the file is already braced.
   *
   * @param file             file containing the class
   * @param newNamespaceName namespace to move the class to
   * @return true if we need to brace all the content
   */
  protected static boolean shouldBracedNamespaces(@NotNull PsiFile file, @NotNull String newNamespaceName) {
    // A move to the global namespace always needs braces, since global code cannot share a file
    // with unbraced namespaces.
    if (PhpLangUtil.isGlobalNamespaceName(newNamespaceName)) {
      return true;
    }
    List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
    boolean hasBracedNamespaces = false;
    for (PhpNamespace namespace : namespaces) {
      if (namespace.isBraced()) {
        hasBracedNamespaces = true;
        break;
      }
    }
    return hasBracedNamespaces;
  }

  /**
   * This is called after the content for the new namespace is created.
   * It is created only from the class text, without any references to the parent (current namespace) or children of the sourceClass.
   *
   * @param project                 project
   * @param document                document
   * @param oldGroupStatement       old group statement (file, or previous namespace)
   * @param shouldBraceNamespaces   if the old file contains braced namespaces
   * @return offset to place the namespace content in the document; "-1" to skip namespace creation
   */
  protected abstract int updateNamespaceContent(@NotNull Project project,
                                                @NotNull Document document,
                                                @NotNull PsiElement oldGroupStatement,
                                                boolean shouldBraceNamespaces);

  /**
   * When we move the class into already existing namespace we just need to find the place to put it and do that.
   */
  public static class MultiNamespaceScopeHolderUsage extends PhpMoveClassMultiDeclarationInfo {

    public MultiNamespaceScopeHolderUsage(@NotNull PhpClass aClass, @Nullable PhpNamespace scopeHolder) {
      super(aClass, scopeHolder);
    }

    @Override
    protected int updateNamespaceContent(@NotNull Project project,
                                         @NotNull Document document,
                                         @NotNull PsiElement oldGroupStatement,
                                         boolean shouldBraceNamespaces) {
      assert myScopeHolder instanceof PhpNamespace;

      PhpNamespace curNamespace = (PhpNamespace)myScopeHolder;

      // No conversion is needed when the namespace is already braced or bracing is not required;
      // the insert goes right before it.
      if (curNamespace.isBraced() || !shouldBraceNamespaces) {
        return getOffset(curNamespace);
      }

      String fqn = curNamespace.getFQN();
      PsiFile file = myScopeHolder.getContainingFile();
      // Bracing rewrites the file and invalidates the PSI, so the namespace is looked up again by
      // its FQN; -1 is returned if it cannot be found.
      PhpNamespaceBraceConverter.braceAllInFile(project, document, file);
      curNamespace = getNamespaceByFqn(file, fqn);
      return curNamespace == null ? -1 : getOffset(curNamespace);
    }

    /**
     * Starts at the namespace, but moves up to a preceding comment (other than the file header) so
     * the new block does not split a comment from the namespace it documents.
     */
    private static int getOffset(@NotNull PhpNamespace curNamespace) {
      int offset = curNamespace.getTextRange().getStartOffset();
      PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(curNamespace, true);
      if (prevSibling instanceof PsiComment && !PhpFormatterUtil.isFileHeader(prevSibling)) {
        offset = Math.min(offset, prevSibling.getTextRange().getStartOffset());
      }
      return offset;
    }
  }

  /**
   * When we move a class declaration that first of the classes in the file the file does not has namespaces.
   * But if we move this class to a already existing namespace we need to put all other files contents to global
   * and braced namespace and the resolve of the global or default namespaces was not affected.
   * <p>
   * It is used when we move a class from a plain file.
   */
  public static class MultiFileScopeHolderUsage extends PhpMoveClassMultiDeclarationInfo {

    public MultiFileScopeHolderUsage(@NotNull PhpClass element, @Nullable PhpPsiElement scopeHolder) {
      super(element, scopeHolder);
    }

    @Override
    protected int updateNamespaceContent(@NotNull Project project,
                                         @NotNull Document document,
                                         @NotNull PsiElement oldGroupStatement,
                                         boolean shouldBraceNamespaces) {
      PsiFile file = oldGroupStatement.getContainingFile();
      // The first element after whitespace, opening tags and anything a namespace cannot precede;
      // the assert holds only while such an element exists in the file.
      PsiElement firstElement = getFirstElementInFile(oldGroupStatement, (PhpClass)getElement());
      assert firstElement != null;
      int offset = firstElement.getTextRange().getStartOffset();

      String openBrace = "namespace {\n\n";
      // move content to the "namespace {}" block
      int lastElementOffset;
      PsiElement lastElement = getLastElementInFile(oldGroupStatement);
      // With no remaining content element the closing brace goes at the end of the document.
      if (lastElement == null) {
        lastElementOffset = document.getTextLength();
      }
      else {
        // The end offset was measured before the opening brace text is inserted at the start, so
        // it is shifted by that text's length; with "namespace {\n\n" (13 chars) an end at 100
        // becomes 113.
        lastElementOffset = lastElement.getTextRange().getEndOffset() + openBrace.length();
      }
      // The opening brace goes in first and the closing brace second, so lastElementOffset must
      // already account for the shift; swapping these two inserts would misplace both.
      document.insertString(offset, openBrace);
      document.insertString(lastElementOffset, "\n}");
      commitAndReformat(project, file, document);
      return offset;
    }

    @Nullable
    private static PsiElement getLastElementInFile(@NotNull final PsiElement groupStatement) {
      PsiElement lastElement = groupStatement.getLastChild();
      // Trailing whitespace and a closing PHP tag are skipped so the closing brace lands inside
      // the PHP code.
      while (lastElement instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(lastElement, PhpTokenTypes.PHP_CLOSING_TAG)) {
        lastElement = lastElement.getPrevSibling();
      }
      return lastElement;
    }

    @Nullable
    private static PsiElement getFirstElementInFile(@NotNull final PsiElement oldGroupStatement, @Nullable final PhpClass phpClass) {
      PsiElement firstElement = oldGroupStatement.getFirstChild();
      // Advances past elements a namespace may not precede; returns null if every child is
      // skipped.
      while (firstElement != null &&
             (firstElement instanceof PsiWhiteSpace ||
              PhpTokenTypes.tsPHP_OPENING_TAGS.contains(firstElement.getNode().getElementType()) ||
              !canInsertNamespaceBefore(firstElement, phpClass))) {
        firstElement = firstElement.getNextSibling();
      }
      PsiElement element = firstElement;
      return element;
    }
  }
}
