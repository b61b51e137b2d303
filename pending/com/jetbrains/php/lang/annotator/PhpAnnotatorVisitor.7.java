package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.util.PhpStringUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  @NotNull private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");
  private final AnnotationHolder holder;

  /**
   * Returns true when either field is missing. Fields differing in access are incompatible;
   * otherwise they are compatible unless the first field has default-value matchers and the second
   * field's default matches none of them.
   */
  private static boolean fieldsAreCompatible(@Nullable Field field, @Nullable Field next) {
    if (field == null || next == null) {
      return true;
    }
    if (!field.getModifier().getAccess().equals(next.getModifier().getAccess())) {
      return false;
    }

    Collection<PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> matchers = PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(field);
    PsiElement defaultValue = next.getDefaultValue();
    return matchers.isEmpty() || defaultValue == null || ContainerUtil.exists(matchers, m -> m.matchDefaultValue(defaultValue));
  }

  private void markDuplicateFields(PhpClass clazz, final boolean docProperties) {
    final Set<String> constantNames = new THashSet<>();
    PhpClassHierarchyUtils.HierarchyFieldProcessor processor = new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Set<String> propNames = new THashSet<>();
      final Set<String> fieldNames = new THashSet<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        // Synthetic renamable elements are not real declarations and are skipped.
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) {
          return true;
        }

        // Constants, PHPDoc properties and real fields each have their own name set, so a field
        // and a constant with the same name are not duplicates. The constant set lives outside the
        // processor to be shared with it.
        Set<String> names = field.isConstant() ? constantNames :
                            PhpPsiUtil.getParentByCondition(field, true, PhpDocComment.INSTANCEOF) != null ? propNames : fieldNames;

        String name = field.getName();
        // Duplicates are counted across the whole hierarchy, but an error is only raised when the
        // duplicate's kind, PHPDoc property or real field, matches the pass requested, so each
        // duplicate is reported once per pass.
        if (!StringUtil.isEmpty(name) && !names.add(name) && docProperties == (field instanceof PhpDocProperty)) {
          createErrorAnnotation(holder, field.getNameIdentifier(), 
                                PhpBundle.message("0.with.same.name.already.defined.in.this.class", field.isConstant() ? PhpBundle.message("constant") : PhpBundle.message("field1")));
        }

        // Only reported on the real-field pass so the error does not repeat on the PHPDoc pass.
        if (!docProperties && subClass.isInterface() && !(field instanceof PhpDocProperty) && !field.isConstant()) {
          createErrorAnnotation(holder, field, PhpBundle.message("interfaces.may.not.include.member.variables"), PhpAnnotatorVisitor.getFix(field, clazz));
        }

        return true;
      }
    };
    
    PhpClassHierarchyUtils.processFields(clazz, clazz, processor, true, false);
  }

  private void checkDuplicatedCasesNames(PhpClass clazz, Map<String, PhpClass> constantNames) {
    Set<String> casesName = new THashSet<>();
    for (PhpEnumCase aCase : clazz.getEnumCases()) {
      PsiElement nameIdentifier = aCase.getNameIdentifier();
      if (nameIdentifier == null) {
        continue;
      }

      String caseName = aCase.getName();
      // A case sharing a name with a constant is reported as a local duplicate when the constant
      // is in this class, and as an inherited-constant conflict otherwise; it is not then added to
      // the case-name set.
      if (constantNames.containsKey(caseName)) {
        PhpClass containingClass = constantNames.get(caseName);
        String message = clazz == containingClass
                         ? PhpBundle.message("0.with.same.name.already.defined.in.this.class", PhpBundle.message("constant"))
                         : PhpBundle.message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1", caseName,
                                 containingClass.getName());

        createErrorAnnotation(holder, nameIdentifier, message);
        continue;
      }

      if (!casesName.add(caseName)) {
        createErrorAnnotation(holder, nameIdentifier,
                              PhpBundle.message("0.with.same.name.already.defined.in.this.class", PhpBundle.message("enum.case")));
      }
    }
  }

  @NotNull
  private static IntentionAction getFix(Field field, PhpClass clazz) {
    // A field without a default, or one whose name already resolves to a field in the class,
    // cannot become a constant, so deletion is offered instead.
    return field.getDefaultValue() == null || clazz.findFieldByName(field.getName(), true) != null ? new PhpDeleteFieldQuickFix(field) : new PhpReplaceWithConstantQuickFix(field);
  }

  /**
   * Reports trait methods that collide with a method of the same name from another trait used by
   * the class. Names are case-insensitive, as PHP method names are, and the class's own methods
   * take precedence so they never collide.
   */
  private static void checkTraitMethodsConflictsWithAppliedMethods(@NotNull PhpClass phpClass, AnnotationHolder holder) {
    PhpIndex index = PhpIndex.getInstance(phpClass.getProject());
    Set<String> traitMethodsExcludedFromConflicts = getTraitsExcludedFromConflicts(phpClass, index, new HashSet<>());
    Map<String, String> usedMethodsFromTraits = CollectionFactory.createCaseInsensitiveStringMap();

    Collection<PhpUseList> useListElements = PhpPsiUtil.getChildren(phpClass, PhpUseList.INSTANCEOF);
    Collection<String> ownMethodNames = Arrays.stream(phpClass.getOwnMethods())
            .map(PhpNamedElement::getName)
            .collect(PhpStringUtil.toCaseInsensitiveSet());
    for (PhpUseList useList : useListElements) {
      for (PhpUse declaration : useList.getDeclarations()) {
        String traitFqn = getTargetReferenceFqn(declaration);
        if (traitFqn != null) {
          // The same method can be reached through several paths of nested traits; distinct keeps
          // each from being reported against itself.
          index.getTraitsByFQN(traitFqn).stream()
                  .flatMap(trait -> getMethods(trait, new HashSet<>(), new HashSet<>()))
                  .filter(traitMethod -> canConflict(traitMethod) && !ownMethodNames.contains(traitMethod.getName()))
                  .distinct()
                  .forEach(traitMethod -> checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, declaration,
                          traitMethodsExcludedFromConflicts, traitMethod.getName(), getConflictingTraitFqn(traitMethod, traitFqn)));
        }
      }
      for (PhpTraitUseRule rule : PsiTreeUtil.getChildrenOfTypeAsList(useList, PhpTraitUseRule.class)) {
        String alias = rule.getAlias();
        // An alias creates a new method name, so it is checked for collisions like a trait method;
        // aliases shadowed by a class's own method, and insteadof rules, are skipped.
        if (alias != null && !rule.isInsteadOf() && !ownMethodNames.contains(alias)) {
          Method original = rule.getOriginal();
          if (!canConflict(original)) continue;
          PhpClass containingClass = original.getContainingClass();
          if (containingClass == null) continue;
          checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, rule, Collections.emptySet(), alias,
                  containingClass.getFQN());
        }
      }
    }
  }

  @NotNull
  private static Set<String> getTraitsExcludedFromConflicts(@NotNull PhpClass phpClass, PhpIndex index, Collection<PhpClass> visited) {
    // The visited set stops recursion through traits that use each other in a cycle, returning an
    // empty set for a trait already seen.
    if (!visited.add(phpClass)) {
      return Collections.emptySet();
    }
    Set<String> res = CollectionFactory.createCaseInsensitiveStringSet();
    Set<String> exclusions = PhpClassHierarchyUtils
            .getTraitUseRulesConflictResolutions(phpClass.traitUseRules().toList())
            .keySet();
    // From PHP 7.3 the insteadof keys are resolved through the index into method FQNs, so
    // exclusions match what getConflictingTraitFqn reports for nested traits; on older levels the
    // raw keys are kept.
    if (PhpLanguageLevel.current(phpClass.getProject()).isAtLeast(PhpLanguageLevel.PHP730)) {
      exclusions = exclusions.stream()
              .map(s -> PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(s)))
              .flatMap(s -> index.getBySignature(s).stream())
              .map(PhpNamedElement::getFQN)
              .collect(Collectors.toSet());
    }
    res.addAll(exclusions);
    for (PhpClass trait : phpClass.getTraits()) {
      res.addAll(getTraitsExcludedFromConflicts(trait, index, visited));
    }
    return res;
  }

  @NotNull
  private static String getConflictingTraitFqn(@NotNull Method traitMethod, @NotNull String originalTraitFqn) {
    // From PHP 7.3 a conflict is attributed to the trait that declares the method, which may be
    // nested inside the used trait; older levels attribute it to the trait named in the use
    // statement.
    if (PhpProjectConfigurationFacade.getInstance(traitMethod.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP730)) {
      PhpClass containingClass = traitMethod.getContainingClass();
      if (containingClass != null) {
        return containingClass.getFQN();
      }
    }
    return originalTraitFqn;
  }

  private static Stream<Method> getMethods(@NotNull PhpClass trait,
                                           Set<PhpClass> visited,
                                           Collection<String> alreadyImplementedNames) {
    // Methods whose names were already provided by an outer trait are dropped, so an outer trait's
    // method hides a same-named method from a trait it uses.
    List<Method> methods = ContainerUtil.filter(trait.getOwnMethods(), it -> !alreadyImplementedNames.contains(it.getName()));
    StreamEx<Method> result = StreamEx.of(methods);
    Collection<String> alreadyImplementedNamesWithCurrent = unionMethodsNames(alreadyImplementedNames, methods);
    Set<String> conflictResolutions = PhpClassHierarchyUtils
            .getTraitUseRulesConflictResolutions(trait.traitUseRules().toList())
            .keySet();
    for (PhpClass usedTrait : trait.getTraits()) {
      if (visited.add(usedTrait)) {
        result = result.append(getMethods(usedTrait, visited, alreadyImplementedNamesWithCurrent));
      }
    }
    // Methods replaced through insteadof inside this trait are removed, including those coming
    // from nested traits.
    return result.filter(m -> !conflictResolutions.contains(m.getFQN()));
  }

  @NotNull
  private static Collection<String> unionMethodsNames(Collection<String> names, List<Method> methods) {
    return ContainerUtil.union(names, ContainerUtil.map2Set(methods, Method::getName));
  }

  private static boolean canConflict(@Nullable Method traitMethod) {
    return traitMethod != null && !(traitMethod instanceof PhpDocMethod) && !traitMethod.isAbstract();
  }

  @Nullable
  private static String getTargetReferenceFqn(@NotNull PhpUse declaration) {
    PhpReference reference = declaration.getTargetReference();
    return reference != null ? reference.getFQN() : null;
  }

  private static void checkTraitMethodDoestConflictWithExisting(AnnotationHolder holder,
                                                                Map<String, String> usedMethodsFromTraits,
                                                                PsiElement elementToRegisterError,
                                                                Collection<String> traitMethodsExcludedFromConflicts,
                                                                String methodName,
                                                                String traitFqn) {
    if (usedMethodsFromTraits.containsKey(methodName)) {
      String conflictTraitFqn = usedMethodsFromTraits.get(methodName);
      // A collision is reported only between different traits and only when neither side is named
      // in an insteadof resolution, keyed as the trait FQN, a dot and the method name.
      if (!PhpLangUtil.equalsClassNames(conflictTraitFqn, traitFqn)
          && !traitMethodsExcludedFromConflicts.contains(conflictTraitFqn + "." + methodName)
          && !traitMethodsExcludedFromConflicts.contains(traitFqn + "." + methodName)) {
        createErrorAnnotation(holder,
                              elementToRegisterError,
                              PhpBundle.message("trait.method.0.will.not.be.applied.because.it.collides.with.1", methodName,
                                                PhpLangUtil.toShortName(conflictTraitFqn)));
      }
    }
    // The last trait seen for a name wins, so later uses of the same name are compared against the
    // most recent trait rather than the first one.
    usedMethodsFromTraits.put(methodName, traitFqn);
  }

  private static void addAllSuperInterfaces(@NotNull ClassReference reference, @NotNull Set<String> interfaces) {
    PsiElement phpClass = reference.resolve();
    if (phpClass instanceof PhpClass && !interfaces.contains(((PhpClass)phpClass).getFQN())) {
      PhpClassHierarchyUtils.processSuperInterfaces(
        (PhpClass)phpClass, true, true, superInterface -> interfaces.add(((PhpClass)superInterface).getFQN())
      );
    }
  }

  /**
   * Empty ranges are skipped, because a zero-length annotation cannot be shown.
   */
  private static void createErrorAnnotation(AnnotationHolder holder, @Nullable ASTNode node, @Nls @NotNull String message) {
    if (node != null && node.getTextLength() != 0) {
      holder.newAnnotation(HighlightSeverity.ERROR, message).range(node).create();
    }
  }

  private static void createErrorAnnotation(AnnotationHolder holder,
                                            @Nullable TextRange e,
                                            @Nls @NotNull String message,
                                            IntentionAction @NotNull ... fixes) {
    if (e != null && e.getLength() != 0) {
      AnnotationBuilder builder = holder.newAnnotation(HighlightSeverity.ERROR, message).range(e);
      for (IntentionAction fix : fixes) {
        builder = builder.withFix(fix);
      }
      builder.create();
    }
  }

  private static void createErrorAnnotation(AnnotationHolder holder, @NotNull PsiElement e, @Nls @NotNull String message,
                                            IntentionAction @NotNull ... fixes) {
    createErrorAnnotation(holder, e.getTextRange(), message, fixes);
  }

  public void checkControlFlow(PhpScopeHolder scope) {
    PhpInstruction[] instructions = scope.getControlFlow().getInstructions();
    // The shared EMPTY array signals a flow too large to build, so identity comparison is
    // intended; the warning goes on the first statement inside a group rather than the whole body.
    if (instructions == PhpControlFlowImpl.EMPTY) {
      PsiElement mark = scope.getFirstChild();
      if (mark instanceof GroupStatement) {
        mark = mark.getFirstChild();
      }
      holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.message.control.flow.too.big.to.analyze"))
            .range(mark).create();
    } else {
      Set<String> labels = new THashSet<>();
      // Only the second and later definitions of a label name are marked, so the first one stays
      // unflagged.
      for (PhpInstruction instruction: instructions) {
        if (instruction instanceof PhpGotoLabelDefinitionInstruction) {
          PhpGotoLabel label = ((PhpGotoLabelDefinitionInstruction) instruction).getLabel();
          String labelName = label.getName();
          if (labels.contains(labelName)) {
            createErrorAnnotation(holder, label, PhpBundle.message("label.with.same.name.already.defined.in.current.scope"));
          } else {
            labels.add(labelName);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpReturn(PhpReturn returnStatement) {
    final com.jetbrains.php.lang.psi.elements.Function method = (com.jetbrains.php.lang.psi.elements.Function)PhpPsiUtil.getParentByCondition(returnStatement, com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
    if (method instanceof Method && "getIterator".equals(method.getName())) {
      final PhpClass containingClass = ((Method)method).getContainingClass();
      final PhpIndex index = PhpIndex.getInstance(returnStatement.getProject());
      if (containingClass != null && PhpType.findSuper("\\IteratorAggregate", containingClass.getFQN(), index)) {
        final PhpTypedElement returnArgument = ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class);
        if (returnArgument != null) {
          final PhpType returnArgumentType = returnArgument.getType();
          // A null return is accepted besides Traversable and Iterator types.
          if (!ITERATOR_TRAVERSABLE_TYPE.isConvertibleFromGlobal(returnStatement.getProject(), returnArgumentType) &&
              !returnArgumentType.global(returnArgument.getProject()).equals(PhpType.NULL)) {
            createErrorAnnotation(holder, returnArgument, PhpBundle.message("returned.by.iterator.aggregate.should.be.traversable"));
          }
        }
      }
    }

    if (method != null) {
      checkReturnStatementNullability(method, returnStatement, method.getTypeDeclaration());
      checkNoReturnArgumentForVoidFunction(method, returnStatement);
    }
  }

  private static boolean containsYield(com.jetbrains.php.lang.psi.elements.Function method) {
    return ContainerUtil.exists(method.getControlFlow().getInstructions(), PhpYieldInstruction.class::isInstance);
  }

  private void checkNoReturnArgumentForVoidFunction(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                                    @NotNull PhpReturn returnStatement) {
    PsiElement returnArgument = returnStatement.getArgument();
    if (returnArgument == null) {
      return;
    }

    // A bare return in a void function is allowed; only a return with a value is reported.
    if (!PhpIncompatibleReturnTypeInspection.isVoidDeclaredType(function)) {
      return;
    }

    List<IntentionAction> fixes = new ArrayList<>();

    fixes.add(new PhpDeleteElementQuickFix(returnArgument, PhpBundle.message("quickfix.delete.return.argument")));
    //noinspection unchecked
    ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));

    createErrorAnnotation(holder, returnArgument, PhpBundle.message("php.annotator.void.function.must.not.return.value"),
                          fixes.toArray(IntentionAction.EMPTY_ARRAY));
  }

  @Nullable
  private static IntentionAction getChangeReturnTypeFix(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                                        @Nullable PsiElement returnArgument) {
    if (returnArgument == null) {
      return null;
    }

    // Unknown types are dropped first. A single non-null type can always be declared; several need
    // union types. For example, int|string|null qualifies only where unions are supported, while
    // int|null qualifies everywhere.
    PhpType returnArgumentType = ((PhpTypedElement)returnArgument).getType().global(function.getProject()).filterUnknown();
    PhpType typeWithoutNull = returnArgumentType.filterNull();
    if (!PhpType.VOID.equals(returnArgumentType) &&
        (typeWithoutNull.size() == 1 ||
         typeWithoutNull.size() > 1 && PhpLanguageFeature.UNION_TYPES.isSupported(function.getProject()))) {
      return new PhpChangeReturnTypeAnnotatorFix(returnArgument, function, returnArgumentType);
    }

    return null;
  }

}
