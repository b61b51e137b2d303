/*
 * Builds a file-based index that maps a function's FQN to the argument values expected for its
 * parameters. Meta files (those PhpParameterBasedTypeProvider.isMeta accepts) go through two
 * control-flow passes: the first collects registered argument sets and the second records expected
 * arguments using them. In any other PHP file, the default values of top-level function parameters
 * are recorded, along with values coming from parameter attributes. Each value is serialized as a
 * common header keyed by its Kind, followed by kind-specific strings. Callers read the values back
 * through getUnpackedArguments, which queries the whole project and expands wrapper arguments.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCollectionExternalizer;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionArgumentsIndex extends FileBasedIndexExtension<String, Collection<PhpExpectedFunctionArgument>> {
  @NonNls public static final ID<String, Collection<PhpExpectedFunctionArgument>> KEY = ID.create("php.expected.function.arguments");
  /**
   * The header is written as kind ordinal, argument index, order, flag, argument set and
   * fromAttribute, followed by kind-specific strings. save and read must keep exactly the same
   * field order, or every later field is misread.
   */
  public static final DataExternalizer<PhpExpectedFunctionArgument> EXTERNALIZER = new DataExternalizer<PhpExpectedFunctionArgument>() {
    @Override
    public void save(@NotNull DataOutput out, PhpExpectedFunctionArgument value) throws IOException {
      // getKind decides which payload follows, and read uses the stored ordinal to choose the
      // constructor.
      Kind kind = getKind(value);
      out.writeInt(kind.ordinal());
      out.writeInt(value.getArgumentIndex());
      out.writeInt(value.getOrder());
      out.writeBoolean(value.isFlag());
      // A null argument set is stored as an empty string, and read turns it back into null with
      // nullize, so an empty set and no set come back the same.
      out.writeUTF(StringUtil.notNullize(value.getArgumentSet()));
      out.writeBoolean(value.isFromAttribute());

      // Two strings are written, class FQN then constant name, matching the two readUTF calls in
      // the CLASS_CONSTANT branch of read.
      if (value instanceof PhpExpectedFunctionClassConstantArgument) {
        out.writeUTF(((PhpExpectedFunctionClassConstantArgument)value).getClassFqn());
        out.writeUTF(((PhpExpectedFunctionClassConstantArgument)value).getConstantName());
      }
      else if (value instanceof PhpExpectedFunctionScalarArgument) {
        // Scalars store their text and then their type string, in the order the two readUTF calls
        // in the fallback return of read consume them.
        out.writeUTF(value.getValue());
        out.writeUTF(((PhpExpectedFunctionScalarArgument)value).getType());
      }
      else if (value instanceof PhpExpectedFunctionConstantsFromClassArgument) {
        out.writeUTF(value.getValue());
      }
      else {
        // Plain constants and values-from-constant arguments store only their value string.
        out.writeUTF(value.getValue());
      }
    }

    @Override
    public PhpExpectedFunctionArgument read(@NotNull DataInput in) throws IOException {
      Kind kind = Kind.values()[in.readInt()];
      int argIndex = in.readInt();
      // The third header int is the value written by getOrder, and it is passed on as the order
      // position.
      int parameterIndex = in.readInt();
      boolean flag = in.readBoolean();
      String argumentsSet = StringUtil.nullize(in.readUTF());
      boolean fromAttribute = in.readBoolean();
      switch (kind) {
        case CONSTANT:
          return new PhpExpectedFunctionConstantArgument(in.readUTF(), argIndex, parameterIndex, argumentsSet, flag, fromAttribute);
        case CLASS_CONSTANT:
          return new PhpExpectedFunctionClassConstantArgument(in.readUTF(), in.readUTF(), argIndex, parameterIndex, argumentsSet, flag, fromAttribute);
        case CONSTANTS_FROM_CLASS:
          // These two constructors take no order or argument set, so the header values read for
          // them are dropped.
          return new PhpExpectedFunctionConstantsFromClassArgument(in.readUTF(), argIndex, flag, fromAttribute);
        case VALUES_FROM_CONSTANT:
          return new PhpExpectedFunctionValuesFromConstantArguments(in.readUTF(), argIndex, flag, fromAttribute);
      }
      // SCALAR has no case and falls through to here. Java evaluates arguments left to right, so
      // the first readUTF yields the value and the second the type, as save wrote them.
      return new PhpExpectedFunctionScalarArgument(in.readUTF(), argIndex, parameterIndex, argumentsSet, flag, in.readUTF(), fromAttribute);
    }
  };
  /**
   * The factory creates a SmartList when the stored collection has one element and a pre-sized
   * ArrayList otherwise.
   */
  public static final PhpCollectionExternalizer<PhpExpectedFunctionArgument> VALUE_EXTERNALIZER =
    new PhpCollectionExternalizer<PhpExpectedFunctionArgument>(EXTERNALIZER, size -> size == 1 ? new SmartList() : new ArrayList<>(size));

  @NotNull
  @Override
  public ID<String, Collection<PhpExpectedFunctionArgument>> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Collection<PhpExpectedFunctionArgument>, FileContent> getIndexer() {
    return new DataIndexer<String, Collection<PhpExpectedFunctionArgument>, FileContent>() {
      @NotNull
      @Override
      public Map<String, Collection<PhpExpectedFunctionArgument>> map(@NotNull FileContent inputData) {
        // Lists are collected per function FQN and may hold repeats until the final step.
        Map<String, Collection<PhpExpectedFunctionArgument>> map = new HashMap<>();
        PsiFile psiFile = inputData.getPsiFile();
        if (psiFile instanceof PhpFile) {
          if (PhpParameterBasedTypeProvider.isMeta(inputData.getFile())) {
            collectRegisteredExpectedArgumentsFromMeta((PhpFile)psiFile, map);
          }
          else {
            collectExpectedArgumentsFromParametersDefaultValues((PhpFile)psiFile, map);
          }
        }
        // Each list is deduplicated with distinct, which keeps the first occurrence in order and
        // relies on the argument classes' equals.
        return StreamEx.of(map.entrySet())
          .toMap(Map.Entry::getKey, entry -> entry.getValue().stream().distinct().collect(Collectors.toList()));
      }
    };
  }

  private static void collectExpectedArgumentsFromParametersDefaultValues(PhpFile phpFile, Map<String, Collection<PhpExpectedFunctionArgument>> map) {
    // The loop index i is the parameter position and becomes the argumentIndex. Defaults are
    // recorded with order 0 and no argument set.
    for (Function function : PhpFuncGetArgUsageProvider.findTopLevelFunctions(phpFile)) {
      final String functionFQN = function.getFQN();
      Parameter[] parameters = function.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        PsiElement defaultValue = parameters[i].getDefaultValue();
        if (defaultValue != null) {
          // The default is split on | and only absolutely resolvable parts are kept. For example,
          // `\E_ALL | 5` keeps both parts, while a relative `FOO` is dropped.
          final Collection<PsiElement> toCheck = ContainerUtil.filter(unwrapOperands(defaultValue), PhpExpectedFunctionArgumentsIndex::canBeResolvedAbsolutely);
          if (!toCheck.isEmpty()) {
            // The collection overload sets the flag based on how many parts survived filtering, so
            // `\A | B` with B relative yields a single \A that is not flagged.
            map.computeIfAbsent(functionFQN, s -> new SmartList()).addAll(getExpectedFunctionArguments(toCheck, i, 0, null));
          }
        }

        // collect attributes from function parameters
        PhpExpectedReturnValuesIndex.expectedValuesFromAttributes(parameters[i], i)
          .forEach(expectedValue -> map.computeIfAbsent(functionFQN, s -> new ArrayList<>())
            .add(expectedValue));
      }
    }
  }

  /**
   * A plain constant passes only when fully qualified, and a class constant passes only when its
   * class part is an absolute ClassReference, so `static::X` or `Foo::X` is rejected. Anything
   * else passes only if it is a number or string literal.
   */
  private static boolean canBeResolvedAbsolutely(PsiElement e) {
    if (e instanceof ConstantReference) {
      return ((PhpReference)e).isAbsolute();
    }
    if (e instanceof ClassConstantReference) {
      final PhpExpression classReference = ((ClassConstantReference)e).getClassReference();
      return classReference instanceof ClassReference && ((ClassReference)classReference).isAbsolute();
    }
    return PhpPsiUtil.isOfType(e, PhpElementTypes.NUMBER, PhpElementTypes.STRING);
  }

  private static void collectRegisteredExpectedArgumentsFromMeta(PhpFile phpFile, Map<String, Collection<PhpExpectedFunctionArgument>> map) {
    // Both passes must run in this order, because the second reads the argument sets the first one
    // registered.
    PhpMetaRegisteredArgumentsSetCollector argumentsSetCollector = new PhpMetaRegisteredArgumentsSetCollector();
    PhpControlFlowUtil.processFile(phpFile, argumentsSetCollector);
    PhpControlFlowUtil.processFile(phpFile, new PhpExpectedFunctionArgumentsCollector(map, argumentsSetCollector.getRegisteredArguments()));
  }

  @NotNull
  @Override
  public DataExternalizer<Collection<PhpExpectedFunctionArgument>> getValueExternalizer() {
    return VALUE_EXTERNALIZER;
  }

  @NotNull
  public static Kind getKind(@NotNull PhpExpectedFunctionArgument argument) {
    if (argument instanceof PhpExpectedFunctionScalarArgument) {
      return Kind.SCALAR;
    }
    if (argument instanceof PhpExpectedFunctionConstantArgument) {
      return Kind.CONSTANT;
    }
    if (argument instanceof PhpExpectedFunctionConstantsFromClassArgument) {
      return Kind.CONSTANTS_FROM_CLASS;
    }
    if (argument instanceof PhpExpectedFunctionValuesFromConstantArguments) {
      return Kind.VALUES_FROM_CONSTANT;
    }
    return Kind.CLASS_CONSTANT;
  }

  @NotNull
  public static Collection<PhpExpectedFunctionArgument> getExpectedFunctionArguments(@NotNull PsiElement parameter,
                                                                                     int argumentIndex,
                                                                                     int order,
                                                                                     @Nullable String argumentSet) {
    // The element is split on | first, so a combined value yields one argument per operand.
    return getExpectedFunctionArguments(unwrapOperands(parameter), argumentIndex, order, argumentSet);
  }

  @NotNull
  private static Collection<PhpExpectedFunctionArgument> getExpectedFunctionArguments(@NotNull Collection<PsiElement> parameter,
                                                                                      int argumentIndex,
                                                                                      int order,
                                                                                      @Nullable String argumentSet) {
    // More than one operand means the value was a bit-or combination, so every part is marked as a
    // flag. For example, `A | B` gives two flagged arguments, while `A` alone gives one unflagged
    // argument.
    boolean isMultiple = parameter.size() > 1;
    return ContainerUtil.map(parameter, element -> getExpectedArgument(element, argumentIndex, order, argumentSet, isMultiple));
  }

  public static boolean metaFunctionWithName(FunctionReference call, String name) {
    // The name must match under class-name comparison and the namespace must be exactly
    // \PHPSTORM_META\.
    return PhpLangUtil.equalsClassNames(call.getName(), name) && "\\PHPSTORM_META\\".equals(call.getNamespaceName());
  }

  @NotNull
  public static PhpExpectedFunctionArgument getExpectedArgument(@NotNull final PsiElement parameter,
                                                                int argumentIndex,
                                                                int order,
                                                                @Nullable String argumentSet,
                                                                boolean isFlag) {
    // The search walks up from the element itself and stops at the first enclosing function
    // reference. The argument counts as coming from an attribute only when a PhpAttribute is
    // reached before that.
    boolean fromAttribute = PhpPsiUtil.getParentByCondition(parameter, false,
                                                            PhpAttribute.class::isInstance,
                                                            FunctionReference.INSTANCEOF) != null;
    return getExpectedArgument(parameter, argumentIndex, order, argumentSet, isFlag, fromAttribute);
  }

  @NotNull
  public static PhpExpectedFunctionArgument getExpectedArgument(@NonNls final PsiElement parameter,
                                                                int argumentIndex,
                                                                int order,
                                                                @Nullable String argumentSet,
                                                                boolean isFlag,
                                                                boolean fromAttribute) {
    // This branch requires a ClassReference class part and both names to be non-null. Otherwise
    // the element falls through to the constant check and finally to the scalar fallback.
    if (parameter instanceof ClassConstantReference) {
      final ClassConstantReference reference = (ClassConstantReference) parameter;
      final PhpExpression referenceClass = reference.getClassReference();
      if (referenceClass instanceof ClassReference) {
        String classFqn = getFqnMetaAware((ClassReference)referenceClass);
        String constantName = reference.getName();
        if (classFqn != null && constantName != null) {
          return new PhpExpectedFunctionClassConstantArgument(classFqn, constantName, argumentIndex, order, argumentSet, isFlag, fromAttribute);
        }
      }
    }
    if (parameter instanceof ConstantReference) {
      String fqn = getFqnMetaAware((ConstantReference)parameter);
      if (fqn != null) {
        return new PhpExpectedFunctionConstantArgument(fqn, argumentIndex, order, argumentSet, isFlag, fromAttribute);
      }
    }
    // The fallback stores the raw source text, so `'abc'` keeps its quotes. The type string is
    // empty when the element is not typed.
    final PhpType type = parameter instanceof PhpTypedElement ? ((PhpTypedElement)parameter).getType() : null;
    return new PhpExpectedFunctionScalarArgument(parameter.getText(), argumentIndex, order, argumentSet, isFlag, type != null ? type.toString() : "", fromAttribute);
  }

  /**
   * patch fqn provider, metafiles can contains changed namespaces in constants
   */
  @Nullable
  private static String getFqnMetaAware(PhpReference reference) {
    // References whose namespace is \PHPSTORM_META\ take their name from getImmediateFQN instead
    // of getFQN.
    return reference.getNamespaceName().equals("\\PHPSTORM_META\\") ? PhpCodeInsightUtil.getImmediateFQN(reference) : reference.getFQN();
  }

  @NotNull
  public static Collection<PsiElement> unwrapOperands(PsiElement argument) {
    List<PsiElement> parts = new SmartList<>();
    // Nested bit-or expressions are flattened recursively, so `A | B | C` yields [A, B, C]. Any
    // other element is returned as a one-element list holding itself.
    if (argument instanceof BinaryExpression && ((BinaryExpression)argument).getOperationType() == PhpTokenTypes.opBIT_OR) {
      for (PsiElement child : PhpPsiUtil.getChildren(argument, PhpExpression.INSTANCEOF)) {
        parts.addAll(unwrapOperands(child));
      }
    }
    else {
      parts.add(argument);
    }
    return parts;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    // Keys are function FQN strings, stored through the string enumerator.
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // This number has to change whenever the serialized layout or the indexer's output changes, so
    // that stale stored data is rebuilt.
    return 12;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    // The index uses the same PHP file filter as the constant name index.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  public static List<PhpExpectedFunctionArgument> unpackArguments(Project project, Stream<PhpExpectedFunctionArgument> args) {
    // Wrapper arguments are expanded through the project into their concrete arguments, while all
    // others pass through unchanged, in stream order.
    return args.flatMap(a -> a instanceof PhpExpectedFunctionArgumentUnwrapped
                             ? ((PhpExpectedFunctionArgumentUnwrapped)a).getArguments(project).stream() : Stream.of(a))
      .collect(Collectors.toList());
  }

  public static List<PhpExpectedFunctionArgument> getUnpackedArguments(Project project,
                                                                       String fqn,
                                                                       ID<? super String, ? extends Collection<PhpExpectedFunctionArgument>> index) {
    FileBasedIndex fileBasedIndex = FileBasedIndex.getInstance();
    GlobalSearchScope allScope = GlobalSearchScope.allScope(project);
    // All values stored under the FQN across the whole project are flattened into one stream
    // before unpacking. Any index with this value type can be passed in.
    return unpackArguments(project,
                           fileBasedIndex.getValues(index, fqn, allScope).stream().flatMap(Collection::stream));
  }

  /**
   * The externalizer stores ordinals, so reordering these constants changes how data that is
   * already stored is read.
   */
  public enum Kind {
    SCALAR,
    CONSTANT,
    CLASS_CONSTANT,
    CONSTANTS_FROM_CLASS,
    VALUES_FROM_CONSTANT
  }
}
