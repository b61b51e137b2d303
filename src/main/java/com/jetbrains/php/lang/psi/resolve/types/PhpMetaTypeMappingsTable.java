/*
 * Keeps a multimap from string keys to sets of type strings, plus a set of (parameter index, key)
 * pairs that marks which keys apply directly at a given parameter position. Tables are filled with
 * put, merged with putAll and queried with get. EXTERNALIZER persists them by writing the mappings
 * first and the pairs second, and reads them back in the same order.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.util.Pair;
import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Table containing mapping Key to Possible types resolved from meta-information
 */
public final class PhpMetaTypeMappingsTable {
  public static final DataExternalizer<PhpMetaTypeMappingsTable> EXTERNALIZER = new MyValueExternalizer();
  static final PhpMetaTypeMappingsTable EMPTY = new PhpMetaTypeMappingsTable();

  private final Map<String, Collection<String>> myKeyToTypeMappings;
  /**
   * Each pair is stored as (index, key). The three-argument put is the only method that adds a
   * pair, and get(key, index) is the only method that reads them.
   */
  private final Collection<Pair<Integer, String>> myDirectTypesKeysToParameterIndices;

  public PhpMetaTypeMappingsTable() {
    this(new HashMap<>(), new HashSet<>());
  }

  private PhpMetaTypeMappingsTable(Map<String, Collection<String>> mappings, Set<Pair<Integer, String>> directTypesKeysToParameterIndices) {
    myKeyToTypeMappings = mappings;
    myDirectTypesKeysToParameterIndices = directTypesKeysToParameterIndices;
  }

  public void putAll(PhpMetaTypeMappingsTable value) {
    // Merges key by key into a HashSet that is created the first time a key is seen. The incoming
    // type collections are copied rather than shared, and any type already present collapses into
    // one entry.
    value.myKeyToTypeMappings.forEach((key, value1) -> myKeyToTypeMappings.computeIfAbsent(key, s -> new HashSet<>()).addAll(value1));
    myDirectTypesKeysToParameterIndices.addAll(value.myDirectTypesKeysToParameterIndices);
  }

  @NotNull
  public Collection<String> get(String key) {
    // A present key returns the stored set itself. A missing key returns an immutable empty set,
    // so callers must not add to the result.
    return myKeyToTypeMappings.getOrDefault(key, Collections.emptySet());
  }

  public Collection<String> getKeys() {
    // This is the live key view of the map, not a copy.
    return myKeyToTypeMappings.keySet();
  }

  public boolean isEmpty() {
    // A table counts as empty only when it has no mappings and no parameter pairs.
    return myKeyToTypeMappings.isEmpty() && myDirectTypesKeysToParameterIndices.isEmpty();
  }

  public void put(String key, String type) {
    myKeyToTypeMappings.computeIfAbsent(key, t -> new HashSet<>()).add(type);
  }

  public void put(String key, String type, int parameterIndex) {
    put(key, type);
    // Adds the type as the two-argument put does, and also marks the key for this index. For
    // example, put("k", "\\Foo", 1) makes get("k", 1) return {"\\Foo"}, while get("k", 0) returns
    // an empty set.
    myDirectTypesKeysToParameterIndices.add(Pair.create(parameterIndex, key));
  }

  @NotNull
  public Collection<String> get(String key, int parameterIndex) {
    // The pair only gates access. Once it matches, every type under the key is returned, including
    // types added without an index.
    if (myDirectTypesKeysToParameterIndices.contains(Pair.create(parameterIndex, key))) {
      return get(key);
    }
    return Collections.emptySet();
  }

  public static class MyValueExternalizer implements DataExternalizer<PhpMetaTypeMappingsTable> {
    @Override
    public void save(@NotNull DataOutput out, PhpMetaTypeMappingsTable value) throws IOException {
      // The layout is: an int count, then for each key its modified UTF-8 string, an int type
      // count and the types; then an int pair count, and for each pair an int index followed by
      // the UTF key. read must follow exactly this order.
      out.writeInt(value.myKeyToTypeMappings.size());
      for (Map.Entry<String, Collection<String>> entry : value.myKeyToTypeMappings.entrySet()) {
        out.writeUTF(entry.getKey());
        Collection<String> types = entry.getValue();
        out.writeInt(types.size());
        for (String type : types) {
          out.writeUTF(type);
        }
      }
      out.writeInt(value.myDirectTypesKeysToParameterIndices.size());
      for (Pair<Integer, String> index : value.myDirectTypesKeysToParameterIndices) {
        out.writeInt(index.first);
        out.writeUTF(index.second);
      }
    }

    @Override
    public PhpMetaTypeMappingsTable read(@NotNull DataInput in) throws IOException {
      int size = in.readInt();
      Map<String, Collection<String>> res = new HashMap<>(size);
      for (int i = 0; i < size; i++) {
        String key = in.readUTF();
        int typesSize = in.readInt();
        Set<String> types = new HashSet<>(typesSize);
        for (int j = 0; j < typesSize; j++) {
          types.add(in.readUTF());
        }
        res.put(key, types);
      }
      int directTypeKeysToParameterIndicesSize = in.readInt();
      Set<Pair<Integer, String>> map = new HashSet<>(directTypeKeysToParameterIndicesSize);
      for (int i = 0; i < directTypeKeysToParameterIndicesSize; i++) {
        map.add(Pair.create(in.readInt(), in.readUTF()));
      }
      // The private constructor takes the freshly read collections directly, so the loaded table
      // owns them.
      return new PhpMetaTypeMappingsTable(res, map);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpMetaTypeMappingsTable table = (PhpMetaTypeMappingsTable)o;
    // Both structures take part in equality, while toString below shows only the key mappings.
    return myKeyToTypeMappings.equals(table.myKeyToTypeMappings) &&
           myDirectTypesKeysToParameterIndices.equals(table.myDirectTypesKeysToParameterIndices);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKeyToTypeMappings, myDirectTypesKeysToParameterIndices);
  }

  @Override
  public String toString() {
    return new LinkedHashMap<>(myKeyToTypeMappings).toString();
  }
}
