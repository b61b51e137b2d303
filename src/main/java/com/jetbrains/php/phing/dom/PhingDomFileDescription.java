/*
 * Declares Phing build files to the DOM framework with project as the root tag, and adds a content
 * check on top of the framework's root-tag match. Tag-defining elements are checked by an
 * annotator that turns their own error message into an error on the element.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.PlatformUtils;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;
import com.intellij.util.xml.highlighting.DomElementsAnnotator;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTagDefiningNamedElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomFileDescription extends DomFileDescription<PhingPredefinedProject> {
  @NonNls private static final String ROOT_TAG_NAME = "project";

  public PhingDomFileDescription() {
    super(PhingPredefinedProject.class, ROOT_TAG_NAME);
  }

  @Override
  protected void initializeFileDescription() {
    registerReferenceInjector(new PhingReferenceInjector());
  }

  @Override
  public boolean isMyFile(@NotNull XmlFile file, @Nullable Module module) {
    // Both the framework's root-tag match and the Phing content check must pass.
    return super.isMyFile(file, module) && isPhingFile(file);
  }

  /**
   * Outside IntelliJ IDEA Ultimate, a file counts when its top-level project tag has both name and
   * default attributes. In any IDE, a file that PhingUtils marks as Phing also counts. A file with
   * no document returns false.
   */
  public static boolean isPhingFile(XmlFile xmlFile) {
    XmlDocument document = xmlFile.getDocument();
    if (document != null) {
      XmlTag tag = document.getRootTag();
      if (tag != null && !PlatformUtils.isIdeaUltimate()) {
        // The context check requires the root tag to sit directly in the XML document.
        if (ROOT_TAG_NAME.equals(tag.getName()) && tag.getContext() instanceof XmlDocument && tag.getAttributeValue("name") != null && tag.getAttributeValue("default") != null ) {
          return true;
        }
      }
      // The virtual file comes from the original file, so a non-physical copy is judged by the
      // file it was copied from.
      VirtualFile vFile = xmlFile.getOriginalFile().getVirtualFile();
      if (vFile != null && PhingUtils.isPhingMarkedFile(vFile)) return true;
    }

    return false;
  }

  @Override
  public DomElementsAnnotator createAnnotator() {
    return new PhingTagDefAnnotator();
  }

  private static class PhingTagDefAnnotator implements DomElementsAnnotator {
    @Override
    public void annotate(DomElement element, DomElementAnnotationHolder holder) {
      // Only tag-defining elements carry an error message; a null message means no problem is
      // reported.
      if (element instanceof PhingPredefinedTagDefiningNamedElement) {
        PhingPredefinedTagDefiningNamedElement tagDefiningNamedElement = (PhingPredefinedTagDefiningNamedElement)element;
        final String errorMessage = tagDefiningNamedElement.getErrorMessage();
        if (errorMessage != null) {
          holder.createProblem(element, HighlightSeverity.ERROR, errorMessage);
        }
      }
    }
  }
}
