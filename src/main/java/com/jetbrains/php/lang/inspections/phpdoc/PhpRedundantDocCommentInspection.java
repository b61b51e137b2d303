/*
 * Flags PHPDoc comments on properties, functions and methods that add nothing beyond the types
 * already in the declaration, and offers a quick fix that deletes them. The visitor skips
 * constants, doc-declared properties, grouped field declarations and closures. It then asks
 * isRedundantPropertyDocComment or isRedundantFunctionDocComment, which count the comment's
 * meaningful child nodes. Zero nodes means redundant; otherwise every node must be a tag that
 * repeats the declared name, variadic flag and type, with no description. Types are compared after
 * global resolution, and doc types written with "<" are kept. The problem is anchored on the field
 * list or the function, and the fix finds the doc comment again from that element.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects redundant doc-comments.
 *
 * It is suggested that a doc-comment is redundant
 * in case it only duplicates type information presented in a declaration code ({@link PhpType}).
 */
public class PhpRedundantDocCommentInspection extends PhpInspection {

  /**
   * One stateless fix instance is reused for every problem this inspection registers.
   */
  private static final LocalQuickFix REMOVE_PHP_DOC_COMMENT_FIX = new RemovePhpDocCommentQuickFix();

  /**
   * Whitespace and the token types in PhpDocUtil.ALLOWED_PHP_DOC_TOKENS count as filler that never
   * makes a comment worth keeping.
   */
  private static final @NotNull TokenSet NOT_MEANINGFUL_DOC_TOKENS = TokenSet.orSet(PhpDocUtil.ALLOWED_PHP_DOC_TOKENS,
      TokenSet.WHITE_SPACE);

  /**
   * The complement of the filler set: any other child node (a tag or free text) counts as content
   * the comment carries.
   */
  private static final @NotNull TokenSet MEANINGFUL_DOC_TOKENS = TokenSet.andNot(TokenSet.ANY, NOT_MEANINGFUL_DOC_TOKENS);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {

        // Grouped declarations share one doc comment across several fields, so they are not judged
        // per field.
        if (field.isConstant() || field instanceof PhpDocProperty ||
            PhpHierarchyChecksInspection.isGroupedDeclarations(field.getParentList())) {
          return;
        }

        PhpDocComment docComment = field.getDocComment();
        if (docComment == null) {
          return;
        }

        if (isRedundantPropertyDocComment(holder.getProject(), field, docComment)) {
          PsiElement nameIdentifier = field.getNameIdentifier();
          if (nameIdentifier == null) {
            return;
          }

          // The name range is relative to the field; shifting it by the field's offset makes it
          // relative to the parent field list. The highlight then runs from the start of the list
          // through the property name.
          TextRange nameRange = nameIdentifier.getTextRangeInParent().shiftRight(field.getTextRangeInParent().getStartOffset());
          // The problem is anchored on the parent list rather than the field, which is why the
          // fix's getDocComment handles CLASS_FIELDS elements.
          holder.registerProblem(field.getParent(), TextRange.create(0, nameRange.getEndOffset()),
              PhpBundle.message("inspection.redundant.phpdoc"), REMOVE_PHP_DOC_COMMENT_FIX);
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        // Methods go through the same checks as plain functions.
        visitPhpFunction(method);
      }

      @Override
      public void visitPhpFunction(Function function) {
        if (function.isClosure()) {
          return;
        }

        PhpDocComment docComment = function.getDocComment();
        if (docComment == null) {
          return;
        }

        if (isRedundantFunctionDocComment(holder.getProject(), function, docComment)) {
          // The highlight stops at the child just before the function's last child, so it runs
          // from the function start to the end of that preceding element.
          PsiElement functionSignatureLastChild = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(function.getLastChild(), true);
          if (functionSignatureLastChild == null) {
            return;
          }
          TextRange highlightTextRange =
              TextRange.create(0, functionSignatureLastChild.getTextRangeInParent().getEndOffset());
          holder.registerProblem(function, highlightTextRange,
              PhpBundle.message("inspection.redundant.phpdoc"), REMOVE_PHP_DOC_COMMENT_FIX);
        }
      }
    };
  }

  public static boolean isRedundantPropertyDocComment(@NotNull Project project, @NotNull Field field, @NotNull PhpDocComment docComment) {
    // A property comment may hold at most one meaningful node, the type tag itself.
    ASTNode[] meaningfulNodes = docComment.getNode().getChildren(MEANINGFUL_DOC_TOKENS);
    // a doc comment without meaningful content is redundant
    if (meaningfulNodes.length == 0) {
      return true;
    }

    // Two or more nodes, such as a @var tag plus description text, say more than the declaration
    // does.
    if (meaningfulNodes.length != 1) {
      return false;
    }

    return isRedundantPropertyDocTag(project, field, meaningfulNodes[0].getPsi());
  }

  private static boolean isRedundantFunctionDocComment(@NotNull Project project, @NotNull Function function,
                                                       @NotNull PhpDocComment docComment) {
    ASTNode[] meaningfulTags = docComment.getNode().getChildren(MEANINGFUL_DOC_TOKENS);
    // a doc comment without meaningful content is redundant
    if (meaningfulTags.length == 0) {
      return true;
    }

    List<PhpDocParamTag> paramTags = docComment.getParamTags();
    PhpDocReturnTag returnTag = docComment.getReturnTag();
    // Every meaningful node must be a @param or @return tag. For example, two @param tags and a
    // @return give 3; if the comment has 4 nodes, because of an @throws or free text, it is kept.
    if (paramTags.size() + (returnTag == null ? 0 : 1) != meaningfulTags.length) {
      return false;
    }

    // A null returnTag is allowed here; isRedundantReturnTag treats it as nothing to compare.
    return isRedundantParamTags(project, Arrays.asList(function.getParameters()), paramTags) &&
           isRedundantReturnTag(project, function, returnTag);
  }

  private static boolean isRedundantParamTags(@NotNull Project project,
                                              @NotNull List<Parameter> declaredParams,
                                              @NotNull List<PhpDocParamTag> paramTags) {
    // Each declared parameter needs exactly one tag, so a missing or extra tag keeps the comment.
    if (declaredParams.size() != paramTags.size()) {
      return false;
    }

    // Tags are paired with parameters by position, so tags listed in a different order than the
    // parameters fail the name check.
    for (Pair<Parameter, PhpDocParamTag> pair : ContainerUtil.zip(declaredParams, paramTags)) {
      Parameter parameter = pair.first;
      PhpDocParamTag paramTag = pair.second;

      // Any description after the tag's type and name is information the signature lacks.
      if (!StringUtil.isEmptyOrSpaces(paramTag.getTagValue())) {
        return false;
      }

      String docTagParameterName = paramTag.getVarName();
      if (docTagParameterName == null) {
        return false;
      }

      if (!docTagParameterName.equals(parameter.getName())) {
        return false;
      }

      // A "...$args" tag must match a variadic parameter, and a variadic parameter must have a
      // "..." tag.
      if (parameter.isVariadic() != paramTag.isVariadic()) {
        return false;
      }

      if (!isRedundantDocType(project, parameter.getDeclaredType(), paramTag)) {
        return false;
      }
    }

    return true;
  }

  private static boolean isRedundantReturnTag(@NotNull Project project, @NotNull Function function, @Nullable PhpDocReturnTag returnTag) {
    // No @return tag means there is nothing to compare, so the function is judged on its @param
    // tags alone.
    if (returnTag == null) {
      return true;
    }

    if (!StringUtil.isEmptyOrSpaces(returnTag.getTagValue())) {
      return false;
    }

    PhpReturnType functionReturnType = function.getTypeDeclaration();
    // Without a declared return type, the @return tag is the only source of the type and is kept.
    if (functionReturnType == null) {
      return false;
    }

    return isRedundantDocType(project, functionReturnType.getDeclaredType(), returnTag);
  }

  private static boolean isRedundantPropertyDocTag(@NotNull Project project, @NotNull Field field, @Nullable PsiElement tag) {
    // The single meaningful node must be a param-tag PSI element that is @var or @type.
    PhpDocParamTag docTag = ObjectUtils.tryCast(tag, PhpDocParamTag.class);
    if (docTag == null || !isTagApplicableForElement(field, docTag)) {
      return false;
    }
    if (!StringUtil.isEmptyOrSpaces(docTag.getTagValue())) {
      return false;
    }
    String docTagFieldName = docTag.getVarName();
    // The name may be omitted, as in "@var int", but if it is given it must equal the field name.
    if (StringUtil.isNotEmpty(docTagFieldName) && !(docTagFieldName.equals(field.getName()))) {
      return false;
    }
    return isRedundantDocType(project, field.getDeclaredType(), docTag);
  }

  /**
   * Only fields accept tags; any other element yields false.
   */
  private static boolean isTagApplicableForElement(@NotNull PhpNamedElement element, @NotNull PhpDocParamTag docTag) {
    if (element instanceof Field) {
      String tagName = docTag.getName();
      return "@var".equals(tagName) || "@type".equals(tagName);
    }
    return false;
  }

  private static boolean isRedundantDocType(@NotNull Project project, @NotNull PhpType declaredType, @NotNull PhpDocTag docTag) {
    PhpType docType = docTag.getType();
    // A tag without a type, such as a bare "@var $x", contributes no type information.
    if (docType.isEmpty()) {
      return true;
    }

    if (declaredType.isEmpty()) {
      return false;
    }
    // The declared types must contain every doc type. For example, declared "int|string" covers
    // doc "int", while declared "int" does not cover doc "int|null".
    return declaredType.global(project).getTypes().containsAll(docType.global(project).getTypes()) &&
           !isThirdPartyToolGenericType(docTag);
  }

  private static boolean isThirdPartyToolGenericType(@NotNull PhpDocTag docTag) {
    PhpDocType docType = PhpPsiUtil.getChildByCondition(docTag, PhpDocType.INSTANCEOF);
    if (docType == null) {
      return false;
    }
    // Doc types such as "array<int, string>" carry parameters a PHP declaration cannot express, so
    // they are never treated as duplicates.
    return docType.getText().contains("<");
  }

  public static class RemovePhpDocCommentQuickFix implements LocalQuickFix {
    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("quickfix.remove.phpdoc");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor element is either the field list or the function, matching where the
      // visitor registered the problem.
      PsiElement docComment = getDocComment(descriptor.getPsiElement());
      if (docComment == null) {
        return;
      }
      docComment.delete();
    }

    private static @Nullable PsiElement getDocComment(@Nullable PsiElement element) {
      if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS)) {
        // For a field list, the doc comment comes from the Field child that getChildByCondition
        // finds.
        Field field = (Field)PhpPsiUtil.getChildByCondition(element, Field.INSTANCEOF);
        return field != null ? field.getDocComment() : null;
      }
      else if (element instanceof PhpNamedElement) {
        return ((PhpNamedElement)element).getDocComment();
      }
      return null;
    }
  }
}
