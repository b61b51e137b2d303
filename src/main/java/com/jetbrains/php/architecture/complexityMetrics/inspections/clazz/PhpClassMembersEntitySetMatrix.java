/*
 * Builds, for a given collection of PHP class members, a map from each member to the set of
 * members it is linked with. Every member is linked to itself. A field is linked to the methods of
 * its own class that, in the same file, reference it directly or call one of its getters. A method
 * is linked to the fields and methods its control flow touches. The constructor does all the work,
 * and getEntitySets then hands out the map itself.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.Collection;

public class PhpClassMembersEntitySetMatrix {
  /**
   * Set-valued multimap, so a link found several times, such as a field read three times in one
   * method, is stored only once.
   */
  private final MultiMap<PhpClassMember, PhpClassMember> myEntitySets = MultiMap.createSet();

  public PhpClassMembersEntitySetMatrix(Collection<PhpClassMember> members) {
    for (PhpClassMember member : members) {
      myEntitySets.putValue(member, member); // keeps every member as an element of the matrix

      // Fields get their links from the reverse direction: the methods using them are found by
      // reference search instead of by walking any control flow.
      if (member instanceof Field) {
        addUsingMethods(member);
        addUsingMethodsViaAccessors((Field)member);
      }
      if (member instanceof Method) {
        // Each overridden handler records a link and then defers to the super implementation,
        // whose return value decides whether the walk over the method's instructions continues.
        PhpControlFlowUtil.processFlow(((Method)member).getControlFlow(), new PhpInstructionProcessor() {
          @Override
          public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
            FieldReference fieldReference = (FieldReference)instruction.getAnchor();
            Field field = (Field)fieldReference.resolve();
            // References that do not resolve are skipped, so a field missing from the project adds
            // no link.
            if (field != null) {
              myEntitySets.putValue(member, field);
            }
            return super.processAccessFieldInObjectContextInstruction(instruction);
          }

          @Override
          public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
            FieldReference fieldReference = instruction.getFieldReference();
            if (fieldReference != null) {
              PsiElement field = fieldReference.resolve();
              // The instanceof check drops both a null result and a target that is not a field.
              if (field instanceof Field) {
                myEntitySets.putValue(member, (Field)field);
              }
            }
            return super.processAccessFieldByVariableInstruction(instruction);
          }

          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            PsiElement anchor = instruction.getAnchor();
            // Only calls anchored on a MethodReference count, so plain function calls add nothing.
            // The callee is recorded whatever class declares it, as long as it resolves to a class
            // member.
            if (anchor instanceof MethodReference) {
              PsiElement method = ((MethodReference)anchor).resolve();
              if (method instanceof PhpClassMember) {
                myEntitySets.putValue(member, (PhpClassMember)method);
              }
            }
            return super.processPhpCallInstruction(instruction);
          }
        });
      }
    }
  }

  /**
   * Returns the internal map, not a copy, so changes made through it affect this matrix.
   */
  public MultiMap<PhpClassMember, PhpClassMember> getEntitySets() {
    return myEntitySets;
  }

  /**
   * Adds the methods that use the field through its getters.
   */
  private void addUsingMethodsViaAccessors(Field member) {
    // Getters are those found by PhpAccessorsGenerator. Each caller of a getter counts as a user
    // of the field itself.
    PhpAccessorsGenerator accessorsGenerator = new PhpAccessorsGenerator(member);
    for (Method getter : accessorsGenerator.findGetters()) {
      // The search is limited to the file containing the field, so calls from other files add no
      // link.
      for (PsiReference reference : ReferencesSearch.search(getter, GlobalSearchScope.fileScope(member.getContainingFile()))) {
        updateEntitySet(member, reference);
      }
    }
  }

  /**
   * Walks up from the reference to an enclosing Method whose containing class is the field's class
   * object. A reference outside any method adds nothing. So does a call from a method of another
   * class in the same file, such as a subclass.
   */
  private void updateEntitySet(Field member, PsiReference reference) {
    PhpClassMember containingMember = PhpPsiUtil.getParentByCondition(reference.getElement(),
                                                                     e -> e instanceof Method &&
                                                                          ((Method)e).getContainingClass() == member.getContainingClass());
    if (containingMember != null) {
      myEntitySets.putValue(member, containingMember);
    }
  }

  /**
   * Stores the link under the field as key (field to method), while the control-flow walk stores
   * method to field. So when both are in the collection, the link appears in both directions.
   */
  private void addUsingMethods(PhpClassMember member) {
    for (PsiReference reference : ReferencesSearch.search(member, GlobalSearchScope.fileScope(member.getContainingFile()))) {
      PhpClassMember containingMember = PhpPsiUtil.getParentByCondition(reference.getElement(),
                                                                       e -> e instanceof Method &&
                                                                            ((Method)e).getContainingClass() == member.getContainingClass());
      if (containingMember != null) {
        myEntitySets.putValue(member, containingMember);
      }
    }
  }
}
