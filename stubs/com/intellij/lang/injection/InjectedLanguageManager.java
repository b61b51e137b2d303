// Stand-in for the IDE platform's InjectedLanguageManager: maps between injected fragments and their hosts; this host runs no injectors, so each file is its own top level.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class InjectedLanguageManager {
  private static final Map<Project, InjectedLanguageManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;

  protected InjectedLanguageManager(@NotNull Project project) { myProject = project; }

  public static @NotNull InjectedLanguageManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, InjectedLanguageManager::new);
    }
  }

  public @NotNull Project getProject() { return myProject; }

  /** The host of an injected element; no fragment is injected here, so there is none. */
  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement injectedElement) {
    return null;
  }

  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull FileViewProvider injectedProvider) {
    return null;
  }

  /** The file the element sits in at top level: its own file, as no file is injected. */
  public @NotNull PsiFile getTopLevelFile(@NotNull PsiElement element) {
    return element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
  }

  public boolean isInjectedFragment(@NotNull PsiFile injectedFile) {
    return getInjectionHost(injectedFile) != null;
  }

  /** The injected files in the host with their ranges in it; none, or null when there are none. */
  public @Nullable List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(@NotNull PsiElement host) {
    return null;
  }

  /** An offset in an injected element given in its host file: the same offset, for an element that is not injected. */
  public int injectedToHost(@NotNull PsiElement injectedContext, int injectedOffset) {
    return injectedOffset;
  }

  public @NotNull TextRange injectedToHost(@NotNull PsiElement injectedContext, @NotNull TextRange injectedTextRange) {
    return injectedTextRange;
  }

  public @Nullable PsiElement findInjectedElementAt(@NotNull PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }

  /** Visits the files injected into the host; no injector runs here, so there are none to visit. */
  public void enumerate(@NotNull PsiElement host, @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    enumerateEx(host, host.getContainingFile(), true, visitor);
  }

  public void enumerateEx(@NotNull PsiElement host, @Nullable PsiFile containingFile, boolean probeUp,
                          @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    List<Pair<PsiElement, TextRange>> injected = getInjectedPsiFiles(host);
    if (injected == null) return;
    for (Pair<PsiElement, TextRange> pair : injected) {
      if (pair.getFirst() instanceof PsiFile) visitor.visit((PsiFile)pair.getFirst(), java.util.Collections.emptyList());
    }
  }

  /** The ranges of the injected document that are not in the host's text (prefixes and suffixes of its fragments). */
  public @NotNull List<TextRange> getNonEditableFragments(@NotNull com.intellij.injected.editor.DocumentWindow window) {
    List<TextRange> result = new java.util.ArrayList<>();
    TextRange[] hostRanges = window.getHostRanges();
    int injectedOffset = 0;
    for (TextRange hostRange : hostRanges) {
      int start = window.hostToInjected(hostRange.getStartOffset());
      if (start > injectedOffset) result.add(new TextRange(injectedOffset, start));
      injectedOffset = window.hostToInjected(hostRange.getEndOffset());
    }
    if (window.getTextLength() > injectedOffset) result.add(new TextRange(injectedOffset, window.getTextLength()));
    return result;
  }

  /** Drops what is kept on the file's injected fragments; none is kept. */
  public void dropFileCaches(@NotNull PsiFile file) {
  }
}
