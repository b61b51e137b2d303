/*
 * Offers enum cases as the expected values for parameters, return types and fields. It resolves
 * each type of the element's global type through PhpIndex, keeps only enum classes, and turns
 * every case into a class-constant argument. Parameter 0 of from or tryFrom on the implicit enum
 * class is handled apart: it lists the backing values of the enum classes held by this instance.
 * EMPTY_INSTANCE holds an empty collection of such classes.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.probablyBug.PhpCaseWithValueNotFoundInEnumInspection;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpEnumCaseImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEnumExpectedArgumentsRegistry extends PhpAttributesRegistryBase<PhpExpectedFunctionArgument> {
  public static final PhpEnumExpectedArgumentsRegistry EMPTY_INSTANCE = new PhpEnumExpectedArgumentsRegistry(Collections.emptyList());
  private final @NotNull Collection<PhpClass> myInstanceEnumClasses;

  public PhpEnumExpectedArgumentsRegistry(Collection<PhpClass> instanceEnumClasses) {
    myInstanceEnumClasses = instanceEnumClasses;
  }

  /**
   * Each case becomes a class-constant argument made from the enum's FQN and the case name, with
   * index and order zero, no argument set and both flags false.
   */
  private static Stream<PhpExpectedFunctionArgument> enumCasesArguments(PhpClass enumClass) {
    return enumClass.getEnumCases()
      .stream()
      .map(t -> new PhpExpectedFunctionClassConstantArgument(enumClass.getFQN(), t.getName(), 0, 0, null, false, false));
  }

  @Override
  @NotNull
  protected List<PhpExpectedFunctionArgument> getParameterValuesInner(@NotNull Function method, int parameterIndex) {
    // The from/tryFrom value comes from backing values rather than case names, so only the first
    // parameter of these two methods takes this path.
    if (parameterIndex == 0 && method instanceof Method && ("from".equals(method.getName()) || "tryFrom".equals(method.getName()))) {
      PhpClass aClass = ((Method)method).getContainingClass();
      if (aClass != null && PhpClassImpl.isImplicitEnumFQN(aClass.getFQN())) {
        // Descriptors that createExpectedArgument turns into null are dropped by the nonNull
        // filter, so the list holds only int and string values.
        return PhpCaseWithValueNotFoundInEnumInspection.getDefaultValueDescriptors(myInstanceEnumClasses).stream()
          .map(PhpEnumExpectedArgumentsRegistry::createExpectedArgument)
          .filter(Objects::nonNull)
          .collect(Collectors.toList());
      }
    }
    // For any other method or parameter index, the parameter's type decides; a null parameter
    // gives an empty list through getEnumsFromTypedElement.
    return getEnumsFromTypedElement(method.getParameter(parameterIndex));
  }


  @Nullable
  private static PhpExpectedFunctionArgument createExpectedArgument(PhpEnumCase.PhpDefaultValueDescriptor c) {
    // A backing value that could not be determined yields nothing to suggest.
    if (c instanceof PhpEnumCaseImpl.PhpUnknownDefaultValueDescriptor) {
      return null;
    }
    // The type is "int" for int descriptors and "string" for every other known descriptor.
    return new PhpExpectedFunctionScalarArgument(c.getValue(), 0, 0, null, false,
                                                 c instanceof PhpEnumCaseImpl.PhpIntDefaultValueDescriptor ? "int" : "string", false);
  }

  /**
   * This uses the function's own type, so a function typed as an enum suggests that enum's cases.
   */
  @Override
  @NotNull
  protected List<PhpExpectedFunctionArgument> getValuesInner(Function method) {
    return getEnumsFromTypedElement(method);
  }

  @NotNull
  private static List<PhpExpectedFunctionArgument> getEnumsFromTypedElement(@Nullable PhpTypedElement typedElement) {
    if (typedElement == null) {
      return Collections.emptyList();
    }
    PhpIndex phpIndex = PhpIndex.getInstance(typedElement.getProject());
    // For a union type whose parts include the same enum twice, distinct collapses the repeated
    // case arguments that compare equal. Types that resolve to non-enum classes contribute
    // nothing.
    return typedElement.getGlobalType().getTypes().stream()
      .flatMap(type -> phpIndex.getAnyByFQN(type).stream())
      .filter(PhpClass::isEnum)
      .flatMap(i -> enumCasesArguments(i))
      .distinct()
      .collect(Collectors.toList());
  }

  @Override
  @NotNull
  protected List<PhpExpectedFunctionArgument> getValues(Field field) {
    return getEnumsFromTypedElement(field);
  }
}
