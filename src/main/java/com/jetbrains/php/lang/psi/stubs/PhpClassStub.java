package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a class, interface, trait or enum: its names, parents, kind and modifiers, and the fields it
 * declares in its constructor.
 */
public interface PhpClassStub extends PhpNamedStub<PhpClass>, PhpDeprecationInfoOwnerStub {
  String getSuperclass();

  String[] getInterfaces();

  String[] getTraits();

  String[] getMixins();

  boolean isInterface();

  boolean isTrait();

  boolean isEnum();

  boolean isAbstract();

  boolean isFinal();

  boolean hasOwnStaticMembers();

  boolean hasMethodTags();

  boolean hasPropertyTags();

  /**
   * This flag goes with getConstructionFieldsStubData, the fields the class gets from assignments.
   */
  boolean hasConstructorFields();

  PhpConstructorFieldStubData[] getConstructionFieldsStubData();

  boolean hasTraitUses();

  String getNamespaceName();

  boolean isAlias();

  @NotNull PhpType getBackedEnumType();

  boolean isDeclaredIfNotExists();

  /**
   * A field that the class gets from an assignment such as "$this->x = ..." rather than a declaration.
   */
  final class PhpConstructorFieldStubData {
    private final String myName;
    private final PhpType myType;
    private final TextRange myRange;
    private final boolean myDynamic;
    private final PhpClass.PhpDynamicFieldInitPlace myInitPlace;

    /**
     * The values are stored as given, with no checks and no copies.
     */
    public PhpConstructorFieldStubData(String name, PhpType type, TextRange range, boolean isDynamic,
                                       PhpClass.PhpDynamicFieldInitPlace initPlace) {
      myName = name;
      myType = type;
      myRange = range;
      myDynamic = isDynamic;
      myInitPlace = initPlace;
    }

    public String getName() {
      return myName;
    }

    public PhpType getType() {
      return myType;
    }

    public TextRange getRange() {
      return myRange;
    }

    public boolean isDynamic() {
      return myDynamic;
    }

    public PhpClass.PhpDynamicFieldInitPlace getInitPlace() {
      return myInitPlace;
    }
  }
}
