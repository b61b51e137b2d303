/*
 * Represents a PHP constant as a node in the inspection reference graph and resolves it back to
 * its Constant PSI for names and visits. Its external name is the constant's fully qualified name.
 * constantFromExternalName reverses that by looking the FQN up in the PHP index and mapping the
 * first match to its reference node.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefConstantImpl extends PhpRefElementImpl implements PhpRefConstant {

  public PhpRefConstantImpl(Constant constant, RefManager manager) {
    super(constant.getName(), constant, manager);
  }

  @Nullable
  @Override
  public Constant getPhpElement() {
    return super.getPhpElement(Constant.class);
  }

  @Override
  public void buildReferences() {
    super.buildReferences();
  }

  @Override
  public String getExternalName() {
    Constant constant = getPhpElement();
    // getPhpElement returns null when the PSI is gone or is not a Constant; in that case the
    // stored name is turned into FQN form instead.
    return constant != null ? constant.getFQN() : PhpLangUtil.toFQN(super.getExternalName());
  }

  @Override
  public void accept(@NotNull RefVisitor visitor) {
    if (visitor instanceof PhpRefVisitor) {
      // PHP-aware visitors get the constant-specific callback, run inside a read action; any other
      // visitor falls back to the generic dispatch.
      ReadAction.run(() -> ((PhpRefVisitor) visitor).visitRefConstant(this));
    }
    else {
      super.accept(visitor);
    }
  }

  @Nullable
  public static RefEntity constantFromExternalName(@NotNull RefManagerImpl manager, @NotNull String fqn) {
    // getFirstItem yields null when no constant has this FQN; when several share it, only the
    // first found is used.
    return PhpRefUtil.getReferenceEx((PsiElement) ContainerUtil.getFirstItem(PhpIndex.getInstance(manager.getProject()).getConstantsByFQN(fqn)), manager);
  }
}
