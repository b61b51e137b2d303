/*
 * Adds gutter markers to PHP functions that implement Drupal hooks, linking each to the calls that
 * invoke the hook and to the function that documents it. getLineMarkerInfo produces nothing, so
 * all the work happens in collectSlowLineMarkers. That method first checks the project's Drupal
 * settings. For each element it then asks DrupalHooksUtils for a hook name and looks up files in
 * DrupalHooksIndex, using one key per applicable version. It walks those files with
 * MyHooksInvocationCollector to gather matching calls. Finally it builds a marker whose tooltip
 * and navigation popup combine those calls with the documenting function. One module-name cache is
 * shared by all elements of a single pass.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import icons.DrupalIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalHookImplLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Returning null leaves every hook marker to collectSlowLineMarkers, because finding
    // invocations needs index lookups and walks over other files.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements,
                                     @NotNull Collection<? super LineMarkerInfo<?>> result) {

    // elements.get(0) below supplies the project, so an empty list must return before it.
    if (elements.isEmpty()) {
      return;
    }
    final DrupalDataService dataService = DrupalDataService.getInstance(elements.get(0).getProject());
    // When Drupal support is off or the configured version is not valid, no element in the pass
    // gets a marker.
    if (!dataService.isEnabled() || !dataService.isVersionValid()) {
      return;
    }
    // Passed to getPotentialHookName for every element of this call and discarded afterwards, so
    // its entries never outlive one pass.
    Map<VirtualFile, String> moduleNamesCache = new HashMap<>();
    for (PsiElement element : elements) {
      // Lets the IDE cancel a long pass between elements.
      ProgressManager.checkCanceled();
      handlePotentialHook(element, result, dataService, moduleNamesCache);
    }
  }

  private static void handlePotentialHook(PsiElement element,
                                          Collection<? super LineMarkerInfo<?>> result,
                                          @NotNull DrupalDataService dataService,
                                          @NotNull Map<VirtualFile, String> moduleNamesCache) {
    // A null name means the element is not treated as a hook implementation and gets no marker.
    String hookName = DrupalHooksUtils.getPotentialHookName(element, moduleNamesCache);
    if (hookName == null) {
      return;
    }
    // One index key per version returned by getSmallerOfEqual; the set drops keys that are equal
    // by name and version.
    Set<DrupalHookIndexDescription> ids = new HashSet<>();
    for (DrupalVersion version : dataService.getVersion().getSmallerOfEqual()) {
      ids.add(new DrupalHookIndexDescription(hookName, version));
    }
    // A set, so a file that holds several of the keys is visited only once.
    Collection<VirtualFile> filesWithKeys = new HashSet<>();
    GlobalSearchScope scope = GlobalSearchScope.allScope(element.getProject());
    for (DrupalHookIndexDescription id : ids) {
      filesWithKeys.addAll(FileBasedIndex.getInstance().getContainingFiles(DrupalHooksIndex.KEY, id, scope));
    }
    // A single visitor walks all files, so myInvocations accumulates matches from every file in
    // visiting order.
    final MyHooksInvocationCollector visitor = new MyHooksInvocationCollector(hookName, dataService.getVersion());
    for (VirtualFile vFile : filesWithKeys) {
      PsiFile file = element.getManager().findFile(vFile);
      // findFile may return null for a virtual file; such files are skipped rather than failing
      // the pass.
      if (file == null) {
        continue;
      }
      file.accept(visitor);
    }
    Function doc = DrupalHooksUtils.getDescriptiveFunctionByHookName(hookName, element.getProject());

    // With neither an invocation nor a documenting function there is nothing to navigate to, so no
    // marker is added.
    if ((visitor.myInvocations.isEmpty()) &&
        (doc == null)) {
      return;
    }

    // The popup lists the documenting function first, then the invocations in the order they were
    // found.
    final List<NavigatablePsiElement> destinations = new ArrayList<>();
    if (doc != null) {
      destinations.add(doc);
    }
    destinations.addAll(visitor.myInvocations);

    // The popup title mentions documentation only when a documenting function exists.
    final String title = doc == null ? DrupalBundle.message("drupal.choose.invocation.of.hook.0", hookName)
                                     : DrupalBundle.message("drupal.choose.invocation.or.doc.of.hook.0", hookName);
    // The marker is attached to the element's first leaf rather than to the element itself, and it
    // spans only that leaf's range.
    PsiElement anchor = PsiTreeUtil.getDeepestFirst(element);
    result.add(new LineMarkerInfo<>(
      anchor,
      anchor.getTextRange(),
      DrupalIcons.ImplementingHook,
      new OverriddenHookTooltipGenerator(visitor.myInvocations, doc),
      new DefaultGutterIconNavigationHandler<PsiElement>(destinations, title),
      GutterIconRenderer.Alignment.LEFT));
  }

  /**
   * Collects the calls that invoke one hook name, deciding each call through the
   * DrupalHookInvocationMethod that the configured version finds for it.
   */
  private static final class MyHooksInvocationCollector extends PhpRecursiveElementVisitor {
    private final List<FunctionReference> myInvocations;
    private final String myHookName;
    private final DrupalVersion myVersion;

    private MyHooksInvocationCollector(String hookName, DrupalVersion version) {
      myInvocations = new ArrayList<>();
      myHookName = hookName;
      myVersion = version;
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      // Calling super first keeps the recursive walk going into the call's children, so nested
      // calls are still visited.
      super.visitPhpFunctionCall(reference);
      check(reference);
    }

    @Override
    public void visitPhpMethodReference(MethodReference reference) {
      // Method calls are checked as well, since the ModuleHandler invocation forms are method
      // references.
      super.visitPhpMethodReference(reference);
      check(reference);
    }

    private void check(FunctionReference reference) {
      DrupalHookInvocationMethod currentMethod = myVersion.findMethod(reference, true);
      // A null method means the call is not a known invocation form; mayBeInvokedBy rejects forms
      // that cannot invoke this hook, such as alter forms for a name without _alter.
      if (currentMethod == null ||
          !currentMethod.mayBeInvokedBy(myHookName)) {
        return;
      }
      // Example: for module_invoke_all('cron') the names are {"cron"}, so a hook named cron
      // records this call; null means no usable hook name was found in the argument.
      String[] currentParameter = currentMethod.getHookNamesFromInvocation(reference);
      if (currentParameter != null &&
          ArrayUtil.contains(myHookName, currentParameter)) {
        myInvocations.add(reference);
      }
    }
  }

  /**
   * Builds the tooltip HTML on demand from the collector's invocation list and the optional
   * documenting function.
   */
  private static final class OverriddenHookTooltipGenerator implements com.intellij.util.Function<PsiElement, String> {
    private final List<? extends FunctionReference> myInvocations;
    @Nullable
    private final Function myDoc;

    private OverriddenHookTooltipGenerator(List<? extends FunctionReference> invocations, @Nullable Function doc) {
      myInvocations = invocations;
      myDoc = doc;
    }

    @Override
    public String fun(PsiElement __) {
      // With more than six invocations (seven, say), a short summary replaces the per-file
      // listing.
      if (myInvocations.size() > 6) {
        return myDoc != null ? DrupalBundle.message("drupal.has.invocations.or.docs")
                             : DrupalBundle.message("drupal.has.invocations");
      }
      final StringBuilder sb = new StringBuilder();
      final String beginning;
      // The heading depends on which kinds of target exist; whenever both exist, the combined
      // heading is used.
      if (myDoc != null && myInvocations.isEmpty()) {
        beginning = DrupalBundle.message("drupal.is.documented.in");
      }
      else if (myDoc == null && !myInvocations.isEmpty()) {
        beginning = DrupalBundle.message("drupal.is.invoked.in");
      }
      else {
        beginning = DrupalBundle.message("drupal.is.invoked.or.documented.in");
      }
      sb.append(beginning).append("<br/>");
      // Deduplication works on bare file names, so two invocations in one file, or in two files
      // with equal names, produce a single line.
      final Set<String> fileNames = new HashSet<>();
      // Stays false only when no target had a containing file; in that case a generic message
      // replaces the bare heading.
      boolean hasRealInvocations = false;
      if (myDoc != null) {
        PsiFile file = myDoc.getContainingFile();
        if (file != null) {
          String fileName = file.getName();
          sb.append(" '").append(fileName).append("'").append("<br/>");
          fileNames.add(fileName);
          hasRealInvocations = true;
        }
      }
      for (FunctionReference invocation : myInvocations) {
        PsiFile file = invocation.getContainingFile();
        if (file != null) {
          String fileName = file.getName();
          if (!fileNames.contains(fileName)) {
            sb.append(" '").append(fileName).append("'").append("<br/>");
            fileNames.add(fileName);
          }
          hasRealInvocations = true;
        }
      }
      return hasRealInvocations ? sb.toString() : DrupalBundle.message("drupal.has.invocations");
    }
  }
}
