/*
 * Offers to set a property's declared type to an inferred type, across the property's hierarchy.
 * applyFix finds the field from the problem element and gathers it with its overriding and super
 * fields. It updates all of them only if every one is writable and in the project. Otherwise
 * nothing changes, and in on-the-fly mode the first error is shown as a hint. canApplyFix lets
 * callers check project membership of the same set beforehand.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddInferredTypeAsPropertyTypeQuickFix extends PhpQuickFixBase {
  private final PhpType myInferredType;
  private final String myTypeStr;
  /**
   * When false, a failed validation leaves the code unchanged without any message.
   */
  private final boolean myIsOnTheFly;


  public PhpAddInferredTypeAsPropertyTypeQuickFix(@NotNull PhpType type, @NotNull String typeStr, boolean isOnTheFly) {
    myTypeStr = typeStr;
    myInferredType = type;
    myIsOnTheFly = isOnTheFly;
  }


  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getName() {
    return PhpBundle.message("quickfix.change.field.type.add.inferred.type.name", myTypeStr);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.change.field.type.add.inferred.type.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Field field = PhpChangeFieldTypeToMatchSuperQuickFix.getTargetField(descriptor.getStartElement());
    if (field != null) {
      // The field already has the inferred type, so there is nothing to change.
      if (field.getDeclaredType().equals(myInferredType)) return;
      var fieldsInHierarchy = getFieldsInHierarchy(field);
      String error = validateElementsChange(fieldsInHierarchy);
      if (error == null) {
        fieldsInHierarchy.forEach(f -> f.updateType(myInferredType));
      }
      else if (myIsOnTheFly) {
        showErrorMessage(project, error, field);
      }
    }
  }

  /**
   * The given field always comes first, and a private field is returned alone. Both visitors
   * return true so every match is collected, and duplicates are not filtered out.
   */
  private static @NotNull List<Field> getFieldsInHierarchy(Field field) {
    List<Field> fieldsInHierarchy = new SmartList<>();
    fieldsInHierarchy.add(field);
    if (!field.getModifier().isPrivate()) {
      PhpClassHierarchyUtils
        .processOverridingFields(field, (superMember, subClass, baseClass) -> {
          fieldsInHierarchy.add(superMember);
          return true;
        });

      PhpClassHierarchyUtils.processSuperFields(field, (member, subClass, baseClass) -> {
        fieldsInHierarchy.add(member);
        return true;
      });
    }
    return fieldsInHierarchy;
  }


  /**
   * Checks only that each field in the hierarchy is in the project; writability is checked later,
   * in validateElementsChange.
   */
  public static boolean canApplyFix(@NotNull Field field) {
    return ContainerUtil.all(getFieldsInHierarchy(field), f -> f.getManager().isInProject(f));
  }

  /**
   * Returns the message for the first failing element, or null when all pass. Each element is
   * tested for read-only before project membership.
   */
  private static @Nullable @NlsContexts.HintText String validateElementsChange(@NotNull List<? extends PsiElement> elements) {
    for (PsiElement element : elements) {
      if (!element.isWritable()) {
        return PhpBundle.message("quickfix.change.field.type.add.inferred.type.error.read.only", element.getContainingFile().getName());
      }
      if (!element.getManager().isInProject(element)) {
        return PhpBundle.message("quickfix.change.field.type.add.inferred.type.error.non.project", element.getContainingFile().getName());
      }
    }
    return null;
  }
}
