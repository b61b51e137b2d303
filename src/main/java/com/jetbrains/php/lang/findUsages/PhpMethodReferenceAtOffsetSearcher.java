/*
 * Finds references to a PHP method by inspecting precomputed source offsets rather than running a
 * text search. A search whose target is a Method goes on only if the subclass accepts it through
 * isMethodToSearch. The subclass then supplies, per file, a list of candidate offsets within the
 * effective scope. Each offset is resolved to a leaf element. The searcher then climbs through the
 * ancestors that match the subclass condition, stopping at the enclosing Statement, and passes
 * every reference that points at the method to the consumer. The search ends early when the
 * consumer returns false.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopeUtil;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Statement;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class PhpMethodReferenceAtOffsetSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull Processor<? super PsiReference> consumer) {
    // tryCast yields null for any non-Method target, so searches for other elements end here
    // without output.
    final Method methodToSearch = ObjectUtils.tryCast(parameters.getElementToSearch(), Method.class);
    if (methodToSearch == null) return;
    // isMethodToSearch reads PSI, so it runs inside a read action; each PSI access in this method
    // takes its own short read action instead of holding one for the whole search.
    if (!ReadAction.compute(() -> isMethodToSearch(methodToSearch))) {
      return;
    }

    Project project = ReadAction.compute(methodToSearch::getProject);
    final DumbService dumbService = DumbService.getInstance(project);
    // The candidate lookup runs only in smart mode, so it waits until indexing is finished. The
    // search scope is converted to a GlobalSearchScope first because the hook accepts only that
    // type.
    final Map<VirtualFile, IntList> offsetMap = dumbService.runReadActionInSmartMode(
      (Computable<Map<VirtualFile, IntList>>)() -> getMethodReferenceOffsetCandidates(GlobalSearchScopeUtil.toGlobalSearchScope(parameters.getEffectiveSearchScope(), project))
    );

    final PsiManager psiManager = PsiManager.getInstance(project);
    for (Map.Entry<VirtualFile, IntList> entry : offsetMap.entrySet()) {
      // A file without PSI yields null and its offsets are skipped.
      PsiFile psiFile = ReadAction.compute(() -> psiManager.findFile(entry.getKey()));
      if (psiFile == null) continue;

      IntList offsets = entry.getValue();
      for (int i = 0; i < offsets.size(); i++) {
        // Cancellation is checked before every offset, so a long offset list can still be
        // interrupted.
        ProgressManager.checkCanceled();
        final int offset = offsets.getInt(i);
        // Each offset gets its own smart-mode read action. A false result means the consumer asked
        // to stop, and the whole query returns without visiting the remaining files.
        if (!dumbService.runReadActionInSmartMode((Computable<Boolean>)() -> processFunctionReferenceAtOffset(offset, methodToSearch, consumer, psiFile))) {
          return;
        }
      }
    }
  }

  /**
   * Starting from the leaf at the offset, this walks every matching ancestor up to the enclosing
   * Statement. It returns false only when the consumer rejects a reference. For a call like
   * serialize(unserialize($x)) with the offset on the inner name, the inner call is checked first
   * and then the outer call.
   */
  private boolean processFunctionReferenceAtOffset(Integer offset,
                                                   Method elementToSearch,
                                                   Processor<? super PsiReference> consumer,
                                                   @NotNull PsiFile psiFile) {
    final LeafPsiElement referenceIdentifier = PsiTreeUtil.findElementOfClassAtOffset(psiFile, offset, LeafPsiElement.class, false);
    // Non-strict lookup, so the leaf itself counts if it matches the condition; the climb stops
    // once a Statement is reached.
    PsiElement referenceHolder = PhpPsiUtil.getParentByCondition(referenceIdentifier, false, getReferenceCondition(), Statement.INSTANCEOF);
    while (referenceHolder != null) {
      // normal case is that function reference is instance of PsiReference (e.g. FunctionReference)
      final PsiReference reference = referenceHolder instanceof PsiReference
                                     ? (PsiReference)referenceHolder
                                     : ArrayUtil.getFirstElement(referenceHolder.getReferences());
      // References that point elsewhere are skipped silently; only a consumer refusal ends the
      // walk.
      if (reference != null && isReferenceTo(reference, elementToSearch) && !consumer.process(reference)) {
        return false;
      }
      // Strict lookup starts above the current holder, so the loop moves upward each time instead
      // of finding the same element again.
      referenceHolder = PhpPsiUtil.getParentByCondition(referenceHolder, true, getReferenceCondition(), Statement.INSTANCEOF);
    }

    return true;
  }

  /**
   * Delegates to the reference's own resolution check; subclasses may narrow this by overriding
   * it.
   */
  protected boolean isReferenceTo(@NotNull PsiReference reference, @NotNull Method elementToSearch) {
    return reference.isReferenceTo(elementToSearch);
  }

  /**
   * Returns, per file, the offsets to inspect. An offset only has to land inside the reference or
   * one of its descendants, since the parent walk finds the reference holder.
   */
  @NotNull
  protected abstract Map<VirtualFile, IntList> getMethodReferenceOffsetCandidates(@NotNull GlobalSearchScope scope);

  /**
   * Check if this method is the one to search references for
   */
  protected abstract boolean isMethodToSearch(@NotNull Method method);

  /**
   * Condition to use to find parents for references offsets
   * to have a range requested in method
   */
  @NotNull
  protected abstract Condition<? super PsiElement> getReferenceCondition();
}
