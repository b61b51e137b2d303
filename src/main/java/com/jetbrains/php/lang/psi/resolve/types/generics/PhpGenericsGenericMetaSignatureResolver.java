/*
 * Resolves meta signatures keyed by "~" to the concrete type that a class passed as an argument
 * binds to a template of an extended class or interface. The signature carries the argument
 * position, the template index and the extended class name, separated by dots. Each class
 * signature of the argument is looked up in turn in the map of extended classes to substituted
 * templates from the generics base provider.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaSignatureResolver;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpGenericsGenericMetaSignatureResolver implements PhpMetaSignatureResolver {
  public static final String GENERIC_ARGUMENT = "~";

  @NotNull
  @Override
  public String getKey() {
    return GENERIC_ARGUMENT;
  }

  @Override
  public String getTypeBySignature(PhpIndex index,
                                   @NotNull String signature,
                                   Collection<PhpParameterBasedTypeProvider.PhpPassedArgument> passedArguments) {
    // Parts are argument index, template index and extended class FQN, and at least three parts
    // are expected. For "0.1.\Foo", argument 0 is read, and if its class extends \Foo with
    // substituted templates [A, B], the result is B.
    List<String> genericArguments = StringUtil.split(signature, ".");
    // A non-numeric argument index is parsed as Integer.MAX_VALUE.
    String mappedParameter = PhpParameterBasedTypeProvider.findMappedParameter(passedArguments,
                                                                               StringUtil.parseInt(genericArguments.get(0),
                                                                                                   Integer.MAX_VALUE));
    if (StringUtil.isEmpty(mappedParameter)) return null;

    // The argument may carry several signatures, and the first one whose class gives a usable
    // substitution wins.
    for (String parameter : PhpParameterBasedTypeProvider.extractSignatures(mappedParameter, 0)) {
      Map<String, List<String>> extendedClassesToSubstitutedTemplates =
        PhpGenericsBaseExtendedWithGenericTypeProvider.getExtendedClassesToSubstitutedTemplates(index,
                                                                                                PhpTypeSignatureKey.CLASS.signIfUnsigned(
                                                                                                  parameter));
      List<String> substitutedTemplates = extendedClassesToSubstitutedTemplates.get(normalizeCallable(genericArguments.get(2)));
      if (substitutedTemplates != null && !substitutedTemplates.isEmpty()) {
        // A non-numeric or out-of-range template index fails the size check, and the next
        // signature is tried.
        int substitutedTemplateIndex = StringUtil.parseInt(genericArguments.get(1), Integer.MAX_VALUE);
        if (substitutedTemplateIndex < substitutedTemplates.size()) {
          return substitutedTemplates.get(substitutedTemplateIndex);
        }
      }
    }
    return null;
  }

  /**
   * Only the exact string \callable is mapped to \Closure; any other name passes through
   * unchanged.
   */
  public static @NotNull String normalizeCallable(final @NotNull String classFQN) {
    return "\\callable".equals(classFQN) ? "\\Closure" : classFQN;
  }
}
