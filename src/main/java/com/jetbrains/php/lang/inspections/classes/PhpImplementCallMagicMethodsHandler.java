package com.jetbrains.php.lang.inspections.classes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpImplementCallMagicMethodsHandler {
  private final List<String> docMethodDefs;
  @NotNull
  private final PhpClass myPhpClass;
  @NotNull
  private final Project myProject;

  PhpImplementCallMagicMethodsHandler(@NotNull Project project,
                                      @NotNull PhpClass phpClass) {
    docMethodDefs = new ArrayList<>();
    myPhpClass = phpClass;
    myProject = project;
  }

  void addDocMethod(@NotNull PhpDocMethod method) {
    // The text is formatted when it is added, so later edits to the PSI element are not reflected
    // in the stored definition.
    docMethodDefs.add(getDocMethodDef(method));
  }

  /**
   * Returns PHPDoc definition, for example: {@code @method bool hasFinished()}
   */
  @NotNull
  private static String getDocMethodDef(@NotNull PhpDocMethod docMethod) {
    StringBuilder result = new StringBuilder();

    // A declared type sits just before the method element among its siblings, ignoring whitespace;
    // when that sibling is not a phpDocMethodType, the resolved global type is used instead.
    PsiElement methodType = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(docMethod, true);
    String typeStr = PhpPsiUtil.isOfType(methodType, PhpDocElementTypes.phpDocMethodType)
                     ? methodType.getText()
                     : docMethod.getGlobalType().toStringResolved();
    // The doc method's own text is the signature part, so for the sibling "bool" and the text
    // "hasFinished()" the result is "@method bool hasFinished()".
    return result.append("@method").append(' ').append(typeStr).append(' ').append(docMethod.getText()).toString();
  }

  /**
   * Overrides magic {@code __call()} method in current class if possible, with a TODO for every collected PhpDoc method.
   *
   * @return {@code null} if it wasn't overridden, otherwise the newly created element
   */
  @Nullable PsiElement overrideCallMethodIfNeeded() {
    // The name is compared case-sensitively; any matching own method stops generation, so an
    // existing implementation is never replaced.
    for (Method ownMethod : myPhpClass.getOwnMethods()) {
      if ("__call".equals(ownMethod.getName())) {
        return null; // we don't need override, it's already overridden manually
      }
    }

    // The __call declaration to override comes from the root object class; without it, or without
    // any collected definitions, nothing is generated.
    PhpClass objectClass = PhpClassHierarchyUtils.getObject(myProject);
    Method magicCallMethod = null;
    if (objectClass != null) {
      for (Method method : objectClass.getMethods()) {
        if ("__call".equals(method.getName())) {
          magicCallMethod = method;
          break;
        }
      }
    }

    if (magicCallMethod != null && docMethodDefs.size() > 0) {
      StringBuilder methodBody = new StringBuilder();
      String lastDef = docMethodDefs.get(docMethodDefs.size() - 1);
      for (String methodDef : docMethodDefs) {
        methodBody.append(" // TODO: Implement ").append(methodDef);
        if (methodDef != lastDef) {
          methodBody.append('\n');
        }
      }

      final String callMethodText;
      // From PHP 8.0 the override keeps the parent's type declarations; lower language levels get
      // text without them.
      if (PhpLanguageLevel.current(myProject).isAtLeast(PhpLanguageLevel.PHP800)) {
        callMethodText = PhpCodeUtil.createOverridingMethodText(myPhpClass, magicCallMethod, methodBody.toString(),
                                                                PhpDocCreationOption.COPY_IF_ABSTRACT);
      }
      else {
        callMethodText = PhpCodeUtil.createOverridingMethodTextWithoutTypeDeclarations(magicCallMethod, methodBody.toString(),
                                                                                       PhpDocCreationOption.COPY_IF_ABSTRACT);
      }
      Method newCallMethod = PhpPsiElementFactory.createMethod(myProject, callMethodText);
      // The method goes before the class's closing brace; if the last child is not "}", nothing is
      // inserted and null is returned.
      PsiElement insertBefore = myPhpClass.getLastChild();
      if (PhpPsiUtil.isOfType(insertBefore, PhpTokenTypes.chRBRACE)) {
        return myPhpClass.addBefore(newCallMethod, insertBefore);
      }
    }
    return null;
  }

  /**
   * Updates PhpDoc above class definition adding there some PhpDoc method definitions.
   * If there's no PhpDoc presented above the class the creates new one.
   */
  @Nullable PsiElement updateClassDoc() {
    PhpDocComment docComment = myPhpClass.getDocComment();

    StringBuilder docCommentTemplate = new StringBuilder();
    docCommentTemplate.append("<?php\n/**\n");
    for (String docMethodDef : docMethodDefs) {
      docCommentTemplate.append("* ").append(docMethodDef).append('\n');
    }
    docCommentTemplate.append("*/");

    PhpDocComment newDocComment = PhpPsiElementFactory.createFromText(myProject, PhpDocComment.class, docCommentTemplate.toString());
    if (newDocComment == null) {
      return null;
    }

    // Without an existing doc comment, the generated one is inserted as a sibling directly before
    // the class.
    if (docComment == null) {
      return myPhpClass.getParent().addBefore(newDocComment, myPhpClass);
    }

    // find position to insert elements from generated PhpDoc to the old PhpDoc
    PsiElement insertAfter = docComment.getLastChild();
    if (PhpPsiUtil.isOfType(insertAfter, PhpDocTokenTypes.DOC_COMMENT_END)) {
      insertAfter = insertAfter.getPrevSibling();
      if (insertAfter instanceof PsiWhiteSpace) {
        insertAfter = insertAfter.getPrevSibling();
      }

      if (insertAfter != null) {
        PsiElement newDocChild = newDocComment.getLastChild();
        if (PhpPsiUtil.isOfType(newDocChild, PhpDocTokenTypes.DOC_COMMENT_END)) {
          newDocChild = newDocChild.getPrevSibling();
          if (newDocChild instanceof PsiWhiteSpace) {
            newDocChild = newDocChild.getPrevSibling();
          }
        }

        while (newDocChild != null) {
          IElementType childType = newDocChild.getNode().getElementType();
          if (childType != PhpDocTokenTypes.DOC_COMMENT_START) {
            docComment.addAfter(newDocChild, insertAfter);
          }
          newDocChild = newDocChild.getPrevSibling();
        }
      }
    }

    // If the existing comment does not end with DOC_COMMENT_END, or nothing precedes that token,
    // the comment is returned unchanged.
    return docComment;
  }
}
