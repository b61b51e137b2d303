/*
 * Lookup element for a named element that also matches when its FQN is typed without backslashes.
 * When FQCN completion is enabled, inserting it into a class reference without a namespace
 * qualifier records a usage statistic before normal insertion.
 */
package com.jetbrains.php.completion;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PhpFqnLookupElement extends PhpLookupElement {

  private final String myBareFqn;

  public PhpFqnLookupElement(@NotNull PhpNamedElement namedElement) {
    super(namedElement);
    // For example, "\App\Model\User" gives "AppModelUser".
    myBareFqn = myFQN.replaceAll("\\\\", "");
  }

  @Override
  public Set<String> getAllLookupStrings() {
    // Only these two strings are offered, replacing whatever the parent would have added.
    return ImmutableSet.of(getLookupString(), myBareFqn);
  }

  @Override
  public void handleInsert(final @NotNull InsertionContext context) {
    if (PhpVariantsUtil.fqcnCompletionEnabled()) {
      triggerFqcnUsage(context);
    }

    super.handleInsert(context);
  }

  private void triggerFqcnUsage(final @NotNull InsertionContext context) {
    final PsiElement element = context.getFile().findElementAt(context.getStartOffset());
    final ClassReference classReference = PhpPsiUtil.getParentByCondition(element, false, ClassReference.INSTANCEOF, Statement.INSTANCEOF);

    // Only a class reference written without a namespace qualifier, found before leaving the
    // statement, is considered.
    if (classReference == null || !classReference.getImmediateNamespaceName().isEmpty()) return;

    final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(classReference);
    // Counted only when the name computed for the use-operator scope is still fully qualified.
    if (scope != null && PhpLangUtil.isFqn(PhpCodeInsightUtil.createQualifiedName(scope, myFQN))) {
      PhpCompletionUsageCollector.triggerInsertFqcn(getProject());
    }
  }
}
