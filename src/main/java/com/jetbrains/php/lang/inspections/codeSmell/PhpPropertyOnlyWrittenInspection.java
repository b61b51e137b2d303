/*
 * Reports private properties of a class that its own methods only write or only read. For each
 * class that neither is a trait nor uses one, it collects the class's own private fields by name.
 * It then walks the control flow of each own method and sorts every matching field access into a
 * written set or a read set. The map of candidate fields shrinks as fields turn out to be both
 * read and written, and the walk stops once the map is empty. A null entry in either set marks an
 * access whose property name is empty but whose receiver may be this class. That null blocks any
 * report that depends on the opposite set.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.reference.EntryPoint;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPropertyOnlyWrittenInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Any class that uses a trait, and any trait, is left unchecked.
        if (clazz.getTraitNames().length > 0 || clazz.isTrait()) {
          return;
        }

        // Fields are keyed by name, and the merge function keeps the first of two own fields with
        // the same name. This map is the mutable candidate list: processing removes an entry once
        // its field is settled.
        Map<String, Field> privateProperties =
          StreamEx.of(clazz.getOwnFields()).filter(f -> f.getModifier().isPrivate()).toMap(PhpNamedElement::getName,
                                                                                           Function.identity(), (f1, f2) -> f1);
        if (privateProperties.isEmpty()) {
          return;
        }

        // Both sets may hold null, added when an access with an empty name may target this class.
        Set<@Nullable Field> writtenProperties = new HashSet<>();
        Set<@Nullable Field> readProperties = new HashSet<>();
        for (Method method : clazz.getOwnMethods()) {
          // Once every candidate is settled, the remaining methods cannot change the outcome.
          if (privateProperties.isEmpty()) {
            break;
          }
          // PhpDocMethod entries are not walked for accesses.
          if (method instanceof PhpDocMethod) {
            continue;
          }
          processProperties(privateProperties, writtenProperties, readProperties, method);
        }

        // Only fields still in the map are checked, so a field removed earlier is never reported.
        // For example, a field that is assigned in one method and never read appears only in
        // writtenProperties, and it is reported unless readProperties holds null.
        for (Field field : privateProperties.values()) {
          // nulls inside pairs of read/written properties absence means that some property access can't be resolved and we can't be sure in our inspection
          if (writtenProperties.contains(field) && !readProperties.contains(field) && !readProperties.contains(null)) {
            tryRegisterProblem(field, PhpBundle.message("inspection.message.property.only.written.but.never.read"), holder);
          }
          else if (readProperties.contains(field) && !writtenProperties.contains(field) && !writtenProperties.contains(null)) {
            // properties with a default value are not reported as never written
            if (field.getDefaultValue() == null) {
              tryRegisterProblem(field, PhpBundle.message("inspection.message.property.only.read.but.never.written"), holder);
            }
          }
        }
      }

      // A field is not reported if any selected entry-point extension of
      // PhpUnusedDeclarationInspection claims it.
      private void tryRegisterProblem(Field field, @InspectionMessage String message, @NotNull ProblemsHolder holder) {
        if (!isEntryPoint(field)) {
          holder.registerProblem(field, message);
        }
      }

      private void processProperties(Map<String, Field> privateProperties,
                                     Set<Field> writtenProperties,
                                     Set<Field> readProperties,
                                     Method method) {
        // The walk starts at the method's control-flow entry and visits successor instructions
        // through the overrides below.
        PhpEntryPointInstruction entryPoint = method.getControlFlow().getEntryPoint();

        PhpControlFlowUtil.processSuccessors(entryPoint, false, new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {
          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
            // A false result from the base processor stops the walk, so it is passed on unchanged.
            if (!super.processArrayAccessInstruction(instruction)) {
              return false;
            }
            // Nested indexing is unwrapped to its base. For $this->a[1][2], the loop steps from
            // the outer access to $this->a[1] and then to $this->a, a FieldReference that is
            // counted with this instruction's access kind.
            ArrayAccessExpression anchor = (ArrayAccessExpression)instruction.getAnchor();
            PhpPsiElement value = anchor.getValue();
            while (value instanceof ArrayAccessExpression) {
              value = ((ArrayAccessExpression)value).getValue();
            }
            if (value instanceof FieldReference) {
              processFieldReference(instruction, (FieldReference)value);
            }
            return true;
          }

          @Override
          public boolean processInstruction(PhpInstruction instruction) {
            // Returning false ends the traversal once no candidates remain.
            if (privateProperties.isEmpty()) {
              return false;
            }
            return super.processInstruction(instruction);
          }

          @Override
          public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
            if (!super.processAccessFieldByVariableInstruction(instruction)) {
              return false;
            }
            FieldReference reference = instruction.getFieldReference();
            // Field references whose parent is an array access are left to
            // processArrayAccessInstruction, which records them with the indexing's access kind.
            if (reference != null && reference.getParent() instanceof ArrayAccessExpression) {
              return true;
            }
            // For a dynamic name such as $this->$name, the instruction supplies the name and the
            // fields it resolves to, and the candidate counts only if it is among them.
            processFieldReference(instruction, instruction.getFieldName(), reference, instruction.resolveFields()::contains);
            return true;
          }

          @Override
          public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
            if (!super.processAccessFieldInObjectContextInstruction(instruction)) {
              return false;
            }
            FieldReference reference = (FieldReference)instruction.getAnchor();
            if (reference.getParent() instanceof ArrayAccessExpression) {
              return true;
            }
            processFieldReference(instruction, reference);
            return true;
          }

          private void processFieldReference(@NotNull PhpAccessInstruction instruction,
                                             @Nullable FieldReference reference) {
            if (reference != null) {
              processFieldReference(instruction, reference.getName(), reference, f -> resolvedToField(reference, f));
            }
          }

          private void processFieldReference(@NotNull PhpAccessInstruction instruction,
                                             CharSequence name,
                                             FieldReference reference,
                                             Predicate<Field> resolvedToFieldPredicate) {
            // field is null whenever name is not a key, so the empty-name branch puts null into a
            // set.
            Field field = privateProperties.get(name);
            // A match needs one of two things: a candidate name whose access resolves to that very
            // field, or an empty name on a receiver that may be this class.
            if ((privateProperties.containsKey(name) && resolvedToFieldPredicate.test(field))
                || (StringUtil.isEmpty(name) && reference != null && isFromContainingClass(reference, method))) {
              PhpAccessInstruction.Access access = instruction.getAccess();
              // Unset counts as a write. Any access kind that is neither write, unset, read nor
              // light read drops the field from the candidates, so it is never reported.
              if (access.isWrite() || access.isUnset()) {
                writtenProperties.add(field);
              }
              else if (access.isRead() || access.isLightRead()) {
                readProperties.add(field);
              }
              else {
                privateProperties.remove(name);
              }

              // A field seen both ways is settled and removed. If null is in both sets, neither
              // report condition in visitPhpClass can hold for any field, so all candidates are
              // dropped and the walk ends.
              if (readProperties.contains(field) && writtenProperties.contains(field)) {
                if (field == null) {
                  privateProperties.clear();
                }
                else {
                  privateProperties.remove(name);
                }
              }
            }
          }

          private boolean isFromContainingClass(FieldReference fieldReference, Method method) {
            PhpIndex index = PhpIndex.getInstance(fieldReference.getProject());
            PhpClass containingClass = method.getContainingClass();
            // The receiver's class reference is turned into a type and resolved to global FQNs.
            Set<@NlsSafe String> classes = new PhpType().add(fieldReference.getClassReference()).global(fieldReference.getProject()).getTypes();
            // An empty type set means the receiver's class is unknown, and it is treated as
            // possibly this class. Otherwise, a class found under one of the FQNs must be the very
            // PhpClass that contains the method.
            return classes.isEmpty() || classes.stream().flatMap(fqn -> index.getAnyByFQN(fqn).stream()).anyMatch(phpClass -> phpClass == containingClass);
          }
        });
      }

    };
  }

  /**
   * True if any resolve target of the reference, with incomplete-code resolution off, is the same
   * Field instance.
   */
  private static boolean resolvedToField(@NotNull FieldReference reference, Field field) {
    return ContainerUtil.exists(reference.multiResolve(false),
      e -> e.getElement() == field);
  }

  private static boolean isEntryPoint(Field f) {
    return ContainerUtil.exists(PhpUnusedDeclarationInspection.getExtensions(), e -> e.isSelected() && e.isEntryPoint(f));
  }
}
