/*
 * Reports PHPDoc tags parsed as PhpDocParamTag that give a type but no variable name. It skips
 * tags named "@name", tags without a type, owners other than functions whose doc type is already
 * non-empty, and var tags above a return statement. For each reported tag, getFixes picks quick
 * fixes from the comment's owner: rename to @var on a field, add the positionally matching
 * parameter name on a function, rename a var tag to @return when the function has none, or offer
 * one add-name fix per distinct variable of a statement. The two nested fix classes then edit that
 * tag's PSI in place.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpVarTagWithoutVariableNameInspection extends PhpInspection {
  /**
   * Upper bound on distinct variable names in a statement for which add-name fixes are offered; a
   * statement with five or more distinct names gets no fix at all.
   */
  private static final int VARIABLE_NAMES_LIMIT = 4;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpDocParamTag(PhpDocParamTag tag) {
        // Only tags whose variable name is null or empty are examined; a tag that already names a
        // variable is never reported.
        if (StringUtil.isEmpty(tag.getVarName())) {
          if ("@name".equals(tag.getName())) return;
          // A tag with no type gives no type information to lose, so it is not reported.
          if (tag.getType().isEmpty()) return;

          PhpDocComment docComment = ObjectUtils.tryCast(tag.getParent(), PhpDocComment.class);
          if (docComment == null) return;
          PsiElement owner = docComment.getOwner();
          // Functions always go on to be reported, but any other typed owner, such as a field,
          // whose doc type is already non-empty counts as typed by this comment.
          if (!(owner instanceof Function) && owner instanceof PhpTypedElement && !((PhpTypedElement)owner).getDocType().isEmpty()) {
            return;
          }
          // A var tag on a return statement is accepted without a name.
          if (isVarTag(docComment, tag) && owner instanceof PhpReturn) {
            return;
          }

          // getFixes may return null, in which case the problem is registered with no quick fix.
          holder.registerProblem(tag,
                                 PhpBundle.message(
                                   "inspection.message.doc.tag.without.variable.name.doesn.t.provide.type.information.for.any.expression"), getFixes(owner, tag, docComment));
        }
      }
    };
  }

  /**
   * Non-var tags are matched against fields and functions, while var tags are matched against
   * functions and then statements; the first case that applies decides the fixes.
   */
  private static LocalQuickFix [] getFixes(PsiElement docOwner, PhpDocParamTag tag, PhpDocComment docComment) {
    if (!isVarTag(docComment, tag)) {
      if (docOwner instanceof Field) {
        // A nameless tag such as "@param int" on a field is offered a rename to "@var int".
        return new LocalQuickFix[]{PhpReplaceWithTagQuickFixBase.VAR_INSTANCE};
      }
      else if (docOwner instanceof Function) {
        Parameter [] parameters = ((Function) docOwner).getParameters();
        // Matches by position: the tag's index among the param tags picks the parameter at the
        // same index, e.g. the second param tag on foo($a, $b) gives "b", offered only if no param
        // tag already names "b".
        int paramTagIndex = docComment.getParamTags().indexOf(tag);
        if (paramTagIndex >= 0 && paramTagIndex < parameters.length) {
          String parameterName = parameters[paramTagIndex].getName();
          if (docComment.getParamTagByName(parameterName) == null) {
            return new LocalQuickFix[]{new PhpAddVariableNameQuickFix(parameterName)};
          }
        }
      }
    }
    else {
      // A nameless var tag on a function that has no @return tag is offered a rename to @return.
      if (docOwner instanceof Function && docComment.getReturnTag() == null) {
        return new LocalQuickFix[]{PhpReplaceWithTagQuickFixBase.RETURN_INSTANCE};
      }
      if (docOwner instanceof Statement) {
        // Collects all Variable descendants of the statement into a set, so repeats collapse: for
        // $a = $a + $b the set is {a, b} and two add-name fixes are offered.
        Set<String> variableNames = ContainerUtil.map2Set(PsiTreeUtil.findChildrenOfType(docOwner, Variable.class), variable -> ((PhpNamedElement)variable).getName());
        if (!variableNames.isEmpty() && variableNames.size() <= VARIABLE_NAMES_LIMIT) {
          return ContainerUtil.map2Array(variableNames, new LocalQuickFix[variableNames.size()],  variableName -> new PhpAddVariableNameQuickFix(variableName));
        }
      }
    }
    return null;
  }

  private static boolean isVarTag(PhpDocComment docComment, PhpDocParamTag tag) {
    // A tag counts as a var tag when PhpDocCommentImpl recognises it or when it is one of the
    // custom var tags VariableImpl finds for this comment.
    return PhpDocCommentImpl.isVarTag(tag) || VariableImpl.customVarTags(docComment).contains(tag);
  }

  private static class PhpReplaceWithTagQuickFixBase implements LocalQuickFix {
    static final private PhpReplaceWithTagQuickFixBase RETURN_INSTANCE = new PhpReplaceWithTagQuickFixBase("@return");
    static final private PhpReplaceWithTagQuickFixBase VAR_INSTANCE = new PhpReplaceWithTagQuickFixBase("@var");

    @NlsSafe private final String myTagName;

    private PhpReplaceWithTagQuickFixBase(@NlsSafe String tagName) {
      myTagName = tagName;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myTagName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpDocParamTag tag = (PhpDocParamTag)descriptor.getStartElement();
      // Drops the text of the tag's first child and keeps the rest, so when that child is the tag
      // name, "@param int $x" becomes " int $x" and then "@var int $x".
      String tagContent = tag.getText().substring(tag.getFirstChild().getTextLength());
      tag.replace(PhpPsiElementFactory.createPhpDocTag(project, myTagName + tagContent));
    }
  }

  /**
   * Inserts a $name variable into the reported tag; getName shows the specific name, while the
   * family name is shared by all instances.
   */
  private static class PhpAddVariableNameQuickFix implements LocalQuickFix {
    @NlsSafe private final String myVariableName;

    private PhpAddVariableNameQuickFix(@NlsSafe String variableName) {
      myVariableName = variableName;
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("intention.family.name.add", myVariableName);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.variable.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement docTag = descriptor.getStartElement();
      PsiElement lastTagChild = docTag.getLastChild();

      // Builds a throwaway "@param$name" tag through the factory only to take its parsed
      // PhpDocVariable child; the assert relies on that text always parsing with a variable.
      PhpDocVariable docVar = PsiTreeUtil.getChildOfType(PhpPsiElementFactory.createPhpDocTag(project, "@param$" + myVariableName),
                                                         PhpDocVariable.class);
      assert docVar != null;
      // When the tag ends with a value element, the variable goes before it so the name precedes
      // that value; otherwise it is appended at the end of the tag.
      if (PhpPsiUtil.isOfType(lastTagChild, PhpDocElementTypes.phpDocTagValue)) {
        docTag.addBefore(docVar, lastTagChild);
      }
      else {
        docTag.add(docVar);
      }
    }
  }
}
