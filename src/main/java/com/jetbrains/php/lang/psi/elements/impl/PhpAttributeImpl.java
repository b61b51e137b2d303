/*
 * Models a PHP attribute that can be backed either by a stub or by its parsed tree. The FQN and
 * argument lookups first ask for a green stub and use its stored values, so the tree need not be
 * read. Without a stub they read the class reference and the parameter list from the tree. Tree
 * arguments are converted into the same named argument records that the stub holds, so callers get
 * the same shape either way, and getArgumentsValues just unwraps these records.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.stubs.PhpAttributeStub;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation for {@link PhpAttribute}
 * <p>
 * Each {@link PhpAttribute} could be taken from PSI and from Stub.
 * {@link #getFQN} and {@link #getArgumentsValues()} could be used regardless of whether the {@link PhpAttribute} was taken from the PSI or from the Stub.
 */
public class PhpAttributeImpl extends PhpPsiElementImpl<PhpAttributeStub> implements PhpAttribute {
  public PhpAttributeImpl(PhpAttributeStub stub) {
    // A stub-built element carries the ATTRIBUTE element type explicitly.
    super(stub, PhpStubElementTypes.ATTRIBUTE);
  }

  public PhpAttributeImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpAttribute(this);
  }

  @Override
  public @Nullable String getFQN() {
    PhpAttributeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getFQN();
    }
    ClassReference classReference = getClassReference();
    // Null when the first PHP child is not a class reference.
    return classReference != null ? classReference.getFQN() : null;
  }

  @Override
  public @Nullable ClassReference getClassReference() {
    // tryCast yields null when the first PHP child is missing or is a different kind of element.
    return ObjectUtils.tryCast(getFirstPsiChild(), ClassReference.class);
  }

  @Override
  public @NotNull List<@NotNull PhpExpectedFunctionArgument> getArgumentsValues() {
    return ContainerUtil.map(getArguments(), PhpAttributeArgument::getArgument);
  }

  @Override
  public @NotNull List<@NotNull PhpAttributeArgument> getArguments() {
    PhpAttributeStub stub = getGreenStub();
    return stub != null ? stub.getArguments() : getArgumentsFromPSI();
  }

  private List<PhpAttributeArgument> getArgumentsFromPSI() {
    PsiElement[] arguments = getParameters();
    // The index i is the argument's position. Each argument may map to several expected values,
    // and these are flattened in order, so two arguments yielding one and two values give three
    // entries.
    return IntStream.range(0, arguments.length)
      .mapToObj(i -> PhpAttributeImpl.arguments(arguments[i], i))
      .flatMap(Collection::stream)
      .collect(Collectors.toList());
  }

  private static @NotNull Collection<PhpAttributeArgument> arguments(PsiElement argument, int i) {
    PsiElement identifier = ParameterListImpl.getNameIdentifier(argument);
    // An argument without a name identifier is given an empty name rather than null.
    String name = identifier != null ? identifier.getText() : "";
    // The same position i is passed as both index arguments, and every expected value found is
    // wrapped together with the shared name.
    return ContainerUtil.map(PhpExpectedFunctionArgumentsIndex.getExpectedFunctionArguments(argument, i, i, null),
                             expected -> new PhpAttributeArgument(name, expected));
  }

  @Override
  public @Nullable ParameterList getParameterList() {
    // Null when the attribute has no ParameterList child.
    return PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ParameterList list = getParameterList();
    // Returns an empty array instead of null, so getArgumentsFromPSI can iterate without a check.
    return list != null ? list.getParameters() : PsiElement.EMPTY_ARRAY;
  }
}
