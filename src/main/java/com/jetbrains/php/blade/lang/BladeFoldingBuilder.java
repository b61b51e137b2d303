/*
 * Computes editor fold regions for a Blade file from two sources that share one descriptor list.
 * Directives are pushed in file order into a directive stack, and each directive list handed to
 * its directiveClosed callback becomes folds for the text between consecutive directives. A tree
 * walk then adds one fold per closed Blade comment, covering only its body. All folds show the
 * same placeholder and start expanded.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.blade.parser.BladeDirectiveStack;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiDirective;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeFoldingBuilder implements FoldingBuilder, DumbAware {
  @NotNull
  @Override
  public FoldingDescriptor[] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document) {
    PsiElement element = node.getPsi();

    // Only the file root produces regions; any other node gets an empty array.
    if (element instanceof BladeFileImpl) {
      BladeFileImpl file = (BladeFileImpl) element;
      List<FoldingDescriptor> descriptors = new ArrayList<>();

      BladePsiDirective[] directives = file.getDirectives();
      // The problem callbacks are left empty, so unmatched directives are ignored here and only
      // directiveClosed adds folds.
      BladeDirectiveStack stack = new BladeDirectiveStack() {
        @Override
        protected void reportMissingOpeningProblem(BladePsiDirective directive) {

        }

        @Override
        protected void reportMissingClosingProblem(BladePsiDirective directive) {

        }

        @Override
        protected void directiveClosed(@NotNull List<BladePsiDirective> directives) {
          // -1 means no previous directive has been seen yet, so the first directive only records
          // where its text ends.
          int start = -1;

          for (BladePsiDirective directive : directives) {
            if (start != -1) {
              int endOffset = directive.getTextRange().getStartOffset();
              // Directives with no text between them would give an empty range, so that range is
              // skipped; a directive ending at 10 followed by one starting at 25 gives the fold
              // 10..25.
              if (endOffset > start) {
                TextRange range = new TextRange(start, endOffset);
                // Directive folds are attached to the file element, not to the directives.
                descriptors.add(new FoldingDescriptor(element, range));
              }
            }

            start = directive.getTextRange().getEndOffset();
          }
        }
      };

      // Regions are emitted from directiveClosed while these pushes run, so the list is filled
      // before the comment walk starts.
      for (BladePsiDirective directive : directives) {
        stack.pushDirective(directive);
      }

      int commentPrefixLength = "{{--".length();
      int commentPrefixAndSuffixLength = commentPrefixLength + "--}}".length();

      PsiTreeUtil.processElements(file, e -> {
        if (e.getNode().getElementType() == BladeTokenTypes.COMMENT) {
          final TextRange range = e.getTextRange();

          // A comment of eight characters or fewer has no body between the four-character opening
          // and closing delimiters, so there is nothing to fold.
          if (range.getLength() <= commentPrefixAndSuffixLength) return true;
          if (!e.getText().endsWith("--}}")) {
            return true; // unclosed comments are skipped
          }

          // The fold covers only the body: a comment at 100..120 is shifted to 104..124, then
          // shrunk by 8 to 104..116.
          descriptors.add(new FoldingDescriptor(e, range.shiftRight(commentPrefixLength).grown(-1 * commentPrefixAndSuffixLength)));
        }

        return true;
      });

      return descriptors.toArray(FoldingDescriptor.EMPTY);
    }

    return FoldingDescriptor.EMPTY;
  }

  @Nullable
  @Override
  public String getPlaceholderText(@NotNull ASTNode node) {
    // Every fold shows the same placeholder, whatever its node.
    return "...";
  }

  @Override
  public boolean isCollapsedByDefault(@NotNull ASTNode node) {
    return false;
  }
}
