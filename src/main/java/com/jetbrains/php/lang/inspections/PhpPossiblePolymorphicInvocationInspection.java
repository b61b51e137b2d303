/*
 * Flags method and field accesses that do not resolve in the receiver type's hierarchy but are
 * declared by some subclass. First the visitor drops references for which the reaching-definition
 * checks of the undefined-method and undefined-field inspections report DEFINED. check then looks
 * for the member in the hierarchy. If it is not found there,
 * getClassesWithAmbiguousPolymorphicDeclaration collects the concrete classes that would lack it.
 * The navigation quick fix runs the same lookup again when applied.
 */
package com.jetbrains.php.lang.inspections;

import com.google.common.base.Predicates;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpPossiblePolymorphicInvocationInspection extends PhpInspection {
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[] {PhpFindClassesWithoutMemberInHierarchyQuickFix.INSTANCE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        String methodName = reference.getName();
        PhpExpression classReference = reference.getClassReference();

        if (classReference != null && methodName != null) {
          // With both a receiver and a name, reaching-definition analysis runs from the receiver's
          // access instruction. A DEFINED result skips the reference; any other result, or a
          // missing receiver or name, goes on to check.
          final PhpUndefinedMethodInspection.PhpMethodExistsReachingDFAnalyzer phpCheckVariableReachingDFA =
            new PhpUndefinedMethodInspection.PhpMethodExistsReachingDFAnalyzer(classReference, methodName);
          final PhpAccessInstruction accessInstruction =
            PhpControlFlowUtil.getAccessInstruction(phpCheckVariableReachingDFA.myClassReference, PhpAccessInstruction.class);

          if (PhpUndefinedMethodInspection.performReachingDefinition(phpCheckVariableReachingDFA, accessInstruction) ==
              PhpUndefinedMethodInspection.Reachability.DEFINED) {
            return;
          }
        }

        check(reference);
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        final PhpAccessFieldByVariableInstruction accessFieldByVariableInstruction =
          PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldByVariableInstruction.class);
        // Light reads of a field accessed by variable are not reported, and neither are fields
        // whose reachability is DEFINED. The two Ref flags are created fresh for each call and are
        // not read afterwards.
        if (accessFieldByVariableInstruction != null && accessFieldByVariableInstruction.getAccess().isLightRead()) {
          return;
        }
        if (PhpUndefinedFieldInspection.getReachability(fieldReference, new Ref<>(false), new Ref<>(false)) ==
            PhpUndefinedMethodInspection.Reachability.DEFINED) {
          return;
        }
        check(fieldReference);
      }

      private void check(@NotNull MemberReference memberReference) {
        // The problem is anchored on the name node, so a reference without one is skipped.
        ASTNode node = memberReference.getNameNode();
        if (node == null) {
          return;
        }
        // Only members that resolve nowhere in the hierarchy are candidates. The cast requires the
        // reference to be a PhpBaseMemberReference.
        if (MemberReferenceImpl.resolveInHierarchy((PhpBaseMemberReference)memberReference).isEmpty()) {
          Collection<PhpClass> classesWithAmbiguousPolymorphicDeclaration =
            getClassesWithAmbiguousPolymorphicDeclaration(memberReference);
          if (!classesWithAmbiguousPolymorphicDeclaration.isEmpty()) {
            String message = classesWithAmbiguousPolymorphicDeclaration.size() == 1 ?
                             PhpBundle.message("potentially.polymorphic.call.single.subclass",
                                               classesWithAmbiguousPolymorphicDeclaration.iterator().next().getName()) :
                             PhpBundle.message("potentially.polymorphic.call.multiple.subclasses");
            // The navigation fix is attached only on the fly and only when there are several
            // classes; a single class is already named in the message.
            LocalQuickFix[] fixes =
              isOnTheFly && classesWithAmbiguousPolymorphicDeclaration.size() > 1 ? FIXES : LocalQuickFix.EMPTY_ARRAY;
            holder.registerProblem(node.getPsi(), message, fixes);
          }
        }
      }
    };
  }

  /**
   * A null receiver, a constant reference or a class reference that isStaticReference accepts
   * yields no classes. Otherwise each FQN in the receiver's global type is looked up in the index
   * and each match is expanded by hasAmbiguousPolymorphicDeclaration. distinct then removes
   * classes that are reached through several FQNs.
   */
  private static List<PhpClass> getClassesWithAmbiguousPolymorphicDeclaration(@NotNull MemberReference memberReference) {
    PhpExpression classReference = memberReference.getClassReference();
    if (classReference == null || classReference instanceof ConstantReference ||
        classReference instanceof ClassReference && PhpLangUtil.isStaticReference(classReference)) {
      return Collections.emptyList();
    }

    Project project = memberReference.getProject();
    PhpIndex index = PhpIndex.getInstance(project);
    return classReference.getGlobalType().getTypes().stream()
                         .flatMap(fqn -> index.getAnyByFQN(fqn).stream())
                         .flatMap(phpClass -> hasAmbiguousPolymorphicDeclaration(phpClass, memberReference))
                         .distinct()
                         .collect(Collectors.toList());
  }

  /**
   * Returns nothing unless some subclass has the member; limit(1) stops that search at the first
   * hit. A concrete class is returned as it is. For an abstract class, it returns each
   * non-abstract subclass in which resolveMember finds nothing. Example: abstract A has subclass B
   * declaring foo and subclass C without it; $a->foo() on an A yields only C, giving the
   * single-subclass message.
   */
  private static Stream<PhpClass> hasAmbiguousPolymorphicDeclaration(PhpClass aClass, MemberReference memberReference) {
    // See if it should be flagged at all: any subclass has this method
    if (MemberReferenceImpl.lookInSubclasses(aClass.getProject(), (PhpBaseMemberReference)memberReference, aClass.getFQN()).limit(1).count() < 1) {
      return Stream.empty();
    }
    if (!aClass.isAbstract()) {
      return Stream.of(aClass); // If this is concrete class, then it's enough that it doesn't have required method
    }
    return StreamEx.of(PhpIndex.getInstance(aClass.getProject()).getAllSubclasses(aClass.getFQN()))
                   .filter(Predicates.not(PhpClass::isAbstract))
                   .filter(subClass -> ((MemberReferenceImpl)memberReference).resolveMember(subClass, false).isEmpty());
  }

  /**
   * Navigation fix that shows the classes lacking the member in a popup. INSTANCE is its only
   * instance here and is shared through FIXES.
   */
  public static class PhpFindClassesWithoutMemberInHierarchyQuickFix extends PhpNavigateToMultipleElementsQuickFixBase {
    private static final LocalQuickFix INSTANCE = new PhpFindClassesWithoutMemberInHierarchyQuickFix();

    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("find.classes.without.member");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor starts at the name node, so the fix climbs to the enclosing MemberReference
      // and recomputes the class list. If no reference is found, it does nothing.
      final MemberReference memberReference =
        PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), MemberReference.INSTANCEOF);
      if (memberReference == null) {
        return;
      }
      List<PhpClass> classesWithAmbiguousPolymorphicDeclaration = getClassesWithAmbiguousPolymorphicDeclaration(memberReference);
      showPopup(memberReference, classesWithAmbiguousPolymorphicDeclaration,
                PhpBundle.message("classes.without.member", memberReference.getName()));
    }
  }
}
