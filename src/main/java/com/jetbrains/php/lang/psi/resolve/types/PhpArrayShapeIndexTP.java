/*
 * Carries array-shape information through type signatures. getType asks each registered shape
 * provider for the entries of a function or field, serializes each entry (key, value types and
 * nested children) and signs it with KEY. PhpArrayShapeTP builds KEY-signed strings whose last
 * part starts with '.', holding an index and parent accesses. complete splits these, turns the
 * preceding signatures back into shape entries through fetchShapeEntries, walks the parent
 * accesses and merges the types of the entries whose key matches the index. Parsed entries are
 * cached per signature in the project's PhpCaches map.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpCaches;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.completion.PhpAnyExpressionArgument;
import com.jetbrains.php.completion.PhpArrayShapeIndexCompletionProvider;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpArrayShapesProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayShapeIndexTP implements PhpTypeProvider4 {
  /**
   * Also used by PhpArrayShapeTP to sign index-access payloads that complete in this class
   * resolves.
   */
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('a');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement element) {
    if (!(element instanceof Function || element instanceof Field)) {
      return null;
    }

    // Providers are tried in extension order; the first one that yields a serializable entry wins,
    // and one whose entries all fail to serialize falls through to the next.
    for (PhpArrayShapesProvider provider : PhpArrayShapesProvider.EP_NAME.getExtensionList()) {
      PhpType type = new PhpType();
      List<PhpArrayShapeEntry> values;
      if (element instanceof  Function) {
        values = provider.getValues((Function)element);
      } else {
        values = provider.getValues((Field)element);
      }
      for (PhpArrayShapeEntry shape : values) {
        String payload = serializeShape(shape);
        if (payload != null) {
          type.add(KEY.sign(payload));
        }
      }
      if (!type.isEmpty()) {
        return type;
      }
    }
    return null;
  }

  @Nullable
  private static String serializeShape(PhpArrayShapeEntry shape) {
    PhpExpectedFunctionArgument key = shape.getKey();
    // Only scalar keys are serialized; an entry with any other key is skipped together with its
    // children.
    if (!(key instanceof PhpExpectedFunctionScalarArgument)) {
      return null;
    }

    // The key value comes first, then each value type, each wrapped on its own, so extractShape
    // can read the key as the first part and the types after it.
    String res = StreamEx.of(key.getValue()).append(shape.getType().getTypes()).map(PhpParameterBasedTypeProvider::wrap)
      .collect(Collectors.joining());
    String childrenPayload = PhpParameterBasedTypeProvider
      .wrapTypes(ContainerUtil.map(shape.getChildren(), PhpArrayShapeIndexTP::serializeShape));

    // The result has two wrapped parts, own data and children, which is the layout extractShape
    // reads back.
    return PhpParameterBasedTypeProvider.wrapTypes(List.of(res, childrenPayload));
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    // Offset 2 skips the '#' and key prefix; the last part is the index payload and the parts
    // before it are signatures of the accessed value.
    List<String> payload = PhpParameterBasedTypeProvider.extractSignatures(expression, 2);
    String possibleIndexPayload = getLastPossibleIndex(payload);
    // Strings without a trailing '.'-prefixed part are stored shapes, not index accesses, and are
    // not completed here.
    if (possibleIndexPayload == null) {
      return null;
    }

    List<String> indexWithParentAccess = PhpParameterBasedTypeProvider.extractSignatures(possibleIndexPayload, 0);
    // The first element is the encoded index; the rest are the enclosing accesses to walk before
    // the index is applied.
    String possibleIndex = indexWithParentAccess.get(0);

    ArrayDeque<String> parentAccesses = new ArrayDeque<>(indexWithParentAccess.subList(1, indexWithParentAccess.size()));

    // Every preceding signature is resolved, so a value with several possible origins contributes
    // the entries of all of them.
    List<PhpArrayShapeEntry> shapeEntries = payload.subList(0, payload.size() - 1).stream().flatMap(s -> fetchShapeEntries(project, s)).collect(Collectors.toList());

    // A space index (PhpArrayShapeTP.ANY_INDEX) accepts every entry; otherwise the key's
    // normalized value must equal the index text. If nothing matches, the result is PhpType.EMPTY.
    return collectShapesByParentAccesses(parentAccesses, shapeEntries).stream()
      .filter(e -> possibleIndex.equals(" ") || e.getKey().getNormalizedValue().equals(possibleIndex)).map(PhpArrayShapeEntry::getType).reduce(PhpType::or)
      .orElse(PhpType.EMPTY);
  }

  public static Collection<PhpArrayShapeEntry> collectShapesByParentAccesses(ArrayDeque<String> parentAccesses,
                                                                                 Collection<PhpArrayShapeEntry> arrayShapes) {
    // The access "%" matches any key; any other access must equal the key's raw value.
    return PhpArrayShapeIndexCompletionProvider.collectShapesByParentAccesses(parentAccesses, (key, access) -> "%".equals(access) || key.getValue().equals(access), arrayShapes);
  }

  @Nullable
  private static String getLastPossibleIndex(List<String> payload) {
    String possibleIndex = ContainerUtil.getLastItem(payload);
    // getLastItem gives null on an empty list, and startsWithChar treats null as not matching, so
    // both cases return null.
    return StringUtil.startsWithChar(possibleIndex, '.') ? possibleIndex.substring(1) : null;
  }

  public static Stream<PhpArrayShapeEntry> fetchShapeEntries(Project project, String signature) {
    Map<String, Collection<PhpArrayShapeEntry>> cache = PhpCaches.getInstance(project).arrayShapesTypeCache;
    Collection<PhpArrayShapeEntry> entries = cache.get(signature);
    // The lookup and the store are separate steps; concurrent callers may both compute the
    // entries, and putIfAbsent keeps whichever was stored first.
    if (entries == null){
      entries = fetchShapeEntriesInner(project, signature);
      cache.putIfAbsent(signature, entries);
    }
    return entries.stream();
  }

  @NotNull
  private static Collection<PhpArrayShapeEntry> fetchShapeEntriesInner(Project project, String signature) {
    Collection<PhpArrayShapeEntry> res = new HashSet<>();
    ((PhpIndexImpl)PhpIndex.getInstance(project)).completeType(project, new PhpType().add(signature), new HashSet<>(), s -> {
      // completeType expands the signature, and only results signed with KEY are parsed into
      // entries; all other results are ignored.
      if (KEY.signed(s)) {
        // Part 0 holds the key and value types, and part 1, when present, holds the children.
        List<String> signaturesData = PhpParameterBasedTypeProvider.extractSignatures(s, 2);
        ContainerUtil.addIfNotNull(res, extractShape(signaturesData));
      }

      return null;
    });

    return res;
  }

  @Nullable
  private static PhpArrayShapeEntry extractShape(List<String> signaturesData) {
    List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(signaturesData.get(0), 0);
    // Each child signature is split again and parsed recursively, and children that fail to parse
    // are dropped.
    List<PhpArrayShapeEntry> children = signaturesData.size() > 1
                                        ? ContainerUtil.mapNotNull(PhpParameterBasedTypeProvider.extractSignatures(signaturesData.get(1), 0),
                                                                   signature -> extractShape(PhpParameterBasedTypeProvider.extractSignatures(signature, 0)))
                                        : Collections.emptyList();
    String key = ContainerUtil.getFirstItem(signatures);
    // A part list whose last item starts with '.' is an index-access payload rather than a stored
    // shape, so it is rejected.
    if (key != null && getLastPossibleIndex(signatures) == null) {
      PhpType value = new PhpType();
      signatures.subList(1, signatures.size()).forEach(value::add);

      // "%" restores the any-expression key; any other text becomes a scalar argument with that
      // value.
      PhpExpectedFunctionArgument argument =
        key.equals("%") ? PhpAnyExpressionArgument.INSTANCE : new PhpExpectedFunctionScalarArgument(key, 0,0, null, false, "", false);
      return new PhpArrayShapeEntry(argument, value, children);
    }

    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
