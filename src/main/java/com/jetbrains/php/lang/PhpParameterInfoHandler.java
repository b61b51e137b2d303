/*
 * Shows PHP parameter hints: finds the call, `new` expression or attribute whose parentheses
 * surround the caret, resolves its possible targets, tracks which argument the caret is in, and
 * renders each target's signature with that argument highlighted. findElementForParameterInfo
 * locates the owner through findAnchorElement and stores the resolve results as the hint's items.
 * showParameterInfo opens the hint at the owner. updateParameterInfo binds the hint to that owner
 * and sets the current index, which updateUI then reads to draw one item. The text field keeps the
 * last rendered string for tests.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.lang.ASTNode;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.ParameterInfoUIContextEx;
import com.intellij.lang.parameterInfo.ParameterInfoUtils;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IntPair;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.documentation.PhpDocSource;
import com.jetbrains.php.lang.documentation.PhpDocumentationProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Parameter info handler for PHP
 */
public class PhpParameterInfoHandler implements ParameterInfoHandlerWithTabActionSupport<ParameterListOwner, PsiElementResolveResult, PhpPsiElement>, DumbAware {
  /**
   * For a polyvariant reference the candidates come from multiResolve with incomplete code
   * allowed. For `new` and attributes they come from the class reference. Any other owner gets an
   * empty item list.
   */
  public  ParameterListOwner findElementForParameterInfo(@NotNull CreateParameterInfoContext context) {
    final ParameterListOwner place = findAnchorForParameterInfo(context);
    ResolveResult[] variants = ResolveResult.EMPTY_ARRAY;
    if (place instanceof PsiPolyVariantReference) {
      variants = ((PsiPolyVariantReference)place).multiResolve(true);
    }
    else if (place instanceof NewExpression || place instanceof PhpAttribute) {
      // The class reference is the first PSI child; if that child is not a ClassReference, no
      // items are shown.
      final PsiElement classReference = place.getFirstPsiChild();
      if (classReference instanceof ClassReference) {
        variants = ((ClassReference)classReference).multiResolve(true);
      }
    }

    // updateParameterInfo and updateUI later read these items back and cast each one to
    // PsiElementResolveResult.
    context.setItemsToShow(variants);
    return place;
  }

  @Nullable
  public static ParameterListOwner findAnchorForParameterInfo(@NotNull ParameterInfoContext context) {
    final int offset = context.getEditor().getCaretModel().getOffset();
    final PsiFile file = context.getFile();
    return findAnchorElement(offset, file);
  }

  public  ParameterListOwner findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context) {
    return findAnchorForParameterInfo(context);
  }

  /**
   * Arrays.copyOf with a target array type throws ArrayStoreException if any argument is not a
   * PhpPsiElement.
   */
  public PhpPsiElement @NotNull [] getActualParameters(@NotNull ParameterListOwner o) {
    final PsiElement[] parameters = o.getParameters();
    return Arrays.copyOf(parameters, parameters.length, PhpPsiElement[].class);
  }

  @NotNull
  public IElementType getActualParameterDelimiterType() {
    return PhpTokenTypes.opCOMMA;
  }

  @NotNull
  public IElementType getActualParametersRBraceType() {
    return PhpTokenTypes.chRPAREN;
  }

  @NotNull
  public Set<Class<?>> getArgumentListAllowedParentClasses() {
    return ContainerUtil.newHashSet(PhpPsiElement.class);
  }

  /**
   * The search for the argument list stops at a statement, so it never climbs out of the enclosing
   * statement.
   */
  @NotNull
  public Set<? extends Class<?>> getArgListStopSearchClasses() {
    return ContainerUtil.newHashSet(Statement.class);
  }

  @NotNull
  public Class<ParameterListOwner> getArgumentListClass() {
    return ParameterListOwner.class;
  }

  /**
   * True when offset falls inside the owner's parentheses. With both parens, e.g. `f(a)` at offset
   * 0 with '(' at 1 and ')' at 3, offsets 2 and 3 count, while 1 does not. With only '(' (an
   * unclosed call), any offset from '(' on counts. Without '(' the result is false.
   */
  private static boolean isEmbraced(@Nullable PhpPsiElement element, int offset) {
    if (element == null) {
      return false;
    }
    final ASTNode node = element.getNode();
    if (node == null) {
      return false;
    }
    final ASTNode lbrace = node.findChildByType(PhpTokenTypes.chLPAREN);
    final ASTNode rbrace = node.findChildByType(PhpTokenTypes.chRPAREN);
    if (lbrace != null && rbrace != null) {
      return lbrace.getStartOffset() < offset && rbrace.getStartOffset() >= offset;
    }
    if (lbrace != null) {
      return lbrace.getStartOffset() <= offset;
    }
    return false;
  }

  /**
   * Returns the innermost owner whose parentheses hold the caret; if that owner's parentheses do
   * not hold it, falls back to the nearest ancestor owner that has its own '('.
   */
  @Nullable
  private static ParameterListOwner findAnchorElement(final int offset, final PsiFile file) {
    // At offset 0 there is no character before the caret to anchor on.
    if (offset <= 0) {
      return null;
    }
    if (file instanceof PhpFile) {
      CharSequence chars = file.getViewProvider().getContents();
      int stpos = offset;

      if (stpos > chars.length()) stpos = chars.length();
      // Skips whitespace backwards from the character before the caret. stpos becomes the position
      // just after the last non-blank character, or 0 when only whitespace precedes. Example: in
      // "f(a, " with the caret at 5, the space at 4 is skipped, ',' at 3 stops the scan, and stpos
      // is 4.
      stpos = CharArrayUtil.shiftBackward(chars, stpos - 1, " \t\n\r") + 1;
      if (stpos <= 0) {
        return null;
      }
      // After a comma, stepping back onto it keeps the lookup inside the argument list; in the
      // example above stpos becomes 3, and isEmbraced accepts it because '(' at 1 is at or before
      // 3.
      if (chars.charAt(stpos - 1) == ',') {
        stpos -=1;
      }
      // Non-strict, so the element at stpos may itself be the owner.
      final ParameterListOwner parametersOwner = PsiTreeUtil.findElementOfClassAtOffset(file, stpos, ParameterListOwner.class, false);
      if (parametersOwner == null) {
        return null;
      }
      if (isEmbraced(parametersOwner, stpos)) {
        return parametersOwner;
      }
      // Covers a caret outside the inner owner's parentheses, such as on the name of a nested
      // call; the hint then belongs to the enclosing owner.
      final ParameterListOwner outerParameterListOwner = PhpPsiUtil.getParentByCondition(
        parametersOwner,
        element -> element instanceof ParameterListOwner && PhpPsiUtil.getChildOfType(element, PhpTokenTypes.chLPAREN) != null);
      if (isEmbraced(outerParameterListOwner, stpos)) {
        return outerParameterListOwner;
      }
    }
    return null;
  }

  public void showParameterInfo(@NotNull final ParameterListOwner place, @NotNull final CreateParameterInfoContext context) {
    // The hint is anchored at the start of the owner's text range.
    context.showHint(place, place.getTextRange().getStartOffset(), this);
  }

  /**
   * The first update binds the hint to this owner. An existing owner that is not a PHP element,
   * or is not this owner, closes the hint.
   */
  public void updateParameterInfo(@NotNull final ParameterListOwner place, @NotNull final UpdateParameterInfoContext context) {
    final PsiElement contextParameterOwner = context.getParameterOwner();
    if (contextParameterOwner == null) {
      context.setParameterOwner(place);
    }
    else if (!(contextParameterOwner instanceof PhpPsiElement ) || !place.equals(contextParameterOwner)) {
      context.removeHint();
      return;
    }

    // The index is computed from the caret moved forward past whitespace, so a caret in the blanks
    // before an argument selects that argument.
    final int currIndex = getCurrentParameterIndex(place, getCurrentOffset(context), getActualParameterDelimiterType());

    context.setCurrentParameter(currIndex);
    final Object[] objects = context.getObjectsToView();
    for (int i = 0; i < objects.length; i++) {
      PsiElementResolveResult resolveResult = (PsiElementResolveResult)objects[i];
      PsiNamedElement namedElement = (PsiNamedElement)resolveResult.getElement();

      // A candidate invalidated by an edit is disabled instead of being read from stale PSI.
      if (!namedElement.isValid()) {
        context.setUIComponentEnabled(i, false);
        continue;
      }

      PhpType[] argTypes = null; // в PHP нет перегрузки методов, argTypes всегда null
      PhpType[] parameterTypes = null;

      // For functions, the declared type of each parameter is collected by position.
      if (namedElement instanceof Function) {
        final Function function = (Function) namedElement;
        final Parameter[] parameters = function.getParameters();
        parameterTypes = new PhpType[parameters.length];
        for (int j = 0; j < parameters.length; j++) {
          parameterTypes[j] = parameters[j].getType();
        }
      }
      else if (namedElement instanceof Variable) {
      }

      if (argTypes != null) {
        if (parameterTypes.length > currIndex) {
          PhpIndex phpIndex = PhpIndex.getInstance(place.getProject());

          for (int j = 0; j < currIndex; j++) {
            PhpType argType = argTypes[j];
            if (!(parameterTypes[j].isConvertibleFrom(argType, phpIndex))) {
              context.setUIComponentEnabled(i, false);
              return;
            }
          }
          context.setUIComponentEnabled(i, true);
        }
        else {
          context.setUIComponentEnabled(i, false);
        }
      }


    }
  }

  public static int getCurrentOffset(@NotNull UpdateParameterInfoContext context) {
    int offset = context.getEditor().getCaretModel().getOffset();
    // Example: in "f(a, b)" with the caret at 4, just after the comma, the offset moves to 5, onto
    // `b`.
    offset = CharArrayUtil.shiftForward(context.getEditor().getDocument().getText(), offset, " \t\n");
    return offset;
  }

  /**
   * A class reference is replaced by its parent. For calls, `new` and attributes, delimiters are
   * counted inside the parameter list node. If there is no list, or for any other element, they
   * are counted in the element's own node.
   */
  public static int getCurrentParameterIndex(PhpPsiElement place, int offset, IElementType delimiterType) {
    if (place instanceof ClassReference) {
      place = (PhpPsiElement)place.getParent();
    }
    if (place instanceof FunctionReference || place instanceof NewExpression || place instanceof PhpAttribute) {
      final ParameterList parameterList = ((ParameterListOwner)place).getParameterList();
      if (parameterList != null) {
        return ParameterInfoUtils.getCurrentParameterIndex(parameterList.getNode(), offset, delimiterType);
      }
    }

    return ParameterInfoUtils.getCurrentParameterIndex(place.getNode(), offset, delimiterType);
  }

  /**
   * Overwritten by every updateUI call, so it holds only the most recently rendered candidate.
   */
  private String text;

  /**
   * Appended to the hint text; the context's escape function later replaces it with the
   * parameter's description.
   */
  private static final String DOC_TEXT_PLACEHOLDER = "#doc#"; // NON-NLS

  /**
   * Builds one candidate's line. A class with a constructor is shown as that constructor's
   * signature; a class without one shows "no parameters".
   */
  public void updateUI(final PsiElementResolveResult resolveResult, @NotNull final ParameterInfoUIContext context) {
    final CodeInsightSettings settings = CodeInsightSettings.getInstance();
    PsiNamedElement element = (PsiNamedElement)resolveResult.getElement();

    if (!element.isValid()) {
      context.setUIComponentEnabled(false);
      return;
    }

    final StringBuilder buffer = new StringBuilder();

    // (-1, -1) means nothing is highlighted.
    IntPair highlightRange = new IntPair(-1, -1);

    if (element instanceof PhpClass) {
      final Method constructor = ((PhpClass)element).getConstructor();
      if (constructor != null) {
        element = constructor;
      }
    }
    if (element instanceof Function) {
      Function function = (Function)element;
      if (settings.SHOW_FULL_SIGNATURES_IN_PARAMETER_INFO) {
        buffer.append(element.getName());
        buffer.append("(");
      }
      // A negative index is treated as the first parameter.
      int currentParameter = context.getCurrentParameterIndex();
      if (currentParameter < 0) {
        currentParameter = 0;
      }
      final Parameter[] parameters = function.getParameters();
      highlightRange =
        appendParameterInfo(context, buffer, highlightRange, currentParameter, Arrays.asList(parameters),
                            PhpParameterInfoHandler::getPresentation);

      if (settings.SHOW_FULL_SIGNATURES_IN_PARAMETER_INFO) {
        buffer.append(")");
        final PhpType returnType = function.getType();
        if (!returnType.isEmpty()) {
          // formatType uses the global type and may still append nothing, for example in dumb
          // mode.
          formatType(buffer, function);
        }
      }

      // Documentation is added only when the caret is on a declared parameter. Extra arguments
      // past the last parameter get none.
      if (currentParameter < parameters.length) {
        final PhpDocSource phpDocSource = PhpDocumentationProvider.getDocSourceFor(parameters[currentParameter], element);
        appendPhpDoc(buffer, phpDocSource, context);
      }
    }
    else if (element instanceof PhpClass) {
      buffer.append("no parameters");
    }
    else if (element instanceof Variable) {
    }
    text = buffer.toString();
    context.setupUIComponentPresentation(text, highlightRange.first, highlightRange.second, false, false,
                                         false, context.getDefaultParameterColor());
  }

  /**
   * Joins parameter presentations with ", " and returns the buffer offsets [start, end) of the
   * highlighted one. These offsets include any "name(" prefix already in the buffer. The
   * highlighted parameter is the current one, or a variadic last parameter once the index runs
   * past the end. For example, with ($a, ...$rest) and index 3, `...$rest` is highlighted. A
   * disabled component gets no highlight. An empty list writes "no parameters" and returns the
   * range unchanged.
   */
  public static <T> IntPair appendParameterInfo(@NotNull ParameterInfoUIContext context,
                                                StringBuilder buffer,
                                                IntPair highlightRange,
                                                int currentParameter,
                                                List<T> parameters,
                                                java.util.function.Function<T, String> presentation) {
    int numParams = parameters.size();
    if (numParams > 0) {
      for (int j = 0; j < numParams; j++) {
        T param = parameters.get(j);
        boolean highlight = context.isUIComponentEnabled() &&
                            (j == currentParameter ||
                             j == numParams - 1 && param instanceof Parameter &&
                             ((Parameter)param).isVariadic() && currentParameter >= numParams);
        if (highlight) {
          // The start is taken before appending and the end after, so the range covers exactly
          // this parameter's text.
          highlightRange = new IntPair(buffer.length(), highlightRange.second);
        }
        buffer.append(presentation.apply(param));
        if (highlight) {
          highlightRange = new IntPair(highlightRange.first, buffer.length());
        }
        if (j < numParams - 1) {
          buffer.append(", ");
        }
      }
    }
    else {
      buffer.append("no parameters");
    }
    return highlightRange;
  }

  @NotNull
  private static String getPresentation(final Parameter param) {
    final String parameterPresentation =
      PhpPresentationUtil.getParameterPresentation(param, PhpPresentationUtil.getParameterTypesStrings(param));
    return parameterPresentation;
  }

  /**
   * Works only with extended UI contexts and a known doc source. The description is trimmed to 200
   * characters and prefixed with a paragraph tag if it lacks one.
   */
  private static void appendPhpDoc(@NotNull StringBuilder buffer, @Nullable PhpDocSource source, @NotNull ParameterInfoUIContext context) {
    if (!(context instanceof ParameterInfoUIContextEx && source != null)) return;

    final String description = StringUtil.trimLog(source.getDescription(), 200);
    if (StringUtil.isNotEmpty(description)) {
      final String docString = description.startsWith("<p>") ? description : "<p>" + description;
      ((ParameterInfoUIContextEx)context).setEscapeFunction(s -> StringUtil.replace(s, DOC_TEXT_PLACEHOLDER, docString));
      // The replace substitutes every occurrence, so the buffer must not already hold the
      // placeholder.
      assert buffer.indexOf(DOC_TEXT_PLACEHOLDER) < 0 : buffer.toString();
      buffer.append(DOC_TEXT_PLACEHOLDER);
    }
  }

  private static void formatType(@NotNull final StringBuilder builder, @NotNull final PhpNamedElement e) {
    // Skipped in dumb mode, when the global type cannot be computed from indexes.
    if (DumbService.getInstance(e.getProject()).isDumb()) return;

    final PhpType phpType = e.getGlobalType();
    if (phpType.isEmpty()) return;

    builder.append(": ");
    builder.append(phpType.toStringRelativized("\\"));
  }

  @TestOnly
  public String getText() {
    return text;
  }
}
