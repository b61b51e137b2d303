/*
 * Holds the indexed summary of a PHP class-like declaration: superclass, interface, trait and
 * mixin names, namespace, constructor field data, deprecation info and a backed enum type. It also
 * holds a short bit set that the boolean accessors read. packFlags builds that bit set from a
 * PhpClass, and the constructor receives the same short, so each mask must mean the same bit on
 * both sides. The stub's own PhpType holds only the name string taken from the name ref.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassStubImpl extends PhpNamedStubBase<PhpClass> implements PhpClassStub {
  private final String mySuperclass;
  private final String[] myInterfaces;
  private final String[] myTraits;
  private final String[] myMixins;
  private final StringRef myNamespace;

  /**
   * Each mask takes its own bit, from 0x01 up to 0x800, and packFlags also sets bit 0x4000, so a
   * new mask needs a bit that none of these use.
   */
  private static final short INTERFACE = 0x01;
  private static final short TRAIT = 0x02;
  private static final short FINAL = 0x04;
  private static final short ABSTRACT = 0x08;
  private static final short HAS_OWN_STATICS = 0x10;
  private static final short HAS_METHOD_TAGS = 0x20;
  private static final short HAS_PROP_TAGS = 0x40;
  private static final short HAS_CON_FIELDS = 0x80;
  private static final short DECLARED_IF_NOT_EXISTS = 0x100;
  private static final short HAS_TRAIT_USES = 0x200;
  /**
   * This mask is package-visible, unlike its neighbours, so other classes in this package can test
   * or set it.
   */
  final static short ALIAS = 0x400;
  private final static short ENUM = 0x800;


  private final PhpConstructorFieldStubData[] myConstructorFieldsStubData;
  private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  /**
   * This field is never null by contract and is passed through unchanged from the constructor.
   */
  @NotNull private final PhpType myBackedEnumType;

  public PhpClassStubImpl(StubElement parent,
                          @NotNull IStubElementType elementType,
                          StringRef name,
                          StringRef namespace,
                          short flags,
                          String superclassName,
                          String[] interfaceRefs,
                          String[] traitRefs,
                          String[] mixinRefs,
                          StringRef deprecatedSinceRef,
                          PhpConstructorFieldStubData[] constructorFieldsObjectData,
                          PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo, @NotNull PhpType backedEnumType) {
    // The stub's type is a fresh PhpType holding just the name string, and the flags go to the
    // base class, where the accessors read them as myFlags.
    super(parent, elementType, name, new PhpType().add(StringRef.toString(name)), flags, deprecatedSinceRef);
    myNamespace = namespace;
    mySuperclass = superclassName;
    myInterfaces = interfaceRefs;
    myTraits = traitRefs;
    myMixins = mixinRefs;
    myConstructorFieldsStubData = constructorFieldsObjectData;
    myDeprecationInfo = deprecationInfo;
    myBackedEnumType = backedEnumType;
  }

  @Override
  public String toString() {
    return "PhpClassStubImpl{" + getName() + "}";
  }

  public String getSuperclass() {
    return mySuperclass;
  }

  /**
   * These getters return the stored arrays themselves, so a caller that writes into one changes
   * the stub.
   */
  public String[] getInterfaces() {
    return myInterfaces;
  }

  public String[] getTraits() {
    return myTraits;
  }

  public String[] getMixins() {
    return myMixins;
  }

  /**
   * Each accessor tests a single mask against myFlags; for example, flags 0x09 make isInterface
   * and isAbstract true and isTrait false.
   */
  public boolean isInterface() {
    return (myFlags & INTERFACE) != 0;
  }

  public boolean isTrait() {
    return (myFlags & TRAIT) != 0;
  }

  public boolean isEnum() {
    return (myFlags & ENUM) != 0;
  }

  public boolean isAbstract() {
    return (myFlags & ABSTRACT) != 0;
  }

  public boolean isFinal() {
    return (myFlags & FINAL) != 0;
  }

  public boolean hasOwnStaticMembers() {
    return (myFlags & HAS_OWN_STATICS) != 0;
  }

  public boolean hasMethodTags() {
    return (myFlags & HAS_METHOD_TAGS) != 0;
  }

  public boolean hasPropertyTags() {
    return (myFlags & HAS_PROP_TAGS) != 0;
  }

  public boolean hasConstructorFields() {
    return (myFlags & HAS_CON_FIELDS) != 0;
  }

  @Override
  public PhpConstructorFieldStubData[] getConstructionFieldsStubData() {
    return myConstructorFieldsStubData;
  }

  public boolean hasTraitUses() {
    return (myFlags & HAS_TRAIT_USES) != 0;
  }

  public String getNamespaceName() {
    // A missing namespace ref yields an empty string rather than null.
    return myNamespace != null ? myNamespace.getString() : "";
  }

  public boolean isAlias() {
    return (myFlags & ALIAS) != 0;
  }

  @NotNull
  public PhpType getBackedEnumType() {
    return myBackedEnumType;
  }

  @Nullable
  @Override
  public PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  public boolean isDeclaredIfNotExists() {
    return (myFlags & DECLARED_IF_NOT_EXISTS) != 0;
  }

  /**
   * Starts from the doc-comment bits from packDocCommentPresence and ORs in one bit for each true
   * predicate, in any order, since the bits do not overlap. For example, an abstract class with
   * its own statics gives base | 0x08 | 0x10.
   */
  public static short packFlags(@NotNull PhpClass psi) {
    short f = packDocCommentPresence(psi);

    if (psi.isInterface()) f |= INTERFACE;
    if (psi.isTrait()) f |= TRAIT;
    if (psi.isAbstract()) f |= ABSTRACT;
    if (psi.isFinal()) f |= FINAL;
    if (psi.hasOwnStaticMembers()) f |= HAS_OWN_STATICS;
    if (psi.hasMethodTags()) f |= HAS_METHOD_TAGS;
    if (psi.hasPropertyTags()) f |= HAS_PROP_TAGS;
    if (psi.hasConstructorFields()) f |= HAS_CON_FIELDS;
    // Bit 0x4000 has no named constant here and is set when the class reports isInternal().
    if (psi.isInternal()) f |= 0x4000;
    if (psi.hasTraitUses()) f |= HAS_TRAIT_USES;
    if (psi.isEnum()) f |= ENUM;
    // This bit comes from a static helper on PhpClassImpl rather than from a PhpClass method.
    if (PhpClassImpl.isDeclaredIfNotExists(psi)) f |= DECLARED_IF_NOT_EXISTS;

    return f;
  }
}
