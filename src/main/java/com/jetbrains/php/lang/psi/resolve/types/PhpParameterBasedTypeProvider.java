/*
 * Turns calls, array accesses and field accesses into deferred type signatures, then resolves
 * those signatures against type-mapping tables read from meta files. getType encodes a subject
 * signature plus the signature of each argument into a string that starts with "#" and the
 * provider key, with every part in parentheses. Later, getBySignature (which returns elements) and
 * complete (which returns a PhpType) split that string with extractSignatures, look up the
 * subject's table through getTargets, and turn arguments into types. The tables come from an index
 * and are cached for each project by getStaticMethodTypesMap. A nested completion contributor uses
 * the same tables to suggest string keys inside call arguments and array indices.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpCaches;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTypeInferenceMappingIndex;
import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Registered as a type provider; getType only builds strings, and all index lookups are deferred
 * to getBySignature and complete.
 */
public class PhpParameterBasedTypeProvider implements PhpTypeProvider4 {
  private static final Logger LOG = Logger.getInstance(PhpParameterBasedTypeProvider.class);
  /**
   * Cache key for the project-wide map from subject signatures to mapping tables, as built in
   * getStaticMethodTypesMap.
   */
  private static final Key<CachedValue<Map<String, PhpMetaTypeMappingsTable>>> STATIC_FACTORY_TYPE_MAP = new Key<>("STATIC_FACTORY_TYPE_MAP");

  /**
   * A file with this name, or any file inside a directory with this name, counts as a meta file in
   * the isMeta overloads.
   */
  public static final String PHPSTORM_META_PHP = ".phpstorm.meta.php";

  /**
   * Table key whose values are target strings with "$n" and "@" placeholders;
   * substituteOverrideMapType fills them from arguments, and an "&" prefix on the key marks an
   * intersection variant.
   */
  public static final String PATTERN_KEY = "π";
  /**
   * Table key for inferred patterns; getPatternTypes and the completion contributor read it only
   * when it is the table's sole key.
   */
  public static final String INFERRED_PATTERN_KEY = "ρ";
  /**
   * Table key whose values are argument indices parsed as ints; the type of the argument at that
   * index becomes the result.
   */
  public static final String TYPE_KEY = "π†";
  /**
   * Only this key's presence matters: the result becomes the element type of the first argument's
   * type.
   */
  public static final String ELEMENT_TYPE_KEY = "πe†";
  /**
   * Only this key's presence matters: the first argument's type is pluralised into an array type.
   */
  public static final String ARRAY_WRAPPER_TYPE_KEY = "†e";

  /**
   * Placeholder replaced by the unquoted argument at the index chosen in
   * substituteOverrideMapType, or at index 0 when none is chosen.
   */
  private static final String ONE_ARG_PATTERN = "@";
  /**
   * Followed by an argument index, for example "$1" is replaced by the unquoted second argument.
   */
  public static final String ARG_PATTERN = "$";
  /**
   * Joins an argument's signature to its parameter name in getType; convertFromNamedToPositional
   * splits on its last occurrence.
   */
  private static final char NAMED_ARGUMENT_SEPARATOR = '\u1932';

  /**
   * A quoted argument such as "\"Foo\"" stands for a string literal, so its type is taken as
   * \string instead of a class name.
   */
  private static final Function<String, String> QUOTED_ARG_TO_STRING = type -> StringUtil.isQuotedString(type) ? "\\string" : type;
  /**
   * Budget measured in '#' characters by estimateComplexity; it caps both the subject and the
   * combined arguments.
   */
  private static final int TOTAL_PARAMETER_COMPLEXITY_LIMIT = 30;

  /**
   * Written after '#' at the start of every signature that getType produces; getType(String,
   * Project) skips these two characters.
   */
  public static final char KEY = '\u03c0';

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    String subject = null;
    PsiElement[] parameters = null;
    if (e instanceof FunctionReference) {
      parameters = ((FunctionReference)e).getParameters();
      // A method call with no arguments is still encoded, because maps for the method itself or
      // for field-style access may apply; a plain function call with no arguments is dropped.
      if (e instanceof MethodReference) {
        String name = ((MethodReference)e).getName();
        if (name == null) {
          return null;
        }
      }
      else if (parameters.length == 0) {
        return null;
      }
      subject = ((FunctionReference)e).getSignature();
    }
    else if (e instanceof ArrayAccessExpression) {
      // In $x['key'], the accessed value supplies the subject and the index value is the single
      // argument.
      PhpPsiElement value = ((ArrayAccessExpression)e).getValue();
      if (value instanceof PhpReference) {
        subject = ((PhpReference)value).getSignature();

        Collection<String> types = ((PhpReference)value).getSignatureParts();
        // When the value is already a plural type, its element type is known directly and nothing
        // needs to be deferred.
        if (types.stream().anyMatch(PhpType::isPluralType)) {
          PhpType type = new PhpType();
          types.forEach(type::add);
          return type.elementType();
        }
        ArrayIndex index = ((ArrayAccessExpression)e).getIndex();
        // With a null index (as in $x[]) parameters stays null and the method returns null below.
        if (index != null) {
          parameters = new PsiElement[]{index.getValue()};
        }
      }
    }
    else if (e instanceof FieldReference) {
      subject = ((FieldReference)e).getSignature();
      // A field access has no arguments; the empty array keeps parameters non-null so the subject
      // alone is encoded.
      parameters = PsiElement.EMPTY_ARRAY;
    }
    if (parameters == null || StringUtil.isEmpty(subject) || PhpType.isPrimitiveClassAccess(subject)) {
      return null;
    }
    List<String> params = new ArrayList<>();

    // Each argument becomes one string: several signatures become "(a)(b)", one is used as is, and
    // none becomes "". A named argument also gets the separator and its name.
    for (PsiElement parameter : parameters) {
      Collection<String> parameterSignature = getParameterSignature(parameter, e);
      String signature = parameterSignature.size() > 1 ? wrapTypes(parameterSignature) : ContainerUtil.getFirstItem(parameterSignature, "");
      PsiElement identifier = ParameterListImpl.getNameIdentifier(parameter);
      if (identifier != null) {
        signature += NAMED_ARGUMENT_SEPARATOR + identifier.getText();
      }
      params.add(signature);
    }
    // Arguments over the budget are blanked rather than removed, so every argument keeps its
    // position, which the mapping indices rely on.
    String param = replaceTooLongWithEmptyParams(params).stream().map(PhpParameterBasedTypeProvider::wrap).collect(Collectors.joining());

    // The subject is checked after the arguments are built; a subject with more than 30 '#'
    // characters yields no type at all.
    if (estimateComplexity(subject) > TOTAL_PARAMETER_COMPLEXITY_LIMIT) {
      return null;
    }
    PhpType result = new PhpType();
    // Every alternative of a union subject shares the same argument suffix.
    StringUtil.split(subject, "|").stream().map(s -> "#" + getKey() + wrap(s) + param).forEach(result::add);
    return result;
  }

  @VisibleForTesting
  public static int estimateComplexity(String subject) {
    return StringUtil.countChars(subject, '#');
  }

  /**
   * Visits indices from the cheapest argument to the most expensive, so the cheap ones are kept.
   * Complexities 5, 20, 10 give the order 0, 2, 1 and running totals 5, 15, 35, so only index 1 is
   * blanked.
   */
  public static List<String> replaceTooLongWithEmptyParams(List<String> params) {
    List<Integer> indicesByParamLength = IntStream.range(0, params.size()).boxed().sorted(Comparator.comparingInt(i -> estimateComplexity(params.get(i)))).collect(Collectors.toList());
    // Works on a copy, so the caller's list is not modified.
    return replaceTooLongWithEmptyParams(indicesByParamLength, new ArrayList<>(params));
  }

  private static ArrayList<String> replaceTooLongWithEmptyParams(List<Integer> indicesByParamLength, ArrayList<String> params) {
    int totalLength = 0;
    for (Integer idx : indicesByParamLength) {
      totalLength += estimateComplexity(params.get(idx));
      // Once the running total reaches the limit, this argument and every more complex one after
      // it become "".
      if (totalLength >= TOTAL_PARAMETER_COMPLEXITY_LIMIT) {
        params.set(idx, "");
      }
    }
    return params;
  }

  public static @NotNull String wrap(String s) {
    // Parentheses delimit parts so that extractSignatures can split them again at the top level.
    return "(" + s + ")";
  }

  public static @NotNull String wrapTypes(Collection<String> signature) {
    // Example: a collection holding "a" and "b" gives "(a)(b)".
    return signature.stream().map(PhpParameterBasedTypeProvider::wrap).collect(Collectors.joining());
  }

  /**
   * @return signature of the parameter
   */
  public static @NotNull Collection<String> getParameterSignature(PsiElement parameter, PsiElement originalReference) {
    if (parameter instanceof StringLiteralExpression) {
      // The contents are wrapped in double quotes whatever the original quote style, so later code
      // can detect a literal with isQuotedString and unquote it.
      return Collections.singletonList(StringUtil.wrapWithDoubleQuote(((StringLiteralExpression)parameter).getContents()));
    }
    else if (parameter instanceof NewExpression) {
      ClassReference reference = ((NewExpression)parameter).getClassReference();
      if (reference != null) {
        return Collections.singletonList(StringUtil.notNullize(reference.getFQN()));
      }
    }
    else if (parameter instanceof PhpExpressionImpl && PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
      // Inside an array index the literal text (for example "0") is kept as a key; as a call
      // argument only the numeric type is encoded.
      return Collections.singletonList(originalReference instanceof ArrayAccessExpression ?
                                       PhpPsiUtil.getLiteralText(parameter) :
                                       ((PhpExpressionImpl)parameter).getNumberType());
    }
    else if (parameter instanceof ClassConstantReference && StringUtil.equals("class", ((ClassConstantReference)parameter).getNameCS())) {
      ClassReference reference = ObjectUtils.tryCast(((ClassConstantReference)parameter).getClassReference(), ClassReference.class);
      if (reference != null) {
        return Collections.singletonList(StringUtil.notNullize(reference.getFQN()));
      }
    }
    else if (parameter instanceof ConstantReference || parameter instanceof ClassConstantReference) {
      return ((PhpReference)parameter).getSignatureParts();
    }
    else if (parameter instanceof Variable) {
      return signatures((Variable)parameter).collect(Collectors.toList());
    }
    else if (parameter instanceof ArrayCreationExpression) {
      Set<String> signatures = new HashSet<>();
      // Collects the signatures of every value in an array literal; for key => value entries only
      // the value is used.
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children((ArrayCreationExpression)parameter)) {
        PhpTypedElement element = ObjectUtils.tryCast(
          child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild(),
          PhpTypedElement.class);
        if (element instanceof Variable) {
          signatures((Variable)element).forEach(signatures::add);
        }
        else if (element instanceof StringLiteralExpression || PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
          signatures.addAll(new PhpType().add(element).getTypes());
        }
        else {
          signatures.addAll(getParameterSignature(element, parameter));
        }
      }
      // Each collected signature is pluralised one level, so an array of Foo values maps to Foo[].
      return ContainerUtil.map(signatures, s -> PhpType.pluralise(s, 1));
    }
    else if (PhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE)) {
      return PhpType.from(parameter).getTypesWithParametrisedParts();
    }
    else if (parameter instanceof PhpReference) { //yet unresolved cases
      return ((PhpReference)parameter).getSignatureParts();
    }
    // The single empty string keeps this argument's position in the encoded list.
    return Collections.singletonList(StringUtil.EMPTY_STRING);
  }

  /**
   * Keeps only inferred types that are primitive, or plural and resolved, and then appends the
   * variable's own deferred signature parts.
   */
  private static Stream<String> signatures(Variable parameter) {
    // Inference ignores initial back edges in the control flow; see
    // inferTypeIgnoreInitialBackEdges.
    Collection<String> types = ContainerUtil.filter(inferTypeIgnoreInitialBackEdges(parameter).getTypesWithParametrisedParts(),
                                                    type -> {
                                                      String sanitizedType = PhpType.removeParametrisedType(type);
                                                      return PhpType.isPrimitiveType(sanitizedType) ||
                                                             !PhpType.isUnresolved(sanitizedType) && PhpType.isPluralType(sanitizedType);
                                                    }
    );
    return StreamEx.of(types).append(parameter.getSignatureParts());
  }

  static boolean hasMethodCandidates(Map<String, PhpMetaTypeMappingsTable> methods, String name) {
    // Returns true when no key is a method signature ("#M" prefix) ending in "." followed by name.
    String finalName = "." + name;
    return methods.keySet().stream().noneMatch(s -> s.startsWith("#M") && s.endsWith(finalName));
  }

  private static boolean hasNoFunctionOverride(Map<String, PhpMetaTypeMappingsTable> methods, String subject) {
    // True when none of the '|' alternatives of the subject is a key in the map.
    return StringUtil.split(subject, "|").stream().noneMatch(methods::containsKey);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    List<String> signatures = extractSignatures(expression, 0);

    // No subject to resolve, so there are no elements.
    if (signatures.isEmpty()) return Collections.emptyList();

    // An ambiguous namespace entry is turned into a function or constant signature so that it
    // matches the table keys.
    String refSignature = completeSubject(project, signatures.get(0));
    PhpNamedElement target = getTarget(refSignature, visited, depth, project);
    PhpMetaTypeMappingsTable types = getTargets(refSignature, project, target);
    PhpIndex index = PhpIndex.getInstance(project);

    // Without a table for the subject no meta applies, and the result is empty instead of a
    // guessed type.
    if (types == null) return Collections.emptySet(); //if there are no targets explicitly specified meta is ignored

    //extract arguments positional order from signature
    List<String> keys = getKeys(refSignature, target, signatures);
    Collection<PhpPassedArgument> passedArguments = convertFromNamedToPositional(keys, target);

    //apply substitutes
    List<String> typesFromMappedArguments = getTypesFromMappedArguments(types, passedArguments).collect(Collectors.toList());
    Collection<String> type = typesFromMappedArguments.isEmpty() ? Collections.emptyList() : Collections.singleton(StringUtil.join(typesFromMappedArguments, "|"));
    // When a sole argument is a constant or class constant reference ("#D" or "#K"), the
    // constant's value is used as the key. For example, a constant holding 'user' looks up user. A
    // later element overwrites an earlier result.
    if (type.isEmpty() && keys.size() == 1 && (keys.get(0).startsWith("#D") || keys.get(0).startsWith("#K"))) {
      Collection<? extends PhpNamedElement> signature = index.getBySignature(keys.get(0));
      for (PhpNamedElement element : signature) {
        if (element instanceof Constant) {
          type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Constant)element).getValuePresentation(), "")));
        }
        if (element instanceof Field) {
          type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Field)element).getDefaultValuePresentation(), "")));
        }
      }
    }

    // The subject's functions are needed later to check variadic parameters and Mockery creation
    // methods.
    Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(refSignature);
    return computeMappedType(types, index, ContainerUtil.getFirstItem(keys, ""), passedArguments, type, visited, depth, subjectFunctions);
  }

  /**
   * Splits top-level parenthesised groups from pos and removes one pair of outer parentheses from
   * each. "(a)(b(c))" gives "a" and "b(c)". Text that does not start with '(' at depth 0 is
   * returned as a single item, so "#M#C\Foo.bar" comes back whole.
   */
  public static List<String> extractSignatures(String s, int pos) {
    List<String> res = new ArrayList<>();
    int parens = 0;
    int i = pos;
    while (i < s.length()) {
      if (s.charAt(i) == '(') {
        ++parens;
      }
      else if (s.charAt(i) == ')') {
        --parens;
      }
      else if (parens == 0) {
        return Collections.singletonList(s.substring(pos));
      }
      ++i;
      // Depth back at zero means a group just closed, so it is stored and the next one starts
      // after it.
      if (parens == 0) {
        res.add(s.substring(pos, i));
        pos = i;
      }
    }
    // A trailing group whose parentheses never close is still returned.
    if (pos < s.length()) {
      res.add(s.substring(pos));
    }
    return ContainerUtil.map(res, PhpParameterBasedTypeProvider::unwrap); //remove ()
  }

  private static String unwrap(String s) {
    // Trims only one leading '(' and one trailing ')', so inner parentheses survive.
    return StringUtil.trimEnd(StringUtil.trimStart(s, "("), ")");
  }

  private static List<PhpNamedElement> computeMappedType(PhpMetaTypeMappingsTable types,
                                                         PhpIndex index,
                                                         String key,
                                                         Collection<PhpPassedArgument> passedArguments,
                                                         Collection<String> type,
                                                         Set<String> visited,
                                                         int depth,
                                                         Collection<? extends PhpNamedElement> subjectFunctions) {
    // With no direct mapping, every kind of table entry adds candidates: patterns, type overrides,
    // element type, array wrapper and resolver extensions.
    if (type.isEmpty()) {
      type = new HashSet<>();
      type.addAll(getTypeByPattern(types, passedArguments, subjectFunctions));
      type.addAll(getTypeByTypeOverride(types, passedArguments));
      type.addAll(getTypeByElementType(types, key));
      type.addAll(getTypeByArrayWrapperType(types, key));
      addTypesFromResolvers(types, index, passedArguments, type);
    }
    // As a last resort, the raw first argument (index 0) is treated as the type, for example a
    // class FQN passed as a string.
    if (type.isEmpty()) {
      type = Collections.singleton(findMappedParameter(passedArguments, 0));
    }
    // Each candidate is unquoted and then resolved to elements.
    return type.stream().map(StringUtil::unquoteString).flatMap(t -> computeMappedType(index, t, visited, depth)).collect(Collectors.toList());
  }

  private static void addTypesFromResolvers(PhpMetaTypeMappingsTable types,
                                            PhpIndex index,
                                            Collection<PhpPassedArgument> passedArguments,
                                            Collection<String> type) {
    // Each resolver extension reads the table entries under its own key; a null result from a
    // resolver is skipped.
    for (PhpMetaSignatureResolver resolver : PhpMetaSignatureResolver.EP_NAME.getExtensionList()) {
      for (String signature : types.get(resolver.getKey())) {
        ContainerUtil.addIfNotNull(type, resolver.getTypeBySignature(index, signature, passedArguments));
      }
    }
  }

  /**
   * Each pattern value may be a '|' union; every member is substituted separately, and all the
   * results are returned in one list.
   */
  private static Collection<String> getTypeByPattern(PhpMetaTypeMappingsTable types, Collection<PhpPassedArgument> passedArguments, Collection<? extends PhpNamedElement> subjectFunctions) {
    Pair<Boolean, Collection<String>> patternTypesIntersectionAware = getPatternTypes(types);
    return patternTypesIntersectionAware.second.stream()
      .flatMap(s -> StringUtil.split(s, "|").stream()).flatMap(
        target -> substituteOverrideMapType(passedArguments, target, types, subjectFunctions, patternTypesIntersectionAware.first).stream())
      .collect(Collectors.toList());

  }

  @NotNull
  private static Pair<Boolean, Collection<String>> getPatternTypes(PhpMetaTypeMappingsTable types) {
    Collection<String> inferredPattern = types.get(INFERRED_PATTERN_KEY);
    // An inferred pattern is used only when it is the table's sole key, so any explicit entry
    // takes precedence over it.
    return !inferredPattern.isEmpty() && types.getKeys().size() == 1 ? //inferred pattern metas are considered as low priority backups
           Pair.create(false, inferredPattern) : getTypeKeyIntersectionAware(types, PATTERN_KEY);
  }

  private static Collection<String> getTypeByTypeOverride(PhpMetaTypeMappingsTable types, Collection<PhpPassedArgument> passedArguments) {
    // A value that is not a number parses to Integer.MAX_VALUE, which matches no argument and so
    // maps to "".
    return getTypeKeyIntersectionAware(types, TYPE_KEY).second.stream()
      .map(s -> StringUtil.parseInt(s, Integer.MAX_VALUE))
      .map(i -> findMappedParameter(passedArguments, i))
      .map(QUOTED_ARG_TO_STRING)
      .collect(Collectors.toSet());
  }

  /**
   * The plain key wins; otherwise the "&" variant is used and the flag is true. A table holding
   * only "&" plus TYPE_KEY returns true with those values.
   */
  private static @NotNull Pair<Boolean, Collection<String>> getTypeKeyIntersectionAware(PhpMetaTypeMappingsTable types, String key) {
    Collection<String> r = types.get(key);
    if (!r.isEmpty()) {
      return Pair.create(false, r);
    }
    return Pair.create(true, types.get("&" + key));
  }

  private static Collection<String> getTypeByElementType(PhpMetaTypeMappingsTable types, String key) {
    return getTypeByKeyTransformation(types, key, ELEMENT_TYPE_KEY, PhpType::elementType);
  }

  private static Collection<String> getTypeByKeyTransformation(PhpMetaTypeMappingsTable types,
                                                               String key,
                                                               String patternKey,
                                                               Function<PhpType, PhpType> transformation) {
    Collection<String> type = types.get(patternKey);
    if (!type.isEmpty()) {
      // Types the first argument, treating a quoted argument as \string, and then applies the
      // transformation, for example elementType for ELEMENT_TYPE_KEY.
      return Collections.singleton(transformation.apply(new PhpType().add(key).map(QUOTED_ARG_TO_STRING)).toString());
    }
    return Collections.emptyList();
  }

  private static Collection<String> getTypeByArrayWrapperType(PhpMetaTypeMappingsTable types, String key) {
    return getTypeByKeyTransformation(types, key, ARRAY_WRAPPER_TYPE_KEY, PhpType::pluralise);
  }

  private static Stream<PhpNamedElement> computeMappedType(PhpIndex index, String type, Set<String> visited, int depth) {
    // Parts starting with '#' are resolved recursively through the index one level deeper; other
    // parts are looked up as FQNs.
    return extractSignatures(type, 0).stream().flatMap(s -> s.startsWith("#") ?
                                                            index.getBySignature(s, visited, depth + 1).stream()
                                                                         : index.getAnyByFQN(s).stream());
  }

  private static @NotNull List<String> getKeys(String refSignature, PhpNamedElement target, List<String> signatures) {
    // For a field subject, or a method call resolved to __call or __callStatic with no arguments,
    // the member name after the last '.' becomes the only key. "#M#C\Foo.bar" resolved to
    // Foo::__call gives "bar".
    if (signatures.size() <= 1 && target instanceof Method && refSignature.length() > 1
        && isResolvedToMagicCallMethod(refSignature, (Method)target)) {
      int dotIndex = refSignature.lastIndexOf(".");
      // Field and method signatures carry the member after a '.', which this step relies on.
      assert dotIndex >= 0;
      String entryName = refSignature.substring(dotIndex + 1);
      return Collections.singletonList(entryName);
    }
    // Otherwise the keys are all the parts after the subject, in call order.
    return signatures.subList(1, signatures.size());
  }

  /**
   * The character at index 1 gives the signature kind. For methods, the target must be __call or
   * __callStatic and must differ from the name in the signature.
   */
  private static boolean isResolvedToMagicCallMethod(String refSignature, Method targetMethod) {
    if (PhpTypeSignatureKey.FIELD.is(refSignature.charAt(1))) {
      return true;
    }
    else {
      return PhpTypeSignatureKey.METHOD.is(refSignature.charAt(1)) &&
             !refSignature.endsWith("." + targetMethod.getName()) &&
             (PhpLangUtil.equalsMethodNames("__call", targetMethod.getName()) ||
              PhpLangUtil.equalsMethodNames("__callStatic", targetMethod.getName()));
    }
  }

  private static Stream<String> getTypesFromMappedArguments(PhpMetaTypeMappingsTable mappings, Collection<PhpPassedArgument> arguments) {
    // Looks up each unquoted argument at that argument's own parameter index, so the same string
    // can map differently in different positions.
    return arguments.stream().flatMap(a -> mappings.get(StringUtil.unquoteString(a.myArgument), a.myIndex).stream()).filter(Predicates.not(Objects::isNull));
  }

  /**
   * Picks the mapping table that matches the kind of element the subject resolved to. Methods also
   * merge in entries from their super methods, classes fall back to their supertypes, and
   * variables or fields use the class of their resolved type.
   */
  private static @Nullable PhpMetaTypeMappingsTable getTargets(String refSignature, Project project, PhpNamedElement target) {
    Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    if (methods == null) return null;
    Ref<PhpMetaTypeMappingsTable> types = new Ref<>();
    if (target instanceof Method) {
      // The hierarchy is walked only while fillMemberType reports that nothing explicit was found
      // yet.
      if (fillMemberType(methods, types, (Method)target)) {
        PhpClassHierarchyUtils.processSuperMethods((Method)target,
                                                   (classMember, subClass, baseClass) -> fillMemberType(methods, types, classMember));
      }
    }
    else if (target instanceof com.jetbrains.php.lang.psi.elements.Function) {
      types.set(methods.get(PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)target)));
    }
    else if (target instanceof PhpClass) {
      // An exact entry for the class signature is used before searching supertypes.
      PhpMetaTypeMappingsTable value = methods.get(refSignature);
      if (value != null) {
        types.set(value);
      }
      else {
        types.set(getClassTargetWithinHierarchy(methods, (PhpClass)target));
      }
    }
    else if (target instanceof Variable || target instanceof Field) {
      // The element's resolved type is treated as a class FQN, and the first class found for it is
      // used.
      PhpClass aClass = (PhpClass)ContainerUtil.getFirstItem(PhpIndex.getInstance(project)
                                                             .getBySignature("#C" + target.getType().toStringResolved()));
      if (aClass != null) {
        types.set(getClassTargetWithinHierarchy(methods, aClass));
      }
    }
    return types.get();
  }

  /**
   * Builds a fresh merged table each time, so the cached map's tables are not modified here.
   * Returns true to keep walking supers while no table exists or the table holds only the
   * inferred-pattern key.
   */
  private static boolean fillMemberType(Map<String, PhpMetaTypeMappingsTable> methods, Ref<PhpMetaTypeMappingsTable> types, Method method) {
    PhpMetaTypeMappingsTable value = methods.get(PhpTypeSignatureKey.getSignature(method));
    if (value != null) {
      PhpMetaTypeMappingsTable mergedTable = new PhpMetaTypeMappingsTable();
      mergedTable.putAll(value);
      if (!types.isNull()) {
        mergedTable.putAll(types.get());
      }
      types.set(mergedTable);
    }
    return types.isNull() || ContainerUtil.and(types.get().getKeys(), key -> INFERRED_PATTERN_KEY.equals(key));
  }

  /**
   * Resolves the first element reachable from any '|' alternative. For an unresolved method it
   * retries on the same class with __call and then with __callStatic.
   */
  private static PhpNamedElement getTarget(String refSignature, Set<String> visited, int depth, Project project) {
    Optional<? extends PhpNamedElement> targets = doGetTarget(refSignature, visited, depth, project);
    if (targets.isEmpty() &&
        PhpTypeSignatureKey.METHOD.isSigned(refSignature)) {
      targets = doGetMagicMethodCallTarget(refSignature, visited, depth, project, "__call");
      if (targets.isEmpty()) {
        targets = doGetMagicMethodCallTarget(refSignature, visited, depth, project, "__callStatic");
      }
    }
    return targets.orElse(null);
  }

  private static @NotNull Optional<? extends PhpNamedElement> doGetMagicMethodCallTarget(String refSignature,
                                                                                         Set<String> visited,
                                                                                         int depth,
                                                                                         Project project,
                                                                                         String magicMethodName) {
    // "#M#C\Foo.bar" becomes "#M#C\Foo.__call"; a signature without '.' has no member to replace.
    int i = refSignature.lastIndexOf('.');
    if (i < 0) {
      return Optional.empty();
    }
    return doGetTarget(refSignature.substring(0, i) + "." + magicMethodName, visited, depth, project);
  }

  private static @NotNull Optional<? extends PhpNamedElement> doGetTarget(String refSignature, Set<String> visited, int depth, Project project) {
    // Each lookup goes one level deeper to bound recursive resolution.
    return StringUtil.split(refSignature, "|").stream().flatMap(s -> PhpIndex.getInstance(project).getBySignature(s, visited, depth + 1).stream()).findFirst();
  }

  /**
   * Target hierarchy walk behaviour
   */
  private static PhpMetaTypeMappingsTable getClassTargetWithinHierarchy(Map<String, PhpMetaTypeMappingsTable> methods, PhpClass aClass) {
    // Walks aClass's hierarchy and stops at the first class with a "#C" plus FQN entry; returns
    // null if none has one.
    Ref<PhpMetaTypeMappingsTable> types = new Ref<>();
    PhpClassHierarchyUtils.processSupers(aClass, true, false, superClass -> {
      types.set(methods.get("#C" + superClass.getFQN()));
      return types.isNull();
    });
    return types.get();
  }

  public static @Nullable Map<String, PhpMetaTypeMappingsTable> getStaticMethodTypesMap(Project project) {
    // Computed once and invalidated on any PSI modification, since the tables come from indexed
    // meta files; the result is unmodifiable.
    return CachedValuesManager.getManager(project).getCachedValue(project, STATIC_FACTORY_TYPE_MAP, () -> {
      LOG.debug("COMPUTING MethodTypesMap");

      Map<String, PhpMetaTypeMappingsTable> newMeta = PhpMetaTypeInferenceMappingIndex.getMap(project);

      Map<String, PhpMetaTypeMappingsTable> result = new HashMap<>();
      for (Map.Entry<String, PhpMetaTypeMappingsTable> entry : newMeta.entrySet()) {
        PhpMetaTypeMappingsTable current = result.get(entry.getKey());
        if (current != null) {
          current.putAll(entry.getValue());
        }
        else {
          current = entry.getValue();
          result.put(entry.getKey(), current);
        }
      }
      LOG.debug("DONE COMPUTING MethodTypesMap => " + result.size());

      return CachedValueProvider.Result.create(Collections.unmodifiableMap(result), PsiModificationTracker.MODIFICATION_COUNT);
    }, false);
  }

  public static boolean isMeta(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    // Only PHP files are checked, and the decision rests on the virtual file, so a PSI-only name
    // does not count here.
    return psiFile instanceof PhpFile && isMeta(psiFile.getVirtualFile());
  }

  public static boolean isMeta(@NotNull PsiFile file) {
    if (!(file instanceof PhpFile)) {
      return false;
    }
    // The PSI file name is checked first, so a file without a virtual file can still qualify by
    // name.
    if (PhpLangUtil.equalsIgnoreCase(file.getName(), PHPSTORM_META_PHP)) {
      return true;
    }
    return isMeta(file.getVirtualFile());
  }

  public static boolean isMeta(@Nullable VirtualFile file) {
    if (file == null) {
      return false;
    }
    if (PhpLangUtil.equalsIgnoreCase(file.getNameSequence(), PhpParameterBasedTypeProvider.PHPSTORM_META_PHP)) {
      return true;
    }
    VirtualFile parent = file.getParent();
    // Files inside a directory with the meta file name also count, with names compared ignoring
    // case.
    return parent != null && PhpLangUtil.equalsIgnoreCase(parent.getNameSequence(), PhpParameterBasedTypeProvider.PHPSTORM_META_PHP);
  }

  /**
   * Infers a variable's type with a visitor that walks predecessors while ignoring initial back
   * edges. Results go into a separate cache, so they stay apart from the regular inferred types.
   */
  private static @NotNull PhpType inferTypeIgnoreInitialBackEdges(final @NotNull Variable variable) {
    return PhpTypeInfo.getTypeCached(variable, new PhpTypeAnalyserVisitor() {
      @Override
      public @NotNull PhpType inferVariableType(Variable variable, CharSequence variableName, PhpInstruction instruction, PhpScopeHolder scopeHolder) {
        // $this contributes no type here.
        if (PhpLangUtil.isThisReference(variable)) return PhpType.EMPTY;
        PhpTypeAnalyzerProcessor processor = new PhpVariableInferredTypeAnalyzerProcessor(variable, variableName, scopeHolder, instruction);

        PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, processor);

        return PhpVariableInferredTypeAnalyzerProcessor.processDfaBasedTypeState(
          variable,
          variableName,
          instruction,
          processor.getType(),
          false
        );
      }
    }, PhpCaches.getInstance(variable.getProject()).TYPE_WITHOUT_BACKEDGES_CACHE, null);
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    // The deferred result is made global so that the returned types are resolved.
    PhpType type = getType(expression, project);
    return type != null ? type.global(project) : null;
  }

  private static @Nullable PhpType getType(String expression, Project project) {
    // Position 2 skips the leading '#' and the provider key. The first part is the subject and the
    // rest are arguments.
    List<String> signatures = extractSignatures(expression, 2);
    if (signatures.isEmpty()) {
      return null;
    }
    // Parametrised parts are removed so the subject matches the signatures used as table keys.
    String subject = PhpType.removeParametrisedType(completeSubject(project, signatures.get(0)));
    PhpNamedElement target = getTarget(subject, new HashSet<>(), 0, project);
    List<String> params = getKeys(subject, target, signatures);

    // When a call is served by __call or __callStatic, the subject is rewritten to the magic
    // method's signature so that the map entry for it applies.
    if (target instanceof Method && isResolvedToMagicCallMethod(subject, (Method)target)) //update subject to fit to static meta mapping
    {
      subject = PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)target);
    }

    Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    if (hasNoOverrides(subject, methods)) {
      return null;
    }
    // The first union alternative that has its own entry wins; its declared function is then used
    // to map named arguments.
    String matchedSubject = methods == null ? null : ContainerUtil.find(StringUtil.split(subject, "|"), m -> methods.get(m) != null);
    PhpMetaTypeMappingsTable map = matchedSubject != null ? methods.get(matchedSubject) : null;
    com.jetbrains.php.lang.psi.elements.Function matchedFunction;
    if (map != null) {
      matchedFunction = (com.jetbrains.php.lang.psi.elements.Function)ContainerUtil.find(PhpIndex.getInstance(project).getBySignature(matchedSubject),
                                                                                         com.jetbrains.php.lang.psi.elements.Function.class::isInstance);
    }
    else {
      // Without a direct entry, the table is chosen by the resolved target's kind, including the
      // hierarchy searches in getTargets.
      map = getTargets(subject, project, target);
      matchedFunction = ObjectUtils.tryCast(target, com.jetbrains.php.lang.psi.elements.Function.class);
    }

    if (map != null) {
      Collection<PhpPassedArgument> arguments = convertFromNamedToPositional(params, matchedFunction);
      PhpType mappedType = computeMappedParameterType(project, subject, map, arguments);
      // A non-empty mapping is combined with the subject's own type so that interface types
      // returned by the subject are kept as intersections.
      if (!mappedType.isEmpty()) {
        PhpType subjectType = PhpType.global(project, subject);
        if (!subjectType.isEmpty()) {
          return addInterfacesFromSubjectAsIntersection(project, mappedType, subjectType);
        }
      }
      return mappedType;
    }
    return null;
  }

  private static @NotNull PhpType addInterfacesFromSubjectAsIntersection(Project project, PhpType mappedType, PhpType subjectType) {
    // Keeps the mapped type, and for each subject type that is an interface adds "T&I" for each
    // type left after filterPrimitives. Mapped \Bar with interface subject \Foo gives \Bar and
    // \Bar&\Foo.
    PhpType intersectionType = new PhpType().add(mappedType);
    PhpIndex index = PhpIndex.getInstance(project);
    for (String subjectT : subjectType.getTypes()) {
      if (!index.getInterfacesByFQN(subjectT).isEmpty()) {
        intersectionType.add(mappedType.filterPrimitives().map(s -> s + '&' + subjectT));
      }
    }
    return intersectionType;
  }

  private static PhpType computeMappedParameterType(Project project,
                                                    String subject,
                                                    PhpMetaTypeMappingsTable map,
                                                    Collection<PhpPassedArgument> arguments) {
    // A direct key-to-type mapping is final; the pattern and override sources are consulted only
    // when it is empty.
    PhpType fromMappedArguments = getTypeFromMappedArguments(map, arguments);
    if (!fromMappedArguments.isEmpty()) return fromMappedArguments;
    return new PhpType()
      .add(fromMappedArguments)
      .add(getTypeFromPattern(project, map, subject, arguments))
      .add(getTypeFromTypeOverride(project, subject, map, arguments))
      .add(getTypeFromElementType(project, subject, map, arguments))
      .add(getTypeFromArrayWrapperType(project, subject, map, arguments));
  }

  private static @NotNull PhpType getTypeFromMappedArguments(PhpMetaTypeMappingsTable map, Collection<PhpPassedArgument> arguments) {
    PhpType type = new PhpType();
    getTypesFromMappedArguments(map, arguments).forEach(type::add);
    return type;
  }

  private static PhpType getTypeFromPatternKeyTransformation(Project project,
                                                             String subject,
                                                             PhpMetaTypeMappingsTable map,
                                                             Collection<PhpPassedArgument> arguments,
                                                             String patternKey,
                                                             Function<PhpType, PhpType> transformation) {
    // The first value under patternKey is the argument index to transform. An empty result falls
    // back to the declared parameter types at that index, and a mapped part that is not a valid
    // type yields null.
    Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);
    String target = ContainerUtil.getFirstItem(map.get(patternKey));
    if (target != null) {
      // A value that is not a number becomes Integer.MAX_VALUE, which matches no argument and so
      // gives "".
      int idx = StringUtil.parseInt(target, Integer.MAX_VALUE);
      String mappedParam = findMappedParameter(arguments, idx);
      PhpType paramTypeGlobal = transformation.apply(addParamType(mappedParam, QUOTED_ARG_TO_STRING).global(project).filterUnknown());
      if (paramTypeGlobal.isEmpty()) {
        PhpType type = new PhpType();
        getParameters(idx, subjectFunctions).forEach(type::add);
        return type;
      }
      else if (ContainerUtil.exists(extractSignatures(mappedParam, 0), t -> !isValidMappedParam(t))) {
        return null;
      }
      else {
        return paramTypeGlobal;
      }
    }
    return PhpType.EMPTY;
  }

  private static PhpType getTypeFromElementType(Project project,
                                                String subject,
                                                PhpMetaTypeMappingsTable map,
                                                Collection<PhpPassedArgument> arguments) {
    return getTypeFromPatternKeyTransformation(project, subject, map, arguments, PhpParameterBasedTypeProvider.ELEMENT_TYPE_KEY, PhpType::elementType);
  }

  private static PhpType getTypeFromArrayWrapperType(Project project,
                                                     String subject,
                                                     PhpMetaTypeMappingsTable map,
                                                     Collection<PhpPassedArgument> arguments) {
    return getTypeFromPatternKeyTransformation(project, subject, map, arguments, PhpParameterBasedTypeProvider.ARRAY_WRAPPER_TYPE_KEY, PhpType::pluralise);
  }

  private static @Nullable PhpType getTypeFromTypeOverride(Project project,
                                                           String subject,
                                                           PhpMetaTypeMappingsTable map,
                                                           Collection<PhpPassedArgument> arguments) {
    // Each override value is an argument index; the results for all of them are combined into a
    // single union.
    Pair<Boolean, Collection<String>> targetsIntersectionAware = getTypeKeyIntersectionAware(map, TYPE_KEY);
    Collection<String> targets = targetsIntersectionAware.second;
    Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);
    if (!targets.isEmpty()) {
      PhpType t = new PhpType();
      for (String s : targets) {
        int idx = StringUtil.parseInt(s, Integer.MAX_VALUE);
        String mappedParam = findMappedParameter(arguments, idx);
        PhpType paramTypeGlobal = addParamType(mappedParam, QUOTED_ARG_TO_STRING).global(project).filterUnknown();

        // An "&" entry intersects the argument's type with each subject function's documented
        // return type.
        if (targetsIntersectionAware.first) {
          paramTypeGlobal = updateTypeWithIntersection(subjectFunctions, paramTypeGlobal);
        }

        Collection<Parameter> parameters = getParameters(idx, subjectFunctions);
        // For variadic parameters the argument types are collected across every variadic argument.
        // If no argument is given there, or any argument type is unresolved, the declared
        // parameter types are added instead.
        if (!parameters.isEmpty() && ContainerUtil.all(parameters, Parameter::isVariadic)) {
          paramTypeGlobal = new PhpType();
          if (StringUtil.isEmpty(mappedParam) || !addTypesFromVariadic(project, arguments, subjectFunctions, paramTypeGlobal)) {
            parameters.forEach(t::add);
          }
        }
        else if (paramTypeGlobal.isEmpty()) {
          parameters.forEach(t::add);
          continue;
        }

        // Arguments whose parts are not all valid types are skipped rather than added.
        if (ContainerUtil.exists(extractSignatures(mappedParam, 0), p -> !isValidMappedParam(p))) {
          continue;
        }
        t.add(paramTypeGlobal);
      }
      return t;
    }
    return null;
  }

  private static @NotNull PhpType updateTypeWithIntersection(Collection<? extends PhpNamedElement> subjectFunctions, PhpType paramType) {
    // Each subject function's documented type is combined with the parameter type and updated as
    // an intersection; the results are summed across functions.
    return subjectFunctions.stream().map(e -> PhpTypeDeclarationImpl.updateTypeWithIntersection(PhpType.or(paramType, e.getDocType()), true))
      .reduce(new PhpType(), PhpType::add);
  }

  private static @Nullable PhpType getTypeFromPattern(Project project,
                                                      PhpMetaTypeMappingsTable map,
                                                      String subject,
                                                      Collection<PhpPassedArgument> arguments) {
    Pair<Boolean, Collection<String>> patternTypesIntersectionAware = getPatternTypes(map);
    Collection<String> patterns = patternTypesIntersectionAware.second;
    if (!patterns.isEmpty()) {
      Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);
      PhpType patternType = new PhpType();
      for (String targets : patterns) {
        for (String target : StringUtil.split(targets, "|")) {
          // Substituted strings are unquoted and converted to FQNs, so a literal 'Foo' becomes
          // \Foo.
          for (String paramType : substituteOverrideMapType(arguments, target, map, subjectFunctions, patternTypesIntersectionAware.first)) {
            patternType.add(addParamType(paramType, s -> PhpLangUtil.toFQN(StringUtil.unquoteString(s))));
          }
        }
      }
      return patternType;
    }
    return null;
  }

  private static @NotNull Collection<String> substituteOverrideMapType(Collection<PhpPassedArgument> arguments,
                                                                       String target,
                                                                       PhpMetaTypeMappingsTable map,
                                                                       Collection<? extends PhpNamedElement> subjectFunctions,
                                                                       boolean isIntersection) {
    // Replaces every "$n" placeholder with the unquoted argument n, for example "$0Repository"
    // with argument "\"User\"" gives "UserRepository". Then it picks the first argument index that
    // has its own pattern entry for the "@" placeholder.
    int indexToReplaceOneArg = -1;
    //substitute arguments for pattern targets
    for (PhpPassedArgument argument : arguments) {
      target = StringUtil.replace(target, ARG_PATTERN + argument.myIndex, StringUtil.unquoteString(argument.myArgument));
      // The "@" index is taken from explicit pattern entries only, and only when the table has no
      // inferred pattern; otherwise index 0 is used later.
      if ((!map.get(PATTERN_KEY, argument.myIndex).isEmpty() || !map.get("&" + PATTERN_KEY, argument.myIndex).isEmpty()) &&
          map.get(INFERRED_PATTERN_KEY).isEmpty() && indexToReplaceOneArg < 0) {
        indexToReplaceOneArg = argument.myIndex;
      }
    }
    int finalIndexToReplaceOneArg = indexToReplaceOneArg;

    // An intersection pattern is expanded against the subject functions' documented types, giving
    // several targets.
    Collection<String> finalTarget = isIntersection ? updateTypeWithIntersection(subjectFunctions, PhpType.from(target)).getTypes() : Collections.singleton(target);
    return finalTarget.stream()
      .flatMap(t -> substituteOverrideMapType(arguments, subjectFunctions, finalIndexToReplaceOneArg, t).stream())
      .collect(Collectors.toList());
  }

  private static @NotNull List<String> substituteOverrideMapType(Collection<PhpPassedArgument> arguments,
                                                                 Collection<? extends PhpNamedElement> subjectFunctions,
                                                                 int indexToReplaceOneArg,
                                                                 String finalTarget) {
    // A negative index means none was chosen, so index 0 is used. Each argument value replaces "@"
    // and yields one result.
    return getMappedType(subjectFunctions, arguments, Math.max(indexToReplaceOneArg, 0)).stream()
      .flatMap(t -> unwrapMockeryTarget(subjectFunctions, StringUtil.replace(finalTarget, ONE_ARG_PATTERN, t)))
      .collect(Collectors.toList());
  }

  private static Stream<String> unwrapMockeryTarget(Collection<? extends PhpNamedElement> subjectFunctions, String type) {
    // A comma-separated result for Mockery creation methods stands for several mocked types and is
    // split into separate types.
    if (type.contains(",") && ContainerUtil.all(subjectFunctions, PhpParameterBasedTypeProvider::isMockeryCreationMethod)) {
      return unwrapMockeryArguments(type);
    }
    return Stream.of(type);
  }

  private static @NotNull Collection<String> getMappedType(Collection<? extends PhpNamedElement> subjectFunctions,
                                                           Collection<PhpPassedArgument> arguments, int parameterIndex) {
    // When the parameter is variadic in every resolved function, every argument becomes its own
    // candidate, so target "@" with arguments "A" and "B" gives A and B.
    if (allResolvedParametersAreVariadic(subjectFunctions, parameterIndex)) {
      return ContainerUtil.map(arguments, a -> StringUtil.unquoteString(a.myArgument));
    }
    // Otherwise only the argument at that index is used; a missing argument gives "".
    return Collections.singletonList(StringUtil.unquoteString(findMappedParameter(arguments, parameterIndex)));
  }

  private static boolean isMockeryCreationMethod(PhpNamedElement f) {
    // A method counts only when its FQN is in the Mockery namespace; a function is judged by its
    // return type alone.
    if (f instanceof Method && !PhpMockeryTypeInferenceUtil.isMockeryNamespace(f.getFQN())) {
      return false;
    }
    return PhpType.intersects(f.getGlobalType(), PhpMockeryTypeInferenceUtil.MOCKERY_MOCK);
  }

  private static @NotNull Stream<String> unwrapMockeryArguments(@NotNull String s) { //splits a comma-separated list of mocked types
    // Example: "\"A, B\"" gives "A" and "B".
    return StringUtil.split(StringUtil.unquoteString(s), ",").stream().map(StringUtil::trim);
  }

  private static boolean isValidMappedParam(String mappedParam) {
    // Accepts an empty string, a signature starting with '#', an FQN, or a quoted literal.
    return mappedParam.isEmpty() || mappedParam.startsWith("#") || PhpLangUtil.isFqn(mappedParam) || StringUtil.isQuotedString(mappedParam);
  }

  /**
   * @return whether all types from arguments types were resolved to actual types
   */
  private static boolean addTypesFromVariadic(Project project,
                                              Collection<PhpPassedArgument> arguments,
                                              Collection<? extends PhpNamedElement> subjectFunctions,
                                              PhpType type) {
    // With no arguments the caller falls back to the declared parameter types.
    if (arguments.isEmpty()) {
      return false;
    }
    boolean noUnresolvedTypesFromArguments = true;
    for (PhpPassedArgument argument : arguments) {
      // Only arguments that land on a variadic parameter are collected; the others are ignored
      // here.
      if (allResolvedParametersAreVariadic(subjectFunctions, argument.myIndex)) {
        String mappedParam = findMappedParameter(arguments, argument.myIndex);
        PhpType res = new PhpType();
        if (ContainerUtil.all(subjectFunctions, PhpParameterBasedTypeProvider::isMockeryCreationMethod)) {
          unwrapMockeryArguments(mappedParam).forEach(s -> res.add(addParamType(s, QUOTED_ARG_TO_STRING)));
        }
        else {
          res.add(addParamType(mappedParam, QUOTED_ARG_TO_STRING));
        }
        // Unknown and mixed parts are dropped; an argument left with no type marks the result as
        // incomplete, but the remaining arguments are still added.
        PhpType paramTypeGlobal = res.global(project).filterUnknown().filterMixed();
        if (paramTypeGlobal.isEmpty()) {
          noUnresolvedTypesFromArguments = false;
          continue;
        }
        type.add(paramTypeGlobal);
      }
    }
    return noUnresolvedTypesFromArguments;
  }

  private static boolean allResolvedParametersAreVariadic(Collection<? extends PhpNamedElement> subjectFunctions,
                                                          int index) {
    Collection<Parameter> resolvedParameters = getParameters(index, subjectFunctions);
    // An index with no resolved parameter is not variadic, because an empty collection returns
    // false.
    return !resolvedParameters.isEmpty() && ContainerUtil.all(resolvedParameters, Parameter::isVariadic);
  }

  public static String findMappedParameter(Collection<PhpPassedArgument> arguments, int i) {
    // The first argument whose index matches wins; no match gives "", so an index of
    // Integer.MAX_VALUE always maps to "".
    PhpPassedArgument firstArgument = ContainerUtil.find(arguments, a -> a.myIndex == i);
    return firstArgument != null ? firstArgument.myArgument : "";
  }

  /**
   * Maps named arguments to the positions of the matching parameters.
   *
   * @return arguments with their parameter indices
   */
  public static Collection<PhpPassedArgument> convertFromNamedToPositional(List<String> arguments, PhpNamedElement matchedFunction) {
    // A target that is not a function has no parameters, so every argument keeps its call
    // position.
    List<Parameter> parameters = matchedFunction instanceof com.jetbrains.php.lang.psi.elements.Function
                                 ? Arrays.asList(((com.jetbrains.php.lang.psi.elements.Function)matchedFunction).getParameters())
                                 : Collections.emptyList();
    Collection<PhpPassedArgument> passedArguments = new ArrayList<>();

    Parameter lastParameter = ContainerUtil.getLastItem(parameters);
    boolean variadic = lastParameter != null && lastParameter.isVariadic();

    for (int i = 0; i < arguments.size(); i++) {
      String argument = arguments.get(i);
      int namedArgumentSeparator = argument.lastIndexOf(NAMED_ARGUMENT_SEPARATOR);
      if (namedArgumentSeparator >= 0) {
        String argumentWithoutName = argument.substring(0, namedArgumentSeparator);
        String name = argument.substring(namedArgumentSeparator + 1);
        int parameterIndex = ContainerUtil.indexOf(parameters, p -> PhpLangUtil.equalsParameterNames(name, p.getName()));
        if (parameterIndex < 0 && variadic) {
          parameterIndex = parameters.size() - 1; //unknown names go to the variadic parameter
        }
        if (parameterIndex >= 0) {
          passedArguments.add(new PhpPassedArgument(argumentWithoutName, parameterIndex));
          continue;
        }
      }
      passedArguments.add(new PhpPassedArgument(argument, i));
    }
    return passedArguments;
  }

  public static String completeSubject(Project project, String incompleteSubject) {
    // Only a potential global entry signature is rewritten, to the first function or constant
    // found for it; anything else, or an entry that resolves to neither, is returned unchanged.
    if (incompleteSubject.startsWith("#") && PhpPotentialGlobalEntryTP.TYPE_KEY.is(incompleteSubject.charAt(1))) {
      //resolve namespace entry: it can be either a global function or a constant
      PhpNamedElement item = ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getBySignature(incompleteSubject));
      if (item instanceof com.jetbrains.php.lang.psi.elements.Function) {
        return PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)item);
      }
      else if (item instanceof Constant) {
        return PhpTypeSignatureKey.CONSTANT.sign(item.getFQN());
      }
    }
    return incompleteSubject;
  }

  @NotNull
  private static PhpType addParamType(String mappedParam, Function<String, String> typeMapper) {
    PhpType type = new PhpType();
    // Each top-level group of the mapped argument becomes one type after typeMapper is applied.
    extractSignatures(mappedParam, 0).stream().map(typeMapper).forEach(type::add);
    return type;
  }

  private static Collection<Parameter> getParameters(int idx, Collection<? extends PhpNamedElement> functions) {
    // A set, so the same Parameter reached through several functions counts once.
    Collection<Parameter> parameters = new HashSet<>();
    for (PhpNamedElement element : functions) {
      if (element instanceof com.jetbrains.php.lang.psi.elements.Function) {
        ContainerUtil.addIfNotNull(parameters, getParameter(idx, (com.jetbrains.php.lang.psi.elements.Function)element));
      }
    }
    return parameters;
  }

  private static @Nullable Parameter getParameter(int idx, com.jetbrains.php.lang.psi.elements.Function element) {
    // For f($a, ...$b), index 3 has no direct parameter and falls to $b; without a variadic last
    // parameter the result is null.
    Parameter parameter = element.getParameter(idx);
    final Parameter[] parameters = element.getParameters();

    if (parameter != null) {
      return parameter;
    }

    Parameter lastParameter = ArrayUtil.getLastElement(parameters);
    // varargs
    if (lastParameter != null && lastParameter.isVariadic()) {
      parameter = lastParameter;
    }
    return parameter;
  }

  private static boolean hasNoOverrides(String subject, Map<String, PhpMetaTypeMappingsTable> methods) {
    // Only subjects starting with "#M" or "#F" are examined; any other subject, or a null map,
    // gives false.
    if (subject.startsWith("#M")) {
      String firstType = ContainerUtil.getFirstItem(StringUtil.split(subject, "|"));
      if (firstType != null) {
        int i = firstType.indexOf(".");
        if (i >= 0) {
          // The method part of the first alternative, starting at its '.', is checked against the
          // map keys.
          String methodName = firstType.substring(i);
          if (methods != null && !hasMethodCandidates(methods, methodName)) {
            return true;
          }
        }
      }
    }
    else if (subject.startsWith("#F") && methods != null && hasNoFunctionOverride(methods, subject)) {
      return true;
    }
    return false;
  }

  /**
   * Suggests mapping keys inside string arguments or array indices that have a mapping table,
   * using basic completion. Class names are suggested too when a pattern uses the argument at the
   * caret.
   */
  static class MyCompletionContributor extends CompletionContributor implements DumbAware {
    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
      ProcessingContext context = new ProcessingContext();
      PsiElement position = parameters.getPosition();
      if (parameters.getCompletionType() == CompletionType.BASIC &&
          PlatformPatterns.psiElement().withParent(StringLiteralExpression.class).accepts(position, context)) {
        PhpMetaTypeMappingsTable metaMappings = getMetaMappings(position);
        PsiElement expression = PhpPsiUtil.getParentByCondition(position, false, PhpExpression.INSTANCEOF);
        // The argument index of the enclosing expression; a negative result is treated as 0.
        int parameterIndex = expression != null ? Math.max(PhpWorkaroundUtil.resolveMappedParameterIndex(expression), 0) : 0;

        for (String s : metaMappings.getKeys()) {
          // Only keys mapped at this argument position are offered, each with its mapped types as
          // the type text.
          if (metaMappings.get(s, parameterIndex).isEmpty()) continue;
          result.addElement(LookupElementBuilder.create(s).withTypeText(StringUtil.join(metaMappings.get(s), "|"), true));
        }

        // An inferred pattern counts only when it is the table's sole key, as in getPatternTypes.
        Collection<String> inferredPattern = metaMappings.getKeys().size() == 1 ? metaMappings.get(INFERRED_PATTERN_KEY) : Collections.emptyList();
        Collection<String> definedPattern = ContainerUtil.union(metaMappings.get(PATTERN_KEY), metaMappings.get("&" + PATTERN_KEY));

        // Class names are offered when "@" applies to the first argument or "$n" names this index;
        // inferred patterns are used only when no defined pattern exists.
        if (parameterIndex == 0 && (definedPattern.contains(ONE_ARG_PATTERN) || definedPattern.isEmpty() && inferredPattern.contains(ONE_ARG_PATTERN)) ||
            definedPattern.contains(ARG_PATTERN + parameterIndex) ||
            definedPattern.isEmpty() && inferredPattern.contains(ARG_PATTERN + parameterIndex)) {
          //offer class names only for arguments used by the pattern
          PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addCompletions(parameters, result);
        }
      }

      // The default completion contributors still run after these additions.
      super.fillCompletionVariants(parameters, result);
    }

    private static @NotNull PhpMetaTypeMappingsTable getMetaMappings(@NotNull PsiElement position) {
      // An enclosing array index such as $c['x'] takes priority over an enclosing call.
      ArrayIndex index = PsiTreeUtil.getStubOrPsiParentOfType(position, ArrayIndex.class);
      if (index != null) {
        ArrayAccessExpression accessExpression = ObjectUtils.tryCast(index.getParent(), ArrayAccessExpression.class);
        PhpPsiElement value = accessExpression != null ? accessExpression.getValue() : null;
        if (value instanceof PhpReference) {
          // No visited set is passed, and the lookup starts at depth 0.
          PhpNamedElement target = getTarget(((PhpReference)value).getSignature(), null, 0, position.getProject());
          PhpMetaTypeMappingsTable map = getTargets(((PhpReference)value).getSignature(), position.getProject(), target);
          return ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
        }
      }
      ParameterListOwner parameterListOwner = PsiTreeUtil.getStubOrPsiParentOfType(position, ParameterListOwner.class);
      if (parameterListOwner instanceof FunctionReference) {
        PhpNamedElement target = getTarget(((FunctionReference)parameterListOwner).getSignature(), null, 0, position.getProject());
        PhpMetaTypeMappingsTable map = getTargets(((FunctionReference)parameterListOwner).getSignature(), position.getProject(),
                                                  target);
        return ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
      }
      // Anything else gets the empty table, so no keys are offered.
      return PhpMetaTypeMappingsTable.EMPTY;
    }
  }

  /**
   * An argument's encoded signature together with the parameter index it is matched against, after
   * named arguments have been resolved.
   */
  public static class PhpPassedArgument {
    /**
     * May still be quoted or hold several parenthesised signatures; consumers unquote or split it
     * as needed.
     */
    public final String myArgument;
    public final int myIndex;

    private PhpPassedArgument(String argument, int parameterIndex) {
      myArgument = argument;
      myIndex = parameterIndex;
    }
  }
}
