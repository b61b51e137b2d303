/*
 * Reports the doc tag that VariableImpl.getDocTag finds for a variable when type inference already
 * yields a type that covers the tag's type. For each tagged variable, the visitor first skips
 * three kinds of tags: tags shared with another variable in the same doc-comment owner, tags
 * describing array shapes, and doc types with more than one member. It then infers the variable's
 * type through a custom PhpTypeAnalyserVisitor and compares the two results when both are single
 * types. A doc type counts as covered when the two types intersect or when a class named by the
 * doc type is a superclass of the inferred class. A flagged tag gets a PhpRemoveDocTagQuickFix
 * built from that tag's name.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpDocArrayShapeProvider;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpRedundantVariableDocTypeInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpVariable(Variable variable) {
        PhpDocParamTag tag = VariableImpl.getDocTag(variable);
        if (tag != null && !ambiguityDocTag(variable, tag)
            && PhpDocArrayShapeProvider.getArrayShapesFromDoc(tag).isEmpty()) {
          PhpType docType = tag.getDocType().global(holder.getProject());
          // Union doc types such as "Foo|null" (size 2) are left alone.
          if (docType.size() != 1) return;
          PhpType inferredType = inferTypeWithoutDocs(variable);
          // An inferred union is skipped too, so only single-type doc and inferred results are
          // compared.
          if (inferredType.size() == 1
              && docTypeIsCoveredByInferred(variable.getProject(), docType, inferredType)) {
            holder.registerProblem(tag, PhpBundle.message("inspection.php.redundant.variable.doc.type.description"),
                                   new PhpRemoveDocTagQuickFix(tag.getName()));
          }
        }
      }
    };
  }

  private static PhpType inferTypeWithoutDocs(Variable variable) {
    // The analyser's variable handling is replaced with addInferredType over a new
    // PhpTypeAnalyzerProcessor. The result is resolved globally, like the doc type, so both are
    // compared in the same form.
    return PhpTypeInfo.getTypeFromAST(variable, new PhpTypeAnalyserVisitor() {
      @Override
      public void visitPhpVariable(Variable typeVariable) {
        addInferredType(typeVariable, new PhpTypeAnalyzerProcessor());
      }
    }).global(variable.getProject());
  }

  private static boolean ambiguityDocTag(Variable variable, PhpDocParamTag tag) {
    PhpDocComment docComment = PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
    // A tag outside any doc comment is treated as ambiguous and never reported.
    if (docComment == null) return true;
    // If any other variable under the comment's owner resolves to the same tag, the tag describes
    // more than one variable and is kept. Passing false lets the search include the owner itself.
    return PsiTreeUtil.findChildrenOfAnyType(docComment.getOwner(), false, Variable.class)
             .stream()
             .filter(v -> v != variable)
             .map(VariableImpl::getDocTag)
             .anyMatch(tag::equals);
  }

  private static boolean docTypeIsCoveredByInferred(Project project, PhpType docType, PhpType inferredType) {
    // If the types do not intersect, class hierarchy decides. For example, doc "\Foo" with
    // inferred "\Bar", where Bar extends Foo, is covered.
    if (PhpType.intersects(docType, inferredType)) return true;
    List<PhpClass> docClasses = getClasses(project, docType);
    List<PhpClass> inferredClasses = getClasses(project, inferredType);
    for (PhpClass docClass : docClasses) {
      for (PhpClass inferredClass : inferredClasses) {
        if (PhpClassHierarchyUtils.isSuperClass(docClass, inferredClass, false)) return true;
      }
    }
    return false;
  }

  private static @NotNull List<PhpClass> getClasses(Project project, PhpType inferredType) {
    PhpIndex index = PhpIndex.getInstance(project);
    return inferredType.getTypes().stream()
      .flatMap(t -> {
        // Every class indexed under each FQN is collected, so duplicate class definitions all take
        // part in the superclass check.
        Collection<PhpClass> classes = index.getAnyByFQN(t);
        return classes.stream();
      })
      .collect(Collectors.toList());
  }
}
