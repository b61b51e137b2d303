/*
 * Offers argument-set names as completions inside an argumentsSet call within the \PHPSTORM_META\
 * namespace of a meta PHP file. addCompletions first checks the file and position with
 * isApplicable, then walks the whole file's control flow with a
 * PhpMetaRegisteredArgumentsSetCollector and turns each registered set name into a quoted, bold
 * lookup element.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionScalarArgumentLookupElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpMetaRegisteredArgumentsSetCollector;

import org.jetbrains.annotations.NotNull;

final class PhpArgumentSetCompletionProvider extends CompletionProvider<CompletionParameters> {

  /**
   * Normalized through PhpLangUtil.toName so it can be compared directly with
   * PhpNamespace.getName().
   */
  private static final String PHPSTORM_META_NAMESPACE_NAME = PhpLangUtil.toName("\\PHPSTORM_META\\");

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition().getOriginalElement();

    PsiElement file = parameters.getOriginalFile();
    if (!(file instanceof PhpFile) || !isApplicable(position, file)) {
      return;
    }

    PhpMetaRegisteredArgumentsSetCollector collector = new PhpMetaRegisteredArgumentsSetCollector();
    // The collector gathers the sets registered in this file only, so names from other files are
    // not offered.
    PhpControlFlowUtil.processFile((PhpFile)file, collector);

    for (String argumentSetName : collector.getRegisteredArguments().keySet()) {
      // Each name is wrapped in double quotes before being adapted to the literal context.
      result.addElement(createLookupElement(position, StringUtil.QUOTER.apply(argumentSetName)));
    }
  }

  private static @NotNull LookupElement createLookupElement(@NotNull PsiElement element, @NotNull String argumentSetName) {
    // The quoted name is passed to processStringLiteral along with whether the position's parent
    // is a string literal.
    String value = PhpExpectedFunctionScalarArgumentLookupElement.processStringLiteral(argumentSetName,
                                                                                       element.getParent() instanceof StringLiteralExpression,
                                                                                       true);
    // Priority 1 ranks these above lookup elements with the default priority of zero.
    return PrioritizedLookupElement.withPriority(LookupElementBuilder.create(value).bold(), 1);
  }

  private static boolean isApplicable(@NotNull PsiElement element, @NotNull PsiElement file) {
    if (file instanceof PhpFile && PhpParameterBasedTypeProvider.isMeta(file)) {
      // The topmost namespace is used, so the element must lie under a top-level \PHPSTORM_META\
      // namespace; no namespace at all means not applicable.
      PhpNamespace namespace = PsiTreeUtil.getTopmostParentOfType(element, PhpNamespace.class);
      if (namespace == null || !namespace.getName().equals(PHPSTORM_META_NAMESPACE_NAME)) return false;

      FunctionReference parent = PsiTreeUtil.getParentOfType(element, FunctionReference.class);
      // The nearest enclosing function reference must be argumentsSet, so a position nested in
      // another call inside it is rejected.
      if (parent == null || !PhpExpectedFunctionArgumentsIndex.metaFunctionWithName(parent, "argumentsSet")) {
        return false;
      }

      return true;
    }

    return false;
  }
}
