// Stand-in for the IDE platform's FileBasedIndex: the registered file-based indexes, computed by their own
// indexers over the files of the opened project and kept per file until the file changes.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndex();

  /** per index: per file, the modification stamp it was indexed at and the keys and values found */
  private final Map<ID<?, ?>, Map<VirtualFile, IndexedData>> myData = new ConcurrentHashMap<>();
  private final Map<ID<?, ?>, Long> myRebuildCounts = new ConcurrentHashMap<>();

  private record IndexedData(long stamp, Map<?, ?> map) { }

  private static final ThreadLocal<Set<String>> ourIndexing = ThreadLocal.withInitial(HashSet::new);

  public interface InputFilter {
    boolean acceptInput(@NotNull VirtualFile file);
  }

  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(@NotNull VirtualFile file, V value);
  }

  public static @NotNull FileBasedIndex getInstance() { return ourInstance; }

  // -------------------------------------------------------------------------------------------------------
  // lookups

  public <K, V> @NotNull List<V> getValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @NotNull GlobalSearchScope filter) {
    List<V> result = new ArrayList<>();
    processValues(indexId, dataKey, null, (file, value) -> {
      result.add(value);
      return true;
    }, filter);
    return result;
  }

  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull GlobalSearchScope filter) {
    return processValues(indexId, dataKey, inFile, processor, filter, null);
  }

  @SuppressWarnings("unchecked")
  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull GlobalSearchScope filter,
                                      @Nullable IdFilter idFilter) {
    Project project = filter.getProject();
    // Each lookup walks the project's files and reindexes those that changed, unlike the platform,
    // which answers from indexes it keeps up to date.
    for (VirtualFile file : inFile != null ? List.of(inFile) : getIndexableFiles(project)) {
      if (!filter.contains(file) || idFilter != null && !idFilter.containsFile(file)) continue;
      Map<K, V> data = getFileData(indexId, file, project);
      if (data.containsKey(dataKey) && !processor.process(file, data.get(dataKey))) return false;
    }
    return true;
  }

  public <K> @NotNull Collection<VirtualFile> getContainingFiles(@NotNull ID<K, ?> indexId, @NotNull K dataKey,
                                                                 @NotNull GlobalSearchScope filter) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile file : getIndexableFiles(filter.getProject())) {
      if (filter.contains(file) && getFileData(indexId, file, filter.getProject()).containsKey(dataKey)) result.add(file);
    }
    return result;
  }

  /** Gives the processor the files that have all the keys; false when it stopped. */
  public <K> boolean getFilesWithKey(@NotNull ID<K, ?> indexId, @NotNull Set<? extends K> dataKeys,
                                     @NotNull Processor<? super VirtualFile> processor, @NotNull GlobalSearchScope filter) {
    for (VirtualFile file : getIndexableFiles(filter.getProject())) {
      if (!filter.contains(file)) continue;
      Map<K, ?> data = getFileData(indexId, file, filter.getProject());
      if (data.keySet().containsAll(dataKeys) && !processor.process(file)) return false;
    }
    return true;
  }

  public <K> boolean processAllKeys(@NotNull ID<K, ?> indexId, @NotNull Processor<? super K> processor, @Nullable Project project) {
    // Gives only the keys found now; the platform's processAllKeys may also give keys whose data
    // is gone.
    for (K key : collectKeys(indexId, project, null, null)) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  public <K> boolean processAllKeys(@NotNull ID<K, ?> indexId, @NotNull Processor<? super K> processor,
                                    @NotNull GlobalSearchScope scope, @Nullable IdFilter idFilter) {
    for (K key : collectKeys(indexId, scope.getProject(), scope, idFilter)) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  public <K> @NotNull Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
    return collectKeys(indexId, project, null, null);
  }

  private <K> Set<K> collectKeys(ID<K, ?> indexId, @Nullable Project project, @Nullable GlobalSearchScope scope, @Nullable IdFilter idFilter) {
    Set<K> keys = new LinkedHashSet<>();
    for (VirtualFile file : getIndexableFiles(project)) {
      if (scope != null && !scope.contains(file) || idFilter != null && !idFilter.containsFile(file)) continue;
      keys.addAll(getFileData(indexId, file, project).keySet());
    }
    return keys;
  }

  /** The keys and values that the index's indexer gives for the file (computed again when the file changed). */
  @SuppressWarnings("unchecked")
  public <K, V> @NotNull Map<K, V> getFileData(@NotNull ID<K, V> id, @NotNull VirtualFile file, @Nullable Project project) {
    FileBasedIndexExtension<K, V> extension = findExtension(id);
    if (extension == null || project == null || file.isDirectory() != extension.indexDirectories()) return Collections.emptyMap();
    Map<VirtualFile, IndexedData> perFile = myData.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    long stamp = file.getModificationStamp() + myRebuildCounts.getOrDefault(id, 0L);
    IndexedData data = perFile.get(file);
    if (data != null && data.stamp() == stamp) return (Map<K, V>)data.map();
    Map<K, V> map;
    if (!extension.getInputFilter().acceptInput(file)) {
      map = Collections.emptyMap();
    }
    else {
      // an indexer that asks its own index about the file it is indexing sees nothing of it yet
      String inProgress = id.getName() + "\n" + file.getPath();
      if (!ourIndexing.get().add(inProgress)) return Collections.emptyMap();
      try {
        FileContent content = FileContentImpl.createByFile(file, project, FileTypeManager.getInstance().getFileTypeByFile(file));
        map = new LinkedHashMap<>(extension.getIndexer().map(content));
      }
      finally {
        ourIndexing.get().remove(inProgress);
      }
    }
    perFile.put(file, new IndexedData(stamp, map));
    return map;
  }

  /** Changes each time the index may give other results (a file of the project changed or a rebuild was asked for). */
  public long getIndexModificationStamp(@NotNull ID<?, ?> indexId, @NotNull Project project) {
    long stamp = myRebuildCounts.getOrDefault(indexId, 0L);
    for (VirtualFile file : getIndexableFiles(project)) {
      stamp = stamp * 31 + file.getModificationStamp() + file.getPath().hashCode();
    }
    return stamp;
  }

  public void scheduleRebuild(@NotNull ID<?, ?> indexId, @NotNull Throwable e) { requestRebuild(indexId, e); }

  public void requestRebuild(@NotNull ID<?, ?> indexId) { requestRebuild(indexId, new Throwable()); }

  public void requestRebuild(@NotNull ID<?, ?> indexId, @Nullable Throwable reason) {
    // The reason is ignored and the data dropped at once; the platform marks the index and
    // rebuilds it later.
    myRebuildCounts.merge(indexId, 1L, Long::sum);
    myData.remove(indexId);
  }

  @SuppressWarnings("unchecked")
  private static <K, V> @Nullable FileBasedIndexExtension<K, V> findExtension(ID<K, V> id) {
    for (FileBasedIndexExtension<?, ?> extension : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
      if (extension.getName() == id || extension.getName().getName().equals(id.getName())) return (FileBasedIndexExtension<K, V>)extension;
    }
    return null;
  }

  // -------------------------------------------------------------------------------------------------------
  // the files of the project

  /** The files under the project's folder (hidden folders such as .idea or .git left out), then those under the roots that the
   * registered {@link IndexableSetContributor}s add (such as the language's library declarations). */
  public @NotNull List<VirtualFile> getIndexableFiles(@Nullable Project project) {
    if (project == null || project.getBasePath() == null) return Collections.emptyList();
    Path root = Path.of(project.getBasePath());
    if (!Files.isDirectory(root)) return Collections.emptyList();
    List<VirtualFile> result = new ArrayList<>();
    try (Stream<Path> paths = Files.walk(root)) {
      paths.filter(path -> Files.isRegularFile(path) && !isHidden(root, path)).sorted().forEach(path -> {
        VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
        if (file != null) result.add(file);
      });
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Set<VirtualFile> seen = new HashSet<>(result);
    for (VirtualFile contributed : IndexableSetContributor.getRootsToIndex(project)) {
      com.intellij.openapi.vfs.VfsUtilCore.visitChildrenRecursively(contributed, new com.intellij.openapi.vfs.VirtualFileVisitor<Void>() {
        @Override
        public boolean visitFile(@NotNull VirtualFile file) {
          if (!file.isDirectory() && seen.add(file)) result.add(file);
          return true;
        }
      });
    }
    return result;
  }

  private static boolean isHidden(Path root, Path path) {
    for (Path part : root.relativize(path)) {
      if (part.toString().startsWith(".")) return true;
    }
    return false;
  }

  public boolean iterateIndexableFiles(@NotNull Processor<? super VirtualFile> processor, @NotNull Project project) {
    for (VirtualFile file : getIndexableFiles(project)) {
      if (!processor.process(file)) return false;
    }
    return true;
  }
}
