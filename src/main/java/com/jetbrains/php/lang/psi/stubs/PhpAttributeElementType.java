/*
 * Converts PHP attribute PSI elements into stubs and back, and writes those stubs to the stub
 * stream. createStub takes the attribute's FQN and argument list from the PSI. serialize writes
 * the name and then the argument collection, and deserialize reads them back in that same order,
 * so the two methods must change together. Arguments pass through VALUE_EXTERNALIZER, which wraps
 * the single-argument EXTERNALIZER.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.SmartList;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.impl.PhpAttributeImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCollectionExternalizer;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpAttributeElementType extends PhpStubElementType<PhpAttributeStub, PhpAttribute> {
  /**
   * Writes one argument as its name followed by its expected-argument value; read consumes the
   * same two items in the same order and rebuilds the argument from them.
   */
  private static final DataExternalizer<PhpAttribute.PhpAttributeArgument> EXTERNALIZER =
    new DataExternalizer<PhpAttribute.PhpAttributeArgument>() {
      @Override
      public void save(@NotNull DataOutput out, PhpAttribute.PhpAttributeArgument value) throws IOException {
        EnumeratorStringDescriptor.INSTANCE.save(out, value.getName());
        PhpExpectedFunctionArgumentsIndex.EXTERNALIZER.save(out, value.getArgument());
      }

      @Override
      public PhpAttribute.PhpAttributeArgument read(@NotNull DataInput in) throws IOException {
        String name = EnumeratorStringDescriptor.INSTANCE.read(in);
        PhpExpectedFunctionArgument argument = PhpExpectedFunctionArgumentsIndex.EXTERNALIZER.read(in);
        return new PhpAttribute.PhpAttributeArgument(name, argument);
      }
    };
  /**
   * Collection form of the single-argument externalizer, shared publicly. On read, a size of 1
   * yields a SmartList, and any other size, such as 3, yields an ArrayList presized to 3.
   */
  public static final PhpCollectionExternalizer<PhpAttribute.PhpAttributeArgument> VALUE_EXTERNALIZER =
    new PhpCollectionExternalizer<>(EXTERNALIZER, (size) -> size == 1 ? new SmartList<>() : new ArrayList<>(size));

  public PhpAttributeElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public PhpAttribute createPsi(@NotNull PhpAttributeStub stub) {
    return new PhpAttributeImpl(stub);
  }

  @NotNull
  @Override
  public PhpAttributeStub createStub(@NotNull PhpAttribute psi, StubElement<?> parentStub) {
    // A null FQN from the PSI becomes a null StringRef here, and the stub keeps the PSI's argument
    // list as given.
    return new PhpAttributeStubImpl(parentStub, this, StringRef.fromNullableString(psi.getFQN()), psi.getArguments());
  }

  @Override
  public void serialize(@NotNull PhpAttributeStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getFQN());
    VALUE_EXTERNALIZER.save(dataStream, stub.getArguments());
  }

  @Override
  @NotNull
  public PhpAttributeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef fqn = dataStream.readName();
    // The collection read back is copied into a fresh ArrayList, whatever list type the size-based
    // factory produced.
    List<PhpAttribute.PhpAttributeArgument> arguments = new ArrayList<>(VALUE_EXTERNALIZER.read(dataStream));
    return new PhpAttributeStubImpl(parentStub, this, fqn, arguments);
  }
}
