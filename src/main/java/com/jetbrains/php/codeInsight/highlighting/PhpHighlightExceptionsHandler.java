/*
 * Highlights the places inside one scope that throw exceptions, for a caret on try, catch or a
 * @throws tag. computeUsages first marks the target itself. It then asks the exception analysis
 * service for the exceptions thrown in the scope's text range, each with the range that throws it.
 * The names that are not throwable are removed, and every remaining throw site passes through
 * shouldHighlight before its range is added as a read usage. Both type sets come from the factory
 * and stay fixed for the handler's lifetime.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer;
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightExceptionsHandler extends PhpHighlightUsagesHandlerBase<PsiElement> {
  /**
   * The caret element, such as a keyword or tag name, which is highlighted together with the throw
   * sites.
   */
  private final PsiElement myTarget;
  private final PsiElement myScope;
  /**
   * Exception types a throw site must match; an ambiguous value disables this test.
   */
  private final PhpType myExceptions;
  /**
   * Exception types whose throw sites are left out; an ambiguous value disables this test.
   */
  private final PhpType myExceptionsToFilter;

  public PhpHighlightExceptionsHandler(@NotNull Editor editor,
                                       @NotNull PsiFile file,
                                       @NotNull PsiElement target,
                                       @NotNull PsiElement scope,
                                       @NotNull PhpType exceptions,
                                       @NotNull PhpType exceptionsToFilter) {
    super(editor, file);
    myTarget = target;
    myExceptions = exceptions;
    myExceptionsToFilter = exceptionsToFilter;
    myScope = scope;
  }

  @NotNull
  @Override
  public List<PsiElement> getTargets() {
    return Collections.singletonList(myTarget);
  }

  @Override
  protected void selectTargets(@NotNull List<? extends PsiElement> targets, @NotNull Consumer<? super List<? extends PsiElement>> selectionConsumer) {
    // No choice is offered to the user; the single target is passed on unchanged.
    selectionConsumer.consume(targets);
  }

  @Override
  public void computeUsages(@NotNull List<? extends PsiElement> targets) {
    addOccurrence(myTarget);

    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(myScope);
    // When no scope holder is found, only the target itself ends up highlighted.
    if (scopeHolder != null) {
      final Project project = scopeHolder.getProject();
      final TextRange thrownRange = myScope.getTextRange();
      final Set<Pair<TextRange, String>> rangeExceptions = PhpExceptionAnalysisService.getThrownExceptionsWithRanges(scopeHolder, thrownRange,
                                                                                                                    thrownRange, false);
      // The names are gathered into one set so that the throwable filter runs once for the whole
      // scope and not once per site.
      final Set<String> exceptions = StreamEx.of(rangeExceptions).map(pair -> pair.second).toSet();
      Collection<String> filtered = PhpThrownExceptionsAnalyzer.filterNonThrowable(exceptions, project);
      PhpIndex idx = PhpIndex.getInstance(project);
      for (Pair<TextRange, String> rangException : rangeExceptions) {
        final String exception = rangException.second;
        // Each throw site is checked as a one-name type, so two sites throwing the same exception
        // are judged alike but highlighted separately.
        if (filtered.contains(exception) && shouldHighlight(new PhpType().add(exception), idx)) {
          myReadUsages.add(rangException.first);
        }
      }
    }
  }

  /**
   * A site is kept when it matches myExceptions and does not match myExceptionsToFilter. With a
   * catch for A placed after a catch for its subclass B, a site throwing B converts to A but also
   * to the filter B, so it is skipped, while a site throwing A is kept.
   */
  private boolean shouldHighlight(@NotNull final PhpType type, @NotNull final PhpIndex index) {
    return (myExceptions.isAmbiguous() || myExceptions.isConvertibleFrom(type, index))
           && (myExceptionsToFilter.isAmbiguous() || !myExceptionsToFilter.isConvertibleFrom(type, index));
  }

  @Nullable
  @Override
  public String getFeatureId() {
    return "codeassists.highlight.throws";
  }
}
