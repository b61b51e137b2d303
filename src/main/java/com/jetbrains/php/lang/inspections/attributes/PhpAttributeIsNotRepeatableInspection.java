/*
 * Reports attributes that appear more than once on the same declaration when none of their root
 * declarations allows repetition through IS_REPEATABLE. Every element that owns attributes is
 * checked, apart from fields. The owner's attributes are grouped by lowercased FQN, and each group
 * with more than one member is tested against the root attributes found by
 * PhpInapplicableAttributeTargetDeclarationInspection.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpAttributeIsNotRepeatableInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        // nothing -- do not process fields
      }

      @Override
      public void visitPhpElement(PhpPsiElement element) {
        if (element instanceof PhpAttributesOwner) doCheck((PhpAttributesOwner)element);
      }

      private void doCheck(@NotNull PhpAttributesOwner owner) {
        // Two attributes whose FQNs differ only in case fall into one group of size 2; attributes
        // with no FQN get an empty key and are dropped by the next filter.
        var repeatedAttributes = StreamEx.of(owner.getAttributes())
                                         // symbols in attribute FQNs are case-insensitive
                                         .groupingBy(attr -> StringUtil.notNullize(StringUtil.toLowerCase(attr.getFQN())))
                                         .entrySet().stream()
                                         .filter(e -> StringUtil.isNotEmpty(e.getKey()))
                                         .map(Map.Entry::getValue)
                                         .filter(duplicates -> duplicates.size() > 1)
                                         .collect(Collectors.toList());

        for (List<PhpAttribute> attributes : repeatedAttributes) {
          var rootAttributes = attributes.stream()
                                         .flatMap((attr) -> PhpInapplicableAttributeTargetDeclarationInspection.getRootAttributes(attr).stream())
                                         .collect(Collectors.toList());

          // When no root declaration can be found for the group, repetition cannot be judged and
          // nothing is reported.
          if (rootAttributes.isEmpty()) continue;

          // A single root declaration whose arguments include IS_REPEATABLE is enough to allow the
          // repetition.
          boolean isRepeatable = rootAttributes.stream()
                                               .anyMatch(attr -> PhpInapplicableAttributeTargetDeclarationInspection.existsRootDeclaration(attr.getArgumentsValues(), "IS_REPEATABLE"));

          if (!isRepeatable) {
            // Every attribute in the group is reported, including the first occurrence, not just
            // the later repeats.
            for (var attribute : attributes) {
              holder.registerProblem(attribute, PhpBundle.message("inspection.message.attribute.is.not.repeatable"));
            }
          }
        }
      }
    };
  }
}
