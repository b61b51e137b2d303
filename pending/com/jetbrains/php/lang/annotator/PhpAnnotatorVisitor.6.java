package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpUpdateTypeDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpBackedEnumTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.PhpBundle.message;

/**
 * Annotates PHP class-like declarations (classes, interfaces, traits, enums) with declaration
 * errors and name highlighting; every problem found is reported through the shared holder.
 */
public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  @Override
  public void visitPhpClass(PhpClass clazz) {
    super.visitPhpClass(clazz);

    ASTNode nameNode = clazz.getNameNode();
    boolean anInterface = clazz.isInterface();

    String className = clazz.getName();

    if (PhpLangUtil.isPhpReservedClassName(className)) {
      createErrorAnnotation(holder, nameNode, message("annotator.reserved.class.name", className));
    }

    // Enum checks: backing consistency, no redeclaring methods from UnitEnum or BackedEnum, no
    // Serializable, and unique values when the enum is backed.
    if (clazz.isEnum()) {
      checkBackedEnumConsistency(clazz);
      for (final Method method : clazz.getOwnMethods()) {
        // Doc-comment methods are virtual, so only real declarations are reported.
        if (!(method instanceof PhpDocMethod) && isOverriddenFromEnumImplicitInterface(method)) {
          createErrorAnnotation(holder, method.getNameNode(), message("cannot.redeclare.methods.from.enum.implicit.interfaces"));
        }
      }

      if (PhpType.findSuper("\\Serializable", clazz.getFQN(), PhpIndex.getInstance(clazz.getProject()))) {
        createErrorAnnotation(holder, clazz.getImplementsList(), message("enums.may.not.implement.the.serializable.interface"));
      }
      if (!clazz.getBackedEnumType().isEmpty()) {
        checkBackedEnumUniqueValues(clazz.getEnumCases());
      }
    }

    highlightInfo(nameNode, (anInterface ? PhpHighlightingData.INTERFACE : PhpHighlightingData.CLASS));

    PsiElement parent = PhpPsiUtil.getParentByCondition(clazz, true, PhpClass.INSTANCEOF);
    if (parent != null) {
      createErrorAnnotation(holder, nameNode, message("class.declarations.may.not.be.nested"));
    }

    Collection<PhpClass> superClasses = clazz.getSuperClasses();
    // Reported only when every superclass is final and the name node has text, so an anonymous or
    // incomplete declaration gets no annotation.
    if (!superClasses.isEmpty()
        && ContainerUtil.all(superClasses, PhpClass::isFinal)
        && nameNode != null && nameNode.getTextLength() != 0) {
      AnnotationBuilder annotation = holder.newAnnotation(HighlightSeverity.ERROR, message("inspection.message.class.may.inherit.from.final.class"))
        .range(nameNode);
      // The make-non-final fix is offered only when there is a single superclass, because the fix
      // targets exactly one class.
      if (superClasses.size() == 1) {
        annotation.withFix(new PhpMakeClassNonFinalQuickFix(ContainerUtil.getFirstItem(superClasses))).create();
      }
      else {
        annotation.create();
      }
    }

    final ExtendsList extendsList = clazz.getExtendsList();
    List<ClassReference> referenceElements = extendsList.getReferenceElements();
    Set<String> extendedClasses = new HashSet<>();
    for (ClassReference it : referenceElements) {
      String itFQN = it.getFQN();

      // A reserved name is an error only when written without a namespace qualifier. The
      // self-extension check runs only when this one did not fire.
      if (PhpLangUtil.isPhpReservedClassName(it.getName()) && it.getImmediateNamespaceName().isEmpty()) {
        createErrorAnnotation(holder, it, message("annotator.reserved.class.name", it.getName()));
      } else if (PhpLangUtil.equalsClassNames(clazz.getFQN(), itFQN)) {
        createErrorAnnotation(holder, extendsList, message("0.should.not.extend.itself", anInterface ? "Interface" : "Class"));
      }

      PsiElement element = it.resolve();

      if (element instanceof PhpClass && ((PhpClass)element).isTrait() && !clazz.isTrait()) {
        createErrorAnnotation(holder, extendsList, message("class.cannot.extend.from.trait"));
      }

      // For interfaces, each parent's own super-interfaces are added to the set. Naming an
      // interface already reached through an earlier parent is therefore flagged, for example
      // `extends A, B` where B already extends A.
      if (anInterface) {
        if (extendedClasses.contains(itFQN)) {
          createErrorAnnotation(holder, it, message("interface.cannot.extend.previously.extended.interface"));
        }
        addAllSuperInterfaces(it, extendedClasses);
      }
    }
    checkClassRefsOfAppropriateType(clazz, anInterface, referenceElements);
    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, extendsList, message("a.trait.cannot.extend.a.class"));
    }

    // A non-empty extends node with no resolved references means the keyword was written with
    // nothing after it.
    if (extendsList.getFirstChild() != null) {
      if (clazz.isEnum()) {
        createErrorAnnotation(holder, extendsList, message("enum.may.not.include.extend"), new PhpDeleteElementQuickFix(extendsList));
      }

      if (referenceElements.isEmpty()) {
        createErrorAnnotation(holder, extendsList, message("empty.extends.list"));
      }
    }

    final ImplementsList implementsList = clazz.getImplementsList();
    referenceElements = implementsList.getReferenceElements();
    Set<String> implementedInterfaces = new HashSet<>();
    for (ClassReference it : referenceElements) {
      String itFQN = it.getFQN();
      if (PhpLangUtil.equalsClassNames(clazz.getFQN(), itFQN)) {
        createErrorAnnotation(holder, implementsList, message("class.should.not.implement.itself"));
      }
      // UnitEnum and BackedEnum cannot be listed directly. Enums get implicit implementations, so
      // their message differs from the one for other classes.
      if (PhpClassImpl.isImplicitEnumFQN(itFQN)) {
        @Nls String message = clazz.isEnum() ? message("cannot.implement.interface.0.directly", PhpLangUtil.toShortName(itFQN))
                                             : message("cannot.implement.interface.0", PhpLangUtil.toShortName(itFQN));
        createErrorAnnotation(holder, it, message);
      }
      // Duplicate detection also covers interfaces already reached as super-interfaces of earlier
      // entries.
      if (implementedInterfaces.contains(itFQN)) {
        createErrorAnnotation(holder, it, message("class.cannot.implement.previously.implemented.interface"));
      }
      addAllSuperInterfaces(it, implementedInterfaces);
    }
    checkEnumInterracesIndirectImplementation(clazz, nameNode);
    checkClassRefsOfAppropriateType(clazz, true, referenceElements);
    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, message("a.trait.cannot.implement.an.interface"));
    }
    if (implementsList.getFirstChild() != null && referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, message("empty.implements.list"));
    }

    markDuplicateMethods(clazz, false);
    markDuplicateFields(clazz, false);

    final Map<String, Pair<Field, PhpModifier>> classConstants = new HashMap<>();
    // Walks the fields visible in the class hierarchy, starting from the class itself. The maps
    // below remember the first declaration seen for each name, so later, inherited declarations
    // are compared against it. The two trailing false arguments are passed through unchanged.
    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Map<String, Field> myStaticSet = new HashMap<>();
      final Map<String, Field> myNonStaticSet = new HashMap<>();
      final Map<String, Pair<Field, PhpModifier.Access>> myFieldMap = new HashMap<>();
      final Set<Field> myVisitedFields = new HashSet<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        // Returning false stops processing, so the walk ends at the first doc-comment property
        // reached.
        if (field instanceof PhpDocProperty) return false;
        // Fake renamable elements are skipped, but the walk goes on.
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) return true;

        String fieldName = field.getName();
        PhpModifier modifier = field.getModifier();
        PhpModifier.Access superAccess = modifier.getAccess();

        if (field.isConstant()) {
          // Constants excluded by their version tags are ignored entirely, so they never enter
          // classConstants and never conflict.
          if (PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableByRemovedTag(field) ||
              PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableBySinceTag(field)) {
            return true;
          }
          // Errors point at the class name by default. They move to the earlier constant only when
          // that constant is declared in this class itself.
          ASTNode nameNode = clazz.getNameNode();
          if (classConstants.containsKey(fieldName)) {
            Field f = classConstants.get(fieldName).first;
            PhpClass containingClass = f.getContainingClass();
            boolean isRedeclaration = containingClass == clazz;
            // True when the constant comes from an interface this class lists among its
            // implemented interfaces.
            boolean isDirectRedeclaration = ArrayUtil.contains(subClass, clazz.getImplementedInterfaces());
            if (isRedeclaration) {
              nameNode = f.getNameNode();
            }
            // A constant met again inside the same class (same FQN) is not treated as an override,
            // so the final and interface rules apply only across classes.
            if (!haveSameFQNs(subClass, containingClass)) {
              if (modifier.isFinal()) {
                createErrorAnnotation(holder, nameNode, message("cannot.override.final.constant", fieldName, subClass.getName()));
              }
              else if (!PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(clazz.getProject())) {
                if ((anInterface || subClass.isInterface()) && (isDirectRedeclaration || isInheritanceChainOfInterfaces(subClass, clazz))) {
                  createErrorAnnotation(holder, nameNode, message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1", fieldName, subClass.getName()));
                }
              }
            }

            PhpModifier.Access childAccess = classConstants.get(fieldName).second.getAccess();
            // The inherited constant's access must be no weaker than the child's. After the first
            // violation the walk stops, so later conflicts are not reported.
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                            message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker2", clazz.getName(), fieldName, superAccess, subClass.getName()));
              return false;
            }
          }
          else {
            classConstants.put(fieldName, Pair.create(field, modifier));
          }
        }
        else {
          // This stays null unless the earlier declaration belongs to this class. An annotation
          // created with a null node then depends on how createErrorAnnotation handles null.
          ASTNode nameNode = null;
          if (myFieldMap.containsKey(fieldName)) {
            Field f = myFieldMap.get(fieldName).first;
            if (f != null) {
              if (f.getContainingClass() == clazz) {
                nameNode = f.getNameNode();
              }
            }
            PhpModifier.Access childAccess = myFieldMap.get(fieldName).second;
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                            message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker", clazz.getName(), fieldName, superAccess, subClass.getName()));
              return false;
            }
            // Reported only when a trait used directly by baseClass defines the property
            // incompatibly. myVisitedFields makes sure each earlier field is reported at most
            // once.
            if (subClass.isTrait() && !baseClass.isTrait() && !fieldsAreCompatible(field, f) && ArrayUtil.contains(subClass.getFQN(), baseClass.getTraitNames())) {
              if (myVisitedFields.add(f)) {
                createErrorAnnotation(holder, nameNode, message("0.and.1.define.the.same.property.2", baseClass.getName(), subClass.getName(), fieldName));
              }
            }
          }
          else {
            myFieldMap.put(fieldName, Pair.create(field, superAccess));
          }

          // A name is recorded as static or non-static only on its first sighting. Later
          // declarations with the same name are checked against that first record, and private
          // ones are exempt.
          if (myStaticSet.containsKey(fieldName)) {
            PhpClass containingClass = myStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && !modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode, message("cannot.redeclare.non.static.0.1.as.static.2.3", subClass.getName(), fieldName, clazz.getName(), fieldName));
              return false;
            }
          }
          else if (myNonStaticSet.containsKey(fieldName)) {
            PhpClass containingClass = myNonStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode, message("cannot.redeclare.static.0.1.as.non.static.2.3", subClass.getName(), fieldName, clazz.getName(), fieldName));
              return false;
            }
          }
          else {
            if (modifier.isStatic()) {
              myStaticSet.put(fieldName, field);
            }
            else {
              myNonStaticSet.put(fieldName, field);
            }
          }
        }

        return true;
      }

      // Breadth-first search over the interfaces clazz implements, including inherited ones. The
      // visited set stops cycles in malformed hierarchies, and an empty list yields false.
      private boolean isInheritanceChainOfInterfaces(PhpClass subClass, PhpClass clazz) {
        Queue<PhpClass> implementedInterfaces = new LinkedList<>();
        Set<PhpClass> visited = new HashSet<>();

        ContainerUtil.addAll(implementedInterfaces, clazz.getImplementedInterfaces());
        while (!implementedInterfaces.isEmpty()) {
          PhpClass implementedInterface = implementedInterfaces.poll();
          if (!visited.add(implementedInterface)) continue;
          if (implementedInterface == subClass) return true;
          ContainerUtil.addAll(implementedInterfaces, implementedInterface.getImplementedInterfaces());
        }

        return false;
      }

      private boolean haveSameFQNs(PhpClass subClass, PhpClass containingClass) {
        // A null containing class never counts as the same class.
        return containingClass != null && PhpLangUtil.equalsClassNames(subClass.getFQN(), containingClass.getFQN());
      }
    }, false, false);

    if (clazz.hasTraitUses()) {
      checkTraitMethodsConflictsWithAppliedMethods(clazz, holder);
    }

    // Passes only the constants whose containing class is known, because
    // fieldNamesToContainingClasses drops null owners.
    checkDuplicatedCasesNames(clazz, fieldNamesToContainingClasses(classConstants));
  }

  /**
   * Compares every ordered pair of cases, so each duplicate pair is reported twice, once on each
   * case's expression. With n cases this does n·(n−1) comparisons, for example 12 for 4 cases.
   */
  private void checkBackedEnumUniqueValues(Collection<PhpEnumCase> cases) {
    for (PhpEnumCase fCase : cases) {
      for (PhpEnumCase sCase: cases) {
        if (fCase == sCase) {
          continue;
        }

        PhpExpression fExpression = fCase.getExpression();
        PhpExpression sExpression = sCase.getExpression();
        PhpEnumCase.PhpDefaultValueDescriptor fDescriptor = fCase.getDefaultValueDescriptor();
        PhpEnumCase.PhpDefaultValueDescriptor sDescriptor = sCase.getDefaultValueDescriptor();

        // Cases that lack an expression or a descriptor are skipped, because
        // checkBackedEnumConsistency already reports missing values.
        if (fExpression != null && sExpression != null && fDescriptor != null && sDescriptor != null) {
          // A match in either direction, or structurally equivalent expressions, counts as a
          // duplicate.
          if (fDescriptor.match(sExpression) == PhpEnumCase.MatchResult.MATCHES ||
              sDescriptor.match(fExpression) == PhpEnumCase.MatchResult.MATCHES ||
              PhpPsiUtil.areElementsEquivalent(fExpression, sExpression)) {
            createErrorAnnotation(
              holder, fExpression,
              message("duplicate.value.in.enum.for.cases.0.and.1", fCase.getName(), sCase.getName()),
              new PhpNavigateToElementQuickFix(sExpression, message("quickfix.navigate.to.duplicate.case.value"))
            );
          }
        }
      }
    }
  }

  private static Map<String, PhpClass> fieldNamesToContainingClasses(Map<String, Pair<Field, PhpModifier>> constants) {
    return EntryStream.of(constants)
      .mapValues(p -> p.first.getContainingClass())
      .filterValues(Objects::nonNull)
      .toMap();
  }

  @NotNull
  private static Collection<String> findForbiddenMethodNames(PhpClass clazz) {
    return clazz.getMethods().stream()
      .map(PhpNamedElement::getName)
      .filter(PhpAnnotatorVisitor::isForbiddenEnumMethodName)
      .collect(Collectors.toSet());
  }

  private void checkEnumInterracesIndirectImplementation(PhpClass clazz, ASTNode nameNode) {
    PhpIndex index = PhpIndex.getInstance(clazz.getProject());
    if (clazz.isEnum()) {
      PhpType backedEnumType = clazz.getBackedEnumType();
      if (backedEnumType.isEmpty() && PhpType.findSuper("\\BackedEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, PhpBundle.message("non.backed.enum.cannot.implement.interface.backedenum"));
      }
    }
    else if (!clazz.isInterface()) {
      if (PhpType.findSuper("\\BackedEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, message("non.enum.class.cannot.implement.interface", "BackedEnum"));
      }
      else if (PhpType.findSuper("\\UnitEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, message("non.enum.class.cannot.implement.interface", "UnitEnum"));
      }
    }
  }

  /**
   * Stops at the first super method declared in UnitEnum or BackedEnum. The Ref is needed because
   * the lambda cannot assign a local variable.
   */
  private static boolean isOverriddenFromEnumImplicitInterface(final Method method) {
    final Ref<Boolean> overriddenFromEnumInterface = new Ref<>(false);
    PhpClassHierarchyUtils.processSuperMethods(method, (member, subClass, baseClass) -> {
      PhpClass aClass = member.getContainingClass();
      if (aClass != null && ("\\UnitEnum".equals(aClass.getFQN()) || "\\BackedEnum".equals(aClass.getFQN()))) {
        overriddenFromEnumInterface.set(true);
        return false;
      }
      return true;
    });
    return overriddenFromEnumInterface.get();
  }

  private void checkBackedEnumConsistency(PhpClass clazz) {
    PhpType type = clazz.getBackedEnumType();
    for (PhpEnumCase aCase : clazz.getEnumCases()) {
      PhpExpression expression = aCase.getExpression();
      // The type is computed even when expression is null, but it is only used when expression is
      // non-null.
      PhpType expressionType = new PhpType().add(expression).global(clazz.getProject());
      if (!type.isEmpty()) {
        if (expression == null) {
          createErrorAnnotation(holder, aCase, message("all.cases.of.backed.enum.must.have.a.value"),
                                       new PhpDeleteEnumBackedTypeQuickFix(clazz));
        }
        else if (!expressionType.equals(type)) {
          PhpBackedEnumTypeImpl backedDeclaration = clazz instanceof PhpClassImpl ? ((PhpClassImpl)clazz).getTypeDeclaration() : null;
          // The update-type fix is offered only when the declaration node is available and the
          // value is a plain string or int.
          final IntentionAction[] fixes = backedDeclaration == null || !isExpressionTypeIsSuitableForBackedEnum(expressionType) ?
                                          IntentionAction.EMPTY_ARRAY :
                                          new IntentionAction[]{new PhpUpdateTypeDeclarationQuickFix(backedDeclaration, expressionType)};
          createErrorAnnotation(holder, expression, message("enum.case.type.0.does.not.match.enum.backing.type.1",
                                                                   expressionType, type), fixes);
        }
      }
      else if (expression != null) {
        final PhpDeleteCaseInitExpressionQuickFix deleteCaseInitQuickFix = new PhpDeleteCaseInitExpressionQuickFix(aCase);
        // The delete fix is always offered. Converting to a backed enum is also offered when the
        // value is a plain string or int.
        final IntentionAction[] fixes = isExpressionTypeIsSuitableForBackedEnum(expressionType) ? new IntentionAction[]{deleteCaseInitQuickFix, new PhpAddEnumBackedTypeQuickFix(clazz, expressionType)} : new IntentionAction[]{deleteCaseInitQuickFix};
        createErrorAnnotation(holder, expression, message("case.of.non.backed.enum.must.not.have.a.value"),
                                     fixes);
      }
    }
  }

  private static boolean isExpressionTypeIsSuitableForBackedEnum(PhpType expressionType) {
    // Only exact string or int types qualify, since those are the only allowed enum backing types.
    return expressionType.equals(PhpType.STRING) || expressionType.equals(PhpType.INT);
  }
}
