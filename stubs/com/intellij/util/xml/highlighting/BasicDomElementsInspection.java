// Stand-in for the IDE platform's BasicDomElementsInspection: reports missing required attributes, values that do not convert and
// the problems of the file description's annotator, on DOM files whose root is of the given class.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.impl.DomManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicDomElementsInspection<T extends DomElement> extends LocalInspectionTool {
  private final Class<? extends T> myDomClass;

  protected BasicDomElementsInspection(@NotNull Class<? extends T> domClass) {
    myDomClass = domClass;
  }

  @Override
  public boolean isEnabledByDefault() { return true; }

  @Override
  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    if (!(file instanceof XmlFile)) return null;
    DomManager domManager = DomManager.getDomManager(file.getProject());
    DomFileElement<?> fileElement = domManager.getFileElement((XmlFile)file);
    if (fileElement == null || !myDomClass.isInstance(fileElement.getRootElement())) return null;
    DomElementsAnnotator annotator = fileElement.getFileDescription().createAnnotator();
    List<ProblemDescriptor> result = new ArrayList<>();
    DomElementAnnotationHolder holder = (element, severity, message) -> {
      PsiElement psi = element.getXmlElement() != null ? element.getXmlElement() : element.getXmlTag();
      if (psi != null) {
        result.add(manager.createProblemDescriptor(psi, message, isOnTheFly, null, severity == HighlightSeverity.ERROR
                                                                                   ? ProblemHighlightType.GENERIC_ERROR
                                                                                   : ProblemHighlightType.GENERIC_ERROR_OR_WARNING));
      }
    };
    check(fileElement.getRootElement(), annotator, holder);
    return result.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  private void check(@NotNull DomElement element, @Nullable DomElementsAnnotator annotator, @NotNull DomElementAnnotationHolder holder) {
    if (annotator != null) annotator.annotate(element, holder);
    // Only attributes are checked here; unlike the platform, missing required sub-tags and bad
    // sub-tag values are never reported.
    for (DomAttributeChildDescription<?> description : element.getGenericInfo().getAttributeChildrenDescriptions()) {
      GenericAttributeValue<?> value = description.getDomAttributeValue(element);
      Required required = description.getAnnotation(Required.class);
      if (required != null && required.value() && value.getXmlAttribute() == null) {
        holder.createProblem(element, HighlightSeverity.ERROR, "Attribute '" + description.getXmlElementName() + "' should be defined");
      }
      else if (value.getXmlAttribute() != null) {
        checkValue(value, required, holder);
      }
    }
    for (DomElement child : DomUtil.getDefinedChildren(element, true, false)) {
      check(child, annotator, holder);
    }
  }

  private static void checkValue(@NotNull GenericDomValue<?> value, @Nullable Required required, @NotNull DomElementAnnotationHolder holder) {
    String text = value.getStringValue();
    if (text == null) return;
    if (required != null && required.nonEmpty() && text.trim().isEmpty()) {
      holder.createProblem(value, HighlightSeverity.ERROR, "Value must not be empty");
      return;
    }
    if (value.getValue() == null) {
      ConvertContext context = DomManagerImpl.createConvertContext(value);
      String message = value.getConverter().getErrorMessage(text, context);
      if (message != null) holder.createProblem(value, HighlightSeverity.ERROR, message);
    }
  }
}
