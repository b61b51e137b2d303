/*
 * Maps stub signatures of classes, functions and constants to the disabled PHP extension whose
 * stub root declares them. A file gist computes, for each root directory, the set of signatures of
 * all top-level classes, functions, constants and class aliases found in PHP files beneath it. The
 * lookup builds a project-level cached map by matching each disabled extension's name against root
 * directory names and merging the gist sets of the matching roots. That map compares keys ignoring
 * case.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.VirtualFileGist;
import com.intellij.util.indexing.FileContentImpl;
import com.jetbrains.php.config.PhpRuntimeConfiguration;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.StringSetDataExternalizer;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpExtensionStubsMetadataProvider {

  /**
   * The gist version follows the class alias version plus one, so a change in alias handling
   * discards stored sets and they are recomputed.
   */
  private static final VirtualFileGist<Set<String>> GIST =
    GistManager.getInstance().newVirtualFileGist("PhpExtensionStubsMetadataProvider", PhpClassAliasUtil.getVersion()+1, StringSetDataExternalizer.INSTANCE,
      (project, file) -> {
        Set<String> signatures = new THashSet<>();
        // A root that is not a directory gets an empty signature set.
        if (file.isDirectory()) {
          VfsUtilCore.visitChildrenRecursively(file, new VirtualFileVisitor<Void>() {
          @Override
          public boolean visitFile(@NotNull VirtualFile file) {
            // Directories return true so the visitor descends into them; files return false
            // because they have no children to visit.
            if (!file.isDirectory()) {
              PsiFile psiFile = getPsiFile(project, file);
              if (psiFile instanceof PhpFile) {
                // Top-level definitions are keyed by FQN; each class, function or constant adds a
                // signature under its own key kind, other element kinds add nothing, and repeated
                // names collapse in the set.
                for (Map.Entry<String, Collection<PhpNamedElement>> entry : ((PhpFile)psiFile).getTopLevelDefs().entrySet()) {
                  final String fqn = entry.getKey();
                  for (PhpNamedElement element : entry.getValue()) {
                    if (element instanceof PhpClass) {
                      signatures.add(PhpTypeSignatureKey.CLASS.sign(fqn));
                    }
                    else if (element instanceof Function) {
                      signatures.add(PhpTypeSignatureKey.FUNCTION.sign(fqn));
                    }
                    else if (element instanceof Constant) {
                      signatures.add(PhpTypeSignatureKey.CONSTANT.sign(fqn));
                    }
                  }
                }
                final CharSequence contents = psiFile.getViewProvider().getContents();

                // Alias providers are picked from the raw file text, and every alias they find is
                // recorded as a class signature of this extension.
                List<PhpClassAliasProvider> providers = PhpClassAliasUtil.getRelevantProviders(contents);
                PhpClassAliasUtil.processClassAliasDeclarations(psiFile, providers, (reference, pair) -> {
                  signatures.add(PhpTypeSignatureKey.CLASS.sign(pair.getAliasFqn()));
                });
              }
              return false;
            }
            return true;
          }
        });
        }
        return signatures;
      });

  /**
   * Returns the project's PSI file, or null if none exists; when that file's contents are not
   * loaded, a separate PHP PSI file is built from its text instead, so definitions and aliases are
   * read from that built file.
   */
  @Nullable
  private static PsiFile getPsiFile(@NotNull Project project, @NotNull VirtualFile file) {
    final PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (psi instanceof PsiFileImpl && !((PsiFileImpl)psi).isContentsLoaded()) {
      return FileContentImpl.createFileFromText(project, psi.getViewProvider().getContents(), PhpFileType.INSTANCE, file , file.getName());
    }
    return psi;
  }

  /**
   * Finds a disabled extension that declared signature with given stub signature
   * @param project project
   * @param signature stub signature
   * @return disabled extension name or null if it's not supported by disabled extension
   */
  @Nullable
  public static String findDisabledExtension(@NotNull Project project, @NotNull String signature) {
    // The map is cached per project, and when it is recomputed is decided by the cache result that
    // PhpRuntimeLibraryRootsProvider.createCacheResult builds around it.
    Map<String, String> signatureToDisabledExtension = CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      return PhpRuntimeLibraryRootsProvider.createCacheResult(getSignatureToDisabledExtension(project), project);
    });
    // Because the map is case-insensitive, a signature differing from a stored one only in letter
    // case still finds its extension.
    return signatureToDisabledExtension.get(signature);
  }

  /**
   * <p>Collects stub signatures that conflicts with these disabled extension by collecting global symbols
   * with same fqn (i.e. classes, functions, constants)</p>
   *
   * @return mapping of stub signatures to a disabled extension-owner that declared that signature
   */
  @NotNull
  private static Map<String, String> getSignatureToDisabledExtension(@NotNull Project project) {
    // Extensions are stored as name to enabled flag; those mapped to false are the disabled ones.
    Set<Map.Entry<String, Boolean>> extensions = PhpRuntimeConfiguration.getInstance(project).getExtensions().entrySet();
    Set<String> disabledExtensions = StreamEx.of(extensions).filter(entry -> !entry.getValue()).map(Map.Entry::getKey).toSet();
    // With no disabled extensions the roots are never scanned and every lookup returns null.
    if (disabledExtensions.isEmpty()) return Collections.emptyMap();

    // Roots are taken before filtering and matched to extensions by directory name, so a root
    // named "curl" belongs to extension "curl".
    Set<VirtualFile> roots = PhpRuntimeLibraryRootsProvider.getLibraryRootsBeforeFiltering(project);
    // StreamEx toMap throws on duplicate keys, so each root name must be unique.
    Map<String, VirtualFile> nameToRoot = StreamEx.of(roots).toMap(VirtualFile::getName, x -> x);
    // Keys are ordered and compared ignoring case, so "\Foo" and "\foo" share one entry.
    Map<String, String> signatureToDisabledExtension = new TreeMap<>(String::compareToIgnoreCase);
    for (String extension : disabledExtensions) {
      VirtualFile root = nameToRoot.get(extension);
      if (root != null) {
        for (String signature : GIST.getFileData(project, root)) {
          // When two disabled extensions declare the same signature, the one processed last
          // overwrites the earlier entry.
          signatureToDisabledExtension.put(signature, extension);
        }
      }
    }

    return signatureToDisabledExtension;
  }
}
