/*
 * Holds the data of one PHP function stub in final fields set once by the constructor.
 * PhpFunctionElementType calls that constructor both when building from PSI and when reading the
 * stream. Name, type, flags and deprecated-since version go to PhpNamedStubBase. The flag bits are
 * produced by packFlags and decoded here.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpFunctionStubImpl extends PhpNamedStubBase<Function> implements PhpFunctionStub, PhpAvailableInLanguageLevelRangeElement,
                                                                                     PhpCustomIndexAwareStub {
  private final Collection<String> myDocExceptions;
  private final PhpType myDeclaredType;
  private final @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  private final @Nullable StringRef myLanguageLevelFrom;
  private final @Nullable StringRef myLanguageLevelTo;
  private final @Nullable PhpLanguageTypeMap myLanguageTypeMap;
  private final Int2ObjectMap<@Nullable Object> myCustomIndexMap;

  /**
   * Flag bit marking a function that returns by reference. packFlags sets it and
   * isReturningByReference tests it.
   */
  public static final short BY_REFERENCE = 0x20;

  public PhpFunctionStubImpl(final StubElement parent,
                             @NotNull final IStubElementType elementType,
                             final StringRef name,
                             final PhpType type,
                             final short flags,
                             @NotNull final Collection<String> docExceptions,
                             final StringRef deprecatedSinceVersion,
                             final PhpType declaredType,
                             final @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo,
                             final @Nullable StringRef languageLevelFrom,
                             final @Nullable StringRef languageLevelTo,
                             final @Nullable PhpLanguageTypeMap languageTypeMap,
                             final Int2ObjectMap<@Nullable Object> customIndexMap
  ) {
    super(parent, elementType, name, type, flags, deprecatedSinceVersion);
    myDocExceptions = docExceptions;
    myDeclaredType = declaredType;
    myDeprecationInfo = deprecationInfo;
    myLanguageLevelFrom = languageLevelFrom;
    myLanguageLevelTo = languageLevelTo;
    myLanguageTypeMap = languageTypeMap;
    myCustomIndexMap = customIndexMap;
  }

  @Override
  public @NotNull PhpType getDeclaredType() {
    return myDeclaredType;
  }

  @Override
  public @NotNull Collection<String> getDocExceptions() {
    return myDocExceptions;
  }

  @Override
  public boolean isReturningByReference() {
    // For example, flags 0x4020 give true and 0x4000 gives false.
    return (myFlags & BY_REFERENCE) != 0;
  }

  @Override
  public @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelFrom() {
    // Both language-level bounds are stored as StringRef and come back as null when no bound was
    // set.
    return myLanguageLevelFrom != null ? myLanguageLevelFrom.getString() : null;
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelTo() {
    return myLanguageLevelTo != null ? myLanguageLevelTo.getString() : null;
  }

  @Override
  public @Nullable PhpLanguageTypeMap getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  @Override
  public Int2ObjectMap<@Nullable Object> getCustomIndexMap() {
    return myCustomIndexMap;
  }

  public static short packFlags(@NotNull final Function f) {
    // Starts from the inherited doc-comment bits and ORs in the rest. An internal function
    // returning by reference gets 0x4000 | 0x20 = 0x4020 on top of the doc-comment bits.
    short flags = packDocCommentPresence(f);
    if (f.isInternal()) {
      // internal flag
      flags |= 0x4000;
    }
    if (f.isReturningByReference()) {
      flags |= BY_REFERENCE;
    }
    return flags;
  }
}
