/*
 * Static helpers over the PHP PSI tree that answer questions the node classes do not answer
 * directly. They check whether an assignment binds by reference, how an array base variable is
 * accessed, and which children of a foreach are the array, key and value. They also find which
 * declared parameter a call argument maps to, and which PHPDoc types carry bracketed type
 * arguments. The foreach lookups share findNextPhpPsiElement, which walks siblings and skips
 * leaves, doc comments and HTML. Argument mapping resolves the calling element to candidate
 * functions and falls back to a trailing variadic parameter.
 */
package com.jetbrains.php;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.resolve.types.shapes.PhpDocArrayShapeProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpWorkaroundUtil {
  /**
   * Lower-case names accepted by isGenericArray. getGenericDocTypeName lowercases the doc type
   * name before the lookup, so "Array" matches "array".
   */
  private static final Collection<String> GENERIC_ARRAYS_NAMES = Set.of("array", "list", "non-empty-array", "non-empty-list", "iterable");

  private PhpWorkaroundUtil() {
  }

  /**
   * Returns true when the assignment has a direct opBIT_AND child token. Otherwise it returns
   * whether the opASGN token's own text contains an ampersand, and an assignment with neither
   * token gives false.
   */
  public static boolean isAssignByReference(@NotNull AssignmentExpression assignmentExpression) {
    PsiElement opBitAnd = PhpPsiUtil.getChildOfType(assignmentExpression, PhpTokenTypes.opBIT_AND);
    if (opBitAnd == null) {
      PsiElement opAssgn = PhpPsiUtil.getChildOfType(assignmentExpression, PhpTokenTypes.opASGN);
      if (opAssgn != null) {
        return opAssgn.getText().contains("&");
      }
      return false;
    }
    return true;
  }

  /**
   * For a variable that is the base of an array access, the outermost enclosing
   * ArrayAccessExpression decides the result: UNSET_ACCESS when its parent is an unset,
   * WRITE_ACCESS when it is not read, and READ_ACCESS otherwise. Anchors that are not variables
   * are always READ_ACCESS.
   */
  public static PhpAccessInstruction.Access getArrayAccess(@NotNull PhpAccessVariableInstruction instruction) {
    PhpPsiElement anchor = instruction.getAnchor();
    if (anchor instanceof Variable) {
      PsiElement anchorParent = anchor.getParent();
      // The value check leaves a variable used as the index, such as $i in $a[$i], as a read.
      if (anchorParent instanceof ArrayAccessExpression arrayExpression && arrayExpression.getValue() == anchor) {
        ArrayAccessExpression outerArray = PhpPsiUtil.getOuterParentOfType(arrayExpression, ArrayAccessExpression.class);
        PhpAccessInstruction.Access outerArrayAccess = PhpCodeInsightUtil.getAccess(outerArray);
        // The unset test runs before the read test, so an unset outer expression gives
        // UNSET_ACCESS whatever its computed access is.
        if (outerArray.getParent() instanceof PhpUnset) {
          return PhpAccessInstruction.Access.UNSET_ACCESS;
        }
        if (!outerArrayAccess.isRead()) {
          return PhpAccessInstruction.Access.WRITE_ACCESS;
        }
      }
    }

    return PhpAccessInstruction.Access.READ_ACCESS;
  }

  /**
   * True when the nearest preceding sibling, with whitespace skipped, is an & token.
   */
  public static boolean isReadReference(@NotNull PsiElement anchor) {
    return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true), PhpTokenTypes.opBIT_AND);
  }

  @Nullable
  public static PhpPsiElement getForeachArray(@NotNull ForeachStatement foreachStatement) {
    // The search starts at the first child itself, which is passed over only when it is not a
    // composite node.
    return findNextPhpPsiElement(foreachStatement.getFirstChild());
  }

  @Nullable
  public static Variable getForeachKey(@NotNull ForeachStatement foreachStatement) {
    // A key exists only when two variables follow the array. In foreach ($arr as $k => $v), first
    // is $k and second is $v; with a single variable, second is null and null is returned.
    PhpPsiElement array = getForeachArray(foreachStatement);
    if (array != null) {
      PhpPsiElement first = getNextPsiSibling(array);
      PhpPsiElement second = first != null ? getNextPsiSibling(first) : null;

      if (second instanceof Variable && first instanceof Variable) {
        return (Variable)first;
      }
    }
    return null;
  }

  @Nullable
  public static PhpReference getForeachValue(@NotNull ForeachStatement foreachStatement) {
    // Scans the children backwards and returns the last PhpReference, which covers both the
    // key/value and the value-only forms.
    PsiElement lastChild = foreachStatement.getLastChild();
    while (lastChild != null) {
      if (lastChild instanceof PhpReference) return (PhpReference)lastChild;
      lastChild = lastChild.getPrevSibling();
    }
    return null;
  }

  @Nullable
  public static PhpPsiElement getNextPsiSibling(@NotNull PhpPsiElement psiElement) {
    return findNextPhpPsiElement(psiElement.getNextSibling());
  }

  @Nullable
  public static PhpPsiElement findNextPhpPsiElement(@Nullable PsiElement element) {
    PsiElement currElement = element;
    while (currElement != null) {
      // skip PsiWhitespaceImpl and leaf
      if (currElement.getNode() instanceof CompositeElement) {
        // A composite node that is not a PhpPsiElement ends the search with null rather than being
        // skipped.
        if (!(currElement instanceof PhpPsiElement phpPsiElement)) {
          break;
        }
        // skip comment and html
        if (!(phpPsiElement instanceof PhpDocComment) && !PhpPsiUtil.isOfType(phpPsiElement, PhpElementTypes.HTML)) {
          return phpPsiElement;
        }
      }
      currElement = currElement.getNextSibling();
    }
    return null;
  }

  public static boolean isIntentionAvailable(@NotNull PsiElement element) {
    // Expression code fragments give false even when they are also PhpFile instances.
    return !(element.getContainingFile() instanceof PhpExpressionCodeFragment) && element.getContainingFile() instanceof PhpFile;
  }

  @Nullable
  public static Parameter getFunctionParameter(@NotNull PsiElement position) {
    ParameterList parameterList = (ParameterList)PhpPsiUtil.getParentByCondition(position, false, ParameterList.INSTANCEOF, Statement.INSTANCEOF);

    if (parameterList != null) {
      PsiElement parent = parameterList.getParent();
      int index = getArgumentIndex(position, parameterList);
      if (index != -1) {
        Collection<Function> elements = resolveTargetFunctions(parent);
        for (Function resolved : elements) {
          Parameter[] funcParameters = resolved.getParameters();
          if (index < funcParameters.length) {
            return funcParameters[index];
          }
          if (funcParameters.length > 0) {
            Parameter lastParameter = funcParameters[funcParameters.length - 1];
            if (lastParameter.isVariadic()) {
              return lastParameter;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Function references resolve directly, while new-expressions and attributes resolve through
   * their class reference. Only Function results are kept, and any other element gives an empty
   * list.
   */
  public static @NotNull Collection<Function> resolveTargetFunctions(@Nullable PsiElement element) {
    PhpReference ref = null;
    if (element instanceof FunctionReference) {
      ref = (FunctionReference)element;
    }
    else if (element instanceof NewExpression) {
      ref = ((NewExpression)element).getClassReference();
    }
    else if (element instanceof PhpAttribute) {
      ref = ((PhpAttribute)element).getClassReference();
    }

    List<Function> list = ref != null ? StreamEx.of(ref.resolveGlobal(true)).select(Function.class).toList() : Collections.emptyList();
    return list;
  }

  /**
   * Returns the zero-based index of the argument that contains position, with position itself
   * counting. It returns -1 when parameterList is null or no argument contains it; in f($a,
   * g($b)), a position inside $b gives 1.
   */
  public static int getArgumentIndex(@NotNull PsiElement position, @Nullable ParameterList parameterList) {
    int index = -1;
    if (parameterList != null) {
      PsiElement[] refParameters = parameterList.getParameters();

      for (int i = 0; i < refParameters.length; i++) {
        if (PsiTreeUtil.isAncestor(refParameters[i], position, false)) {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  /**
   * For a named argument, the name is mapped in every function resolved for the enclosing owner.
   * Unnamed arguments, owners not found and results that disagree all fall back to
   * PhpCodeInsightUtil.getParameterIndex.
   */
  public static int resolveMappedParameterIndex(@Nullable PsiElement argument) {
    if (argument == null) return -1;

    PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
    if (nameIdentifier != null) {
      ParameterListOwner parameterListOwner =
        (ParameterListOwner)PhpPsiUtil.getParentByCondition(argument, ParameterListOwner.class::isInstance);

      if (parameterListOwner != null) {
        int[] indexes = PhpAnnotatorVisitor.resolveFunctions(parameterListOwner)
          .stream()
          .mapToInt(f -> getMappedParameterIndex(nameIdentifier, f))
          .distinct()
          .toArray();

        // Distinct results must collapse to one non-negative value. Candidates giving 1 and 1
        // return 1, while 1 and 2, or a lone -1, fall back.
        if (indexes.length == 1 && indexes[0] >= 0) {
          return indexes[0];
        }
      }
    }

    return PhpCodeInsightUtil.getParameterIndex(argument);
  }

  private static int getMappedParameterIndex(PsiElement nameIdentifier,
                                             Function resolvedFunction) {
    if (resolvedFunction != null) {
      String name = nameIdentifier.getText();
      List<Parameter> parameters = Arrays.asList(resolvedFunction.getParameters());
      return resolveMappedParameterIndex(name, parameters);
    }

    return -1;
  }

  /**
   * An exact name match wins. Otherwise a trailing variadic takes any name, so "x" against (a,
   * ...rest) gives 1; an empty list or no variadic gives -1.
   */
  public static int resolveMappedParameterIndex(String argumentName, List<Parameter> /* not null elements */ parameters) {
    int i = ContainerUtil.indexOf(parameters, p -> PhpLangUtil.equalsParameterNames(p.getName(), argumentName));
    if (i >= 0) {
      return i; // found exactly mapped parameter
    }

    Parameter lastParameter = ContainerUtil.getLastItem(parameters);
    if (lastParameter != null && lastParameter.isVariadic()) {
      return parameters.size() - 1; // map to the last variadic parameter
    }

    return -1; // not found
  }

  public static Collection<String> getGenericArraysNames() {
    return GENERIC_ARRAYS_NAMES;
  }

  public static boolean isGenericArray(@NotNull PhpDocType docType) {
    return isGenericArray(docType, docType.getName());
  }

  public static boolean isGenericArray(@NotNull PsiElement element, @Nullable String name) {
    String res = getGenericDocTypeName(element, name);
    return res != null && getGenericArraysNames().contains(res);
  }

  @Nullable
  public static String getGenericDocTypeName(@NotNull PhpDocType docType) {
    return getGenericDocTypeName(docType, docType.getName());
  }

  @Nullable
  public static String getGenericDocTypeName(@NotNull PsiElement element, @Nullable String name) {
    PsiElement attributes = PhpPsiUtil.getChildOfType(element, PhpDocElementTypes.phpDocAttributeList);
    return attributes != null ? StringUtil.toLowerCase(StringUtil.notNullize(name)) : null;
  }

  @SuppressWarnings("unchecked")
  public static @NotNull JBIterable<PhpDocType> valueDocTypes(@NotNull PsiElement docType) {
    return valueDocTypes(docType, PhpDocTokenTypes.DOC_LAB, PhpDocTokenTypes.DOC_RAB, PhpDocTokenTypes.DOC_COMMA)
      .filter(PhpDocType.class);
  }

  public static @NotNull JBIterable<? extends PsiElement> valueDocTypes(@NotNull PsiElement docType,
                                                                        IElementType lBrace,
                                                                        IElementType rBrace,
                                                                        IElementType comma) {
    // The siblings include the start element and those after it. Starting at the first comma skips
    // the types before it: array<int, string> yields string, and array<string>, which starts at
    // the opening bracket, also yields string.
    PsiElement elementToFindCommentsAfter = getTypesSeparatorElement(docType, lBrace, rBrace, comma);

    if (elementToFindCommentsAfter == null) return JBIterable.empty();
    return SyntaxTraverser.psiApi().siblings(elementToFindCommentsAfter);
  }

  public static @Nullable PsiElement getTypesSeparatorElement(@NotNull PsiElement docType) {
    return getTypesSeparatorElement(docType, PhpDocTokenTypes.DOC_LAB, PhpDocTokenTypes.DOC_RAB, PhpDocTokenTypes.DOC_COMMA);
  }

  public static @Nullable PsiElement getTypesSeparatorElement(@NotNull PsiElement docType,
                                                              IElementType lBrace,
                                                              IElementType rBrace,
                                                              IElementType comma) {
    PsiElement attributes = PhpPsiUtil.getChildOfType(docType, PhpDocElementTypes.phpDocAttributeList);
    // Types without an attribute list have no bracketed arguments, so there is nothing to
    // separate.
    if (attributes == null) return null;

    PsiElement attributesFirstChild = attributes.getFirstChild();

    PsiElement lastChild = attributes.getLastChild();
    // Trailing elements accepted by isIgnoredElementInMultilineDocType are stepped over, so a
    // closing bracket followed by them still matches rBrace.
    while (PhpDocArrayShapeProvider.isIgnoredElementInMultilineDocType(lastChild)) {
      lastChild = lastChild.getPrevSibling();
    }

    // The first comma child is chosen, or the opening bracket when the list has no comma, and null
    // is returned when either delimiter is missing.
    if (PhpPsiUtil.isOfType(attributesFirstChild, lBrace) && PhpPsiUtil.isOfType(lastChild, rBrace)) {
      return ObjectUtils.notNull(PhpPsiUtil.getChildOfType(attributes, comma), attributesFirstChild);
    }

    return null;
  }
}
