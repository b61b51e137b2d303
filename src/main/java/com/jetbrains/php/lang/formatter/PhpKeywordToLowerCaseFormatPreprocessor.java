/*
 * Before formatting, lower-cases PHP keywords, cast operators and scalar type names inside the
 * range being formatted when the LOWER_CASE_KEYWORDS setting is on. process first checks that the
 * element belongs to a standalone PHP file and finds its document. It then walks the leaves
 * breadth-first and collects the ranges of qualifying tokens that contain an upper-case letter and
 * lie wholly inside the range. Finally it rewrites those ranges in the document in offset order
 * and commits. The helper predicates decide which tokens qualify, and getTextRangeForToken widens
 * a yield that is followed by from.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.TreeTraversal;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpLanguageConstruct;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class PhpKeywordToLowerCaseFormatPreprocessor implements PreFormatProcessor {
  /**
   * Case-insensitive map from a type name to the lowest language level at which it is lowered; a
   * name missing from the map is never lowered as a type. For example, "Iterable" under level 7.0
   * needs 7.1 and is left alone.
   */
  private static final Map<String, PhpLanguageLevel> TYPES = CollectionFactory.createCaseInsensitiveStringMap(Map.ofEntries(
    Map.entry("array", PhpLanguageLevel.PHP530),
    Map.entry("callable", PhpLanguageLevel.PHP540),

    Map.entry("int", PhpLanguageLevel.PHP700),
    Map.entry("string", PhpLanguageLevel.PHP700),
    Map.entry("float", PhpLanguageLevel.PHP700),
    Map.entry("bool", PhpLanguageLevel.PHP700),
    Map.entry("void", PhpLanguageLevel.PHP700),
    Map.entry("never", PhpLanguageLevel.PHP810),
    Map.entry("iterable", PhpLanguageLevel.PHP710),

    Map.entry("object", PhpLanguageLevel.PHP720),

    Map.entry("false", PhpLanguageLevel.PHP800),
    Map.entry("null", PhpLanguageLevel.PHP800)
  ));
  /**
   * Token types that can spell a type name: plain identifiers plus the array and callable
   * keywords.
   */
  private static final @NotNull TokenSet tsAPPLICABLE_TYPES = TokenSet.create(PhpTokenTypes.IDENTIFIER, PhpTokenTypes.kwARRAY, PhpTokenTypes.kwCALLABLE);

  @Override
  public @NotNull TextRange process(@NotNull ASTNode element, @NotNull TextRange range) {
    PsiElement psiElement = element.getPsi();
    if (psiElement == null || !psiElement.isValid()) return range;

    PsiFile file = psiElement.getContainingFile();
    // Skips files whose base language is not PHP and files with a context, such as fragments
    // injected into another file.
    if (!(file instanceof PhpFile) || file.getViewProvider().getBaseLanguage() != PhpLanguage.INSTANCE || file.getContext() != null) {
      return range;
    }
    PhpCodeStyleSettings phpCodeStyleSettings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);
    if (!phpCodeStyleSettings.LOWER_CASE_KEYWORDS) {
      return range;
    }

    final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(psiElement.getProject());
    // Physical files take their document from the document manager, and non-physical ones take it
    // from their view provider.
    final Document document = file.isPhysical() ? documentManager.getDocument(file) : file.getViewProvider().getDocument();
    if (document == null) return range;

    // Pending PSI-driven document operations must finish and the document must be unblocked before
    // the direct replaceString calls below.
    documentManager.doPostponedOperationsAndUnblockDocument(document);

    final List<TextRange> rangesToProcess = new SmartList<>();
    // Ranges are only collected during the traversal and replaced afterwards, so the tree is not
    // edited while it is being walked.
    SyntaxTraverser.psiTraverser(psiElement).traverse(TreeTraversal.LEAVES_BFS).forEach(token -> {
      if (isApplicableKeyword(token) || isApplicableType(token)) {
        if (!isInComment(token)) {
          TextRange textRange = getTextRangeForToken(token);
          // A token that reaches past the range is skipped whole, including a widened yield-from
          // span whose from lies outside.
          if (!range.contains(textRange)) return;

          String text = token.getText();
          if (StringUtil.hasUpperCaseChar(text)) {
            rangesToProcess.add(textRange);
          }
        }
      }
    });

    if (!rangesToProcess.isEmpty()) {
      // Sorting by start offset applies the replacements from left to right.
      rangesToProcess.sort(Comparator.comparingInt(TextRange::getStartOffset));
      rangesToProcess.forEach(it -> document.replaceString(
        it.getStartOffset(), it.getEndOffset(), StringUtil.toLowerCase(document.getText(it))));
      // Committing brings the PSI back in line with the edited text before formatting goes on.
      documentManager.commitDocument(document);
    }

    return range;
  }

  private static @NotNull TextRange getTextRangeForToken(@NotNull PsiElement token) {
    TextRange result = token.getTextRange();
    // For "Yield  From" at offsets 10 to 21, when yield is the first child of its PhpYield and a
    // from token exists, the range becomes 10 to 21, covering both words and the whitespace
    // between them.
    if (PhpPsiUtil.isOfType(token, PhpTokenTypes.kwYIELD)) {
      if (token.getParent() instanceof PhpYield yield) {
        LeafPsiElement from = PhpYieldImpl.getFrom(yield);
        if (from != null && token.equals(token.getParent().getFirstChild())) {
          result = TextRange.create(token.getTextRange().getStartOffset(), from.getTextRange().getEndOffset());
        }
      }
    }
    return result;
  }

  /**
   * Keyword tokens, or the contextual readonly keyword, qualify unless they are the name node of
   * their reference or named element, such as a method whose name is a keyword; references that
   * are language constructs are still lowered.
   */
  private static boolean isApplicableKeyword(@NotNull PsiElement element) {
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.tsKEYWORDS) ||
        PhpAnnotatorVisitor.isReadonlyKeyword(element.getProject(), element.getNode())) {
      PsiElement parent = element.getParent();
      if (parent instanceof PhpReference && !(parent instanceof PhpLanguageConstruct)) {
        return !element.getNode().equals(((PhpReference)parent).getNameNode());
      }
      else if (parent instanceof PhpNamedElement) {
        return !element.getNode().equals(((PhpNamedElement)parent).getNameNode());
      }
      return true;
    }
    return false;
  }

  private static boolean isApplicableType(@NotNull PsiElement element) {
    // Cast operators always qualify, for example (INT).
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.tsCAST_OPS)) {
      return true;
    }

    if (PhpPsiUtil.isOfType(element, tsAPPLICABLE_TYPES)) {
      // Type-like tokens count only as a class reference directly inside a type declaration.
      final var parent = ObjectUtils.tryCast(element.getParent(), ClassReference.class);
      if (parent == null) return false;
      // Don't do anything with `\int()` function or `$x::int()` static method.
      if (!(parent.getParent() instanceof PhpTypeDeclaration)) return false;

      final var currentLevel = PhpProjectConfigurationFacade.getInstance(element.getProject()).getLanguageLevel();
      final var requiredLevel = TYPES.get(element.getText());
      // For "Never" under level 8.0, the required level is 8.1, so the token is not lowered.
      return requiredLevel != null && currentLevel.isAtLeast(requiredLevel);
    }

    return false;
  }

  /**
   * Looks only for an enclosing PhpDoc comment among the token's ancestors.
   */
  private static boolean isInComment(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF) != null;
  }
}
