/*
 * Holds the stub data for one PHPDoc tag: a non-null name, the PhpType passed on to the base
 * class, and an optional custom value, all fixed once in the constructor.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStubBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocTagStubImpl extends PhpTypedStubBase<PhpDocTag> implements PhpDocTagStub {
  @NotNull private final StringRef myName;
  /**
   * Null when built from a tag without a custom value, but after deserialization it can hold an
   * empty string instead.
   */
  private final StringRef myValue;

  protected PhpDocTagStubImpl(StubElement parent,
                              @NotNull final IStubElementType elementType,
                              @NotNull final StringRef name,
                              @NotNull final PhpType type,
                              @Nullable final StringRef value) {
    super(parent, elementType, type);
    myName = name;
    myValue = value;
  }

  @Override
  @NotNull
  public String getName() {
    return myName.getString();
  }

  @Override
  @Nullable
  public String getValue() {
    // Both a null reference and an empty string give null, so a value that serialize wrote as ""
    // reads back as absent.
    return myValue != null ? StringUtil.nullize(myValue.getString()) : null;
  }
}
