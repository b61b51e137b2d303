/*
 * Computes the element type obtained when a generic container is iterated, registered under the
 * iterated-access key. complete first tries the generic generator path: when the expression
 * carries the expected prefix, it resolves the called function and takes the arguments found at
 * the positions the meta table lists under GENERIC_GENERATOR_KEY. Otherwise it defers to the base
 * class, which drives the overridden hooks resolveTargetMembers, getDeclaredTypes, getClassRef and
 * getContainingClass, and then reduces each result type to a single element. The member whose type
 * is read is the \Traversable class itself, getIterator for \IteratorAggregate classes, and
 * current for any other traversable class.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpIteratedAccessTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PhpGenericsBaseExtendedWithGenericTypeProvider
 */
public class PhpGenericsArrayAccessExtendedWithGenericTypeProvider
  extends PhpGenericsBaseExtendedWithGenericTypeProvider<PhpNamedElement> {

  /**
   * Meta table key whose values are the argument positions holding the generated element type.
   */
  public static final String GENERIC_GENERATOR_KEY = "ω";

  @Override
  public char getKey() {
    return PhpIteratedAccessTP.TYPE_KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    // The first two characters of the expression are the key prefix and are dropped here, as in
    // getClassRef.
    PhpType genericGenerator = tryCompleteGenericGeneratorType(project, expression.substring(2));
    if (!genericGenerator.isEmpty()) {
      return genericGenerator;
    }

    PhpType type = super.complete(expression, project);
    // Each returned type is mapped to a single element type, because the base class yields
    // collection-shaped types.
    return type != null ? type.map(t -> unpluralizeParametersAware(project, t)) : null;
  }

  private static String unpluralizeParametersAware(Project project, String t) {
    List<String> parameters = PhpType.getParametrizedParts(t);
    // Parametrized iterable types yield their last parameter, so an \Iterator parametrized by
    // [\int, \User] gives \User; otherwise the type is unpluralized, turning \User[] into \User,
    // and the first resulting type is kept.
    if (!parameters.isEmpty() && PhpType.from("\\iterable", "\\Iterator").isConvertibleFrom(project, PhpType.from(t))) {
      return ContainerUtil.getLastItem(parameters);
    }

    return ContainerUtil.getFirstItem(PhpType.from(t).unpluralize().getTypes());
  }

  private static PhpType tryCompleteGenericGeneratorType(Project project, String expression) {
    PhpType res = new PhpType();

    // Without the marker prefix the generator path does not apply, and the empty type tells
    // complete to fall back to the base class.
    if (!expression.startsWith("#\u03c0")) {
      return res;
    }

    // Parsing starts at offset 2, past the marker.
    List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(expression, 2);
    if (signatures.isEmpty()) {
      return res;
    }
    // The first signature names the callee; the remaining ones are the call's argument signatures.
    String subject = PhpParameterBasedTypeProvider.completeSubject(project, signatures.get(0));
    List<String> params = signatures.subList(1, signatures.size());

    // Without a meta table no positions can be looked up, so the result stays empty.
    Map<String, PhpMetaTypeMappingsTable> map = PhpParameterBasedTypeProvider.getStaticMethodTypesMap(project);
    if (map == null) {
      return res;
    }

    // Only resolved Function elements are used, and results from all of them accumulate into one
    // type.
    for (PhpNamedElement element : PhpIndex.getInstance(project).getBySignature(subject)) {
      if (element instanceof Function) {
        addArgumentsFromResolvedGenerator(res, params, map, (Function)element);
      }
    }

    return res;
  }

  private static void addArgumentsFromResolvedGenerator(PhpType res, List<String> params, Map<String, PhpMetaTypeMappingsTable> map, Function element) {
    // Named arguments are mapped to positions of this function's parameters, so they can be
    // matched against the table's indices.
    Collection<PhpParameterBasedTypeProvider.PhpPassedArgument> arguments = PhpParameterBasedTypeProvider.convertFromNamedToPositional(params, element);
    // Positions that have no passed argument are skipped.
    for (Integer index : getGenericGeneratorIndex(element, map)) {
      PhpParameterBasedTypeProvider.PhpPassedArgument argument =
        ContainerUtil.find(arguments, a -> a.myIndex == index);
      if (argument != null) {
        res.add(argument.myArgument);
      }
    }
  }

  private static Collection<Integer> getGenericGeneratorIndex(Function function, Map<String, PhpMetaTypeMappingsTable> map) {
    PhpMetaTypeMappingsTable table = map.get(PhpTypeSignatureKey.getSignature(function));
    if (table == null) return Collections.emptySet();
    // Entries that do not parse as integers become -1.
    return ContainerUtil.map(table.get(GENERIC_GENERATOR_KEY), s -> StringUtil.parseInt(s, -1));
  }

  public static boolean extendsByFQN(PhpClass phpClass, String fqn) {
    return PhpType.findSuper(fqn, phpClass.getFQN(), PhpIndex.getInstance(phpClass.getProject()));
  }

  @Override
  protected StreamEx<? extends PhpNamedElement> resolveTargetMembers(Project project,
                                                                   String expression,
                                                                   PhpIndex index,
                                                                   Map<String, List<String>> extendedClassesToSubstitutedTemplates) {
    // Empty keys are dropped, classes not extending \Traversable are ignored, and classes lacking
    // the target method are removed by nonNull.
    return StreamEx.of(extendedClassesToSubstitutedTemplates.keySet())
      .filter(StringUtil::isNotEmpty)
      .flatMap((String fqn) -> index.getAnyByFQN(fqn).stream())
      .filter(containingClass -> extendsByFQN(containingClass, "\\Traversable"))
      .map(c -> resolveTargetMember(c))
      .nonNull();
  }

  @Nullable
  public static PhpNamedElement resolveTargetMember(PhpClass c) {
    // \Traversable itself has no method to read, so the class stands in as the target and
    // getDeclaredTypes supplies its type.
    if (PhpLangUtil.equalsClassNames("\\Traversable", c.getFQN())) {
      return c;
    }
    return c.findMethodByName(getMethodName(c));
  }

  @Override
  protected Class<PhpNamedElement> getElementClass() {
    return PhpNamedElement.class;
  }

  @NotNull
  private static CharSequence getMethodName(PhpClass c) {
    // A class extending \IteratorAggregate is read through getIterator; any other traversable
    // class, for example one implementing \Iterator, is read through current.
    return extendsByFQN(c, "\\IteratorAggregate") ? "getIterator" : "current";
  }

  @Override
  protected Collection<String> getDeclaredTypes(PhpNamedElement m) {
    if (m instanceof Method) {
      // current returns one element, so its types are pluralised once (\User becomes \User[]) to
      // match the collection form that complete later unpluralizes.
      Collection<String> types = ((Method)m).getDocType().getTypesWithParametrisedParts();
      return PhpLangUtil.equalsMethodNames(m.getName(), "current") ?
             ContainerUtil.map(types, t -> PhpType.pluralise(t, 1)) : types;
    }
    if (m instanceof PhpClass) {
      // \Traversable is described as parametrized by its TValue template, signed with the extended
      // generics key so it can be substituted later.
      return Collections.singleton(PhpType.createParametrizedType("\\Traversable", PhpGenericsExtendedTypeProvider.KEY.sign("TValue")));
    }
    return Collections.emptySet();
  }

  @Override
  protected @Nullable String getClassRef(String expression) {
    return expression.substring(2);
  }

  @Override
  protected PhpClass getContainingClass(PhpNamedElement element) {
    // Class targets are their own containing class; methods report their declaring class, and
    // other elements give null.
    if (element instanceof PhpClass) {
      return (PhpClass)element;
    }
    if (element instanceof Method) {
      return ((Method)element).getContainingClass();
    }
    return null;
  }

  @Override
  public boolean interceptsNativeSignature() {
    // Returns true to claim the native iterated-access signatures as well.
    return true;
  }
}
