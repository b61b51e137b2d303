/*
 * Shared base for PHP reference-graph nodes. addReference records an out edge on this node and,
 * through markInReference, an in edge on the target along with a manager event; a parameter target
 * also records read and write use. Call status, the self-recursion check and suppression are
 * worked out from these edges and from the containing file. Two extra bits in the inherited flag
 * word mark traversal and library origin. PhpDoc references live in a list created lazily and
 * guarded by the object lock.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.WritableRefEntity;
import com.intellij.psi.PsiElement;
import com.intellij.ui.DeferredIcon;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpExpressionVisitor;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRefElementImpl extends RefElementImpl implements PhpRefElement {

  /**
   * Bits 10 and 11 of the inherited flag word, read and written through checkFlag and setFlag;
   * they must stay distinct from any other flag bit stored there.
   */
  private static final int IS_FROM_COMMON = 1024;
  private static final int IS_TRAVERSED = 2048;

  private List<RefElement> myPhpDocReferences;

  protected PhpRefElementImpl(@NotNull String elemName, @NotNull PhpRefElement owner) {
    super(elemName, owner);
  }

  protected PhpRefElementImpl(@NotNull String elemName, @NotNull PhpPsiElement psi, @NotNull RefManager manager) {
    super(elemName, psi, manager);
  }

  @Override
  public void buildReferences() {
    PhpPsiElement phpElement = getPhpElement(PhpPsiElement.class);
    // References are built only while the PSI is still a PhpPsiElement; otherwise no edge is
    // attached and no event fires.
    if (phpElement != null) {
      PhpRefUtil.attachRefToOuter(getRefManager(), phpElement, this);
      getRefManager().fireBuildReferences(this);
    }
  }

  @Override
  public boolean isSuppressed(@NotNull String... toolId) {
    if (isSuppressedByOwners(toolId)) {
      return true;
    }
    // also check suppression on the containing file
    RefElement fileRef = getRefManager().getReference(getContainingFile());
    // Only a PhpRefFileImpl node for the file can add file-level suppression; a null or other
    // result counts as not suppressed.
    return fileRef instanceof PhpRefFileImpl && ((PhpRefFileImpl) fileRef).isSuppressed(toolId);
  }

  protected boolean isSuppressedByOwners(@NotNull String... toolId) {
    return super.isSuppressed(toolId);
  }

  @Override
  public boolean wasNotCalled() {
    // Counts every incoming reference, not only calls; wasCalled is its exact complement.
    return getInReferences().isEmpty();
  }

  @Override
  public boolean wasCalled() {
    return getInReferences().size() > 0;
  }

  /**
   * Example: if f's only caller is f, f is pushed, then its caller f finds itself on the stack and
   * equals the start element, so the result is true. If g also calls f and g has no callers, the
   * check on g returns false and so does the whole test.
   */
  public boolean isSuspiciousRecursive() {
    return isCalledOnlyFrom(this, new Stack<>());
  }

  private boolean isCalledOnlyFrom(PhpRefElement refElement, Stack<PhpRefElement> callStack) {
    // A cycle confirms the claim only when it closes at the start element; a cycle through any
    // other element fails.
    if (callStack.contains(this)) return refElement == this;
    // A chain of callers that ends in an element nobody references is reached from elsewhere, so
    // the claim fails.
    if (wasNotCalled()) return false;

    if (refElement instanceof PhpRefMethod) {
      PhpRefMethod refMethod = (PhpRefMethod) refElement;
      // a called super method means the method is reachable from elsewhere
      boolean superWasCalled = refMethod.getSuperMethods().stream().anyMatch(PhpRefElement::wasCalled);

      if (superWasCalled) {
        return false;
      }

      // This check always looks at the start element, not the current one. A constructor none of
      // whose out references is reachable, including one with no out references since unreachable
      // starts true, counts as called only from itself.
      if (refMethod.isConstructor()) {
        // constructor might be unreachable
        boolean unreachable = true;

        for (RefElement refOut : refMethod.getOutReferences()) {
          unreachable &= !refOut.isReachable();
        }

        if (unreachable) {
          return true;
        }
      }
    }

    // The current element is pushed before its callers are checked so that cycles are detected,
    // and it is popped on both exits so the stack holds only the current path.
    callStack.push(this);

    for (RefElement refCaller : getInReferences()) {
      // A single caller that does not lead back exclusively, or one that is not a
      // PhpRefElementImpl, is enough to fail.
      if (!(refCaller instanceof PhpRefElementImpl) || !((PhpRefElementImpl) refCaller).isCalledOnlyFrom(refElement, callStack)) {
        callStack.pop();
        return false;
      }
    }

    callStack.pop();
    return true;
  }

  @Override
  public boolean isTraversed() {
    return checkFlag(IS_TRAVERSED);
  }

  public void setTraversed() {
    setFlag(true, IS_TRAVERSED);
  }

  @Override
  public boolean isFromCommon() {
    return checkFlag(IS_FROM_COMMON);
  }

  /**
   * Passing false clears the IS_FROM_COMMON bit again.
   */
  public void setFromCommon(boolean fromLibrary) {
    setFlag(fromLibrary, IS_FROM_COMMON);
  }

  protected void markReferenced(RefElementImpl refFrom, PsiElement psiFrom, PsiElement psiWhat, boolean forWriting, boolean forReading, PhpPsiElement expressionFrom) {
    // Called on the target from markInReference; the manager event takes forReading before
    // forWriting, unlike this method's parameters.
    addInReference(refFrom);

    getRefManager().fireNodeMarkedReferenced(this, refFrom, false, forReading, forWriting, expressionFrom);
  }

  @Override
  public void addReference(@Nullable RefElement refWhat, @Nullable PsiElement psiWhat, @Nullable PsiElement from, boolean wasUsedForWriting, boolean wasUsedForReading, @Nullable PhpPsiElement expression) {
    if (refWhat != null) {
      // A parameter keeps separate write and read marks, so a use that is both calls
      // paramReferenced twice, first with true and then with false.
      if (refWhat instanceof PhpRefParameter) {
        if (wasUsedForWriting) {
          ((PhpRefParameter) refWhat).paramReferenced(true);
        }
        if (wasUsedForReading) {
          ((PhpRefParameter) refWhat).paramReferenced(false);
        }
      }

      // The out edge is kept even when the target is neither a file node nor a PhpRefElementImpl;
      // such a target gets no in edge.
      addOutReference(refWhat);

      markInReference(refWhat, psiWhat, from, wasUsedForWriting, wasUsedForReading, expression);
    }
  }


  protected void markInReference(@NotNull RefElement refWhat, @Nullable PsiElement psiWhat, @Nullable PsiElement from, boolean forWriting, boolean forReading, @Nullable PhpPsiElement expression) {
    // File targets take the in edge directly and fire the PSI-level event instead of going through
    // markReferenced.
    if (refWhat instanceof PhpRefFileImpl) {
      ((PhpRefFileImpl)refWhat).addInReference(this);

      getRefManager().fireNodeMarkedReferenced(psiWhat, from);
    } else if (refWhat instanceof PhpRefElementImpl) {
      ((PhpRefElementImpl)refWhat).markReferenced(this, from, psiWhat, forWriting, forReading, expression);
    }
  }

  @Override
  public void referenceRemoved() {
    super.referenceRemoved();

    // An entry element is also removed from the entry-points manager, so a removed node does not
    // stay registered as an entry point.
    if (isEntry()) {
      PhpRefManager.getEntryPointsManager(getRefManager()).removeEntryPoint(this);
    }
  }

  protected synchronized void initialize() { //empty body
  }

  protected void buildReferencesInside(@NotNull Consumer<? super PhpPsiElement> referenceBuilder) {
    PhpPsiElement myElement = getPhpElement();
    // Only PSI that is a PhpScopeHolder is walked; each direct child is visited and the
    // expressions found are passed to referenceBuilder.
    if (myElement instanceof PhpScopeHolder) {
      PhpExpressionVisitor visitor = new PhpExpressionVisitor(referenceBuilder);
      for (PsiElement child : myElement.getChildren()) {
        child.accept(visitor);
      }
    }
  }

  protected void buildInnerReference(@NotNull PhpPsiElement innerExpressionOutRef) {
    // When the PSI is not a scope holder, the call does nothing.
    PhpScopeHolder myScope = ObjectUtils.tryCast(getPhpElement(), PhpScopeHolder.class);
    if (myScope != null) {
      PhpRefUtil.addReferencesTo(myScope, this, innerExpressionOutRef);
    }
  }

  @Nullable
  protected <T extends PhpPsiElement> T getPhpElement(Class<T> classToCast) {
    // Returns null when the PSI is missing or is not of the requested type.
    return ObjectUtils.tryCast(getPsiElement(), classToCast);
  }

  @Nullable
  @Override
  public WritableRefEntity getOwner() {
    WritableRefEntity owner = super.getOwner();
    // When the structure view option is on, a namespace owner is hidden by returning null. The
    // cast below requires the manager's context to be a GlobalInspectionContextImpl.
    if (owner instanceof PhpRefNamespace && isStructureGroupingUsed(getRefManager())) {
      return null;
    }
    return owner;
  }

  private static boolean isStructureGroupingUsed(@NotNull RefManagerImpl refManager) {
    return ((GlobalInspectionContextImpl) refManager.getContext()).getUIOptions().SHOW_STRUCTURE;
  }

  @Override
  @NotNull
  public synchronized Collection<RefElement> getPhpDocReferences() {
    // Returns an empty list until the first addPhpDocReference call creates the backing list.
    return ObjectUtils.notNull(myPhpDocReferences, ContainerUtil.emptyList());
  }

  @Override
  public synchronized void addPhpDocReference(@NotNull PhpRefElement refElement) {
    // The list is created on first use, and duplicates are skipped with a linear contains check,
    // so each element appears at most once.
    myPhpDocReferences = ObjectUtils.chooseNotNull(myPhpDocReferences, new SmartList<>());
    if (!myPhpDocReferences.contains(refElement)) {
      myPhpDocReferences.add(refElement);
    }
  }

  @Nullable
  @Override
  public Icon getIcon(boolean expanded) {
    Icon icon = super.getIcon(expanded);
    // A deferred icon is evaluated at once, so callers get the resolved icon and not a
    // placeholder.
    return icon instanceof DeferredIcon ? ((DeferredIcon)icon).evaluate() : icon;
  }
}
