package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.documentation.phpdoc.PhpCustomDocTagValuesStubProvider;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiCreator;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocTagElementType extends PhpStubElementType<PhpDocTagStub, PhpDocTag> {
  public PhpDocTagElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public PhpDocTag createPsi(@NotNull PhpDocTagStub stub) {
    return (PhpDocTag)PhpDocPsiCreator.createElement(stub);
  }

  @Override
  @NotNull
  public PhpDocTagStub createStub(@NotNull final PhpDocTag psi, StubElement parentStub) {
    return new PhpDocTagStubImpl(parentStub, this, StringRef.fromString(psi.getName()), psi.getType(),
                                 StringRef.fromNullableString(getCustomValueToSaveIntoStubs(psi)));
  }

  @Override
  public void serialize(@NotNull final PhpDocTagStub stub, @NotNull final StubOutputStream dataStream)
    throws IOException {
    dataStream.writeName(stub.getName());
    writePhpType(dataStream, stub.getType());
    // A null value is written as an empty string; PhpDocTagStubImpl.getValue turns that empty
    // string back into null.
    dataStream.writeName(StringUtil.notNullize(stub.getValue()));
  }

  @Override
  @NotNull
  public PhpDocTagStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    // serialize always writes a non-null name, so a null read here fails at once with a
    // NullPointerException.
    final StringRef name = Objects.requireNonNull(dataStream.readName());
    final PhpType type = readPhpType(dataStream);
    final StringRef value = dataStream.readName();

    return new PhpDocTagStubImpl(parentStub, this, name, type, value);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    final PhpDocTag tag = (PhpDocTag)node.getPsi();
    // Both conditions must hold to skip the stub, and the parent is cast to PhpDocComment only
    // when the name matches.
    return !("@noinspection".equals(tag.getName()) && PhpDocUtil.hasOnlyNoInspectionTag((PhpDocComment)tag.getParent()));
  }

  @Nullable
  public static String getCustomValueToSaveIntoStubs(@NotNull PhpDocTag tagElement) {
    // Providers are asked in extension order and the first non-null answer wins; with no answer,
    // or no providers, the result is null.
    return PhpCustomDocTagValuesStubProvider.EP_NAME.extensions().map(provider -> provider.getCustomValueToSaveIntoStubs(tagElement))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }
}
