package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpSuppressionUtil {
  @SuppressWarnings("SpellCheckingInspection")
  public static final String SUPPRESS_INSPECTIONS_TAG_NAME = "@noinspection"; //NON-NLS

  private PhpSuppressionUtil() {
  }

  public static SuppressQuickFix[] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
    // The same five fixes are returned for any element, ordered from the narrowest scope
    // (statement) to the whole file.
    return new SuppressQuickFix[]{
      new PhpSuppressForStatementCommentFix(toolId),
      new PhpSuppressForDocCommentFix(toolId),
      new PhpSuppressForFunctionCommentFix(toolId),
      new PhpSuppressForFileCommentFix(toolId),
      new PhpSuppressAllForFileCommentFix()
    };
  }

  public static boolean isSuppressedFor(@Nullable PsiElement element,
                                        @NotNull String toolId) {
    // A null element counts as suppressed, so nothing is reported for it.
    if (element == null) {
      return true;
    }
    PsiFile containingFile = element.getContainingFile();
    // Expression code fragments and elements PhpParameterBasedTypeProvider treats as meta always
    // count as suppressed, before any comment is read.
    if (containingFile instanceof PhpExpressionCodeFragment || PhpParameterBasedTypeProvider.isMeta(element)) {
      return true;
    }

    // Collecting the comments walks the PSI tree, so both the lookup and the tag scan run inside
    // one read action.
    return ReadAction.compute(() -> isSuppressedInComments(toolId, getAllSuppressionDocComments(element)));
  }

  public static Collection<PhpDocComment> getAllSuppressionDocComments(PsiElement place) {
    // The set keeps a comment only once when more than one of the three lookups reaches it, for
    // example a function's doc comment found both as the statement's comment and as the
    // function's.
    Collection<PhpDocComment> res = new HashSet<>();
    res.addAll(getPhpDocComments(findEnclosingSuppressibleStatement(place)));
    res.addAll(getPhpDocComments(place.getContainingFile()));
    res.addAll(getPhpDocCommentsFromFunction(place));

    return res;
  }

  private static Collection<PhpDocComment> getPhpDocCommentsFromFunction(PsiElement element) {
    Collection<PhpDocComment> result = new SmartList<>();
    PhpDocComment docComment;
    for (PhpPsiElement anchor = getTopmostFunction(element); anchor != null; anchor = docComment) {
      docComment = ObjectUtils.tryCast(anchor.getPrevPsiSibling(), PhpDocComment.class);
      ContainerUtil.addIfNotNull(result, docComment);
    }
    return result;
  }

  @Nullable
  public static Function getTopmostFunction(@Nullable PsiElement element) {
    // Closures are skipped, so code inside a closure is matched against the comments of the named
    // function or method around it.
    return PhpPsiUtil.getParentByCondition(element, false,
                                           e -> e instanceof Function && !((Function)e).isClosure());
  }

  @NotNull
  public static List<PhpDocComment> getPhpDocComments(@Nullable PsiElement element) {
    // Returns the doc comments written directly before a statement, declaration or comment, or the
    // leading doc comments of a PHP file; any other element, or null, gives an empty list.
    if (element == null) return Collections.emptyList();

    if (element instanceof Statement || element instanceof PhpNamedElement || element instanceof PsiComment) {
      // A PsiComment is not necessarily a PhpPsiElement, so its predecessor is found with
      // findPrevPhpPsiElement instead of the cast used for the other kinds.
      PhpPsiElement prev = element instanceof PsiComment ? PhpPsiElementImpl.findPrevPhpPsiElement(element)
                                                         : ((PhpPsiElement)element).getPrevPsiSibling();
      List<PhpDocComment> comments = new SmartList<>();

      // When this case follows another case, the node before the preceding case's last child is
      // also checked, and it is taken when it is a doc comment.
      if (element instanceof PhpCase && prev instanceof PhpCase) {
        PsiElement child = prev.getLastChild();
        ASTNode nonWhitespaceSibling = FormatterUtil.getPreviousNonWhitespaceSibling(child.getNode());
        PsiElement sibling = nonWhitespaceSibling == null ? null : nonWhitespaceSibling.getPsi();

        if (sibling instanceof PhpDocComment) {
          comments.add((PhpDocComment)sibling);
        }
      }

      // Consecutive doc comments directly before the element are added, nearest first.
      while (prev instanceof PhpDocComment) {
        comments.add((PhpDocComment)prev);
        prev = prev.getPrevPsiSibling();
      }

      // Fallback used only when nothing was found: a statement inside a block, or a parameter
      // inside a list, takes a doc comment written before that block or list.
      if (comments.size() == 0 && (element instanceof Statement || element instanceof Parameter)) {
        PsiElement parent = element.getParent();
        if (parent instanceof GroupStatement || parent instanceof ParameterList) {
          prev = ((PhpPsiElement)parent).getPrevPsiSibling();
          if (prev instanceof PhpDocComment) {
            comments.add((PhpDocComment)prev);
          }
        }
      }
      return comments;
    }
    else if (element instanceof PhpFile) {
      List<PhpDocComment> result = null;
      for (PsiElement child = element.getFirstChild().getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNode() instanceof CompositeElement) {
          if (!PhpDocComment.INSTANCEOF.value(child)) {
            break;
          }
          // The list is created only once a comment is found; otherwise the shared empty list is
          // returned.
          if (result == null) {
            result = new SmartList<>();
          }
          result.add((PhpDocComment)child);
        }
      }
      return result != null ? result : Collections.emptyList();
    }
    return Collections.emptyList();
  }

  private static boolean isSuppressedInComments(@NotNull String toolId, Collection<PhpDocComment> comments) {
    return comments.stream().anyMatch(c -> isSuppressedInComment(toolId, c));
  }

  public static boolean isSuppressedInComment(@NotNull String toolId, @Nullable PhpDocComment comment) {
    return getSuppressionsIds(comment).anyMatch(s -> SuppressionUtil.isInspectionToolIdMentioned(s, toolId));
  }

  /**
   * @param comment to scan.
   * @return suppressed inspections ids
   */
  @NotNull
  public static Stream<String> getSuppressionsIds(@Nullable PhpDocComment comment) {
    return comment != null ? Arrays.stream(comment.getTagElementsByName(SUPPRESS_INSPECTIONS_TAG_NAME)).map(PhpDocTag::getTagValue)
                           : Stream.empty();
  }

  @Nullable
  public static PsiElement findEnclosingSuppressibleStatement(@Nullable PsiElement element) {
    // Matches statements other than blocks, named declarations other than PHPDoc elements and
    // variables, and comments. A `$x` inside `$x = 1;` therefore resolves to the assignment
    // statement, not to the variable.
    return PhpPsiUtil.getParentByCondition(element,
                                           false,
                                           e -> e instanceof Statement && !(e instanceof GroupStatement) ||
                                                (e instanceof PhpNamedElement &&
                                                 !(e instanceof PhpDocPsiElement || e instanceof Variable)) || e instanceof PsiComment,
                                           GroupStatement.INSTANCEOF);
  }
}
