/*
 * Reports quality tool results as problems during a global inspection run. inspectionStarted
 * clears the list stored on the project under the subclass key, then calls the checkCmdOptions
 * hook. checkFile reads that list, which must be filled in between, and keeps the entries whose
 * reported path matches the file. Each kept entry becomes a text range and is registered only when
 * a message processor is stored under ANNOTATOR_INFO.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalSimpleInspectionTool;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolValidationGlobalInspection extends GlobalSimpleInspectionTool {
  /**
   * The field is non-static, so each instance creates its own key; the processor must be stored
   * under this instance's key to be found.
   */
  protected final Key<QualityToolMessageProcessor> ANNOTATOR_INFO = Key.create("ANNOTATOR_INFO");

  public void inspectionStarted(@NotNull final InspectionManager manager,
                                @NotNull final GlobalInspectionContext globalContext,
                                @NotNull final ProblemDescriptionsProcessor problemDescriptionsProcessor) {
    // Clears results from an earlier run so they are not reported again.
    globalContext.getProject().putUserData(getKey(), null);

    checkCmdOptions(globalContext.getProject());
  }

  /**
   * Does nothing by default; subclasses can check tool options before files are processed.
   */
  protected void checkCmdOptions(@NotNull final Project project) {
  }

  public void checkFile(@NotNull PsiFile file,
                        @NotNull InspectionManager manager,
                        @NotNull ProblemsHolder holder,
                        @NotNull GlobalInspectionContext globalContext,
                        @Nullable ProblemDescriptionsProcessor problemDescriptionsProcessor) {
    // With no stored results nothing is reported for any file.
    List<QualityToolXmlMessageProcessor.ProblemDescription> data = globalContext.getProject().getUserData(getKey());
    if (data == null) return;
    final List<QualityToolXmlMessageProcessor.ProblemDescription> fileData =
      ContainerUtil.filter(data, problemDescription -> {
        // A path reported by a remote tool is first mapped to a local path, then normalised to
        // forward slashes. A file matches on equal paths or when its path ends with the raw
        // reported path.
        String fileName = QualityToolAnnotator.updateToLocalIfRemote(problemDescription.getFile(), manager.getProject(),
                                                                     getAnnotator().getQualityToolType());
        fileName = PathUtil.toSystemIndependentName(fileName);
        return file.getVirtualFile().getPath().equals(fileName) || file.getVirtualFile().getPath().endsWith(problemDescription.getFile());
      });
    for (QualityToolXmlMessageProcessor.ProblemDescription problemDescription : fileData) {
      final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
      QualityToolMessage qualityToolMessage;
      if (document == null || problemDescription.getLineNumber() - 1 <= 0 || problemDescription.getLineNumber() - 1 >= document.getLineCount()) {
        qualityToolMessage = new QualityToolMessage(
          file, problemDescription.getLineNumber(), problemDescription.getSeverity(), problemDescription.getMessage(), new IntentionAction[0]
        );
      }
      else {
        // The range starts at the line start plus the reported column, capped at the line end, and runs to the line end;
        // for line 3, column 4 it begins four characters into the third line.
        qualityToolMessage = new QualityToolMessage(file,
                                                    TextRange.create(Math.min(document.getLineStartOffset(problemDescription.getLineNumber() - 1) + problemDescription.getColumn(), document.getLineEndOffset(problemDescription.getLineNumber() - 1)),
                                                                     document.getLineEndOffset(problemDescription.getLineNumber() - 1)),
                                                    problemDescription.getSeverity(),
                                                    problemDescription.getMessage(),
                                                    new IntentionAction[0]);
      }

      final QualityToolMessageProcessor messageProcessor = globalContext.getProject().getUserData(ANNOTATOR_INFO);
      if (messageProcessor != null) {
        // The descriptor is created and registered inside a read action. Its text joins the
        // processor's prefix and the message through a bundle pattern.
        ReadAction.run(() -> holder.registerProblem(
          manager.createProblemDescriptor(file, qualityToolMessage.getTextRange(), PhpBundle.message(
            "0.12",
            messageProcessor.getMessagePrefix(),
            qualityToolMessage.getMessageText()
          ), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, new LocalQuickFix[0])
        ));
      }
    }
  }

  /**
   * Key under which the results list is stored on the project; inspectionStarted resets it to
   * null.
   */
  protected abstract Key<List<QualityToolXmlMessageProcessor.ProblemDescription>> getKey();

  @NotNull
  protected abstract QualityToolAnnotator getAnnotator();
}
