/*
 * Infers the type of an element read from a shaped array, both for index expressions such as
 * $a['k'] and for list or short-array destructuring targets. Both paths use
 * PhpArrayShapeIndexCompletionProvider to find the accessed value and the accesses around it.
 * Registered shape providers are then asked for entries, and those whose key matches the index are
 * kept. If no provider knows the value but it is a function, method or field reference, the access
 * is encoded under PhpArrayShapeIndexTP.KEY for that provider to resolve later. Keys that are
 * constants to be inlined are instead signed with this provider's key, the constant signature and
 * the index text, which complete resolves through the constants' default-value shapes.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpArrayShapeIndexCompletionProvider;
import com.jetbrains.php.lang.inspections.attributes.PhpArrayKeyDoesNotMatchArrayShapeInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpArrayShapesProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpConstantsArrayShapesDefaultValuesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionConstantArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayShapeTP implements PhpTypeProvider4 {
  /**
   * Encoded index that PhpArrayShapeIndexTP treats as matching every shape key.
   */
  public static final String ANY_INDEX = " ";

  @Override
  public char getKey() {
    return '香';
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement element) {
    if (element instanceof ArrayAccessExpression) {
      PsiElement value = ((ArrayAccessExpression)element).getValue();
      ArrayIndex index = ((ArrayAccessExpression)element).getIndex();
      // A missing index, as in $a[], gives null and therefore no type.
      PhpPsiElement indexValue = index != null ? index.getValue() : null;
      return getTypeFromArrayShapeAccess(value, indexValue);
    }

    // Any other expression gets a type only when it is a destructuring target.
    if (element instanceof PhpExpression) {
      return getTypeFromArrayDestructing((PhpExpression)element);
    }

    return null;
  }

  private PhpType getTypeFromArrayDestructing(PhpExpression element) {
    PsiElement parent = element.getParent();
    // Only expressions that sit directly in an array value are considered.
    if (!PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_VALUE)) {
      return null;
    }

    MultiassignmentExpression assignment =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(parent, true, MultiassignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
    if (assignment == null) {
      return null;
    }

    List<PhpPsiElement> variables = assignment.getVariables();
    // The element must be one of the assignment's targets, not an expression nested inside one.
    if (!variables.contains(element)) {
      return null;
    }

    PhpPsiElement value = assignment.getValue();
    // The first PSI child of the assigned value is taken as the array being destructured.
    PsiElement assignedValue = value != null ? value.getFirstPsiChild() : null;

    PsiElement grandParent = parent.getParent();
    // Keyed destructuring such as ['k' => $x] uses the key expression like an ordinary index.
    if (grandParent instanceof ArrayHashElement) {
      PhpPsiElement key = ((ArrayHashElement)grandParent).getKey();
      return getTypeFromArrayShapeAccess(assignedValue, key);
    }
    else {
      // Positional targets use their position among the variables: in [$a, $b] = f(), $b gets
      // index "1", which matches only non-string scalar keys with value 1.
      String index = String.valueOf(variables.indexOf(element));
      return getTypeFromArrayShapeAccess(assignedValue, true, index, index, argument -> isNumberScalarArgumentWithValue(argument, index));
    }
  }

  private static boolean isNumberScalarArgumentWithValue(PhpExpectedFunctionArgument key, String value) {
    // String-literal keys such as '1' are excluded, so positional targets match only numeric keys.
    return key instanceof PhpExpectedFunctionScalarArgument && !((PhpExpectedFunctionScalarArgument)key).isStringLiteral() &&
           key.getValue().equals(value);
  }

  @Nullable
  private PhpType getTypeFromArrayShapeAccess(@Nullable PsiElement value, @Nullable PhpPsiElement indexValue) {
    if (value == null || indexValue == null) {
      return null;
    }

    // When the index is not a possible shape index, every non-inlined entry's type is included and
    // the encoded index becomes ANY_INDEX.
    boolean possibleIndex = PhpArrayKeyDoesNotMatchArrayShapeInspection.isPossibleArrayShapeIndex(indexValue);
    return getTypeFromArrayShapeAccess(value, possibleIndex, encodeIndexValue(indexValue), indexValue.getText(),
                                       key -> key.matches(indexValue));
  }

  @Nullable
  private PhpType getTypeFromArrayShapeAccess(@Nullable PsiElement value,
                                              boolean possibleIndex,
                                              @NlsSafe String encodedIndexValue,
                                              @NlsSafe String indexValueText,
                                              Predicate<PhpExpectedFunctionArgument> shapePredicate) {
    ArrayDeque<PhpExpectedFunctionArgument> parentAccesses = new ArrayDeque<>();
    // findTargetValue may replace value with the base of nested accesses and records those
    // accesses in parentAccesses for the shape walk.
    value = PhpArrayShapeIndexCompletionProvider.findTargetValue(value, parentAccesses);

    if (value == null) {
      return null;
    }

    // The first provider that produces a non-empty type wins.
    for (PhpArrayShapesProvider provider : PhpArrayShapesProvider.EP_NAME.getExtensionList()) {
      PhpType type = new PhpType();
      Collection<PhpArrayShapeEntry> arrayShapes = PhpArrayShapeIndexCompletionProvider.collectShapesByParentAccesses(parentAccesses,
                                                                                                                     provider.getValues(value, true));

      for (PhpArrayShapeEntry shape : arrayShapes) {
        PhpExpectedFunctionArgument key = shape.getKey();
        // Constant keys to be inlined cannot be compared yet, so a deferred string "#" + key +
        // constant signature + "." + index text is added for complete.
        if (PhpArrayShapeEntriesIndex.isConstantToBeInlined(shape) && possibleIndex) {
          String keyValue = key instanceof PhpExpectedFunctionConstantArgument ? PhpTypeSignatureKey.CONSTANT.sign(key.getValue())
                                                                               : PhpTypeSignatureKey.CLASS_CONSTANT.sign(key.getValue());
          type.add("#" + getKey() + keyValue + "." + indexValueText);
        }
        else if (!possibleIndex || shapePredicate.test(key)) {
          type.add(shape.getType());
        }
      }

      if (!type.isEmpty()) {
        return type;
      }
    }

    // The fallback applies only when no provider produced a type.
    if (value instanceof PhpReference) {
      Collection<String> valueSignatures = ContainerUtil.filter(((PhpReference)value).getSignatureParts(),
                                                                signature -> PhpTypeSignatureKey.FUNCTION.isSigned(signature) ||
                                                                             PhpTypeSignatureKey.METHOD.isSigned(signature) ||
                                                                             PhpTypeSignatureKey.FIELD.isSigned(signature));
      if (!valueSignatures.isEmpty()) {

        // For example $x = f()['id'] with f signed as a function gives one PhpArrayShapeIndexTP
        // string whose parts are f's signature and "." + the wrapped "\"id\"" + the serialized
        // parent accesses.
        return encodeArrayAccessToPossibleArrayShape(encodedIndexValue, valueSignatures, parentAccesses);
      }
    }

    return null;
  }

  @NotNull
  private static PhpType encodeArrayAccessToPossibleArrayShape(@NlsSafe String encodedIndexValue,
                                                               Collection<String> valueSignatures,
                                                               ArrayDeque<PhpExpectedFunctionArgument> parentAccesses) {
    // Parent access values are wrapped as one group placed after the index, which
    // PhpArrayShapeIndexTP.complete splits off again.
    String parentAccessesSerialized = PhpParameterBasedTypeProvider.wrapTypes(ContainerUtil.map(parentAccesses, PhpExpectedFunctionArgument::getValue));
    String payload =
      StreamEx.of(valueSignatures).append("." + PhpParameterBasedTypeProvider.wrap(encodedIndexValue) + parentAccessesSerialized)
              .map(PhpParameterBasedTypeProvider::wrap).collect(Collectors.joining());
    return payload.isEmpty() ? PhpType.EMPTY : new PhpType().add(PhpArrayShapeIndexTP.KEY.sign(payload));
  }

  @NlsSafe
  private static String encodeIndexValue(PhpPsiElement indexValue) {
    if (!PhpArrayKeyDoesNotMatchArrayShapeInspection.isPossibleArrayShapeIndex(indexValue)) {
      return ANY_INDEX;
    }

    // String literals are normalized to their double-quoted contents, so 'id' and "id" encode the
    // same; other indexes keep their source text.
    return indexValue instanceof StringLiteralExpression ? StringUtil.wrapWithDoubleQuote(((StringLiteralExpression)indexValue).getContents())
                                                         : indexValue.getText();
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    int lastDot = expression.lastIndexOf('.');
    // The text between the two-character prefix and the last '.' is the constant's signature; the
    // rest is the index text written by getTypeFromArrayShapeAccess.
    String signature = expression.substring(2, lastDot);
    String indexValue = expression.substring(lastDot + 1);
    // Each element resolved from the signature contributes its default-value shapes; the types of
    // entries whose key equals the index text are merged, and no match gives an empty PhpType.
    return PhpIndex.getInstance(project).getBySignature(signature)
      .stream()
      .flatMap(element -> PhpConstantsArrayShapesDefaultValuesIndex.shapes(project, element))
      .filter(shape -> shape.getKey().getValue().equals(indexValue))
      .map(PhpArrayShapeEntry::getType)
      .reduce(new PhpType(), PhpType::add);
  }

  /**
   * Returns null: this provider only produces types and does not resolve elements by signature.
   */
  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
