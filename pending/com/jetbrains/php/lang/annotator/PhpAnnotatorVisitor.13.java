package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import org.jetbrains.annotations.NotNull;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  @NotNull
  private static final TokenSet ALLOWED_ENUM_CASES_EXPRESSIONS = TokenSet.andNot(PhpCodeValidationUtil.CONSTANT_SCALAR_EXPRESSIONS,
                                                                                 CONSTANTS);
  private final AnnotationHolder holder;
  // Element types whose contents must be compile-time constants
  private static final TokenSet COMPILE_TIME_CONSTANTS = TokenSet.create(PhpElementTypes.PARAMETER_DEFAULT_VALUE,
                                                                         PhpElementTypes.STATIC_STATEMENT,
                                                                         PhpElementTypes.CLASS_CONSTANTS,
                                                                         PhpElementTypes.CLASS_FIELDS);

  @Override
  public void visitPhpEnumCase(PhpEnumCase enumCase) {
    ASTNode nameNode = enumCase.getNameNode();
    highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
    checkClassConstantNamedClass(nameNode);

    PhpClass containingClass = enumCase.getContainingClass();
    // An enum case with no containing class is not reported here.
    if (containingClass != null && !containingClass.isEnum()) {
      createErrorAnnotation(holder, enumCase, PhpBundle.message("enum.case.should.be.located.only.inside.enum.classes"),
                            new PhpMakeClassEnumQuickFix(containingClass),
                            new PhpDeleteElementQuickFix(enumCase));
    }

    PhpExpression enumCaseExpression = enumCase.getExpression();
    if (enumCaseExpression != null) {
      // Constant checks run first; references and backing type are only inspected once the value
      // is known to be a valid constant expression.
      if (!PhpCodeValidationUtil.checkStaticAllowedExpression(enumCaseExpression, ALLOWED_ENUM_CASES_EXPRESSIONS)) {
        createErrorAnnotation(holder, enumCaseExpression, PhpBundle.message("enum.case.value.must.be.constant"));
      }
      else {
        highlightEnumCaseReferences(enumCaseExpression);

        PhpType expressionType = enumCaseExpression.getGlobalType();
        if (!isExpressionTypeIsSuitableForBackedEnum(expressionType)) {
          createErrorAnnotation(holder, enumCaseExpression,
                                PhpBundle.message("enum.backing.type.must.be.int.or.string.0.given", expressionType));
        }
      }
    }

    // One fix instance is shared by every redundant identifier of this case.
    PhpAnnotatorVisitor.PhpSplitIdentifiersToEnumCasesQuickFix fix = new PhpSplitIdentifiersToEnumCasesQuickFix(enumCase);
    processRedundantEnumCaseNameIdentifiers(enumCase,
                                            identifier -> createErrorAnnotation(holder, identifier,
                                                                                PhpBundle.message("multiple.enum.identifiers.should.be.stated.in.different.cases"),
                                                                                fix));
  }

  private void highlightEnumCaseReferences(PhpExpression enumCaseExpression) {
    for (ClassConstantReference reference : PhpPsiUtil.findChildrenNonStrict(enumCaseExpression, ClassConstantReference.class)) {
      Collection<PhpClassMember> resolvedMembers = reference.multiResolveStrict(PhpClassMember.class);
      // The check requires a non-empty result, so unresolved references are not reported. It flags
      // only when every target is an enum case, so a mixed resolve stays silent.
      if (!resolvedMembers.isEmpty() && ContainerUtil.all(resolvedMembers, PhpEnumCase.class::isInstance)) {
        createErrorAnnotation(holder, reference, PhpBundle.message("enum.value.cannot.referer.to.enum.cases"));
      }
    }
  }

  private static void processRedundantEnumCaseNameIdentifiers(PhpEnumCase enumCase, Consumer<PsiElement> consumer) {
    PsiElement identifier = enumCase.getNameIdentifier();
    // Loops until no further IDENTIFIER sibling follows; the assignment inside the condition
    // advances the cursor, so every identifier after the first name is reported, one per call to
    // the consumer. A case with a single name reports nothing.
    while (identifier != null &&
           (identifier = PhpPsiUtil.getNextSiblingByCondition(identifier, given -> PhpPsiUtil.isOfType(given, PhpTokenTypes.IDENTIFIER))) !=
           null) {
      consumer.accept(identifier);
    }
  }

  private void checkConditionToBodySeparator(@NotNull final PhpMatchExpression matchExpression) {
    // The match expression is cast to its implementation to reach all arms, including ones the
    // interface may not expose.
    for (PhpMatchArm arm : ((PhpMatchExpressionImpl)matchExpression).getAllMatchArms()) {
      SyntaxTraverser.psiApi().children(arm)
        .filter(given -> PhpPsiUtil.isOfType(given, PhpTokenTypes.opCOLON))
        .forEach(opColon -> createErrorAnnotation(holder, opColon, PhpBundle.message("invalid.condition.to.body.separator.should.be.used"),
                                                  new PhpReplaceWithOpHashFix(opColon)));
    }
  }

  private void checkMatchArgumentIsHandled(@NotNull final PhpMatchExpression matchExpression) {
    PhpExpression argument = matchExpression.getArgument();
    // A default arm handles every value, and a missing argument has no type to check.
    if (argument == null || matchExpression.getDefaultMatchArm() != null) return;

    Project project = matchExpression.getProject();
    PhpType argumentType = argument.getGlobalType();
    // A type that is empty, unknown or may be mixed cannot be proven unhandled, so no error is
    // raised to avoid false positives.
    if (argumentType.isEmpty() || PhpType.intersects(argumentType, PhpType.MIXED) || argumentType.hasUnknown()) return;

    PhpType cumulativeConditionsType = new PhpType();
    for (PhpExpression condition : PhpMatchExpressionImpl.getAllConditions(matchExpression)) {
      cumulativeConditionsType.add(condition.getType());
    }

    // The argument type must be covered by the union of all condition types. For example, an
    // argument of int|string with only int conditions is not compatible and gets flagged.
    if (!PhpStrictTypeCheckingInspection.isTypeCompatible(argumentType, cumulativeConditionsType.global(project))) {
      createErrorAnnotation(holder, argument, PhpBundle.message("annotator.unhandled.match.argument"),
                            new PhpAddDefaultMatchArmQuickFix(argument));
    }
  }

  private void checkDefaultArms(@NotNull final PhpMatchExpression matchExpression) {
    List<PhpDefaultMatchArm> defaultArms = PhpPsiUtil.getChildren(matchExpression, PhpDefaultMatchArm.class::isInstance);
    for (PhpDefaultMatchArm defaultArm : defaultArms) {
      List<PsiElement> defaultKeywords = ContainerUtil.map(defaultArm.getNode().getChildren(TokenSet.create(PhpTokenTypes.kwDEFAULT)),
                                                           ASTNode::getPsi);
      PsiElement firstDefaultKeyword = ContainerUtil.getFirstItem(defaultKeywords);
      // An arm with no default keyword has nothing to anchor errors to, so it is skipped.
      if (firstDefaultKeyword == null) continue;

      // Any extra condition or repeated default keyword in a default arm is flagged; only the
      // first default keyword is kept.
      for (PsiElement condition: ContainerUtil.concat(defaultArm.getConditions(), defaultKeywords)) {
        if (condition != firstDefaultKeyword) {
          createErrorAnnotation(holder, condition, PhpBundle.message("annotator.only.default.condition.allowed"),
                                new PhpDeleteElementQuickFix(condition, PhpTokenTypes.opCOMMA));
        }
      }

      // Every default arm is flagged when there is more than one, so each duplicate offers its own
      // removal.
      if (defaultArms.size() > 1) {
        createErrorAnnotation(holder, firstDefaultKeyword, PhpBundle.message("annotator.duplicate.default.match.condition"),
                              new PhpDeleteElementQuickFix(defaultArm, PhpBundle.message("quickfix.remove.default.arm"), PhpTokenTypes.opCOMMA));
      }
    }
  }

  @Override
  public void visitPhpAttributesList(PhpAttributesList attributesList) {
    // Only the opening and closing tokens of the list get attribute highlighting, not its
    // contents.
    highlightInfo(attributesList.getFirstChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    highlightInfo(attributesList.getLastChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    if (PhpPsiUtil.isOfType(attributesList.getParent(), PhpElementTypes.CONSTANTS)) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attributes.are.inapplicable.for.constants"),
                            new PhpDeleteElementQuickFix(attributesList));
    }

    // Whitespace, comments and other attribute lists are skipped, so an attribute list preceded
    // only by those still counts as the first child.
    boolean hasPrevVisibleSiblings =
      PhpPsiUtil.getPrevSibling(attributesList, PsiWhiteSpace.class::isInstance,
                                PsiComment.class::isInstance,
                                PhpAttributesList.class::isInstance) != null;
    if (hasPrevVisibleSiblings) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attribute.must.be.first.child.of.parent.element"),
                            new PhpMoveAttributeToStartOfElementQuickFix(attributesList));
    }
  }

  @Override
  public void visitPhpAttribute(PhpAttribute attribute) {
    final PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
    final PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
    TextRange attributeTextRange = attribute.getTextRange();

    // With both parentheses present, only the name part and anything after the closing parenthesis
    // are highlighted, leaving the arguments with their own colors.
    if (lParen != null && rParen != null) {
      highlightInfo(TextRange.create(attributeTextRange.getStartOffset(), lParen.getTextRange().getStartOffset()),
                    PhpHighlightingData.ATTRIBUTE);
      highlightInfo(TextRange.create(rParen.getTextRange().getEndOffset(), attributeTextRange.getEndOffset()),
                    PhpHighlightingData.ATTRIBUTE);
    }
    else {
      highlightInfo(attributeTextRange, PhpHighlightingData.ATTRIBUTE);
    }

    final ParameterList list = attribute.getParameterList();
    for (PsiElement child = list != null ? list.getFirstChild() : null; child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.unpacking.in.attribute.argument.list"));
      }
    }

    for (PsiElement parameter : attribute.getParameters()) {
      // Unpacking arguments are excluded here because the variadic loop above already reports
      // them.
      if (!PhpCodeValidationUtil.isAllowedAsConstantValue(parameter) && !PhpPsiUtil.isArgumentUnpacking(parameter)) {
        createErrorAnnotation(holder, parameter, PhpBundle.message("constant.expression.contains.invalid.operations"));
      }
    }
  }

  @Override
  public void visitPhpCase(PhpCase phpCase) {
    final List<PsiElement> expressions = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);
    // A case with a single expression is valid, so nothing is reported.
    if (expressions.size() <= 1) {
      return;
    }

    // The error range starts at the separator before the second expression and runs to the end of
    // the last one, so the first expression stays unmarked.
    final PsiElement prevComma = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expressions.get(1), true);
    // Without a preceding token there is no range start, so no error is reported.
    if (prevComma == null) {
      return;
    }

    final TextRange multipleExpressionsRange = TextRange
      .create(prevComma.getTextRange().getStartOffset(), ContainerUtil.getLastItem(expressions).getTextRange().getEndOffset());
    createErrorAnnotation(holder,
                          multipleExpressionsRange,
                          PhpBundle.message("invalid.syntax.for.multiple.case.expressions"),
                          PhpSplitIntoSeparateCasesQuickFix.INSTANCE);
  }

  private static void removeBrackets(@NotNull ClassReference classReference) {
    PsiElement sibling;
    // Deletes trailing bracket tokens one at a time; the next sibling is re-read after each delete
    // because deletion shifts which element follows the reference.
    while (PhpPsiUtil.isOfType(sibling = classReference.getNextSibling(), PhpTokenTypes.tsBRACKETS)) {
      sibling.delete();
    }
  }

  private static void replaceMultiAssignmentElement(@NotNull Project project, @NotNull PsiElement element, PsiElement lParen,
                                                    PsiElement rParen, String format) {
    // Without both parentheses there is no inner text to carry over, so the element is left
    // unchanged.
    if (lParen == null || rParen == null) return;
    // Offsets are taken relative to the element's own start, so the substring is the text strictly
    // between the parentheses, excluding both of them.
    String elementsText = element.getText().substring(lParen.getTextRangeInParent().getEndOffset(),
                                                      rParen.getTextRangeInParent().getStartOffset());
    String arrayText = String.format(format, elementsText);
    MultiassignmentExpression multiAssignment =
      PhpPsiElementFactory.createPhpPsiFromText(project, MultiassignmentExpression.class,
                                                String.format("list(%s) = $a;", arrayText));
    element.replace(multiAssignment.getFirstPsiChild());
  }
}
