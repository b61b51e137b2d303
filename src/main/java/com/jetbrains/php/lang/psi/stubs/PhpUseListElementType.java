/*
 * Stub element type for use lists whose parent node is a class. The stub holds no data of its own,
 * so it records only the list's place in the stub tree.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpUseListElementType extends PhpStubElementType<PhpUseListStub, PhpUseList> {
  public PhpUseListElementType(@NotNull @NonNls String debugName) {
    super(debugName);
  }

  @Override
  public PhpUseList createPsi(@NotNull PhpUseListStub stub) {
    return new PhpUseListImpl(stub);
  }

  @NotNull
  @Override
  public PhpUseListStub createStub(@NotNull PhpUseList psi, StubElement<?> parentStub) {
    return new PhpUseListStubImpl(parentStub);
  }

  /**
   * Nothing is written here, and deserialize reads nothing in return. If fields are added to the
   * stub, both methods must change together.
   */
  @Override
  public void serialize(@NotNull PhpUseListStub stub, @NotNull StubOutputStream dataStream) throws IOException {
  }

  @NotNull
  public PhpUseListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new PhpUseListStubImpl(parentStub);
  }

  /**
   * Only use lists whose tree parent is of type CLASS get a stub; use lists under any other parent
   * get none.
   */
  public boolean shouldCreateStub(final ASTNode node) {
    return PhpPsiUtil.isOfType(node.getTreeParent(), PhpStubElementTypes.CLASS);
  }
}
