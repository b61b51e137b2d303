/*
 * Gives identifiers and variables inside PHPDoc reference elements references to the PHP
 * declarations they resolve to. The contributor registers a provider for PhpDocRef elements. For
 * each matching child token, the provider asks PhpDocLinkResolver to resolve it against the ref's
 * full text and wraps each result in a PhpDocElementReference. When the ref contains a static
 * token, results are filtered by position: a token just before that token keeps only class
 * results, and a token just after it keeps only member results. Each reference covers a single
 * token but is anchored on the enclosing ref.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.documentation.PhpDocLinkResolver;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.tags.PhpUnitCoversTagParser;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpDocRefReferenceContributor extends PsiReferenceContributor {
  private static class PhpDocRefReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement docRef, @NotNull ProcessingContext context) {
      List<PsiReference> references = new SmartList<>();
      // A static token anywhere among the ref's children switches on position-based filtering;
      // without one, every resolve result is kept for every token.
      PsiElement staticKeyword = PhpPsiUtil.getChildOfType(docRef, PhpDocTokenTypes.DOC_STATIC);
      boolean inlineLink = staticKeyword != null;

      for (PsiElement element = docRef.getFirstChild(); element != null; element = element.getNextSibling()) {
        if (PhpPsiUtil
          .isOfType(element, PhpDocTokenTypes.DOC_IDENTIFIER, PhpDocTokenTypes.DOC_VARIABLE)) {
          // For example, with Foo, then the static token, then bar: Foo is followed by the static
          // token and keeps only class results, and bar is preceded by it and keeps only member
          // results. A token with neither neighbour keeps all results, even in link form.
          boolean isClassReference = inlineLink && PhpPsiUtil.isOfType(element.getNextSibling(), PhpDocTokenTypes.DOC_STATIC);
          boolean isMemberReference = inlineLink && PhpPsiUtil.isOfType(getPrevSiblingIgnoringPhpUnitTokens(element), PhpDocTokenTypes.DOC_STATIC);
          // Each token is resolved on its own against the whole ref text, and each result becomes
          // a separate reference, so one token can carry several.
          for (PhpDocLinkResolver.Result result : PhpDocLinkResolver.resolve(docRef.getText(), element)) {
            if (isClassReference) {
              PhpClass phpClass = result.getPhpClass();
              if (phpClass != null) {
                references.add(new PhpDocElementReference(element, phpClass));
              }
            }
            else if (isMemberReference) {
              PhpClassMember member = result.getMember();
              if (member != null) {
                references.add(new PhpDocElementReference(element, member));
              }
            }
            else {
              references.add(new PhpDocElementReference(element, result.getElement()));
            }
          }
        }
      }

      // When nothing resolved, the shared empty array is returned instead of a new one.
      return references.isEmpty() ? PsiReference.EMPTY_ARRAY : references.toArray(PsiReference.EMPTY_ARRAY);
    }
  }

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PhpDocRef.class), new PhpDocRefReferenceProvider());
  }

  /**
   * Walks backwards from the given token past every sibling that PhpUnitCoversTagParser accepts as
   * a PhpUnit ref identifier token, and returns the first sibling it rejects. It returns null if
   * the start of the parent is reached. The starting token itself is never tested.
   */
  private static PsiElement getPrevSiblingIgnoringPhpUnitTokens(PsiElement leaf) {
    while (leaf != null) {
      leaf = leaf.getPrevSibling();
      if (leaf == null ||
          !PhpUnitCoversTagParser.isAllowedPhpUnitRefIdentifierToken(PsiUtilCore.getElementType(leaf), leaf.getText())) break;
    }
    return leaf;
  }

  /**
   * Reference from one token of a PHPDoc ref to a target fixed at creation; nothing is re-resolved
   * later.
   */
  public static final class PhpDocElementReference implements PsiReference {
    private final PsiElement myElement;
    private final PsiElement myResult;

    private PhpDocElementReference(@NotNull PsiElement element, @NotNull PsiElement result) {
      myElement = element;
      myResult = result;
    }

    @NotNull
    @Override
    public PsiElement getElement() {
      // The reference is reported on the parent ref, the element the provider was registered for,
      // so the range below is relative to that parent.
      return myElement.getParent();
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
      int startOffset = myElement.getStartOffsetInParent();
      // A token starting 4 characters into the ref with length 3 gives the range 4 to 7.
      return new TextRange(startOffset, startOffset + myElement.getTextLength());
    }

    @NotNull
    @Override
    public PsiElement resolve() {
      return myResult;
    }

    @NotNull
    @Override
    public String getCanonicalText() {
      // Named targets give their fully qualified name; any other target falls back to the full
      // text of the enclosing ref.
      return myResult instanceof PhpNamedElement ? ((PhpNamedElement)myResult).getFQN() : myElement.getParent().getText();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
      // Rename parses the new name into a throwaway PhpDocRef and swaps in its child of the same
      // token type. Variable tokens get a "$" prefix so the parse produces a variable token again:
      // renaming to count parses "$count". If no such child appears, the original token is
      // returned unchanged.
      IElementType elementType = myElement.getNode().getElementType();
      String s = elementType == PhpDocTokenTypes.DOC_VARIABLE ? "$" + newElementName : newElementName;
      PhpDocRef phpDocRef = PhpPsiElementFactory.createPhpDocRef(myElement.getProject(), s);
      PsiElement newElement = PhpPsiUtil.getChildOfType(phpDocRef, elementType);
      return newElement != null ? myElement.replace(newElement) : myElement;
    }
  
  
    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      throw new UnsupportedOperationException();
    }
  
  
    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
      // Identity comparison: only the exact PSI instance stored at creation counts as a match.
      return myResult == element;
    }

  
    @Override
    public boolean isSoft() {
      // The reference is always hard.
      return false;
    }
  }
}
