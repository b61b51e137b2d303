/*
 * Offers to convert the namespaces of a file to the braced form by passing the editor document and
 * the containing file to PhpNamespaceBraceConverter.braceAllInFile. The intention is available
 * when the caret element's parent is a namespace that is not braced and the element itself is not
 * a group statement. The displayed text and the family name come from the same bundle key.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.PhpNamespaceBraceConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNamespaceBracingIntention extends PsiElementBaseIntentionAction {

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final Document doc = editor.getDocument();
    PhpNamespaceBraceConverter.braceAllInFile(project, doc, element.getContainingFile());
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
   PhpNamespace namespace = getNamespaceElement(element);
   if (namespace != null) {
     // The text is set on each availability check, before the intention is shown.
     setText(PhpBundle.message("intention.namespace.bracing"));
     return true;
   }
    return false;
  }

  @Override
  public @NotNull String getFamilyName() {
    return getTitle();
  }

  private static @Nullable PhpNamespace getNamespaceElement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // A caret element that is the namespace's group statement does not count.
    if (parent instanceof PhpNamespace && !(element instanceof GroupStatement)) {
      PhpNamespace namespace = (PhpNamespace)parent;
      if (!namespace.isBraced()) {
        return namespace;
      }
    }
    return null;
  }

  @IntentionFamilyName
  public static String getTitle() {
    return PhpBundle.message("intention.namespace.bracing");
  }
}
