/*
 * Offers completion items inside a PHP string literal that is passed to a callable parameter:
 * global functions and static methods in general, or only the methods of one class when the caret
 * is on a static method callback reference. addCompletions first checks that the string really
 * feeds a callable parameter, then picks one of two paths. One path lists the methods of the class
 * named in the callback. The other adjusts the prefix matcher, adds matching sub-namespaces and
 * functions filtered by the typed namespace, then adds every accessible static method found in the
 * stub index.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.completion.insert.PhpNamedElementInStringLiteralInsertHandler;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpStaticMethodCallbackReference;
import com.jetbrains.php.lang.inspections.PhpUndefinedCallbackInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodIndex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionNamesInStringLiteralCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    // The caret leaf is usually inside the literal, so the search starts at the leaf itself
    // (strict is false) and walks up; with no enclosing string literal there is nothing to offer.
    PsiElement parentString = PhpPsiUtil.getParentByCondition(position, false, StringLiteralExpression.INSTANCEOF);
    if (parentString == null) return;

    Parameter parameter = PhpWorkaroundUtil.getFunctionParameter(parentString);
    // Completion only runs when the string is an argument bound to a parameter that accepts a
    // callable, so ordinary strings get no function names.
    if (parameter == null || !PhpUndefinedCallbackInspection.isCallableParameter(parameter, parentString, false)) return;

    UsageContext usageContext = PhpCompletionContributor.getContext(parameters);

    PsiReference reference = position.getContainingFile().findReferenceAt(parameters.getOffset());
    // A static method callback reference under the caret switches to class-scoped completion, and
    // the return keeps global functions and project-wide static methods out of that list.
    if (reference instanceof PhpStaticMethodCallbackReference) {
      addStaticMethodsByClassReference(result, position, usageContext, reference);
      return;
    }

    // From here on result is the patched set, so every later addition and getPrefixMatcher call
    // uses the patched matcher, unlike the callback branch above, which used the original.
    result = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.patchPrefixMatcher(result, position);

    String prefix = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.getPrefixWithoutEscaping(position.getParent(), result.getPrefixMatcher());
    // The namespace part is cut from the unescaped prefix; isGlobal then tells the filter and
    // addElement calls whether that namespace is the global one.
    String namespace = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.getNamespace(prefix);
    boolean isGlobal = PhpLangUtil.isGlobalNamespaceFQN(namespace);
    Project project = position.getProject();
    PhpIndex phpIndex = PhpIndex.getInstance(project);

    PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addMatchedSubNamespaces(result.getPrefixMatcher(), namespace, result, phpIndex);

    Collection<String> names = phpIndex.getAllFunctionNames(null);

    for (final String name : names) {
      // Each name can map to several declarations, for example the same function declared in two
      // files, and each one is filtered and added on its own.
      for (final Function callableFunction : phpIndex.getFunctionsByName(name)) {

        if (!PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.filterElement(namespace, isGlobal, callableFunction)) continue;

        PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addElement(result.getPrefixMatcher(), namespace, result, isGlobal, callableFunction);
      }
    }

    // Static methods are added from the whole project here, without the namespace filter applied
    // to functions above.
    addStaticMethods(usageContext, result, project);
  }

  /**
   * Walks every method name key in the stub index over all scope and adds each method that
   * accessibleStaticMember accepts, with an insert handler for named elements inside string
   * literals.
   */
  public static void addStaticMethods(@NotNull UsageContext usageContext,
                                      @NotNull CompletionResultSet result,
                                      @NotNull Project project) {
    StubIndex index = StubIndex.getInstance();
    for (String methodName : index.getAllKeys(PhpMethodIndex.KEY, project)) {
      index.processElements(
        PhpMethodIndex.KEY, methodName, project, GlobalSearchScope.allScope(project),
        Method.class,
        method -> {
          if (PhpCompletionContributor.accessibleStaticMember(usageContext, method, Collections.emptyList())) {
            result.addElement(new PhpClassStaticMemberLookupElement(method, PhpNamedElementInStringLiteralInsertHandler.getInstance()));
          }

          // Returning true keeps processElements going through all methods stored under this name.
          return true;
        }
      );
    }
  }

  /**
   * Resolves the class named in the callback string and offers its own accessible static methods
   * as plain lookup elements.
   */
  private static void addStaticMethodsByClassReference(@NotNull CompletionResultSet result,
                                                       @NotNull PsiElement position,
                                                       @NotNull UsageContext context,
                                                       @NotNull PsiReference reference) {
    PhpCallbackFunctionUtil.PhpStaticCallback callback =
      PhpCallbackFunctionUtil.createStaticCallback((StringLiteralExpression)reference.getElement());
    // A null callback means the literal could not be parsed as a static callback, so nothing is
    // added.
    if (callback == null) return;

    boolean fakeSign = true;
    Collection<PhpClass> classes =
      PhpCallbackReferenceBase.PhpClassCallbackReference.resolveClassByName(callback.myClassName, fakeSign, position);
    for (PhpClass clazz : classes) {
      List<Method> methods = Arrays.asList(clazz.getOwnMethods());
      for (Method method : methods) {
        // Unlike addStaticMethods, the class's own method list is passed to the accessibility
        // check here.
        if (PhpCompletionContributor.accessibleStaticMember(context, method, methods)) {
          result.addElement(new PhpLookupElement(method));
        }
      }
    }
  }
}
