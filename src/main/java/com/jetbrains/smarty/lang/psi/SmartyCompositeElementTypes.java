/*
 * Registry of the composite element types in the Smarty tree, each bound to the Smarty language
 * through SmartyCompositeElementType. Types declared as anonymous subclasses override
 * createPsiElement to map their nodes onto a dedicated PSI class, and the rest fall back to the
 * generic SmartyCompositeElement. Interface fields are implicitly public static final, so each
 * type is a single shared instance compared by identity.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.lang.SmartyConfigLoadTag;
import com.jetbrains.smarty.lang.SmartyIncludeTag;

public interface SmartyCompositeElementTypes
{
    /**
     * OPEN_TAG and CLOSE_TAG keep the default createPsiElement, so their nodes become generic
     * SmartyCompositeElement instances.
     */
    public IElementType OPEN_TAG  = new SmartyCompositeElementType("OPEN_TAG");
    public IElementType CLOSE_TAG = new SmartyCompositeElementType("CLOSE_TAG");

    public IElementType REFERENCE = new SmartyCompositeElementType("REFERENCE"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyReference(node);
        }
    };

    public IElementType CONFIG_VARIABLE  = new SmartyCompositeElementType("CONFIG_VARIABLE"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyConfigVariable(node);
        }
    };

    /**
     * Maps to SmartyConfigReference, which extends ASTWrapperPsiElement directly rather than
     * SmartyCompositeElement and so supplies its own toString.
     */
    public IElementType CONFIG_VARIABLE_REFERENCE = new SmartyCompositeElementType("CONFIG_VARIABLE_REFERENCE"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyConfigReference(node);
        }
    };

    public IElementType DEFINITION = new SmartyCompositeElementType("DEFINITION"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyLoopVariable(node);
        }
    };

    /**
     * Expression, modifier, function-call and argument-list types have no dedicated PSI class and
     * produce generic SmartyCompositeElement instances.
     */
    public IElementType BINARY_EXPRESSION = new SmartyCompositeElementType("BINARY_EXPRESSION");
    public IElementType UNARY_EXPRESSION = new SmartyCompositeElementType("UNARY_EXPRESSION");
    public IElementType MODIFIER = new SmartyCompositeElementType("MODIFIER");

    public IElementType CONFIG_LOAD_TAG = new SmartyCompositeElementType("CONFIG_LOAD_TAG"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyConfigLoadTag(node);
        }
    };

    public IElementType INCLUDE_TAG = new SmartyCompositeElementType("INCLUDE_TAG"){
            @Override
            public PsiElement createPsiElement(ASTNode node) {
                return new SmartyIncludeTag(node);
            }
        };

    public IElementType TAG = new SmartyCompositeElementType("TAG"){
            @Override
            public PsiElement createPsiElement(ASTNode node) {
                return new SmartyTag(node);
            }
        };

    public IElementType ATTRIBUTE = new SmartyCompositeElementType("ATTRIBUTE"){
            @Override
            public PsiElement createPsiElement(ASTNode node) {
                return new SmartyAttribute(node);
            }
        };

    /**
     * Has no override; SmartyAttribute.getValue finds children of this type to return an
     * attribute's value.
     */
    public IElementType ATTRIBUTE_VALUE =  new SmartyCompositeElementType("ATTRIBUTE_VALUE");

    public IElementType ATTRIBUTE_NAME = new SmartyCompositeElementType("ATTRIBUTE_NAME"){
            @Override
            public PsiElement createPsiElement(ASTNode node) {
                return new SmartyAttributeName(node);
            }
        };

    public IElementType FUNCTION_CALL = new SmartyCompositeElementType("FUNCTION_CALL");
    public IElementType ARGUMENT_LIST = new SmartyCompositeElementType("ARGUMENT_LIST");

    /**
     * LITERAL_TAG nodes get SmartyLiteralTag, a SmartyTag subclass, so code handling SmartyTag
     * also sees literal tags.
     */
    public IElementType LITERAL_TAG = new SmartyCompositeElementType("LITERAL_TAG"){
        @Override
        public PsiElement createPsiElement(ASTNode node) {
            return new SmartyLiteralTag(node);
        }
    };
}
