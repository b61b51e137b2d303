/*
 * Holds the context of a member reference during completion: the reference's state, fixed at
 * construction, plus settable scope, classes, trait users and flags. The value is built up through
 * setters and read back through getters. isTestClass is worked out from the access-filter class
 * the first time it is called and then cached.
 */
package com.jetbrains.php.completion;

import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier.State;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageContext {
  private boolean myInAttribute;
  private @NotNull State myState = null;

  private @Nullable State myScope;
  private @Nullable PhpClass myClassForAccessFilter;
  private @Nullable PhpClass myCallingObjectClass;
  /**
   * Starts as an empty list; the setter replaces the collection with the given one.
   */
  private @NotNull Collection<PhpClass> myTraitUsers = Collections.emptyList();
  private boolean myThis;
  /**
   * Boxed so that null can mean "not yet computed" for isTestClass.
   */
  private Boolean testClass;
  private boolean myHavePredecessorClassReference;
  private boolean myStaticOrSelfKeyword;

  public UsageContext(@NotNull State referenceType) {
    myState = referenceType;
  }

  @NotNull
  public State getState() {
    return myState;
  }

  public @Nullable PhpClass getClassForAccessFilter() {
    return myClassForAccessFilter;
  }

  /**
   * Set this before the first isTestClass call, because that result is cached and is not
   * recomputed later.
   */
  public void setClassForAccessFilter(@Nullable PhpClass classForAccessFilter) {
    this.myClassForAccessFilter = classForAccessFilter;
  }

  public @Nullable PhpClass getTargetObjectClass() {
    return myCallingObjectClass;
  }

  public void setTargetObjectClass(@Nullable PhpClass callingObjectClass) {
    this.myCallingObjectClass = callingObjectClass;
  }

  @NotNull
  public Collection<PhpClass> getTraitUsers() {
    return myTraitUsers;
  }

  public void setTraitUsers(@NotNull Collection<PhpClass> traitUsers) {
    myTraitUsers = traitUsers;
  }

  public boolean isThis() {
    return myThis;
  }

  public void setThis(boolean aThis) {
    myThis = aThis;
  }

  public boolean isTestClass() {
    // Computed once: false when there is no access-filter class, otherwise whether that class
    // extends the root test class.
    if (testClass == null) {
      testClass = myClassForAccessFilter != null && PhpUnitUtil.extendsRootTestClass(myClassForAccessFilter);
    }
    return testClass;
  }

  public @Nullable State getScope() {
    return myScope;
  }

  public void setScope(@Nullable State scope) {
    myScope = scope;
  }

  /**
   * Package-private, like the static/self keyword flag below, so only code in this package sets or
   * reads it.
   */
  void setHavePredecessorClassReference(boolean havePredecessorClassReference) {
    myHavePredecessorClassReference = havePredecessorClassReference;
  }

  boolean havePredecessorClassReference() {
    return myHavePredecessorClassReference;
  }

  boolean isStaticOrSelfKeyword() {
    return myStaticOrSelfKeyword;
  }

  void setStaticOrSelfKeyword(boolean keyword) {
    myStaticOrSelfKeyword = keyword;
  }

  public boolean isInAttribute() {
    return myInAttribute;
  }

  public void setInAttribute(boolean inAttribute) {
    myInAttribute = inAttribute;
  }

}
