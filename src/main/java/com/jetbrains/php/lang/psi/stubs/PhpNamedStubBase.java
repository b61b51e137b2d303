/*
 * Base for named PHP stubs: it stores a type, a flags short and an optional deprecated-since
 * version. Its bits 0x2000 and 0x4000 are shared by all subclasses, so subclass flags must avoid
 * them.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpNamedStubBase<T extends PhpNamedElement> extends NamedStubBase<T> implements PhpNamedStub<T> {

  /**
   * Never returned directly; getType hands out createImmutableType() of it.
   */
  private final @NotNull PhpType type;
  protected final short myFlags;
  /**
   * High bits of myFlags reserved by this base; subclass flags use lower bits.
   */
  static final short INTERNAL = 0x4000;
  static final short HAS_DOC_COMMENT = 0x2000;
  @Nullable
  private final StringRef myDeprecatesSinceRef;

  protected PhpNamedStubBase(
    final StubElement parent,
    @NotNull final IStubElementType elementType,
    final StringRef name,
    @NotNull final PhpType type,
    final short flags,
    @Nullable final StringRef deprecatesSinceRef) {

    super(parent, elementType, name);
    this.type = type;
    myFlags = flags;
    myDeprecatesSinceRef = deprecatesSinceRef;
  }

  @Override
  @NotNull
  public PhpType getType() {
    return type.createImmutableType();
  }

  @Override
  @Nullable
  public String getDeprecatedSinceVersion() {
    // StringUtil.nullize turns an empty string into null, so a missing ref and an empty one both
    // give null.
    return myDeprecatesSinceRef != null ? StringUtil.nullize(myDeprecatesSinceRef.getString()) : null;
  }

  @Override
  public boolean isInternal() {
    return (myFlags & INTERNAL) != 0;
  }

  @Override
  public short getFlags() {
    return myFlags;
  }

  public boolean hasDocComment() {
    return (myFlags & HAS_DOC_COMMENT) != 0;
  }

  public static short packDocCommentPresence(final PhpNamedElement psi) {
    // Yields only 0 or HAS_DOC_COMMENT, the starting value a subclass ORs its own bits into.
    return psi.getDocComment() != null ? HAS_DOC_COMMENT : 0;
  }
}
