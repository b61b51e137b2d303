/*
 * Represents a PHP function as a reference-graph node built from its fully qualified name. Body,
 * empty-body, closure and implicit-use states are one-way bit flags in the inherited flag word.
 * buildReferences works only on FunctionImpl elements. For those it builds the parameter nodes,
 * attaches the doc return type, adds functor references, links the node to its outer element, and
 * then builds the inner references. A closure reports the lambda sign as its qualified name, not
 * its real name.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefFunctionImpl extends PhpRefElementImpl implements PhpRefFunction {
  /**
   * Four separate bits, 0x10000 to 0x80000, so each state can be set on its own.
   */
  private static final int HAS_BODY_MASK = 0x10000;
  private static final int EMPTY_BODY_MASK = 0x20000;
  private static final int CLOSURE_MASK = 0x40000;
  private static final int IMPLICITLY_USED_FROM_CORE = 0x80000;


  /**
   * Starts as the shared empty array and is replaced by buildReferences, so it is never null.
   */
  private PhpRefParameter @NotNull [] myParameters = PhpRefParameter.EMPTY_ARRAY;

  public PhpRefFunctionImpl(Function function, RefManager manager) {
    super(function.getFQN(), function, manager);
  }

  @Override
  public void setHasBody() {
    setFlag(true, HAS_BODY_MASK);
  }

  @Override
  public void setEmptyBody() {
    setFlag(true, EMPTY_BODY_MASK);
  }

  public boolean getImplicitlyUsed() {
    return checkFlag(IMPLICITLY_USED_FROM_CORE);
  }

  /**
   * Only a positive count sets the flag, and nothing clears it: a count of 3 sets it, and a later
   * 0 leaves it set.
   */
  public void setImplicitlyUsed(int count) {
    if (count > 0) {
      setFlag(true, IMPLICITLY_USED_FROM_CORE);
    }
  }

  @Override
  public boolean hasBody() {
    return checkFlag(HAS_BODY_MASK);
  }

  @Override
  public boolean isBodyEmpty() {
    return checkFlag(EMPTY_BODY_MASK);
  }

  @Override
  public void setClosure() {
    setFlag(true, CLOSURE_MASK);
  }

  @Override
  public boolean isClosure() {
    return checkFlag(CLOSURE_MASK);
  }

  @Override
  public synchronized PhpRefParameter @NotNull [] getParameters(){
    return myParameters;
  }

  private synchronized void setParameters(PhpRefParameter @NotNull [] parameters) {
    myParameters = parameters;
  }

  /**
   * The override is empty and does not call super.initialize, so the superclass initialization
   * does not run for functions.
   */
  @Override
  protected synchronized void initialize() {
    // empty
  }

  @Override
  public @Nullable Function getPhpElement() {
    return super.getPhpElement(Function.class);
  }

  @Override
  public void buildReferences() {
    super.buildReferences();
    final Function phpElement = getPhpElement();

    // Any other Function implementation gets only the superclass references, and its parameter
    // array stays empty.
    if (phpElement instanceof FunctionImpl) {
      // parameters
      setParameters(PhpRefUtil.initializeParameterList(this, phpElement));

      // return type
      PhpRefUtil.attachTypeToDeclaration(phpElement.getDocType(), phpElement, this);

      // functor class reference
      PhpRefUtil.buildFunctorReferences(this, phpElement);

      // inner elements
      PhpRefUtil.attachRefToOuter(getRefManager(), phpElement, this);
      // Runs after attachRefToOuter, so this node is already linked to its outer element when
      // inner references are built.
      buildReferencesInside(refElement -> buildInnerReference(refElement));
    }
  }

  @Override
  public void accept(@NotNull RefVisitor refVisitor) {
    if (refVisitor instanceof PhpRefVisitor) {
      ReadAction.run(() -> ((PhpRefVisitor)refVisitor).visitRefFunction(this));
    }
    else {
      super.accept(refVisitor);
    }
  }

  @Override
  public @NotNull String getQualifiedName() {
    // Every closure returns the same Greek lambda character, so closures cannot be told apart by
    // qualified name.
    return isClosure() ? "\u03BB" : super.getQualifiedName();
  }

  public static @Nullable RefEntity functionFromExternalName(@NotNull RefManagerImpl manager, @NotNull String fqn) {
    // Only the first function that PhpIndex finds for the FQN is used; with no match, getFirstItem
    // yields null, which is passed on to getReferenceEx.
    return PhpRefUtil.getReferenceEx(ContainerUtil.getFirstItem(PhpIndex.getInstance(manager.getProject()).getFunctionsByFQN(fqn)),
                                     manager);
  }
}
