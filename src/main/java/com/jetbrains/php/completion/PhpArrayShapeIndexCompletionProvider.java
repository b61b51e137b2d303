/*
 * Offers array-shape keys while the caret is in an array index or inside an array literal. For an
 * access, the chain of nested accesses is walked down to its base value, recording each index as
 * an expected argument, or as an any-key marker when it cannot name a shape key. Shapes from
 * registered providers, the usage-based provider and the value's type signatures are then narrowed
 * level by level along that path. The keys of the remaining entries go to the completion
 * contributor.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.inspections.attributes.PhpArrayKeyDoesNotMatchArrayShapeInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpArrayShapeIndexTP;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpArrayShapeBasedOnUsageProvider;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpArrayShapesProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayShapeIndexCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    final ArrayAccessExpression arrayAccess = PhpPsiUtil.getParentByCondition(parameters.getPosition(), true, ArrayAccessExpression.INSTANCEOF);
    if (arrayAccess == null) return;

    ArrayIndex index = arrayAccess.getIndex();
    if (index == null) return;
    // The index expression, which may be null, is passed on as the element the expected values are
    // added for.
    PhpPsiElement parent = index.getValue();

    PsiElement value = arrayAccess.getValue();
    addValues(result, parent, value);
  }

  private static void addValues(@NotNull CompletionResultSet result, PhpPsiElement parent, PsiElement value) {
    if (value == null) return;

    // findTargetValue fills this path from the base value outward: for $a['x']['y'][caret] it
    // becomes [x, y] and the value becomes $a.
    final ArrayDeque<PhpExpectedFunctionArgument> parentAccesses = new ArrayDeque<>();
    value = findTargetValue(value, parentAccesses);
    addValues(result, parent, value, parentAccesses);
  }

  private static void addValues(@NotNull CompletionResultSet result, PhpPsiElement parent, PsiElement value, ArrayDeque<PhpExpectedFunctionArgument> parentAccesses) {
    // Only the keys of the entries left after narrowing along the path are offered.
    final Stream<PhpExpectedFunctionArgument> possibleValues = StreamEx
      .of(getArrayShapes(value, parentAccesses))
      .map(PhpArrayShapeEntriesIndex.PhpArrayShapeEntry::getKey);
    PhpCompletionContributor.addExpectedValues(result, parent, possibleValues);
  }

  private static Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> getArrayShapes(PsiElement value, ArrayDeque<PhpExpectedFunctionArgument> parentAccesses) {
    // Shapes come in order from the registered extension providers, then the usage-based provider,
    // then the value's type signatures.
    final Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> arrayShapes = StreamEx
      .of(PhpArrayShapesProvider.EP_NAME.extensions())
      .append(PhpArrayShapeBasedOnUsageProvider.INSTANCE)
      .flatMap(provider -> provider.getValues(value, true).stream())
      .append(arrayShapesFromTypes(value))
      .toList();
    return collectShapesByParentAccesses(parentAccesses, arrayShapes);
  }

  /**
   * Each access step keeps the shapes whose key matches the access, or whose key is the
   * any-expression marker, and replaces them with their children. After n steps the entries n
   * levels deep remain, and an empty path returns the input unchanged.
   */
  public static <T> Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> collectShapesByParentAccesses(
    ArrayDeque<T> parentAccesses,
    BiFunction<? super PhpExpectedFunctionArgument, ? super T, Boolean> accessPredicate,
    Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> arrayShapes
  ) {
    for (final T access : parentAccesses) {
      arrayShapes = arrayShapes
        .stream()
        .filter(shape -> accessPredicate.apply(shape.getKey(), access) || shape.getKey() instanceof PhpAnyExpressionArgument)
        .flatMap(shape -> shape.getChildren().stream())
        .collect(Collectors.toList());
    }
    return arrayShapes;
  }

  public static Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> collectShapesByParentAccesses(ArrayDeque<PhpExpectedFunctionArgument> parentAccesses, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> arrayShapes) {
    // A key matches an access when the two are equal, and an any-expression access matches every
    // key at its level.
    return collectShapesByParentAccesses(
      parentAccesses,
      (key, access) -> key.equals(access) || access instanceof PhpAnyExpressionArgument,
      arrayShapes
    );
  }

  @Nullable
  public static PsiElement findTargetValue(PsiElement value, ArrayDeque<PhpExpectedFunctionArgument> parentAccessesToFill) {
    // Each pass adds the current index at the front and steps to the inner value, so the deque
    // ends up ordered from the base outward.
    while (value instanceof ArrayAccessExpression) {
      ArrayIndex index = ((ArrayAccessExpression)value).getIndex();
      PhpPsiElement indexValue = index != null ? index.getValue() : null;

      final PhpExpectedFunctionArgument parentAccess = getParentAccesses(indexValue);
      value = ((ArrayAccessExpression)value).getValue();
      parentAccessesToFill.addFirst(parentAccess);
    }
    return value;
  }

  @NotNull
  private static PhpExpectedFunctionArgument getParentAccesses(PhpPsiElement indexValue) {
    // An index accepted as a possible shape index becomes an expected argument; any other index
    // becomes the any-expression marker, which matches every key at that level.
    return PhpArrayKeyDoesNotMatchArrayShapeInspection.isPossibleArrayShapeIndex(indexValue)
           ? PhpExpectedFunctionArgumentsIndex.getExpectedArgument(indexValue, 0, 0, null, false)
           : PhpAnyExpressionArgument.INSTANCE;
  }

  @NotNull
  private static Stream<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> arrayShapesFromTypes(PsiElement value) {
    // Only references carry signature parts; shape entries are fetched for each signature in the
    // value's project.
    return value instanceof PhpReference
           ? ((PhpReference)value).getSignatureParts().stream().flatMap(s -> PhpArrayShapeIndexTP.fetchShapeEntries(value.getProject(), s))
           : Stream.empty();
  }

  /**
   * Offers shape keys for entries typed inside an array literal, using the literal itself as the
   * value.
   */
  public static class PhpArrayShapeInLiteralCompletionProvider extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {

      final ArrayCreationExpression arrayCreationLiteral =
        PhpPsiUtil.getParentByCondition(parameters.getPosition(), true, ArrayCreationExpression.INSTANCEOF);
      if (arrayCreationLiteral == null) {
        return;
      }

      // Picks the literal's child that contains the caret: the key for a key-value entry,
      // otherwise its first child, or null when none is found.
      PhpPsiElement parent = ArrayCreationExpressionImpl
        .children(arrayCreationLiteral)
        .stream()
        .filter(child -> PsiTreeUtil.isAncestor(child, parameters.getPosition(), false))
        .map(element -> element instanceof ArrayHashElement ? ((ArrayHashElement)element).getKey() : element.getFirstPsiChild())
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(null);

      // The literal is not an array access, so the path stays empty and the top-level shape keys
      // are offered.
      addValues(result, parent, arrayCreationLiteral);
    }
  }
}
