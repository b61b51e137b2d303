/*
 * Adds gutter markers to PHP calls that register or invoke a hook, pointing to the matching calls
 * of the other kind for the same hook. The shared handlePotentialHook reads a hook from a
 * registration call, or else from an invocation call, and checks that WPDataService is enabled. It
 * then asks the hooks index which files contain that hook and runs MyHookInteractionsCollector
 * over each of them. The found calls go to a callback: one builds a marker with tooltip and
 * navigation, the other (collectHookInteractions) returns them to outside callers.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Function;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.settings.WPDataService;

import icons.WordPressIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link com.intellij.codeInsight.daemon.LineMarkerProvider} that provides gutter icons on lines where a hook is either registered
 * (e.g. add_filter()) or invoked (e.g. do_action()). Clicking on the gutter icon navigates to the corresponding place(s). For example,
 * <pre>
 *   // on this line, a gutter icon should be displayed
 *   add_filter('sanitize_key', function($foo) { ... });
 * </pre>
 */
public class WPHookRegistrationLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Markers come only from collectSlowLineMarkers, which does the index lookups and file visits.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      handlePotentialHook(element, result);
    }
  }

  /**
   * Runs the same lookup as the gutter markers but captures the found calls instead of building a
   * marker. The result is an empty list when no hook is found, the service is disabled or nothing
   * matches. A null mode falls back to the direction chosen in handlePotentialHook.
   */
  public static List<@NotNull FunctionReference> collectHookInteractions(@Nullable final PsiElement functionReference, @Nullable MyHookInteractionsCollector.Mode mode) {
    final Ref<List<FunctionReference>> result = Ref.create(Collections.<FunctionReference>emptyList());
    handlePotentialHook(functionReference, mode, (hook, isInvocation, interactions) -> result.set(interactions));
    return result.get();
  }

  private interface HookInteractionConsumer {
    void accept(WPHook hook, boolean isInvocation, List<FunctionReference> hookInteractions);
  }

  private static void handlePotentialHook(final PsiElement element, @Nullable MyHookInteractionsCollector.Mode mode,
                                          final HookInteractionConsumer hookInteractionConsumer) {
    WPHook hook = WPHookUtils.getPotentialHookFromRegistration(element, true);
    MyHookInteractionsCollector.Mode lookFor = mode != null ? mode : MyHookInteractionsCollector.Mode.INVOCATIONS;
    // isInvocation describes the targets, not the element: true means the element registers the
    // hook and the marker lists its invocations.
    boolean isInvocation = true;

    if (hook == null) {
      hook = WPHookUtils.getPotentialHookFromInvocation(element, true);
      isInvocation = false;
      // Falls back to reading the element as an invocation such as do_action, whose marker then
      // lists registrations.
      lookFor = mode != null ? mode : MyHookInteractionsCollector.Mode.REGISTRATIONS;
    }

    if (hook == null) {
      return;
    }
    WPDataService dataService = WPDataService.getInstance(element.getProject());
    if (!dataService.isEnabled()) {
      return;
    }

    // The index key is the hook itself, so only files known to mention it are parsed; the scope is
    // the project's whole search scope, libraries included.
    final Collection<VirtualFile>
      filesWithKeys =
      FileBasedIndex.getInstance().getContainingFiles(WPHooksIndex.KEY, hook, GlobalSearchScope.allScope(element.getProject()));
    if (filesWithKeys.isEmpty()) {
      return;
    }

    // One collector is reused for every file, so its list accumulates matches across files in the
    // order they are visited.
    final MyHookInteractionsCollector
      visitor = new MyHookInteractionsCollector(hook, lookFor);
    for (VirtualFile vFile : filesWithKeys) {
      PsiFile file = element.getManager().findFile(vFile);
      if (file == null) {
        continue;
      }
      file.accept(visitor);
    }

    // if we have no possible hook-interactions, return
    if (visitor.getHookInteractions().isEmpty()) {
      return;
    }

    hookInteractionConsumer.accept(hook, isInvocation, visitor.getHookInteractions());
  }

  private static void handlePotentialHook(final PsiElement element, final Collection<? super LineMarkerInfo<?>> result) {
    // The marker sits on the call's name node and is skipped when there is none; icon and popup
    // title follow whether the targets are invocations or registrations.
    handlePotentialHook(element, null, (hook, isInvocation, interactions) -> {
      final String title = isInvocation ? WPBundle.message("wp.choose.invocation.of.hook.0", hook) : WPBundle.message("wp.choose.registration.of.hook.0", hook);
      // offer navigation to other hook interactions
      final ASTNode nameNode = ((FunctionReference)element).getNameNode();
      final PsiElement nameElement = nameNode == null ? null : nameNode.getPsi();
      if (nameElement != null) {
        final LineMarkerInfo<PsiElement>
          info =
          new LineMarkerInfo<PsiElement>(nameElement,
                                         new TextRange(element.getTextOffset(), element.getTextOffset()), isInvocation
                                                                                                          ? WordPressIcons.ImplementedHook
                                                                                                          : WordPressIcons.ImplementingHook,
                                         new OverriddenHookTooltipGenerator(interactions, !isInvocation),
                                         new DefaultGutterIconNavigationHandler(interactions, title), GutterIconRenderer.Alignment.LEFT);
        result.add(info);
      }
    });
  }

  /**
   * Visits each PHP function call in a file and keeps those whose hook name equals the hook's
   * name. In INVOCATIONS or REGISTRATIONS mode, the called function must also be a known method of
   * that kind. Calling super first keeps the recursion going, so calls nested in other calls'
   * arguments are checked too.
   */
  public static final class MyHookInteractionsCollector extends PhpRecursiveElementVisitor {
    public static enum Mode {
      ALL,
      INVOCATIONS,
      REGISTRATIONS
    }

    private final List<FunctionReference> myHookInteractions = new ArrayList<FunctionReference>();
    private final WPHook myHook;
    private final Mode myMode;

    MyHookInteractionsCollector(final WPHook hookName, final Mode mode) {
      myHook = hookName;
      myMode = mode;
    }

    @Override
    public void visitPhpFunctionCall(final FunctionReference reference) {
      super.visitPhpFunctionCall(reference);
      final WPHookName currentParameter = WPHookUtils.getHookNameFromInvocation(reference, false);
      switch (myMode) {
        case ALL:
          // ALL keeps any call with a matching name, even one that is neither an invocation nor a
          // registration method.
          if (myHook.getName().equals(currentParameter)) {
            myHookInteractions.add(reference);
          }
          break;
        case INVOCATIONS:
          if (myHook.getName().equals(currentParameter) && WPHookType.findByInvocationMethod(reference.getName()) != null) {
            myHookInteractions.add(reference);
          }
          break;
        case REGISTRATIONS:
          if (myHook.getName().equals(currentParameter) && WPHookType.findByRegistrationMethod(reference.getName()) != null) {
            myHookInteractions.add(reference);
          }
          break;
      }
    }

    List<FunctionReference> getHookInteractions() {
      return myHookInteractions;
    }
  }

  /**
   * Builds tooltip HTML listing the distinct file names that contain the matching calls, one per
   * line.
   */
  private static final class OverriddenHookTooltipGenerator implements Function<PsiElement, String> {
    private final List<? extends FunctionReference> myInvocations;
    private final boolean myIsInvocations;

    private OverriddenHookTooltipGenerator(final List<? extends FunctionReference> invocation, final boolean isInvocations) {
      myInvocations = invocation;
      myIsInvocations = isInvocations;
    }

    @Override
    public String fun(final PsiElement _element_) {
      // More than six calls gives a summary message instead of a list; seven matches, for example,
      // show only the summary.
      if (myInvocations.size() > 6) {
        if (myIsInvocations) {
          return WPBundle.message("wp.has.invocations");
        }
        return WPBundle.message("wp.has.registrations");
      }
      final StringBuilder
        sb = new StringBuilder();
      sb.append(myIsInvocations ? WPBundle.message("wp.is.invoked.in") : WPBundle.message("wp.is.registered.in")).append("<br/>");
      // File names are deduplicated by name alone, so same-named files in different directories
      // are listed once.
      final Set<String> fileNames = new HashSet<String>();
      boolean hasRealInvocations = false;
      for (FunctionReference invocation : myInvocations) {
        PsiFile file = invocation.getContainingFile();
        if (file != null) {
          final String fileName = file.getName();
          if (!fileNames.contains(fileName)) {
            sb.append(" '").append(fileName).append("'").append("<br/>");
            fileNames.add(fileName);
          }
          hasRealInvocations = true;
        }
      }
      // If no call had a containing file, only the header was built, so a generic message is shown
      // instead.
      return hasRealInvocations ? sb.toString() : WPBundle.message("wp.has.invocations");
    }
  }
}
