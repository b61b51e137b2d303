/*
 * Builds a file-based index from a function's FQN to the values that function is expected to
 * return. In meta files, two control-flow passes run in order. The first collects the argument
 * sets registered in the file. The second records `expectedReturnValues` calls and can draw on
 * those sets. In other PHP files, the index reads `ExpectedValues` attributes on top-level
 * functions instead. Each key's list is deduplicated before it is stored. The array and attribute
 * helpers are public static, and the constants default values index reuses the array helper.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpExpectedReturnValuesIndex extends FileBasedIndexExtension<String, Collection<PhpExpectedFunctionArgument>> {
  @NonNls
  public static final ID<String, Collection<PhpExpectedFunctionArgument>> KEY = ID.create("php.expected.function.return.values");
  private static final String EXPECTED_VALUES_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\ExpectedValues";

  @Override
  public @NotNull ID<String, Collection<PhpExpectedFunctionArgument>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, Collection<PhpExpectedFunctionArgument>, FileContent> getIndexer() {
    return new DataIndexer<>() {
      @Override
      public @NotNull Map<String, Collection<PhpExpectedFunctionArgument>> map(@NotNull FileContent inputData) {
        Map<String, Collection<PhpExpectedFunctionArgument>> map = new HashMap<>();
        PsiFile file = inputData.getPsiFile();
        // The meta check decides the source of values: meta files are read only through their
        // calls, and all other files only through attributes.
        if (file instanceof PhpFile && PhpParameterBasedTypeProvider.isMeta(inputData.getFile())) {
          // The set collector must finish its pass before the second collector is built, because
          // that collector receives its finished map of registered sets.
          PhpMetaRegisteredArgumentsSetCollector registeredArgumentsSetCollector = new PhpMetaRegisteredArgumentsSetCollector();
          PhpControlFlowUtil.processFile((PhpFile)file, registeredArgumentsSetCollector);
          PhpControlFlowUtil.processFile((PhpFile)file, new PhpExpectedReturnValuesCollector(map, registeredArgumentsSetCollector.getRegisteredArguments()));
        }
        else {
          // Each top-level function's attributes are read with index 0 and stored under the
          // function's FQN, so only functions that carry the attribute get a key.
          for (Function function : PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)) {
            //noinspection UnstableApiUsage
            expectedValuesFromAttributes(function, 0).forEach(expectedArgument ->
                                                                map.computeIfAbsent(function.getFQN(), s -> new ArrayList<>()).add(expectedArgument));
          }
        }
        // Duplicate arguments under one key are collapsed by `equals`, and first-seen order is
        // kept.
        return StreamEx.of(map.entrySet()).toMap(Map.Entry::getKey, val -> val.getValue().stream().distinct().collect(Collectors.toList()));
      }
    };
  }

  /**
   * Turns every `ExpectedValues` attribute on the owner into expected arguments at the given
   * index. An owner without the attribute yields an empty stream.
   */
  @SuppressWarnings("UnstableApiUsage")
  public static @NotNull Stream<PhpExpectedFunctionArgument> expectedValuesFromAttributes(PhpAttributesOwner attributesOwner, int index) {
    return attributesOwner.getAttributes(EXPECTED_VALUES_ATTRIBUTE_FQN).stream()
      .flatMap(attr -> createExpectedArguments(attr, index).stream());
  }

  /**
   * Only the attribute's first argument is read, and its name, if any, picks the case. A
   * positional argument, or one named "values" or "flags", may be an array or a constant
   * reference. Any other name accepts only a class constant reference. For example,
   * `flagsFromClass: Foo::class` yields the constants of `Foo` with flag true. Anything else
   * yields an empty list.
   */
  private static @NotNull Collection<PhpExpectedFunctionArgument> createExpectedArguments(PhpAttribute attribute, int index) {
    PsiElement argument = attribute.getParameter(0);
    PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
    String parameterName = nameIdentifier != null ? nameIdentifier.getText() : null;
    // The flag is true only for the name "flags", and it marks the values as flags rather than
    // plain values.
    boolean flag = parameterName != null && parameterName.equals("flags");
    if ((parameterName != null && (flag || parameterName.equals("values"))) || parameterName == null) {
      if (argument instanceof ArrayCreationExpression) {
        return createExpectedArgumentsFromArray(index, argument, flag);
      }
      else if (argument instanceof ConstantReference || argument instanceof ClassConstantReference) {
        return Collections.singletonList(new PhpExpectedFunctionValuesFromConstantArguments(((PhpReference)argument).getSignature(), index, flag, true));
      }
    }
    else if (argument instanceof ClassConstantReference) {
      ClassReference classReference = ObjectUtils.tryCast(((ClassConstantReference)argument).getClassReference(), ClassReference.class);
      if (classReference != null) {
        return Collections.singletonList(new PhpExpectedFunctionConstantsFromClassArgument(classReference.getFQN(), index, parameterName.equals("flagsFromClass"), true));
      }
    }
    return Collections.emptyList();
  }

  /**
   * Converts each `ARRAY_VALUE` element of the array into one expected argument, passing `index`
   * twice. For example, `[1, 2]` gives two arguments.
   */
  public static @NotNull List<PhpExpectedFunctionArgument> createExpectedArgumentsFromArray(int index, PsiElement argument, boolean flag) {
    List<PhpExpectedFunctionArgument> res = new ArrayList<>();
    for (PsiElement value  : PhpPsiUtil.getChildren(argument, e -> PhpPsiUtil.isOfType(e, PhpElementTypes.ARRAY_VALUE))) {
      PsiElement child = value.getFirstChild();
      // An element whose text is longer than 1000 characters is left out; a 1200-character string
      // literal, for instance, adds nothing.
      if (child.getTextRange().getLength() > 1000) {
        continue;
      }
      res.add(PhpExpectedFunctionArgumentsIndex.getExpectedArgument(child, index, index, null, flag, true));
    }
    return res;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpExpectedFunctionArgument>> getValueExternalizer() {
    return PhpExpectedFunctionArgumentsIndex.VALUE_EXTERNALIZER;
  }

  /**
   * Raising this number makes the platform rebuild this index, so it must change whenever the
   * stored data changes.
   */
  @Override
  public int getVersion() {
    return 3;
  }

  /**
   * Only files accepted by the shared PHP input filter are indexed.
   */
  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Handles meta calls named `expectedReturnValues` and stores their values under the target
   * function's FQN. It then runs the parent collector's handling of the same call.
   */
  private static final class PhpExpectedReturnValuesCollector extends PhpExpectedFunctionArgumentsCollector {

    private static final String POSSIBLE_RETURN_VALUES_NAME = "expectedReturnValues";

    private PhpExpectedReturnValuesCollector(Map<String, Collection<PhpExpectedFunctionArgument>> map, Map<String, Collection<PhpExpectedFunctionArgument>> arguments) {
      super(map, arguments);
    }

    @Override
    public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
      // When no target named `expectedReturnValues` is found, the method returns true at once, so
      // the walk goes on and the parent's handling is skipped for this call.
      FunctionReference targetFunctionReference = getMetaFunctionReferenceWithName(instruction, POSSIBLE_RETURN_VALUES_NAME);
      if (targetFunctionReference == null) {
        return true;
      }
      PsiElement[] parameters = instruction.getFunctionReference().getParameters();
      // A call needs the target plus at least one value, so a call with only the target is
      // ignored.
      if (parameters.length < 2) {
        return true;
      }
      String fqn = getFQN(targetFunctionReference);
      if (fqn != null) {
        // The target is dropped and the rest are read at index 0. For example, the parameters
        // `[\foo(), 1, 2]` are copied to `[1, 2]`.
        Collection<PhpExpectedFunctionArgument> arguments = getExpectedArguments(Arrays.copyOfRange(parameters, 1, parameters.length), 0);
        // Values are appended, so several calls for the same function accumulate under one key.
        myMap.computeIfAbsent(fqn, k -> new SmartList<>()).addAll(arguments);
      }

      return super.processPhpCallInstruction(instruction);
    }
  }
}
