/*
 * Builds string-keyed descriptors for PHP expressions that the constant-condition data-flow
 * analysis can track, along with predicates over control-flow instructions that say when a tracked
 * value may have changed. tryCreateInfo maps an expression to a nested info recursively and
 * returns null for anything it cannot describe. Names are composed from the base info's name with
 * a separator: "." for fields, "#" for array elements and "|" for calls and casts. Equal keys
 * therefore denote the same tracked expression. The global flag is passed unchanged through every
 * creation and checker call, and it decides whether calls are tracked and how strict the
 * side-effect checks are.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array.PhpDfaBasedArrayAnalyzerProcessor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper around a PsiElement that represents an argument tracked by the DFA state analysis:
 * a variable, a field, an array element, a constant, a side-effect-free function or method call,
 * or a type cast.
 * <p>
 * Each implementation has its own naming policy and its own state dependencies.
 */
public interface PhpStateArgumentInfo {
  /**
   * Textual key of this {@link PhpStateArgumentInfo} instance, used to tell different
   * arguments apart from each other.
   * @see #getStateDependenciesCheckers(boolean)
   */
  @NotNull
  String getArgumentName();

  /**
   * The {@link PhpStateArgumentInfo} this one is nested in.
   * <p>
   * A variable refers to itself; infos without a base return null.
   *
   * @see #getArgumentName()
   * @see #getStateDependenciesCheckers(boolean)
   */
  @Nullable
  PhpStateArgumentInfo getBaseInfo();

  /**
   * Direct dependency checkers of this argument.
   *
   * @see #getStateDependenciesCheckers(boolean)
   */
  Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global);

  /**
   * @return the direct dependency checkers joined with the indirect ones, or an empty list
   * when there are no direct dependencies.
   */
  default Collection<Function<PhpInstruction, Boolean>> getStateDependenciesCheckers(boolean global) {
    // Only the direct checkers decide whether anything is tracked. An info with no direct
    // dependencies, such as a constant, gets no checkers at all, even though it has an indirect
    // array-name checker.
    Collection<Function<PhpInstruction, Boolean>> dependencies = doGetStateDependenciesCheckers(global);
    if (dependencies.isEmpty()) return Collections.emptyList();
    // ContainerUtil.union builds a set, so a checker that appears in both collections is kept
    // once.
    return ContainerUtil.union(dependencies, getIndirectDependencies(global));
  }

  default Collection<Function<PhpInstruction, Boolean>> getIndirectDependencies(boolean global) {
    // By default the only indirect dependency is one array-name checker, built from this info, its
    // key and its element predicate.
    return Collections.singleton(PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createArrayNameDependency(this, getArgumentName(), getElementPredicate(), global));
  }

  /**
   * Recognizes the kind of PSI element this info is built from; the array-name dependency checkers
   * receive it.
   */
  Predicate<PsiElement> getElementPredicate();

  /**
   * @see #getArgumentName()
   */
  @Nullable
  static PhpStateArgumentInfo tryCreateInfo(@Nullable PsiElement argument, boolean global) {
    if (argument instanceof Variable) {
      // A plain variable is keyed only by its name, with no further check, so any Variable yields
      // an info.
      return new PhpVariableStateArgumentInfo(((Variable)argument).getName());
    }
    else if (argument instanceof FieldReference) {
      // The receiver is described recursively. If the receiver or the field name is unavailable,
      // this branch falls through to the final null.
      PhpStateArgumentInfo variableInfo = tryCreateInfo(((FieldReference)argument).getClassReference(), global);
      String name = ((FieldReference)argument).getName();
      if (variableInfo != null && name != null) {
        // An empty name means the field is addressed through a variable, as in $obj->$p. The info
        // then also tracks that name variable, or gives up if none is found.
        if(name.isEmpty()){
          Variable variableNameNode = getVariableNameNode((FieldReference)argument);
          return variableNameNode != null ? new PhpDynamicFieldStateArgumentInfo(variableInfo, new PhpVariableStateArgumentInfo( variableNameNode.getName())) : null;
        }
        return new PhpFieldStateArgumentInfo(variableInfo, name);
      }
    }
    else if (argument instanceof ArrayAccessExpression) {
      // The base may yield no info. create then returns null, and so does this method.
      PhpStateArgumentInfo variableInfo = tryCreateInfo(((ArrayAccessExpression)argument).getValue(), global);
      ArrayIndex index = ((ArrayAccessExpression)argument).getIndex();
      // The index is absent for an append such as $a[], which leaves indexValue null. create
      // accepts that case.
      PhpPsiElement indexValue = index != null ? index.getValue() : null;
      PhpArrayStateArgumentInfo info = PhpArrayStateArgumentInfo.create(variableInfo, indexValue);
      if (info != null) return info;
    }
    else if (argument instanceof ConstantReference ||
             argument instanceof ClassConstantReference && ((ClassConstantReference)argument).getClassReference() instanceof ClassReference) {
      String signature = ((PhpReference)argument).getSignature();
      // Constants are keyed by their resolved signature, and an empty signature is treated as
      // unresolvable.
      if (!signature.isEmpty()) return new PhpConstantReferenceArgumentInfo(signature);
    }
    else if (argument instanceof FunctionReference && global && !PhpSideEffectDetector.canContainSideEffect(argument)) {
      String signature = getFullSignature(argument, 0);
      if (signature == null || signature.isEmpty()) return null;
      Collection<PsiElement> arguments = Arrays.asList(((FunctionReference)argument).getParameters());
      Map<PsiElement, PhpStateArgumentInfo> argumentsInfosMap =
        ContainerUtil.map2Map(arguments, element -> Pair.create(element, tryCreateInfo(element, global)));
      // Every argument must either be describable or be literal-like. f($a, 1) passes; f($a + 1)
      // is rejected because the sum yields no info and is not a constant expression.
      if (containsNonConstantExpressionWithoutInfo(argumentsInfosMap)) return null;
      if (argument instanceof MethodReference) {
        // A method call also needs an info for its receiver. A receiver that yields none makes the
        // whole call untracked.
        PhpStateArgumentInfo classReferenceInfo = tryCreateInfo(((MethodReference)argument).getClassReference(), global);
        return classReferenceInfo != null ? new PhpMethodStateArgumentInfo(signature, classReferenceInfo, arguments) : null;
      }
      return new PhpFunctionStateArgumentInfo(signature, arguments);
    }
    else if (argument instanceof UnaryExpression) {
      PsiElement operation = ((UnaryExpression)argument).getOperation();
      IElementType operationType = PsiUtilCore.getElementType(operation);
      // Only cast operators are tracked; other unary expressions such as !$a fall through to null.
      if (operationType != null && PhpTokenTypes.tsCAST_OPS.contains(operationType)) {
        PhpStateArgumentInfo valueInfo = tryCreateInfo(((UnaryExpression)argument).getValue(), global);
        if (valueInfo != null) return new PhpTypeCastArgumentInfo(operationType, valueInfo);
      }
    }
    return null;
  }

  static Variable getVariableNameNode(FieldReference field) {
    // Searching backward returns the last VARIABLE child. For $obj->$p that is $p, not the
    // receiver $obj.
    ASTNode variable = TreeUtil.findChildBackward(field.getNode(), PhpStubElementTypes.VARIABLE);
    return ((variable != null) ? ObjectUtils.tryCast(variable.getPsi(), Variable.class) : null);
  }

  @Nullable
  private static String getFullSignature(PsiElement argument, int depth) {
    // The depth cap bounds the recursion over long method chains.
    if (depth >= 200) return null;
    if (argument instanceof MethodReference) {
      // A method's signature is its receiver's full signature, a dot and the method name, signed
      // with the METHOD key. For $a->b()->c() the recursion goes through b() down to $a.
      return PhpTypeSignatureKey.METHOD.sign(getFullSignature(((MethodReference)argument).getClassReference(), depth + 1)
                                             + "." + ((MethodReference)argument).getName());
    }
    else if (argument instanceof PhpReference) {
      return ((PhpReference)argument).getSignature();
    }
    return null;
  }

  private static boolean containsNonConstantExpressionWithoutInfo(Map<PsiElement, PhpStateArgumentInfo> argumentsInfosMap) {
    // True when at least one argument has no info and is also not literal-like.
    return EntryStream.of(argumentsInfosMap)
      .filterKeyValue((k, v) -> v == null && !isConstantExpression(k)).findAny().isPresent();
  }

  private static boolean isConstantExpression(PsiElement key) {
    // String literals, numbers, constants and class constants count as literal-like arguments.
    return key instanceof StringLiteralExpression ||
           PhpPsiUtil.isOfType(key, PhpElementTypes.NUMBER) ||
           key instanceof ConstantReference ||
           key instanceof ClassConstantReference;
  }

  /**
   * Root of every info chain; all field, array, call and cast chains that have a base end in a
   * variable.
   */
  class PhpVariableStateArgumentInfo implements PhpStateArgumentInfo {
    @NotNull
    @NlsSafe
    private final String myVariableName;

    public PhpVariableStateArgumentInfo(@NotNull @NlsSafe String variableName) {
      myVariableName = variableName;
    }

    @Override
    public @NotNull String getArgumentName() {
      return myVariableName;
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      // Returning itself marks the root of the chain. unwrapBaseInfo stops when getBaseInfo
      // returns the same object.
      return this;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      return Collections.singleton(PhpPreviousDfaAnalyzerProcessor.createVariableNameDependency(myVariableName));
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> getIndirectDependencies(boolean global) {
      // Without a scope holder, only the default array-name dependency applies.
      return getIndirectDependencies(global, null);
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return Variable.class::isInstance;
    }

    public Collection<Function<PhpInstruction, Boolean>> getIndirectDependencies(boolean global, @Nullable PhpScopeHolder scopeHolder) {
      Collection<Function<PhpInstruction, Boolean>> indirectDependencies = PhpStateArgumentInfo.super.getIndirectDependencies(global);
      // Superglobals, and in global mode variables brought in by a global statement in this scope,
      // also depend on every call that may have side effects.
      if (scopeHolder != null &&
          (PhpLangUtil.isSuperGlobal(myVariableName) ||
           (global && ContainerUtil.exists(VariableImpl.collectDeclarationsByScope(scopeHolder, false, myVariableName),
                                           declaration -> ((PhpNamedElement)declaration).getParent() instanceof Global)))) {
        return ContainerUtil.union(indirectDependencies, Collections.singleton(createNonPureFunctionCallDependency(global)));
      }
      return indirectDependencies;
    }

    private static Function<PhpInstruction, Boolean> createNonPureFunctionCallDependency(boolean global) {
      // Matches call instructions whose callee the detector flags for the given mode.
      return i -> i instanceof PhpCallInstruction &&
                  PhpSideEffectDetector.canContainSideEffect(((PhpCallInstruction)i).getFunctionReference(), global);
    }
  }

  class PhpFieldStateArgumentInfo implements PhpStateArgumentInfo {
    private final PhpStateArgumentInfo myBaseInfo;
    private final String myFieldName;

    public PhpFieldStateArgumentInfo(PhpStateArgumentInfo baseInfo, String fieldName) {
      myBaseInfo = baseInfo;
      myFieldName = fieldName;
    }

    @Override
    public @NotNull String getArgumentName() {
      // A base named a and field b give a.b; $a->b->c gives a.b.c.
      return myBaseInfo.getArgumentName() + "." + myFieldName;
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      return myBaseInfo;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // The field depends on its base's direct checkers and on the expand checkers for itself, so
      // a change to the base or to the field invalidates it.
      return StreamEx.of(myBaseInfo.doGetStateDependenciesCheckers(global))
        .append(PhpFunctionStateArgumentInfo.expand(this, global))
        .toList();
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return FieldReference.class::isInstance;
    }
  }

  class PhpArrayStateArgumentInfo implements PhpStateArgumentInfo {
    private final PhpStateArgumentInfo myBaseInfo;
    @Nullable
    private final PsiElement myIndex;

    public PhpArrayStateArgumentInfo(PhpStateArgumentInfo baseInfo, @Nullable PsiElement index) {
      myBaseInfo = baseInfo;
      myIndex = index;
    }

    @Override
    public @NotNull String getArgumentName() {
      // A base named a with index text 0 gives a#0. The index text comes from getValueInfoText,
      // and create guarantees it is non-null whenever an index is stored.
      return myBaseInfo.getArgumentName() + "#" + (myIndex != null ? PhpDfaBasedArrayAnalyzerProcessor.getValueInfoText(myIndex) : "");
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      return myBaseInfo;
    }

    public @Nullable PsiElement getIndex() {
      return myIndex;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Combines the base's checkers, an array-name checker for this element and the index's own
      // checkers. For example, $a[$i] is invalidated when $i changes.
      Set<Function<PhpInstruction, Boolean>> dependencies = ContainerUtil.union(
        myBaseInfo.doGetStateDependenciesCheckers(global),
        Collections.singleton(PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState
                                .createArrayNameDependency(this, getArgumentName(), getElementPredicate(), global)));
      return ContainerUtil.union(dependencies, getIndexDependencies(myIndex, global));
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return ArrayAccessExpression.class::isInstance;
    }

    public static Collection<Function<PhpInstruction, Boolean>> getIndexDependencies(@Nullable PsiElement index, boolean global) {
      // An index that is itself trackable brings its full dependency set.
      PhpStateArgumentInfo indexInfo = tryCreateInfo(index, global);
      if (indexInfo != null) {
        return indexInfo.getStateDependenciesCheckers(global);
      }
      // Otherwise, only variables interpolated into a string index add dependencies; other
      // indexes, such as numbers, add none.
      if (index instanceof StringLiteralExpression) {
        // variables interpolated into the string index
        return PhpPsiUtil.<Variable>getChildren(index, Variable.class::isInstance).stream()
          .map(v -> ObjectUtils.notNull(v.getFirstPsiChild(), v))
          .map(v -> tryCreateInfo(v, global))
          .filter(Objects::nonNull)
          .flatMap(info -> info.getStateDependenciesCheckers(global).stream())
          .collect(Collectors.toList());
      }
      return Collections.emptyList();
    }

    public static @Nullable PhpArrayStateArgumentInfo create(@Nullable PhpStateArgumentInfo baseInfo, PhpPsiElement indexValue) {
      // Returns null when the base is missing, or when an index exists but has no value text.
      if (baseInfo != null && (PhpDfaBasedArrayAnalyzerProcessor.getValueInfoText(indexValue) != null || indexValue == null)) {
        return new PhpArrayStateArgumentInfo(baseInfo, indexValue);
      }
      return null;
    }
  }

  class PhpConstantReferenceArgumentInfo implements PhpStateArgumentInfo {
    private final String mySignature;

    public PhpConstantReferenceArgumentInfo(String signature) {
      mySignature = signature;
    }

    @Override
    public @NotNull String getArgumentName() {
      // The "?" prefix keeps constant keys apart from the keys of other info kinds.
      return "?" + mySignature;
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      return null;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Returning no checkers makes getStateDependenciesCheckers empty, so a tracked constant is
      // never invalidated.
      return Collections.emptyList();
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      // Mirrors the constant condition in tryCreateInfo.
      return argument -> argument instanceof ConstantReference ||
                         argument instanceof ClassConstantReference &&
                         ((ClassConstantReference)argument).getClassReference() instanceof ClassReference;
    }
  }

  class PhpFunctionStateArgumentInfo implements PhpStateArgumentInfo {
    private final String mySignature;
    /**
     * Holds the argument PSI elements themselves; their infos are recreated on demand.
     */
    private final Collection<PsiElement> myInfos;

    public PhpFunctionStateArgumentInfo(String signature, Collection<@NotNull PsiElement> argumentsInfos) {
      mySignature = signature;
      myInfos = argumentsInfos;
    }

    @Override
    public @NotNull String getArgumentName() {
      // A signature S with arguments named x and 1 gives S|x|1, so the same call with different
      // arguments gets a different key.
      return mySignature + "|" + StringUtil.join(myInfos, argument -> getName(argument), "|");
    }

    private static String getName(PsiElement argument) {
      // Uses non-global mode, so a nested call never gets a function info here and is named by its
      // source text instead.
      PhpStateArgumentInfo info = tryCreateInfo(argument, false);
      return info != null ? info.getArgumentName() : argument.getText();
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      return null;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Only arguments that yield an info contribute. With only literal arguments the list is
      // empty, and the call then has no checkers at all.
      return myInfos.stream()
        .map(argument -> tryCreateInfo(argument, global))
        .filter(Objects::nonNull)
        .flatMap(info -> StreamEx.<Function<PhpInstruction, Boolean>>of(info.doGetStateDependenciesCheckers(global)).append(expand(info, global)))
        .collect(Collectors.toList());
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return FunctionReference.class::isInstance;
    }

    /**
     * Produces a field-name checker on the base and an array-name checker on the info. If the root
     * of the chain is $this, it adds the hierarchy call checker as well.
     */
    public static StreamEx<Function<PhpInstruction, Boolean>> expand(PhpStateArgumentInfo info, boolean global) {
      PhpStateArgumentInfo baseInfo = info.getBaseInfo();
      StreamEx<Function<PhpInstruction, Boolean>> checkers = StreamEx.of(
        PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createFieldNameDependency(baseInfo, info.getArgumentName(), global),
        PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createArrayNameDependency(info, info.getArgumentName(), info.getElementPredicate(), global));
      PhpStateArgumentInfo unwrappedBaseInfo = unwrapBaseInfo(baseInfo);
      if (unwrappedBaseInfo instanceof PhpVariableStateArgumentInfo && PhpLangUtil.isThisReference(unwrappedBaseInfo.getArgumentName())) {
        return checkers.append(getCallDependencyChecker(global));
      }
      return checkers;
    }

    @NotNull
    public static Function<PhpInstruction, Boolean> getCallDependencyChecker(boolean global) {
      // Only method calls that pass the hierarchy test count; every other instruction gives false.
      Function<PhpInstruction, Boolean> function = i -> {
        if (i instanceof PhpCallInstruction) {
          FunctionReference reference = ((PhpCallInstruction)i).getFunctionReference();
          if (reference instanceof MethodReference && isMethodCallFromHierarchyWithSideEffects((MethodReference)reference, global)) {
            return true;
          }
        }
        return false;
      };
      return function;
    }

    private static boolean isMethodCallFromHierarchyWithSideEffects(MethodReference reference, boolean global) {
      // Only Name::m() calls written inside a class qualify. Outside global mode any such call
      // counts; in global mode it must also possibly have side effects and resolve into the class
      // hierarchy.
      if (reference.isStatic() && reference.getClassReference() instanceof ClassReference) {
        PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(reference, PhpClass.class::isInstance);
        if (phpClass == null) return false;
        return !global || PhpSideEffectDetector.canContainSideEffect(reference) && isResolvedMethodInsideHierarchy(reference, phpClass);
      }
      return false;
    }

    private static boolean isResolvedMethodInsideHierarchy(MethodReference reference, PhpClass phpClass) {
      // True if any resolved target is a non-static method of the enclosing class, of one of its
      // superclasses or of one of its subclasses.
      return ContainerUtil.exists(reference.multiResolveStrict(Method.class), method -> {
        PhpClass superClass = method.getContainingClass();
        return !method.isStatic() && superClass != null &&
               (superClass == phpClass ||
                PhpClassHierarchyUtils.isSuperClass(superClass, phpClass, true) ||
                PhpClassHierarchyUtils.isSuperClass(phpClass, superClass, true));
      });
    }

    private static @Nullable PhpStateArgumentInfo unwrapBaseInfo(PhpStateArgumentInfo baseInfo) {
      // Walks the base chain until it runs out or reaches a self-referencing variable. For
      // $this->a->b the walk goes from field a to variable this and returns that variable; a chain
      // without a variable root returns null.
      while (baseInfo != null) {
        PhpStateArgumentInfo oldInfo = baseInfo;
        baseInfo = baseInfo.getBaseInfo();
        if (oldInfo == baseInfo) break;
      }
      return baseInfo;
    }

    public String getSignature() {
      return mySignature;
    }
  }

  class PhpMethodStateArgumentInfo extends PhpFunctionStateArgumentInfo {
    /**
     * The receiver's info, which also serves as this call's base info.
     */
    private final PhpStateArgumentInfo myClassArgumentIfo;

    public PhpMethodStateArgumentInfo(String signature, PhpStateArgumentInfo classArgumentIfo, Collection<PsiElement> argumentsInfos) {
      super(signature, argumentsInfos);
      myClassArgumentIfo = classArgumentIfo;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Adds the receiver's own checkers, the expand checkers for this call and a field-name
      // checker on the receiver with no field name, on top of the argument checkers.
      return StreamEx.of(super.doGetStateDependenciesCheckers(global))
        .append(myClassArgumentIfo.doGetStateDependenciesCheckers(global))
        .append(expand(this, global))
        .append(PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createFieldNameDependency(getBaseInfo(), null, global))
        .toList();
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      return myClassArgumentIfo;
    }

    @Override
    public @NotNull String getArgumentName() {
      // The receiver key is prefixed, so the same method on different receivers gets different
      // keys.
      return myClassArgumentIfo.getArgumentName() + "|" + super.getArgumentName();
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return MethodReference.class::isInstance;
    }
  }

  class PhpTypeCastArgumentInfo implements PhpStateArgumentInfo {
    private final IElementType myTokenType;
    private final PhpStateArgumentInfo myValueInfo;

    public PhpTypeCastArgumentInfo(IElementType tokenType, PhpStateArgumentInfo valueInfo) {
      myTokenType = tokenType;
      myValueInfo = valueInfo;
    }

    @Override
    public @NotNull String getArgumentName() {
      // The cast token's debug name is prefixed, so (int)$a and (string)$a get different keys.
      return myTokenType.getDebugName() + "|" + myValueInfo.getArgumentName();
    }

    @Override
    public @Nullable PhpStateArgumentInfo getBaseInfo() {
      // Uses the value's base rather than the value itself; for (int)$a the variable returns
      // itself.
      return myValueInfo.getBaseInfo();
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Dependencies are those of the cast value; the cast changes only the key.
      return myValueInfo.doGetStateDependenciesCheckers(global);
    }

    @Override
    public Predicate<PsiElement> getElementPredicate() {
      return UnaryExpression.class::isInstance;
    }
  }

  class PhpDynamicFieldStateArgumentInfo extends PhpFieldStateArgumentInfo {
    @NotNull
    private final PhpVariableStateArgumentInfo myDynamicVariableNameNode;

    public PhpDynamicFieldStateArgumentInfo(PhpStateArgumentInfo baseInfo, PhpVariableStateArgumentInfo dynamicVariableNameNode) {
      // The field name is "$" followed by the name variable's name. For $obj->$p the key is the
      // receiver's name, a dot and $p.
      super(baseInfo, "$" + dynamicVariableNameNode.getArgumentName());
      myDynamicVariableNameNode = dynamicVariableNameNode;
    }

    @Override
    public Collection<Function<PhpInstruction, Boolean>> doGetStateDependenciesCheckers(boolean global) {
      // Adds the dependencies of the name variable, so reassigning it invalidates the field.
      return ContainerUtil.union(super.doGetStateDependenciesCheckers(global), getDynamicVariableNameNodeDependencies(global));
    }

    @NotNull
    private List<Function<PhpInstruction, Boolean>> getDynamicVariableNameNodeDependencies(boolean global) {
      // Combines the expand checkers for this field, the direct checkers of the name variable and
      // a field-name checker on the receiver with no field name.
      List<Function<PhpInstruction, Boolean>> list = PhpFunctionStateArgumentInfo.expand(this, global)
        .append(myDynamicVariableNameNode.doGetStateDependenciesCheckers(global))
        .append(PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState.createFieldNameDependency(getBaseInfo(), null, global))
        .toList();
      return list;
    }
  }
}
