/*
 * Gathers per-function data from every registered extension and stores it in function stubs as a
 * map keyed by each extension's position in a list sorted by class name. getCustomIndexMapFromAST
 * builds that map from the PSI tree. writeCustomIndexMap and readCustomIndexMap serialize it with
 * each extension's externalizer, so both must see the same sorted list. getData reads one value
 * back from a stub, or computes it from the tree when no green stub exists. getDataHierarchyAware
 * resolves a reference, gathers data for each target and its overriding methods, and caches the
 * result per function until any PSI change.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.stubs.PhpCustomIndexAwareStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Register it in plugin.xml first.
 * Stubs are always save and read in the same order, be aware of implementation of {@link  #getExternalizer()}
 *
 * @param <T> data type
 */
public abstract class PhpCustomFunctionIndex<T> {
  /**
   * Extensions registered under this point; their registration order is never used for keys, only
   * the order from getSortedIndexes.
   */
  private static final ExtensionPointName<PhpCustomFunctionIndex<?>> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.customFunctionIndex");

  /**
   * @param function obtained from PSI tree
   * @return data for function
   */
  @Nullable
  protected abstract T getDataFromAST(@NotNull Function function);

  protected abstract DataExternalizer<T> getExternalizer();

  /**
   * Keys are positions in the sorted list, and null results are skipped, so the map may have fewer
   * entries than there are extensions; with three extensions where the second returns null, the
   * map holds only keys 0 and 2.
   */
  public static Int2ObjectMap<Object> getCustomIndexMapFromAST(@NotNull Function function) {
    final List<PhpCustomFunctionIndex<?>> sortedIndexes = getSortedIndexes();
    final Int2ObjectMap<Object> res = new Int2ObjectOpenHashMap<>();
    for (int i = 0; i < sortedIndexes.size(); i++) {
      final PhpCustomFunctionIndex<?> index = sortedIndexes.get(i);
      final Object data = index.getDataFromAST(function);
      if (data != null) {
        res.put(i, data);
      }
    }
    return res;
  }

  @NotNull
  private static List<PhpCustomFunctionIndex<?>> getSortedIndexes() {
    final List<PhpCustomFunctionIndex<?>> sorted = new ArrayList<>(EP_NAME.getExtensionList());
    // Sorting by class name makes the order independent of registration, so an integer key written
    // into a stub names the same extension when read back, as long as the set of extensions has
    // not changed in between.
    sorted.sort(Comparator.comparing(o -> o.getClass().getName()));
    return sorted;
  }

  @SuppressWarnings("unused")
  @Nullable
  public static <T> T getData(Function function, Class<? extends PhpCustomFunctionIndex<T>> clazz) {
    // Only FunctionImpl exposes a stub here; any other Function yields null.
    if (function instanceof FunctionImpl) {
      final PhpNamedStub<?> stub = ((FunctionImpl)function).getGreenStub();
      // Without a green stub the value is computed straight from the tree, picking the extension
      // whose class equals clazz exactly.
      if (stub == null) {
        for (PhpCustomFunctionIndex<?> index : EP_NAME.getExtensionList()) {
          if (index.getClass().equals(clazz)) {
            return (T)index.getDataFromAST(function);
          }
        }
      }
      else if (stub instanceof PhpCustomIndexAwareStub) {
        final Int2ObjectMap<Object> map = ((PhpCustomIndexAwareStub<?>)stub).getCustomIndexMap();
        // Stays -1 when clazz is not among the extensions; keys are list positions, so -1 is never
        // present and the lookup falls through to null.
        int i = -1;
        final List<PhpCustomFunctionIndex<?>> list = getSortedIndexes();
        for (int i1 = 0, listSize = list.size(); i1 < listSize; i1++) {
          PhpCustomFunctionIndex<?> t = list.get(i1);
          if (t.getClass() == clazz) {
            i = i1;
            break;
          }
        }

        // A missing key means that extension returned null when the stub was built.
        if (map.containsKey(i)) {
          return (T)map.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Layout is the entry count, then for each entry its int key followed by the data saved by the
   * externalizer at that sorted position; readCustomIndexMap expects exactly this layout.
   */
  public static <T> void writeCustomIndexMap(StubOutputStream dataStream, Int2ObjectMap<T> map) throws IOException {
    final List<PhpCustomFunctionIndex<T>> sortedIndexes = (List)getSortedIndexes();
    dataStream.writeInt(map.size());
    for (IntIterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
      int key = iterator.nextInt();
      //noinspection ConstantConditions
      dataStream.writeInt(key);
      serializeData(sortedIndexes.get(key), map.get(key), dataStream);
    }
  }

  private static <T> void serializeData(PhpCustomFunctionIndex<T> index, T data, StubOutputStream dataStream)
    throws IOException {
    index.getExternalizer().save(dataStream, data);
  }

  /**
   * Mirrors writeCustomIndexMap, reading the count and then key and value pairs, choosing each
   * reader by its key in the same sorted list.
   */
  public static Int2ObjectMap<Object> readCustomIndexMap(StubInputStream stream) throws IOException {
    final int size = stream.readInt();
    final Int2ObjectMap<Object> res = new Int2ObjectOpenHashMap<>();
    final List<PhpCustomFunctionIndex<?>> sortedIndexes = getSortedIndexes();
    for (int i = 0; i < size; i++) {
      int key = stream.readInt();
      //noinspection ConstantConditions
      res.put(key, sortedIndexes.get(key).getExternalizer().read(stream));
    }
    return res;
  }

  /**
   * Returns combined data for all resolved functions only when each of them has data; if nothing
   * resolves or any target has none, the result is empty. Values from different targets are
   * flattened, so duplicates across targets remain.
   */
  public static <T> Collection<T> getDataHierarchyAware(FunctionReference reference, Class<? extends PhpCustomFunctionIndex<T>> clazz) {
    final Collection<Function> functions = reference.multiResolveStrict(Function.class);

    final CachedValuesManager manager = CachedValuesManager.getManager(reference.getProject());
    final List<Collection<T>> data = ContainerUtil.map(functions, function -> dataCachedData(clazz, manager, function));
    // For example, targets yielding {a} and {} give an empty result rather than {a}.
    if (data.isEmpty() || ContainerUtil.exists(data, c -> c.isEmpty())) {
      return Collections.emptyList();
    }
    return ContainerUtil.flatten(data);
  }

  private static <T> Collection<T> dataCachedData(Class<? extends PhpCustomFunctionIndex<T>> clazz,
                                                  CachedValuesManager manager,
                                                  Function function) {
    // Cached on the function under a key made from clazz and dropped whenever the PSI modification
    // count changes.
    return CachedValuesManager.getCachedValue(function, manager.getKeyForClass(clazz),
                                              () -> CachedValueProvider.Result.create(getDataHierarchyAware(function, clazz),
                                                                                      PsiModificationTracker.MODIFICATION_COUNT));
  }

  /**
   * Returns an empty collection if the function or any of its overriding methods has no data
   */
  private static <T> Collection<T> getDataHierarchyAware(@NotNull Function function, Class<? extends PhpCustomFunctionIndex<T>> clazz) {
    // The function's own data must be non-null first; for a method each overriding method's data
    // is then added, and a single null empties the whole result. The HashSet merges equal values,
    // so mask 5 on a method and on two overrides gives {5}.
    final T data = getData(function, clazz);
    if (data != null) {
      final Collection<T> res = new HashSet<>();
      res.add(data);
      if (function instanceof Method) {
        PhpClassHierarchyUtils.processOverridingMethods((Method)function, (m, s, b) -> {
          res.add(getData(m, clazz));
          return true;
        });
        // getData returns null for an override without data, so the check runs once after all
        // overrides are collected.
        if (res.contains(null)) return Collections.emptyList();
      }
      return res;
    }
    return Collections.emptyList();
  }
}
