/*
 * Builds, writes and reads stubs for PHP trait use rules. createStub records the name, flags,
 * trait names and overridden method FQNs with an empty type. serialize writes them in a fixed
 * order, and deserialize reads that order back. createPsi wraps a stub in PhpTraitUseRuleImpl, and
 * indexing is skipped.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.impl.PhpTraitUseRuleImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpTraitUseRuleElementType extends PhpStubElementType<PhpTraitUseRuleStub, PhpTraitUseRule> {

  public PhpTraitUseRuleElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public PhpTraitUseRule createPsi(@NotNull PhpTraitUseRuleStub stub) {
    return new PhpTraitUseRuleImpl(stub);
  }

  @Override
  public @NotNull PhpTraitUseRuleStub createStub(@NotNull PhpTraitUseRule psi, StubElement parentStub) {
    // The stub type is always PhpType.EMPTY, yet it is still written and read like any other type.
    return new PhpTraitUseRuleStubImpl(parentStub, this, StringRef.fromString(psi.getName()), PhpTraitUseRuleStubImpl.packFlags(psi),
                                       PhpType.EMPTY, psi.getTraitNames(), ArrayUtil.toStringArray(psi.getOverriddenMethodFqns()));
  }

  @Override
  public void serialize(@NotNull PhpTraitUseRuleStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());

    // Flags travel as a single byte, which deserialize reads back, so they must fit in eight bits.
    dataStream.writeByte(stub.getFlags());

    writePhpType(dataStream, stub.getType());
    // Both arrays pass through writeStringArray, so each keeps at most 127 names.
    writeStringArray(dataStream, stub.getTraitNames());
    writeStringArray(dataStream, stub.getOverriddenMethodFQNs());
  }

  @Override
  public @NotNull PhpTraitUseRuleStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    final StringRef name = dataStream.readName();

    byte flags = dataStream.readByte();

    final PhpType type = readPhpType(dataStream);
    final String[] names = readStringArray(dataStream);
    final String[] overrides = readStringArray(dataStream);
    return new PhpTraitUseRuleStubImpl(parentStub, this, name, flags, type, names, overrides);
  }

  @Override
  public void indexStub(@NotNull PhpTraitUseRuleStub stub, @NotNull IndexSink sink) {
    // no need
  }

}
