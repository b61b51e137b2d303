/*
 * Supplies PHP runtime stub directories as extra per-project roots to index, and caches them on
 * the project. Roots come from the child directories of runtime library-root providers, with later
 * providers overriding same-named modules. They are then dropped if they contain an ".ignore"
 * child, are disabled in the runtime configuration, or lie under a content root. The cache is
 * invalidated by VFS structure changes and by a per-project tracker, which fireRootsChanged bumps
 * before telling listeners the old and new roots. Changing the default stubs path closes editors
 * on stub files and rewrites the Git directory mappings.
 */
package com.jetbrains.php.config.library;

import com.intellij.ProjectTopics;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleTypeWithWebFeatures;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsListener;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDirectoryMapping;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IndexableSetContributor;
import com.intellij.vcsUtil.VcsUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpRuntimeConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRuntimeLibraryRootsProvider extends IndexableSetContributor {
  private static final Logger LOG = Logger.getInstance(PhpRuntimeLibraryRootsProvider.class);
  private static final String GIT_VCS_NAME = "Git";
  /**
   * Per-project tracker stored on the project under this key and created lazily in
   * getLibraryRoots; incrementing it invalidates every value built through createCacheResult.
   */
  private static final Key<SimpleModificationTracker> TRACKER = Key.create("phpRuntimeLibraryRoots");

  @NotNull
  @Override
  public Set<VirtualFile> getAdditionalRootsToIndex() {
    // Nothing application-wide; the roots depend on each project's configuration.
    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project) {
    // In unit test mode, projects with no web-feature module get no runtime roots; the startup
    // activity fires a roots change once the first such module is added.
    if (ApplicationManager.getApplication().isUnitTestMode() && !hasWebModules(project)) {
      return Collections.emptySet();
    }
    return getLibraryRoots(project);
  }

  @NotNull
  private static Set<VirtualFile> getLibraryRootsInternal(@NotNull Project project, boolean expanded) {
    // Flags keyed by module directory name; a name missing from the map counts as enabled, so only
    // an explicit false excludes a module.
    Map<String, Boolean> extensions = PhpRuntimeConfiguration.getInstance(project).getExtensions();
    Set<VirtualFile> contentRoots = ContainerUtil.newHashSet(ProjectRootManager.getInstance(project).getContentRoots());
    return StreamEx.of(getLibraryRootsBeforeFiltering(project))
      .peek(extension -> LOG.trace("Extension '" + extension.getName() + "' " +
                                   (extensions.getOrDefault(extension.getName(), true) ? "added" : "ignored")))
      .filter(extension -> extensions.getOrDefault(extension.getName(), true))
      .filter(extension -> !VfsUtilCore.isUnder(extension, contentRoots))
      .flatMap(root -> expanded ? expandChildrenDirectories(root) : Stream.of(root))
      .toSet();
  }

  private static Stream<? extends VirtualFile> expandChildrenDirectories(VirtualFile root) {
    Collection<VirtualFile> res = new ArrayList<>();
    // The visitor is also called for the root itself, so the root is part of the result; returning
    // true keeps the descent going into every child.
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<>() {
      @Override
      public boolean visitFile(@NotNull VirtualFile file) {
        if (file.isDirectory()) {
          res.add(file);
        }
        return true;
      }
    });
    return res.stream();
  }

  @NotNull
  public static Set<VirtualFile> getLibraryRootsBeforeFiltering(@NotNull Project project) {
    LOG.trace("Collecting PHP Runtime modules...");
    // a module from a later provider replaces an earlier one with the same name
    Map<String, VirtualFile> modules = StreamEx.of(PhpLibraryRoot.EP_NAME.getExtensionList())
                                               .map(PhpLibraryRoot::getProvider)
                                               .peek(provider -> LOG.trace("Provider '" + provider.getClass() + "' from '" + PathUtil.getJarPathForClass(provider.getClass()) + "'"))
                                               .filter(PhpLibraryRootProvider::isRuntime)
                                               .flatMap(provider -> provider.getLibraryRoots(project))
                                               .map(VirtualFile::getChildren)
                                               .flatMap(Arrays::stream)
                                               .filter(VirtualFile::isDirectory)
                                               .remove(module -> module.getName().startsWith("."))
                                               .peek(module -> LOG.trace("Module '" + module.getName() + "' " +
                                                                         (module.findChild(".ignore") == null ? "added" : "ignored")))
                                               .collect(Collectors.toMap(VirtualFile::getName, Function.identity(), (curr, next) -> next));

    // The ".ignore" check runs after merging by name. For example, if two providers both have
    // "standard" and the later one contains ".ignore", "standard" is dropped entirely rather than
    // falling back to the earlier copy.
    return modules.values().stream().filter(root -> root.findChild(".ignore") == null).collect(Collectors.toSet());
  }

  private static boolean hasWebModules(@NotNull Project project) {
    return ContainerUtil.or(ModuleManager.getInstance(project).getModules(), ModuleTypeWithWebFeatures::isAvailable);
  }

  @NotNull
  public static Set<VirtualFile> getLibraryRoots(@NotNull Project project) {
    return getLibraryRoots(project, false);
  }

  @NotNull
  public static Set<VirtualFile> getLibraryRoots(@NotNull Project project, boolean expanded) {
    // The tracker must exist before doGetRootsInternal calls createCacheResult, which reads it as
    // a dependency.
    if (!TRACKER.isIn(project)) {
      TRACKER.set(project, new SimpleModificationTracker());
    }

    // Two separate lambda expressions give each flag its own provider class, so the plain and
    // expanded sets are cached apart on the project.
    CachedValueProvider<Set<VirtualFile>> provider =
      expanded ? ( () -> doGetRootsInternal(project, true)): () -> doGetRootsInternal(project, false);

    Set<VirtualFile> cachedValue =
      CachedValuesManager.getManager(project).getCachedValue(project, provider);

    return cachedValue;
  }

  @NotNull
  private static CachedValueProvider.Result<Set<VirtualFile>> doGetRootsInternal(@NotNull Project project, boolean expanded) {
    Set<VirtualFile> roots = getLibraryRootsInternal(project, expanded);
    // The roots themselves become extra dependencies of the cached set, alongside the tracker and
    // VFS structure changes.
    return createCacheResult(roots, project, roots.toArray());
  }

  public static boolean isInStubRoots(Project project, @NotNull VirtualFile file) {
    // Matches any file whose direct parent is a root or any directory below one. For example,
    // root/standard/a/b.php matches because root/standard/a is in the expanded set.
    return getLibraryRoots(project, true).contains(file.getParent());
  }

  @NotNull
  public static <T> CachedValueProvider.Result<T> createCacheResult(@Nullable T value, @NotNull Project project, Object... deps) {
    // Any cached value built here is dropped when the project tracker is bumped, when the VFS
    // structure changes, or when any of the extra deps changes.
    return CachedValueProvider.Result.create(value, TRACKER.get(project), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, deps);
  }

  @Deprecated(forRemoval = true)
  @Nullable
  public static VirtualFile findFile(@NotNull String name, @NotNull Project project) {
    // Looks only one level deep in the plain roots; if several roots have such a child, which one
    // is returned is unspecified because the roots form a set.
    return getLibraryRoots(project).stream()
      .map(root -> root.findChild(name))
      .filter(Objects::nonNull)
      .findAny()
      .orElse(null);
  }

  public static void fireRootsChanged(@NotNull Project project, @NotNull Collection<VirtualFile> oldRoots) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      // The tracker is bumped first so the following getLibraryRoots recomputes; the caller must
      // capture oldRoots before the change.
      invalidateCache(project);
      Set<VirtualFile> newRoots = getLibraryRoots(project);
      String presentableLibraryName = PhpBundle.message("PhpProjectConfigurable.php.runtime");
      // The localized runtime name is passed both as the presentable name and as the library name.
      AdditionalLibraryRootsListener.fireAdditionalLibraryChanged(project, presentableLibraryName, oldRoots, newRoots, presentableLibraryName);
    });
  }

  private static void invalidateCache(@NotNull Project project) {
    LOG.trace("Cache invalidated");
    SimpleModificationTracker tracker = TRACKER.get(project);
    // The tracker is created only by getLibraryRoots, so if it is absent no roots were cached yet
    // and there is nothing to invalidate.
    if (tracker != null) {
      tracker.incModificationCount();
    }
  }

  public static void applyNewStubsPath(@NotNull String previousDefaultStubsPath,
                                       @NotNull String newDefaultStubsPath,
                                       @NotNull Project project) {
    // Editors are closed using the roots that getLibraryRoots currently returns, then the Git
    // mappings move from the old path to the new one.
    closePreviousStubFiles(project);
    updateGitMappings(previousDefaultStubsPath, newDefaultStubsPath, project);
  }

  private static void closePreviousStubFiles(@NotNull Project project) {
    Set<VirtualFile> roots = getLibraryRoots(project);
    if (!roots.isEmpty()) {
      FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
      if (fileEditorManager != null) {
        // Only this project's EditorEx editors that are backed by a file are considered, and each
        // such file under any root is closed.
        StreamEx.of(EditorFactory.getInstance().getAllEditors())
          .filter(editor -> editor.getProject() == project)
          .select(EditorEx.class)
          .map(EditorEx::getVirtualFile)
          .nonNull()
          .filter(file -> VfsUtilCore.isUnder(file, roots))
          .forEach(fileEditorManager::closeFile);
      }
    }
  }

  private static void updateGitMappings(@NotNull String previousDefaultStubsPath,
                                        @NotNull String newDefaultStubsPath,
                                        @NotNull Project project) {
    ProjectLevelVcsManager manager = ProjectLevelVcsManager.getInstance(project);
    List<VcsDirectoryMapping> mappings = manager.getDirectoryMappings();
    // An empty string means no previous path. Only a Git mapping whose directory string equals the
    // old path exactly is removed, and mappings for other VCSs or directories are kept.
    if (!previousDefaultStubsPath.isEmpty()) {
      mappings = ContainerUtil.filter(mappings, mapping -> {
        return !mapping.getVcs().equals(GIT_VCS_NAME) || !mapping.getDirectory().equals(previousDefaultStubsPath);
      });
    }
    if (!newDefaultStubsPath.isEmpty()) {
      // A Git mapping for the new path is added only if it resolves to an existing file with a
      // ".git" directory child.
      VirtualFile file = VfsUtil.findFileByIoFile(new File(newDefaultStubsPath), true);
      if (file != null) {
        VirtualFile git = file.findChild(".git");
        if (git != null && git.isDirectory()) {
          mappings = VcsUtil.addMapping(mappings, newDefaultStubsPath, GIT_VCS_NAME);
        }
      }
    }
    // When both paths are empty, the mappings are left exactly as they were.
    if (!previousDefaultStubsPath.isEmpty() || !newDefaultStubsPath.isEmpty()) {
      manager.setDirectoryMappings(mappings);
    }
  }

  static class PhpRuntimeStartupActivity implements StartupActivity.DumbAware {

    @Override
    public void runActivity(@NotNull Project project) {
      // The subscription is made only in unit test mode for projects without web modules;
      // otherwise the activity does nothing.
      if (ApplicationManager.getApplication().isUnitTestMode() && !hasWebModules(project)) {
        project.getMessageBus().connect().subscribe(ProjectTopics.MODULES, new ModuleListener() {
          @Override
          public void moduleAdded(@NotNull Project project, @NotNull Module module) {
            if (!ModuleTypeWithWebFeatures.isAvailable(module)) {
              return;
            }
            // Fires only for the first web-feature module: if another module already qualifies,
            // the roots were already being indexed. The old roots are empty because none were
            // supplied before.
            for (Module m : ModuleManager.getInstance(project).getModules()) {
              if (!m.equals(module)) {
                if (ModuleTypeWithWebFeatures.isAvailable(m)) {
                  return;
                }
              }
            }
            fireRootsChanged(project, Collections.emptyList());
          }
        });
        return;
      }
    }
  }
}
