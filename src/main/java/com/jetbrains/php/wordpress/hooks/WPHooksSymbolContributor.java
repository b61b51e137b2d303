/*
 * Lists WordPress hook names from the hook file index in the go-to-symbol popup and resolves a
 * chosen name to the calls that use it. Index keys are hooks with a type and a name that may have
 * dynamic parts. hookToString turns a name into a display string and stringToHook parses it back,
 * so the two must stay inverse for lookups to match. Resolving a name queries the files that hold
 * its action key and then its filter key, and wraps each matching hook call in a navigation item.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Processors;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import icons.WordPressIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPHooksSymbolContributor implements ChooseByNameContributorEx {

  @Override
  public void processNames(@NotNull Processor<? super String> processor,
                           @NotNull GlobalSearchScope scope,
                           @Nullable final IdFilter idFilter) {
    // Each index key is reported by its string form alone, so an action and a filter of the same
    // name hand the processor the same string.
    final Processor<WPHook> hookProcessor = Processors.map(processor, key -> hookToString(key.getName()));
    FileBasedIndex.getInstance().processAllKeys(WPHooksIndex.KEY, hookProcessor, scope, idFilter);
  }

  @Override
  public void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> itemProcessor,
                                      @NotNull FindSymbolParameters parameters) {
    // The popup hands back only the display string, so it is parsed into name parts and used to
    // build both an action key and a filter key, since either type can carry the name.
    final WPHookName hookName = stringToHook(name);
    final WPHook actionKey = new WPHook(hookName, WPHookType.ACTION);
    final WPHook filterKey = new WPHook(hookName, WPHookType.FILTER);
    final PsiManager psiManager = PsiManager.getInstance(parameters.getProject());
    // A file holding both keys is reached by both index queries; the set makes the second visit
    // return true at once, so its calls are not reported twice.
    final Set<VirtualFile> visitedFiles = VfsUtilCore.createCompactVirtualFileSet();
    final Processor<VirtualFile> fileProcessor = file -> {
      if (!visitedFiles.add(file)) return true;
      final PsiFile psiFile = psiManager.findFile(file);
      return SyntaxTraverser.psiTraverser(psiFile)
                            .filter(FunctionReference.class)
                            .processEach(reference -> {
                              final String functionName = reference.getName();
                              final WPHookType hookType = WPHookType.findByInvocationMethod(functionName);
                              // Calls whose function name maps to no hook type are skipped; the
                              // type found need not match the key that selected the file.
                              if (hookType == null) return true;
                              final WPHookName hookName1 = WPHookUtils.getHookNameFromInvocation(reference, false);
                              // Names are compared as rendered strings, the same form the popup
                              // shows; a call whose hook name can't be read is passed over.
                              return hookName1 == null || !name.equals(hookToString(hookName1)) ||
                                     itemProcessor.process(new WPHookNavigatable(name, reference));
                            });
    };
    final FileBasedIndex index = FileBasedIndex.getInstance();
    GlobalSearchScope scope = parameters.getSearchScope();
    // A false result means the consumer asked to stop, so the filter query is not run.
    if (!index.getFilesWithKey(WPHooksIndex.KEY, ContainerUtil.set(actionKey), fileProcessor, scope)) return;
    if (!index.getFilesWithKey(WPHooksIndex.KEY, ContainerUtil.set(filterKey), fileProcessor, scope)) return;
  }

  /**
   * Uses the plain text when the whole name is literal; otherwise literal parts are copied and
   * dynamic parts are wrapped in braces, so ("save_", literal) and ("type", dynamic) give
   * "save_{type}".
   */
  private static String hookToString(@NotNull WPHookName name) {
    final String pureStringText = name.getPureStringText();
    if (pureStringText != null) return pureStringText;
    StringBuilder sb = new StringBuilder();
    for (WPHookNamePart part : name.getParts()) {
      if (part.isStringValue()) {
        sb.append(part.getText());
      }
      else {
        sb.append('{').append(part.getText()).append('}');
      }
    }
    return sb.toString();
  }

  /**
   * Text outside braces becomes literal parts and text inside becomes dynamic parts. For "a{b}c",
   * "a" is added before the loop, the closing brace at index 3 adds dynamic "b", and the tail "c"
   * is added as literal after the loop.
   */
  private static WPHookName stringToHook(@NotNull String presentation) {
    int beginningIndex = presentation.indexOf('{');
    if (beginningIndex == -1) return new WPHookName(Collections.singletonList(new WPHookNamePart(presentation, true)));
    List<WPHookNamePart> parts = new ArrayList<>();
    if (beginningIndex > 0) parts.add(new WPHookNamePart(presentation.substring(0, beginningIndex), true));
    // Brace depth; nested braces stay inside one dynamic part, so "{a{b}}" yields the single
    // dynamic part "a{b}".
    int level = 1;
    for (int i = beginningIndex + 1; i < presentation.length(); i++) {
      final char c = presentation.charAt(i);
      if (c == '{') {
        level++;
        // Depth reaches 1 here only when a brace opens after a closed group, so the text since
        // that closing brace is a literal part; "{x}y{z}" adds "y" here.
        if (level == 1) {
          parts.add(new WPHookNamePart(presentation.substring(beginningIndex + 1, i), true));
          beginningIndex = i;
        }
      }
      else if (c == '}') {
        level--;
        if (level == 0) {
          parts.add(new WPHookNamePart(presentation.substring(beginningIndex + 1, i), false));
          beginningIndex = i;
        }
      }
    }
    // Nothing is added when the string ends right after a closing brace; a tail inside an unclosed
    // brace, like "b" in "a{b", becomes dynamic because depth is not zero.
    if (beginningIndex + 1 != presentation.length()) {
      parts.add(new WPHookNamePart(presentation.substring(beginningIndex + 1), level == 0));
    }
    return new WPHookName(parts);
  }

  /**
   * Go-to-symbol item for one hook call: it shows the hook name, the file name as location and the
   * hook icon, and hands navigation to the call.
   */
  private static final class WPHookNavigatable implements PsiElementNavigationItem {
    private final FunctionReference myInvocation;
    private final String myName;

    private WPHookNavigatable(@NotNull String name, @NotNull FunctionReference invocation) {
      myInvocation = invocation;
      myName = name;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
      return new ItemPresentation() {
        @Override
        public @NotNull String getPresentableText() {
          return myName;
        }

        @Override
        public @Nullable String getLocationString() {
          final PsiFile containingFile = myInvocation.getContainingFile();
          return containingFile != null ? containingFile.getName() : null;
        }

        @Override
        public @NotNull Icon getIcon(boolean unused) {
          return WordPressIcons.HookElement;
        }
      };
    }

    @Override
    public void navigate(boolean requestFocus) {
      myInvocation.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
      return myInvocation.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
      return myInvocation.canNavigateToSource();
    }

    @Override
    public @NotNull PsiElement getTargetElement() {
      return myInvocation;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      WPHookNavigatable that = (WPHookNavigatable)o;

      if (!myInvocation.equals(that.myInvocation)) return false;
      if (!myName.equals(that.myName)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myInvocation.hashCode();
      result = 31 * result + myName.hashCode();
      return result;
    }
  }
}
