// Stand-in for the coverage library's repackaged trove TObjectIntHashMap: hands on to trove4j's.
package org.jetbrains.coverage.gnu.trove;

public class TObjectIntHashMap<K> extends gnu.trove.TObjectIntHashMap<K> {
  public TObjectIntHashMap() {
  }

  public TObjectIntHashMap(int initialCapacity) {
    super(initialCapacity);
  }
}
