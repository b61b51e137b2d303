package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpExchangeExtendsImplementsQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;
  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  public static boolean isReadonlyKeyword(@NotNull Project project, @NotNull ASTNode node) {
    return PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project) &&
           FieldImpl.isReadonlyKeyword(node);
  }

  private void checkClassRefsOfAppropriateType(PhpClass clazz, boolean expectingInterfaces, @NotNull List<ClassReference> referenceElements) {
    for (ClassReference classRef : referenceElements) {
      PsiElement element = classRef.resolve();
      // References that do not resolve to a class are skipped. Only a class and interface mix-up
      // is reported, and the quick fix swaps the clause.
      if (element instanceof PhpClass && ((PhpClass)element).isInterface() != expectingInterfaces) {
        createErrorAnnotation(holder, classRef,
                              PhpBundle.message(expectingInterfaces ? "php.annotator.expecting.interface" : "php.annotator.expecting.class"),
                              new PhpExchangeExtendsImplementsQuickFix(clazz, classRef));
      }
    }
  }

  @Override
  public void visitPhpYield(PhpYield element) {
    super.visitPhpYield(element);
    LeafPsiElement from = PhpYieldImpl.getFrom(element);
    if (from != null) {
      highlightInfo(from.getNode(), PhpHighlightingData.KEYWORD);
    }
    // If there is no enclosing function, yield is invalid. "yield from" is also invalid inside a
    // function that returns by reference.
    Function function = PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
    if (function == null) {
      createErrorAnnotation(holder, element, PhpBundle.message("the.yield.expression.can.only.be.used.inside.a.function"));
    }
    else if (function.isReturningByReference() && from != null) {
      createErrorAnnotation(holder, from, PhpBundle.message("cannot.use.yield.from.inside.a.by.reference.generator"));
    }
  }

  private void checkCorrectReturnGeneratorType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    // A zero-length type declaration is treated as no declaration, so no error is raised.
    if (returnType != null && returnType.getTextLength() != 0) {
      PhpType declaredType = function.getDeclaredType().global(function.getProject());
      // The type is accepted if it intersects the generator types or is judged to probably be a
      // generator. Only types that match neither check are reported.
      if (!PhpType.intersects(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE, declaredType) &&
          !PhpInconsistentReturnPointsInspection.isProbablyGenerator(declaredType)) {
        String type = declaredType.toStringRelativized(function.getNamespaceName());
        createErrorAnnotation(holder, returnType,
                              PhpBundle.message("inspection.message.generators.may.only.declare.return.type.generator.iterator.or.traversable.or.iterable.permitted",
                                                type));
      }
    }
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    super.visitPhpStatement(statement);
    if (statement instanceof Declare) {
      if (DeclareImpl.getStrictTypesDirective((Declare)statement) != null) {
        if (!allowedPlaceForStrictTypesDeclareStatement(statement)) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.first.statement"));
        }
        else if (statement.getLastChild() instanceof GroupStatement) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.block.mode"));
        }

        PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue((Declare)statement);
        // The value is compared as text, so only the literal tokens 1 and 0 pass. Spellings such
        // as "01" or "true" are reported, and both replacements are offered.
        if (value != null && !"1".equals(value.getText()) && !"0".equals(value.getText())) {
          createErrorAnnotation(holder, value, PhpBundle.message("strict.types.declaration.must.have.0.or.1.as.its.value"),
                                new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 0),
                                new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 1));
        }
      }

      checkSupportedDirectiveNames(statement);
    }
  }

  private void checkSupportedDirectiveNames(Statement statement) {
    for (PsiElement directive : DeclareImpl.getDirectivesNames((Declare)statement)) {
      String directiveName = directive.getText();
      // Directive names are matched in lower case, so "STRICT_TYPES" and "strict_types" are
      // treated alike.
      if (!PhpKeywordsCompletionContributor.ALL_DIRECTIVES.contains(StringUtil.toLowerCase(directiveName))) {
        createErrorAnnotation(holder, directive, PhpBundle.message("unsupported.declare.0", directiveName),
                              PhpChangeToSupportDirectiveQuickFix.getFixes(directive));
      }
    }
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    super.visitPhpForeach(foreach);
    Variable key = foreach.getKey();
    checkIsVariableAssignable(key);
    checkIsVariableAssignable(((ForeachImpl)foreach).getValueExpression());

    // A & before the key makes it a reference. The error spans from the & to the end of the key,
    // and the fix deletes only the & sign.
    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(key, true);
    if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND)) {
      holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.key.element.cannot.be.reference"))
        .range(TextRange.create(prevSibling.getTextRange().getStartOffset(), key.getTextRange().getEndOffset()))
        .withFix(new PhpDeleteElementQuickFix(prevSibling, PhpBundle.message("remove.pass.by.ref.sign")))
        .create();
    }
  }

  /**
   * The directive is accepted only when the file part starts with the opening tag, with an
   * optional shebang before it, and the sibling found after that tag is this very declare.
   */
  public static boolean allowedPlaceForStrictTypesDeclareStatement(PsiElement place) {
    PsiElement phpOpeningTag = place.getParent().getFirstChild();
    if (isShebang(phpOpeningTag)) {
      phpOpeningTag = phpOpeningTag.getNextSibling();
    }
    PsiElement declare = PhpPsiUtil.getNextSibling(phpOpeningTag, Conditions.not(Statement.INSTANCEOF));

    return PhpPsiUtil.isOfType(phpOpeningTag, PhpTokenTypes.PHP_OPENING_TAG) && place == declare;
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    super.visitPhpUnset(unsetStatement);
    for (PhpPsiElement argument : unsetStatement.getArguments()) {
      // Static properties get their own message. Every other argument must be something that can
      // be assigned.
      if (argument instanceof FieldReference && ((FieldReference)argument).isStatic()) {
        createErrorAnnotation(holder, argument, PhpBundle.message("static.property.cannot.be.unset"));
      }
      else {
        checkIsVariableAssignable(argument);
      }
    }
  }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    super.visitPhpDocType(type);
    PsiElement declaredTypeNode = getDeclaredTypeNode(type);
    highlightPhpDocType(declaredTypeNode);
  }

  private void highlightPhpDocType(@Nullable PsiElement declaredTypeNode) {
    if (declaredTypeNode == null) return;
    highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
    // Asterisks inside an attribute list on a continued line are direct children of that list, not
    // of the type node, so the list is scanned as well.
    highlightAsterisks(PhpPsiUtil.getChildOfType(declaredTypeNode, PhpDocElementTypes.phpDocAttributeList));
    highlightAsterisks(declaredTypeNode);
  }

  private void highlightAsterisks(@Nullable PsiElement element) {
    if (element == null) return;
    PsiElement child = element.getFirstChild();
    // Each leading asterisk that is a direct child gets comment colouring, overriding the
    // identifier colour applied to the whole type.
    while ((child = getNextLeadingAsterisk(child)) != null) {
      highlightInfo(child.getNode(), PhpHighlightingData.DOC_COMMENT);
    }
  }

  @Nullable
  private static PsiElement getNextLeadingAsterisk(PsiElement child) {
    return PhpPsiUtil.getNextSiblingByCondition(child, e -> PhpPsiUtil.isOfType(e, PhpDocTokenTypes.DOC_LEADING_ASTERISK));
  }

  @Override
  public void visitPhpDocTag(PhpDocTag tag) {
    super.visitPhpDocTag(tag);

    highlightDocTagNamePart(tag);

    String name = tag.getName();

    PhpDocVariable var = PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
    // A tag that has a variable gets only that variable highlighted. Its refs and nested types are
    // not processed.
    if (var != null) {
      // The tag name is compared ignoring case, so "@PARAM" is highlighted as a parameter.
      highlightInfo(var.getNode(), "@param".equalsIgnoreCase(name) ? PhpHighlightingData.DOC_PARAMETER : PhpHighlightingData.DOC_VAR);
      return;
    }
    PhpDocRef[] refs = PsiTreeUtil.getChildrenOfType(tag, PhpDocRef.class);
    if (refs != null) {
      for (final PhpDocRef ref : refs) {
        highlightInfo(ref.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
      }
    }
    if (tag instanceof PhpDocMethodTag) {
      for (PsiElement docMethodType : SyntaxTraverser.psiTraverser(tag)
        .filter(element -> element instanceof PhpDocType)) {
        highlightPhpDocType(docMethodType);
      }
    }
  }

  private void highlightDocTagNamePart(PhpDocTag tag) {
    // In a @method tag the "@" is lexed as the silence operator followed by the identifier
    // "method", so the two tokens are joined into a single range for tag highlighting.
    if (tag instanceof PhpDocMethodTag) {
      PsiElement firstChild = tag.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.opSILENCE)) {
        PsiElement nextSibling = firstChild.getNextSibling();
        if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.IDENTIFIER) && nextSibling.textMatches("method")) {
          highlightInfo(TextRange.create(firstChild.getTextRange().getStartOffset(), nextSibling.getTextRange().getEndOffset()), PhpHighlightingData.DOC_TAG);
        }
      }
    }
  }

  @Override
  public void visitPhpElement(PhpPsiElement element) {
    // An element directly after a namespace, or directly before one, is global code mixed with
    // namespaces. Declare and HTML elements are allowed before a namespace, but not after one.
    if (!(element instanceof PhpNamespace) && !(element instanceof PhpDocComment) &&
        (element.getPrevPsiSibling() instanceof PhpNamespace ||
         (!PhpPsiUtil.isOfType(element, PhpElementTypes.DECLARE, PhpElementTypes.HTML) &&
          element.getNextPsiSibling() instanceof PhpNamespace))) {
      createErrorAnnotation(holder, element, PhpBundle.message("global.code.should.be.enclosed.in.global.namespace.declaration"));
    }

    if (element instanceof PhpDocMethod) {
      highlightInfo(((PhpDocMethod)element).getNameNode(), PhpHighlightingData.DOC_METHOD_IDENTIFIER);
    }
    if (element instanceof PhpDocProperty) {
      highlightInfo(((PhpDocProperty)element).getNameNode(), PhpHighlightingData.DOC_PROPERTY_IDENTIFIER);
    }

    // A doc comment owned by a class triggers the duplicate checks for its @method and @property
    // tags. Elements whose doc comment has no class owner stop here.
    if (element instanceof PhpDocComment) {
      PhpClass clazz = ObjectUtils.tryCast(((PhpDocComment)element).getOwner(), PhpClass.class);
      if (clazz == null) return;
      markDuplicateMethods(clazz, true);
      markDuplicateFields(clazz, true);
    }

    // Only the first of a run of HTML elements is checked, so a run produces one error. A shebang
    // is allowed before a namespace.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML) &&
        PhpPsiUtil.getPrevSiblingByCondition(element, candidate -> !PhpPsiUtil.isOfType(candidate, PhpElementTypes.HTML)) == null) {
      PsiElement parent = element.getParent();
      if (parent instanceof GroupStatement && parent.getParent() instanceof PhpFile &&
          !isShebang(element) &&
          PhpPsiUtil.getNextSiblingByCondition(element, PhpNamespace.INSTANCEOF) != null) {
        createErrorAnnotation(holder, element, PhpBundle.message("no.content.allowed.before.namespace.declaration"));
      }
    }
  }

  @Override
  public void visitPhpClassFieldsList(PhpClassFieldsList classFieldsList) {
    // The modifiers are checked once for the whole list, using its first field. An empty list or a
    // list without modifiers is skipped.
    Field field = ContainerUtil.getFirstItem(classFieldsList.getFields());
    if (field == null) {
      return;
    }
    PhpModifierList modifierList = classFieldsList.getModifierList();
    if (modifierList == null) {
      return;
    }
    checkMemberModifiers(field, modifierList, holder);

    PhpClass containingClass = field.getContainingClass();
    // Constant lists are allowed in enums; any other field list in an enum is a property and is
    // reported.
    if (!(classFieldsList instanceof PhpClassConstantsListImpl) && containingClass != null && containingClass.isEnum()) {
      createErrorAnnotation(holder, classFieldsList, PhpBundle.message("enums.may.not.include.properties"), new PhpDeleteElementQuickFix(classFieldsList));
    }
  }


  private void markDuplicateMethods(PhpClass clazz, final boolean docMethods) {
    PhpClassHierarchyUtils.processMethods(clazz, clazz, new PhpClassHierarchyUtils.HierarchyMethodProcessor() {
      final Set<String> methodNames = new THashSet<>();

      @Override
      public boolean process(Method method, PhpClass subClass, PhpClass baseClass) {
        String name = StringUtil.toLowerCase(method.getName());
        if (!StringUtil.isEmpty(name)) {
          // add() must run before the kind check, so the name is recorded even when this duplicate
          // is of the other kind and goes unreported.
          if (!methodNames.add(name) && (docMethods == method instanceof PhpDocMethod)) {
            createErrorAnnotation(holder, method.getNameIdentifier(), PhpBundle.message("method.with.same.name.already.defined.in.this.class"));
          }
        }
        // Returning true continues the walk so that every duplicate is found, not just the first.
        return true;
      }
    }, true, false);
  }

  /**
   * Returns true only for a leading "#!" text run that ends its line and is directly followed by a
   * PHP outer element. An HTML element is first mapped to the token at the same offset in the HTML
   * view, because the "#!" text lives there.
   */
  public static boolean isShebang(@NotNull PsiElement element) {
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      PsiFile phpFile = element.getContainingFile();
      if (phpFile != null) {
        PsiFile htmlFile = phpFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
        if (htmlFile != null) {
          element = htmlFile.findElementAt(element.getTextOffset());
        }
      }
    }

    if (PhpPsiUtil.isOfType(element, XmlTokenType.XML_DATA_CHARACTERS) && element.getText().startsWith("#!")) {
      PsiElement next = element.getNextSibling();
      // Walk over data and whitespace until the first whitespace containing a line break, so a
      // shebang spread over several text tokens is still handled.
      while (next instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(next, XmlTokenType.XML_DATA_CHARACTERS)) {
        if (next instanceof PsiWhiteSpace) {
          String text = next.getText();
          int lineBreak = text.indexOf('\n');
          if (lineBreak != -1) {
            // The line break is the last character of this whitespace, so step past it. The
            // element checked is then the one that follows the shebang line.
            if (lineBreak == text.length() - 1) {
              next = next.getNextSibling();
            }
            break;
          }
        }
        next = next.getNextSibling();
      }
      // The shebang line was the last child of its parent, so look at the parent's next sibling
      // instead.
      if (next == null) {
        next = element.getParent().getNextSibling();
      }
      if (PhpPsiUtil.isOfType(next, PhpElementTypes.PHP_OUTER_TYPE)) {
        return true;
      }
    }
    return false;
  }


  private void highlightInfo(@Nullable ASTNode node, TextAttributesKey textAttributeKey) {
    if (node == null) return;
    highlightInfo(node.getTextRange(), textAttributeKey);
  }

  private void highlightInfo(@NotNull TextRange range, TextAttributesKey textAttributeKey) {
    // In unit-test mode the annotation carries the attribute key's external name as its message,
    // so tests can see which highlighting was applied. Otherwise the annotation is silent and only
    // sets the colour.
    @NlsSafe String name = textAttributeKey.getExternalName();
    AnnotationBuilder builder =
      isUnitTestMode ? holder.newAnnotation(HighlightSeverity.INFORMATION, name) :
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION);
    builder.range(range).textAttributes(textAttributeKey).create();
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    super.visitPhpMatchExpression(matchExpression);
    // The first child of a match expression is the "match" keyword.
    highlightInfo(matchExpression.getFirstChild().getNode(), PhpHighlightingData.KEYWORD);
    checkConditionToBodySeparator(matchExpression);
    checkDefaultArms(matchExpression);
    checkMatchArgumentIsHandled(matchExpression);
  }
}
