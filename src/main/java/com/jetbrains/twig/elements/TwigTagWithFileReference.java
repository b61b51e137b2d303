/*
 * Turns the template file names written in a Twig tag into file references that can be navigated
 * and renamed. findFileNameElements finds the name tokens in one of two ways: every string value
 * of an array literal child, or one quoted string at fixed child positions. getReferences,
 * getNavigationElement, getTextOffset and changeFileName all work from that list. Each name
 * becomes a file reference set whose paths resolve against the "templates" directories of the
 * content roots, falling back to the containing file's directory. The list is rebuilt from the
 * tree on every call.
 */
package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.twig.TwigTokenTypes;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigTagWithFileReference extends TwigCompositeElement {
  public TwigTagWithFileReference(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Drops whitespace so that later code can find tokens by index however the tag is spaced.
   */
  private static PsiElement[] getNonWhitespaceChildren(@NotNull PsiElement element) {
    List<PsiElement> result = new LinkedList<>();
    for (PsiElement firstChild = element.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
      if (!(firstChild instanceof PsiWhiteSpace)) {
        result.add(firstChild);
      }
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /**
   * A value with no STRING_TEXT child yields null, and the caller filters it out.
   */
  private static @Nullable PsiElement extractStringText(@NotNull TwigArrayValue arrayValue) {
    for (PsiElement nextSibling = arrayValue.getFirstChild(); nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
      if (nextSibling.getNode().getElementType() == TwigTokenTypes.STRING_TEXT) {
        return nextSibling;
      }
    }
    return null;
  }

  private static @Nullable PsiElement getNextSiblingIgnoreWhiteSpace(@NotNull PsiElement element) {
    for (PsiElement nextSibling = element.getNextSibling(); nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
      if (!(nextSibling instanceof PsiWhiteSpace)) {
        return nextSibling;
      }
    }
    return null;
  }

  /**
   * The array form takes priority: if an array literal child exists, the quoted form is never
   * tried, even when the array yields no names.
   */
  protected Collection<PsiElement> findFileNameElements() {
    TwigArrayLiteral arrayLiteral = PsiTreeUtil.getChildOfType(this, TwigArrayLiteral.class);
    if (arrayLiteral != null) {
      return extractFileNamesFromArrayLiteral(arrayLiteral);
    }
    PsiElement fileNameFromStringText = extractNameElementFromStringText();
    if (fileNameFromStringText != null) {
      return List.of(fileNameFromStringText);
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Names count only when the first non-whitespace token after the array closes the name part.
   * Non-string values are skipped, so an array mixing strings and other values yields only the
   * strings.
   */
  private static Collection<PsiElement> extractFileNamesFromArrayLiteral(@NotNull TwigArrayLiteral arrayLiteral) {
    PsiElement nextSibling = getNextSiblingIgnoreWhiteSpace(arrayLiteral);
    if (nextSibling == null) {
      return ContainerUtil.emptyList();
    }
    IElementType tokenType = nextSibling.getNode().getElementType();
    if (!isFileNamesPartFinished(tokenType)) {
      return ContainerUtil.emptyList();
    }
    return arrayLiteral.getArrayValues().stream().map(TwigTagWithFileReference::extractStringText).filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  /**
   * The name part counts as finished when it is followed by the block end, an identifier or the
   * with keyword. Any other token makes both forms yield nothing.
   */
  private static boolean isFileNamesPartFinished(IElementType tokenType) {
    return tokenType == TwigTokenTypes.STATEMENT_BLOCK_END || tokenType == TwigTokenTypes.IDENTIFIER
           || tokenType == TwigTokenTypes.WITH_KEYWORD;
  }

  protected @Nullable PsiElement extractNameElementFromStringText() {
    PsiElement[] children = getNonWhitespaceChildren(this);
    // At least six tokens are needed: quotes at indices 2 and 4, text at 3, and the closing token
    // at 5.
    if (children.length < 6) {
      return null;
    }
    // The file name is expected as a quoted string at positions 2..4, followed by a terminating token
    IElementType startQuote = children[2].getNode().getElementType();
    IElementType endQuote = children[4].getNode().getElementType();
    if (startQuote != endQuote) {
      return null;
    }
    if (startQuote != TwigTokenTypes.DOUBLE_QUOTE && startQuote != TwigTokenTypes.SINGLE_QUOTE) {
      return null;
    }
    if (!isFileNamesPartFinished(children[5].getNode().getElementType())) {
      return null;
    }
    return children[3];
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Builds one reference set per name and flattens the results, so a three-name array
    // contributes the references of all three. A tag with no names returns an empty array.
    return findFileNameElements().stream().map(e -> new TwigFileReferenceSet(this, e)).flatMap(s -> Arrays.stream(s.getAllReferences()))
        .toArray(PsiReference[]::new);
  }

  static class TwigFileReferenceSet extends FileReferenceSet {

    TwigFileReferenceSet(@NotNull PsiElement refElement, @NotNull PsiElement pathElement) {
      // The offset of the path element in this tag is passed so that reference ranges line up with
      // the name inside this tag; case sensitivity follows the host file system.
      super(FileUtil.toSystemIndependentName(pathElement.getText()), refElement,
            pathElement.getTextRange().getStartOffset() - refElement.getTextRange().getStartOffset(), null,
            SystemInfo.isFileSystemCaseSensitive,
            true);
      // Resolve against "templates" directories of content roots, falling back to the file's own directory
      addCustomization(FileReferenceSet.DEFAULT_PATH_EVALUATOR_OPTION, (item) -> {
        PsiFile file = item;
        ProjectRootManager projectRootManager = ProjectRootManager.getInstance(refElement.getProject());
        // A content root contributes only if it has a direct child named templates that maps to a
        // PSI directory.
        List<PsiFileSystemItem> templatedDirectories =
          Arrays.stream(projectRootManager.getContentRoots())
            .map(r -> r.findChild("templates")).filter(Objects::nonNull)
            .map(v -> refElement.getManager().findDirectory(v)).filter(Objects::nonNull).collect(Collectors.toList());
        return templatedDirectories.isEmpty() ? Collections.singleton(file.getParent()) : templatedDirectories;
      });
    }
  }

  @Override
  public int getTextOffset() {
    // Places the offset on the first file name, or on the tag's own start when the tag has no
    // names.
    PsiElement element = getNavigationElement();
    return element.getTextRange().getStartOffset();
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    Collection<PsiElement> fileNameElements = findFileNameElements();
    if (!fileNameElements.isEmpty()) {
      PsiElement element = fileNameElements.iterator().next();
      return element;
    }
    else {
      return this;
    }
  }

  /**
   * The range is compared with absolute text ranges, so it must be given in file offsets. Every
   * name element that contains it is replaced.
   */
  public void changeFileName(String newName, @NotNull TextRange range) {
    findFileNameElements().stream()
      .filter(e -> e.getTextRange().contains(range))
      .forEach(e -> {
          // Builds a block tag snippet around the new name and asks for its STRING_TEXT token. If
          // none comes back, the old element is left as it is.
          PsiElement newNameElement =
            TwigElementFactory.createPsiElement(getProject(), "{% block '" + newName + "' %}", TwigTokenTypes.STRING_TEXT);
          if (newNameElement != null) {
            e.replace(newNameElement);
          }
        }
      );
  }
}
