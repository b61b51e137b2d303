// Stand-in for the IDE platform's CachedValuesManager: values kept in a holder's user data together with the
// state of their dependencies, computed again when a dependency changed.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class CachedValuesManager {
  private static final CachedValuesManager ourInstance = new CachedValuesManager();
  private static final Map<String, Key<?>> ourKeys = new ConcurrentHashMap<>();

  /**
   * The project is ignored: this stub serves every project from one manager, while the platform
   * keeps one per project.
   */
  public static @NotNull CachedValuesManager getManager(@NotNull Project project) { return ourInstance; }

  public <T> @NotNull CachedValue<T> createCachedValue(@NotNull CachedValueProvider<T> provider, boolean trackValue) {
    return new CachedValueImpl<>(provider);
  }

  public <T> @NotNull CachedValue<T> createCachedValue(@NotNull CachedValueProvider<T> provider) {
    return createCachedValue(provider, false);
  }

  public <T, P> @NotNull ParameterizedCachedValue<T, P> createParameterizedCachedValue(@NotNull ParameterizedCachedValueProvider<T, P> provider,
                                                                                     boolean trackValue) {
    return new ParameterizedCachedValue<>() {
      private CachedValueImpl<T> myValue;

      @Override
      public synchronized T getValue(P param) {
        if (myValue == null || !myValue.hasUpToDateValue()) {
          myValue = new CachedValueImpl<>(() -> provider.compute(param));
        }
        return myValue.getValue();
      }

      @Override
      public synchronized boolean hasUpToDateValue() { return myValue != null && myValue.hasUpToDateValue(); }
    };
  }

  public <T, P> T getParameterizedCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<ParameterizedCachedValue<T, P>> key,
                                              @NotNull ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    ParameterizedCachedValue<T, P> value = dataHolder.getUserData(key);
    if (value == null) {
      value = createParameterizedCachedValue(provider, trackValue);
      dataHolder.putUserData(key, value);
    }
    return value.getValue(parameter);
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<CachedValue<T>> key,
                              @NotNull CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value = dataHolder.getUserData(key);
    if (value == null) {
      value = createCachedValue(provider, trackValue);
      dataHolder.putUserData(key, value);
    }
    return value.getValue();
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull CachedValueProvider<T> provider) {
    return getCachedValue(dataHolder, keyFor(provider), provider, false);
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue(psi, keyFor(provider), provider, false);
  }

  public static <T> T getCachedValue(@NotNull PsiElement psi, @NotNull Key<CachedValue<T>> key, @NotNull CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue(psi, key, provider, false);
  }

  /** A value of the element that is computed again after any PSI change. */
  public static <E extends PsiElement, T> T getProjectPsiDependentCache(@NotNull E psi, @NotNull Function<? super E, ? extends T> provider) {
    return getCachedValue(psi, keyFor(provider), () -> CachedValueProvider.Result.create(provider.apply(psi), PsiModificationTracker.MODIFICATION_COUNT));
  }

  /** The key under which values of the given provider class are kept. */
  public <T> @NotNull Key<CachedValue<T>> getKeyForClass(@NotNull Class<?> providerClass) {
    return keyFor(providerClass.getName());
  }

  /** One key per provider class: each lambda or provider class has its own cached value on a holder. */
  @SuppressWarnings("unchecked")
  private static <T> Key<CachedValue<T>> keyFor(@NotNull Object provider) {
    return keyFor(provider.getClass().getName());
  }

  @SuppressWarnings("unchecked")
  private static <T> Key<CachedValue<T>> keyFor(@NotNull String className) {
    String name = "cached value of " + className;
    return (Key<CachedValue<T>>)ourKeys.computeIfAbsent(name, Key::create);
  }

  private static final class CachedValueImpl<T> implements CachedValue<T> {
    private final CachedValueProvider<T> myProvider;
    private volatile Computed<T> myComputed;

    private record Computed<T>(T value, Object[] dependencies, long[] stamps) { }

    CachedValueImpl(CachedValueProvider<T> provider) { myProvider = provider; }

    @Override
    public T getValue() {
      Computed<T> computed = myComputed;
      if (computed != null && isUpToDate(computed)) return computed.value();
      CachedValueProvider.Result<T> result = myProvider.compute();
      if (result == null) {
        myComputed = null;
        return null;
      }
      Object[] dependencies = flatten(result.getDependencyItems());
      long[] stamps = new long[dependencies.length];
      for (int i = 0; i < dependencies.length; i++) stamps[i] = stampOf(dependencies[i]);
      myComputed = new Computed<>(result.getValue(), dependencies, stamps);
      return result.getValue();
    }

    @Override
    public @NotNull CachedValueProvider<T> getValueProvider() { return myProvider; }

    @Override
    public boolean hasUpToDateValue() {
      Computed<T> computed = myComputed;
      return computed != null && isUpToDate(computed);
    }

    @Override
    public T getUpToDateOrNull() {
      Computed<T> computed = myComputed;
      return computed != null && isUpToDate(computed) ? computed.value() : null;
    }

    private static boolean isUpToDate(Computed<?> computed) {
      if (computed.dependencies().length == 0) return false;
      for (int i = 0; i < computed.dependencies().length; i++) {
        if (stampOf(computed.dependencies()[i]) != computed.stamps()[i]) return false;
      }
      return true;
    }

    private static Object[] flatten(Object[] items) {
      List<Object> result = new ArrayList<>();
      for (Object item : items) {
        if (item instanceof Object[]) result.addAll(Arrays.asList(flatten((Object[])item)));
        else if (item instanceof Collection) result.addAll(Arrays.asList(flatten(((Collection<?>)item).toArray())));
        else if (item != null) result.add(item);
      }
      return result.toArray();
    }

    /**
     * The state of a dependency: a tracker's count, a file's modification stamp with the PSI changes counted since (an element's
     * file's), -1 for an invalid element.
     */
    private static long stampOf(Object dependency) {
      if (dependency instanceof ModificationTracker) return ((ModificationTracker)dependency).getModificationCount();
      long changes = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
      if (dependency instanceof PsiFile) return ((PsiFile)dependency).isValid() ? ((PsiFile)dependency).getModificationStamp() * 31 + changes : -1;
      if (dependency instanceof PsiElement) {
        PsiElement element = (PsiElement)dependency;
        if (!element.isValid()) return -1;
        PsiFile file = element.getContainingFile();
        return file == null ? 0 : file.getModificationStamp() * 31 + changes;
      }
      if (dependency instanceof VirtualFile) return ((VirtualFile)dependency).getModificationStamp();
      return 0;
    }
  }
}
