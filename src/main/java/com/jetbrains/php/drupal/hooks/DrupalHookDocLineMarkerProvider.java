/*
 * Adds gutter markers to hook documentation functions that have implementations in the project.
 * All the work happens in the slow pass. For each element, a hook_ name is taken from the doc
 * function. The project's function names are then scanned for ones ending in the hook suffix, and
 * a match is kept only when its potential hook name equals that suffix. Function names and module
 * names are cached for one slow pass and shared by every element in it.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionIndex;

import icons.DrupalIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DrupalHookDocLineMarkerProvider implements LineMarkerProvider
{
  @Override
  public com.intellij.codeInsight.daemon.LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement e)
  {
    // The fast pass never produces a marker, since the index scan is done only in
    // collectSlowLineMarkers.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements,
                                     @NotNull Collection<? super LineMarkerInfo<?>> result)
  {
    if (elements.isEmpty()) {
      return;
    }
    // The Drupal settings of the first element's project decide whether the whole batch is
    // handled.
    final DrupalDataService dataService = DrupalDataService.getInstance(elements.get(0).getProject());
    if (!dataService.isEnabled() || !dataService.isVersionValid()) {
      return;
    }

    // Both caches start empty on each call and are filled lazily by handlePotentialDoc, so a
    // non-empty function name list is fetched once and reused for the later elements.
    List<String> functionNamesCache = new ArrayList<String>();
    Map<VirtualFile, String> moduleNamesCache = new HashMap<VirtualFile, String>();
    for (PsiElement e : elements) {
      handlePotentialDoc(e, result, functionNamesCache, moduleNamesCache);
    }
  }

  private static void handlePotentialDoc(PsiElement element,
                                         Collection<? super LineMarkerInfo<?>> result,
                                         List<String> functionNamesCache,
                                         @NotNull Map<VirtualFile, String> moduleNamesCache)
  {
    final String hookFunctionName = DrupalHooksUtils.getHookNameFromDocFunction(element);
    if (hookFunctionName == null) {
      return;
    }
    final Project project = element.getProject();
    // Relies on the name carrying the hook_ prefix; for hook_menu the suffix is menu.
    final String hookName = hookFunctionName.substring("hook_".length());
    // An empty list means the names have not been loaded yet in this pass.
    if (functionNamesCache.isEmpty()) {
      final PhpIndex phpIndex = PhpIndex.getInstance(project);
      functionNamesCache.addAll(phpIndex.getAllFunctionNames(null));
    }
    final GlobalSearchScope modulesFilesScope = GlobalSearchScope.allScope(project);
    final ArrayList<Function> impls = new ArrayList<Function>();
    for (String functionName : functionNamesCache) {
      // A cheap suffix filter applied before the stub index lookup. For suffix menu, both
      // mymodule_menu and submenu pass it, so the exact comparison on the potential hook name
      // below is still needed.
      if (!functionName.endsWith(hookName)) {
        continue;
      }
      final Collection<Function> functionCollection = StubIndex.getElements(PhpFunctionIndex.KEY, functionName, project, modulesFilesScope,
                                                            Function.class);
      for (Function function : functionCollection) {
        // Shares the per-pass map of module names, keyed by file, with DrupalHooksUtils.
        final String potentialHookName = DrupalHooksUtils.getPotentialHookName(function, moduleNamesCache);
        if (hookName.equals(potentialHookName)) {
          impls.add(function);
        }
      }
    }
    if (impls.isEmpty()) {
      return;
    }
    // The marker is placed on the deepest first leaf of the doc element and spans only that leaf's
    // text range.
    PsiElement anchor = PsiTreeUtil.getDeepestFirst(element);
    result.add(new LineMarkerInfo<PsiElement>(anchor, anchor.getTextRange(),
                                              DrupalIcons.ImplementedHook,
                                              new HookDocTooltipGenerator(impls),
                                              new DefaultGutterIconNavigationHandler<PsiElement>(impls,
                                                                    DrupalBundle
                                                                      .message("drupal.choose.implementation.of.hook.0",
                                                                               hookName)),
                                              GutterIconRenderer.Alignment.LEFT));
  }

  /**
   * Builds the gutter tooltip from the implementations captured when the marker was created; the
   * hovered element passed to fun is ignored.
   */
  private static final class HookDocTooltipGenerator implements com.intellij.util.Function<PsiElement, String> {
    private final List<? extends Function> myImpls;

    private HookDocTooltipGenerator(List<? extends Function> impls) {
      myImpls = impls;
    }

    @Override
    public String fun(PsiElement psiElement) {
      // With more than six implementations, for example seven, the generic message is shown
      // instead of a file list.
      if (myImpls.size() > 6) {
        return DrupalBundle.message("drupal.has.implementations");
      }
      final StringBuilder sb = new StringBuilder();
        sb.append(DrupalBundle.message("drupal.is.implemented.in")).append("<br/>");
        // Files are deduplicated by name only, so two files with the same name in different
        // directories appear once.
        final Set<String> fileNames = new HashSet<String>();
        boolean hasRealInvocations = false;
        for (Function impl : myImpls) {
          final PsiFile file = impl.getContainingFile();
          if (file != null) {
            final String fileName = file.getName();
            if (!fileNames.contains(fileName)) {
              sb.append(" '").append(fileName).append("'").append("<br/>");
              fileNames.add(fileName);
            }
            // Set for any implementation that has a containing file; if none has one, the
            // header-only text is replaced by the generic message.
            hasRealInvocations = true;
          }
        }
        return hasRealInvocations ? sb.toString() : DrupalBundle.message("drupal.has.implementations");
      }
    }
}
