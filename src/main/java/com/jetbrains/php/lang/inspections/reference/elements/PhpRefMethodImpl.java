/*
 * Represents a PHP method as a node of the inspection reference graph, keeping per-method facts as
 * flag bits and linking the method to the methods it overrides and those that override it. The
 * constructor sets only the constructor flag. initialize() walks the direct super members and
 * calls attachSuperMethod, which records the link on both ends so the super and derived sets stay
 * in step. buildReferences() then fills the parameter array and outgoing references from the PHP
 * element, and referenceRemoved() undoes each super link. The link sets and the parameter array
 * are read and written under the instance lock.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefMethodImpl extends PhpRefClassMemberImpl implements PhpRefMethod {
  /**
   * Each mask is a separate bit, so setting one flag never changes another of these flags.
   */
  private static final int HAS_BODY_MASK = 0x10000;
  private static final int EMPTY_BODY_MASK = 0x20000;
  private static final int CLOSURE_MASK = 0x40000;
  private static final int CONSTRUCTOR_MASK = 0x80000;
  private static final int WITH_STATIC_CONSTRUCTOR = 0x100000;

  /**
   * Stays null until the first super method is attached, and getSuperMethods substitutes an empty
   * set for null.
   */
  @Nullable
  private Set<PhpRefMethod> mySuperMethods;
  @Nullable
  private Set<PhpRefMethod> myDerivedMethods;
  /**
   * Holds the shared empty array until buildReferences assigns the real list, so it is empty for
   * elements that are not MethodImpl.
   */
  private PhpRefParameter @NotNull [] myParameters = PhpRefParameter.EMPTY_ARRAY;

  public PhpRefMethodImpl(Method method, RefManager manager) {
    super(method, manager);
    if (method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
      setFlag(true, CONSTRUCTOR_MASK);
    }
  }

  @Override
  public boolean isExternalOverride() {
    return false;
  }

  private synchronized void addSuperMethod(@NotNull PhpRefMethod refSuperMethod) {
    mySuperMethods = addRefMemberTo(refSuperMethod, mySuperMethods);
  }

  private synchronized void markExtended(@NotNull PhpRefMethod method) {
    myDerivedMethods = addRefMemberTo(method, myDerivedMethods);
  }

  @Override
  protected synchronized void initialize() {
    super.initialize();
    // Runs after the superclass initialization while this method's lock is held, and links each
    // direct super member through attachSuperMethod.
    appendDirectSuperMembers(PhpRefMethodImpl.class, superRefMethod -> attachSuperMethod((PhpRefMethodImpl)superRefMethod));
  }

  /**
   * Both calls are needed: the first adds the super method to this method's set, and the second
   * adds this method to the super method's derived set under that method's own lock. Dropping
   * either call leaves getSuperMethods and getDerivedMethods disagreeing.
   */
  void attachSuperMethod(@NotNull PhpRefMethodImpl superRefMethod) {
    addSuperMethod(superRefMethod);
    superRefMethod.markExtended(this);
  }

  private synchronized void setParameters(PhpRefParameter @NotNull [] parameters) {
    myParameters = parameters;
  }

  @Override
  public synchronized @NotNull Collection<PhpRefMethod> getSuperMethods() {
    // Returns the stored set itself when one exists, not a copy, so callers see later additions.
    return ObjectUtils.notNull(mySuperMethods, Collections.emptySet());
  }

  @Override
  public synchronized @NotNull Collection<PhpRefMethod> getDerivedMethods() {
    return ObjectUtils.notNull(myDerivedMethods, Collections.emptySet());
  }

  @Override
  public boolean isConstructor() {
    return checkFlag(CONSTRUCTOR_MASK);
  }

  @Override
  public void setHasBody() {
    setFlag(true, HAS_BODY_MASK);
  }

  @Override
  public void setEmptyBody() {
    setFlag(true, EMPTY_BODY_MASK);
  }

  @Override
  public boolean hasBody() {
    return checkFlag(HAS_BODY_MASK);
  }

  @Override
  public boolean isBodyEmpty() {
    return checkFlag(EMPTY_BODY_MASK);
  }

  @Override
  public void setClosure() {
    setFlag(true, CLOSURE_MASK);
  }

  @Override
  public boolean isClosure() {
    return checkFlag(CLOSURE_MASK);
  }

  @Override
  public boolean isTest() {
    // A method counts as a test only through its owner class, so a method with no owner class is
    // never a test.
    PhpRefClass refClass = getOwnerClass();
    return refClass != null && refClass.isTest();
  }

  @Override
  public boolean isWithStaticConstructor() {
    return checkFlag(WITH_STATIC_CONSTRUCTOR);
  }

  public void setWithStaticConstructor() {
    setFlag(true, WITH_STATIC_CONSTRUCTOR);
  }

  @Override
  public synchronized PhpRefParameter @NotNull [] getParameters() {
    return myParameters;
  }

  @Override
  public @Nullable Method getPhpElement() {
    return getPhpElement(Method.class);
  }

  @Override
  public @NotNull
  Collection<? extends PhpRefClassMember> getDerivedMembers() {
    return getDerivedMethods();
  }

  @Override
  public @NotNull
  Collection<? extends PhpRefClassMember> getSuperMembers() {
    return getSuperMethods();
  }

  @Override
  public void buildReferences() {
    super.buildReferences();
    if (isConstructor()) {
      // Records an outgoing reference from a constructor to the class that owns it.
      addOutReference(getOwnerClass());
    }
    Method method = getPhpElement();
    // Parameters, doc type, callable references, body references and PHPUnit doc tag references
    // are built only when the element is a MethodImpl.
    if (method instanceof MethodImpl) {
      setParameters(PhpRefUtil.initializeParameterList(this, method));
      PhpRefUtil.attachTypeToDeclaration(method.getDocType(), method, this);
      PhpRefUtil.buildFunctorReferences(this, method);
      buildReferencesInside(element -> buildInnerReference(element));
      PhpRefUtil.traversePhpUnitDocTagsForReferences(this, method);
    }
  }

  @Override
  public void referenceRemoved() {
    super.referenceRemoved();
    // The super methods are copied to an array first, because removeSuper removes entries from the
    // same set that would otherwise be iterated.
    PhpRefUtil.runOnCollection(superMethod -> removeSuper(superMethod),
                               getSuperMethods().toArray(PhpRefMethod.EMPTY_ARRAY));
  }

  private synchronized void removeSuper(@NotNull PhpRefMethod superMethod) {
    // Reverses attachSuperMethod: this method leaves the super method's derived set, and the super
    // method leaves this method's super set.
    removeRefMemberFrom(this, superMethod.getDerivedMethods());
    removeRefMemberFrom(superMethod, getSuperMethods());
  }

  @Override
  public void accept(@NotNull RefVisitor visitor) {
    if (visitor instanceof PhpRefVisitor) {
      // PHP visitors run inside a read action, and any other visitor gets the inherited handling.
      ReadAction.run(() -> ((PhpRefVisitor)visitor).visitRefMethod(this));
    }
    else {
      super.accept(visitor);
    }
  }

  public static @Nullable RefEntity methodFromExternalName(@NotNull RefManagerImpl manager, @NotNull String externalName) {
    // The external name must split on a space into exactly two parts, the class and the method
    // name. For example, "Foo bar" resolves class Foo and then looks up bar with
    // findOwnMethodByName. Any other part count, or an unresolved class, gives null.
    final List<String> qualifiedPath = StringUtil.split(externalName, " ");
    if (qualifiedPath.size() == 2) {
      final PhpClass phpClass = classFromClassMemberExternalName(manager, qualifiedPath);
      if (phpClass != null) {
        final Method method = phpClass.findOwnMethodByName(qualifiedPath.get(1));
        return PhpRefUtil.getReferenceEx(method, manager);
      }
    }
    return null;
  }
}
