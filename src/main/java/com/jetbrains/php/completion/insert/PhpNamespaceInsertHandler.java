/*
 * Completes a namespace name and, where a separator makes sense, follows it with a backslash so
 * the user can keep typing inside that namespace. It first logs a usage event and inserts the
 * qualifier string carried by the lookup item, if there is one. It then checks the element at the
 * start offset: inside a `use` statement, or on the name of a `namespace` declaration, it stops.
 * Otherwise it adds the backslash and reopens the completion popup.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.statistics.PhpCompletionUsageCollector;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;

public final class PhpNamespaceInsertHandler implements InsertHandler<LookupElement> {
  private static final PhpNamespaceInsertHandler instance = new PhpNamespaceInsertHandler();

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull final LookupElement lookupElement) {
    PhpCompletionUsageCollector.triggerInsertNamespace(context.getProject());
    Object qualifier = lookupElement.getObject();
    // Only a String payload counts as a qualifier; any other object skips this insertion, but the
    // separator logic below still runs.
    if (qualifier instanceof String) {
      PhpInsertHandlerUtil.insertQualifier(context, (String)qualifier);
    }
    // do not add namespace separator inside 'use' statements and after the 'namespace' definition name
    PsiElement at = context.getFile().findElementAt(context.getStartOffset());
    if (at != null) {
      if (PhpPsiUtil.getParentByCondition(at, false, PhpUse.INSTANCEOF) != null) return;
      PhpNamespace namespace = PhpPsiUtil.getParentByCondition(at, false, PhpNamespace.INSTANCEOF);
      // Identity comparison: the namespace is skipped only when the element at the start offset is
      // that declaration's own name token.
      if (namespace != null && namespace.getNameIdentifier() == at) {
        return;
      }
    }

    // If a backslash already follows the caret, nothing is added, so the separator is never
    // doubled and no new popup opens.
    if (!PhpInsertHandlerUtil.isStringAtCaret(context.getEditor(), "\\")) {
      PhpInsertHandlerUtil.insertStringAtCaret(context.getEditor(), "\\");

      PhpCompletionUtil.showCompletion(context);
    }
  }

  public static PhpNamespaceInsertHandler getInstance() {
    return instance;
  }

  private PhpNamespaceInsertHandler() {
  }
}
