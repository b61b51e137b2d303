/*
 * Helpers for editing PHP PSI trees in place: inserting statements, class members and doc
 * comments, rewriting or removing namespace qualifiers and use imports, negating or parenthesizing
 * expressions, and deleting list items together with their separators. Each edit builds new
 * elements by parsing text through PhpPsiElementFactory and then replaces or adds them with the
 * PSI tree calls. The namespace path starts at replaceNamespaceReference, passes to
 * replaceNamespaceReferenceForUse inside use lists, and ends in updateSingleReference,
 * replaceReference or a fresh import plus deleteUseOrUseList. Doc comment insertion ends in
 * reformatDocComment, which must commit a PSI-blocked document before it can look up the new
 * comment by offset.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.MemberOrderService;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.autoImport.PhpAutoImportConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassUsageInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless holder of static editing helpers; the private constructor keeps it from being
 * instantiated.
 */
public final class PhpCodeEditUtil {
  private PhpCodeEditUtil() {
  }

  /**
   * Inserts statement just before the statement that holds point and returns the inserted copy.
   * The anchor is the nearest enclosing Statement, point itself included. A case clause is skipped
   * in favour of the statement around it. When the anchor is a braced group, the anchor becomes
   * the group's direct child that holds point.
   */
  @NotNull
  public static Statement putStatementBefore(@NotNull PsiElement point, @NotNull Statement statement) {
    PsiElement anchor = PsiTreeUtil.getParentOfType(point, Statement.class, false);
    if (anchor instanceof PhpCase) {
      anchor = PsiTreeUtil.getParentOfType(anchor, Statement.class, true);
    }

    if (anchor instanceof GroupStatement) {
      anchor = findChildAncestor(anchor, point);
    }
    assert anchor != null;

    // A statement whose parent is a non-group statement (such as an unbraced loop or if body) has
    // no block to receive a sibling, so it is wrapped in braces first.
    PsiElement parent = anchor.getParent();
    if (parent instanceof Statement && !(parent instanceof GroupStatement)) {
      // The copy is taken before replace, because replace swaps the anchor out of the tree.
      PsiElement anchorStatementCopy = anchor.copy();

      Project project = point.getProject();
      // The braces come from the GroupStatement parsed out of "if(true){}"; the copied statement
      // is placed after its first child so it lands inside the braces, and it becomes the new
      // anchor.
      GroupStatement groupStatement = (GroupStatement)anchor.replace(PhpPsiElementFactory.createFromText(project, GroupStatement.class, "if(true){}"));
      anchor = groupStatement.addAfter(anchorStatementCopy, groupStatement.getFirstChild());
    }

    return (Statement)anchor.getParent().addBefore(statement, anchor);
  }

  /**
   * Returns the direct child of outerElement that contains innerElement, or innerElement itself.
   * The caller must ensure outerElement is a strict ancestor; otherwise the asserts fire, or null
   * comes back when assertions are off.
   */
  @NotNull
  private static PsiElement findChildAncestor(@NotNull PsiElement outerElement, @NotNull PsiElement innerElement) {
    assert PsiTreeUtil.isAncestor(outerElement, innerElement, true);

    for (PsiElement curElement = outerElement.getFirstChild(); curElement != null; curElement = curElement.getNextSibling()) {
      if (PsiTreeUtil.isAncestor(curElement, innerElement, false)) return curElement;
    }
    assert false;
    return null;
  }

  /**
   * Builds a fresh, detached parenthesized copy by parsing "(" + text + ")"; expression itself is
   * left untouched.
   */
  @NotNull
  public static ParenthesizedExpression parenthesize(@NotNull PsiElement expression) {
    Project project = expression.getProject();
    String newText = "(" + expression.getText() + ")";
    return PhpPsiElementFactory.createPhpPsiFromText(project, ParenthesizedExpression.class, newText);
  }

  /**
   * Builds a detached "!" expression from text. References and parenthesized expressions are
   * prefixed as they are; anything else is wrapped first, so $a becomes !$a while $a && $b becomes
   * !($a && $b), which keeps ! from binding only to the left operand.
   */
  @NotNull
  public static UnaryExpression negate(@NotNull PhpExpression expression) {
    String expressionText = expression.getText();
    boolean dontNeedParensForNegation = expression instanceof PhpReference || expression instanceof ParenthesizedExpression;
    String parenthesizedIfNeededExpression = dontNeedParensForNegation ? expressionText : "(" + expressionText + ")";

    return PhpPsiElementFactory.createPhpPsiFromText(expression.getProject(), UnaryExpression.class, "!" + parenthesizedIfNeededExpression);
  }

  /**
   * Decides whether elementToReplace needs parentheses once it stands where elementToBeReplaced
   * was. It can only answer true when the old parent is an expression and the replacement is not
   * already parenthesized.
   */
  public static boolean needToParenthesizeWhenReplace(@NotNull PsiElement elementToBeReplaced, @NotNull PsiElement elementToReplace) {
    PsiElement parent = elementToBeReplaced.getParent();
    if (parent instanceof PhpExpression && !(elementToReplace instanceof ParenthesizedExpression)) {
      if (elementToReplace instanceof UnaryExpression || elementToReplace instanceof TernaryExpression) {
        return true;
      }

      if (elementToReplace instanceof NewExpression && parent instanceof MemberReference) { // a new expression used as a member access target needs parentheses
        return true;
      }

      // Compound assignments map to their plain operator, so += is compared as +.
      IElementType parentOperationType = getOperationType(parent);
      IElementType elementToReplaceOperationType = getOperationType(elementToReplace);

      // When both sides are operators, parentheses are skipped only for the same associative
      // operator. A * operand placed under a + parent gives two different types and returns true.
      if (parentOperationType != null && elementToReplaceOperationType != null) {
        return parentOperationType != elementToReplaceOperationType ||
               !PhpCodeInsightUtil.tsASSOCIATIVE_OPS.contains(parentOperationType);
      }

      // Any remaining operand of a unary parent needs parentheses unless it is assignable.
      if (parent instanceof UnaryExpression && !PhpAnnotatorVisitor.isAssignable(elementToReplace)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the operator of a binary or compound-assignment expression, or null for any other
   * element.
   */
  @Nullable
  private static IElementType getOperationType(@NotNull PsiElement expression) {
    if (expression instanceof BinaryExpression) {
      return ((BinaryExpression)expression).getOperationType();
    }

    if (expression instanceof SelfAssignmentExpression) {
      return convertAssigmentOperations(((SelfAssignmentExpression)expression).getOperationType());
    }

    return null;
  }

  /**
   * Maps each compound assignment token to its binary operator, so opCONCAT_ASGN gives opCONCAT.
   * Any other token, including null, is returned unchanged.
   */
  @Nullable
  public static IElementType convertAssigmentOperations(@Nullable IElementType operationType) {
    if (PhpTokenTypes.opPLUS_ASGN == operationType) return PhpTokenTypes.opPLUS;
    if (PhpTokenTypes.opMINUS_ASGN == operationType) return PhpTokenTypes.opMINUS;
    if (PhpTokenTypes.opMUL_ASGN == operationType) return PhpTokenTypes.opMUL;
    if (PhpTokenTypes.opDIV_ASGN == operationType) return PhpTokenTypes.opDIV;
    if (PhpTokenTypes.opREM_ASGN == operationType) return PhpTokenTypes.opREM;
    if (PhpTokenTypes.opSHIFT_RIGHT_ASGN == operationType) return PhpTokenTypes.opSHIFT_RIGHT;
    if (PhpTokenTypes.opSHIFT_LEFT_ASGN == operationType) return PhpTokenTypes.opSHIFT_LEFT;
    if (PhpTokenTypes.opBIT_AND_ASGN == operationType) return PhpTokenTypes.opBIT_AND;
    if (PhpTokenTypes.opBIT_OR_ASGN == operationType) return PhpTokenTypes.opBIT_OR;
    if (PhpTokenTypes.opBIT_XOR_ASGN == operationType) return PhpTokenTypes.opBIT_XOR;
    if (PhpTokenTypes.opCONCAT_ASGN == operationType) return PhpTokenTypes.opCONCAT;
    if (PhpTokenTypes.opEXP_ASGN == operationType) return PhpTokenTypes.opEXP;
    if (PhpTokenTypes.opCOALESCE_ASGN == operationType) return PhpTokenTypes.opCOALESCE;

    return operationType;
  }

  /**
   * Replaces through PSI, parenthesizing first when needToParenthesizeWhenReplace asks for it.
   * Returns the element now in the tree.
   */
  public static PsiElement replace(@NotNull PsiElement elementToBeReplaced, @NotNull PsiElement elementToReplace) {
    return needToParenthesizeWhenReplace(elementToBeReplaced, elementToReplace) ? elementToBeReplaced.replace(parenthesize(elementToReplace))
                                                                                : elementToBeReplaced.replace(elementToReplace);
  }

  /**
   * Structural PSI equivalence comes first. Two string literals that differ in source can still
   * match when PhpCodeInsightUtil.toString gives equal non-null results for both; a null result
   * never matches.
   */
  public static boolean isEquivalent(@NotNull PsiElement sample, @NotNull PsiElement element) {
    if (PsiEquivalenceUtil.areElementsEquivalent(sample, element)) {
      return true;
    }
    else if (sample instanceof StringLiteralExpression && element instanceof StringLiteralExpression) {
      String sampleString = PhpCodeInsightUtil.toString((StringLiteralExpression)sample);

      return sampleString != null && sampleString.equals(PhpCodeInsightUtil.toString((StringLiteralExpression)element));
    }

    return false;
  }

  /**
   * Rewrites the namespace qualifier of a class reference. A null or empty name drops the existing
   * qualifier. A name of "\\" rebuilds the whole reference as a fully qualified global name. Any
   * other name replaces the qualifier or inserts one before the first child. References inside a
   * use list are handed to replaceNamespaceReferenceForUse instead.
   */
  public static void replaceNamespaceReference(@NotNull PhpPsiElement classReference,
                                               @Nullable String newNamespaceQualifiedName,
                                               @Nullable PhpNamespaceReference namespaceReference) {
    PhpUseList useList = PhpUseImpl.getUseList(classReference);

    if (useList == null) {
      if (StringUtil.isEmpty(newNamespaceQualifiedName)) {
        if (namespaceReference != null) namespaceReference.delete();
      }
      else if (PhpLangUtil.equals(newNamespaceQualifiedName, "\\")) {
        Project project = classReference.getProject();
        String newReferenceText = newNamespaceQualifiedName + classReference.getName();
        PhpPsiElement newClassReference;
        // Doc-comment references must be rebuilt as PhpDocType, so the new text is parsed inside a
        // one-line @var doc comment and the type is taken from it.
        if (classReference instanceof PhpDocPsiElement) {
          newClassReference = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDocType.class, "/*** @var " + newReferenceText + " */\n");
        }
        else {
          newClassReference = PhpPsiElementFactory.createClassReference(project, newReferenceText);
        }
        classReference.replace(newClassReference);
      }
      else {
        Project project = classReference.getProject();
        PhpNamespaceReference newNamespaceReference;
        // The boolean selects the doc-comment flavour of namespace reference, so the replacement
        // matches the kind of reference it sits in.
        if (classReference instanceof PhpDocPsiElement) {
          newNamespaceReference = PhpPsiElementFactory.createNamespaceReference(project, newNamespaceQualifiedName, true);
        }
        else {
          newNamespaceReference = PhpPsiElementFactory.createNamespaceReference(project, newNamespaceQualifiedName, false);
        }
        if (namespaceReference != null) {
          namespaceReference.replace(newNamespaceReference);
        }
        else {
          classReference.addBefore(newNamespaceReference, PsiTreeUtil.firstChild(classReference));
        }
      }
    }
    else {
      replaceNamespaceReferenceForUse(StringUtil.notNullize(newNamespaceQualifiedName), classReference, true);
    }
  }

  /**
   * Updates a use-list member for a move to newNamespaceQualifiedName, which is first joined with
   * "\\" via PhpLangUtil.concat. Lists without a shared namespace prefix only have the member's
   * own qualifier rewritten. For a prefixed list there are four cases: the new namespace starts
   * with the prefix; a global update with no single use; a use that needs a new prefix or its own
   * import; or a move to the global namespace.
   */
  public static void replaceNamespaceReferenceForUse(@NotNull String newNamespaceQualifiedName, @NotNull PsiElement nsReferenceHolder,
                                                     boolean updateGlobalName) {
    String newNamespaceName = PhpLangUtil.concat(newNamespaceQualifiedName, "\\");
    PhpUseList useList = PhpUseImpl.getUseList(nsReferenceHolder);

    if (useList != null) {
      PhpNamespaceReference namespaceReference = useList.getNamespaceReference();

      if (namespaceReference == null) {
        // Either a symbol import of the form
        // use Foo;
        // or a single symbol import of the form
        // use Foo\Bar;
        updateSingleReference(nsReferenceHolder, newNamespaceName);
      }
      else {
        // A namespace or group namespace import
        PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(nsReferenceHolder, true, PhpUse.INSTANCEOF, Statement.INSTANCEOF);
        String globalName = namespaceReference.getFullName();

        // Only the part after the shared prefix is written into the member, so the group prefix
        // stays valid.
        if (use != null && newNamespaceName.startsWith(globalName)) {
          updateSingleReference(nsReferenceHolder, newNamespaceName.substring(globalName.length()));
        }
        else if (updateGlobalName && use == null && !"\\".equals(newNamespaceName)) {
          updateSingleReference(nsReferenceHolder, newNamespaceName);
        }
        else if (use != null) {
          String localName = PhpUseImpl.getReferenceText(use);
          String className = PhpLangUtil.toShortName(use.getFQN());
          String newFullName = PhpLangUtil.concat(newNamespaceName, className);
          // offset is the length of the prefix that comes before the unchanged local name. For
          // example, a 10-character newFullName ending in a 3-character localName gives offset 7.
          // Those first 7 characters become the list's new prefix, and the member text is kept.
          int offset = newFullName.length() - localName.length();

          if (updateGlobalName && newFullName.endsWith(localName) && offset != 0 && !"\\".equals(newNamespaceName)) {
            replaceReference(newFullName.substring(0, offset), namespaceReference);
          }
          else {
            // If no prefix fits, the member gets its own import in the use scope and leaves the
            // list. When no scope is found, nothing changes.
            PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(useList);

            if (scope != null) {
              createNewUseAndDeleteOld(use, useList, newFullName, scope);
            }
          }
        }
        else if ("\\".equals(newNamespaceName)) {
          PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(useList);

          if (scope != null) {
            for (PhpUse phpUse : useList.getDeclarations()) {
              createNewUseAndDeleteOld(phpUse, useList, PhpUseImpl.getReferenceText(phpUse), scope);
            }
          }
        }
      }
    }
  }

  /**
   * Adds a standalone import for newFullName that keeps the original use's keyword and alias, then
   * removes the old member, or the whole list if that member was its only one.
   */
  private static void createNewUseAndDeleteOld(@NotNull PhpUse use, @NotNull PhpUseList useList, @NotNull String newFullName, @NotNull PhpPsiElement scope) {
    String keyword = PhpGroupUseElement.getKeyword(use, useList);

    PhpAliasImporter.insertUseStatementWithKeyword(keyword, PhpLangUtil.toFQN(newFullName), use.getAliasName(), scope);
    deleteUseOrUseList(use, useList);
  }

  /**
   * Replaces the member's NS_REFERENCE child. If it has only a bare identifier, a new namespace
   * reference is put in front of it; if it has neither, nothing changes.
   */
  private static void updateSingleReference(@NotNull PsiElement nsReferenceHolder, @NotNull String newNamespaceName) {
    PsiElement reference = PhpPsiUtil.getChildOfType(nsReferenceHolder, PhpElementTypes.NS_REFERENCE);

    if (reference != null) {
      replaceReference(newNamespaceName, reference);
    }
    else {
      PsiElement identifier = PhpPsiUtil.getChildOfType(nsReferenceHolder, PhpTokenTypes.IDENTIFIER);

      if (identifier != null) {
        Project project = nsReferenceHolder.getProject();
        String name = PhpLangUtil.toName(newNamespaceName);

        nsReferenceHolder.addBefore(PhpPsiElementFactory.createNamespaceReference(project, name, false), identifier);
      }
    }
  }

  /**
   * A name that PhpLangUtil.toName reduces to empty removes the qualifier entirely instead of
   * leaving an empty reference.
   */
  private static void replaceReference(@NotNull String newNamespaceName, @NotNull PsiElement reference) {
    String name = PhpLangUtil.toName(newNamespaceName);
    if (StringUtil.isEmpty(name)) {
      reference.delete();
    }
    else {
      reference.replace(PhpPsiElementFactory.createNamespaceReference(reference.getProject(), name, false));
    }

  }

  /**
   * Removes one use from its list together with one separator. Deleting from just after the
   * previous use through this use removes the separator in front of it. For the first use,
   * deleting from it up to just before the next use removes the separator after it. A lone use, or
   * a null use, deletes the whole list.
   */
  public static void deleteUseOrUseList(@Nullable PhpUse use, @NotNull PhpUseList useList) {
    if (use == null) {
      useList.delete();
    }
    else {
      PsiElement prev = PhpPsiUtil.getPrevSiblingByCondition(use, PhpUse.INSTANCEOF);

      if (prev != null) {
        use.getParent().deleteChildRange(prev.getNextSibling(), use);
      }
      else {
        PsiElement next = PhpPsiUtil.getNextSiblingByCondition(use, PhpUse.INSTANCEOF);

        if (next != null) {
          use.getParent().deleteChildRange(use, next.getPrevSibling());
        }
        else {
          useList.delete();
        }
      }
    }
  }

  /**
   * Does nothing when the use is not inside a use list.
   */
  public static void deleteUse(@NotNull PhpUse use) {
    PhpUseList useList = PhpUseImpl.getUseList(use);

    if (useList != null) {
      deleteUseOrUseList(use, useList);
    }
  }

  /**
   * Convenience overloads that wrap a single separator token into a TokenSet and delete the parent
   * when the element is its only child.
   */
  public static void removeStatementWithDelivery(@NotNull PsiElement element, @Nullable IElementType delivery) {
    removeStatementWithDelivery(element, delivery != null ? TokenSet.create(delivery) : null, true);
  }

  public static void removeStatementWithDelivery(@NotNull PsiElement element, @Nullable TokenSet delivery) {
    removeStatementWithDelivery(element, delivery, true);
  }

  /**
   * Deletes element from its parent together with an adjacent delivery separator. A null delivery
   * deletes just the element. When element is the parent's only child, the parent goes too if
   * deleteParent is set.
   */
  public static void removeStatementWithDelivery(@NotNull PsiElement element, @Nullable TokenSet delivery, boolean deleteParent) {
    PsiElement parentElement = element.getParent();

    if (parentElement == null) {
      return;
    }

    if (delivery == null) {
      parentElement.deleteChildRange(element, element);
    }
    else if (parentElement.getChildren().length == 1 && parentElement.getChildren()[0] == element) {
      if (deleteParent) {
        parentElement.delete();
      }
      else {
        element.delete();
      }
    }
    else {
      // The separator in front is preferred, with one whitespace before it. In a list a, b,
      // removing b deletes ", b" and leaves a without a trailing comma.
      PsiElement prevElement = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true);

      if (PhpPsiUtil.isOfType(prevElement, delivery)) {
        PsiElement prevPrevElement = PhpPsiUtil.getPrevSibling(prevElement);

        parentElement.deleteChildRange(prevPrevElement instanceof PsiWhiteSpace ? prevPrevElement : prevElement, element);
      }
      else {
        // Otherwise the separator after the element is removed, with one following whitespace. If
        // neither neighbour is a separator, nothing is deleted.
        PsiElement nextElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true);

        if (PhpPsiUtil.isOfType(nextElement, delivery)) {
          PsiElement nextNextElement = PhpPsiUtil.getNextSibling(nextElement);

          parentElement.deleteChildRange(element, nextNextElement instanceof PsiWhiteSpace ? nextNextElement : nextElement);
        }
      }
    }
  }

  public static PsiElement insertDocMethodBeforeClass(@NotNull PhpClass clazz, PsiElement docMethod) {
    PhpDocComment docComment = clazz.getDocComment();

    if (docComment != null) {
      PhpDocMethod[] methods = docComment.getMethods();
      int docOffset = docComment.getTextRange().getStartOffset();

      if (methods.length > 0) {
        PhpDocMethod method = methods[0];

        if (method != null) {
          // The offset is measured from the comment start to the start of the first method's tag,
          // so it indexes into the comment text.
          int methodOffset = method.getParent().getTextRange().getStartOffset();
          int offset = methodOffset - docOffset;

          return insertDocMethod(docMethod, docComment, offset, true);
        }
      }
      else {
        int lastChildOffset = docComment.getLastChild().getTextRange().getStartOffset();
        int offset = lastChildOffset - docOffset;

        return insertDocMethod(docMethod, docComment, offset, false);
      }
    }
    else {
      // The leading space in the text gives the parsed comment a whitespace previous sibling. That
      // whitespace is then copied between the inserted comment and the class.
      PhpDocComment element = PhpPsiElementFactory.createFromText(
        clazz.getProject(), PhpDocComment.class, " /**\n" + docMethod.getText() + "\n*/"
      );

      if (element != null) {
        PsiElement parent = clazz.getParent();

        parent.addBefore(element, clazz);
        PsiElement singleLineSeparator = element.getPrevSibling();
        if (PhpPsiUtil.isOfType(singleLineSeparator, TokenType.WHITE_SPACE)) {
          parent.addBefore(singleLineSeparator, clazz);
        }
      }

      return element;
    }

    return null;
  }

  /**
   * Rebuilds the whole comment by splicing the method text plus a newline at offset, then replaces
   * the old comment. When inserting before an existing method line, "* " is prepended to the text
   * that follows, so that line keeps its leading asterisk. Returns null without any edit if the
   * spliced text does not parse.
   */
  private static PsiElement insertDocMethod(PsiElement docMethod, PhpDocComment docComment, int offset, boolean withAsteriks) {
    String text = docComment.getText();
    String firstPart = text.substring(0, offset);
    String secondPart = text.substring(offset);
    PsiElement newDoc = PhpPsiElementFactory.createFromText(
      docComment.getProject(), PhpDocComment.class, firstPart + docMethod.getText() + "\n" + (withAsteriks ? "* " : "") + secondPart
    );

    if (newDoc != null) {
      docComment.replace(newDoc);
    }

    return newDoc;
  }

  /**
   * The doc comment is attached directly above the newly inserted member, not above the anchor.
   */
  public static PsiElement insertClassMemberWithPhpDoc(@NotNull PhpClass clazz, @NotNull PsiElement member, @Nullable PhpDocComment comment) {
    PsiElement inserted = insertClassMember(clazz, member);
    if (inserted != null && comment != null) {
      inserted.getParent().addBefore(comment, inserted);
    }

    return inserted;
  }

  /**
   * The position comes from the arrangement rules of MemberOrderService and the file's PHP code
   * style. If the service returns a member anchor, the new member goes after it and after any
   * plain comments that trail it. If there is no anchor, or the anchor is the class itself, the
   * member goes before the first existing member.
   */
  public static PsiElement insertClassMember(@NotNull PhpClass clazz, @NotNull PsiElement member) {
    CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(clazz.getContainingFile(), PhpLanguage.INSTANCE);
    MemberOrderService service = ApplicationManager.getApplication().getService(MemberOrderService.class);
    PsiElement anchor = service.getAnchor(member, settings, clazz);

    if (anchor != null && anchor != clazz) {
      PsiElement lastSiblingComment = findLastRelatedComment(anchor);
      return clazz.addAfter(member, lastSiblingComment != null ? lastSiblingComment : anchor);
    }
    return clazz.addBefore(member, getBeforeAnchorForClassMember(clazz));
  }

  /**
   * Walks forward past whitespace and collects consecutive non-doc comments, returning the last
   * one or null. A doc comment stops the walk because it belongs to the member after it.
   */
  @Nullable
  private static PsiElement findLastRelatedComment(@NotNull PsiElement anchor) {
    PsiElement lastComment = null;
    for (PsiElement e = anchor.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (!(e instanceof PsiWhiteSpace)) {
        if (e instanceof PsiComment && !(e instanceof PhpDocComment)) {
          lastComment = e;
        }
        else {
          return lastComment;
        }
      }
    }
    return lastComment;
  }

  /**
   * Returns the insertion point before the first field, constant or method, moving up to its doc
   * comment if it has one. A class without members yields its last child, usually the closing
   * brace.
   */
  @Nullable
  private static PsiElement getBeforeAnchorForClassMember(@NotNull PhpClass clazz) {
    PsiElement firstChild = clazz.getFirstChild();
    PsiElement firstMember = firstChild == null ? null :
                             PhpPsiUtil.findNextSiblingOfAnyType(firstChild, PhpElementTypes.CLASS_FIELDS,
                                                                 PhpElementTypes.CLASS_CONSTANTS, PhpStubElementTypes.CLASS_METHOD);
    if (firstMember == null) {
      return clazz.getLastChild();
    }

    PsiElement comment = null;
    if (firstMember instanceof PhpNamedElement) {
      comment = ((PhpNamedElement)firstMember).getDocComment();
    }
    else if (PhpPsiUtil.isOfType(firstMember, PhpElementTypes.CLASS_FIELDS) || PhpPsiUtil.isOfType(firstMember, PhpElementTypes.CLASS_CONSTANTS)) {
      Field field = (Field) PhpPsiUtil.getChildByCondition(firstMember, Field.INSTANCEOF);
      if(field != null) {
        comment = field.getDocComment();
      }
    }

    return comment == null ? firstMember : comment;
  }

  /**
   * The lookup is not strict, so an element that is itself a class also counts.
   */
  @Nullable
  public static PhpClass findClassAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    return PsiTreeUtil.findElementOfClassAtOffset(file, editor.getCaretModel().getOffset(), PhpClass.class, false);
  }

  /**
   * Inserts the comment before element, turns its fully qualified names into imports, and returns
   * the reformatted comment's range.
   */
  public static TextRange insertDocCommentBeforeAndGetTextRange(@NotNull PsiElement element, @NotNull PhpDocComment docComment) {
    PsiElement parent = element.getParent();
    PsiElement added = parent.addBefore(docComment, element);
    PhpDocUtil.replaceFqnsWithImports(added);

    return reformatDocComment(element.getProject(), parent, added);
  }

  /**
   * Returns true when ref can be written with a short name: the name is already imported, or a use
   * statement was just added. Primitive type names in type declarations and doc types are never
   * imported. When the reference's namespace is global and fully qualified names are preferred,
   * the answer only depends on whether scope shares fqn's namespace. An import is only added if
   * auto-import is enabled, there is no name conflict, and canImport allows a class import.
   */
  public static boolean importIfNeeded(@NotNull PhpReference ref, @NotNull String fqn, @Nullable PhpPsiElement scope) {
    if (scope == null) return false;

    if (PhpType.isPrimitiveType(fqn)) {
      if (ref.getParent() instanceof PhpTypeDeclaration || ref instanceof PhpDocType) {
        return false;
      }
    }

    if (PhpLangUtil.isGlobalNamespaceFQN(ref.getNamespaceName()) && isFqnPreferedForGlobalNameSpace()) {
      return PhpCodeInsightUtil.isSameNamespace(scope, fqn);
    }
    if (PhpMoveClassUsageInfo.InternalNamespaceUsage.alreadyImported(scope, fqn)) {
      return true;
    }

    if (!PhpCodeInsightUtil.isAutoImportEnabled(scope)) {
      return false;
    }

    if (!hasNameConflicts(ref, fqn, scope)) {
      if (PhpCodeInsightUtil.canImport(scope, fqn, PhpGroupUseElement.PhpUseKeyword.CLASS)) {
        PhpAliasImporter.insertUseStatement(fqn, scope);
        return true;
      }
    }

    return false;
  }

  private static boolean isFqnPreferedForGlobalNameSpace() {
    PhpAutoImportConfiguration.State state = PhpAutoImportConfiguration.getInstance().getState();
    return PhpAutoImportConfiguration.GlobalSymbolBehavior.PREFER_FQN == state.getGlobalClassBehavior();
  }

  /**
   * Reports no conflict when fqn is not fully qualified, scope is null, or the element's import
   * kind cannot be determined.
   */
  private static boolean hasNameConflicts(@NotNull PsiElement element, @NotNull String fqn, @Nullable PhpPsiElement scope) {
    if (!PhpLangUtil.isFqn(fqn)) {
      return false;
    }

    if (scope == null) {
      return false;
    }

    PhpCodeInsightUtil.ImportElementType elementType = PhpCodeInsightUtil.ImportElementType.fromElement(element);
    if (elementType == null) {
      return false;
    }

    return PhpCodeInsightUtil.hasNameConflicts(scope, fqn, elementType);
  }

  /**
   * The range marker tracks the comment while the document is synced and reformatted. The returned
   * range is the comment's position after reformatting. A null comment yields null, and a file
   * with no document falls back to the comment's current PSI range.
   */
  private static TextRange reformatDocComment(Project project, PsiElement parent, PsiElement docComment) {
    if (docComment == null) {
      return null;
    }

    PsiFile psiFile = parent.getContainingFile();
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(project);
    final Document doc = docManager.getDocument(psiFile);

    if (doc != null) {
      RangeMarker rangeMarker  = doc.createRangeMarker(docComment.getTextRange());

      // While PSI edits are pending, the document cannot be used; applying them and committing
      // makes findElementAt see the inserted comment.
      if (docManager.isDocumentBlockedByPsi(doc)) {
        docManager.doPostponedOperationsAndUnblockDocument(doc);
        docManager.commitDocument(doc);
      }

      PsiElement docStart = psiFile.findElementAt(rangeMarker.getStartOffset());

      // Only a token that opens a doc comment is reformatted, through its parent comment node. Any
      // other token leaves the text as is.
      if (PhpPsiUtil.isOfType(docStart, PhpDocTokenTypes.DOC_COMMENT_START)) {
        final ASTNode newDocNode = docStart.getParent().getNode();

        CodeStyleManager.getInstance(project).reformatNewlyAddedElement(newDocNode.getTreeParent(), newDocNode);
      }

      TextRange result = TextRange.create(rangeMarker.getStartOffset(), rangeMarker.getEndOffset());
      rangeMarker.dispose();

      return result;
    }

    return docComment.getTextRange();
  }

  /**
   * Prepares the body of the method the caret has just passed in the selected editor. An empty
   * body gets an indented blank line with the caret on it. A non-empty body has all its statements
   * selected. The document is committed inside the write action first, so the PSI matches what the
   * editor shows.
   */
  public static void setupMethodBody(@NotNull Project project) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) {
      return;
    }

    ApplicationManager.getApplication().runWriteAction(() -> {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      if (file == null) return;

      CaretModel caretModel = editor.getCaretModel();
      // The lookup uses offset minus one, so a caret sitting right after the method still finds
      // it.
      Function method = PsiTreeUtil.findElementOfClassAtOffset(file, caretModel.getOffset() - 1, Function.class, false);
      GroupStatement methodBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class);

      if (methodBody == null) {
        return;
      }

      List<PsiElement> statements = collectStatements(methodBody);
      if (statements.isEmpty()) {
        PsiElement openBrace = PhpPsiUtil.getChildOfType(methodBody, PhpTokenTypes.chLBRACE);
        if (openBrace == null) return;

        // The caret moves one past the opening brace and receives the indent for that offset. The
        // final newline is inserted without moving the caret, so the caret stays at the end of the
        // indent.
        int offset = openBrace.getTextRange().getEndOffset();
        caretModel.moveToOffset(offset + 1);
        EditorModificationUtil.insertStringAtCaret(editor,
                                                   StringUtil.notNullize(CodeStyleManager.getInstance(project).getLineIndent(file, offset)));
        EditorModificationUtil.insertStringAtCaret(editor, "\n", false, false);
      }
      else {
        // The selection runs from the start of the first statement to the end of the last one,
        // covering everything between them.
        int startOffset = statements.get(0).getTextRange().getStartOffset();
        int endOffset = statements.get(statements.size() - 1).getTextRange().getEndOffset();

        caretModel.moveToOffset(startOffset);
        editor.getSelectionModel().setSelection(startOffset, endOffset);
      }
    });
  }

  /**
   * Collects the body's children except braces, moving by getNextSiblingIgnoreWhitespace so
   * whitespace is left out. An empty body returns an empty list.
   */
  @NotNull
  private static List<PsiElement> collectStatements(@NotNull GroupStatement bodyStatement) {
    List<PsiElement> result = new SmartList<>();
    for (PsiElement s = bodyStatement.getFirstChild(); s != null; s = PhpPsiUtil.getNextSiblingIgnoreWhitespace(s, true)) {
      if (PhpPsiUtil.isOfType(s, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE)) {
        continue;
      }

      result.add(s);
    }

    return result;
  }
}
