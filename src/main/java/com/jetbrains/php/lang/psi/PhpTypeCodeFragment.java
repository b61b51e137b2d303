/*
 * Parses a type written as text into a PhpType. getType first walks the whole fragment tree
 * looking for parser error elements and throws PhpTypeSyntaxException if it finds one. Otherwise
 * it reads the declared type and passes it through ParameterImpl's primitive-type transformation.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTypeCodeFragment extends PhpExpressionCodeFragmentImpl {

  public PhpTypeCodeFragment(@NotNull final Project project, final String name,
                             @NotNull CharSequence text, final @Nullable PsiElement context, final boolean isPhysical) {
    // The text is wrapped in an in-memory virtual file and parsed with the type-fragment element
    // type, not as a general expression.
    super(project, new LightVirtualFile(name, text), PhpElementTypes.TYPE_CODE_FRAGMENT, context, isPhysical);
  }

  public PhpType getType() throws PhpTypeSyntaxException {
    Ref<PsiErrorElement> ref = new Ref<>();
    accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitErrorElement(@NotNull PsiErrorElement element) {
        // If there are several error elements, each overwrites the previous one, so the exception
        // reports only the last one visited.
        ref.set(element);
      }
    });
    if (!ref.isNull()) {
      throw new PhpTypeSyntaxException(ref.get());
    }
    return ParameterImpl.transformPrimitiveTypes(getProject(), ParameterImpl.getTypeFromDeclaration(this));
  }

  public static class PhpTypeSyntaxException extends Exception {
    final PsiErrorElement error;

    PhpTypeSyntaxException(PsiErrorElement e) {
      super(e.getErrorDescription());
      error = e;
    }
  }
}
