package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable or a member of one, as "foo" and "foo.bar" in "{$foo.bar}", or a class member, as "Config::VERSION"; named by its
 * last name. Its reference spans it whole, so what is typed of it ("smarty.no", "Config::VE") is the completion's prefix.
 */
public class SmartyReference extends SmartyCompositeElement {
  public SmartyReference(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    ASTNode last = null;
    // These are direct children only. For "$a.b" they are the reference of a, the dot and b, so
    // the name is "b". For "Name::MEMBER" the name is "MEMBER".
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == SmartyTokenTypes.IDENTIFIER) last = child;
    }
    return last == null ? null : last.getText();
  }

  /** The reference this one is a member of, as "foo" for "foo.bar", or null. */
  public SmartyReference getQualifier() {
    // The parser wraps each qualifier with precede, so the qualifier is always the first child
    // when there is one.
    return getFirstChild() instanceof SmartyReference ? (SmartyReference)getFirstChild() : null;
  }

  @Override
  public PsiReference getReference() {
    // The reference is soft, so one that does not resolve, such as a plain variable, is not
    // reported as an error.
    return new PsiReferenceBase<>(this, TextRange.from(0, getTextLength()), true) {
      @Override
      public @Nullable PsiElement resolve() {
        // "Name::MEMBER" and "Name::$member" lead to the constant or static field that completion offers there
        SmartyReference reference = SmartyReference.this;
        // Only class member references resolve. Variables and their members return null.
        if (reference.getNode().findChildByType(SmartyTokenTypes.COLON_COLON) == null) return null;
        // "Name::$member" is a static field and "Name::MEMBER" a constant.
        boolean constant = reference.getNode().findChildByType(SmartyTokenTypes.DOLLAR) == null;
        // The class name is made fully qualified. The first class with the member wins when
        // several classes share the name.
        for (PhpClass c : PhpIndex.getInstance(reference.getProject()).getAnyByFQN("\\" + reference.getFirstChild().getText())) {
          Field field = c.findFieldByName(reference.getName(), constant);
          if (field != null) return field;
        }
        return null;
      }
    };
  }
}
