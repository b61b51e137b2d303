/*
 * Holds an attribute stub's FQN and arguments exactly as the constructor receives them; getFQN
 * converts the stored reference to a string.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhpAttributeStubImpl extends StubBase<PhpAttribute> implements PhpAttributeStub {
  /**
   * Null when no FQN was available; getFQN then returns an empty string instead of null.
   */
  @Nullable private final StringRef myFQN;
  private final List<PhpAttribute.PhpAttributeArgument> myArguments;

  protected PhpAttributeStubImpl(@Nullable StubElement parent,
                                 IStubElementType elementType,
                                 @Nullable StringRef fqn,
                                 List<PhpAttribute.PhpAttributeArgument> arguments) {
    super(parent, elementType);
    myFQN = fqn;
    // The list is stored as passed, with no copy, so the caller and the stub share it.
    myArguments = arguments;
  }

  @Override
  @Nullable
  public String getFQN() {
    return myFQN != null ? myFQN.toString() : "";
  }

  @Override
  public List<PhpAttribute.PhpAttributeArgument> getArguments() {
    return myArguments;
  }
}
