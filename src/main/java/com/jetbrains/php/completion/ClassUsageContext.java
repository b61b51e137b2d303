package com.jetbrains.php.completion;

/**
 * Where a class name is being completed: after "new", in extends or implements, after
 * instanceof, in a trait use, in an attribute, in a type declaration, or before "::" (static).
 * Completion picks the classes to offer and the insert handler from it.
 */
public class ClassUsageContext {
  /** A class name that will be followed by "::". */
  public static final ClassUsageContext STATIC = new ClassUsageContext(true);

  /**
   * Fixed at construction. The other flags all start false and are set by the caller.
   */
  private final boolean myStatic;
  private boolean myInNew;
  private boolean myInExtends;
  private boolean myInImplements;
  private boolean myInInstanceof;
  private boolean myInClassUse;
  private boolean myInAttribute;
  private boolean myInFieldType;
  private boolean myInParameterType;
  private boolean myInReturnType;

  public ClassUsageContext(boolean isStatic) {
    myStatic = isStatic;
  }

  public boolean isStatic() {
    return myStatic;
  }

  public boolean isInNew() {
    return myInNew;
  }

  public void setInNew(boolean inNew) {
    myInNew = inNew;
  }

  public boolean isInExtends() {
    return myInExtends;
  }

  public void setInExtends(boolean inExtends) {
    myInExtends = inExtends;
  }

  public boolean isInImplements() {
    return myInImplements;
  }

  public void setInImplements(boolean inImplements) {
    myInImplements = inImplements;
  }

  public boolean isInInstanceof() {
    return myInInstanceof;
  }

  public void setInInstanceof(boolean inInstanceof) {
    myInInstanceof = inInstanceof;
  }

  public boolean isInClassUse() {
    return myInClassUse;
  }

  public void setInClassUse(boolean inClassUse) {
    myInClassUse = inClassUse;
  }

  public boolean isInAttribute() {
    return myInAttribute;
  }

  public void setInAttribute(boolean inAttribute) {
    myInAttribute = inAttribute;
  }

  public boolean isInFieldType() {
    return myInFieldType;
  }

  public void setInFieldType(boolean inFieldType) {
    myInFieldType = inFieldType;
  }

  public boolean isInParameterType() {
    return myInParameterType;
  }

  public void setInParameterType(boolean inParameterType) {
    myInParameterType = inParameterType;
  }

  public boolean isInReturnType() {
    return myInReturnType;
  }

  public void setInReturnType(boolean inReturnType) {
    myInReturnType = inReturnType;
  }

  /** A field, parameter or return type declaration. */
  public boolean isInTypeDeclaration() {
    // A field, parameter or return type counts as a type declaration.
    return myInFieldType || myInParameterType || myInReturnType;
  }

  /** None of the particular places: a plain class name anywhere else. */
  public boolean isGeneric() {
    // True only while no flag is set. A new flag has to be added here too, or isGeneric stays true
    // for that place.
    return !myStatic && !myInNew && !myInExtends && !myInImplements && !myInInstanceof && !myInClassUse && !myInAttribute &&
           !isInTypeDeclaration();
  }
}
