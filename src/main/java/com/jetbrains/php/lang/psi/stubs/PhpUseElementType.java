/*
 * Turns PHP use statements into stubs. createStub copies the name, FQN, alias and doc-comment
 * flags from the PSI, and serialize and deserialize write and read them in a fixed order.
 * createPsi rebuilds the PSI from a stub, and indexStub records the lowercased short name of the
 * FQN in the use-reference index. Use elements with an empty name, and trait imports, get no stub.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUseReferenceNameIndex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpUseElementType extends PhpStubElementType<PhpUseStub, PhpUse> {
  public PhpUseElementType(@NotNull String debugName) {
    super(debugName);
  }

  public PhpUse createPsi(@NotNull PhpUseStub stub) {
    return new PhpUseImpl(stub);
  }

  @NotNull
  public PhpUseStub createStub(@NotNull PhpUse psi, StubElement parentStub) {
    return new PhpUseStubImpl(parentStub, this, StringRef.fromString(psi.getName()), StringRef.fromString(psi.getFQN()),
        StringRef.fromString(psi.getAliasName()), PhpNamedStubBase.packDocCommentPresence(psi));
  }

  /**
   * The write order here (name, FQN, alias, flags) must match the reads in deserialize; if the two
   * differ, the FQN would be loaded as the name.
   */
  public void serialize(@NotNull PhpUseStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeName(stub.getFQN());
    dataStream.writeName(stub.getAliasName());
    dataStream.writeShort(stub.getFlags());
  }

  @NotNull
  public PhpUseStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    // The second name read is the FQN, passed to the stub's fqn parameter.
    StringRef original = dataStream.readName();
    StringRef aliasName = dataStream.readName();
    short flags = dataStream.readShort();

    return new PhpUseStubImpl(parentStub, this, name, original, aliasName, flags);
  }

  public boolean shouldCreateStub(final ASTNode node) {
    final PhpUse psi = (PhpUse) node.getPsi();
    assert psi != null;
    return !StringUtil.isEmpty(psi.getName()) && !psi.isTraitImport();
  }

  public void indexStub(@NotNull PhpUseStub stub, @NotNull IndexSink sink) {
    final String referenceName = PhpLangUtil.toShortName(stub.getFQN());
    // Empty short names are skipped. The key is lowercased, so lookups in this index must
    // lowercase their query too.
    if (StringUtil.isNotEmpty(referenceName)) {
      sink.occurrence(PhpUseReferenceNameIndex.KEY, StringUtil.toLowerCase(referenceName));
    }
  }
}
