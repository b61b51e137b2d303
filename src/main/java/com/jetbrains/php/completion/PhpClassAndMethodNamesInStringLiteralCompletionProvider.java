/*
 * Completes the parts of a PHP array literal used as a [class, method] callable. It finds the
 * nearest enclosing array and rejects it if it has key/value elements or more than two entries.
 * The first entry must be a class reference, or the array must be passed to a callable parameter.
 * With the caret in the first entry it offers class names. In the second entry it resolves the
 * callback's class and lists that class's methods, limited to static ones when the class is
 * written as a string. Method items carry no insert handler.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUndefinedCallbackInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Completes class and method names for string literal as method callback in array creation expression:
 * <ul>
 * <li><code>['<b>|</b>]</code></li>
 * <li><code>[A::class, '<b>|</b>']</code></li>
 * <li><code>['A', '<b>|</b>'<b></b>]</code></li>
 * </ul>
 */
public class PhpClassAndMethodNamesInStringLiteralCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {

    // The leaf element at the caret; later steps test whether it lies inside the first array
    // entry.
    PsiElement position = parameters.getPosition();
    ArrayCreationExpression arrayCreationExpression =
      (ArrayCreationExpression)PhpPsiUtil.getParentByCondition(position, false, ArrayCreationExpression.INSTANCEOF);
    // A callable array holds only plain values, so any key/value element rules it out, as does
    // having no enclosing array at all.
    if (arrayCreationExpression == null || arrayCreationExpression.getHashElements().iterator().hasNext()) {
      return;
    }

    // At most three children are taken, which is just enough to tell one or two entries from more.
    // Each child is mapped to its first PSI child, the value expression.
    List<PsiElement> elements =
      ContainerUtil.map(ArrayCreationExpressionImpl.children(arrayCreationExpression).limit(3), psiElement -> {
        return psiElement.getFirstPsiChild();
      });

    // For example, ['A', 'f', 'x'] gives three elements and is rejected, while [] gives none and
    // is also rejected.
    if (elements.isEmpty() || elements.size() > 2) return;

    // When the first entry is not a class reference, the array must be an argument bound to a
    // parameter that counts as callable.
    if (!(elements.get(0) instanceof PhpReference) && !isCallableParameter(arrayCreationExpression)) {
      return;
    }

    // Strict ancestor test: the caret sits within the first entry, so class names are completed
    // there.
    if (PsiTreeUtil.isAncestor(elements.get(0), position, true)) { //class ref element
      PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addCompletions(parameters, result);
    }
    else {
      // tryCast yields null when the callback is not a member callback, and the following null
      // checks then end completion.
      PhpCallbackFunctionUtil.PhpMemberCallbackInfoHolder callback =
        ObjectUtils.tryCast(PhpCallbackFunctionUtil.createCallback(arrayCreationExpression),
                            PhpCallbackFunctionUtil.PhpMemberCallbackInfoHolder.class);
      PsiElement element = callback != null ? callback.getClassElement() : null;
      // The class FQN comes from the inspection's reference check; null means there is no usable
      // class and nothing is added.
      final String classFqn = element != null ? PhpUndefinedCallbackInspection.checkClassReference(element) : null;
      if (classFqn == null) return;

      // A string-literal class entry sets staticContext, so only static methods are offered; other
      // class references allow all methods.
      addMethodsLookupElements(position.getProject(), PhpLangUtil.toFQN(classFqn), element instanceof StringLiteralExpression,
                               result);
    }
  }


  /**
   * Returns true only when the array is an argument whose parameter the callback inspection treats
   * as callable, without the flag the call passes as false.
   */
  private static boolean isCallableParameter(ArrayCreationExpression arrayCreationExpression) {
    Parameter parameter = PhpWorkaroundUtil.getFunctionParameter(arrayCreationExpression);
    if (parameter != null && PhpUndefinedCallbackInspection.isCallableParameter(parameter, arrayCreationExpression, false)) return true;

    return false;
  }

  private static void addMethodsLookupElements(Project project, String classFqn, boolean staticContext,
                                               @NotNull CompletionResultSet result) {
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    // Methods are gathered from every class the index returns for the FQN, so several definitions
    // of one class all contribute.
    phpIndex.getClassesByFQN(classFqn).stream()
      .flatMap(e -> e.getMethods().stream())
      .filter(e -> e.isStatic() || !staticContext)
      .map(PhpClassAndMethodNamesInStringLiteralCompletionProvider::createLookupElementWithoutHandler)
      .forEach(result::addElement);
  }

  /**
   * Clears the default handler, so accepting the item runs no insert handler.
   */
  @NotNull
  public static PhpLookupElement createLookupElementWithoutHandler(final Method method) {
    PhpLookupElement phpLookupElement = new PhpLookupElement(method);
    phpLookupElement.handler = null;
    return phpLookupElement;
  }
}
