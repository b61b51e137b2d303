/*
 * Runs, stores and reads back, per PSI element, the reference search behind the local
 * unused-symbol check. findAnyReference looks for the first reference that counts as a use, and
 * saveFoundReference attaches that result, or null, to the searched element as a parameterized
 * cached value. isUsedImplicitlyOrFromCache later answers YES when an ImplicitUsageProvider claims
 * the element or the saved reference still resolves to it, and NO when a current saved result
 * shows no use. It answers UNSURE when nothing current is stored, so the caller has to search
 * again.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUnusedSymbolsCache {

  @NotNull
  private static final Key<ParameterizedCachedValue<MyReferenceHolder, Boolean>> CACHED_REFERENCE_KEY = Key.create("php.unused.local.symbol.reference.key");

  private PhpUnusedSymbolsCache() { }

  static void saveFoundReference(@Nullable PsiReference foundReference, @NotNull PsiElement elementToSearch) {
    ParameterizedCachedValue<MyReferenceHolder, Boolean> value = CachedValuesManager.getManager(elementToSearch.getProject()).
      createParameterizedCachedValue(
        saveNewValue -> {
          MyReferenceHolder referenceHolder = new MyReferenceHolder(saveNewValue);
          referenceHolder.setReference(saveNewValue ? foundReference : null);
          return CachedValueProvider.Result.create(referenceHolder, referenceHolder.getDependency());
        }, false);
    // Computing the value now with true captures foundReference; without this call
    // hasUpToDateValue would be false and readers would get UNSURE.
    value.getValue(true);
    elementToSearch.putUserData(CACHED_REFERENCE_KEY, value);
  }

  @NotNull
  static ThreeState isUsedImplicitlyOrFromCache(@NotNull PsiElement element) {
    for (ImplicitUsageProvider up : ImplicitUsageProvider.EP_NAME.getExtensionList()) {
      if (up.isImplicitUsage(element)) {
        return ThreeState.YES;
      }
    }
    ParameterizedCachedValue<MyReferenceHolder, Boolean> cachedValue = element.getUserData(CACHED_REFERENCE_KEY);
    // hasUpToDateValue confirms the stored holder still matches its dependencies, and the upToDate
    // flag below also rejects a holder rebuilt by getValue(false).
    if (cachedValue != null && cachedValue.hasUpToDateValue()) {
      MyReferenceHolder refHolder = cachedValue.getValue(false);
      if (refHolder.upToDate) {
        // A stored null counts as no use, and so does a stored reference that no longer resolves
        // to this element.
        return refHolder.isReferenceTo(element) ? ThreeState.YES : ThreeState.NO;
      }
    }
    return ThreeState.UNSURE;
  }

  @Nullable
  static PsiReference findAnyReference(@NotNull PsiElement element, SearchScope scope) {
    MySearchProcessor processor = new MySearchProcessor(element);
    // The third argument ignores access scope; the processor returns false on the first
    // non-negligible reference, which ends the search early.
    ReferencesSearch.search(element, scope, true).forEach(processor);
    return processor.getFoundReference();
  }

  private static class MyReferenceHolder {

    protected final boolean upToDate;
    @Nullable private PsiReference myPsiReference;

    MyReferenceHolder(boolean isUpToDate) {
      myPsiReference = null;
      upToDate = isUpToDate;
    }

    boolean isReferenceTo(@NotNull PsiElement element) {
      return myPsiReference != null && myPsiReference.isReferenceTo(element);
    }

    void setReference(@Nullable PsiReference psiReference) {
      myPsiReference = psiReference;
    }

    /**
     * Chooses what invalidates the holder: a holder built without data depends on EVER_CHANGED so
     * it is never current, a stored null lasts until the next PSI change, and a stored reference
     * is tied to its referencing element.
     */
    @NotNull
    Object getDependency() {
      if (!upToDate) {
        return ModificationTracker.EVER_CHANGED;
      }
      else if (myPsiReference == null) {
        return PsiModificationTracker.MODIFICATION_COUNT;
      }
      else {
        return myPsiReference.getElement();
      }
    }
  }

  private static class MySearchProcessor implements Processor<PsiReference> {

    @NotNull
    private final PsiElement myElementToSearch;

    @NotNull
    private final AtomicReference<PsiReference> myRef;

    MySearchProcessor(@NotNull PsiElement elementToSearch) {
      myRef = new AtomicReference<>();
      myElementToSearch = elementToSearch;
    }

    @Override
    public boolean process(PsiReference psiReference) {
      PsiElement psiElement = psiReference.getElement();
      if (isNegligibleReference(psiElement)) {
        return true;
      }
      myRef.set(psiReference);
      return false;
    }

    @Nullable
    private PsiReference getFoundReference() {
      return myRef.get();
    }

    /**
     * Ignores self references to a class, and references inside the searched element itself when
     * it is a class or function, so a recursive call or a class naming itself does not count as a
     * use.
     */
    private boolean isNegligibleReference(@NotNull PsiElement referenceElement) {
      return (referenceElement instanceof ClassReference && PhpLangUtil.isSelfReference((ClassReference)referenceElement)) ||
             ((PsiTreeUtil.isAncestor(myElementToSearch, referenceElement, false)) &&
              (myElementToSearch instanceof PhpClass || myElementToSearch instanceof Function));
    }
  }
}
