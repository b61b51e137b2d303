/*
 * PSI node for a PHP function call that works out what is being called, either by the written name
 * or, when there is no name, from the callee expression. For a named call, resolveLocal looks in
 * the containing file's top-level definitions. resolveGlobal then takes those results: a matching
 * use alias redirects the name and namespace, and when no local Function is found it falls back to
 * the project index filtered by namespace. For a nameless call, candidates come from closures
 * assigned to a variable, closure literals, or __invoke methods of the callee's type. The static
 * helpers take any PhpReference, not just this class.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpReferenceContributor;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpPotentialGlobalEntryTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionReferenceImpl extends PhpReferenceImpl implements FunctionReference {

  public FunctionReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpFunctionCall(this);
  }

  @Override
  @Nullable
  public ParameterList getParameterList() {
    // Returns the first direct ParameterList child, or null when the call has none.
    return PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    final ParameterList parameterList = getParameterList();
    // A call without a parameter list yields an empty array rather than null.
    PsiElement[] result = parameterList != null ? parameterList.getParameters() : PsiElement.EMPTY_ARRAY;
    return result;
  }
  @Override
  @Nullable
  public String getName() {
    // a string literal in place of the name gives the name
    final PhpPsiElement child = getFirstPsiChild();
    // For a callee written as a string literal such as 'foo', getContents returns foo without the
    // quotes.
    if (child instanceof StringLiteralExpression) {
      return ((StringLiteralExpression)child).getContents();
    }

    return super.getName();
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    // The incompleteCode flag has no effect here.
    return resolveGlobal(this);
  }

  @NotNull
  static Collection<? extends PhpNamedElement> resolveGlobal(@NotNull PhpReference functionReference) {
    // Local Function candidates are kept as they are, while a local PhpUse only redirects the name
    // and namespace used for the index lookup.
    final Collection<? extends PhpNamedElement> locals = functionReference.resolveLocal();

    String refName = functionReference.getName();
    String refNs = functionReference.getNamespaceName();
    boolean fallback = allowGlobal(functionReference);

    final Set<PhpNamedElement> result = new HashSet<>();

    for (PhpNamedElement item : locals) {
      if (item instanceof PhpUse) {
        PhpUse use = (PhpUse)item;
        PhpReference target = use.getTargetReference();
        if (target != null) {
          // If several aliases have targets, the last one in iteration order sets refName and
          // refNs.
          refName = target.getName();
          refNs = target.getNamespaceName();
          // After an alias redirects the name, the namespace filter no longer gets the global
          // fallback.
          fallback = false;
        }
      }
      else if (item instanceof Function) {
        result.add(item);
      }
    }

    // Local Function definitions shadow the index, which is only consulted when none were found.
    if (result.size() == 0) {
      // An empty name means the callee is an expression such as a variable, a new expression or a
      // closure.
      if (StringUtil.isNotEmpty(refName)) {
        PhpIndex index = PhpIndex.getInstance(functionReference.getProject());
        Collection<Function> functions = index.getFunctionsByName(refName);

        Collection<Function> matchedFunctions = index.filterByNamespace(
          functions, refNs, fallback
        );

        result.addAll(matchedFunctions);
      } else {
        // look for and add __invoke methods
        PhpReference reference = getReference(unparenthesize(functionReference.getFirstPsiChild()));

        if (reference != null) {
          PhpIndex index = PhpIndex.getInstance(functionReference.getProject());
          // Each global type string is looked up as an FQN, and classes whose __invoke lives in
          // the class PhpLangUtil.isObject recognises are skipped.
          for (String type : reference.getGlobalType().getTypes()) {
            for (PhpClass phpClass : index.getAnyByFQN(type)) {
              Method invoke = phpClass.findMethodByName("__invoke");
              if (invoke != null) {
                PhpClass containingClass = invoke.getContainingClass();
                if (containingClass != null && !PhpLangUtil.isObject(containingClass)) {
                  result.add(invoke);
                }
              }
            }
          }
        }
      }
    }

    return extendedResolve2(functionReference, result);
  }

  @Override
  @NotNull
  public Collection<String> getSignatureParts() {
    String name = getName();
    if (StringUtil.isNotEmpty(name)) {
      // The signature is built from getFQN, which prefers a single local definition's FQN.
      String fqn = PhpTypeSignatureKey.FUNCTION.sign(getFQN());

      // A name written with no namespace prefix, outside the root namespace, is wrapped in the
      // potential-global key. This matches PHP, where an unqualified call may resolve to either
      // the namespaced function or the global one.
      if (getImmediateNamespaceName().isEmpty() && !"\\".equals(getNamespaceName())) {
        return Collections.singletonList(PhpPotentialGlobalEntryTP.TYPE_KEY.sign(fqn));
      }
      return Collections.singletonList(fqn);
    }
    PhpPsiElement firstPsiChild = getFirstPsiChild();
    // An array callable such as [$obj, 'run'](...) is signed as the method run on each type of
    // $obj.
    if (firstPsiChild instanceof ArrayCreationExpression) {
      PhpCallbackReferenceBase.PhpClassMemberCallbackReference classCallableRef = PhpReferenceContributor.getCallbackRefFromArray((ArrayCreationExpression)firstPsiChild);
      if (classCallableRef != null) {
        return getSignature(classCallableRef.getClassRef(), classCallableRef.getValue());
      }
    }
    // Otherwise the callee expression's type is signed as that type's __invoke method.
    PhpReference reference = getReference(unparenthesize(getFirstPsiChild()));
    if (reference != null) {
        return getSignature(reference, "__invoke");
    }
    return Collections.emptyList();
  }


  /**
   * Builds one METHOD signature per non-primitive type of classRef. For example, type \Foo with
   * value bar gives METHOD.sign(CLASS.signIfUnsigned("\Foo") + ".bar"). Primitive types that
   * cannot be extended are dropped, so the result may be empty.
   */
  @NotNull
  private static Collection<String> getSignature(PsiElement classRef, String value) {
    Collection<String> res = new ArrayList<>();
    for (String refType : new PhpType().add(classRef).getTypes()) {
      if (PhpType.isNotExtendablePrimitiveType(refType)) continue;
      res.add(PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.signIfUnsigned(refType) + "." + value));
    }
    return res;
  }

  @Override
  @NotNull
  public PhpType resolveLocalType() {
    Collection<? extends PhpNamedElement> callableCandidates = resolveLocal();
    Collection<PhpNamedElement> nonRecursiveTargets = getNonRecursiveTargets(this, callableCandidates);

    // Recursive candidates contribute only their declared and doc types. Only non-recursive
    // candidates go to local type inference.
    PhpType resType = getTypeFromRecursiveTargets(callableCandidates, nonRecursiveTargets);

    PhpType type = resType.add(PhpCodeInsightUtil.getLocalType(this, nonRecursiveTargets));
    return type;
  }

  /**
   * Takes the candidates missing from nonRecursiveTargets, meaning the self-calls, and adds their
   * declared and doc types. This types a function calling itself from its declaration instead of
   * from inference over its own body.
   */
  public static @NotNull PhpType getTypeFromRecursiveTargets(Collection<? extends PhpNamedElement> callableCandidates,
                                                             Collection<PhpNamedElement> nonRecursiveTargets) {
    PhpType resType = new PhpType();
    callableCandidates.stream()
      .filter(t -> !nonRecursiveTargets.contains(t))
      .map(t -> new PhpType().add(t.getDeclaredType()).add(t.getDocType()))
      .forEach(resType::add);

    PhpType type = resType;
    return type;
  }

  public static @NotNull Collection<PhpNamedElement> getNonRecursiveTargets(PhpReference functionReference,
                                                                            Collection<? extends PhpNamedElement> callableCandidates) {
    Collection<PhpNamedElement> result = new HashSet<>();
    for (PhpNamedElement callableCandidate : callableCandidates) {
      // A candidate is dropped when it is a Function with the same name that contains the
      // reference, as in function f() { return f(); }.
      if (callableCandidate instanceof Function &&
          PhpLangUtil.equalsFunctionNames(functionReference.getName(), callableCandidate.getName()) &&
          PsiTreeUtil.isAncestor(callableCandidate, functionReference, false)) continue; //exclude recursion
      result.add(callableCandidate);
    }
    return result;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    Set<PhpNamedElement> result = new HashSet<>();
    final String fname = getName();
    // anonymous functions and such
    if (StringUtil.isEmpty(fname)) {
      PhpPsiElement function = unparenthesize(getFirstPsiChild());
      PhpReference reference = getReference(function);

      if (reference != null) {
        // $$fn ( 1, 2, 3 ); will execute __invoke method in class which hold name of function
        if (reference instanceof Variable) {
          // A variable callee may hold closures, so assignments to that variable are traced as
          // well as its type's __invoke.
          addAssignedClosures((Variable)reference, result);
        }
        addResolvedInvokeMethods(reference, result);
      } else {
        // add closure
        if (PhpPsiUtil.isOfType(function, PhpElementTypes.CLOSURE)) {
          // A directly invoked closure literal, such as (function() {})(), contributes the
          // function element that is the closure node's first PSI child.
          result.add((PhpNamedElement) function.getFirstPsiChild());
        }
      }
    } else {
      // add definitions
      addLocalDefinitions(this, result);
    }
    return result;
  }

  static void addLocalDefinitions(@NotNull PhpReference funRef, Set<PhpNamedElement> result) {
    String name = funRef.getName();

    String immediateNS = funRef.getImmediateNamespaceName();

    // this is a full name
    boolean skipUses =
      (immediateNS.length() > 0 && immediateNS.charAt(0) == '\\') ||
      PhpPsiUtil.getParentByCondition(funRef, false, PhpUse.INSTANCEOF) != null &&
      PhpPsiUtil.getParentByCondition(funRef, true, PhpClass.INSTANCEOF) == null;

    PsiFile psiFile = funRef.getContainingFile();
    if (psiFile instanceof PhpFile) {
      PhpFile file = (PhpFile)psiFile;
      MultiMap<String,PhpNamedElement> idx = file.getTopLevelDefs();
      // The namespace name is concatenated directly, so it carries its trailing separator; the
      // root fallback below builds "\\" + name the same way.
      String fqn = funRef.getNamespaceName() + name;
      Collection<PhpNamedElement> its = idx.get(fqn);
      // fall back to the global namespace for unqualified names
      if (immediateNS.isEmpty() && its.isEmpty()) {
        its = idx.get("\\" + name);
      }
      for (PhpNamedElement it : its) {
        if (it instanceof Function) {
          result.add(it);
        } else if (it instanceof PhpUse && !skipUses && PhpUseImpl.isOfFunction((PhpUse) it) && immediateNS.isEmpty()) {
          // do not support such aliases as: use \Pack; function foo() { echo Pack\bar(); }
          result.add(it);
        }
      }
    }
  }

  private void addResolvedInvokeMethods(PhpReference reference, Set<PhpNamedElement> result) {
    PsiFile psiFile = getContainingFile();
    if (psiFile instanceof PhpFile) {
      PhpFile file = (PhpFile)psiFile;
      MultiMap<String, PhpNamedElement> idx = file.getTopLevelDefs();

      // Only classes defined at the top level of this file are checked. findOwnMethodByName is
      // used, so an inherited __invoke is not found here, unlike in resolveGlobal.
      for (String typeName : reference.resolveLocalType().getTypes()) {
        for (PhpNamedElement def : idx.get(typeName)) {
          if (def instanceof PhpClass) {
            Method invoke = ((PhpClass)def).findOwnMethodByName("__invoke");
            if (invoke != null) {
              result.add(invoke);
            }
          }
        }
      }
    }
  }

  public static void addAssignedClosures(@NotNull Variable reference, Set<? super PhpNamedElement> result) {
    // The search starts in the scope holder that encloses the variable.
    addAssignedClosures(reference, result, PhpPsiUtil.getScopeHolder(reference));
  }

  /**
   * Returns something only when the assignment's target is this exact reference. A closure value
   * yields its function element, while a call value such as $a() yields whatever that call
   * resolves to locally.
   */
  private static Collection<? extends PhpNamedElement> getAssignedClosures(PsiElement reference, @NotNull AssignmentExpression assignmentExpression) {
    // $a = function() {
    //     return function(){
    //         echo 1;
    //     };
    // };
    //
    // $b = $a();
    if (assignmentExpression.getVariable() == reference) {
      PhpPsiElement value = assignmentExpression.getValue();
      if (PhpPsiUtil.isOfType(value, PhpElementTypes.CLOSURE)) {
        return value.getFirstPsiChild() != null ? List.of((PhpNamedElement)value.getFirstPsiChild()) : Collections.emptyList();
      } else if (value instanceof PhpCallableFunction) {
        return ((PhpCallableFunction)value).resolveLocal();
      }
    }
    return Collections.emptyList();
  }

  private static void addAssignedClosures(Variable reference, Set<? super PhpNamedElement> result, @Nullable PhpScopeHolder scopeHolder) {
    // Walks control flow backwards from the variable's access instruction. The first write to the
    // same variable name that sits inside an assignment stops the walk.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstructionInScopeHolder(scopeHolder, reference, PhpAccessVariableInstruction.class);
    Ref<Boolean> processedAssignment = new Ref<>(Boolean.FALSE);

    String variableName = reference.getName();
    if (instruction != null) {
      PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName) && instruction.getAccess().isWrite()) {
              // The nearest enclosing assignment is searched for, stopping at the statement
              // boundary. A write that is not part of an assignment lets the walk continue.
              AssignmentExpression ae = PhpPsiUtil.getParentByCondition(instruction.getAnchor(), true, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
              if (ae != null) {
                result.addAll(getAssignedClosures(instruction.getAnchor(), ae));
                processedAssignment.set(Boolean.TRUE);
                return false;
              }
            }
            return true;
          }
        }
      );
    }

    // If no assignment was found in this scope and the scope is a closure, the same-named variable
    // in getUsedVariables is traced in the parent scope, recursively.
    if (!processedAssignment.get()) {
      Function function = ObjectUtils.tryCast(scopeHolder, Function.class);
      if (function != null && function.isClosure()) {
        PhpScopeHolder parentScope = (PhpScopeHolder)PhpPsiUtil.getParentByCondition(function, PhpScopeHolder.INSTANCE_OF);
        boolean isAutoRef = FunctionImpl.isShortArrowFunction(function);
        Variable variable = ContainerUtil.find(PhpControlFlowBuilder.getUsedVariables(function, parentScope),
          candidate -> (isAutoRef || candidate != reference) && PhpLangUtil.equalsVariableNames(candidate.getName(), variableName));
        if (variable != null) {
          addAssignedClosures(variable, result, parentScope);
        }
      }
    }
  }

  @Nullable
  static PhpReference getReference(PhpPsiElement function) {
    if (function instanceof NewExpression) {
      // For a new expression the class reference is used, so its type selects the __invoke method.
      return ((NewExpression)function).getClassReference();
    }
    return ObjectUtils.tryCast(function, PhpReference.class);
  }

  static PhpPsiElement unparenthesize(PhpPsiElement maybeClosure) {
    if (maybeClosure instanceof ParenthesizedExpression) {
      // Removes one level of parentheses only.
      return ((ParenthesizedExpression)maybeClosure).extract();
    }
    return maybeClosure;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return isReferenceTo(this, element);
  }

  static boolean isReferenceTo(@NotNull PhpReference source, @NotNull PsiElement target) {
    if (target instanceof Function || target instanceof PhpUse) {
      // An FQN match with a function is accepted without resolving. Otherwise the target must be
      // one of the valid multiResolve results, by identity.
      if (target instanceof Function && PhpLangUtil.equalsFunctionNames(source.getFQN(), ((Function) target).getFQN())) {
        return true;
      } else {
        ResolveResult[] resolveResults = source.multiResolve(false);

        for (ResolveResult result : resolveResults) {
          if (result.isValidResult() && result.getElement() == target) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  @Nullable
  public String getFQN() {
    return getFunctionReferenceFqn(this);
  }

  @NotNull
  static String getFunctionReferenceFqn(PhpReference reference) {
    Collection<? extends PhpNamedElement> elements = reference.resolveLocal();

    // Exactly one local candidate supplies its own FQN. Zero or several fall back to getFqn on the
    // reference.
    if (elements.size() == 1) {
      return ContainerUtil.getFirstItem(elements).getFQN();
    }

    return getFqn(reference);
  }

  @Nullable
  public static Function resolveFunction(PhpReference reference) {
    // Returns the first Function among the resolve results, or null if there is none.
    return StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Function.class).findFirst().orElse(null);
  }
}
