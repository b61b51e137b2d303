/*
 * Caches computed values per control-flow instruction in a concurrent map kept as user data under
 * a caller-supplied key; updateCache writes and tryFetchPreviouslyComputedResultFromCache reads
 * that same map, and both do nothing for instructions that are not PhpInstructionImpl.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.openapi.util.Key;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class PhpControlFlowCacheUtil {
  public static <P, V> void updateCache(PhpInstruction instruction, P key, V res, Key<Map<P, V>> dataKey) {
    if (instruction instanceof PhpInstructionImpl) {
      Map<P, V> d = ((PhpInstructionImpl)instruction).getUserData(dataKey);
      // The map is created on the first write only, so an instruction with nothing cached carries
      // no map.
      if (d == null) {
        d = new ConcurrentHashMap<>();
        ((PhpInstructionImpl)instruction).putUserData(dataKey, d);
      }
      d.put(key, res);
    }
  }

  @Nullable
  public static <P, V> V tryFetchPreviouslyComputedResultFromCache(PhpInstruction instruction, P key, Key<Map<P, V>> dataKey) {
    if (instruction instanceof PhpInstructionImpl) {
      final Map<P, V> d = ((PhpInstructionImpl)instruction).getUserData(dataKey);
      // Null comes back both when no map exists yet and when the key has no entry.
      return d != null ? d.get(key) : null;
    }
    return null;
  }
}
