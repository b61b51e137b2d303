package com.jetbrains.php.lang.inspections.reference;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.codeInspection.lang.GlobalInspectionContextExtension;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.util.PhpRefScopeUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The PHP part of a global inspection run: the searches that the unused-declaration analysis asks for about the
 * code outside the analysed scope (references to a declaration, subclasses of a class, members overriding a
 * member). They are queued during a round and run together when the round ends.
 */
public class PhpGlobalInspectionContext implements GlobalInspectionContextExtension<PhpGlobalInspectionContext> {
  /**
   * The key under which the factory's extension is stored in, and looked up from, a
   * GlobalInspectionContext.
   */
  public static final Key<PhpGlobalInspectionContext> KEY = Key.create("PhpGlobalInspectionContext");

  /** Receives the references found to a declaration; a false result ends the search for it. */
  public interface UsagesProcessor {
    boolean process(@Nullable PsiReference reference);

    /** Whether the search is still worth doing (false once the declaration is known to be used). */
    boolean isSensibleToProcess();
  }

  /**
   * Guarded by its own monitor, because enqueueing and draining may happen on different threads.
   */
  private final List<Runnable> myRequests = new ArrayList<>();
  private GlobalInspectionContext myContext;

  public static @NotNull PhpGlobalInspectionContext getInstance(@NotNull GlobalInspectionContext context) {
    PhpGlobalInspectionContext instance = context.getExtension(KEY);
    if (instance == null) throw new IllegalStateException("PHP global inspection context is not registered");
    // Each lookup rebinds the context, so later searches use the scope of the last context that
    // asked.
    instance.myContext = context;
    return instance;
  }

  @Override
  public @NotNull Key<PhpGlobalInspectionContext> getID() {
    return KEY;
  }

  private @Nullable AnalysisScope getScope() {
    return myContext != null ? myContext.getRefManager().getScope() : null;
  }

  private boolean isOutOfScope(@NotNull PsiElement element) {
    AnalysisScope scope = getScope();
    // Without a bound context or scope, everything counts as out of scope.
    return scope == null || !scope.contains(element);
  }

  private void enqueueUsages(@NotNull PhpRefElement refElement, @NotNull UsagesProcessor processor) {
    synchronized (myRequests) {
      myRequests.add(() -> {
        PsiElement element = refElement.getPhpElement();
        // The element is null when its declaration is gone. The search is skipped when the
        // processor already knows the answer.
        if (element == null || !processor.isSensibleToProcess()) return;
        AnalysisScope scope = getScope();
        // Only references outside the analysed scope are searched here, since references inside it
        // are already in the graph. Without a scope, the whole project and its libraries are
        // searched.
        GlobalSearchScope searchScope = scope != null ? PhpRefScopeUtil.getReferencesSearchScopeOutOf(scope)
                                                      : GlobalSearchScope.allScope(element.getProject());
        // forEach stops at the first false. The check is repeated for each reference, so the
        // search ends as soon as the declaration is known to be used.
        ReferencesSearch.search(element, searchScope).forEach((Processor<PsiReference>)reference ->
          processor.isSensibleToProcess() && processor.process(reference));
      });
    }
  }

  public void enqueueFieldUsagesProcessor(@NotNull PhpRefField refField, @NotNull UsagesProcessor processor) {
    enqueueUsages(refField, processor);
  }

  public void enqueueFunctionUsagesProcessor(@NotNull PhpRefFunction refFunction, @NotNull UsagesProcessor processor) {
    enqueueUsages(refFunction, processor);
  }

  public void enqueueMethodUsagesProcessor(@NotNull PhpRefMethod refMethod, @NotNull UsagesProcessor processor) {
    enqueueUsages(refMethod, processor);
  }

  public void enqueueClassUsagesProcessor(@NotNull PhpRefClass refClass, @NotNull UsagesProcessor processor) {
    enqueueUsages(refClass, processor);
  }

  public void enqueueConstantUsagesProcessor(@NotNull PhpRefConstant refConstant, @NotNull UsagesProcessor processor) {
    enqueueUsages(refConstant, processor);
  }

  /** Hands the subclasses (direct or not) declared outside the analysed scope to the processor until it returns false. */
  public void enqueueDerivedClassesProcessor(@NotNull PhpRefClass refClass, @NotNull Processor<? super PhpClass> processor) {
    synchronized (myRequests) {
      myRequests.add(() -> {
        PhpClass phpClass = refClass.getPhpElement();
        if (phpClass == null) return;
        // getAllSubclasses looks the class up by its fully qualified name, so it includes indirect
        // subclasses.
        for (PhpClass subclass : PhpIndex.getInstance(phpClass.getProject()).getAllSubclasses(phpClass.getFQN())) {
          // Subclasses inside the scope are left to the graph. A false from the processor ends
          // this request only.
          if (isOutOfScope(subclass) && !processor.process(subclass)) return;
        }
      });
    }
  }

  private <T extends PhpClassMember> void enqueueDerivedMembers(@NotNull PhpRefElement refMember, @NotNull Class<T> memberClass,
                                                                @NotNull Processor<? super T> processor) {
    synchronized (myRequests) {
      myRequests.add(() -> {
        PsiElement element = refMember.getPhpElement();
        if (!(element instanceof PhpClassMember)) return;
        PhpClassMember member = (PhpClassMember)element;
        PhpClass owner = member.getContainingClass();
        if (owner == null) return;
        for (PhpClass subclass : PhpIndex.getInstance(owner.getProject()).getAllSubclasses(owner.getFQN())) {
          // Only members declared in the subclass itself are looked up. The flag picks class
          // constants or fields, depending on the kind of the original member.
          PhpClassMember derived = member instanceof Method
                                   ? subclass.findOwnMethodByName(member.getName())
                                   : subclass.findOwnFieldByName(member.getName(), member instanceof Field && ((Field)member).isConstant());
          // isInstance is false for null, so subclasses without a same-named member are passed
          // over.
          if (memberClass.isInstance(derived) && isOutOfScope(derived) && !processor.process(memberClass.cast(derived))) return;
        }
      });
    }
  }

  public void enqueueDerivedFieldUsagesProcessor(@NotNull PhpRefField refField, @NotNull Processor<? super Field> processor) {
    enqueueDerivedMembers(refField, Field.class, processor);
  }

  public void enqueueDerivedMethodUsagesProcessor(@NotNull PhpRefMethod refMethod, @NotNull Processor<? super Method> processor) {
    enqueueDerivedMembers(refMethod, Method.class, processor);
  }

  /** Runs the searches queued so far; the ones they queue in turn wait for the next call. */
  public void processSearchRequests(@NotNull GlobalInspectionContext context) {
    myContext = context;
    List<Runnable> requests;
    synchronized (myRequests) {
      // The queue is copied and cleared under the lock, and the requests run outside it. A request
      // may then enqueue more without a ConcurrentModificationException, and those wait for the
      // next call.
      requests = new ArrayList<>(myRequests);
      myRequests.clear();
    }
    for (Runnable request : requests) {
      request.run();
    }
  }

  @Override
  public void performPreRunActivities(@NotNull List<Tools> globalTools, @NotNull List<Tools> localTools, @NotNull GlobalInspectionContext context) {
    myContext = context;
  }

  @Override
  public void performPostRunActivities(@NotNull List<InspectionToolWrapper<?, ?>> inspections, @NotNull GlobalInspectionContext context) {
    // Flushes whatever is still queued when the run ends.
    processSearchRequests(context);
  }

  @Override
  public void cleanup() {
    // Queued requests that never ran are dropped together with the context.
    synchronized (myRequests) {
      myRequests.clear();
    }
    myContext = null;
  }
}
