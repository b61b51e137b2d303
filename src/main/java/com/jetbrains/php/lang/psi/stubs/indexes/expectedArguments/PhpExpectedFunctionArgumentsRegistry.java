/*
 * Supplies expected argument and return values for PHP functions and methods by querying two stub
 * indexes, with method lookups scoped to the classes that a call's receiver resolves to.
 * fromMethodReference resolves the receiver type to classes, builds a registry that holds them
 * along with a flag for unknown types, and pairs it with an enum registry for the enum classes
 * among them. For named functions, getParameterValuesInner and getValuesInner go through
 * getUnpackedArgumentsInstanceClassesAware, which tries class-qualified keys before the plain FQN.
 * Closures, fields and field references read their values from attributes instead.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionArgumentsRegistry extends PhpAttributesRegistryBase<PhpExpectedFunctionArgument> {
  /**
   * Shared registry with no instance classes, so every method lookup falls straight through to the
   * function's own FQN key.
   */
  public static final PhpExpectedFunctionArgumentsRegistry INSTANCE = new PhpExpectedFunctionArgumentsRegistry(ContainerUtil.emptyList());

  /**
   * Same as INSTANCE, except that getExpectedValues yields an empty list for either value of
   * allowAmbiguity.
   */
  public static final PhpExpectedFunctionArgumentsRegistry INFERRED_VALUES_INSTANCE = new PhpExpectedFunctionArgumentsRegistry(ContainerUtil.emptyList()) {
    @Override
    protected @NotNull List<PhpExpectedFunctionArgument> getExpectedValues(@NotNull PsiElement element, boolean allowAmbiguity) {
      return ContainerUtil.emptyList();
    }
  };

  /**
   * Same as INSTANCE, except that values derived from a variable's assigned value are never
   * collected.
   */
  public static final PhpExpectedFunctionArgumentsRegistry INSTANCE_WITHOUT_ASSIGNED_VALUES = new PhpExpectedFunctionArgumentsRegistry(ContainerUtil.emptyList()) {
    @Override
    protected @NotNull List<PhpExpectedFunctionArgument> getValuesFromAssignedValue(@Nullable Variable variable,
                                                                                    PsiElement value) {
      return ContainerUtil.emptyList();
    }
  };

  /**
   * Classes the receiver of the method call resolves to; this is empty for the three shared
   * instances.
   */
  private final Collection<PhpClass> myInstanceClasses;
  /**
   * Set when the receiver type has an unknown part; class-qualified results are then merged with
   * FQN results instead of replacing them.
   */
  private boolean myAmbiguousClassType;

  private PhpExpectedFunctionArgumentsRegistry(Collection<PhpClass> instanceClasses) {
    myInstanceClasses = instanceClasses;
  }

  @SuppressWarnings("unused")
  public static @NotNull Collection<PhpAttributesRegistryBase<PhpExpectedFunctionArgument>> fromMethodReference(@Nullable PsiElement methodReference) {
    // Anything that is not a method reference gets the shared defaults, with no class scoping.
    if (!(methodReference instanceof MethodReference)) return Arrays.asList(INSTANCE, PhpEnumExpectedArgumentsRegistry.EMPTY_INSTANCE);
    PhpIndex phpIndex = PhpIndex.getInstance(methodReference.getProject());
    PhpType phpType = new PhpType().add(((MethodReference)methodReference).getClassReference());
    // The receiver type is globalized before lookup; each resulting type is then looked up by FQN,
    // and distinct drops classes that more than one type reaches.
    PhpType global = phpType.global(methodReference.getProject());
    List<PhpClass> instanceClasses = global.getTypes().stream().flatMap(type -> phpIndex.getAnyByFQN(type).stream()).distinct().collect(Collectors.toList());
    PhpExpectedFunctionArgumentsRegistry attributes = new PhpExpectedFunctionArgumentsRegistry(instanceClasses);
    attributes.myAmbiguousClassType = global.hasUnknown();
    // The enum registry receives only the enum classes among the resolved ones.
    return Arrays.asList(attributes, new PhpEnumExpectedArgumentsRegistry(ContainerUtil.filter(instanceClasses, PhpClass::isEnum)));
  }

  @Override
  public @NotNull List<PhpExpectedFunctionArgument> getParameterValuesInner(@NotNull Function function, int argumentIndex) {
    // Closures are read from attributes on the requested parameter rather than from the index;
    // when no parameter exists at that index, the result is empty.
    if (function.isClosure()) {
      Parameter parameter = function.getParameter(argumentIndex);
      return parameter != null
             ? PhpExpectedFunctionArgumentsIndex.unpackArguments(function.getProject(),
                                                                 PhpExpectedReturnValuesIndex.expectedValuesFromAttributes(parameter,
                                                                                                                           argumentIndex))
             : ContainerUtil.emptyList();
    }

    // The index yields entries for every argument position, so they are filtered down to the
    // requested one.
    return ContainerUtil.filter(getUnpackedArgumentsInstanceClassesAware(function, PhpExpectedFunctionArgumentsIndex.KEY),
                                value -> value.getArgumentIndex() == argumentIndex);
  }

  private List<PhpExpectedFunctionArgument> getUnpackedArgumentsInstanceClassesAware(Function function,
                                                                                     @NonNls ID<String, Collection<PhpExpectedFunctionArgument>> key) {
    // Insertion order is kept, and duplicates are dropped when class-qualified and FQN results are
    // merged.
    LinkedHashSet<PhpExpectedFunctionArgument> res = new LinkedHashSet<>();
    if (function instanceof Method) {
      List<PhpExpectedFunctionArgument> arguments = myInstanceClasses.stream()
        .flatMap(clazz -> PhpExpectedFunctionArgumentsIndex.getUnpackedArguments(function.getProject(), createInstanceSignature(clazz, function), key)
          .stream())
        .collect(Collectors.toList());
      // With an unknown receiver part, class results and FQN results are combined. With a fully
      // known receiver, any class-qualified hit is returned alone, and only an empty class result
      // falls through to the FQN lookup.
      if (myAmbiguousClassType) {
        res.addAll(arguments);
      }
      else if (!arguments.isEmpty()) return arguments;
    }
    res.addAll(PhpExpectedFunctionArgumentsIndex.getUnpackedArguments(function.getProject(), function.getFQN(), key));
    return new ArrayList<>(res);
  }

  private static String createInstanceSignature(@NotNull PhpClass clazz, Function function) {
    // Keys have the form class FQN, a dot, then the method name, e.g. "\App\Repo" and "find" give
    // "\App\Repo.find".
    return clazz.getFQN() + "." + function.getName();
  }

  @Override
  protected List<PhpExpectedFunctionArgument> getValues(FieldReference element, boolean allowAmbiguity) {
    // Base values found through the field reference are unpacked against the project before they
    // are returned.
    return PhpExpectedFunctionArgumentsIndex.unpackArguments(element.getProject(), super.getValues(element, allowAmbiguity).stream());
  }

  @Override
  public @NotNull List<PhpExpectedFunctionArgument> getValuesInner(Function function) {
    if (function.isClosure()) {
      // A closure's return values come from its own attributes at index 0, not from the
      // return-values index.
      return PhpExpectedFunctionArgumentsIndex.unpackArguments(function.getProject(),
                                                               PhpExpectedReturnValuesIndex.expectedValuesFromAttributes(function, 0));
    }
    return getUnpackedArgumentsInstanceClassesAware(function, PhpExpectedReturnValuesIndex.KEY);
  }

  @Override
  protected @NotNull List<PhpExpectedFunctionArgument> getValues(Field field) {
    // Field values come from the field's attributes at index 0 and, unlike the other paths, are
    // not unpacked.
    return PhpExpectedReturnValuesIndex.expectedValuesFromAttributes(field, 0).collect(Collectors.toList());
  }
}
