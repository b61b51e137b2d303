/*
 * Registers four reference providers for PHP: callback references on PHP string elements,
 * references a PhpDoc element supplies itself, URL references in doc comments, and web references
 * in plain string literals. For a string, getReferencesByElement finds the enclosing function call
 * and the argument that holds the string, climbing through nested arrays. getCallbackReferences
 * then tries, in order, a two-entry array callback, class, member and function callback
 * parameters, and finally a class-name guess for short single-quoted strings. Web references come
 * from splitting the unescaped literal on whitespace and keeping tokens that look like URLs, with
 * ranges shifted into the literal's own text.
 */
package com.jetbrains.php.lang;

import com.intellij.openapi.paths.GlobalPathReferenceProvider;
import com.intellij.openapi.paths.WebReference;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.impl.source.resolve.reference.CommentsReferenceContributor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil.PhpCallbackInfoHolder;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil.PhpMemberCallbackInfoHolder;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil.PhpStaticCallback;
import com.jetbrains.php.lang.PhpCallbackReferenceBase.PhpClassMemberCallbackReference;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.intentions.strings.converters.PhpSprintfStringRepresentationConverter;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // PHP STRING elements get the callback provider with the extended class-name fallback switched
    // on.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement().withLanguage(PhpLanguage.INSTANCE).withElementType(PhpElementTypes.STRING), new CallbackReferenceProvider(true), PsiReferenceRegistrar.DEFAULT_PRIORITY);
    // PhpDoc elements other than PhpDocRef return their own references, registered at priority
    // -100 rather than the default used above.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PhpDocPsiElement.class).andNot(PlatformPatterns.psiElement(PhpDocRef.class)), new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        return element.getReferences();
      }
    }, -100.);
    // DOC_URL tokens reuse the platform's comment reference provider.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PhpDocTokenTypes.DOC_URL), CommentsReferenceContributor.COMMENTS_REFERENCE_PROVIDER_TYPE.getProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(StringLiteralExpression.class), new MyPhpWebReferenceInStringProvider());
  }

  private static class CallbackReferenceProvider extends PsiReferenceProvider {
    /**
     * A literal whose text length, quotes included, is 200 or more is never guessed as a class
     * name by the extended fallback.
     */
    private static final int MAX_CLASS_CALLBACK_LENGTH = 200;

    /**
     * When true, a string holding a backslash or an underscore may become a class reference when
     * no callback parameter matched. The only instance created here passes true.
     */
    private final boolean myIsExtended;

    CallbackReferenceProvider(boolean isExtended) {
      myIsExtended = isExtended;
    }

    /**
     * Finds the position by identity among the parent's PSI children: in foo('a', 'b') the second
     * literal gives 1. It returns -1 when there is no parent or no match.
     */
    public static int findParameterIndex(final @NotNull PsiElement parameter) {
      final PsiElement parent = parameter.getParent();
      if (parent != null) {
        final PsiElement[] parameters = parent.getChildren();
        for (int i = 0; i < parameters.length; ++i) {
          if (parameter == parameters[i]) {
            return i;
          }
        }
      }
      return -1;
    }

    /**
     * Returns the first kind of reference that applies, checked in a fixed order. A later check
     * runs only when every earlier one found nothing.
     */
    private PsiReference @NotNull [] getCallbackReferences(@Nullable FunctionReference functionRef,
                                                           @Nullable PsiElement parameter, @NotNull PsiElement element) {
      // A literal inside an array such as [$obj, 'm'] may be the method name of an array callable;
      // only the nearest array within the same statement is checked.
      if (element instanceof StringLiteralExpression) {
        final ArrayCreationExpression array = PhpPsiUtil.getParentByCondition(element, true,
                                                                              ArrayCreationExpression.INSTANCEOF,
                                                                              Statement.INSTANCEOF);
        final PhpClassMemberCallbackReference memberCallbackReference = getCallbackRefFromArray(array);

        // The array's reference sits on its second entry, so it is used only when that entry is
        // this very literal. For the class entry the checks go on.
        if (memberCallbackReference != null && memberCallbackReference.getElement() == element) {
          return new PsiReference[]{memberCallbackReference};
        }
      }

      if (functionRef != null && parameter != null) {
        final int paramIndex = findParameterIndex(parameter);
        if (paramIndex < 0) {
          return PsiReference.EMPTY_ARRAY;
        }

        // A class callback parameter becomes a class reference over the whole argument.
        if (PhpCallbackFunctionUtil.isClassCallbackFunction(functionRef, paramIndex)) {
          return new PsiReference[]{PhpCallbackReferenceBase.createClassReference(parameter, true)};
        }

        final boolean isMemberCallback = PhpCallbackFunctionUtil.isMethodCallbackFunction(functionRef, paramIndex);
        // The first two arguments of the call are paired as class and member. With fewer than two
        // there is nothing to pair, so no reference is returned even though the parameter matched.
        if (isMemberCallback || PhpCallbackFunctionUtil.isFieldCallbackFunction(functionRef, paramIndex)) {
          final PsiElement[] children = parameter.getParent().getChildren();
          final PsiReference[] references = children.length < 2 ? PsiReference.EMPTY_ARRAY : new PsiReference[]
            {PhpCallbackReferenceBase.createMemberReference(children[0], children[1], isMemberCallback)};
          return references;
        }

        if (PhpCallbackFunctionUtil.isFunctionCallbackFunction(functionRef, paramIndex)) {
          if (parameter instanceof StringLiteralExpression) {
            final StringLiteralExpression literal = (StringLiteralExpression)parameter;
            final PhpStaticCallback staticCallback = PhpCallbackFunctionUtil.createStaticCallback(literal);
            // A literal that createStaticCallback parses yields two references on the same
            // literal: one to the class it names and one to the static method.
            if (staticCallback != null) {
              final PhpStaticMethodClassCallbackReference classReference = new PhpStaticMethodClassCallbackReference(literal,
                                                                                                                     staticCallback.myClassName);
              final PhpStaticMethodCallbackReference methodCallReference = new PhpStaticMethodCallbackReference(literal, staticCallback);
              return new PsiReference[]{classReference, methodCallReference};
            }
          }

          // For a member callback, the element that is the callback element gets a member
          // reference; any other element, such as the class entry, gets a class reference on the
          // class element.
          final PhpCallbackInfoHolder callback = PhpCallbackFunctionUtil.createCallback(parameter, element);
          if (callback instanceof PhpMemberCallbackInfoHolder) {
            final PsiElement classElement = ((PhpMemberCallbackInfoHolder)callback).getClassElement();
            if (callback.getCallbackElement() == element) {
              return new PsiReference[]{PhpCallbackReferenceBase.createMemberReference(classElement,
                                                                                       callback.getCallbackElement(), true)};
            }
            else {
              return new PsiReference[]{PhpCallbackReferenceBase.createClassReference(classElement, true)};
            }
          }
          else if (callback != null) {
            // Any other non-null holder is a plain function callback.
            return new PsiReference[]{PhpCallbackReferenceBase.createFunctionReference(callback.getCallbackElement())};
          }
        }
      }

      if (myIsExtended) {
        // Fallback for short, non-heredoc, single-quoted literals only.
        if (element instanceof StringLiteralExpression &&
            element.getTextLength() < MAX_CLASS_CALLBACK_LENGTH &&
            !((StringLiteralExpression)element).isHeredoc() && ((StringLiteralExpression)element).isSingleQuote()) {
          // Skipped only when the literal is argument 1 of a call named class_alias. Any other
          // literal goes on, including one with no enclosing call.
          if (functionRef == null || parameter == null || findParameterIndex(parameter) != 1 ||
              !"class_alias".equals(functionRef.getName())) {
            final String callbackString = PhpCallbackFunctionUtil.getCallbackString(element);
            // 'Foo\Bar' or 'Foo_Bar' qualify, but 'Foo' alone does not; the reference is created
            // with false, unlike the class references above.
            if (callbackString != null && (callbackString.contains("\\") || callbackString.contains("_"))) {
              return new PsiReference[]{PhpCallbackReferenceBase.createClassReference(element, false)};
            }
          }
        }
      }

      return PsiReference.EMPTY_ARRAY;
    }

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // Nearest enclosing call, searched upward from the element and stopping at a statement
      // boundary.
      final FunctionReference functionReference = PhpPsiUtil.getParentByCondition(element, true,
                                                                                FunctionReference.INSTANCEOF,
                                                                                Statement.INSTANCEOF);
      final PsiElement selectedParameter = findImmediateParentParameter(element);
      // For variable callback functions the only candidate is a variable reference on the nearest
      // string literal at or above the element; a null result gives no references.
      if (functionReference != null && selectedParameter != null && PhpCallbackFunctionUtil.isVariableCallbackFunction(functionReference)) {
        final PsiReference ref = PhpCallbackReferenceBase.createVariableReference(
          PhpPsiUtil.getParentByCondition(element, false, StringLiteralExpression.INSTANCEOF));
        return ref != null ? new PsiReference[] {ref} : PsiReference.EMPTY_ARRAY;
      }

      return getCallbackReferences(functionReference, selectedParameter, element);
    }
  }

  @Nullable
  public static PhpClassMemberCallbackReference getCallbackRefFromArray(@Nullable ArrayCreationExpression array) {
    if (array == null) return null;
    List<PsiElement> children = ContainerUtil.map(ArrayCreationExpressionImpl.children(array).limit(3),
                                                  (c) -> c.getFirstPsiChild());
    if (children.size() == 2) {
      PhpTypedElement classRef = ObjectUtils.tryCast(children.get(0), PhpTypedElement.class);
      PsiElement methodName = children.get(1);
      // The first entry must carry a type and the second must be a string literal.
      if (classRef == null || (!(methodName instanceof StringLiteralExpression))) {
        return null;
      }
      PhpClassMemberCallbackReference callbackReference = new PhpClassMemberCallbackReference(classRef, methodName, true);
      // When the array is itself the callee, as in [$obj, 'm'](), the reference is returned
      // without resolving it.
      if (isArrayBasedFunctionCall(array)) {
        return callbackReference;
      } else {
        // Otherwise the reference is kept only if the first entry's type is exactly string or has
        // some type that isNotExtendablePrimitiveType rejects, and the member also resolves to at
        // least one target.
        PhpType classRefType = classRef.getGlobalType();
        boolean hasNonScalarType = classRefType.getTypes().stream().anyMatch(t -> !PhpType.isNotExtendablePrimitiveType(t));
        if ((PhpType.STRING.equals(classRefType) || hasNonScalarType) && callbackReference.multiResolve(false).length > 0) {
          return callbackReference;
        }
      }
    }
    return null;
  }

  /**
   * True when the array is the first PSI child of a function reference that is its parent.
   */
  private static boolean isArrayBasedFunctionCall(ArrayCreationExpression array) {
    return array != null &&
           array.getParent() instanceof FunctionReference &&
           ((FunctionReference)array.getParent()).getFirstPsiChild() == array;
  }

  @Nullable
  public static PsiElement findImmediateParentParameter(final @NotNull PsiElement originalElement) {
    PsiElement element = originalElement;
    while (element != null && isStringOrInArray(element) && !(element.getParent() instanceof ParameterList)) {
      element = element.getParent();
    }
    if (element != null && element.getParent() instanceof ParameterList) {
      return element;
    }
    return null;
  }

  /**
   * Only these node kinds may be passed through while climbing to the argument.
   */
  private static boolean isStringOrInArray(@NotNull PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      return true;
    }
    return PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE) || element instanceof ArrayCreationExpression || element instanceof ArrayHashElement;
  }

  private static class MyPhpWebReferenceInStringProvider extends PsiReferenceProvider {
    @Override
    public boolean acceptsTarget(@NotNull PsiElement target) {
      return false;
    }

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      PsiElement parent = element.getParent();
      // Only a literal that is not part of a concatenation, has a colon, is not a sprintf target
      // and has no interpolation is scanned.
      if (!(parent instanceof ConcatenationExpression) &&
          element.textContains(':') &&
          null == PhpSprintfStringRepresentationConverter.INSTANCE.getTargetElement(element) &&
          PhpPrimitiveTypeCheckByComparison.isStringWithoutInterpolations(element)) {
        // Escapes are resolved according to the quote style before URLs are searched for.
        String unescapedContent = PhpStringUtil
          .unescapeText(((StringLiteralExpression)element).getContents(), ((StringLiteralExpression)element).isSingleQuote());
        return collectWebReferences(element, unescapedContent);
      }
      return PsiReference.EMPTY_ARRAY;
    }

    private static PsiReference[] collectWebReferences(@NotNull PsiElement element, String unescapedContent) {
      int valueStartOffset = ((StringLiteralExpression)element).getValueRange().getStartOffset();
      int end = 0;
      Collection<PsiReference> references = new ArrayList<>();
      while (true) {
        int start = firstNonWhitespaceSymbol(end, unescapedContent);
        // Only whitespace is left, or the content is empty, so the references collected so far are
        // returned.
        if (start >= unescapedContent.length()) {
          return references.toArray(PsiReference.EMPTY_ARRAY);
        }
        end = lastNonWhitespaceSymbol(start, unescapedContent) + 1;

        String url = unescapedContent.substring(start, end);
        // A token is kept only if the platform treats it as a web URL and VfsUtil can build a URI
        // from it.
        if (GlobalPathReferenceProvider.isWebReferenceUrl(url) && VfsUtil.toUri(url) != null) {
          references.add(new WebReference(element, TextRange.create(start, end).shiftRight(valueStartOffset), url));
        }
      }
    }

    /**
     * Expects the character at i to be non-whitespace. It returns the last index of the
     * non-whitespace run starting there, or i itself when i is the last index.
     */
    private static int lastNonWhitespaceSymbol(int i, String content) {
      while (i < content.length() - 1 && !StringUtil.isWhiteSpace(content.charAt(i + 1))) {
        i++;
      }
      return i;
    }

    /**
     * Returns the first index at or after i that is not whitespace, or content.length() when there
     * is none.
     */
    private static int firstNonWhitespaceSymbol(int i, String content) {
      while (i < content.length() && StringUtil.isWhiteSpace(content.charAt(i))) {
        i++;
      }
      return i;
    }
  }
}
