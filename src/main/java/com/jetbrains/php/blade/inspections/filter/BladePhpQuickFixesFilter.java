/*
 * Hides PHP-plugin quick fixes and intentions in Blade files wherever they do not fit. In files
 * that are not Blade, every action is kept. Wrapped quick fixes pass when their simple class name
 * is allow-listed or their package lies outside the PHP language prefix. Other quick fixes pass
 * only when they act on a PSI element inside PHP directive content or a PHP fragment. Cleanup-all
 * is always hidden, and so are wrapped intentions implemented in the PHP language package.
 * getHostElement is shared with the inspection suppressor.
 */
package com.jetbrains.php.blade.inspections.filter;

import com.intellij.codeInsight.daemon.impl.IntentionActionFilter;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.impl.config.IntentionActionWrapper;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.actions.CleanupAllIntention;
import com.intellij.codeInspection.ex.QuickFixWrapper;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePhpQuickFixesFilter implements IntentionActionFilter {

  /**
   * Compared by simple class name, so a class with one of these names passes whatever its package.
   */
  private static final Set<String> ALLOW_LIST = Set.of("PhpImportQualifierQuickFix", "PhpRemoveRedundantQualifierQuickFix");

  @Override
  public boolean accept(@NotNull IntentionAction intentionAction, @Nullable PsiFile file) {
    if (file == null || file.getLanguage() != BladeLanguage.INSTANCE) {
      return true;
    }

    final QuickFixWrapper quickFixWrapper = ObjectUtils.tryCast(intentionAction, QuickFixWrapper.class);
    if (quickFixWrapper != null) {
      final LocalQuickFix fix = quickFixWrapper.getFix();

      if (ALLOW_LIST.contains(fix.getClass().getSimpleName())) {
        return true;
      }

      if (!fix.getClass().getPackageName().startsWith("com.jetbrains.php.lang")) {
        return true;
      }

      final LocalQuickFixOnPsiElement quickFixOnPsiElement = ObjectUtils.tryCast(fix, LocalQuickFixOnPsiElement.class);
      if (quickFixOnPsiElement != null) {
        return isInsidePhpDirectiveOrFragment(quickFixOnPsiElement.getStartElement());
      }

      // PHP-language fixes that are not bound to a PSI element are hidden.
      return false;
    }

    if (intentionAction instanceof CleanupAllIntention) {
      return false;
    }

    final IntentionActionWrapper intentionWrapper = ObjectUtils.tryCast(intentionAction, IntentionActionWrapper.class);
    if (intentionWrapper != null) {
      return !intentionWrapper.getImplementationClassName().startsWith("com.jetbrains.php.lang");
    }

    return true;
  }

  private static boolean isInsidePhpDirectiveOrFragment(@Nullable PsiElement startElement) {
    if (startElement == null) {
      return false;
    }

    final PsiElement hostElement = getHostElement(startElement);
    if (hostElement == null) {
      return false;
    }

    // Passes when the host leaf is itself PHP directive content, or when its parent is a PHP
    // fragment.
    return BladeTokenTypes.PHP_DIRECTIVE_CONTENT == PsiUtilCore.getElementType(hostElement) ||
           BladeElementTypes.PHP_FRAGMENT == PsiUtilCore.getElementType(hostElement.getParent());
  }

  /**
   * Maps the element's range into host coordinates and returns the top-level file's leaf at the
   * range's start, or null when no leaf lies there.
   */
  @Nullable
  static PsiElement getHostElement(@NotNull PsiElement startElement) {
    final InjectedLanguageManager injectionManager = InjectedLanguageManager.getInstance(startElement.getProject());
    final TextRange hostRange = injectionManager.injectedToHost(startElement, startElement.getTextRange());
    final PsiFile topLevelFile = injectionManager.getTopLevelFile(startElement);
    return topLevelFile.findElementAt(hostRange.getStartOffset());
  }
}
