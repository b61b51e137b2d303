/*
 * Holds a method-to-class map and a member-to-member map, both created empty in the constructor
 * and reachable only through package-private fields.
 */
package com.jetbrains.php.refactoring.codesmells;

import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

public class DependencyStorage {
  DependencyMap<Method, PhpClass> myMethodToClassDependencies;

  DependencyMap<PhpClassMember, PhpClassMember> myMemberToMemberDependencies;

  public DependencyStorage() {
    myMethodToClassDependencies = new DependencyMap<>();
    myMemberToMemberDependencies = new DependencyMap<>();
  }
}
