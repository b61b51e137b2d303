/*
 * Represents a file as a node in the inspection reference graph. When the node is constructed, a
 * PHP file is registered with its module, or with the project when it has no module.
 * buildReferences walks each top-level child with an expression visitor and adds a reference from
 * the file to every expression it finds. It then drops the file's injected-language caches and
 * fires the build event. addReference records an outgoing edge and marks the target as referenced
 * from this file.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefFileImpl;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefModule;
import com.intellij.codeInspection.reference.RefProjectImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.codeInspection.reference.WritableRefEntity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpExpressionVisitor;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefFileImpl extends RefFileImpl implements PhpRefEntity {
  public PhpRefFileImpl(PsiFile elem, RefManager manager) {
    super(elem, manager);

    // Only PhpFile elements are added to a module or the project; other files get a node but no
    // owner entry.
    if (elem instanceof PhpFile) {
      final RefModule refModule = getModule();
      if (refModule != null) {
        ((WritableRefEntity)refModule).add(this);
      }
      else {
        ((RefProjectImpl)manager.getRefProject()).add(this);
      }
    }
  }

  @Override
  public void accept(@NotNull RefVisitor refVisitor) {
    if (refVisitor instanceof PhpRefVisitor) {
      ReadAction.run(() -> ((PhpRefVisitor)refVisitor).visitRefFile(this));
    }
    else {
      super.accept(refVisitor);
    }
  }

  @Override
  public void buildReferences() {
    PsiFile file = getPsiElement();

    if (file instanceof PhpFile) {
      PhpExpressionVisitor visitor = new PhpExpressionVisitor(expression -> PhpRefUtil.addReferencesTo((PhpFile)file, this, expression));

      for (PsiElement child : file.getChildren()) {
        child.accept(visitor);
      }

      // Runs only after every child has been visited.
      InjectedLanguageManager.getInstance(file.getProject()).dropFileCaches(file);
    }

    // Fired for every file, PHP or not, so listeners see the build event even when no references
    // were added.
    getRefManager().fireBuildReferences(this);
  }

  @Override
  public void addReference(@Nullable RefElement refWhat,
                           @Nullable PsiElement psiWhat,
                           @Nullable PsiElement from,
                           boolean forWriting,
                           boolean forReading,
                           @Nullable PhpPsiElement expression) {
    // A null target is ignored; otherwise the outgoing edge and the referenced mark are both
    // recorded, and the cast requires the target to be a PhpRefElementImpl.
    if (refWhat != null) {
      addOutReference(refWhat);
      ((PhpRefElementImpl)refWhat).markReferenced(this, from, psiWhat, forWriting, forReading, expression);
    }
  }
}
