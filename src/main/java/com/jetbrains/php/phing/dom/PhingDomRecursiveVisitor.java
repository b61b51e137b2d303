/*
 * Walks a tree of Phing DOM elements depth first: visitPhingDomElement calls accept on each child
 * taken from getBFChildrenIterator, and the specialised methods for projects, targets, imports,
 * custom elements and definition tasks all fall back to it. Subclasses override a method to act on
 * each element and call super to keep descending; leaving out super stops the walk below that
 * element. Elements that arrive at visitDomElement are ignored.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedAdhocTypedefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedCustomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedImportTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTaskdefTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTypedefTask;

import java.util.Iterator;

public class PhingDomRecursiveVisitor implements DomElementVisitor {
    @Override
    public void visitDomElement(DomElement element) {
    }

    public void visitPhingDomElement(PhingPredefinedElement element) {
        for (Iterator<? extends PhingPredefinedElement> iterator = element.getBFChildrenIterator(); iterator.hasNext(); ) {
            PhingPredefinedElement child = iterator.next();
            // Recursion runs through the child's accept, so a child's whole subtree is visited
            // before its next sibling.
            child.accept(this);
        }
    }

    public void visitPhingDomCustomElement(PhingPredefinedCustomElement custom) {
        visitPhingDomElement(custom);
    }

    public void visitAdHocTypeDef(PhingPredefinedAdhocTypedefTask typedef) {
        visitPhingDomElement(typedef);
    }

    public void visitAdHocTaskDef(PhingPredefinedAdhocTaskdefTask taskDefTask) {
        visitPhingDomElement(taskDefTask);
    }

    public void visitTypeDef(PhingPredefinedTypedefTask typeDef) {
        visitPhingDomElement(typeDef);
    }

    public void visitTaskDef(PhingPredefinedTaskdefTask taskDef) {
        visitPhingDomElement(taskDef);
    }

    public void visitTarget(PhingPredefinedTarget target) {
        visitPhingDomElement(target);
    }

    public void visitProject(PhingPredefinedProject project) {
        visitPhingDomElement(project);
    }

    public void visitImport(PhingPredefinedImportTask importTag) {
        visitPhingDomElement(importTag);
    }
}
