/*
 * Quick fix that replaces a field's declared type with the type from its PHPDoc tag, showing the
 * doc type text given at construction in its family name. The static isSupported check decides
 * whether a doc type can be written as a field type at all. applyFix finds the field that owns the
 * tag and updates the type element just before it.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.impl.PhpFieldTypeImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpUpdateFieldTypeFromPhpDocQuickFix extends PhpQuickFixBase {

  private final String myDocTypePresentation;

  public PhpUpdateFieldTypeFromPhpDocQuickFix(@NotNull String docTypePresentation) {
    myDocTypePresentation = docTypePresentation;
  }

  @IntentionFamilyName
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.phpdoc.update.field.type", myDocTypePresentation);
  }

  /**
   * Accepts a doc type only if it is not exactly false or null, loses no member to
   * NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION, and has no void. A member removed by filterOut makes
   * the size smaller, so the size comparison rejects the whole type.
   */
  public static boolean isSupported(@NotNull PhpType docType) {
    if (docType.equals(PhpType.FALSE) || docType.equals(PhpType.NULL)) {
      return false;
    }

    PhpType filteredDocType = docType.filterOut(PhpMissingFieldTypeInspection.NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION);
    return filteredDocType.size() == docType.size() && !PhpType.intersects(docType, PhpType.VOID);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The fix does nothing unless the problem starts at a PhpDocParamTag.
    PhpDocParamTag varTag = ObjectUtils.tryCast(descriptor.getStartElement(), PhpDocParamTag.class);
    if (varTag == null) {
      return;
    }
    Field field = PhpDocFieldTypeMismatchInspection.getTagOwner(varTag);
    // The field's type element is searched among its previous siblings; if none is found, nothing
    // is updated.
    PhpFieldTypeImpl actualType = PsiTreeUtil.getPrevSiblingOfType(field, PhpFieldTypeImpl.class);
    if (actualType == null) {
      return;
    }

    // The existing type element is rewritten from the tag's type, not from the presentation string
    // shown in the fix name.
    actualType.update(varTag.getType());
  }
}
