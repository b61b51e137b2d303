/*
 * Reports attributes on a method or its parameters that some overriding method, or its parameter
 * at the same position, does not carry, and offers a quick fix that copies them down. For each
 * visited method, processOverridingAttributes walks the overriding methods through
 * PhpClassHierarchyUtils and calls back with every parent attribute whose FQN has no match on the
 * overriding owner. The problem is registered on the parent's attribute, not on the overriding
 * member. The quick fix repeats the same walk and inserts a copy of the attribute into each
 * matching writable owner, first expanding references to FQNs and then shortening them in the new
 * file.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;

import gnu.trove.TIntObjectHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This inspection notifies the user that an attribute is missing in the child method's attributes that <b>overrides</b>
 * the current parent method that has the attribute.
 */
public class PhpAttributeCanBeAddedToOverriddenMemberInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method originalMethod) {
        // One attribute can be missing from several overriders; this set makes sure it is reported
        // only once per visited method.
        Collection<PhpAttribute> processed = new HashSet<>();

        processOverridingAttributes(originalMethod, (owner, attribute) -> {
          if (!processed.add(attribute)) {
            return;
          }

          // The attribute's grandparent is treated as its owner, so this tells a method attribute
          // from a parameter attribute.
          boolean isMethod = attribute.getParent().getParent() instanceof Method;
          String message = isMethod ? PhpBundle.message("attribute.can.be.added.to.overridden.method")
                                    : PhpBundle.message("attribute.can.be.added.to.overridden.parameter");

          LocalQuickFix fix = isMethod ? getFix(originalMethod)
                                       : PhpAddAttributeToOverriddenEntityQuickFix.PARAMETER_INSTANCE;

          // Non-abstract methods get only an INFORMATION-level hint, and only in the editor;
          // abstract methods, and batch runs, use the default highlighting.
          if (!originalMethod.isAbstract() && isOnTheFly) {
            holder.registerProblem(attribute, message, ProblemHighlightType.INFORMATION, fix);
          }
          else {
            holder.registerProblem(attribute, message, fix);
          }
        });
      }

      private @NotNull LocalQuickFix getFix(Method originalMethod) {
        if (originalMethod.isAbstract()) return PhpAddAttributeToOverriddenEntityQuickFix.ABSTRACT_METHOD_INSTANCE;

        return PhpAddAttributeToOverriddenEntityQuickFix.METHOD_INSTANCE;
      }
    };
  }

  /**
   * Both the method's own attributes and those of its parameters are checked against every
   * overriding method.
   */
  private static void processOverridingAttributes(Method method,
                                                  BiConsumer<PhpAttributesOwner, PhpAttribute> consumer) {
    var attributes = method.getAttributes();

    var parametersAttributes = getParametersWithIndicesAttributes(method);
    // With nothing to copy down, the hierarchy walk is skipped entirely.
    if (attributes.isEmpty() && parametersAttributes.isEmpty()) return;

    PhpClassHierarchyUtils.processOverridingMethods(method, (member, subClass, baseClass) -> {
      processOverridingAttributes(attributes, member, consumer);
      processOverridingParameterAttributes(parametersAttributes, member, consumer);

      // Returning true keeps the walk going through all overriding methods.
      return true;
    });
  }

  /**
   * Maps a parameter index to that parameter's attributes, leaving out parameters without any; for
   * foo(#[A] $a, $b, #[B] $c) the result is {0: [A], 2: [B]}.
   */
  private static @NotNull TIntObjectHashMap<Collection<PhpAttribute>> getParametersWithIndicesAttributes(Method method) {
    TIntObjectHashMap<Collection<PhpAttribute>> parametersAttributes = new TIntObjectHashMap<>();
    var parameters = method.getParameters();

    for (int i = 0; i < parameters.length; i++) {
      Collection<PhpAttribute> parameterAt = parameters[i].getAttributes();

      if (!parameterAt.isEmpty()) {
        parametersAttributes.put(i, parameterAt);
      }
    }
    return parametersAttributes;
  }

  /**
   * Hands each class and constant reference in the inserted attribute to
   * replaceReferenceWithResolvedImport, so the fully qualified names written by the fix can be
   * turned back into imported names where possible.
   */
  public static void shortenClassReferences(PhpPsiElement addedAttribute) {
    for (PhpReference importedClass : getChildrenToReplaceFQNs(addedAttribute)) {
      PhpMoveFileConstantProcessor.replaceReferenceWithResolvedImport(importedClass.getProject(), addedAttribute, importedClass);
    }
  }

  private static @NotNull Collection<PhpReference> getChildrenToReplaceFQNs(PsiElement element) {
    return ContainerUtil.union(PhpPsiUtil.findChildrenNonStrict(element, ClassReference.class),
                               PhpPsiUtil.findChildrenNonStrict(element, ConstantReference.class));
  }

  /**
   * Parameters are paired by position, not by name; if the overriding method has fewer parameters,
   * attributes on the extra parent indices are never reported.
   */
  private static void processOverridingParameterAttributes(TIntObjectHashMap<Collection<PhpAttribute>> parametersAttributes,
                                                           Method method,
                                                           BiConsumer<PhpAttributesOwner, PhpAttribute> consumer) {
    var overridingParameters = method.getParameters();

    for (int i = 0; i < overridingParameters.length; i++) {
      if (parametersAttributes.contains(i)) {
        processOverridingAttributes(parametersAttributes.get(i), overridingParameters[i], consumer);
      }
    }
  }

  /**
   * Calls the consumer once for every parent attribute whose FQN, compared with
   * PhpLangUtil.equalsClassNames, matches none of the owner's attributes; if the parent repeats an
   * attribute, each copy is passed on.
   */
  private static void processOverridingAttributes(Collection<PhpAttribute> attributesToOverride,
                                                  PhpAttributesOwner overridingAttributesOwner,
                                                  BiConsumer<PhpAttributesOwner, PhpAttribute> consumer) {
    var overridingAttributes = overridingAttributesOwner.getAttributes();

    for (var attributeToOverride : attributesToOverride) {
      if (!ContainerUtil.exists(overridingAttributes, (overridingAttribute) ->
        PhpLangUtil.equalsClassNames(attributeToOverride.getFQN(), overridingAttribute.getFQN())
      )) {
        consumer.accept(overridingAttributesOwner, attributeToOverride);
      }
    }
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Attributes exist only from PHP 8.0 onward, so lower language levels are not inspected.
    return PhpLanguageLevel.PHP800;
  }

  /**
   * The three shared instances differ only in their family name; they all apply the fix in the
   * same way.
   */
  private abstract static class PhpAddAttributeToOverriddenEntityQuickFix implements LocalQuickFix {
    private static final LocalQuickFix METHOD_INSTANCE = new PhpAddAttributeToOverriddenEntityQuickFix() {
      @Override
      public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpBundle.message("intention.family.name.add.attribute.to.overridden.method");
      }
    };

    private static final LocalQuickFix ABSTRACT_METHOD_INSTANCE = new PhpAddAttributeToOverriddenEntityQuickFix() {
      @Override
      public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpBundle.message("intention.family.name.add.attribute.to.overridden.method.of.abstract.method");
      }
    };

    private static final LocalQuickFix PARAMETER_INSTANCE = new PhpAddAttributeToOverriddenEntityQuickFix() {
      @Override
      public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpBundle.message("intention.family.name.add.attribute.to.overridden.parameter");
      }
    };

    /**
     * One application adds the attribute to every writable overriding member that lacks it, not
     * just to one.
     */
    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpAttribute attribute = PhpPsiUtil.getParentByCondition(
        descriptor.getStartElement(), false, PhpAttribute.class::isInstance);

      if (attribute == null) return;
      // The owner is needed to pick the matching overriding method or parameter below.
      PhpAttributesOwner attributeOwner = (PhpAttributesOwner)attribute.getParent().getParent();

      Method method = PhpPsiUtil.getParentByCondition(attribute, Method.class::isInstance);
      if (method == null) return;

      processOverridingAttributes(method, (owner, missingAttribute) -> {
        // Owners in read-only files are skipped without notice.
        if (!owner.getContainingFile().isWritable()) return;

        // Identity with the reported attribute limits the insert to that one attribute;
        // sameElements pairs method with method, and parameters only when their names match.
        if (missingAttribute == attribute && sameElements(attributeOwner, owner)) {
          PhpAttributesList attributesListToAdd = createAttributesListWithExpandedFQNs(project, attribute);

          // Inserting before the first child places the new attribute list ahead of the rest of
          // the owner's declaration.
          PhpPsiElement addedAttribute = (PhpPsiElement)owner.addBefore(attributesListToAdd, owner.getFirstChild());

          shortenClassReferences(addedAttribute);
        }
      });
    }

    /**
     * The copy's references are rewritten to fully qualified names before the new list is built
     * from its text, so the inserted text does not rely on the source file's imports.
     */
    private static @NotNull PhpAttributesList createAttributesListWithExpandedFQNs(@NotNull Project project, PhpAttribute attribute) {
      PsiElement copy = attribute.copy();
      expandFQNsInCopyReferences(project, attribute, copy);

      return PhpPsiElementFactory.createAttributesList(project, copy.getText());
    }

    /**
     * Each reference in the copy is resolved through the matching spot in the original: a child at
     * offset 3 in the copy, with the attribute starting at 120, is looked up at offset 123 in the
     * original file.
     */
    private static void expandFQNsInCopyReferences(@NotNull Project project, PhpAttribute attribute, PsiElement copy) {
      Map<PhpReference, String> replacements = new HashMap<>();

      for (PhpReference child : getChildrenToReplaceFQNs(copy)) {
        var at = attribute.getContainingFile().findElementAt(
          child.getTextRange().shiftRight(attribute.getTextRange().getStartOffset()).getStartOffset());

        PhpReference ref = PhpPsiUtil.getParentByCondition(at, false, PhpReference.INSTANCEOF);
        // Every reference in the copy is expected to map back onto a reference in the original at
        // the same relative offset.
        assert ref != null;

        String fqn = ref.getFQN();
        // References without an FQN are left as written.
        if (fqn != null) {
          replacements.put(child, fqn);
        }
      }

      // Replacements are applied only after every lookup, because replacing earlier would shift
      // the copy's text ranges and break the offset mapping for later children.
      for (var replacement : replacements.entrySet()) {
        replacement.getKey().replace(PhpPsiElementFactory.createClassReference(project, replacement.getValue()));
      }
    }

    private static boolean sameElements(PhpAttributesOwner one, PhpAttributesOwner another) {
      if (one instanceof Method) return another instanceof Method;

      // Any other combination, including a parameter compared with a method, does not match.
      if (one instanceof Parameter) {
        if (another instanceof Parameter) {
          return PhpLangUtil.equalsParameterNames(another.getName(), one.getName());
        }
      }

      return false;
    }
  }
}
