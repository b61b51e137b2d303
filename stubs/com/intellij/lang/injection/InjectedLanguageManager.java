// Stand-in for the IDE platform's InjectedLanguageManager: runs the registered multi-host injectors on a host and maps between the injected files and their hosts.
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

  /** A piece of an injected file: the host's range that it shows and where that text starts in the injected file, after the prefix. */
  private record Place(@NotNull PsiLanguageInjectionHost host, @NotNull TextRange rangeInHost, int injectedStart, int prefixStart, int suffixEnd) {
    int hostStart() { return host.getTextRange().getStartOffset() + rangeInHost.getStartOffset(); }
  }

  private static final com.intellij.openapi.util.Key<List<Place>> PLACES = com.intellij.openapi.util.Key.create("injected.places");

  private static @Nullable List<Place> places(@Nullable PsiElement injected) {
    PsiFile file = injected == null ? null : injected instanceof PsiFile f ? f : injected.getContainingFile();
    return file == null ? null : file.getUserData(PLACES);
  }

  /** The host of an injected element (of the piece it starts in), or null for an element that is not injected. */
  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement injectedElement) {
    List<Place> places = places(injectedElement);
    if (places == null) return null;
    int offset = injectedElement instanceof PsiFile ? 0 : injectedElement.getTextRange().getStartOffset();
    return placeAt(places, offset).host();
  }

  public @Nullable PsiLanguageInjectionHost getInjectionHost(@NotNull FileViewProvider injectedProvider) {
    PsiFile file = injectedProvider.getPsi(injectedProvider.getBaseLanguage());
    return file == null ? null : getInjectionHost(file);
  }

  private static @NotNull Place placeAt(@NotNull List<Place> places, int injectedOffset) {
    for (Place place : places) if (injectedOffset < place.suffixEnd()) return place;
    return places.get(places.size() - 1);
  }

  /** The file the element sits in at top level: the host's file for an injected element, else its own file. */
  public @NotNull PsiFile getTopLevelFile(@NotNull PsiElement element) {
    PsiLanguageInjectionHost host = getInjectionHost(element);
    if (host != null) return getTopLevelFile(host);
    return element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
  }

  public boolean isInjectedFragment(@NotNull PsiFile injectedFile) {
    return getInjectionHost(injectedFile) != null;
  }

  /**
   * The files that the registered multi-host injectors put into the host, each with its first piece's range in the host (the text of
   * each file is its pieces, each between its prefix and suffix); null when there are none.
   */
  public @Nullable List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(@NotNull PsiElement host) {
    if (!(host instanceof PsiLanguageInjectionHost) || !host.isValid()) return null;
    List<Pair<PsiElement, TextRange>> files = com.intellij.psi.util.CachedValuesManager.getCachedValue(host, () ->
      com.intellij.psi.util.CachedValueProvider.Result.create(inject(host), com.intellij.psi.util.PsiModificationTracker.MODIFICATION_COUNT));
    return files.isEmpty() ? null : files;
  }

  private @NotNull List<Pair<PsiElement, TextRange>> inject(@NotNull PsiElement context) {
    List<Pair<PsiElement, TextRange>> result = new java.util.ArrayList<>();
    MultiHostRegistrar registrar = new MultiHostRegistrar() {
      com.intellij.lang.Language language;
      final StringBuilder text = new StringBuilder();
      final List<Place> places = new java.util.ArrayList<>();

      @Override
      public @NotNull MultiHostRegistrar startInjecting(@NotNull com.intellij.lang.Language language) {
        this.language = language;
        text.setLength(0);
        places.clear();
        return this;
      }

      @Override
      public @NotNull MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host,
                                                  @NotNull TextRange rangeInsideHost) {
        int prefixStart = text.length();
        text.append(prefix == null ? "" : prefix);
        int start = text.length();
        text.append(rangeInsideHost.subSequence(host.getText())).append(suffix == null ? "" : suffix);
        places.add(new Place(host, rangeInsideHost, start, prefixStart, text.length()));
        return this;
      }

      @Override
      public void doneInjecting() {
        if (places.isEmpty()) return;
        PsiFile file = com.intellij.psi.PsiFileFactory.getInstance(myProject).createFileFromText("injected", language, text.toString());
        if (file == null) return;
        file.putUserData(PLACES, List.copyOf(places));
        // the injected file's document is a window onto the host's, through which edits of the file reach the host
        com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(file);
        result.add(Pair.create(file, places.get(0).rangeInHost()));
      }
    };
    for (MultiHostInjector injector : com.intellij.openapi.extensions.ExtensionPointName.<MultiHostInjector>create("com.intellij.multiHostInjector").getExtensionList()) {
      if (injector.elementsToInjectIn().stream().anyMatch(c -> c.isInstance(context))) injector.getLanguagesToInject(registrar, context);
    }
    return result;
  }

  /** The document of an injected file: a window onto its pieces in the host's document; null for a file that is not injected. */
  public @Nullable com.intellij.injected.editor.DocumentWindow getInjectedDocument(@NotNull PsiFile injectedFile) {
    List<Place> places = injectedFile.getUserData(PLACES);
    if (places == null) return null;
    com.intellij.openapi.editor.Document host = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getDocument(getTopLevelFile(injectedFile));
    if (host == null) return null;
    return new com.intellij.psi.impl.source.tree.injected.DocumentWindowImpl(
      host, injectedFile.getText(), places.stream().mapToInt(Place::injectedStart).toArray(),
      places.stream().map(place -> TextRange.from(place.hostStart(), place.rangeInHost().getLength())).toArray(TextRange[]::new));
  }

  /** An offset in an injected element given in its host file (a prefix's offsets at the start of its piece, a suffix's at its end). */
  public int injectedToHost(@NotNull PsiElement injectedContext, int injectedOffset) {
    List<Place> places = places(injectedContext);
    if (places == null) return injectedOffset;
    Place place = placeAt(places, injectedOffset);
    int inPiece = Math.max(0, Math.min(injectedOffset - place.injectedStart(), place.rangeInHost().getLength()));
    return place.hostStart() + inPiece;
  }

  public @NotNull TextRange injectedToHost(@NotNull PsiElement injectedContext, @NotNull TextRange injectedTextRange) {
    if (places(injectedContext) == null) return injectedTextRange;
    int start = injectedToHost(injectedContext, injectedTextRange.getStartOffset());
    return new TextRange(start, Math.max(start, injectedToHost(injectedContext, injectedTextRange.getEndOffset())));
  }

  public @Nullable PsiElement findInjectedElementAt(@NotNull PsiFile hostFile, int hostDocumentOffset) {
    // Always null in this stub, unlike the platform's manager, which returns the injected element
    // at that host offset, if there is one.
    return null;
  }

  /** Visits the files injected into the host; no injector runs here, so there are none to visit. */
  public void enumerate(@NotNull PsiElement host, @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    enumerateEx(host, host.getContainingFile(), true, visitor);
  }

  public void enumerateEx(@NotNull PsiElement host, @Nullable PsiFile containingFile, boolean probeUp,
                          @NotNull PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    // containingFile and probeUp are ignored here; the platform's manager can also look up from
    // the host's parents when probeUp is set.
    List<Pair<PsiElement, TextRange>> injected = getInjectedPsiFiles(host);
    if (injected == null) return;
    for (Pair<PsiElement, TextRange> pair : injected) {
      // The places are passed as an empty list, while the platform passes the pieces of the host
      // that make up the injected file.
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
