/*
 * Builds two dependency maps from an inspection reference graph: which classes each method uses,
 * and which class members are linked to which. A caller runs initialize once with a RefManager,
 * which walks the reference elements. Only incoming references whose source is a method are
 * recorded. The getters hand out the live maps, which are filled in place and stay empty until
 * initialize runs.
 */
package com.jetbrains.php.refactoring.codesmells;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefManager;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.Collection;

public class DependenciesDataStorage {
  private final DependencyMap<Method, PhpClass> myMethodToClassDependencies = new DependencyMap<>();
  private final DependencyMap<PhpClassMember, PhpClassMember> myMemberToMemberDependencies = new DependencyMap<>();

  public DependencyMap<Method, PhpClass> getMethodToClassDependencies() {
    return myMethodToClassDependencies;
  }

  public DependencyMap<PhpClassMember, PhpClassMember> getMemberToMemberDependencies() {
    return myMemberToMemberDependencies;
  }

  public void initialize(RefManager refManager) {
    refManager.iterate(new PhpRefVisitor() {
      @Override
      public void visitRefMember(PhpRefClassMember refClassMember) {
        Collection<RefElement> references = refClassMember.getInReferences();
        for (RefElement reference : references) {
          if (reference instanceof PhpRefMethod) {
            Method method = ((PhpRefMethod)reference).getPhpElement();
            final PhpClassMember referencedElement = refClassMember.getPhpElement();
            assert referencedElement != null;
            myMethodToClassDependencies.add(method, referencedElement.getContainingClass());
            // Edges go both ways and each member also points to itself, so the member-to-member
            // entries are symmetric and a member's set includes itself; calling initialize twice
            // raises stored counts but not the key sets.
            myMemberToMemberDependencies.add(method, referencedElement);
            myMemberToMemberDependencies.add(method, method);
            myMemberToMemberDependencies.add(referencedElement, method);
            myMemberToMemberDependencies.add(referencedElement, referencedElement);
          }
        }
      }
    });
  }
}
