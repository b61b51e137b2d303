/*
 * Reports PHP inheritance errors: classes that leave abstract methods unimplemented, overriding
 * methods whose static, abstract, final, visibility, parameter or return-type rules clash with a
 * super method, and properties whose type or readonly flag differs from the property they
 * redeclare. The visitor from buildVisitor handles each class, promoted parameter and field. For
 * each of a class's own methods it walks the super methods and runs every MethodCheck on each. Per
 * check it keeps one MethodProblem, chosen by chooseProblemWithApplicableStrictness, and registers
 * only the survivors. Compatibility objects carry both the verdict and how to report it, which
 * lets subclasses add language-level or union-member fixes; the nested quick fixes edit the PSI.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.attributes.PhpAddAttributeQuickFixBase;
import com.jetbrains.php.lang.inspections.codeStyle.PhpMethodMayBeStaticInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpChangeMethodModifiersQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpMakeMethodNonAbstractQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpSwitchLanguageLevelQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassFieldsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inspection entry point; everything below is static helpers, the MethodCheck strategies, the
 * Compatibility result types and the quick fixes offered with the reported problems.
 */
public class PhpHierarchyChecksInspection extends PhpInspection {

  /**
   * When a super method carries this attribute its declared return type counts as tentative, and
   * the RETURN check then downgrades a mismatch to a weak warning.
   */
  private static final String TENTATIVE_TYPE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Internal\\TentativeType";
  /**
   * Placing this attribute on the overriding method silences a tentative return-type mismatch; the
   * shared fix below adds it.
   */
  private static final String RETURN_TYPE_WILL_CHANGE_ATTRIBUTE_FQN = "\\ReturnTypeWillChange";
  /**
   * Single shared instance, offered only on return-type problems whose super method has the
   * tentative-type attribute.
   */
  private static final LocalQuickFix SUPPRESS_TENTATIVE_TYPE_WARNING =
    new PhpAddAttributeQuickFixBase(RETURN_TYPE_WILL_CHANGE_ATTRIBUTE_FQN);

  /**
   * Shared stub-generating fix; wrapped in FIXES so it can be passed where an array of fixes is
   * expected.
   */
  private static final PhpAddMethodStubsQuickFix FIX = new PhpAddMethodStubsQuickFix();


  /**
   * Used only on the fly and only when at least one missing method is declared outside the class;
   * otherwise an empty array is passed.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{FIX};

  /**
   * Builds a descriptor on the method whose range starts at the first child after any attributes
   * and ends at the end of the identifier, so modifiers, the function keyword and the name are
   * marked but attributes and body are not. For "#[A] public function foo() {}" the mark runs from
   * "public" to the end of "foo".
   */
  @NotNull
  public static ProblemDescriptor getMethodSignatureDescriptor(@NotNull Method method,
                                                               @NotNull final PsiElement identifier,
                                                               @InspectionMessage final String descriptionTemplate,
                                                               final ProblemHighlightType highlightType,
                                                               final boolean isOnTheFly,
                                                               final LocalQuickFix... fixes
  ) {
    // Offsets are taken relative to the method itself, because the descriptor below is created on
    // the method element and expects a range inside it.
    int firstChildAfterAttributeStart = PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(method).getPsi().getStartOffsetInParent();
    final ProblemDescriptor descriptor = InspectionManager.getInstance(method.getProject()).createProblemDescriptor(method,
                                                                                                                    TextRange.create(
                                                                                                                      firstChildAfterAttributeStart,
                                                                                                                      identifier.getTextRangeInParent()
                                                                                                                        .getEndOffset()),
                                                                                                                    descriptionTemplate,
                                                                                                                    highlightType,
                                                                                                                    isOnTheFly,
                                                                                                                    fixes);
    return descriptor;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(final PhpClass clazz) {
        // Signature checks run for every class, including interfaces, abstract classes and traits,
        // before the early return below; traits are filtered per method inside.
        checkClassMethodSignatureCompatibility(clazz);

        // An abstract class is still checked when it uses traits, since it must implement private
        // abstract methods coming from those traits.
        boolean clazzIsAbstract = clazz.isAbstract();

        // interface can be without abstract methods
        if (clazz.isInterface() || (clazzIsAbstract && !clazz.hasTraitUses()) || clazz.isTrait()) {
          return;
        }

        // Names collected here are already stripped of those that some concrete method in the
        // hierarchy provides.
        final List<Method> abstractMethods = getNonImplementedAbstractMethods(clazz);

        if (!abstractMethods.isEmpty()) {
          final StringBuilder methodList = new StringBuilder();

          // One method gives "method 'foo'"; several give "methods 'a', 'b', 'c'", in the
          // iteration order of the HashMap built in getNonImplementedAbstractMethods.
          if (abstractMethods.size() == 1) {
            methodList.append("method '").append(abstractMethods.get(0).getName()).append("'");
          }
          else {
            methodList.append("methods ");
            final Iterator<Method> methodIterator = abstractMethods.iterator();
            while (methodIterator.hasNext()) {
              final Method abstractMethod = methodIterator.next();

              methodList.append("'").append(abstractMethod.getName()).append("'");
              if (methodIterator.hasNext()) {
                methodList.append(", ");
              }
            }
          }

          // highlight the class header, skipping leading attributes
          PsiElement startNode = clazz.getFirstChild();
          // Attribute lists come first in the class PSI, so they are skipped to start the mark at
          // the modifiers or the class keyword.
          while (startNode instanceof PhpAttributesList) {
            startNode = PhpPsiUtil.getNextSiblingIgnoreWhitespace(startNode, true);
          }

          PsiElement endNode;

          // The mark ends at the farthest header part present: the implements list, else the
          // extends list, else the name, else just the start node.
          if (clazz.getImplementedInterfaces().length > 0) {
            endNode = PsiTreeUtil.getChildOfType(clazz, ImplementsList.class);
          }
          else if (!clazz.getSuperClasses().isEmpty()) {
            endNode = PsiTreeUtil.getChildOfType(clazz, ExtendsList.class);
          }
          else if (clazz.getNameNode() != null) {
            endNode = clazz.getNameNode().getPsi();
          }
          else {
            endNode = startNode;
          }

          // Offer the stub fix only if some missing method is declared outside the class;
          // shouldAddMethodStub excludes the class's own abstract methods.
          boolean hasMethodsToImplement = ContainerUtil.exists(abstractMethods, method -> shouldAddMethodStub(method, clazz));

          // The problem spans the header from startNode to endNode; abstract classes, which only
          // reach here when they use traits, get the "should implement" wording.
          ProblemDescriptor descriptor = new ProblemDescriptorImpl(
            startNode,
            endNode,
            clazzIsAbstract
            ? PhpBundle.message("inspection.hierarchyChecks.should.implement", methodList.toString())
            : PhpBundle.message("inspection.hierarchyChecks.descr", methodList.toString()),
            appendMakeClassAbstractQuickFix(isOnTheFly && hasMethodsToImplement ? FIXES : LocalQuickFix.EMPTY_ARRAY, clazz),
            ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            false, null,
            isOnTheFly);

          holder.registerProblem(descriptor);
        }
      }

      // For each own method, runs every MethodCheck against each super method reported by
      // processSuperMethods, merging the results per check before registering anything.
      private void checkClassMethodSignatureCompatibility(@NotNull final PhpClass clazz) {
        for (final Method method : clazz.getOwnMethods()) {
          final String name = method.getName();
          final PhpClass containingClass = method.getContainingClass();
          final PsiElement node = method.getNameIdentifier();

          if (containingClass == null || node == null) {
            continue;
          }

          // A method whose name equals its class name ignoring case is skipped, as PHP treats such
          // a name as a legacy constructor.
          if (name.equalsIgnoreCase(containingClass.getName())) {
            continue;
          }

          // Methods declared only in PHPDoc have no real signature to check.
          if (method instanceof PhpDocMethod) {
            continue;
          }

          // Trait methods are checked in the classes that use them, not in the trait itself.
          if (containingClass.isTrait()) {
            continue;
          }

          final PhpModifier modifier = method.getModifier();

          // Static __construct, __destruct or __clone is reported with its own message; there is
          // no continue, so the super-method checks below still run for it.
          if (method.isStatic() && (("__clone".equalsIgnoreCase(name) || "__construct".equalsIgnoreCase(name) || "__destruct".equalsIgnoreCase(name)))) {
            final String text = "__construct".equalsIgnoreCase(name)
                                ? PhpBundle.message("inspection.message.constructor.cannot.be.static")
                                : "__destruct".equalsIgnoreCase(name)
                                  ? PhpBundle.message("inspection.message.destructor.cannot.be.static")
                                  : PhpBundle.message("inspection.message.clone.method.cannot.be.static");

            // Same access and abstractness as before, only made dynamic; inside an interface the
            // fix gets null instead.
            final PhpModifier newMod = PhpModifier.instance(modifier.getAccess(), modifier.getAbstractness(), PhpModifier.State.DYNAMIC);
            holder.registerProblem(getMethodSignatureDescriptor(method, node,
                                                                text,
                                                                ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                isOnTheFly, new PhpChangeMethodModifiersQuickFix(
              containingClass.isInterface() ? null : newMod)));
          }

          ProblemsHolder problemsHolder = holder;

          // An EnumMap holds one MethodProblem per check and iterates in the declaration order of
          // MethodCheck, which sets the order in which problems are registered.
          Map<MethodCheck, MethodProblem> problemsFromSuperMethods = new EnumMap<>(MethodCheck.class);

          // collect all problems from all super methods, and choose the most strict one
          PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, subClass, baseClass) -> {
            // Super methods unavailable at the project's language level are ignored.
            if (PhpClassImpl.NOT_AVAILABLE_BY_LANGUAGE_LEVEL.value(superMethod)) {
              return true;
            }
            final PhpClass superContainingClass = superMethod.getContainingClass();
            // A trait's method counts as a super method only from PHP 8.0 and only when abstract;
            // any other trait method, or one without a containing class, is skipped.
            if (superContainingClass == null || superContainingClass.isTrait() &&
                !(PhpLanguageLevel.current(holder.getProject()).isAtLeast(PhpLanguageLevel.PHP800) && superMethod.isAbstract())) {
              return true;
            }

            // The formatted super-method name appears only in on-the-fly messages, so batch runs
            // skip building it.
            final String superName = isOnTheFly ? buildSuperName(superMethod, superContainingClass) : null;
            for (MethodCheck methodCheck : MethodCheck.values()) {
              // PHPDoc super methods still add an empty problem tagged with their class, which can
              // displace an earlier problem from the same class during merging.
              MethodProblem problem = superMethod instanceof PhpDocMethod
                                      ? MethodProblem.empty(superContainingClass)
                                      : methodCheck.findProblem(clazz, subClass, baseClass, superMethod, method, superName, node, isOnTheFly);

              // Merging keeps one result per check across all super methods; see
              // chooseProblemWithApplicableStrictness for the exact preference.
              problemsFromSuperMethods.put(methodCheck, chooseProblemWithApplicableStrictness(problemsFromSuperMethods.get(methodCheck),
                                                                                              problem));
            }

            return PhpLangUtil.equalsMethodNames(name, "__construct");
          });

          // finally register all problems for the current method
          for (MethodProblem problem : problemsFromSuperMethods.values()) {
            // Empty problems have no registrar and are dropped here.
            if (problem.myProblemRegistar != null) {
              problem.myProblemRegistar.accept(problemsHolder);
            }
          }
        }
      }

      @Override
      public void visitPhpParameter(Parameter parameter) {
        // A promoted constructor parameter is also a property, so it goes through the same field
        // checks; the typed-properties gate in visitPhpField is not applied on this path.
        if (parameter.isPromotedField()) {
          checkField(parameter.getProject(), (PhpPromotedFieldParameterImpl)parameter);
        }
      }

      @Override
      public void visitPhpField(Field field) {
        final Project project = field.getProject();
        // Class constants and PHPDoc properties are not checked, nor is anything when the language
        // level lacks typed properties.
        if (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(project) || field.isConstant() || field instanceof PhpDocProperty) {
          return;
        }

        checkField(project, field);
      }

      private void checkField(Project project, Field field) {
        // Every path of this callback returns false.
        PhpClassHierarchyUtils.processSuperFields(field, (superField, superClass, baseClass) -> {
          // Redeclaring a PHPDoc property or a fake renamable element is not a type or readonly
          // conflict.
          if (superField instanceof PhpDocProperty || superField instanceof PhpClassImpl.MyRenamableFakePsiElement) {
            return false;
          }

          final PhpType superType = superField.getDeclaredType().global(project);

          final PsiElement nameIdentifier = field.getNameIdentifier();
          // Property types must be invariant. Child int against super int|string: int fits
          // int|string, but for the super member string, compatibleByCovariance(string, int)
          // fails, so a mismatch is reported.
          if (!compatibleByInvariance(project, field.getDeclaredType().global(project), superType)) {

            // A null message means the super field has no containing class, and then no type
            // problem is registered.
            final String message = getMessage(superField);
            if (message != null) {
              PhpClassFieldsList fieldsList = field.getParentList();
              PhpTypeDeclaration typeDeclaration = field.getTypeDeclaration();

              // In a grouped declaration like "public int $a, $b;" the type is shared, and an
              // untyped field has no type element, so the name is marked instead; otherwise the
              // type declaration is.
              if ((!(field instanceof PhpPromotedFieldParameterImpl) && isGroupedDeclarations(fieldsList)) || typeDeclaration == null) {
                if (nameIdentifier != null) {
                  holder.registerProblem(nameIdentifier, message,
                                         new PhpChangeFieldTypeToMatchSuperQuickFix(field, superType));
                }
              }
              else {
                holder.registerProblem(typeDeclaration, message,
                                       new PhpChangeFieldTypeToMatchSuperQuickFix(field, superType)
                );
              }
            }
          }

          // Readonly must match in both directions, checked only where readonly properties exist
          // at the language level.
          if (PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project)) {
            if (superField.isReadonly() != field.isReadonly()) {
              // A keyword found on the field means the field is readonly and the super field is
              // not, so removal is offered; no keyword means the field lacks readonly and adding
              // it is offered.
              PsiElement readonlyKeyword = getReadonlyKeyword(field);
              String message = superField.isReadonly()
                               ? PhpBundle.message("inspection.message.readonly.property.non.readonly")
                               : PhpBundle.message("inspection.message.non.readonly.property.readonly");

              if (readonlyKeyword != null) {
                // For a grouped declaration the shared keyword would mark every field, so the name
                // of this field is marked instead.
                if ((!(field instanceof PhpPromotedFieldParameterImpl)) && isGroupedDeclarations(field.getParentList())) {
                  if (nameIdentifier != null) {
                    holder.registerProblem(nameIdentifier, message,
                                           PhpRemoveReadonlyModifierQuickFix.INSTANCE);
                  }
                }
                else {
                  holder.registerProblem(readonlyKeyword, message,
                                         PhpRemoveReadonlyModifierQuickFix.INSTANCE);
                }
              }
              else if (nameIdentifier != null) {
                holder.registerProblem(nameIdentifier, message,
                                       PhpAddReadonlyModifierQuickFix.INSTANCE);
              }
            }
          }
          return false;
        });
      }

    };
  }

  @Nullable
  private static PsiElement getReadonlyKeyword(Field field) {
    if (field instanceof PhpPromotedFieldParameterImpl) {
      return FieldImpl.getReadonlyKeyword(field);
    }

    PhpClassFieldsList fieldsList = field.getParentList();
    if (fieldsList == null) {
      return null;
    }

    PhpModifierList modifierList = fieldsList.getModifierList();
    if (modifierList == null) {
      return null;
    }

    return FieldImpl.getReadonlyKeyword(modifierList);
  }

  @NotNull
  private static List<Method> getNonImplementedAbstractMethods(final PhpClass clazz) {
    final Map<String, Method> abstractMethods = new HashMap<>();
    final Collection<String> nonAbstractMethodNames = CollectionFactory.createCaseInsensitiveStringSet();

    PhpClassHierarchyUtils.processMethods(clazz, clazz, (method, subClass, baseClass) -> {
      // An abstract method is ignored unless every class indexed under its class's FQN declares it
      // abstract too, so duplicate definitions with a concrete version do not cause a report.
      if (method.isAbstract() && !isAbstractInAllMultiResolvedClasses(method)) {
        return true;
      }

      PhpClass containingClass = method.getContainingClass();

      // Methods of implicit enum FQNs are ignored.
      if (containingClass != null && PhpClassImpl.isImplicitEnumFQN(containingClass.getFQN())) {
        return true;
      }

      // Concrete names are recorded before the abstract-class filter below, so they mask abstract
      // methods for both abstract and concrete classes.
      if (!method.isAbstract()) {
        nonAbstractMethodNames.add(method.getName());
      }

      // an abstract class only has to implement private abstract methods of used traits
      if (clazz.isAbstract() && (containingClass == null || !containingClass.isTrait() || !method.getModifier().isPrivate())) {
        return true;
      }

      if (method.isAbstract()) {
        // Later abstract methods with the same exact name replace earlier ones, so each name is
        // listed once.
        abstractMethods.put(method.getName(), method);
      }
      return true;
    }, false, false);

    final List<Method> result = EntryStream.of(abstractMethods).filterKeys(name -> !nonAbstractMethodNames.contains(name)).values().collect(
      Collectors.toList());

    return result;
  }

  @NotNull
  public static MethodProblem chooseProblemWithApplicableStrictness(@Nullable MethodProblem existingProblem,
                                                                    @NotNull MethodProblem newProblem) {
    if (existingProblem == null || existingProblem.myClass == null || newProblem.myClass == null) {
      return newProblem;
    }

    // Both problems are real and mark different elements, so both are kept by running both
    // registrars in order.
    if (existingProblem.myProblemRegistar != null &&
        newProblem.myProblemRegistar != null &&
        existingProblem.myElementToHighlight != newProblem.myElementToHighlight) {
      return new MethodProblem(existingProblem.myClass, existingProblem.myElementToHighlight, holder -> {
        existingProblem.myProblemRegistar.accept(holder);
        newProblem.myProblemRegistar.accept(holder);
      });
    }

    // From the same class an empty result clears an earlier problem: existing problem plus new
    // empty gives empty.
    if (PhpLangUtil.equalsClassNames(existingProblem.myClass.getFQN(), newProblem.myClass.getFQN())) {
      return existingProblem.myProblemRegistar != null && newProblem.myProblemRegistar == null
             ? newProblem
             : existingProblem;
    }

    // Across different classes a real problem beats an empty one: A::foo problem followed by an
    // empty B::foo keeps A's problem.
    return newProblem.myProblemRegistar != null ? newProblem : existingProblem;
  }

  /**
   * True when the method has no class, or when every class the index finds under that FQN declares
   * its own non-PHPDoc abstract method of that name; an empty index result also gives true.
   */
  private static boolean isAbstractInAllMultiResolvedClasses(Method method) {
    PhpClass aClass = method.getContainingClass();
    if (aClass == null) {
      return true;
    }

    Collection<PhpClass> classes = PhpIndex.getInstance(method.getProject()).getAnyByFQN(aClass.getFQN());
    return ContainerUtil.all(classes, candidate -> {
      Method m = candidate.findOwnMethodByName(method.getName());
      return m != null && m.isAbstract() && !(m instanceof PhpDocMethod);
    });
  }

  /**
   * Result of one MethodCheck against one super method: the class it came from, the marked element
   * used when merging, and a deferred registrar, which is null when there is no problem.
   */
  public static class MethodProblem {
    @Nullable private final PhpClass myClass;
    @Nullable private final PsiElement myElementToHighlight;
    @Nullable public final Consumer<ProblemsHolder> myProblemRegistar;

    public MethodProblem(@Nullable PhpClass aClass,
                         @Nullable PsiElement highlight,
                         @Nullable Consumer<ProblemsHolder> registar) {
      myClass = aClass;
      myElementToHighlight = highlight;
      myProblemRegistar = registar;
    }

    /**
     * A no-problem result that still records the class, so the same-class rule in merging can
     * apply.
     */
    public static MethodProblem empty(final PhpClass classFQN) {
      return new MethodProblem(classFQN, null, null);
    }
  }

  /**
   * Only abstract constructors are signature-checked. From PHP 7.4 they always are; earlier only
   * when the checked class is the subclass itself or the base is an interface. A null class
   * argument or a non-abstract constructor gives false.
   */
  private static boolean shouldCheckConstructor(@Nullable PhpClass clazz,
                                                @Nullable PhpClass subClass,
                                                @Nullable PhpClass baseClass,
                                                Method constructor) {
    if (clazz == null || subClass == null || baseClass == null) {
      return false;
    }

    if (constructor.isAbstract()) {
      // Since PHP 7.4 abstract constructor declarations conform to the regular inheritance rules, i.e. variance rules must be respected.
      if (PhpLanguageLevel.current(clazz.getProject()).isAtLeast(PhpLanguageLevel.PHP740)) {
        return true;
      }
      else {
        return clazz == subClass || //Check constructor compatibility for: class A=implements=>I{abstract function __construct()}
               baseClass.isInterface();
      }
    }

    return false;
  }

  /**
   * Checks that <code>type</code> and <code>superType</code> are compatible in both directions (invariance).
   */
  private static boolean compatibleByInvariance(@NotNull Project project, @NotNull PhpType type, @NotNull PhpType superType) {
    // Each member of type must fit the whole super type, and each member of the super type must
    // fit type the other way round; both directions together demand an equal set of types.
    return streamOfTypes(type).map(t -> compatibleByCovariance(project, t, superType)).allMatch(Compatibility::isCompatible)
           && streamOfTypes(superType).map(superT -> compatibleByContravariance(project, type, superT)).allMatch(Compatibility::isCompatible);
  }

  @NotNull
  public static StreamEx<@NotNull PhpType> streamOfTypes(@NotNull PhpType type) {
    if (type.isEmpty()) {
      return StreamEx.of(PhpType.EMPTY);
    }
    else {
      // Each member becomes its own single-type PhpType: int|string gives two streams items, int
      // and string.
      return StreamEx.of(type.getTypes()).map(t -> new PhpType().add(t));
    }
  }

  /**
   * Full compatibility needs a fitting return type, with a tentative super return type counting as
   * fitting, plus compatible parameter declarations.
   */
  public static boolean areDeclarationsFullyCompatible(@NotNull Method childMethod,
                                                       @NotNull Method superMethod,
                                                       @Nullable PhpClass childClass) {
    boolean returnTypeCompatible = compatibleByReturnType(childMethod.getProject(), childMethod.getTypeDeclaration(), superMethod.getDeclaredType(),
                                                   childClass).isCompatible() || hasTentativeReturnTypeAttribute(superMethod);
    return returnTypeCompatible &&
           checkDeclarationsCompatibility(superMethod, childMethod).first.isCompatible();
  }

  public static Compatibility compatibleByReturnType(@NotNull Project project, PhpReturnType childReturnType,
                                                            PhpType superMethodDeclaredType) {
    return compatibleByReturnType(project, childReturnType, superMethodDeclaredType, null);
  }

  /**
   * With a child class, each entry marked as self-inside-a-trait is replaced by that class's FQN,
   * so the trait's self return is compared as the using class.
   */
  public static Compatibility compatibleByReturnType(@NotNull Project project, PhpReturnType childReturnType,
                                                     PhpType superMethodDeclaredType, @Nullable PhpClass childClass) {
    PhpType type = childReturnType != null ? childReturnType.getType() : PhpType.EMPTY;

    if (childClass != null) {
      type = type.map(s -> PhpTypeSignatureKey.SELF_CLASS_IN_TRAIT.isSigned(s) ? childClass.getFQN() : s);
    }
    return getCompatibility(project, superMethodDeclaredType, type, childReturnType);
  }

  /**
   * An empty child type fits only an empty super type. Otherwise each union member of the child is
   * checked on its own, and only the failing members are kept, so they can be reported one by one.
   */
  public static Compatibility getCompatibility(@NotNull Project project, PhpType superMethodDeclaredType, PhpType childType,
                                                @Nullable PhpReturnType childReturnType) {
    if (childType.isEmpty()) {
      return superMethodDeclaredType.isEmpty() ? Compatibility.COMPATIBLE : Compatibility.NON_COMPATIBLE;
    }

    Map<PhpType, Compatibility> referenceCompatibilityMap = streamOfTypes(childType)
      .mapToEntry(t -> compatibleByReturnType(project, superMethodDeclaredType, t))
      .filterValues(Predicate.not(Compatibility::isCompatible))
      .toMap();

    return Compatibility.createUnionTypeCompatibility(referenceCompatibilityMap, childReturnType);
  }

  /**
   * Checks one child member against the super return type. mixed accepts anything but void; a
   * nullable child fails against a non-empty, non-nullable super. A missing super type or a never
   * child fits. A static super is handled apart; the rest is covariance.
   */
  private static Compatibility compatibleByReturnType(Project project, PhpType superMethodReturnType, PhpType child) {
    boolean nullable = child.isNullable();

    PhpType superType = superMethodReturnType.global(project);

    if (superType.equals(PhpType.MIXED)) {
      return child.equals(PhpType.VOID) ? Compatibility.NON_COMPATIBLE : Compatibility.COMPATIBLE;
    }

    if (nullable && !superType.isEmpty() && !superType.isNullable()) {
      return Compatibility.NON_COMPATIBLE;
    }

    // When the child cannot be null, null is dropped from the super type: super ?A and child B
    // extends A is then checked as B against A.
    if (!PhpType.intersectsGlobal(project, PhpType.NULL, child)) {
      superType = superType.filterNull();
    }

    if (superType.isEmpty()) {
      return Compatibility.COMPATIBLE;
    }

    if (child.equals(PhpType.NEVER)) {
      return Compatibility.COMPATIBLE;
    }

    PhpType childType = child.global(project);

    // When the super returns static, the child fits if it also returns static, or if it fits the
    // super type with static removed.
    if (hasStaticReference(superMethodReturnType)) {
      PhpType superTypeWithoutStatic = superMethodReturnType
        .filterOut(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)
        .global(project);
      if (child.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned) ||
          compatibleByCovariance(project, childType, superTypeWithoutStatic).isCompatible()) {
        return Compatibility.COMPATIBLE;
      }

      return Compatibility.NON_COMPATIBLE;
    }

    return compatibleByCovariance(project, childType, superType);
  }

  private static boolean hasStaticReference(PhpType superTypeUnresolved) {
    return superTypeUnresolved.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
  }

  /**
   * One fix per access level not below the super method's, each copying the current modifier with
   * that access.
   */
  private static LocalQuickFix[] getAccessFixes(PhpModifier currentMethodModifier, PhpModifier.Access superMethodAccess) {
    return StreamEx.of(PhpModifier.Access.values())
      .filter(access -> access.getLevel() >= superMethodAccess.getLevel())
      .map(targetAccess -> new PhpChangeMethodModifiersQuickFix(currentMethodModifier.copy(targetAccess)))
      .toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  private static LocalQuickFix @NotNull [] appendMakeClassAbstractQuickFix(LocalQuickFix[] fixes, @NotNull PhpClass clazz) {
    // The make-abstract fix is skipped for final classes, as the existing comment says, and the
    // fixes are returned unchanged.
    if (clazz.isFinal()) { // final class cannot be made abstract
      return fixes;
    }
    return ArrayUtil.append(fixes, new PhpMakeClassAbstractQuickFix(clazz));
  }

  @Nullable
  @InspectionMessage
  private static String getMessage(@NotNull Field superField) {
    final PhpClass containingClass = superField.getContainingClass();
    if (containingClass == null) {
      return null;
    }

    final String fqn = containingClass.getFQN();
    PhpType superType = superField.getDeclaredType().global(superField.getProject());

    if (superType.isEmpty()) {
      return PhpBundle.message("inspection.hierarchyChecks.field.type.redeclaration.must.not.be.defined", fqn);
    }
    else {
      return PhpBundle.message("inspection.hierarchyChecks.field.type.redeclaration.match.super.type", superType, fqn);
    }
  }

  /**
   * True only for declarations with more than one field, such as "public int $a, $b;"; a null list
   * counts as not grouped.
   */
  public static boolean isGroupedDeclarations(@Nullable PhpClassFieldsList fieldsList) {
    return fieldsList != null && fieldsList.getFields().size() > 1;
  }

  @NotNull
  public static String buildSuperName(@NotNull Method superMethod, @NotNull PhpClass superContainingClass) {
    final String result = PhpPresentationUtil.formatParameters(
      new StringBuilder().append(superContainingClass.getName()).append(superMethod.isStatic() ? "::" : "->").append(superMethod.getName()),
      superMethod.getParameters()).toString();

    return result;
  }

  /**
   * Checks whether the signature of <code>method</code> is compatible with the signature of <code>superMethod</code>.
   * The first element of the pair is the compatibility result. If a given parameter requires an action to make the method
   * signatures compatible, the second element of the pair is this parameter.
   */
  @NotNull
  public static Pair<@NotNull Compatibility, @Nullable Parameter> checkDeclarationsCompatibility(final Method superMethod,
                                                                                                 final Method method) {
    // A by-reference return in the super method must stay by-reference in the child; no single
    // parameter is blamed.
    if (superMethod.isReturningByReference() && !method.isReturningByReference()) {
      return Pair.create(Compatibility.NON_COMPATIBLE, null);
    }

    final Parameter[] parameters = method.getParameters();
    final Parameter[] superParameters = superMethod.getParameters();

    PhpLanguageLevel level = PhpProjectConfigurationFacade.getInstance(method.getProject()).getLanguageLevel();

    int paramsLen = parameters.length;
    int superParamsLen = superParameters.length;

    // A child without parameters fails against a super with any; fewer parameters than the super
    // is allowed only from PHP 8.0, where a trailing variadic can take the rest. From here on
    // paramsLen is at least 1 whenever the super has parameters.
    if ((paramsLen == 0 && superParamsLen != 0) || (paramsLen < superParamsLen && !level.isAtLeast(PhpLanguageLevel.PHP800))) {
      return Pair.create(Compatibility.NON_COMPATIBLE, null);
    }

    final int minParamsLen = Math.min(superParamsLen, paramsLen);

    // Parameters are paired by position. A blank name fails with no parameter blamed; otherwise a
    // mismatch in by-reference passing, a lost optional default or a type clash blames the child's
    // parameter.
    for (int index = 0; index < minParamsLen; ++index) {
      final Parameter superParameter = superParameters[index];
      final Parameter parameter = parameters[index];

      if (parameter.getName().isEmpty() || superParameter.getName().isEmpty()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, null);
      }

      if (parameter.isPassByRef() != superParameter.isPassByRef()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
      }

      if (superParameter.isOptional() && !parameter.isOptional()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
      }

      Compatibility compatibilityByType = compatibleByType(parameter, superParameter);

      if (!compatibilityByType.isCompatible()) {
        return Pair.create(compatibilityByType, parameter);
      }
    }

    // When the super ends with a variadic, the child's last parameter must be variadic too;
    // paramsLen is above zero here because the zero-parameter case returned earlier.
    boolean superVariadic = superParamsLen > 0 && superParameters[superParamsLen - 1].isVariadic();

    if (superVariadic) {
      final Parameter lastParameter = parameters[paramsLen - 1];
      if (!lastParameter.isVariadic()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, !lastParameter.getName().isEmpty() ? lastParameter : null);
      }
    }

    final int maxParamsLen = Math.max(superParamsLen, paramsLen);

    // Positions past the shorter list. Extra child parameters must be optional or variadic and,
    // when the super ends variadic, fit its type. Extra super parameters must be absorbed by a
    // variadic last child parameter whose type fits each of them.
    for (int paramIndex = minParamsLen; paramIndex < maxParamsLen; ++paramIndex) {
      if (paramIndex < paramsLen) {
        final Parameter parameter = parameters[paramIndex];

        if (parameter.getName().isEmpty()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, null);
        }

        if (superVariadic) {
          Compatibility compatibleByType = compatibleByType(parameter, superParameters[superParamsLen - 1]);
          if (!compatibleByType.isCompatible()) {
            return Pair.create(compatibleByType, parameter);
          }
        }

        if (!parameter.isOptional() && !parameter.isVariadic()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
        }
      }
      else {
        // On PHP 8, super f($a, $b) and child f(...$x) pair $x with $a first, then check $x
        // against $b here.
        final Parameter lastParameter = parameters[paramsLen - 1];
        if (!lastParameter.isVariadic()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, null);
        }
        Compatibility compatibleByType = compatibleByType(lastParameter, superParameters[paramIndex]);

        if (!compatibleByType.isCompatible()) {
          return Pair.create(compatibleByType, lastParameter);
        }
      }
    }

    return Pair.create(Compatibility.COMPATIBLE, null);
  }

  /**
   * Checks one parameter pair, with types inverted as parameters require. A child accepting mixed
   * always fits. Null handling and variadic rules come first, then each member of the super type
   * must fit the child's type.
   */
  private static Compatibility compatibleByType(@NotNull Parameter parameter, @NotNull Parameter superParameter) {
    final PhpType superType = getParameterType(superParameter);
    final PhpType type = getParameterType(parameter);

    if (PhpType.intersects(PhpType.MIXED, type)) {
      return Compatibility.COMPATIBLE;
    }

    final PhpType typeDefaultNullAware;

    // The child's null is ignored when the super type has no null, or when an untyped child with a
    // null default faces a typed nullable super.
    if (!PhpType.intersects(PhpType.NULL, superType) || (parameter.getDeclaredType().isEmpty() &&
                                                         !superParameter.getDeclaredType().isEmpty() &&
                                                         superType.isNullable() &&
                                                         PhpType.NULL.equals(((ParameterImpl)parameter).getDefaultValueType()))) {
      typeDefaultNullAware = type.filterNull();
    }
    else {
      typeDefaultNullAware = type;
    }

    final boolean variadic = parameter.isVariadic();
    final boolean superVariadic = superParameter.isVariadic();
    final PhpLanguageLevel level = PhpLanguageLevel.current(parameter.getProject());

    // A variadic-only mismatch fails unless the child has a default, or the child is the variadic
    // one on PHP 8.0 or later.
    if (variadic != superVariadic && parameter.getDefaultValue() == null &&
        (!variadic || !level.isAtLeast(PhpLanguageLevel.PHP800))) {
      return Compatibility.NON_COMPATIBLE;
    }

    // An untyped child against a typed super is allowed from 7.2 and reported as 7.2-only before;
    // a typed child against an untyped super fails.
    if (typeDefaultNullAware.isEmpty() != superType.isEmpty()) {
      if (typeDefaultNullAware.isEmpty() && !superType.isEmpty()) {
        // Only PHP7.2 or more can have missing types in child methods.
        return level.isAtLeast(PhpLanguageLevel.PHP720) ? Compatibility.COMPATIBLE : LanguageBasedCompatibility.COMPATIBLE_IN_72;
      }

      return Compatibility.NON_COMPATIBLE;
    }

    // Failing super members are gathered as a map from member to result; an empty map means
    // compatible.
    Map<PhpType, Compatibility> nonCompatible = streamOfTypes(superType)
      .mapToEntry(superT -> parameterTypeSuperCompatible(typeDefaultNullAware, superT, parameter.getProject()))
      .filterValues(Predicate.not(Compatibility::isCompatible))
      .toMap();

    return createAddNonCompatibleTypes(parameter.getProject(), nonCompatible);
  }

  @NotNull
  private static Compatibility createAddNonCompatibleTypes(Project project, Map<PhpType, Compatibility> nonCompatible) {
    if (nonCompatible.isEmpty()) {
      return Compatibility.COMPATIBLE;
    }

    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return ContainerUtil.getFirstItem(nonCompatible.values());
    }

    return new Compatibility(false) {
      @Override
      public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
        // The descriptor's fixes are kept and the append fix is added at the end; the problem is
        // then re-created with those fixes.
        LocalQuickFix[] fixes =
          ArrayUtil.append((LocalQuickFix[])descriptor.getFixes(),
                           new PhpAppendNonCompatibleClassReferencesToParameterQuickFix(nonCompatible.keySet()));
        super.registerProblem(holder, InspectionManager.getInstance(holder.getProject())
          .createProblemDescriptor(descriptor.getStartElement(), descriptor.getDescriptionTemplate(), holder.isOnTheFly(),
                                   fixes, descriptor.getHighlightType()));
      }
    };
  }

  @NotNull
  private static PhpType getParameterType(@NotNull Parameter parameter) {
    PhpType type = parameter.getDeclaredType();

    if (PhpLanguageFeature.NULLABLES.isSupported(parameter.getProject()) &&
        PhpType.NULL.equals(((ParameterImpl) parameter).getDefaultValueType())) {
      type = new PhpType().add(type).add(PhpType.NULL);
    }

    if (parameter.isVariadic()) {
      type = PhpType.ARRAY.equals(type) ? PhpType.EMPTY : type.unpluralize();
    }

    return type;
  }

  /**
   * Types match if equal directly or after class aliases are replaced by their originals.
   */
  private static boolean typeSuperCompatible(PhpType type, PhpType superType, Project project) {
    return type.equals(superType) ||
           unwrapAlias(type, project).equals(unwrapAlias(superType, project));
  }

  private static Compatibility parameterTypeSuperCompatible(PhpType type, PhpType superType, Project project) {
    if (typeSuperCompatible(type, superType, project)) {
      return Compatibility.COMPATIBLE;
    }

    return compatibleByContravariance(project, type, superType);
  }

  private static Compatibility compatibleByContravariance(Project project, PhpType type, PhpType superType) {
    // Param types checks actually invert the signature (everything becomes reversed).
    return compatibleByCovariance(project, superType, type);
  }

  public static boolean shouldAddMethodStub(@NotNull Method abstractMethod, @NotNull PhpClass klass) {
    // only methods declared outside the class itself get stubs
    return abstractMethod.getContainingClass() != klass;
  }

  public static boolean hasTentativeReturnTypeAttribute(@NotNull Method method) {
    return !method.getAttributes(TENTATIVE_TYPE_ATTRIBUTE_FQN).isEmpty();
  }

  /**
   * Checks whether type fits superType. An empty type fails against a non-empty super. A direct or
   * alias match wins before anything else. Otherwise incomplete types fail, and a nullable type
   * fails against a non-nullable, non-mixed super. Iterable matches need PHP 7.2 and subtype
   * matches PHP 7.4, else language-bound results are returned.
   */
  private static Compatibility compatibleByCovariance(Project project, PhpType type, PhpType superType) {
    if (type.isEmpty() && !superType.isEmpty()) {
      return Compatibility.NON_COMPATIBLE;
    }

    if (streamOfTypes(superType).anyMatch(superT -> typeSuperCompatible(type, superT, project))) {
      return Compatibility.COMPATIBLE;
    }

    if (!type.isComplete() || !superType.isComplete()) {
      return Compatibility.NON_COMPATIBLE;
    }

    if (!superType.isNullable() && !superType.equals(PhpType.MIXED) && type.isNullable()) {
      return Compatibility.NON_COMPATIBLE;
    }

    if (compatibleByIterable(type, superType)) {
      return PhpLanguageFeature.ITERABLE_TYPE_HINT.isSupported(project) ? Compatibility.COMPATIBLE : LanguageBasedCompatibility.COMPATIBLE_IN_72;
    }

    if (isCompatibleByCovariance(project, superType, type)) { //variance
      return PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP740) ? Compatibility.COMPATIBLE : LanguageBasedCompatibility.COMPATIBLE_IN_74;
    }

    return Compatibility.NON_COMPATIBLE;
  }

  /**
   * Note the argument order: super first. Any pair of members matches if the names are equal
   * ignoring case, bool against false, object against a non-primitive type, or findSuper links
   * them through the class index.
   */
  private static boolean isCompatibleByCovariance(@NotNull Project project, @NotNull PhpType superType, @NotNull PhpType type) {
    final PhpIndex index = PhpIndex.getInstance(project);

    for (final String t : type.getTypes()) {
      for (final String superT : superType.getTypes()) {
        if (superT.equalsIgnoreCase(t)) {
          return true;
        }

        //hack for invariance checks
        if (superT.equalsIgnoreCase("\\bool") && t.equalsIgnoreCase("\\false")) {
          return true;
        }

        if ("\\object".equalsIgnoreCase(superT) && !PhpType.isPrimitiveType(t)) {
          return true;
        }

        if (PhpType.findSuper(superT, t, index)){
          return true;
        }
      }
    }

    return false;
  }

  /**
   * array or Traversable fits iterable. A super containing both array and Traversable also accepts
   * an iterable child, covering the two expanded forms of iterable.
   */
  private static boolean compatibleByIterable(@NotNull PhpType type, @NotNull PhpType superType) {
    if ((PhpType.intersects(type, PhpType.ARRAY) || PhpType.intersects(type, PhpType.TRAVERSABLE)) &&
        PhpType.intersects(superType, PhpType.ITERABLE)) {
      return true;
    }
    return PhpType.intersects(superType, PhpType.ARRAY) &&
           PhpType.intersects(superType, PhpType.TRAVERSABLE) &&
           PhpType.intersects(type, PhpType.ITERABLE);
  }

  public static PhpType unwrapAlias(@NotNull PhpType type, @NotNull Project project) {
    // Applies the single-name overload below to every member of the type.
    return type.map(fqn -> unwrapAlias(project, fqn));
  }

  @NotNull
  private static String unwrapAlias(@NotNull Project project, @NotNull String fqn) {
    if (!PhpType.isPrimitiveType(fqn) && !PhpType.isPluralType(fqn) && !PhpType.isAnonymousClass(fqn)) {
      PhpClass phpClass = ContainerUtil.getOnlyItem(PhpIndex.getInstance(project).getAnyByFQN(fqn));
      if (phpClass instanceof PhpClassAlias) {
        PhpClass original = ((PhpClassAlias)phpClass).getOriginal();
        if (original != null) {
          return original.getFQN();
        }
      }
    }
    return fqn;
  }

  /**
   * Each constant checks one rule for an overriding method against one super method. It returns a
   * MethodProblem tagged with the super method's class, empty when the rule holds; descriptors are
   * built when findProblem runs or when the registrar does.
   */
  enum MethodCheck {
    STATIC {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        Method superMethod,
                                        Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        boolean isOnTheFly) {
        // Static and instance methods cannot override each other; the message depends on which
        // side is static.
        if (superMethod.isStatic() != method.isStatic()) {
          final String methodName = isOnTheFly ? superName : "";
          final ProblemDescriptor descriptor = superMethod.isStatic()
                                               ? getMethodSignatureDescriptor(method, node,
                                                                              PhpBundle.message(
                                                                                "inspection.message.cannot.make.static.method.non.static",
                                                                                methodName),
                                                                              ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                              isOnTheFly,
                                                                              PhpMethodMayBeStaticInspection.methodMayBeStatic(
                                                                                method)
                                                                              ? new LocalQuickFix[]{PhpMethodMayBeStaticInspection.MAKE_METHOD_STATIC_FIX}
                                                                              : LocalQuickFix.EMPTY_ARRAY)
                                               : getMethodSignatureDescriptor(method, node,
                                                                              PhpBundle.message(
                                                                                "inspection.message.cannot.make.non.static.method.static",
                                                                                methodName),
                                                                              ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                              isOnTheFly,
                                                                              PhpMakeMethodNonStaticQuickFix.INSTANCE);

          return new MethodProblem(superMethod.getContainingClass(), node, holder -> holder.registerProblem(descriptor));
        }

        MethodProblem problem = MethodProblem.empty(superMethod.getContainingClass());

        return problem;
      }
    },

    ABSTRACT {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        final Method superMethod,
                                        final Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        final boolean isOnTheFly) {
        // No base class means nothing to compare abstractness against.
        if (baseClass == null) {
          MethodProblem problem = MethodProblem.empty(superMethod.getContainingClass());

          return problem;
        }

        // Only a concrete method of a regular class being redeclared abstract is reported;
        // interface and trait methods are exempt.
        if (!baseClass.isInterface() && !baseClass.isTrait() && !superMethod.isAbstract() && method.isAbstract()) {
          final String descriptionTemplate = isOnTheFly
                                             ? PhpBundle.message("inspection.message.cannot.make.non.abstract.method.abstract.1",
                                                                 superName)
                                             : PhpBundle.message("inspection.message.cannot.make.non.abstract.method.abstract");
          return new MethodProblem(superMethod.getContainingClass(), node, holder -> holder.registerProblem(getMethodSignatureDescriptor(
            method, node, descriptionTemplate,
            ProblemHighlightType.GENERIC_ERROR_OR_WARNING, isOnTheFly,
            PhpMakeMethodNonAbstractQuickFix.INSTANCE)));
        }

        MethodProblem problem = MethodProblem.empty(superMethod.getContainingClass());

        return problem;
      }
    },

    FINAL {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        final Method superMethod,
                                        final Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        boolean isOnTheFly) {
        // Any override of a final super method is reported, with a fix that removes final from the
        // super method.
        if (superMethod.isFinal()) {
          final String descriptionTemplate =
            isOnTheFly ? PhpBundle.message("inspection.message.cannot.override.final.method.1", superName)
                       : PhpBundle.message("inspection.message.cannot.override.final.method");

          return new MethodProblem(superMethod.getContainingClass(), node, holder -> holder.registerProblem(getMethodSignatureDescriptor(
            method, node, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
            isOnTheFly, new PhpMakeMethodNonFinalQuickFix(superMethod))));
        }

        MethodProblem problem = MethodProblem.empty(superMethod.getContainingClass());

        return problem;
      }
    },

    VISIBILITY {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        final Method superMethod,
                                        final Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        boolean isOnTheFly) {
        PhpClass superContainingClass = superMethod.getContainingClass();

        // Reported when the super's access level is above the child's. __construct and __destruct
        // are exempt for Object, and __construct also from PHP 7.2. The equals here matches case.
        // A super public __construct with a private child is reported below 7.2 only.
        if (superContainingClass != null &&
            !superContainingClass.isTrait() &&
            superMethod.getAccess().getLevel() > method.getAccess().getLevel() &&
            (!("__construct".equals(superMethod.getName()) || "__destruct".equals(superMethod.getName())) ||
             (!PhpLangUtil.isObject(superContainingClass) &&
              (!("__construct")
                .equals(superMethod.getName()) ||
               !PhpProjectConfigurationFacade.getInstance(superMethod.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720))
             )
            )
           ) { // constructors and destructors of Object are exempt; constructors are exempt since PHP 7.2
          final String descriptionTemplate = isOnTheFly
                                             ? PhpBundle.message("inspection.message.cannot.make.method", superMethod.getAccess(),
                                                                 superName, method.getAccess())
                                             : PhpBundle.message(
                                               "inspection.message.cannot.make.method.visibility.lower.than.super.s");

          // Each fix sets an access level that is not below the super method's.
          Consumer<ProblemsHolder> registar = holder -> holder.registerProblem(getMethodSignatureDescriptor(method, node,
                                                                                                            descriptionTemplate,
                                                                                                            ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                                                            isOnTheFly, getAccessFixes(
              method.getModifier(), superMethod.getAccess())));

          return new MethodProblem(superContainingClass, node, registar);
        }

        MethodProblem problem = MethodProblem.empty(superContainingClass);

        return problem;
      }
    },

    DECLARATION {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        final Method superMethod,
                                        final Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        boolean isOnTheFly) {
        final PhpClass superContainingClass = superMethod.getContainingClass();

        // From PHP 8.0 every super method is checked, before that only abstract ones; constructors
        // additionally need shouldCheckConstructor.
        if ((PhpLanguageLevel.current(superMethod.getProject()).isAtLeast(PhpLanguageLevel.PHP800) || superMethod.isAbstract()) &&
            (!"__construct".equalsIgnoreCase(method.getName()) || shouldCheckConstructor(clazz, subClass, baseClass, superMethod))) {
          Pair<Compatibility, Parameter> result = checkDeclarationsCompatibility(superMethod, method);

          if (!result.first.isCompatible()) {
            final String descriptionTemplate = isOnTheFly
                                               ? PhpBundle.message("declaration.must.be.compatible.with.0", superName)
                                               : PhpBundle.message("declaration.must.be.compatible.with.super");

            // A blamed parameter is marked on its own; otherwise the signature is. No fixes are
            // added here, but the Compatibility subclass may add its own when it registers.
            ProblemDescriptor descriptor = result.second != null
                                           ? InspectionManager.getInstance(result.second.getProject())
                                             .createProblemDescriptor(result.second, descriptionTemplate, isOnTheFly,
                                                                      LocalQuickFix.EMPTY_ARRAY, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
                                           : getMethodSignatureDescriptor(method, node, descriptionTemplate,
                                                                          ProblemHighlightType.GENERIC_ERROR_OR_WARNING, isOnTheFly);

            // The descriptor's element becomes the marked element, so merging can tell a parameter
            // mark from a signature mark.
            return new MethodProblem(superContainingClass, descriptor.getPsiElement(),
                                     holder -> result.first.registerProblem(holder, descriptor));
          }
        }

        MethodProblem problem = MethodProblem.empty(superContainingClass);

        return problem;
      }
    },

    RETURN {
      @Override
      @NotNull
      public MethodProblem findProblem(PhpClass clazz,
                                        PhpClass subClass,
                                        PhpClass baseClass,
                                        final Method superMethod,
                                        final Method method,
                                        String superName,
                                        @NotNull PsiElement node,
                                        boolean isOnTheFly) {
        // No child class is passed here, so trait self-types are not replaced in this check.
        Compatibility compatibility = compatibleByReturnType(method.getProject(), method.getTypeDeclaration(), superMethod.getDeclaredType());

        boolean isTentativeType = hasTentativeReturnTypeAttribute(superMethod);
        // A tentative mismatch is silenced by ReturnTypeWillChange on the child or by a language
        // level below 8.1.
        boolean suppressTentativeType = isTentativeType &&
                                        (!method.getAttributes(RETURN_TYPE_WILL_CHANGE_ATTRIBUTE_FQN).isEmpty() ||
                                         !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP810));

        if (!compatibility.isCompatible() && !suppressTentativeType) {
          PsiElement returnType = method.getTypeDeclaration();

          final String descriptionTemplate = isOnTheFly
                                             ? PhpBundle.message("inspection.message.return.type.declaration.must.be.compatible.with",
                                                                 superName,
                                                                 superMethod.getDeclaredType().global(method.getProject()).toString())
                                             : PhpBundle.message("return.type.declaration.must.be.compatible.with.super");
          // A mismatch against a tentative type is a weak warning with the attribute fix; others
          // are errors or warnings without fixes.
          ProblemHighlightType highlightType = isTentativeType
                                               ? ProblemHighlightType.WEAK_WARNING
                                               : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;

          LocalQuickFix[] fixes = isTentativeType ? new LocalQuickFix[]{SUPPRESS_TENTATIVE_TYPE_WARNING} : LocalQuickFix.EMPTY_ARRAY;
          // The return type is marked when declared; a method without one gets the signature mark.
          ProblemDescriptor descriptor = returnType != null
                                         ? InspectionManager.getInstance(returnType.getProject())
                                           .createProblemDescriptor(returnType, descriptionTemplate, isOnTheFly, fixes, highlightType)
                                         : getMethodSignatureDescriptor(method, node, descriptionTemplate, highlightType,
                                                                        isOnTheFly, fixes);

          return new MethodProblem(superMethod.getContainingClass(), descriptor.getPsiElement(),
                                   holder -> compatibility.registerProblem(holder, descriptor));
        }

        MethodProblem problem = MethodProblem.empty(superMethod.getContainingClass());

        return problem;
      }
    };

    @NotNull
    public abstract MethodProblem findProblem(PhpClass clazz,
                                              PhpClass subClass,
                                              PhpClass baseClass,
                                              Method superMethod,
                                              Method method,
                                              String superName,
                                              @NotNull PsiElement node,
                                              boolean isOnTheFly);
  }

  /**
   * A compatibility verdict that also knows how to report itself; the base version registers the
   * descriptor as it is. COMPATIBLE and NON_COMPATIBLE are shared, and from() maps a boolean onto
   * them.
   */
  public static class Compatibility {
    private static final Compatibility COMPATIBLE = new Compatibility(true);
    private static final Compatibility NON_COMPATIBLE = new Compatibility(false);
    protected final boolean myCompatible;

    protected Compatibility(boolean compatible) {
      myCompatible = compatible;
    }

    public boolean isCompatible() {
      return myCompatible;
    }

    public static Compatibility from(boolean value) {
      return value ? COMPATIBLE : NON_COMPATIBLE;
    }

    public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
      holder.registerProblem(descriptor.getPsiElement(), descriptor.getDescriptionTemplate(), descriptor.getHighlightType(),
                             descriptor.getTextRangeInElement(), (LocalQuickFix[])descriptor.getFixes());
    }

    /**
     * Reports each failing union member on its own class reference, with a fix that removes that
     * reference. A declaration with a single reference, or an intersection, is marked as a whole
     * without the removal fix.
     */
    private static Compatibility createUnionTypeCompatibility(Map<PhpType, Compatibility> nonCompatibleReferences,
                                                              @Nullable PhpTypeDeclaration typeDeclaration) {
      if (nonCompatibleReferences.isEmpty()) {
        return COMPATIBLE;
      }

      boolean standaloneTypeDeclaration =
        typeDeclaration != null && (typeDeclaration.getClassReferences().size() == 1 || typeDeclaration.isIntersection());
      return new Compatibility(false) {
        @Override
        public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
          InspectionManager manager = InspectionManager.getInstance(holder.getProject());
          for (Map.Entry<PhpType, Compatibility> e : nonCompatibleReferences.entrySet()) {
            // A member whose reference is not found is skipped; with a null declaration every
            // element is null, so nothing is registered.
            PsiElement element = typeDeclaration == null || standaloneTypeDeclaration
                                 ? typeDeclaration
                                 : ContainerUtil.find(typeDeclaration.getClassReferences(),
                                                      reference -> reference.resolveLocalType().equals(e.getKey()));
            if (element == null) continue;

            LocalQuickFix[] fixes = !standaloneTypeDeclaration
                                    ? ArrayUtil.append((LocalQuickFix[])descriptor.getFixes(),
                                                       new PhpRemoveClassReferenceFromTypeDeclaration(element))
                                    : (LocalQuickFix[])descriptor.getFixes();
            // Each member's own verdict does the registering, so language-bound results still add
            // their level message and fix.
            e.getValue().registerProblem(holder, manager.createProblemDescriptor(element,
                                                                                 descriptor.getDescriptionTemplate(),
                                                                                 holder.isOnTheFly(),
                                                                                 fixes,
                                                                                 descriptor.getHighlightType()));
          }
        }
      };
    }
  }

  // Removes a class reference from a union type declaration together with its '|' delimiter.
  private static class PhpRemoveClassReferenceFromTypeDeclaration extends LocalQuickFixOnPsiElement {
    /**
     * The text is captured when the fix is built and shown as its name.
     */
    private final String myElementText;

    protected PhpRemoveClassReferenceFromTypeDeclaration(@NotNull PsiElement element) {
      super(element);

      myElementText = element.getText();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("annotator.fix.remove", myElementText);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The reference is removed together with its neighbouring "|" operator, so the union stays
      // well formed.
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opBIT_OR);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return getText();
    }
  }

  /**
   * Shows fixes to add non-compatible type(s) to the existing parameter type declaration
   */
  private static final class PhpAppendNonCompatibleClassReferencesToParameterQuickFix implements LocalQuickFix {
    /**
     * All failing types merged into one, plus a short-name presentation joined with "|" for the
     * fix name.
     */
    private final PhpType myNonCompatibleType;
    private final String myNonCompatibleTypePresentation;

    private PhpAppendNonCompatibleClassReferencesToParameterQuickFix(Set<PhpType> nonCompatibleTypes) {
      myNonCompatibleType = nonCompatibleTypes.stream().reduce(new PhpType(), PhpType::add);
      myNonCompatibleTypePresentation = StreamEx.of(myNonCompatibleType.getTypes()).map(PhpLangUtil::toShortName).joining("|");
    }

    @Override
    public @IntentionFamilyName
    @NotNull
    String getFamilyName() {
      // When the merged type is exactly mixed, the fix offers to change the type to mixed instead
      // of appending.
      return myNonCompatibleType.equals(PhpType.MIXED)
             ? PhpBundle.message("intention.family.name.change.to.mixed")
             : PhpBundle.message("intention.family.name.append", myNonCompatibleTypePresentation);
    }

    @Override
    public void applyFix(final @NotNull Project project, final @NotNull ProblemDescriptor descriptor) {
      // The problem sits on the parameter or inside it, so the enclosing parameter is found from
      // the start element, and its type declaration is then required.
      Parameter parameter = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Parameter.class::isInstance);

      PhpTypeDeclarationImpl typeDeclaration =
        (PhpTypeDeclarationImpl)PhpPsiUtil.getChildByCondition(parameter, PhpTypeDeclaration.class::isInstance);
      assert typeDeclaration != null;

      if (myNonCompatibleType.equals(PhpType.MIXED)) {
        // mixed cannot take part in a union, so it replaces the whole declaration.
        typeDeclaration.update(PhpType.MIXED);
        return;
      }

      for (String type : myNonCompatibleType.getTypes()) {
        typeDeclaration.addTypeReference(type);
      }

      // A "?T" declaration that now holds several types is rewritten so null becomes an explicit
      // union member, as the "?" shorthand cannot be combined with a union.
      if (typeDeclaration.isNullable() && typeDeclaration.findNullReference() == null) {
        PhpAnnotatorVisitor.PhpReplaceNullableNotationWithNullAsPartOfUnionType.replaceNullableNotationWithNullReference(typeDeclaration, typeDeclaration.getFirstChild());
      }
    }
  }

  /**
   * Removes readonly according to what the problem was registered on: a promoted parameter's
   * keyword, a field in a grouped declaration, or the keyword itself.
   */
  private static class PhpRemoveReadonlyModifierQuickFix implements LocalQuickFix {
    private static final PhpRemoveReadonlyModifierQuickFix INSTANCE = new PhpRemoveReadonlyModifierQuickFix();

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.readonly.modifier");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      PsiElement parent = element.getParent();
      // A promoted parameter holds its keyword directly, so only the keyword is deleted.
      if (parent instanceof PhpPromotedFieldParameterImpl) {
        PsiElement keyword = getReadonlyKeyword((Field)parent);
        assert keyword != null;
        keyword.delete();
      }
      else if (parent instanceof Field) {
        PhpClassFieldsList fieldsList = ((Field)parent).getParentList();
        assert fieldsList != null;
        // A grouped field is split off: a copy of the declaration holding only this field loses
        // readonly and is inserted after the original, and the field is then removed from the
        // original group.
        PhpClassFieldsList copyList = FieldImpl.copyListWithSingleField((Field)parent, fieldsList);
        Field copyField = ContainerUtil.getFirstItem(copyList.getFields());
        PsiElement readonlyKeyword = getReadonlyKeyword(copyField);
        assert readonlyKeyword != null;

        readonlyKeyword.delete();
        fieldsList.getParent().addAfter(copyList, fieldsList);
        PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)parent);
      }
      else {
        // Otherwise the start element is the readonly keyword itself and is deleted.
        element.delete();
      }
    }
  }

  public static class PhpAddReadonlyModifierQuickFix implements LocalQuickFix {
    public static final PhpAddReadonlyModifierQuickFix INSTANCE = new PhpAddReadonlyModifierQuickFix();

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.readonly.modifier");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is registered on the name identifier, so its parent is the field.
      Field field = ObjectUtils.tryCast(descriptor.getStartElement().getParent(), Field.class);
      assert field != null;

      PhpClassFieldsList fieldsList = field.getParentList();
      // A grouped field is moved into its own declaration carrying readonly, leaving the other
      // fields unchanged.
      if (isGroupedDeclarations(fieldsList)) {
        PhpClassFieldsList copyFieldsList = FieldImpl.copyListWithSingleField(field, fieldsList);
        insertReadonlyModifier(project, copyFieldsList);

        fieldsList.getParent().addAfter(copyFieldsList, fieldsList);
        PhpMoveClassMemberBase.removeFieldWithPhpDoc(field);
      }
      else if (field instanceof PhpPromotedFieldParameterImpl) {
        PhpTypeDeclaration declaration = field.getTypeDeclaration();
        // For a promoted parameter the keyword goes before the type or, without a type, before the
        // name.
        field.addBefore(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, "readonly"),
                        declaration == null ? field.getNameIdentifier() : declaration);
      }
      else {
        assert fieldsList != null;
        insertReadonlyModifier(project, fieldsList);
      }
    }

    private static void insertReadonlyModifier(@NotNull Project project, @NotNull PhpClassFieldsList copyFieldsList) {
      PhpModifierList modifierList = copyFieldsList.getModifierList();
      assert modifierList != null;

      // A space is added first so the keyword does not run into the existing modifiers.
      modifierList.add(PhpPsiElementFactory.createWhiteSpace(project));
      modifierList.add(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, "readonly"));
    }
  }

  /**
   * A failing verdict that would pass at a higher language level. Its registration wraps the
   * message with the level's name and offers only a fix that switches to that level, dropping the
   * descriptor's own fixes.
   */
  private static final class LanguageBasedCompatibility extends Compatibility {
    /**
     * Returned where untyped child parameters or iterable matches need PHP 7.2.
     */
    private static final Compatibility COMPATIBLE_IN_72 = new LanguageBasedCompatibility(false, PhpLanguageLevel.PHP720);
    /**
     * Returned where variance between types needs PHP 7.4.
     */
    private static final Compatibility COMPATIBLE_IN_74 = new LanguageBasedCompatibility(false, PhpLanguageLevel.PHP740);
    private final @NotNull PhpLanguageLevel myCompatibleLanguageLevel;

    private LanguageBasedCompatibility(boolean compatible, @NotNull PhpLanguageLevel level) {
      super(compatible);
      myCompatibleLanguageLevel = level;
    }

    @Override
    public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
      LocalQuickFix[] fixes = {PhpSwitchLanguageLevelQuickFix.getInstance(myCompatibleLanguageLevel)};
      holder.registerProblem(descriptor.getPsiElement(), descriptor.getTextRangeInElement(),
                             PhpBundle.message("inspection.message.from.php.this.allowed", descriptor.getDescriptionTemplate(),
                                               myCompatibleLanguageLevel.getPresentableName()), fixes);
    }
  }
}
