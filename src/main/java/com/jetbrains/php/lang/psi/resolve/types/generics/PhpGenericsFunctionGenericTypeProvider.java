/*
 * Resolves generic return types of plain functions. The type list of the function's doc type
 * supplies the declared types, and its first doc type drives template substitution. complete maps
 * each resolved function's template info onto the call's parametrised parts and unions the
 * results.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhpGenericsFunctionGenericTypeProvider extends PhpGenericsBaseExtendedWithGenericTypeProvider<Function> {
  @Override
  public char getKey() {
    return PhpTypeSignatureKey.FUNCTION.getKey();
  }

  @Override
  protected Class<Function> getElementClass() {
    return Function.class;
  }

  /**
   * Functions belong to no class, so there is no containing class to report.
   */
  @Override
  protected PhpClass getContainingClass(Function element) {
    return null;
  }

  @Override
  protected @Nullable Collection<TemplateInfo> getSubstitutedTemplateInfo(final Function m,
                                                                          final Collection<Function> visited,
                                                                          final boolean global) {
    // A function already in visited returns null, which ends recursion on a repeat; the global
    // flag is not used here.
    if (!visited.add(m)) return null;
    // only the first declared doc type is used
    return getSubstitutedTemplateInfo(m, m.getDocComment(), ContainerUtil.getFirstItem(m.getDocType().getTypes()));
  }

  @Override
  protected Collection<String> getDeclaredTypes(Function m) {
    return m.getDocType().getTypesWithParametrisedParts();
  }

  @Override
  public @Nullable PhpType complete(final String expression, final Project project) {
    final List<String> parameters = PhpType.getParametrizedParts(expression);
    // A signature with no parametrised parts has nothing to substitute, so it completes to an
    // empty type rather than null.
    if (parameters.isEmpty()) {
      return PhpType.EMPTY;
    }

    // Each resolved function's template infos are substituted with the parameters, and null
    // substitutions are dropped. The rest are added into one PhpType, with or combining the
    // partial results of a parallel reduce.
    return
      resolveTargetMembers(project, expression, PhpIndex.getInstance(project), Collections.emptyMap())
        .flatMap(m -> getSubstitutedTemplateInfo(m, true).stream())
        .map(info -> substituteTemplateType(info, parameters))
        .nonNull()
        .reduce(new PhpType(), PhpType::add, PhpType::or);
  }
}
