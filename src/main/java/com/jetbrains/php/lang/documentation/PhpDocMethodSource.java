/*
 * Supplies documentation for a method declared by a PHPDoc method tag rather than by code. The
 * constructor scans the doc comment once and caches the signature, return type and description
 * that the getters return. Each special tag is searched for a method element whose name equals
 * this method's name. When one is found, its definition, any description after it and the tag's
 * type are taken.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.elements.ClassReference;

import org.jetbrains.annotations.NotNull;

/**
 * Describes objects that are represented by method tags.
 */
public class PhpDocMethodSource extends PhpClassMemberDocSource {
  private final PhpDocMethod myMethod;

  private String myType;
  private String mySignature;
  private String myDescription;

  public PhpDocMethodSource(@NotNull PhpDocMethod method) {
    super(method);
    myMethod = method;
    // This must run after myMethod is set, because the scan reads it. Without a doc comment all
    // three cached fields stay null.
    processDocComment();
  }

  private void processDocComment() {
    PhpDocComment docComment = myMethod.getDocComment();
    if (docComment == null) {
      return;
    }
    String methodName = myMethod.getName();

    PsiElement methodTag = docComment.getFirstChild();
    while (methodTag != null) {
      ASTNode node = methodTag.getNode();
      // Only special tags are inspected; every other child is skipped.
      if (node == null || node.getElementType() != PhpDocElementTypes.phpDocSpecialTag) {
        methodTag = methodTag.getNextSibling();
        continue;
      }
      boolean matchFound = false;
      // The type is reset for each tag so that a type from a non-matching tag never reaches
      // myType.
      String retType = "";
      PsiElement methodTagChild = methodTag.getFirstChild();
      while (methodTagChild != null) {
        if (methodTagChild instanceof PhpDocMethod) {
          PsiElement identifierElement = methodTagChild.getFirstChild();
          // The method element's first child text is compared exactly with the method's name.
          if (identifierElement != null && identifierElement.getText().equals(methodName)) {
            mySignature = PhpDocUtil.extractDefinition((PhpDocMethod)methodTagChild);
            matchFound = true;
          }
        }
        else {
          ASTNode partNode = methodTagChild.getNode();
          if (partNode != null) {
            if (partNode.getElementType() == PhpDocTokenTypes.DOC_METHOD_DESCRIPTION) {
              // A description counts only after a match earlier in the same tag, so one placed
              // before the method element is ignored.
              if (matchFound) {
                myDescription = methodTagChild.getText();
              }
            }
            else if (partNode.getElementType() == PhpDocElementTypes.phpDocMethodType) {
              // A class reference type is rendered by appendType against the method's namespace;
              // any other type is copied as written.
              PsiElement referenceElement = partNode.getPsi().getFirstChild();
              if (referenceElement instanceof ClassReference) {
                StringBuilder builder = new StringBuilder();
                appendType(builder, ((ClassReference)referenceElement).getType(), myMethod.getNamespaceName(), myMethod.getProject());
                retType = builder.toString();
              }
              else {
                retType = methodTagChild.getText();
              }
            }
          }
        }
        methodTagChild = methodTagChild.getNextSibling();
      }
      // The type is applied only after the whole tag is scanned, because it can come before the
      // method element. When several tags match, the last one wins.
      if (matchFound) {
        myType = retType;
      }

      methodTag = methodTag.getNextSibling();
    }
  }

  @NotNull
  @Override
  @NlsSafe
  public String getTitle() {
    return mySignature;
  }

  @Override
  public String getReturnType() {
    return myType;
  }

  @NotNull
  @Override
  public String getDescription() {
    // Falls back to an empty string when no matching tag was found, or the matching
    // tag had no description.
    return myDescription != null ? myDescription : "";
  }
}
