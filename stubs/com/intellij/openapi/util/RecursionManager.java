// Stand-in for the IDE platform's RecursionManager: per-thread stacks of running computations by guard id.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecursionManager {
  private static final ThreadLocal<Map<String, List<Object>>> ourStacks = ThreadLocal.withInitial(HashMap::new);
  /** Counts, per thread, the recursions prevented and caching prohibitions; a stamp compares against it. */
  private static final ThreadLocal<int[]> ourPreventions = ThreadLocal.withInitial(() -> new int[1]);

  private RecursionManager() { }

  public static <T> @Nullable T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    return RecursionManager.<Object>createGuard("RecursionManager.default").doPreventingRecursion(key, memoize, computation);
  }

  public static <Key> @NotNull RecursionGuard<Key> createGuard(@NotNull String id) {
    return new RecursionGuard<>() {
      // memoize is ignored in this stub, unlike the platform, which can reuse results memoized
      // during the same outer computation.
      @Override
      public <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation) {
        List<Object> stack = ourStacks.get().computeIfAbsent(id, k -> new ArrayList<>());
        if (stack.contains(key)) {
          ourPreventions.get()[0]++;
          return null;
        }
        stack.add(key);
        try {
          return computation.compute();
        }
        finally {
          stack.remove(stack.size() - 1);
        }
      }

      @Override
      @SuppressWarnings("unchecked")
      public @NotNull List<? extends Key> currentStack() {
        List<Object> stack = ourStacks.get().get(id);
        return stack == null ? Collections.emptyList() : (List<Key>)new ArrayList<>(stack);
      }

      @Override
      public void prohibitResultCaching(@NotNull Object since) {
        ourPreventions.get()[0]++;
      }
    };
  }

  public static @NotNull RecursionGuard.StackStamp markStack() {
    int at = ourPreventions.get()[0];
    return () -> ourPreventions.get()[0] == at;
  }
}
