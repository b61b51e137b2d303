package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpMockeryInvalidMockingMethodInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  private void reportAbstractMethodCalls(PhpReference reference, PhpExpression classReference, PsiElement resolvedElement) {
    // Only calls made through a named class (such as parent::foo()) can hit an abstract body;
    // names inside trait use rules are not calls.
    if (!(classReference instanceof ClassReference) || reference.getParent() instanceof PhpTraitUseRule) {
      return;
    }
    Method containingMethod = PhpPsiUtil.getParentByCondition(reference, true, Method.INSTANCEOF, PhpNamespace.INSTANCEOF);
    Collection<PsiElement> results = ContainerUtil.map(reference.multiResolve(false), r -> r.getElement());
    // Reported only when every resolved target is an abstract method that qualifies; a single
    // concrete or unqualified candidate suppresses the error, and an empty result reports nothing.
    if (!results.isEmpty() && ContainerUtil.and(results, r -> isAvailableForCallAbstractMethodInsideHierarchy((ClassReference)classReference, r, containingMethod))) {
      PhpClass resolvedMethodContainingClass = resolvedElement instanceof Method ? ((Method)resolvedElement).getContainingClass() : null;
      if (resolvedMethodContainingClass != null) {
        createErrorAnnotation(holder, reference, PhpBundle
          .message("cannot.call.abstract.method.0.1", resolvedMethodContainingClass.getName(), ((Method)resolvedElement).getName()));
      }
    }
  }

  private void highlightMethodReference(@NotNull PhpReference reference, @Nullable PsiElement resolvedElement) {
    // Methods declared only in doc comments are magic members and get their own highlighting.
    if (resolvedElement instanceof PhpDocPsiElement) {
      highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
    }
    else {
      PhpBaseMemberReference baseMemberReference = ObjectUtils.tryCast(reference, PhpBaseMemberReference.class);
      boolean isStatic = baseMemberReference != null && baseMemberReference.isStatic();

      highlightInfo(reference.getNameNode(),
                    isStatic ? PhpHighlightingData.STATIC_METHOD_CALL :
                    getInstanceMethodHighlightingData(ObjectUtils.tryCast(resolvedElement, Method.class)));
    }
  }

  private static boolean isAvailableForCallAbstractMethodInsideHierarchy(ClassReference classReference,
                                                                         PsiElement r, Method containingMethod) {
    if (!(r instanceof Method) || !((Method)r).isAbstract()) {
      return false;
    }
    PhpClass containingClass = ((Method)r).getContainingClass();
    if (containingClass != null) {
      // Abstract trait methods are implemented by the using class, so calls to them are not
      // reported.
      if (containingClass.isTrait()) {
        return false;
      }

      if (PhpLangUtil.isClassNameSpecial(classReference.getName())) {
        // abstract methods may be called through special class names from non-static methods of abstract subclasses
        if (containingMethod != null && !containingMethod.isStatic()) {
          PhpClass referenceContainingClass = containingMethod.getContainingClass();
          // From an instance method of an abstract subclass, a call through self, static or parent
          // may reach an implementation supplied by a concrete descendant.
          if (PhpClassHierarchyUtils.isSuperClass(containingClass, referenceContainingClass, false, false) && referenceContainingClass.isAbstract()) {
            return false;
          }
        }
      }
    }

    return isInsideClassHierarchyWithoutMixins(classReference, (Method)r);
  }

  /**
   * True only if the method is found among the methods of one of the referenced classes without
   * mixins; e.g. an abstract method declared only in an unrelated class gives false.
   */
  private static boolean isInsideClassHierarchyWithoutMixins(ClassReference classReference, Method method) {
    Ref<Boolean> res = new Ref<>(false);
    for (PhpClass phpClass : classReference.multiResolveStrict(PhpClass.class)) {
      // Stops scanning further candidate classes once a match has been found.
      if (res.get())
        break;

      PhpClassHierarchyUtils.processMethods(phpClass, phpClass, (member, subClass, baseClass) -> {
        if (member == method) {
          res.set(true);
          // Returning false ends the hierarchy walk early after the match.
          return false;
        }
        return true;
      }, false, false);
    }
    return res.get();
  }

  private void checkCorrectNullsafeDereferencing(MemberReference reference) {
    // A `??` token directly after the object expression means `?->` was mistyped, so it is flagged
    // with a quick fix that replaces it with a question mark.
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference.getClassReference(), true);
    if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opCOALESCE)) {
      createErrorAnnotation(holder, sibling, PhpBundle.message("incorrect.null.safe.operator"), PhpReplaceWithQuestionQuickFix.INSTANCE);
    }
  }

  private static TextAttributesKey getInstanceMethodHighlightingData(@Nullable Method method) {
    // An unresolved method is highlighted as a public instance call.
    PhpModifier.Access access = method != null ? method.getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL;
      default:
        return PhpHighlightingData.INSTANCE_METHOD_CALL;
    }
  }

  private void checkAccessModifiers(PhpReference reference) {
    if (reference instanceof PhpBaseMemberReference) {
      checkAccessModifiers((PhpBaseMemberReference)reference);
    }
  }

  @NotNull
  private static PhpResolvedElementAccessDescriptor resolveAccess(@NotNull PhpBaseMemberReference reference, PhpClassMember resolvedMember) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) {
      return PhpResolvedElementAccessDescriptor.PUBLIC;
    }
    PhpClass declaringClass = resolvedMember.getContainingClass();
    PhpModifier.Access access = resolvedMember.getModifier().getAccess();

    Collection<PhpClass> current = resolveCurrentScope(reference, access);
    PhpModifier.Access accessibleInContextAccess = getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, current);

    // Only members stricter than what the context allows get a descriptor; everything else returns
    // PUBLIC and is never annotated.
    if (accessibleInContextAccess.isWeakerThan(access)) {
      String magicName = null;
      // The magic method checked depends on the access kind: __call or __callStatic for calls,
      // __set or __get for field writes and reads; other references have none.
      if (reference instanceof MethodReference || reference instanceof PhpCallableMethod) {
        magicName = reference.isStatic() ? "__callStatic" : "__call";
      }
      else if (reference instanceof FieldReference) {
        magicName = ((FieldReference)reference).isWriteAccess() ? "__set" : "__get";
      }

      boolean hasMagic = declaringClass != null && PhpCodeInsightUtil.hasMagicMethod(declaringClass.getType(), PhpIndex.getInstance(resolvedMember.getProject()), magicName);

      // The declaring class is checked first; the scope classes are consulted only when it has no
      // magic method.
      if (!hasMagic && !current.isEmpty()) {
        String finalMagicName = magicName;
        hasMagic = ContainerUtil.exists(current, c -> hasMagic(reference, resolvedMember, classReference, c, finalMagicName));
      }

      // This check runs after the magic lookup but before the descriptor is built, so a $this
      // member missing from the naive $this type returns PUBLIC even when a magic method was
      // found.
      if (PhpLangUtil.isThisReference(classReference) && !foundInNativeInferredType(reference, resolvedMember)) {
        // a $this member that is not found through the naive $this type is not reported here
        return PhpResolvedElementAccessDescriptor.PUBLIC;
      }

      return new PhpResolvedElementAccessDescriptor(access, accessibleInContextAccess, hasMagic ? magicName : null);
    }
    return PhpResolvedElementAccessDescriptor.PUBLIC;
  }

  private void checkAccessModifiers(@NotNull PhpBaseMemberReference reference) {
    ASTNode nameNode = reference.getNameNode();
    // Empty or missing names occur in incomplete code and give nothing to resolve or highlight.
    if (nameNode == null || nameNode.getTextLength() == 0) {
      return;
    }
    Collection<PhpClassMember> resolvedMembers = reference.multiResolveStrict(PhpClassMember.class);

    // With several resolved members, the result with the highest access level wins, so one private
    // candidate is reported even if another candidate is public.
    PhpResolvedElementAccessDescriptor resolvedAccess = resolvedMembers.stream()
      .map(e -> resolveAccess(reference, e))
      .max(Comparator.comparingInt((PhpResolvedElementAccessDescriptor e) -> e.myResolvedElementAccess.getLevel()))
      .orElse(null);

    if (resolvedAccess != null && !resolvedAccess.myResolvedElementAccess.isPublic()) {
      // If a magic method can take the call, the inaccessible member is only a weak warning, since
      // the call may still succeed at run time.
      if (resolvedAccess.myResolvedClassMagicMethodName != null) {
        holder.newAnnotation(
            HighlightSeverity.WEAK_WARNING,
            PhpBundle.message("member.has.0.access.but.class.has.magic.method.1", resolvedAccess.myResolvedElementAccess, resolvedAccess.myResolvedClassMagicMethodName)
          )
          .range(nameNode)
          .create();
      } else if (!isMockeryReferenceWithAllowProtectedCall(reference, resolvedMembers, resolvedAccess)) {
        holder.newAnnotation(
            HighlightSeverity.ERROR,
            PhpBundle.message("member.has.0.access", resolvedAccess.myResolvedElementAccess)
          )
          .range(nameNode)
          .withFix(new PhpAdjustMemberAccessFix(reference, resolvedAccess.myAccessibleInContextAccess))
          .create();
      }
    }
  }

  private static boolean isMockeryReferenceWithAllowProtectedCall(@NotNull PhpBaseMemberReference reference,
                                                                  Collection<PhpClassMember> resolvedMembers,
                                                                  PhpResolvedElementAccessDescriptor resolvedAccess) {
    return reference instanceof MethodReference &&
           resolvedAccess.myResolvedElementAccess.isProtected() &&
           ContainerUtil.exists(resolvedMembers, m -> "mockery".equalsIgnoreCase(m.getContainingClass().getName())) &&
           PhpMockeryInvalidMockingMethodInspection.isInitialisedLocallyWithAllowingProtectedCall(reference, new Ref<>(false));
  }

  private static boolean foundInNativeInferredType(PhpBaseMemberReference reference,
                                                   PsiElement resolvedElement) {
    return reference.resolveGlobal(NAIVE_THIS_TYPE_PROVIDER).contains(resolvedElement);
  }

  /**
   * Computes actual element access level depending on the current scope context, so it might return protected/private on public members.
   */
  @NotNull
  public static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull PhpReference reference,
                                                                                  @Nullable PhpClass declaringClass,
                                                                                  @NotNull Collection<PhpClass> currentClasses) {
    // Among several bound scope classes the lowest access level is taken; with no current class
    // the member is treated as fully accessible (PUBLIC).
    return currentClasses.stream()
      .map(c -> getStrictestAccessibleInContextReferenceAccess(declaringClass, c, reference.getName()))
      .min(Comparator.comparingInt(PhpModifier.Access::getLevel))
      .orElse(PhpModifier.Access.PUBLIC);
  }

  private static boolean hasMagic(PhpBaseMemberReference reference,
                                  PsiElement resolvedElement,
                                  PhpExpression classReference,
                                  PhpClass current,
                                  String magicName) {
    String classReferenceName = classReference.getName();
    // Only $this or a reference naming the current class itself can reach a magic method of the
    // current scope class.
    if (!PhpLangUtil.isThisReference(classReferenceName) && !PhpLangUtil.equalsClassNames(classReferenceName, current.getNameCS())) {
      return false;
    }

    Method currentMethod = PsiTreeUtil.getParentOfType(reference, Method.class);
    // Inside the magic method itself, an access to an inaccessible member does not fall back to
    // that same magic method, so it counts as not magic.
    if (currentMethod != null && PhpLangUtil.equalsMethodNames(magicName, currentMethod.getNameCS())) {
      return false;
    }

    return PhpCodeInsightUtil.hasMagicMethod(current.getType(), PhpIndex.getInstance(resolvedElement.getProject()), magicName);
  }

  /**
   * Evaluates actual class scope context for the given reference.
   * If the reference is inside a closure, the current scope is the class bound to the closure, if any.
   */
  @NotNull
  public static Collection<PhpClass> resolveCurrentScope(PhpReference reference, PhpModifier.Access access) {
    com.jetbrains.php.lang.psi.elements.Function parentFunction =
      PhpPsiUtil.getParentByCondition(reference, com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
    if (parentFunction != null && parentFunction.isClosure()) {
      PhpIndex index = PhpIndex.getInstance(reference.getProject());

      Set<PhpClass> classes =
        getClosureBoundType(parentFunction, true).global(reference.getProject()).filterPrimitives().getTypes().stream()
          .flatMap(s -> index.getAnyByFQN(s).stream())
          .collect(Collectors.toSet());

      // Closure-bound classes, when any resolve, replace the lexically containing class as the
      // scope.
      List<PhpClass> closureBoundClasses = (List<PhpClass>)PhpReferenceImpl.extendedResolve2(reference, classes);

      if (!closureBoundClasses.isEmpty()) {
        return closureBoundClasses;
      }
    }

    PhpClass current = PhpClassImpl.getContainingClass(reference);
    // The $this fallback is used only for non-public members, since a public member needs no scope
    // to be accessible.
    if (current == null && access != PhpModifier.Access.PUBLIC) {
      // outside of a class, non-public members are checked against the class of $this
      current = resolveThis(reference);
    }

    return current != null ? Collections.singleton(current) : Collections.emptyList();
  }

  /**
   * Evaluates a bound type for the closure element through bindTo/bind.
   */
  @NotNull
  public static PhpType getClosureBoundType(com.jetbrains.php.lang.psi.elements.Function function, boolean searchForScope) {
    PsiElement expression = function.getParent();
    // Only closures used directly as an expression can be rebound: passed as a call argument, or
    // assigned to a variable whose later uses are followed.
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.CLOSURE)) {
      PsiElement parent = expression.getParent();
      if (parent instanceof ParameterList) {
        return getReboundScopeType((MethodReference)PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance),
                                   expression, searchForScope);
      }
      else if (parent instanceof AssignmentExpression) {
        PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
        // The closure must be the assigned value, not the target, for the variable's later uses to
        // describe it.
        if (((AssignmentExpression)parent).getValue() == expression && variable instanceof Variable) {
          return getClosureBoundClassesFromVariableUsage((Variable)variable, searchForScope);
        }
      }
    }

    return PhpType.EMPTY;
  }

  @NotNull
  private static PhpType getClosureBoundClassesFromVariableUsage(Variable variable, boolean searchForScope) {
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction == null) {
      return PhpType.EMPTY;
    }
    CharSequence variableName = instruction.getVariableName();

    PhpType res = new PhpType();

    // Walks control flow forward from the assignment, collecting bound types from each bind/bindTo
    // use of the same variable.
    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
          return true;
        }
        // A later write to the variable replaces the closure, so the walk stops there and that
        // path contributes no bound type.
        if (instruction.getAccess().isWrite()) {
          return false; // finish processing instructions and do not contribute
        }

        PsiElement parent = instruction.getAnchor().getParent();
        if (parent instanceof ParameterList) {
          res.add(getReboundScopeType((MethodReference)PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance), variable,
                                      searchForScope));
        }
        else if (parent instanceof MethodReference && ((MethodReference)parent).getClassReference() == instruction.getAnchor()) {
          res.add(getReboundScopeType((MethodReference)parent, variable, searchForScope));
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });

    return res;
  }

  @Nullable
  private static PsiElement getReboundArgument(MethodReference methodReference,
                                               @Nullable PsiElement originalClassReference,
                                               boolean searchForScope) {
    if (PhpLangUtil.equalsMethodNames("bind", methodReference.getName()) || PhpLangUtil.equalsMethodNames("bindTo", methodReference.getName())) {
      PhpExpression classReference = methodReference.getClassReference();
      if (classReference instanceof ClassReference && methodReference.isStatic() &&
          PhpLangUtil.equalsClassNames("\\Closure", ((ClassReference)classReference).getFQN())) {
        // For a static Closure::bind call the closure is argument 0, so the new $this is argument
        // 1 and the scope argument 2; searchForScope picks the scope.
        return methodReference.getParameter(searchForScope ? 2 : 1);
      }
      else if (originalClassReference != null &&
               PhpPsiUtil.areElementsEquivalent(PhpPsiUtil.unparenthesize(originalClassReference), PhpPsiUtil.unparenthesize(classReference))) {
        // For an instance bindTo call on the same closure expression there is no closure argument,
        // so $this is argument 0 and the scope argument 1.
        return methodReference.getParameter(searchForScope ? 1 : 0);
      }
    }
    return null;
  }

  @NotNull
  private static PhpType getReboundScopeType(@Nullable MethodReference methodReference,
                                             @Nullable PsiElement originalClassReference, boolean searchForScope) {
    PsiElement parameter =
      methodReference != null ? getReboundArgument(methodReference, originalClassReference, searchForScope) : null;

    if (parameter == null) {
      return PhpType.EMPTY;
    }

    // A class name known from data flow (e.g. from a ::class constant or new expression) is
    // preferred over the argument's declared type.
    String inferredStaticClassName = PhpTypeConditionDFAnalyzer.inferClassName(parameter);
    if (inferredStaticClassName != null) {
      return new PhpType().add(inferredStaticClassName);
    }

    if (parameter instanceof PhpTypedElement) {
      return ((PhpTypedElement)parameter).getType();
    }

    return PhpType.EMPTY;
  }
}
