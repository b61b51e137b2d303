package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Field stub: the member modifiers in the low flag bits (see {@link PhpMemberStubImpl}), 0x20 readonly,
 * 0x40 class constant.
 */
public class PhpFieldStubImpl extends PhpMemberStubImpl<Field> implements PhpFieldStub {
  /**
   * These two bits must stay clear of the doc-comment bit and the modifier bits that packFlags
   * also sets.
   */
  static final short READONLY = 0x20;
  static final short CONSTANT = 0x40;

  private final StringRef myDefaultValuePresentation;
  private final PhpType myDeclaredType;
  private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;

  public PhpFieldStubImpl(StubElement parent, @NotNull IStubElementType elementType, StringRef name, short flags, PhpType type,
                          StringRef deprecatedSinceVersion, @Nullable StringRef defaultValuePresentation, @NotNull PhpType declaredType,
                          @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo) {
    super(parent, elementType, name, flags, deprecatedSinceVersion, type);
    myDefaultValuePresentation = defaultValuePresentation;
    myDeclaredType = declaredType;
    myDeprecationInfo = deprecationInfo;
  }

  public static short packFlags(@NotNull Field psi) {
    // The doc-comment presence bit comes first, and then each modifier is ORed in. For example, a
    // private static readonly field gives the doc-comment bit | STATIC | PRIVATE | 0x20.
    short f = packDocCommentPresence(psi);
    PhpModifier modifier = psi.getModifier();
    if (modifier.isStatic()) f |= STATIC;
    if (modifier.isAbstract()) f |= ABSTRACT;
    if (modifier.isFinal()) f |= FINAL;
    if (modifier.isPrivate()) f |= PRIVATE;
    if (modifier.isProtected()) f |= PROTECTED;
    if (psi.isReadonly()) f |= READONLY;
    if (psi.isConstant()) f |= CONSTANT;
    return f;
  }

  @Override
  public boolean isReadonly() {
    return (myFlags & READONLY) != 0;
  }

  @Override
  public boolean isConstant() {
    return (myFlags & CONSTANT) != 0;
  }

  @Override
  public @Nullable String getDefaultValuePresentation() {
    // This is null when no presentation was stored.
    return StringRef.toString(myDefaultValuePresentation);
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
    // Field stubs keep no language type map, so this is always null.
    return null;
  }

  @Override
  public String toString() {
    return "PhpFieldStubImpl(" + getName() + ")";
  }
}
