/*
 * Finds the classes that form the type of a symbol for go-to-type-declaration. When an editor is
 * given and the reference at the offset is a class reference inside a new expression, the target
 * is first replaced by that reference's sole global resolve result. Then, for any typed element,
 * each type of its location-aware PHP type is looked up in the PHP index, and all the matches are
 * returned.
 */
package com.jetbrains.php.navigation;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.navigation.actions.TypeDeclarationPlaceAwareProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTypeDeclarationProvider implements TypeDeclarationPlaceAwareProvider {
  @Override
  public PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement symbol) {
    // Passes no editor and offset -1, so the new-expression step is skipped and only the
    // typed-element step runs.
    return getSymbolTypeDeclarations(symbol, null, -1);
  }

  @Override
  public PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement targetElement, Editor editor, int offset) {
    /**
     * For a class reference inside a `new` expression, use the single element
     * it resolves to globally, if there is exactly one.
     */
    if (editor != null) {
      // The reference is taken at the caret offset, which may differ from the element passed in.
      PsiReference reference = TargetElementUtil.findReference(editor, offset);
      if (reference instanceof ClassReference) {
        if (((ClassReference)reference).getParent() instanceof NewExpression) {
          Collection<? extends PhpNamedElement> elements =
            ClassReferenceImpl.resolveGlobal((PhpReference)reference, ((ClassReference)reference).getName(),
                                                  ((ClassReference)reference).getNamespaceName(), true);
          // With zero or several resolve results, the original target is kept.
          targetElement = elements.size() == 1 ? elements.iterator().next() : targetElement;
        }
      }
    }
    /**
     * If there is such an opportunity, we will provide a reference to the class
     * corresponding to the object that is defined by the variable.
     */
    if (targetElement instanceof PhpTypedElement) {
      // The type is read from the target after any replacement above, so a resolved class supplies
      // its own type.
      PhpType type = ((PhpTypedElement)targetElement).getType();
      Project project = targetElement.getProject();
      List<PhpClass> all = new ArrayList<>();
      // Each type string of the location-aware type is looked up with getAnyByFQN, and all results
      // are appended. Matches repeated across several types are not removed.
      type.globalLocationAware(targetElement).getTypes().forEach(t -> all.addAll(PhpIndex.getInstance(project).getAnyByFQN(t)));
      // An empty result is reported as null rather than as an empty array.
      return all.size() == 0 ? null : all.toArray(PhpClass.EMPTY_ARRAY);
    }
    // Targets that are not typed PHP elements give null.
    return null;
  }
}
