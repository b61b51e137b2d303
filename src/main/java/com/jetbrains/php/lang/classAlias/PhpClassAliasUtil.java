/*
 * Finds PHP class alias declarations by asking each registered PhpClassAliasProvider extension
 * whether a function or method call declares an alias. getRelevantProviders can narrow the
 * providers first with a cheap text check, and the narrowed list can be passed to
 * processClassAliasDeclarations. That method walks the PSI tree and sends each visited call to
 * extractClassAlias. In extractClassAlias, the first provider that recognises the call and yields
 * both names produces an ExtractResult pairing the alias FQN with the original FQN.
 */
package com.jetbrains.php.lang.classAlias;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpClassAliasUtil {
  /**
   * Keeps a provider only if its search string occurs somewhere in the raw text. This is a plain
   * substring test done before any PSI work, so it may keep providers whose calls turn out not to
   * match; an empty result makes processClassAliasDeclarations return without walking.
   */
  public static List<PhpClassAliasProvider> getRelevantProviders(@NotNull CharSequence text) {
    final List<PhpClassAliasProvider> list = new ArrayList<>();
    for (final PhpClassAliasProvider provider : getClassAliasProviders()) {
      if (StringUtil.contains(text, provider.getSearchString())) {
        list.add(provider);
      }
    }
    return list;
  }

  public static List<PhpClassAliasProvider> getClassAliasProviders() {
    return PhpClassAliasProvider.EP_NAME.getExtensionList();
  }

  /**
   * Adds up every provider's version, e.g. providers at versions 2 and 3 give 5, so bumping one
   * provider while the others stay unchanged changes the total.
   */
  public static int getVersion() {
    return getClassAliasProviders().stream().mapToInt(PhpClassAliasProvider::getVersion).sum();
  }

  /**
   * Processes all known class alias declarations in {@code scope}
   */
  public static void processClassAliasDeclarations(@NotNull PsiElement scope,
                                                   @NotNull BiConsumer<? super FunctionReference, ? super ExtractResult> consumer) {
    processClassAliasDeclarations(scope, getClassAliasProviders(), consumer);
  }

  /**
   * Processes all class alias declarations in {@code scope}, using only {@code providers}
   */
  public static void processClassAliasDeclarations(@NotNull PsiElement scope,
                                                   @NotNull Collection<? extends PhpClassAliasProvider> providers,
                                                   @NotNull BiConsumer<? super FunctionReference, ? super ExtractResult> consumer) {
    // With no providers no call can match, so the tree walk is skipped entirely.
    if (providers.isEmpty()) {
      return;
    }
    scope.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        process(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        process(reference);
      }

      // The consumer is called only for calls that yield a complete alias/original pair; other
      // calls are passed over silently.
      private void process(FunctionReference reference) {
        final ExtractResult result = extractClassAlias(reference, providers);
        if (result != null) {
          consumer.accept(reference, result);
        }
      }
    });
  }

  @Nullable
  public static ExtractResult extractClassAlias(@NotNull FunctionReference reference) {
    return extractClassAlias(reference, getClassAliasProviders());
  }

  @Nullable
  public static ExtractResult extractClassAlias(@NotNull FunctionReference reference,
                                                @NotNull Collection<? extends PhpClassAliasProvider> providers) {
    // Providers are tried in iteration order. If a provider recognises the call but returns a null
    // alias or original name, the loop goes on to the next provider instead of giving up.
    for (final PhpClassAliasProvider provider : providers) {
      if (provider.isClassAliasDeclaration(reference)) {
        final String aliasFqn = provider.getAliasFqn(reference);
        final String originalFqn = provider.getOriginalFqn(reference);
        if (aliasFqn != null && originalFqn != null) {
          return new ExtractResult(aliasFqn, originalFqn);
        }
      }
    }
    return null;
  }

  /**
   * Immutable pair with a private constructor, so it is only built by extractClassAlias, after
   * both names have been checked to be non-null.
   */
  public static final class ExtractResult {
    private final String myAliasFqn;
    private final String myOriginalFqn;

    private ExtractResult(@NotNull String aliasFqn, @NotNull String originalFqn) {
      myAliasFqn = aliasFqn;
      myOriginalFqn = originalFqn;
    }

    @NotNull
    public String getAliasFqn() {
      return myAliasFqn;
    }

    @NotNull
    public String getOriginalFqn() {
      return myOriginalFqn;
    }
  }
}
