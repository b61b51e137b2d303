/*
 * Computes the PHP type of a PSI element, trying a per-project cache first, then the element's
 * stub, and then the AST analyser together with registered type providers. getType wraps
 * getTypeCached, which runs getTypeFromAST under a shared recursion guard and stores a result only
 * when the guard allows it. PhpTypeProvider4 and PhpTypeProvider3 results are merged into the
 * analysed type. PhpTypeProvider2 is asked only when both of those added nothing. Cancellation is
 * checked throughout and rethrown unwrapped.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.diagnostic.PluginException;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpCaches;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTypeInfo {

  public static final Logger LOG = Logger.getInstance(PhpTypeInfo.class);
  /**
   * Shared by all calls; its stack holds the elements whose types are being computed, and it is
   * used both to stop cycles and to measure depth.
   */
  private static final RecursionGuard<PsiElement> RECURSION_GUARD = RecursionManager.createGuard("php.type.info");

  /**
   * Each public call starts a fresh analyser and hands back the immutable form of the result.
   */
  public static PhpType getType(@Nullable PsiElement psi) {
    final PhpType type = getType(psi, new PhpTypeAnalyserVisitor());
    return type.createImmutableType();
  }

  private static PhpType getType(@Nullable PsiElement psi, final PhpTypeAnalyserVisitor analyser) {
    ProgressManager.checkCanceled();

    if (psi == null) {
      return PhpType.EMPTY;
    }

    final Map<PsiElement, PhpType> type_cache = PhpCaches.getInstance(psi.getProject()).TYPE_CACHE;
    PhpType type = type_cache.get(psi);
    // On a cache miss, a stub-based element falls back to the type recorded in its green stub,
    // when that stub is a PhpTypedStub.
    if (type == null && psi instanceof StubBasedPsiElementBase) {
      StubElement stub = ((StubBasedPsiElementBase<?>) psi).getGreenStub();
      if (stub instanceof PhpTypedStub) {
        type = ((PhpTypedStub) stub).getType();
      }
    }

    return getTypeCached(psi, analyser, type_cache, type);
  }

  /***
   * Returns a type of the PsiElement using type cache if possible.
   */
  public static PhpType getTypeCached(
          @NotNull PsiElement psi,
          final PhpTypeAnalyserVisitor analyser,
          final Map<PsiElement, PhpType> type_cache,
          /* Type, read from Stub by the caller. */
          PhpType type
  ) {
    // A type already found in the cache or the stub is returned as is and is not stored again.
    if (type == null) {
      // go AST (it will use type-providers)
      final RecursionGuard.StackStamp mark = RecursionManager.markStack();
      List<? extends PsiElement> currentStack = RECURSION_GUARD.currentStack();
      // More than 100 elements in computation at once counts as a runaway chain: the bottom of the
      // stack is logged, caching for this element is blocked, and the type falls to EMPTY below.
      if (currentStack.size() > 100) { // try to detect deep recursive chain
        PsiElement top = currentStack.get(0);
        LOG.debug("RECURSION LIMIT for " + top + " `" + top.getText() + "`:" + top.getTextOffset()
                + " on " + psi + " `" + StringUtil.trimLog(psi.getText(), 50) + "`:" + psi.getTextOffset() + "+" + psi.getTextLength()
                + " in " + PsiUtilCore.getVirtualFile(psi));
        RECURSION_GUARD.prohibitResultCaching(psi);
      }
      else {
        type = getTypeFromAST(psi, analyser);
      }
      if (type == null) {
        type = PhpType.EMPTY;
      }

      // cache type
      if (type_cache.size() > 7000) {
        // Once the cache holds more than 7000 entries it is emptied completely rather than
        // trimmed, and the current result is then added.
        type_cache.clear();
      }
      // This is false when a recursion guard cut the computation short after the stack mark, so an
      // incomplete type is not cached.
      if (mark.mayCacheNow()) {
        type_cache.put(psi, type);
      }
    }

    return type;
  }


  @NotNull
  public static PhpType getTypeFromAST(final @NotNull PsiElement psi, final PhpTypeAnalyserVisitor typeAnalyser) {
    // Returns null when psi is already on the guard's stack, and that case becomes EMPTY at the
    // end.
    final PhpType type = RECURSION_GUARD.doPreventingRecursion(psi, true, () -> {

      PhpType providedTypes = new PhpType();
      PhpType analysed = typeAnalyser.getTypeFromAST(psi);
      //  Check for package-local providers
      for (PhpTypeProvider4 provider : typeAnalyser.getTypeProviders(psi)) {
        try {
          ProgressManager.checkCanceled();
          PhpType provided = provider.getType(psi);
          if (provided != null && !provided.isEmpty() && LOG.isTraceEnabled()) {
            LOG.trace("TypeProvider4 " + provider.getClass() + " +'" + provided + " @" + psi);
          }
          // When the analyser asks for it, mixed is filtered out of each PhpTypeProvider4 result
          // before it is accumulated.
          providedTypes.add(provided != null && typeAnalyser.filterOutMixed() ? provided.filterMixed(): provided);
        }
        catch (ProcessCanceledException e) {
          // Cancellation passes through unwrapped; any other failure is rethrown as a
          // PluginException that names the provider.
          throw e;
        }
        catch (Throwable e) {
          // users types must not break the plugin
          throw PluginException.createByClass(
                  "TypeProvider contract violation? by " + provider.getClass() + " on " + psi.getText(),
                  e, provider.getClass()
          );
        }
      }
      if (!providedTypes.isEmpty()) {
        analysed = analysed.add(providedTypes);
      }

      // Ask completion providers from external dependencies
      for (PhpTypeProvider3 provider : PhpTypeProvider3.EP_NAME.getExtensionList()) {
        try {
          ProgressManager.checkCanceled();
          PhpType provided = provider.getType(psi);
          if (provided != null && !provided.isEmpty() && LOG.isTraceEnabled()) {
            LOG.trace("TypeProvider3 " + provider.getClass() + " +'" + provided + " @" + psi);
          }
          // Added to the same accumulator that already holds the PhpTypeProvider4 types, with no
          // mixed filtering.
          providedTypes.add(provided);
        }
        catch (ProcessCanceledException e) {
          throw e;
        }
        catch (Throwable e) {
          // users types must not break the plugin
          throw PluginException.createByClass(
                  "TypeProvider contract violation? by " + provider.getClass() + " on " + psi.getText(),
                  e, provider.getClass()
          );
        }
      }
      // The accumulator is non-empty here when either newer provider kind gave something, so
      // PhpTypeProvider2 is skipped.
      if (!providedTypes.isEmpty()) {
        return analysed.add(providedTypes);
      }

      // Ask providers for IDE types
      for (PhpTypeProvider2 provider : PhpTypeProvider2.EP_NAME.getExtensionList()) {
        ProgressManager.checkCanceled();
        String providerType = provider.getType(psi);
        if (providerType != null) {
          // A result "A|B" from a provider with key k becomes the two signatures "#kA" and "#kB".
          StringUtil.split(providerType, "|").stream()
                  .map(s -> "#" + provider.getKey() + s)
                  .forEach(providedTypes::add);
        }
      }
      if (!providedTypes.isEmpty()) {
        return analysed.add(providedTypes);
      }

      return analysed;
    });

    return ObjectUtils.notNull(type, PhpType.EMPTY);
  }
}
