/*
 * Builds, stores and indexes stubs for PHP namespaces. A stub keeps the namespace name, the parent
 * namespace name and a flags short holding only the doc-comment bit. The type is never written;
 * both createStub and deserialize use PhpType.EMPTY. indexStub joins parent and name into a fully
 * qualified key that begins with a backslash.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamespaceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpNamespaceIndex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceElementType extends PhpStubElementType<PhpNamespaceStub, PhpNamespace> {
  public PhpNamespaceElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public PhpNamespace createPsi(@NotNull PhpNamespaceStub stub) {
    return new PhpNamespaceImpl(stub);
  }

  @NotNull
  @Override
  public PhpNamespaceStub createStub(@NotNull PhpNamespace psi, StubElement parentStub) {
    return new PhpNamespaceStubImpl(
      parentStub,
      this,
      StringRef.fromString(psi.getName()), PhpType.EMPTY, StringRef.fromString(psi.getParentNamespaceName()),
      PhpNamedStubBase.packDocCommentPresence(psi)
    );
  }

  @Override
  public void serialize(@NotNull PhpNamespaceStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // Stream order is name, parent name, flags; deserialize reads the same three in the same
    // order.
    dataStream.writeName(stub.getName());
    dataStream.writeName(String.valueOf(stub.getParentNamespaceName()));
    dataStream.writeShort(stub.getFlags());
  }

  @NotNull
  @Override
  public PhpNamespaceStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    StringRef parent = dataStream.readName();
    short flags = dataStream.readShort();
    // No type was written, so EMPTY is supplied again here.
    return new PhpNamespaceStubImpl(parentStub, this, name, PhpType.EMPTY, parent, flags);
  }

  @Override
  public void indexStub(@NotNull PhpNamespaceStub stub, @NotNull IndexSink sink) {
    String shortName = stub.getName();
    if (shortName != null) {
      String parent = stub.getParentNamespaceName().getString();
      // A backslash is prefixed only when the parent lacks one. Parent `\A\` with name `B` gives
      // `\A\B`, and so does parent `A\`. Unlike the method index, the key keeps its case.
      String fqn = ((parent.startsWith("\\") ? "" : "\\") + parent) + shortName;
      sink.occurrence(PhpNamespaceIndex.KEY, fqn);
    }
  }
}
