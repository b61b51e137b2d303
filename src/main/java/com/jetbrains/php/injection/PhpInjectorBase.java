package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.injection.PhpInjectionUtil.InjectionResult;
import com.jetbrains.php.injection.PhpInjectionUtil.PhpInjectionInfo;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the injectors that put a language into PHP string literals: the subclass names the language for a literal, may patch the
 * pieces, and the base registers them. A literal may also name its language in a doc comment right before it, as in a "@lang SQL"
 * tag before a literal.
 */
public abstract class PhpInjectorBase implements MultiHostInjector {
  /** The last injection result of an injector on a host literal. */
  private static final Key<InjectionResult> INJECTION_RESULT = Key.create("PHP_INJECTION_RESULT");

  /**
   * The language this injector puts into the host literal, or null when it injects nothing there.
   */
  public abstract @Nullable Language doGetInjectedLanguage(@NotNull PsiElement context);

  /**
   * The host and the language to inject into it, or null when the injector injects nothing there.
   */
  public @Nullable Pair<@Nullable PsiElement, Language> getInjectedLanguage(@NotNull PsiElement context) {
    Language language = doGetInjectedLanguage(context);
    // The host is the context itself. A subclass may override this to return another host.
    return language == null ? null : Pair.create(context, language);
  }

  /**
   * Lets a subclass change the pieces (split them, add text before and after); null drops the injection.
   */
  protected @Nullable InjectionResult patchInjectionResult(@NotNull InjectionResult result) {
    return result;
  }

  /**
   * Keeps the result on the host, where {@link #getInjectionResult} finds it.
   */
  protected void processInjectedResult(InjectionResult result, @NotNull PsiElement context) {
    context.putUserData(INJECTION_RESULT, result);
  }

  public static @Nullable InjectionResult getInjectionResult(@NotNull PsiElement host) {
    return host.getUserData(INJECTION_RESULT);
  }

  /**
   * Injects the language into the value of a valid string literal: one piece for the whole value unless the subclass patches it.
   */
  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    if (!(context instanceof StringLiteralExpression literal) || !literal.isValidHost()) return;
    Pair<PsiElement, Language> language = getInjectedLanguage(context);
    // Either no answer or an answer without a language injects nothing.
    if (language == null || language.second == null) return;
    // The default result is one piece covering the literal's whole value range, with no prefix or
    // suffix and no unparsable part.
    InjectionResult result = patchInjectionResult(
      new InjectionResult(true, List.of(new PhpInjectionInfo("", "", literal, literal.getValueRange())), false, language.second));
    // A null from the patch drops the injection, and nothing is stored on the host.
    if (result == null) return;
    // Stored before the checks below, so a result that injects nothing is still visible through
    // getInjectionResult.
    processInjectedResult(result, context);
    if (!result.isInjected() || result.getInjectionInfos().isEmpty()) return;
    // All pieces form one injection: their prefixes, text ranges and suffixes are joined in list
    // order into a single injected text.
    registrar.startInjecting(result.getLanguage());
    for (PhpInjectionInfo info : result.getInjectionInfos()) {
      registrar.addPlace(info.getPrefix(), info.getSuffix(), info.getHost(), info.getRange());
    }
    registrar.doneInjecting();
  }

  @Override
  public @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return List.of(StringLiteralExpression.class);
  }

  /**
   * The doc comment right before the host literal (white space aside), or null.
   */
  public static @Nullable PhpDocComment getDocComment(@NotNull PsiElement host) {
    // Only the sibling right before the host is looked at. A doc comment further back, or on a
    // parent element, is not found.
    PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(host, true);
    return prev instanceof PhpDocComment ? (PhpDocComment)prev : null;
  }
}
