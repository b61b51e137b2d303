/*
 * Deletes a PHP method and, if chosen, the private methods and fields of the same class that only
 * it references. applyFix finds the enclosing method and asks
 * PhpSafeDeleteMemberNode.doComputeUnusedCalls for the private members used only there. In unit
 * test mode it takes all of them; otherwise the user picks them in a chooser tree whose nodes
 * repeat the same computation for each member. The chosen members go into one set and are removed
 * in a single write action after a read-only check. startInWriteAction returns false so the dialog
 * can be shown before anything is written.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.refactoring.changeSignature.CallerChooserBase;
import com.intellij.refactoring.changeSignature.MemberNodeBase;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

class PhpRemoveMethodWithPropagationQuickFix implements LocalQuickFix {
  /**
   * Returned as every member's deepest super methods, so the chooser treats no candidate as
   * overriding anything.
   */
  private static final PhpClassMember[] EMPTY_FUNCTIONS = {};

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.remove", "method");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The problem element may sit inside the method, so walk up to the enclosing Method; with none
    // there is nothing to delete.
    final Method method = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Method.INSTANCEOF);
    if (method == null) {
      return;
    }

    // A set, so a member reached along several paths in the dialog is removed only once.
    final Collection<PhpClassMember> methodsToDelete = new HashSet<>();
    methodsToDelete.add(method);
    final List<PhpClassMember> unusedCalls = PhpSafeDeleteMemberNode.doComputeUnusedCalls(method);
    if (!unusedCalls.isEmpty()) {
      // No dialog can be shown in unit test mode, so only the first level of unused members is
      // taken, not members that those in turn use alone.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        methodsToDelete.addAll(unusedCalls);
      }
      else {
        // The chooser hands the selected members to methodsToDelete::addAll; cancelling the dialog
        // returns before anything is removed.
        final CallerChooserBase<PhpClassMember> callerChooser = createCallerChooser(project, method, methodsToDelete);
        // Expands two levels so the method and its directly unused members show at once.
        TreeUtil.expand(callerChooser.getTree(), 2);
        if (!callerChooser.showAndGet()) {
          return;
        }
      }
    }

    // Only the method's file is checked; usedOnlyIn accepts only members of the same class.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(method)) {
      return;
    }

    WriteAction.run(() -> {
      // Methods go through the batch fix's remover; every other candidate is a Field, which is
      // removed together with its PhpDoc.
      for (PhpClassMember element : methodsToDelete) {
        if (element instanceof Method) {
          PhpUnusedPrivateMethodInspection.BATCH_FIX.remove(element);
        }
        else {
          PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)element);
        }
      }
    });
  }

  /**
   * The tree is rooted at the method, and each node is a PhpSafeDeleteMemberNode.
   */
  private static @NotNull CallerChooserBase<PhpClassMember> createCallerChooser(
    @NotNull Project project, Method method, Collection<PhpClassMember> methodsToDelete
  ) {
    return new PhpSafeDeleteCallerChooserBase<>(
      method,
      project,
      PhpBundle.message("dialog.title.select.methods.to.propagate.safe.delete"),
      methodsToDelete::addAll
    ) {
      @Override
      protected MemberNodeBase<PhpClassMember> createNode(
        PhpClassMember element,
        HashSet<PhpClassMember> called,
        Runnable cancelCallback
      ) {
        return new PhpSafeDeleteMemberNode(project, element, called, cancelCallback);
      }

      @Override
      protected PhpClassMember[] findDeepestSuperMethods(PhpClassMember method) {
        return EMPTY_FUNCTIONS;
      }
    };
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Chooser tree node whose "callers" are really the private members that only this node's method
   * uses, so expanding a node carries the deletion one level further.
   */
  public static class PhpSafeDeleteMemberNode extends MemberNodeBase<PhpClassMember> {
    protected PhpSafeDeleteMemberNode(Project project, PhpClassMember method, Set<PhpClassMember> called, Runnable cancelCallback) {
      super(method, called, project, cancelCallback);
    }

    @Override
    protected MemberNodeBase<PhpClassMember> createNode(PhpClassMember caller, HashSet<PhpClassMember> called) {
      return new PhpSafeDeleteMemberNode(myProject, caller, called, myCancelCallback);
    }

    @Override
    protected List<PhpClassMember> computeCallers() {
      final PhpClassMember member = getMember();
      // Fields reference nothing, so they are always leaves.
      return member instanceof Method ? doComputeUnusedCalls((Method)member) : Collections.emptyList();
    }

    @Override
    protected void customizeRendererText(ColoredTreeCellRenderer renderer) {
      final PhpClassMember member = getMember();
      if (member instanceof Method) {
        PhpMethodNode.doRenderMethod(renderer, (Function)member, isEnabled(), PhpFunctionCodeGenerator.DECLARATION);
      }
      else if (member instanceof Field) {
        // Fields are shown with a leading $ as they appear in PHP source.
        PhpMethodNode.doAppend(renderer, isEnabled(), "$" + member.getName());
      }
    }

    /**
     * Example: a() calls private b() and reads private $x, while c() also calls b(); only $x is
     * returned. The method itself is dropped so recursion does not list it.
     */
    private static @NotNull List<PhpClassMember> doComputeUnusedCalls(final Method member) {
      return collectUsedMemberReferences(member).stream()
        .filter(f -> member != f)
        .distinct()
        .filter(f -> usedOnlyIn(f, member))
        .collect(Collectors.toList());
    }

    private static boolean usedOnlyIn(final PhpClassMember usage, final Method usedOnlyIn) {
      // Only a private member can be shown to be unused by looking inside one class; public and
      // protected members always give false.
      if (usage.getModifier().getAccess().isPrivate()) {
        final PhpClass clazz = usage.getContainingClass();
        // Both members must share a class, and hasRefs must find no other reference to the member
        // within that class.
        return clazz != null && usedOnlyIn != null && usedOnlyIn.getContainingClass() == clazz && !PhpUnusedPrivateMethodInspection.hasRefs(usage, usedOnlyIn, clazz);
      }
      return false;
    }

    private static @NotNull Collection<PhpClassMember> collectUsedMemberReferences(final Method member) {
      final Collection<PhpClassMember> res = new LinkedHashSet<>();

      final PhpClass aClass = member.getContainingClass();
      // A method outside any class has no private siblings to collect.
      if (aClass == null) return Collections.emptyList();

      // Candidates are limited to the class's own private methods and fields; inherited members
      // are left out.
      final Collection<PhpClassMember> privateMembers = StreamEx.<PhpClassMember>of(aClass.getOwnMethods())
        .append(aClass.getOwnFields())
        .filter(m -> m.getModifier().getAccess().isPrivate()).toList();
      // Every resolve target that is a class member is added; the LinkedHashSet keeps them in
      // traversal order and drops repeats.
      Consumer<PhpReference> consumer = reference -> {
        final ResolveResult[] rs = reference.multiResolve(false);
        for (ResolveResult r : rs) {
          final PsiElement element = r.getElement();
          if (element instanceof PhpClassMember) {
            res.add((PhpClassMember) element);
          }
        }
      };
      processCandidatesUsagesInMethod(member, privateMembers, consumer);

      return res;
    }

    public static void processCandidatesUsagesInMethod(Method method, final Collection<PhpClassMember> candidates, final Consumer<PhpReference> consumer) {
      PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {
        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          final FunctionReference reference = instruction.getFunctionReference();
          // The cheap name check comes first, so calls whose name matches no candidate method are
          // never resolved. Each branch returns true, so the flow walk never stops early.
          if (reference instanceof MethodReference && ContainerUtil.exists(candidates, m -> m instanceof Method && PhpLangUtil.equalsMethodNames(reference.getName(), m.getName()))) {
            if (resolvedToCandidates(reference, candidates)) {
              consumer.accept(reference);
            }
            return true;
          }
          return true;
        }

        @Override
        public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
          return doCheckFieldReference(instruction, instruction.getFieldName());
        }

        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          return doCheckFieldReference(instruction, instruction.getFieldName());
        }

        private boolean doCheckFieldReference(PhpInstruction instruction, CharSequence name) {
          // Field accesses whose name matches no candidate field are skipped without resolving.
          if (!ContainerUtil.exists(candidates, f -> f instanceof Field && PhpLangUtil.equalsFieldNames(f.getName(), name))) {
            return true;
          }
          // The field access instruction's anchor is taken as the FieldReference; a null anchor is
          // skipped.
          final FieldReference reference = (FieldReference) instruction.getAnchor();
          if (reference != null && resolvedToCandidates(reference, candidates)) {
            consumer.accept(reference);
          }
          return true;
        }
      });
    }

    @Override
    protected Condition<PhpClassMember> getFilter() {
      // The node's own member fails this filter.
      return member -> !(getMember()).equals(member);
    }
  }

  /**
   * A reference counts only if it resolves and every target is a candidate. An empty resolve, or
   * one target outside the class's private members, gives false, so an ambiguous call does not
   * mark a member as used.
   */
  private static boolean resolvedToCandidates(PhpReference reference, Collection<PhpClassMember> candidates) {
    final ResolveResult[] resolveResults = reference.multiResolve(false);
    if (resolveResults.length == 0) {
      return false;
    }
    for (ResolveResult rr : resolveResults) {
      final PsiElement element = rr.getElement();
      if (!(element instanceof PhpClassMember) || !candidates.contains(element)) return false;
    }
    return true;
  }
}
