/*
 * Holds the stored data of a PHP parameter: the name, type and flag word go to the named-stub
 * base, and the remaining fields keep the default-value text and type, the declared type,
 * promotion data, deprecation info, language-level bounds and a language type map. Boolean
 * properties are bits in the flag word: packFlags builds it from PSI, and each is-method tests a
 * single bit. The getters unwrap StringRef fields to plain strings, or return null when a field is
 * absent.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterStubImpl extends PhpNamedStubBase<Parameter> implements PhpParameterStub, PhpDeprecationInfoOwnerStub, PhpAvailableInLanguageLevelRangeElement {
  /**
   * Flag bits OR-ed onto the value from packDocCommentPresence. They must stay clear of whatever
   * bits that call sets, or a documented parameter could read back as by-reference, optional,
   * variadic or readonly.
   */
  private final static int PASS_BY_REF = 1;
  private final static int OPTIONAL = 2;
  private final static int VARIADIC = 4;
  private final static int READONLY = 8;

  private final StringRef myDefaultValuePresentation;
  private final PhpType myDeclaredType;
  private final PhpType myDefaultValueType;
  private final boolean myPromotedField;
  private final int myPromotedFieldAccessIndex;
  private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  private final @Nullable StringRef myLanguageLevelFrom;
  private final @Nullable StringRef myLanguageLevelTo;
  private final PhpLanguageTypeMap myLanguageTypeMap;
  /**
   * Not final, unlike the other fields, but only the constructor assigns it.
   */
  private boolean myComputableCompileTimeDefaultValue;

  public PhpParameterStubImpl(final StubElement parent,
                              final @NotNull IStubElementType elementType,
                              final StringRef _name,
                              final short flags,
                              final PhpType type,
                              @Nullable StringRef defaultValuePresentation,
                              final PhpType declaredType,
                              final PhpType defaultValueType,
                              boolean promotedField,
                              int accessIndex,
                              PhpDeprecationAttributeOwner.PhpDeprecationInfo info,
                              @Nullable StringRef languageLevelFrom,
                              @Nullable StringRef languageLevelTo,
                              PhpLanguageTypeMap _languageTypeMap,
                              boolean computableCompileTimeDefaultValue) {
    super(parent, elementType, _name, type, flags, null);
    myDefaultValuePresentation = defaultValuePresentation;
    myDeclaredType = declaredType;
    myDefaultValueType = defaultValueType;
    myPromotedField = promotedField;
    myPromotedFieldAccessIndex = accessIndex;
    myDeprecationInfo = info;
    myLanguageLevelFrom = languageLevelFrom;
    myLanguageLevelTo = languageLevelTo;
    myLanguageTypeMap = _languageTypeMap;
    myComputableCompileTimeDefaultValue = computableCompileTimeDefaultValue;
  }

  @Override
  public boolean isPassByRef() {
    return (myFlags & PASS_BY_REF) != 0;
  }

  @Override
  public boolean isOptional() {
    return (myFlags & OPTIONAL) != 0;
  }

  @Override
  public boolean isVariadic() {
    return (myFlags & VARIADIC) != 0;
  }

  @Override
  public boolean isReadonly() {
    return (myFlags & READONLY) != 0;
  }

  @Override
  @Nullable
  public String getDefaultValuePresentation() {
    return myDefaultValuePresentation != null ? myDefaultValuePresentation.getString() : null;
  }

  @Override
  public boolean isPromotedField() {
    return myPromotedField;
  }

  /**
   * Position within PhpModifier.Access.values() as recorded by createStub; a stub read from disk
   * for a non-promoted parameter reports 1.
   */
  @Override
  public int getPromotedFieldAccessIndex() {
    return myPromotedFieldAccessIndex;
  }

  @Override
  public PhpType getDefaultValueType() {
    return myDefaultValueType;
  }

  @Override
  public @NotNull PhpType getDeclaredType() {
    return myDeclaredType;
  }

  @Override
  public @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  @Override
  public @Nullable PhpLanguageTypeMap getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelFrom() {
    return myLanguageLevelFrom != null ? myLanguageLevelFrom.getString() : null;
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelTo() {
    return myLanguageLevelTo != null ? myLanguageLevelTo.getString() : null;
  }

  public boolean isComputableCompileTimeDefaultValue() {
    return myComputableCompileTimeDefaultValue;
  }

  /**
   * Starts from the doc-comment bits and ORs in one constant for each true property. For example,
   * a by-reference parameter with a default value yields that base value | 1 | 2, which sets the
   * low bits to 3.
   */
  public static short packFlags(@NotNull Parameter psi) {
    short f = packDocCommentPresence(psi);
    if (psi.isPassByRef()) f |= PASS_BY_REF;
    if (psi.isOptional()) f |= OPTIONAL;
    if (psi.isVariadic()) f |= VARIADIC;
    // Readonly applies only to promoted parameters. The cast relies on a promoted parameter being
    // a PhpPromotedFieldParameterImpl, which is what createPsi builds for promoted stubs.
    if (psi.isPromotedField() && ((PhpPromotedFieldParameterImpl) psi).isReadonly()) f |= READONLY;
    return f;
  }
}
