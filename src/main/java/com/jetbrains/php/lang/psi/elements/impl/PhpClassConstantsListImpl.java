/*
 * A class fields list for class constants, created from a stub with element type CLASS_CONSTANTS
 * or from an AST node. Its fields are the CLASS_CONST children, read from the stub when one is
 * present and from the PSI tree otherwise.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.stubs.PhpClassFieldsListStub;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpClassConstantsListImpl extends PhpClassFieldsListImpl {
  public PhpClassConstantsListImpl(PhpClassFieldsListStub stub) {
    super(stub, (IStubElementType) PhpElementTypes.CLASS_CONSTANTS);
  }

  public PhpClassConstantsListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull Collection<Field> getFields() {
    Field[] children = getStubOrPsiChildren(PhpStubElementTypes.CLASS_CONST, Field.ARRAY_FACTORY);
    // No children gives the shared empty list; otherwise the result is a fixed-size list view of
    // the child array.
    List<Field> list = children.length > 0 ? Arrays.asList(children) : Collections.emptyList();
    return list;
  }

}
