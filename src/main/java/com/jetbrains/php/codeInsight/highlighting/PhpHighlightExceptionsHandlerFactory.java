/*
 * Chooses which exception throw sites to highlight from the caret position and returns a
 * configured PhpHighlightExceptionsHandler, or null. On try, every throw site in the try block
 * qualifies. On catch, only sites matching that clause's types qualify, minus those already caught
 * by earlier clauses of the same try. On the name of a @throws tag in a doc comment placed right
 * before a function, the sites in the function body that match the tag's types qualify. If any
 * element along the way is missing or the collected type is ambiguous, no handler is created.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactoryBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.stream.Collector;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightExceptionsHandlerFactory extends HighlightUsagesHandlerFactoryBase {
  /**
   * Merges the collected elements into one PhpType through its builder; the union does not depend
   * on order, hence UNORDERED.
   */
  private static final Collector<PsiElement, PhpType.PhpTypeBuilder, PhpType> PHP_TYPE_COLLECTOR =
    Collector.of(PhpType.PhpTypeBuilder::new, PhpType.PhpTypeBuilder::add, PhpType.PhpTypeBuilder::merge, PhpType.PhpTypeBuilder::build,
                 Collector.Characteristics.UNORDERED);

  @Nullable
  @Override
  public HighlightUsagesHandlerBase createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file, @NotNull PsiElement target) {
    if (PhpPsiUtil.isOfType(target, PhpTokenTypes.kwTRY, PhpTokenTypes.kwCATCH)) {
      final Try tryStatement = (Try)PhpPsiUtil.getParentByCondition(target, Try.class::isInstance);
      if (tryStatement != null) {
        // A try with no block gives no handler.
        final Statement tryBlock = tryStatement.getStatement();
        if (tryBlock != null) {
          if (PhpPsiUtil.isOfType(target, PhpTokenTypes.kwTRY)) {
            // A try keyword has no types to match or exclude, so both sets are empty.
            return new PhpHighlightExceptionsHandler(editor, file, target, tryBlock, PhpType.EMPTY, PhpType.EMPTY);
          }
          else if (PhpPsiUtil.isOfType(target, PhpTokenTypes.kwCATCH)) {
            final Catch currentCatch = (Catch)PhpPsiUtil.getParentByCondition(target, Catch.INSTANCEOF);
            if (currentCatch != null) {
              // Each catch type reference is resolved to its declaration before being merged into
              // the caught type.
              final PhpType exceptions = currentCatch.getExceptionTypes().stream().map(PsiReference::resolve).collect(PHP_TYPE_COLLECTOR);
              if (!exceptions.isAmbiguous()) {
                // takeWhile stops at the current clause, so with clauses A, B and C and the caret
                // on C, the exclusion set holds the types of A and B.
                final StreamEx<Catch> catches = StreamEx.of(tryStatement.getCatchClauses());
                // exceptions already caught by the preceding catch clauses are not highlighted
                final PhpType exceptionsToFilter = catches
                  .takeWhile(Predicates.not(currentCatch::equals))
                  .flatCollection(Catch::getExceptionTypes)
                  .collect(PHP_TYPE_COLLECTOR);
                return new PhpHighlightExceptionsHandler(editor, file, target, tryBlock, exceptions, exceptionsToFilter);
              }
            }
          }
        }
      }
    }
    else if (PhpPsiUtil.isOfType(target, PhpDocTokenTypes.DOC_TAG_NAME)) {
      // The parent of the tag name is the tag itself, which must be a @throws tag.
      PsiElement throwsTag = target.getParent();
      if (PhpPsiUtil.isOfType(throwsTag, PhpDocElementTypes.phpDocThrows)) {
        PhpDocComment doc = (PhpDocComment)PhpPsiUtil.getParentByCondition(throwsTag, PhpDocComment.INSTANCEOF);
        if (doc != null) {
          // The element directly after the doc comment must be a function; otherwise the tag
          // describes nothing to search.
          PhpPsiElement function = doc.getNextPsiSibling();
          if (function instanceof Function) {
            // The types are read from the tag's own type children.
            PhpType exceptions = PhpPsiUtil.getChildren(throwsTag, PhpDocType.INSTANCEOF).stream().collect(PHP_TYPE_COLLECTOR);
            if (!exceptions.isAmbiguous()) {
              // The function body is taken as its last child, and a function whose last child is
              // not a group statement gives no handler.
              PsiElement groupStatement = function.getLastChild();
              if (groupStatement instanceof GroupStatement) {
                return new PhpHighlightExceptionsHandler(editor, file, target, groupStatement, exceptions, PhpType.EMPTY);
              }
            }
          }
        }
      }
    }
    // Any other caret position, or any failed step above, leaves no handler.
    return null;
  }
}
