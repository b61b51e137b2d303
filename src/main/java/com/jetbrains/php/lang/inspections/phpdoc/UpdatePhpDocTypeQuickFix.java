/*
 * Quick fix that sets the type of a PHPDoc tag to a given PhpType. The type's text form is
 * computed once in the constructor from the project and optional scope and only feeds the fix's
 * display name. applyFix expects the problem to start at a PhpDocType, climbs to the tag holding
 * it and hands the tag and new type to PhpTypeDeclarationImpl.update.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdatePhpDocTypeQuickFix implements LocalQuickFix {
  /**
   * Type written into the tag when the fix is applied.
   */
  private final @NotNull PhpType myNewType;

  /**
   * Display text of myNewType for the given scope, used only in getName.
   */
  private final @NotNull String myNewTypePresentation;

  public UpdatePhpDocTypeQuickFix(@NotNull PhpType newType, @NotNull Project project, @Nullable PhpPsiElement scope) {
    myNewType = newType;
    myNewTypePresentation = PhpDocUtil.getTypePresentation(project, newType, scope);
  }

  @Override
  public @NotNull @IntentionName String getName() {
    return getName(myNewTypePresentation);
  }

  /**
   * Static so callers can build the same fix text from a presentation string without creating the
   * fix.
   */
  public static @NotNull @Nls String getName(@NotNull String myNewTypePresentation) {
    return PhpBundle.message("update.php.doc.type.comment", myNewTypePresentation);
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("update.php.doc.type.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PhpDocType docType = ObjectUtils.tryCast(descriptor.getStartElement(), PhpDocType.class);
    // The problem must be registered on a PhpDocType element; the assert fails otherwise.
    assert docType != null;

    final PhpDocTag docTag = PsiTreeUtil.getParentOfType(docType, PhpDocTag.class);
    assert docTag != null;

    // Updates the whole enclosing tag rather than the PhpDocType element the problem points at.
    PhpTypeDeclarationImpl.update(docTag, myNewType);
  }
}
