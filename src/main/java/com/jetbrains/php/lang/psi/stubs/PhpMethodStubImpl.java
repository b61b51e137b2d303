/*
 * Holds the stored data of one PHP method stub: the values passed to the constructor, plus a flags
 * short that packFlags builds from the PSI and the is* getters decode bit by bit. Bit values are 1
 * static, 2 abstract, 4 final, 8 private, 0x10 protected and 0x20 returns-by-reference. The base
 * class owns 0x2000 (doc comment) and 0x4000 (internal). Any new flag needs a free bit, and
 * packFlags and its getter must agree on it.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpMethodStubImpl extends PhpMemberStubImpl<Method> implements
                                                                       PhpMethodStub,
                                                                       PhpAvailableInLanguageLevelRangeElement,
                                                                       PhpCustomIndexAwareStub {

  /**
   * These fields are set once in the constructor and returned as-is by the getters.
   */
  private final Collection<String> myDocExceptions;
  private final PhpType myDeclaredType;
  @Nullable private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  /**
   * Null when the PSI gave no language-level bound; the getters then return null instead of a
   * string.
   */
  @Nullable private final StringRef myLanguageLevelFrom;
  @Nullable private final StringRef myLanguageLevelTo;
  private final PhpLanguageTypeMap myLanguageTypeMap;
  /**
   * Keyed by int; this map is written and read by PhpCustomFunctionIndex.
   */
  private final Int2ObjectMap<Object> myCustomIndexMap;

  public PhpMethodStubImpl(
    final StubElement parent,
    @NotNull final IStubElementType elementType,
    final StringRef name,
    final short flags,
    final PhpType type,
    @NotNull final Collection<String> docExceptions,
    final StringRef deprecatedSinceRef,
    final PhpType declaredType,
    @Nullable final PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo,
    @Nullable final StringRef languageLevelFrom,
    @Nullable final StringRef languageLevelTo,
    @Nullable final PhpLanguageTypeMap typeMap,
    final Int2ObjectMap<Object> customIndexMap) {

    // Name, flags, deprecated-since and inferred type go to the member base class; the rest stay
    // here.
    super(parent, elementType, name, flags, deprecatedSinceRef, type);

    myDocExceptions = docExceptions;
    this.myDeclaredType = declaredType;
    this.myDeprecationInfo = deprecationInfo;
    this.myLanguageLevelFrom = languageLevelFrom;
    this.myLanguageLevelTo = languageLevelTo;
    this.myLanguageTypeMap = typeMap;
    this.myCustomIndexMap = customIndexMap;
  }

  @Override
  public boolean isStatic() {
    return (myFlags & 1) != 0;
  }

  @Override
  public boolean isFinal() {
    return (myFlags & 4) != 0;
  }

  @Override
  public boolean isAbstract() {
    return (myFlags & 2) != 0;
  }

  @Override
  public boolean isPrivate() {
    return (myFlags & 8) != 0;
  }

  @Override
  public boolean isProtected() {
    return (myFlags & 0x10) != 0;
  }

  @Override
  public boolean isReturningByReference() {
    return (myFlags & 0x20) != 0;
  }

  @Nullable
  @Override
  public PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  @NotNull
  @Override
  public PhpType getDeclaredType() {
    return myDeclaredType;
  }

  @NotNull
  @Override
  public Collection<String> getDocExceptions() {
    return myDocExceptions;
  }

  @Nullable
  @Override
  public String getAvailableInLanguageLevelFrom() {
    return myLanguageLevelFrom != null ? myLanguageLevelFrom.getString() : null;
  }

  @Nullable
  @Override
  public String getAvailableInLanguageLevelTo() {
    return myLanguageLevelTo != null ? myLanguageLevelTo.getString() : null;
  }

  @Nullable
  @Override
  public PhpLanguageTypeMap getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  @Override
  public Int2ObjectMap<Object> getCustomIndexMap() {
    return myCustomIndexMap;
  }

  /**
   * Starts from the doc-comment bit and ORs in one bit per true property. Example: a static
   * private method with a doc comment gives 0x2000 | 1 | 8 = 0x2009.
   */
  public static short packFlags(@NotNull final Method psi) {
    short f = packDocCommentPresence(psi);

    if (psi.isStatic()) {
      f |= 1;
    }

    if (psi.isAbstract()) {
      f |= 2;
    }

    if (psi.isFinal()) {
      f |= 4;
    }

    // Private and protected are exclusive values of getAccess, so at most one of 8 and 0x10 is
    // set.
    if (psi.getAccess() == PhpModifier.Access.PRIVATE) {
      f |= 8;
    }

    if (psi.getAccess() == PhpModifier.Access.PROTECTED) {
      f |= 0x10;
    }

    if (psi.isInternal()) {
      // 0x4000 equals PhpNamedStubBase.INTERNAL, which isInternal in the base class tests.
      f |= 0x4000;
    }

    if (psi.isReturningByReference()) {
      f |= 0x20;
    }

    return f;
  }
}
