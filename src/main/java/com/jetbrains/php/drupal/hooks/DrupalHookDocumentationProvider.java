/*
 * Supplies Drupal-specific documentation links and targets for PHP code. getUrlFor first asks the
 * PHP provider for doc URLs. Only when that provider finds none does it add Drupal search URLs for
 * the element's name and for any hook name from a hook doc function, using the configured Drupal
 * version. For hook completion items and for a function at the caret, the documentation target
 * becomes the descriptive function that DrupalHooksUtils finds for the hook name.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.drupal.DrupalSearchDocsAction;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.documentation.PhpDocumentationProvider;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalHookDocumentationProvider implements DocumentationProvider
{
  @Nullable
  @Override
  public List<String> getUrlFor(PsiElement element, PsiElement originalElement)
  {
    final DrupalDataService dataService = DrupalDataService.getInstance(element.getProject());
    // Applies the same enabled and valid version check as the hook line marker provider.
    if (!dataService.isEnabled() || !dataService.isVersionValid()) {
      return null;
    }

    final ArrayList<String> urls = new ArrayList<String>();
    PhpDocumentationProvider.addDocUrls(element, urls);
    if (urls.isEmpty()) {
      // The name comes from a named element or a reference; any other kind of element yields null,
      // and then only the hook name URL can be added.
      final String name = element instanceof PhpNamedElement?((PhpNamedElement)element).getName():
                          element instanceof PhpReference?((PhpReference)element).getName():null;
      if (name!=null) {
        urls.add(DrupalSearchDocsAction.getSearchUrl(name, dataService.getVersion()));
      }
      // Both URLs may be added for one element, for example a named doc function gets a search for
      // its own name and another for its hook_ name.
      final String functionName = DrupalHooksUtils.getHookNameFromDocFunction(element);
      if (functionName!=null) {
        urls.add(DrupalSearchDocsAction.getSearchUrl(functionName, dataService.getVersion()));
      }
    }
    return urls;
  }

  @Nullable
  @Override
  public PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element)
  {
    // Handles only hook implementation lookup items from the Drupal completion contributor; any
    // other lookup object yields null.
    if (!(object instanceof DrupalHooksCompletionContributor.HookImplementationLookupElement)) {
      return null;
    }
    final DrupalHooksCompletionContributor.HookImplementationLookupElement lookup =
      ((DrupalHooksCompletionContributor.HookImplementationLookupElement)object);
    final Function function = DrupalHooksUtils.getDescriptiveFunctionByHookName(lookup.getSimpleHookName(), psiManager.getProject());
    if (function != null) {
      return function;
    }
    return null;
  }

  @Nullable
  @Override
  public PsiElement getCustomDocumentationElement(@NotNull Editor editor,
                                                  @NotNull PsiFile file,
                                                  @Nullable PsiElement contextElement,
                                                  int targetOffset)
  {
    // The editor, file and offset are ignored; only the context element decides the result.
    final Function definition = findHookDefinition(contextElement);
    if (definition != null) {
      return definition;
    }
    return null;
  }

  @Nullable
  private static Function findHookDefinition(@Nullable PsiElement contextElement)
  {
    if (contextElement == null) {
      return null;
    }
    final PsiElement parent = contextElement.getParent();
    // Accepts the case where the caret element is itself a function as well as the case where its
    // direct parent is one.
    if (!(contextElement instanceof Function) && !(parent instanceof Function)) {
      return null;
    }
    final Function function = contextElement instanceof Function ? (Function)contextElement : (Function)parent;
    // Called with a null module name cache, unlike the line marker provider, which shares one map
    // per pass.
    final String hookName = DrupalHooksUtils.getPotentialHookName(function, null);
    if (hookName == null) {
      return null;
    }
    // Yields the function that documents the hook, or null when DrupalHooksUtils finds none.
    return DrupalHooksUtils.getDescriptiveFunctionByHookName(hookName, function.getProject());
  }
}
