/*
 * Builds the structure-view tree for a Smarty file: the file is the root, and each node's children
 * are the function tags directly under it, found by walking siblings at file level and by
 * searching the subtree at tag level. The text and icon for each node depend on whether it wraps a
 * file or a tag.
 */
package com.jetbrains.smarty;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import icons.PhpIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SmartyStructureViewTreeElement extends PsiTreeElementBase<PsiElement> {

    protected SmartyStructureViewTreeElement(PsiElement psiElement) {
        super(psiElement);
    }

    @NotNull
    @Override
    public Collection<StructureViewTreeElement> getChildrenBase() {
        PsiElement psiElement = getElement();
        if (psiElement instanceof SmartyFile) {
            // Starts at the first top-level SmartyTag and then visits every later sibling, so
            // non-tag siblings such as plain text are skipped by the check below instead of ending
            // the walk.
            PsiElement child = PsiTreeUtil.getChildOfType(psiElement, SmartyTag.class);
            Collection<StructureViewTreeElement> children = new LinkedList<>();
            if (child != null) {
                do {
                    if (child instanceof SmartyTag && ((SmartyTag) child).isFunction()) {
                        children.add(new SmartyStructureViewTreeElement(child));
                    }
                } while ((child = child.getNextSibling()) != null);
            }
            return children;
        }

        if (psiElement instanceof SmartyTag) {
            // collectElements searches the tag's whole subtree, but the parent test keeps only
            // function tags whose direct parent is this tag, so a function tag nested inside a
            // non-function tag gets no node here.
            PsiElement[] collectedElements = PsiTreeUtil.collectElements(psiElement, currentElement ->
                    currentElement instanceof SmartyTag && ((SmartyTag) currentElement).isFunction() && currentElement.getParent() == psiElement
            );
            return makeCollection(collectedElements);
        }

        // Any other element is a leaf with no children.
        return new LinkedList<>();
    }

    private static Collection<StructureViewTreeElement> makeCollection(PsiElement[] collectedElements) {
        if (collectedElements == null) {
            return Collections.emptyList();
        }
        return ContainerUtil.map2List(
                collectedElements,
                (Function<PsiElement, StructureViewTreeElement>) psiElement -> new SmartyStructureViewTreeElement(psiElement));
    }


    @Override
    public String getPresentableText() {
        PsiElement psiElement = getElement();
        if (psiElement instanceof SmartyTag) {
            return ((SmartyTag) psiElement).getName();
        } else if (psiElement instanceof SmartyFile) {
            return ((SmartyFile) psiElement).getName();
        }
        // Elements that are neither a tag nor a file get an empty label.
        return "";
    }

    @Override
    public Icon getIcon(boolean open) {
        PsiElement psiElement = getElement();
        if (psiElement instanceof SmartyFile) {
            return PhpIcons.SmartyFileIcon;
        } else if (psiElement instanceof SmartyTag) {
            return PlatformIcons.XML_TAG_ICON;
        }
        return super.getIcon(open);
    }
}
