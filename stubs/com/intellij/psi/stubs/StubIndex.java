// Stand-in for the IDE platform's StubIndex: the stub indexes over the files of the opened project. For each
// file it builds the stubs of its PSI through the registered stub element types and records the keys that
// their indexStub gives, kept until the file changes.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class StubIndex {
  private static final StubIndex ourInstance = new StubIndex();

  private final Map<VirtualFile, FileStubs> myFiles = new ConcurrentHashMap<>();

  private record FileStubs(long stamp, PsiFile psi, Map<String, Map<Object, List<PsiElement>>> keys) { }

  public static @NotNull StubIndex getInstance() { return ourInstance; }

  public static <Key, Psi extends PsiElement> @NotNull Collection<Psi> getElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                                                   @NotNull Key key,
                                                                                   @NotNull Project project,
                                                                                   @Nullable GlobalSearchScope scope,
                                                                                   @NotNull Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    getInstance().processElements(indexKey, key, project, scope, requiredClass, element -> {
      result.add(element);
      return true;
    });
    return result;
  }

  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey, @NotNull Key key,
                                                               @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    // Each file's stubs are built here on the first lookup after a change; the platform reads an
    // index it builds ahead of time.
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      if (scope != null && !scope.contains(file)) continue;
      List<PsiElement> elements = getFileStubs(file, project).keys().getOrDefault(indexKey.getName(), Map.of()).get(key);
      if (elements == null) continue;
      for (PsiElement element : elements) {
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey, @NotNull Key key,
                                                               @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                               @NotNull Processor<? super Psi> processor) {
    @SuppressWarnings("unchecked") Class<Psi> any = (Class<Psi>)(Class<?>)PsiElement.class;
    return processElements(indexKey, key, project, scope, any, processor);
  }

  /** As above, over the files the id filter also accepts. */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey, @NotNull Key key,
                                                               @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                               @Nullable com.intellij.util.indexing.IdFilter idFilter,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    GlobalSearchScope filtered = scope;
    if (idFilter != null) {
      GlobalSearchScope base = scope != null ? scope : GlobalSearchScope.allScope(project);
      filtered = new com.intellij.psi.search.DelegatingGlobalSearchScope(base) {
        @Override
        public boolean contains(@NotNull VirtualFile file) { return super.contains(file) && idFilter.containsFile(file); }
      };
    }
    return processElements(indexKey, key, project, filtered, requiredClass, processor);
  }

  /** As above, over the files the id filter also accepts. */
  public <K> boolean processAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Processor<? super K> processor,
                                    @NotNull GlobalSearchScope scope, @Nullable com.intellij.util.indexing.IdFilter idFilter) {
    if (idFilter == null) return processAllKeys(indexKey, processor, scope);
    return processAllKeys(indexKey, processor, new com.intellij.psi.search.DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) { return super.contains(file) && idFilter.containsFile(file); }
    });
  }

  @SuppressWarnings("unchecked")
  public <K> @NotNull Collection<K> getAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Project project) {
    Set<K> result = new LinkedHashSet<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      result.addAll((Collection<K>)getFileStubs(file, project).keys().getOrDefault(indexKey.getName(), Map.of()).keySet());
    }
    return result;
  }

  public <K> boolean processAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Project project, @NotNull Processor<? super K> processor) {
    for (K key : getAllKeys(indexKey, project)) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  public <K> boolean processAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Processor<? super K> processor,
                                    @NotNull GlobalSearchScope scope) {
    Project project = scope.getProject();
    if (project == null) return true;
    Set<K> keys = new LinkedHashSet<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      if (!scope.contains(file)) continue;
      @SuppressWarnings("unchecked") Collection<K> fileKeys =
        (Collection<K>)getFileStubs(file, project).keys().getOrDefault(indexKey.getName(), Map.of()).keySet();
      keys.addAll(fileKeys);
    }
    for (K key : keys) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  public <Key> @NotNull Set<VirtualFile> getContainingFiles(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Key key,
                                                           @NotNull Project project, @Nullable GlobalSearchScope scope) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      if ((scope == null || scope.contains(file)) &&
          getFileStubs(file, project).keys().getOrDefault(indexKey.getName(), Map.of()).containsKey(key)) {
        result.add(file);
      }
    }
    return result;
  }

  /** The stub tree of a file: the stubs of the elements whose type is a stub element type, nested as the elements are. */
  public static @NotNull List<StubElement<?>> buildStubTree(@NotNull PsiFile file,
                                                           @Nullable java.util.function.Function<PsiElement, IndexSink> sink) {
    List<StubElement<?>> roots = new ArrayList<>();
    ASTNode node = file.getNode();
    if (node != null) {
      for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        collect(child, null, roots, sink);
      }
    }
    return roots;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void collect(ASTNode node, @Nullable StubElement parent, List<StubElement<?>> roots,
                              @Nullable java.util.function.Function<PsiElement, IndexSink> sink) {
    StubElement current = parent;
    if (node.getElementType() instanceof IStubElementType type && type.shouldCreateStub(node)) {
      PsiElement psi = node.getPsi();
      StubElement stub = type.createStub(psi, parent);
      if (stub instanceof StubBase base) base.setPsi(psi);
      if (parent == null) roots.add(stub);
      if (sink != null) type.indexStub(stub, sink.apply(psi));
      current = stub;
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      collect(child, current, roots, sink);
    }
  }

  /** The files whose stubs this thread is building: a lookup made while building sees none of them yet. */
  private static final ThreadLocal<Set<VirtualFile>> ourBuilding = ThreadLocal.withInitial(HashSet::new);

  private FileStubs getFileStubs(VirtualFile file, Project project) {
    long stamp = file.getModificationStamp();
    FileStubs stubs = myFiles.get(file);
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (stubs != null && stubs.stamp() == stamp && stubs.psi() == psi) return stubs;
    if (!ourBuilding.get().add(file)) return new FileStubs(stamp, psi, Map.of());
    try {
      stubs = buildFileStubs(psi, stamp);
    }
    finally {
      ourBuilding.get().remove(file);
    }
    myFiles.put(file, stubs);
    return stubs;
  }

  private static FileStubs buildFileStubs(@Nullable PsiFile psi, long stamp) {
    Map<String, Map<Object, List<PsiElement>>> keys = new HashMap<>();
    if (psi != null) {
      buildStubTree(psi, element -> new IndexSink() {
        @Override
        public <P extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, P> indexKey, @NotNull K value) {
          keys.computeIfAbsent(indexKey.getName(), k -> new HashMap<>()).computeIfAbsent(value, k -> new ArrayList<>()).add(element);
        }
      });
    }
    return new FileStubs(stamp, psi, keys);
  }
}
