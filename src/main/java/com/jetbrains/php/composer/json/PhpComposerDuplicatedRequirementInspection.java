/*
 * Reports packages listed under both require and require-dev in composer.json, marking the name in
 * each section, and offers a quick fix that deletes the require-dev entry along with one
 * separating comma. The top-level object is resolved once when the visitor is built. Files that
 * are not composer.json, or that have no top-level object, get an empty visitor.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpComposerDuplicatedRequirementInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    PsiFile file = holder.getFile();
    if (!PhpComposerJsonUtils.insideComposerJson(file)) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    JsonFile composerJson = ObjectUtils.tryCast(file, JsonFile.class);
    JsonObject topLevelObject = JsonUtil.getTopLevelObject(composerJson);
    if (topLevelObject == null) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    return new JsonElementVisitor() {
      @Override
      public void visitObject(@NotNull JsonObject jsonObject) {
        // Nested objects are visited too, but only the top-level object holds these sections, so
        // checking it alone reports each duplicate once.
        if (!jsonObject.equals(topLevelObject)) {
          return;
        }

        JsonObject requireSection = JsonUtil.getPropertyValueOfType(jsonObject, "require", JsonObject.class);
        JsonObject requireDevSection = JsonUtil.getPropertyValueOfType(jsonObject, "require-dev", JsonObject.class);

        // Both sections must exist and be objects; if one is missing or is, say, an array, there
        // is nothing to compare.
        if (requireDevSection == null || requireSection == null) {
          return;
        }

        List<JsonProperty> requireProperties = requireSection.getPropertyList();
        List<JsonProperty> requireDevProperties = requireDevSection.getPropertyList();

        // Example: require {a, b} and require-dev {b, c} give an intersection of {b}.
        Collection<String> intersection = ContainerUtil.intersection(
          ContainerUtil.map(requireProperties, p -> p.getName()),
          ContainerUtil.map(requireDevProperties, p -> p.getName())
        );
        if (intersection.isEmpty()) {
          return;
        }
        // The filtered union marks b in both sections. Both problems share one fix, which always
        // removes the require-dev copy.
        ContainerUtil.filter(ContainerUtil.union(requireDevProperties, requireProperties), p -> intersection.contains(p.getName()))
          .forEach(this::markProblem);
      }

      private void markProblem(@NotNull JsonProperty property) {
        holder.registerProblem(
          property.getNameElement(),
          PhpBundle.message("inspection.json.duplicated.packages.0", property.getName()),
          RemoveRequireDevDuplicateQuickFix.INSTANCE
        );
      }
    };
  }

  private static class RemoveRequireDevDuplicateQuickFix extends PhpQuickFixBase {
    /**
     * One shared instance is reused for every reported problem.
     */
    static RemoveRequireDevDuplicateQuickFix INSTANCE = new RemoveRequireDevDuplicateQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.json.duplicated.packages.fix");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the property's name element, so its parent is the property,
      // whichever section it sits in.
      JsonProperty property = (JsonProperty)descriptor.getPsiElement().getParent();
      JsonFile composerJson = (JsonFile)property.getContainingFile();
      JsonObject topLevelObject = JsonUtil.getTopLevelObject(composerJson);
      if (topLevelObject == null) {
        return;
      }
      JsonObject requireDevSection = JsonUtil.getPropertyValueOfType(topLevelObject, "require-dev", JsonObject.class);
      if (requireDevSection == null) {
        return;
      }
      // Lookup is by name in require-dev, so applying the fix from the require entry still removes
      // the require-dev copy; the early returns cover a file edited since highlighting.
      JsonProperty duplicate = requireDevSection.findProperty(property.getName());
      if (duplicate == null) {
        return;
      }
      // Neighbours are captured before deletion, because the removed property can no longer reach
      // its siblings.
      PsiElement forward = PsiTreeUtil.skipWhitespacesForward(duplicate);
      PsiElement backward = PsiTreeUtil.skipWhitespacesBackward(duplicate);
      duplicate.delete();
      // remove comma
      if (isComma(forward)) {
        forward.delete();
        return;
      }
      if (isComma(backward)) {
        backward.delete();
      }
    }

    /**
     * Used for the backward neighbour too, despite the parameter name.
     */
    private static boolean isComma(PsiElement forward) {
      return forward instanceof LeafPsiElement && ((LeafPsiElement)forward).getElementType() == JsonElementTypes.COMMA;
    }
  }
}
