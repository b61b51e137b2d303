/*
 * Works out the type of a class member whose declared type uses class templates, by replacing
 * those templates with the arguments its class or an ancestor is given in extends or implements
 * tags, in use tags, in a constructor call or in a polymorphic method call. complete takes the
 * member signature, splits off the class reference and decodes it, recursively, into a map from
 * each reached class to its argument list. It then resolves the members, turns each declared type
 * into a TemplateInfo with "$i" placeholders and fills the placeholders from the map entry of the
 * member's class. Subclasses choose the element kind and supply its containing class and declared
 * types. getType returns null, so the provider only contributes through complete.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocPrefixProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Substitutes generics from the hierarchy of the class to its members.
 * E.g. In case <em>@extends B&lt;Int></em> <code>B::r</code> is <em>T</em>, method returns <em>Int</em> for the member <code>A.r</code>.
 */
public abstract class PhpGenericsBaseExtendedWithGenericTypeProvider<T> implements PhpTypeProvider4 {
  /**
   * Returns null when no class part can be split off or no ancestor arguments are found; otherwise
   * it unions every substituted member type, skipping members whose types mention no template or
   * whose class is not in the map.
   */
  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    String classRef = getClassRef(expression);
    if (classRef == null) return null;

    // A resolved parameterized reference gets the class signature key so the decoder treats it as
    // a class signature and not as raw text.
    if (PhpType.hasParameterizedPart(classRef) && !PhpType.isUnresolved(classRef)) {
      classRef = PhpTypeSignatureKey.CLASS.sign(classRef);
    }
    Map<String, List<String>> extendedClassesToSubstitutedTemplates = getExtendedClassesToSubstitutedTemplates(index, classRef);

    if (extendedClassesToSubstitutedTemplates.isEmpty()) return null;

    expression = unwrapMetaMethodCall(expression);
    return resolveTargetMembers(project, expression, index, extendedClassesToSubstitutedTemplates)
      .flatMap(m -> getSubstitutedTemplateInfo(m, true).stream())
      .map(info -> {
        return substituteTemplateType(extendedClassesToSubstitutedTemplates, info);
      })
      .nonNull()
      .reduce(new PhpType(), PhpType::add, PhpType::or);
  }

  private static String unwrapMetaMethodCall(String expression) {
    if (PhpTypeSignatureKey.METHOD.isSigned(expression)) {
      int dotIndex = expression.lastIndexOf('.');
      // Skips the two-character signature key and stops before the last dot, which separates the
      // member name.
      String classReference = expression.substring(2, dotIndex);
      if (classReference.startsWith("#\u03c0")) {
        List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(classReference, 2);
        if (!signatures.isEmpty()) {
          return PhpTypeSignatureKey.METHOD.sign(signatures.get(0) + expression.substring(dotIndex));
        }
      }
    }
    return expression;
  }

  /**
   * Default lookup: every element the index finds for the signature, narrowed to the subclass's
   * element class; the ancestor map is unused here and is passed only for overriders.
   */
  protected StreamEx<? extends T> resolveTargetMembers(Project project,
                                                       String expression,
                                                       PhpIndex index,
                                                       Map<String, List<String>> extendedClassesToSubstitutedTemplates) {
    return StreamEx.of(index.getBySignature(expression)).select(getElementClass());
  }

  protected abstract Class<T> getElementClass();

  @Nullable
  protected String getClassRef(String expression) {
    int dot = expression.lastIndexOf('.');
    if (dot < 0) return null;
    return expression.substring(2, dot);
  }

  /**
   * For a given class <em>classRef</em> returns the mapping from its extended classes to
   * list of fully qualified template names, e.g. for <em>A &lt;T, U>, B &lt;S> extends A&lt;Int, S> {}</em> returns
   * <em>{A -> [Int, S], \B -> [S]}</em>
   */
  public static Map<String, List<String>> getExtendedClassesToSubstitutedTemplates(PhpIndex index, String classRef) {
    // Pairs with a null are dropped, and when two pairs name the same class the first one in
    // stream order wins.
    return decodeExtendedClassesAndSubstitutedTemplates(index, classRef)
      .nonNull()
      .mapToEntry(c -> c.getFirst(), c -> c.getSecond())
      .toMap(($1, $2) -> $1);
  }

  @NotNull
  private static StreamEx<Pair<String, List<String>>> decodeExtendedClassesAndSubstitutedTemplates(PhpIndex index, String classReference) {
    // Starts with an empty visited set, then normalizes each class name through the callable
    // normalizer so map keys match the containing class FQNs used later.
    return decodeExtendedClassesAndSubstitutedTemplates(index, classReference, new HashSet<>())
      .map(p -> Pair.create(PhpGenericsGenericMetaSignatureResolver.normalizeCallable(p.getFirst()), p.getSecond()));
  }

  /**
   * For a template in possibly parameterized form returns stream of (className, list of template arguments) where className
   * is extended with a current template.
   * In case of <em>&amp;A&lt;Int, B&lt;Char, S>></em> it returns <em>[(\A, [Int, B&lt;Char, S>]), (\B, [Char, S]), (\B, [Char, Q])]</em>
   * provided <em>\A&lt;T, K></em> and <em>\B extends \A&lt;T, K&lt;Q>></em>
   *
   *
   * @param classReference is either intersection type or simply parameterized type
   */
  @NotNull
  private static StreamEx<Pair<String, List<String>>> decodeExtendedClassesAndSubstitutedTemplates(PhpIndex index,
                                                                                                   String classReference,
                                                                                                   Collection<String> visited) {
    // The visited set stops cycles between signatures; only signatures beginning with '#' or
    // carrying type parameters can be decoded, the rest give nothing.
    if (!visited.add(classReference) || !(classReference.startsWith("#") || PhpType.hasParameterizedPart(classReference))) return StreamEx.empty();
    // A generic constructor signature holds the class FQN first and one signature per call
    // argument after it; each argument is completed to its first global type, or to "" when none
    // resolves, so argument positions stay aligned.
    if (PhpGenericConstructorTypeProvider.KEY.signed(classReference)) {
      List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(classReference, 2);
      String classFQN = signatures.get(0);
      List<String> argumentsSignatures = signatures.stream()
        .skip(1)
        .map(s -> completeArgumentSignature(index, PhpParameterBasedTypeProvider.extractSignatures(s, 0)))
        .collect(Collectors.toList());
      return substituteConstructorArgumentSignatures(index, classFQN, argumentsSignatures);
    }
    // A polymorphic call signature needs at least one argument after the callee; each function it
    // resolves to has its generic return type substituted and the result decoded again with the
    // shared visited set.
    if (classReference.startsWith("#\u03c0")) {
      List<String> signatures = PhpParameterBasedTypeProvider.extractSignatures(classReference, 2);
      if (signatures.size() > 1) {
        String classFQN = signatures.get(0);
        return StreamEx.of(index.getBySignature(classFQN))
          .select(Function.class)
          .map(m -> substituteTemplateTypeInPolymorphicMethod(signatures.get(0), signatures.subList(1, signatures.size()), m))
          .filter(Objects::nonNull)
          .flatMap(s -> decodeExtendedClassesAndSubstitutedTemplates(index, s, visited));
      }
      return StreamEx.empty();
    }
    // Collects the global types with their parameter parts; for a class signature the bare name
    // after the key is added too, so an unresolved form can still be matched.
    StreamEx<String> types = StreamEx.of(PhpType.global(((PhpIndexImpl)index).getProject(), classReference).getTypesWithParametrisedParts());
    if (classReference.length() > 1 && PhpIndexImpl.isClassSignature(classReference.charAt(1))) {
      types = types.append(classReference.substring(2));
    }
    // Each type becomes (name without parameters, parameter list); types without parameters, or
    // whose parameters are all unresolved, are dropped, and every kept pair is followed by the
    // ancestors that pass its arguments straight through.
    List<Pair<String, List<String>>> r = types
      .map(v -> Pair.create(PhpType.removeParametrisedType(v), PhpType.getParametrizedParts(v)))
      .filter(v -> !v.getSecond().isEmpty() && !ContainerUtil.all(v.getSecond(), t -> containsUnresolved(t)))
      .flatMap(decoded -> StreamEx.of(decoded).append(expandExtendedTemplates(index, decoded, new HashSet<>())))
      .collect(Collectors.toList());
    if (!r.isEmpty()) return StreamEx.of(r);
    // An unresolved reference is only resolved through the index after direct decoding fails; a
    // resolved one with no usable parameters yields nothing.
    if (!PhpType.isUnresolved(classReference)) return StreamEx.empty();
    return StreamEx.of(index.getBySignature(classReference))
      .flatMap(
        e -> isPolymorphicMethod(e) && PhpTypeSignatureKey.METHOD.isSigned(classReference) ? unwrapClassReference(index, classReference) : Stream.of(e))
      .flatMap(e -> e instanceof PhpClass
                    ? extendedClassesAndSubstitutedTemplates((PhpClass)e)
                    : decodeExtendedClassesAndSubsittutedTemplates(index, e, visited));
  }

  private static boolean containsUnresolved(String type) {
    // Reads the type out of a possibly serialized closure parameter and reports whether any of its
    // parameterized parts is unresolved.
    return ContainerUtil.exists(PhpExpressionImpl.getTypeFromSerializedClosureParameter(type).getSecond().getTypesWithParametrisedParts(),
                                PhpType::isUnresolved);
  }

  @Nullable
  private static String substituteTemplateTypeInPolymorphicMethod(String classRefSignature, List<String> arguments, Function function) {
    PhpType type = function.getType();
    if (!arguments.isEmpty()) {
      Set<String> types = type.getTypesWithParametrisedParts();
      return types.stream()
        .filter(PhpGenericTypeProvider.KEY::signed)
        .map(s -> resolvePolymorphicSignature(types, s, classRefSignature))
        .map(s -> substituteTemplateTypeInPolymorphicMethodReturnType(function, s, arguments))
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(null);
    }
    return null;
  }

  private static String resolvePolymorphicSignature(Set<String> types, String resolveSignature, String classRefSignature) {
    // The short form drops the two-character key and type parameters, so a generic return type and
    // a polymorphic-class type with the same name count as the same.
    String shortSignature = getShortSignature(resolveSignature);
    if (ContainerUtil.exists(
      types,
      s -> PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(s) && getShortSignature(s).equals(shortSignature))) {
      // When such a polymorphic-class type exists, the generic signature is resolved as a
      // polymorphic name against the caller's class signature.
      return PhpIndexImpl.resolveNamePolymorphicAware(classRefSignature,
                                                      PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(resolveSignature));
    }
    return resolveSignature;
  }

  @NotNull
  private static String getShortSignature(String signature) {
    return PhpType.removeParametrisedType(signature.substring(2));
  }

  @Nullable
  private static String substituteTemplateTypeInPolymorphicMethodReturnType(Function m, String genericType, List<String> callSignaturesArguments) {
    // Base name of the generic type, with the generic key prefix removed when present.
    String genericSignature = PhpType.removeParametrisedType(genericType);
    if (PhpGenericTypeProvider.KEY.signed(genericSignature)) {
      genericSignature = genericSignature.substring(2);
    }
    List<String> genericArgumentSignatures = PhpType.getParametrizedParts(genericType);
    if (!genericArgumentSignatures.isEmpty()) {
      // Each template argument is converted from array form when needed and then replaced by the
      // matching call argument type where one binds it.
      List<String> substitutedSignatures = genericArgumentSignatures.stream()
        .map(PhpGenericsBaseExtendedWithGenericTypeProvider::convertArraySignature)
        .map(signature -> mapCallArgumentToGenericTemplateInMethod(m, callSignaturesArguments, signature))
        .collect(Collectors.toList());
      // When the first substituted argument equals the base name itself, the result would refer to
      // itself, so null is returned.
      if (!substitutedSignatures.isEmpty() && substitutedSignatures.get(0).equals(genericSignature)) {
        return null;
      }
      return PhpType.createParametrizedType(genericSignature, ArrayUtil.toStringArray(substitutedSignatures));
    }
    return null;
  }

  private static String convertArraySignature(String signature) {
    // An "\array" type with parameters is reduced to its last parameter with one array level added
    // to each union member; for example a last part "A|B" becomes A and B each pluralised once,
    // joined again by "|".
    if (PhpType.hasParameterizedPart(signature) && "\\array".equals(PhpType.removeParametrisedType(signature))) {
      String parts = ContainerUtil.getLastItem(PhpType.getParametrizedParts(signature));
      if (parts != null) {
        return StringUtil.split(parts, "|").stream().map(t -> PhpType.pluralise(t, 1)).collect(Collectors.joining("|"));
      }
    }
    return signature;
  }

  @NotNull
  private static String mapCallArgumentToGenericTemplateInMethod(Function m,
                                                                 List<String> callSignaturesArguments,
                                                                 String genericSignature) {
    // Each union member is mapped on its own and the results are rejoined with "|", so an
    // unmatched member stays as it was.
    return StringUtil.split(genericSignature, "|")
      .stream()
      .map(s -> mapCallArgumentToGenericTemplateInMethodImpl(m, callSignaturesArguments, s))
      .collect(Collectors.joining("|"));
  }

  @Nullable
  private static String mapCallArgumentToGenericTemplateInMethodImpl(Function m, List<String> callSignaturesArguments, String s) {
    Parameter[] parameters = m.getParameters();
    // Walks parameters only up to the number of call arguments; for each parameter doc type it
    // tries to bind the template from the argument at that index, taking the first hit, otherwise
    // returning the template unchanged.
    return IntStream.range(0, Math.min(parameters.length, callSignaturesArguments.size()))
      .boxed()
      .flatMap(p -> parameters[p].getDocType().getTypesWithParametrisedParts().stream().map(t -> Pair.create(p, t)))
      .map(p -> unwrapGenericFromCallArgument(callSignaturesArguments.get(p.first), p.getSecond(), s))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(s);
  }

  @Nullable
  private static String unwrapGenericFromCallArgument(String callType, String paramType, String template) {
    // A call argument can hold several signatures; the first that binds the template wins. An
    // unsigned parameter type gets the class key so it compares with signed call types.
    for (String callTypeSignature : PhpParameterBasedTypeProvider.extractSignatures(callType, 0)) {
      String res = doUnwrapGenericFromCallArgument(callTypeSignature, PhpTypeSignatureKey.CLASS.signIfUnsigned(paramType), template);
      if (res != null) {
        return res;
      }
    }
    return null;
  }

  @Nullable
  private static String doUnwrapGenericFromCallArgument(String callType, String paramType, String template) {
    // Array levels are peeled in step: the parameter T[][] against a call type Foo[][] ends
    // comparing T with Foo, while a parameter array against a non-array call type cannot bind.
    while (PhpType.isPluralType(paramType)) {
      if (!PhpType.isPluralType(callType)) return null;
      callType = PhpType.unpluralize(callType, 1);
      paramType = PhpType.unpluralize(paramType, 1);
    }
    if (PhpType.hasParameterizedPart(paramType)) {
      String paramPrefix = PhpType.removeParametrisedType(paramType);
      if (PhpType.hasParameterizedPart(callType)) {
        String callPrefix = PhpType.removeParametrisedType(callType);
        // Parameterized types must share a base name, either directly or once the call's base is
        // class-signed; their parameters are then compared pairwise, stopping at the shorter list.
        if (callPrefix.equals(paramPrefix) || PhpTypeSignatureKey.CLASS.signIfUnsigned(callPrefix).equals(paramPrefix)) {
          List<String> paramParts = PhpType.getParametrizedParts(paramType);
          List<String> callParts = PhpType.getParametrizedParts(callType);
          for (int i = 0; i < Math.min(paramParts.size(), callParts.size()); i++) {
            String unwrappedGenericPart = unwrapGenericFromCallArgument(callParts.get(i), paramParts.get(i), template);
            if (unwrappedGenericPart != null) {
              return unwrappedGenericPart;
            }
          }
        }
      }
    }
    else {
      // A bare parameter equal to the template binds the call type directly; a parameter equal to
      // the template with one array level removed binds the call type with one level added, so the
      // template T[] against parameter T and call type Foo gives Foo[].
      if (paramType.equals(toPresentableTemplate(template))) {
        return callType;
      }
      if (paramType.equals(toPresentableTemplate(PhpType.unpluralize(template)))) {
        return PhpType.pluralise(callType, 1);
      }
    }
    return null;
  }

  @NotNull
  private static String toPresentableTemplate(String template) {
    // A signed template has its key and its final character removed before the presentable name is
    // signed again, so signed and unsigned inputs end in the same form.
    if (PhpGenericsExtendedTypeProvider.KEY.signed(template)) {
      return PhpGenericsExtendedTypeProvider
        .KEY
        .sign(PhpLangUtil.toPresentableFQN(template.substring(2, template.length() - 1)));
    }
    else {
      return PhpGenericsExtendedTypeProvider.KEY.sign(PhpLangUtil.toPresentableFQN(template));
    }
  }

  @NotNull
  public static Collection<String> getTemplates(PhpNamedElement function) {
    // A member without its own template tags falls back to the templates declared on its
    // containing class.
    Collection<String> templates = getTemplates(function.getDocComment());
    if (templates.isEmpty() && function instanceof PhpClassMember) {
      PhpClass containingClass = ((PhpClassMember)function).getContainingClass();
      if (containingClass != null) {
        return getTemplates(containingClass.getDocComment());
      }
    }
    return templates;
  }

  private static Stream<? extends PhpNamedElement> unwrapClassReference(PhpIndex index, String classReference) {
    // Takes the class part of a method signature, between the key and the last dot, and resolves
    // it through the index.
    return index.getBySignature(classReference.substring(2, classReference.lastIndexOf('.'))).stream();
  }

  private static boolean isPolymorphicMethod(PhpNamedElement e) {
    // A method counts as polymorphic when any of its doc types carries the polymorphic-class key.
    return e instanceof Method &&
           ContainerUtil.exists(e.getDocType().getTypes(), PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
  }

  @NotNull
  private static Stream<Pair<String, List<String>>> decodeExtendedClassesAndSubsittutedTemplates(PhpIndex index,
                                                                                                 PhpNamedElement e,
                                                                                                 Collection<String> visited) {
    // Decodes every type of the element, sharing the caller's visited set to stop cycles.
    return e.getType().getTypes().stream().flatMap(s -> decodeExtendedClassesAndSubstitutedTemplates(index, s, visited));
  }

  @NotNull
  private static StreamEx<Pair<String, List<String>>> substituteConstructorArgumentSignatures(PhpIndex index, String classFQN, List<String> argumentsSignatures) {
    // Every class the index knows under the FQN contributes its own substitutions.
    return StreamEx.of(index.getAnyByFQN(classFQN)).flatMap(c -> substituteConstructorArgumentSignatures(c, argumentsSignatures));
  }

  private static StreamEx<Pair<String, List<String>>> substituteConstructorArgumentSignatures(PhpClass clazz, List<String> argumentsSignatures) {
    // The constructor may be inherited, so the template names are read from the class that
    // declares it, not from the class being built.
    Method constructor = clazz.getConstructor();
    if (constructor == null) {
      return StreamEx.empty();
    }
    PhpClass containingClass = constructor.getContainingClass();
    if (containingClass == null) {
      return StreamEx.empty();
    }
    String fqn = clazz.getFQN();
    List<String> currentClassTemplates = getTemplates(containingClass.getDocComment());
    Pair<String, List<String>> substitutedClassTemplates =
      substituteConstructorArgumentSignatures(argumentsSignatures, constructor, fqn, currentClassTemplates);
    StreamEx<Pair<String, List<String>>> res = StreamEx.empty();
    if (substitutedClassTemplates != null) {
      res = res.append(substitutedClassTemplates);
    }
    // Ancestors named in tags are also substituted: their argument names are unsigned and stripped
    // of a leading backslash when they match a constructor-class template, so constructor
    // arguments can fill them too.
    Stream<Pair<String, List<String>>> substitutedTemplatesFromExtendedClasses =
      extendedClassesAndSubstitutedTemplates(clazz)
        .map(p -> substituteConstructorArgumentSignatures(argumentsSignatures, constructor, p.getFirst(),
                                                          updateWithTemplates(unsign(p.getSecond()), currentClassTemplates)))
        .filter(Objects::nonNull);
    return res.append(substitutedTemplatesFromExtendedClasses);
  }

  private static List<String> unsign(List<String> templates) {
    return ContainerUtil.map(templates, s -> PhpGenericsExtendedTypeProvider.KEY.signed(s) ? PhpGenericsExtendedTypeProvider.unsign(s) : s);
  }

  private static List<String> updateWithTemplates(List<String> templateCandidates, List<String> currentClassTemplates) {
    // A candidate "\T" becomes "T" when "T" is one of the current class templates; every other
    // candidate is kept as is.
    return ContainerUtil.map(templateCandidates,
                             t -> t.startsWith("\\") && currentClassTemplates.contains(t.substring(1)) ? t.substring(1) : t);
  }

  @Nullable
  private static Pair<String, List<String>> substituteConstructorArgumentSignatures(List<String> argumentsSignatures,
                                                                    Method constructor,
                                                                    String fqn,
                                                                    List<String> templates) {
    // Result is null when no constructor parameter binds a template or every bound slot stayed
    // empty.
    Map<Integer, PhpConstructorCallArgumentDescriptor> indices = getConstructorParametersToTemplateIndices(constructor, templates);
    List<String> substitutedTemplates = substituteTemplatesFromArguments(indices, argumentsSignatures);
    return !substitutedTemplates.isEmpty() && !ContainerUtil.all(substitutedTemplates, StringUtil::isEmpty)
           ? Pair.create(fqn, substitutedTemplates)
           : null;
  }

  private static List<String> substituteTemplatesFromArguments(Map<Integer, PhpConstructorCallArgumentDescriptor> indices,
                                                               List<String> signatures) {
    if (indices.isEmpty()) {
      return Collections.emptyList();
    }
    // The list is sized by the highest template index used, plus one; slots no argument fills
    // remain "". For descriptor (1, 1) at argument 0 with signatures ["Foo[]"] the result is ["",
    // "Foo"].
    int templatesCount = 1 + indices.values().stream().map(t -> t.myTemplateIndex).max(Integer::compare).orElse(0);
    ArrayList<String> res = IntStream.range(0, templatesCount).mapToObj(s -> "").collect(Collectors.toCollection(ArrayList::new));
    for (Integer argumentIndex : indices.keySet()) {
      PhpConstructorCallArgumentDescriptor descriptor = indices.get(argumentIndex);
      // Arguments absent from the call are skipped, leaving their template slot empty.
      if (argumentIndex < signatures.size()) {
        res.set(descriptor.myTemplateIndex, PhpType.unpluralize(signatures.get(argumentIndex), descriptor.myPluralDimension));
      }
    }
    return res;
  }

  private static String completeArgumentSignature(PhpIndex index, List<String> signatures) {
    // Takes the first signature that completes to any global type, or "" when none does.
    return signatures.stream().flatMap(s -> completeSignature(index, s).stream()).findFirst().orElse("");
  }

  @NotNull
  private static Collection<String> completeSignature(PhpIndex index, String s) {
    // Empty signatures complete to nothing.
    if (StringUtil.isEmpty(s)) {
      return Collections.emptyList();
    }
    return new PhpType().add(s).global(((PhpIndexImpl)index).getProject()).getTypes();
  }

  private static class PhpConstructorCallArgumentDescriptor {
    private final int myTemplateIndex;
    private final int myPluralDimension;

    private PhpConstructorCallArgumentDescriptor(int index, int dimension) {
      myTemplateIndex = index;
      myPluralDimension = dimension;
    }
  }

  @NotNull
  private static Map<Integer, PhpConstructorCallArgumentDescriptor> getConstructorParametersToTemplateIndices(Method constructor,
                                                                                                              List<String> templates) {
    PhpDocComment comment = constructor.getDocComment();
    if (comment == null) {
      return Collections.emptyMap();
    }
    List<PhpDocParamTag> tags = PhpGenericsTemplateIndex.getParamTags(comment);
    Parameter[] parameters = constructor.getParameters();

    // Keys are the positions of the parameters that the @param tags name, which are the call
    // argument positions; tags that name no parameter or mention no template are left out.
    return StreamEx
      .of(tags)
      .mapToEntry(tag -> PhpGenericsTemplateIndex.indexOf(parameters, tag.getVarName()),
                  tag -> findTemplateIndexInConstructorCall(templates, tag.getDocType()))
      .filterKeys(i -> i >= 0)
      .nonNullValues()
      .toMap();
  }

  @Nullable
  private static PhpConstructorCallArgumentDescriptor findTemplateIndexInConstructorCall(List<String> templates, PhpType paramTagType) {
    // The first type of the @param tag whose normalized name is a template decides; for "@param
    // T[] $items" with templates [T] the descriptor is (0, 1). Null when no type names a template.
    for (String t : paramTagType.getTypes()) {
      int i = templates.indexOf(normalize(t));
      if (i >= 0) {
        return new PhpConstructorCallArgumentDescriptor(i, PhpType.getPluralDimension(t));
      }
    }
    return null;
  }

  /**
   * Returns class template for <code>classFQN</code> from decoded signature of extended or implemented class.
   * Adds implicit extended classes and templates, e.g. for
   * <em>\A&lt;T> extends \B&lt;T></em> and <em>\B&lt;U> extends \Z&lt;U></em>
   * it returns (\Z, [T])
   */
  private static Stream<Pair<String, List<String>>> expandExtendedTemplates(PhpIndex index, Pair<String, List<String>> decoded,
                                                                            Collection<PhpClass> visited) {
    // The visited set of classes stops inheritance cycles.
    return index.getAnyByFQN(decoded.first)
      .stream()
      .filter(s -> visited.add(s))
      .flatMap(c -> expandExtendedTemplates(index, c, decoded, visited));
  }

  private static Stream<Pair<String, List<String>>> expandExtendedTemplates (PhpIndex index, PhpClass phpClass, Pair<String, List<String>> decoded, Collection<PhpClass> visited) {
    // Each parent found inherits the same argument list, then its own pass-through parents are
    // expanded in turn.
    return StreamEx.of(extendedClassesWithFallthroughTemplates(phpClass))
      .map(extended -> Pair.create(extended, decoded.second))
      .flatMap(d -> StreamEx.of(d).append(expandExtendedTemplates(index, d, visited)));
  }

  /**
   * Returns names of parent classes whose templates match child's own templates
   */
  private static Stream<String> extendedClassesWithFallthroughTemplates(PhpClass c) {
    // The class's template names are turned into signed FQNs to compare with the decoded argument
    // lists from its tags.
    List<String> templates = ContainerUtil.map(getTemplates(c.getDocComment()),
                                               t -> PhpGenericsExtendedTypeProvider.KEY.sign(PhpLangUtil.toFQN(t)));
    if (templates.isEmpty()) {
      return Stream.empty();
    }
    // Only ancestors whose argument list equals the class's own template list in the same order
    // are kept.
    return extendedClassesAndSubstitutedTemplates(c)
      .filter(decoded -> decoded.second.equals(templates))
      .map(decoded -> decoded.getFirst());
  }

  /**
   * Substitutes the template of <code>info</code> with the actual types of its containing class from
   * <code>classesToExtendedTemplates</code>
   */
  @Nullable
  private static String substituteTemplateType(Map<String, List<String>> classesToExtendedTemplates, @Nullable TemplateInfo info) {
    // Null when the info is null, its containing class has no entry in the map or the template is
    // null.
    if (info != null && classesToExtendedTemplates.containsKey(info.myContainingClassFQN)) {
      List<String> extendedTemplates = classesToExtendedTemplates.get(info.myContainingClassFQN);
      String template = substituteTemplateType(info, extendedTemplates);
      if (template != null) {
        return template;
      }
    }
    return null;
  }

  @Nullable
  protected static String substituteTemplateType(@NotNull TemplateInfo info, List<String> extendedTemplates) {
    String template = info.myTemplate;

    if (template != null) {
      // An IteratorAggregate with one argument takes it for "$1"; in every other case "$i" is
      // replaced by the i-th argument, so "$0[]" with ["\Foo"] gives "\Foo[]".
      if (extendedTemplates.size() == 1 && info.myContainingClassFQN.equals("\\IteratorAggregate")) {
        template = StringUtil.replace(template, "$1", extendedTemplates.get(0));
      }
      else {
        for (int i = 0; i < extendedTemplates.size(); i++) {
          template = StringUtil.replace(template, "$" + i, extendedTemplates.get(i));
        }
      }
      return template;
    }
    return null;
  }

  @NotNull
  protected Collection<TemplateInfo> getSubstitutedTemplateInfo(T m, boolean global) {
    // A member already visited yields null from the overload, which becomes an empty collection
    // here.
    return ObjectUtils.notNull(getSubstitutedTemplateInfo(m, new HashSet<>(), global), Collections.emptyList());
  }

  protected abstract PhpClass getContainingClass(T element);

  @Nullable
  protected Collection<TemplateInfo> getSubstitutedTemplateInfo(T m, Collection<T> visited, boolean global) {
    // Guards against visiting the same member twice; members without a containing class give null.
    if (!visited.add(m)) return null;
    PhpClass containingClass = getContainingClass(m);
    if (containingClass == null) return null;
    return getSubstitutedTemplateInfo(m, containingClass.getDocComment(), containingClass.getFQN());
  }

  @NotNull
  protected List<TemplateInfo> getSubstitutedTemplateInfo(T m, PhpDocComment docComment, @Nullable String containingClassFQN) {
    // Without a class FQN no info can be keyed, so the result is empty.
    if (containingClassFQN == null) {
      return Collections.emptyList();
    }
    List<String> templates = getTemplates(docComment);
    // Only declared types that mention at least one class template become infos; others are
    // filtered out.
    return getDeclaredTypes(m).stream()
      .map(t -> getTemplateInfoFromType(containingClassFQN, templates, t))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @Nullable
  private static TemplateInfo getTemplateInfoFromType(@NotNull @NlsSafe String classFQN, List<String> templates, String s) {
    if (s == null) return null;
    boolean res = false;
    // Each signed template name is replaced by "$" and its position in the template list; with
    // templates [T, U] the signed form of U becomes "$1".
    for (int i = 0; i < templates.size(); i++) {
      String oldS = s;
      s = StringUtil.replace(s, PhpGenericsExtendedTypeProvider.KEY.sign(templates.get(i)), "$" + i);
      if (!oldS.equals(s)) {
        res = true;
      }
    }
    // An info is produced only if at least one replacement changed the string.
    if (res) {
      return new TemplateInfo(classFQN, s);
    }
    return null;
  }

  protected abstract Collection<String> getDeclaredTypes(T element);

  protected static List<String> getTemplates(@Nullable PhpDocComment comment) {
    if (comment == null) {
      return Collections.emptyList();
    }

    // A linked set drops duplicate template names while keeping their declaration order, which the
    // "$i" indices depend on.
    LinkedHashSet<String> res = new LinkedHashSet<>();
    PhpDocUtil.processTagElementsByNames(comment, tag -> {
      ContainerUtil.addIfNotNull(res, ((PhpDocTagImpl)tag).getCustomTagValue());
     return true;
    }, getTemplateNames());
    return new ArrayList<>(res);
  }

  public static String[] getTemplateNames() {
    // Builds, for both "template" and "template-covariant", one tag name per registered doc prefix
    // plus the plain "@" form.
    return StreamEx.of("template", "template-covariant").flatMap(s -> providers().map(e -> e.getPrefix() + s).append("@" + s)).toArray(
      ArrayUtil.EMPTY_STRING_ARRAY);
  }

  private static StreamEx<PhpDocPrefixProvider> providers() {
    return StreamEx.of(PhpDocPrefixProvider.EP_NAME.extensions());
  }

  /**
   * @return normalized fully qualified name of the template type {@code s}.
   */
  private static String normalize(@NotNull String s) {
    // Array levels are removed first, using the dimension of the original text.
    s = PhpType.unpluralize(PhpLangUtil.toPresentableFQN(s), PhpType.getPluralDimension(s));
    // Signature keys are peeled until none remains; a generic-key signature also loses its final
    // character.
    while (s.startsWith("#")) {
      if (PhpGenericsExtendedTypeProvider.KEY.signed(s)) {
        s = s.substring(2, s.length() - 1);
      }
      else {
        s = s.substring(2);
      }
    }
    s = PhpLangUtil.toPresentableFQN(s);
    // A trailing dot left from signature forms is trimmed off.
    return StringUtil.trimTrailing(s, '.');
  }

  @NotNull
  private static Stream<Pair<String, List<String>>> extendedClassesAndSubstitutedTemplates(PhpClass e) {
    // Gathers extends and implements tags, use-list tags and templates encoded from getIterator,
    // then decodes each into (class, argument list); tags without a custom value are dropped.
    return extendedClasses(e)
      .append(usedClassesTags(e))
      .map(t -> ((PhpDocTagImpl)t).getCustomTagValue())
      .filter(Objects::nonNull)
      .append(encodedTemplateFromImplementedIteratorMethods(e))
      .map(PhpGenericsTemplatesCustomDocTagValueStubProvider::decodeExtendedClassAndTemplate);
  }

  private static Stream<String> encodedTemplateFromImplementedIteratorMethods(PhpClass c) {
    // Only Traversable classes with their own getIterator contribute; each return tag is encoded
    // and its class part replaced by IteratorAggregate.
    if (PhpGenericsArrayAccessExtendedWithGenericTypeProvider.extendsByFQN(c, "\\Traversable")) {
      Method getIteratorMethod = c.findOwnMethodByName("getIterator");
      if (getIteratorMethod instanceof FunctionImpl) {
        return ((FunctionImpl)getIteratorMethod).returnTags()
          .map(PhpGenericsTemplatesCustomDocTagValueStubProvider::encodeTemplateParts)
          .map(PhpGenericsBaseExtendedWithGenericTypeProvider::substituteExtendingClassWithIteratorAggregate)
          .filter(Objects::nonNull);
      }
    }
    return Stream.empty();
  }

  private static String substituteExtendingClassWithIteratorAggregate(@Nullable String encoded) {
    if (encoded == null) {
      return null;
    }
    // Keeps the encoded text from the first '|' onward and puts IteratorAggregate in front of it,
    // in place of the original class part.
    return "\\IteratorAggregate" + encoded.substring(encoded.indexOf('|'));
  }

  @NotNull
  private static StreamEx<PhpDocTag> extendedClasses(PhpClass e) {
    PhpDocComment docComment = e.getDocComment();
    // Classes without a doc comment have no extends or implements tags.
    if (docComment == null) return StreamEx.empty();

    return StreamEx
      .of(PhpGenericsTemplatesCustomDocTagValueStubProvider.getExtendedNames())
      .flatMap(name -> Arrays.stream(docComment.getTagElementsByName(name)));
  }

  protected static Stream<? extends PhpDocTag> usedClassesTags(PhpClass e) {
    // Trait use statements of the class are read from stub children, and the tags are taken from
    // the doc comment attached to each use list.
    return PsiTreeUtil.getStubChildrenOfTypeAsList(e, PhpUseList.class)
      .stream()
      .map(PhpPsiUtil::getDocCommentFor)
      .flatMap(comment -> usedClassesTags(comment));
  }

  protected static Stream<? extends PhpDocTag> usedClassesTags(@Nullable PhpDocComment comment) {
    if (comment == null) return Stream.empty();
    return Arrays.stream(PhpGenericsTemplatesCustomDocTagValueStubProvider.getUsedNames())
      .flatMap(name -> Arrays.stream(comment.getTagElementsByName(name)));
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {
    // A parameterized signature is resolved again with its parameters removed through
    // getBySignature, which a subclass may override; in this class a signature without parameters
    // yields null.
    if (PhpType.hasParameterizedPart(expression)) {
      return getBySignature(PhpType.removeParametrisedType(expression), visited, depth, project);
    }
    return null;
  }

  @Override
  public boolean interceptsNativeSignature() {
    // Returns true, so the index also offers this provider signatures it would otherwise handle
    // natively.
    return true;
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement element) {
    return null;
  }

  /**
   * Holds a member's containing class FQN and its declared type with templates replaced by "$i"
   * placeholders, ready to be filled from that class's argument list.
   */
  protected static class TemplateInfo {
    private final String myContainingClassFQN;
    private final String myTemplate;

    private TemplateInfo(String fqn, String template) {
      myContainingClassFQN = fqn;
      myTemplate = template;
    }
  }

}
