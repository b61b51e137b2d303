package com.jetbrains.php.lang.inspections.deadcode;

import com.intellij.codeInspection.ex.HTMLComposerImpl;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;
import org.jetbrains.annotations.NotNull;

/**
 * Describes in HTML why the unused-declaration analysis reports an element: never used, used only from code that
 * is never reached, or (fields) only written.
 */
public class PhpDeadHTMLComposer extends HTMLComposerImpl {
  private final PhpUnusedDeclarationPresentation myPresentation;

  public PhpDeadHTMLComposer(@NotNull PhpUnusedDeclarationPresentation presentation) {
    myPresentation = presentation;
  }

  public @NotNull PhpUnusedDeclarationPresentation getPresentation() {
    return myPresentation;
  }

  @Override
  public void compose(@NotNull StringBuilder buf, @NotNull RefEntity refEntity, boolean toExternalHtml) {
    // The general description comes first; only RefElement entries get the reason line after it.
    super.compose(buf, refEntity, toExternalHtml);
    if (refEntity instanceof RefElement) {
      buf.append("<br>");
      appendProblemSynopsis((RefElement)refEntity, buf);
    }
  }

  /** Appends the one-line reason the element is reported. */
  public static void appendProblemSynopsis(@NotNull RefElement refElement, @NotNull StringBuilder buf) {
    // The first matching test decides the kind. A parameter gets an empty kind, and anything not
    // matched is named a constant.
    String kind = refElement instanceof PhpRefClass ? PhpBundle.message("members.to.report.classes")
                : refElement instanceof PhpRefMethod ? PhpBundle.message("members.to.report.methods")
                : refElement instanceof PhpRefField ? PhpBundle.message("members.to.report.fields")
                : refElement instanceof PhpRefFunction ? PhpBundle.message("members.to.report.functions")
                : refElement instanceof PhpRefParameter ? "" : PhpBundle.message("members.to.report.constants");
    // This test runs first, so a field that is written but never read is reported as only written
    // even when it has incoming references.
    if (refElement instanceof PhpRefField && ((PhpRefField)refElement).isForWriting() && !((PhpRefField)refElement).isForReading()) {
      buf.append(PhpBundle.message("inspection.dead.code.problem.synopsis.only.written", kind));
    }
    else if (refElement.getInReferences().isEmpty()) {
      buf.append(PhpBundle.message("inspection.dead.code.problem.synopsis.never.used", kind));
    }
    else {
      // The element does have incoming references, and their number goes into the message, e.g. 2
      // for two callers.
      buf.append(PhpBundle.message("inspection.dead.code.problem.synopsis.unreachable", kind, refElement.getInReferences().size()));
    }
  }
}
