/*
 * Walks the control-flow graph backwards from a variable read. It collects class names from
 * assertInstanceOf method calls whose second argument is that same variable. The search along a
 * path stops at a matching assertion or at a write to the variable. Reaching the entry point flags
 * ambiguity through a shared Ref. getType returns the union of the collected names only when
 * nothing was flagged and at least one name was found. complete() and getBySignature() contribute
 * nothing.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PhpTypeProvider that infers the type of a read variable from the closest preceding
 * {@code ->assertInstanceOf(Foo::class, $variable)} calls on the control flow paths leading to it.<br>
 * If some path reaches the entry point without such a call, no type is inferred.
 */
public class PhpUnitAssertInstanceOfTypeProvider implements PhpTypeProvider4 {
  @Override
  public char getKey() {
    return 'i';
  }
  
  @Override
  @Nullable
  public PhpType getType(final PsiElement element) {
    // isWriteAccess(false) filters out written variables, so only reads are typed.
    if (element instanceof Variable && !((Variable)element).isWriteAccess(false)) {
      final PhpAccessVariableInstruction instruction =
        PhpControlFlowUtil.getAccessInstruction((Variable)element, PhpAccessVariableInstruction.class);
      // Without an access instruction there is no control flow to walk.
      if (instruction == null) {
        return null;
      }
      // Ref is used because the anonymous processor cannot assign a local variable of this method.
      final Ref<Boolean> ambiguity = new Ref<>(false);
      Collection<String> instanceOfCallsFqns = collectFqnsFromInstanceofCalls((Variable)element, instruction, ambiguity);
      // Example: if one branch asserts Foo and another reaches the function start without an
      // assertion, ambiguity is set, and null is returned even though Foo was collected. If every
      // path ends at a write, the set is empty and null is returned.
      if (!ambiguity.get() && !instanceOfCallsFqns.isEmpty()) {
        PhpType type = new PhpType();
        instanceOfCallsFqns.forEach(fqn ->
                                      type.add(fqn));
        return type;
      }
    }
    return null;
  }

  @NotNull
  private Collection<String> collectFqnsFromInstanceofCalls(final Variable element,
                                                            final PhpAccessVariableInstruction instruction,
                                                            final Ref<Boolean> ambiguity) {
    // HashSet merges the same class name when it is asserted on several paths.
    final Collection<String> instanceOfCallsFqns = new HashSet<>();
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // A write to the same variable ends the search on this path without adding a name. Any
        // assertion before that write describes an older value.
        if (PhpLangUtil.equalsVariableNames(element.getName(), instruction.getVariableName()) &&
            instruction.getAccess().isWrite()) {
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        final FunctionReference reference = instruction.getFunctionReference();
        // Matches an assertInstanceOf method call on any receiver, not only $this.
        if (reference instanceof MethodReference && PhpLangUtil.equalsMethodNames(reference.getName(), "assertInstanceOf")) {
          final PsiElement variableToCheck = reference.getParameter(1);
          if (variableToCheck instanceof Variable &&
              PhpLangUtil.equalsVariableNames(element.getName(), ((Variable)variableToCheck).getName())) {
            // Turns the first argument, such as Foo::class, into a name. If that yields null, the
            // call is passed over and the walk continues past it.
            final String fqn = PhpCodeInsightUtil.toString(reference.getParameter(0), false);
            if (fqn != null) {
              instanceOfCallsFqns.add(PhpLangUtil.toFQN(fqn));
              return false;
            }
          }
        }
        return super.processPhpCallInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // Reaching the entry point means some path has no assertion, so the whole result is
        // discarded.
        ambiguity.set(true);
        return false;
      }
    });
    return instanceOfCallsFqns;
  }

  @Nullable
  @Override
  public PhpType complete(final String expression, final Project project) {
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              final Set<String> visited,
                                                              final int depth,
                                                              final Project project) {
    return null;
  }
}
