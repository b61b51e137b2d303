// Stand-in for the IDE platform's GlobalInspectionContextImpl: a global inspection run with its view options.
package com.intellij.codeInspection.ex;

import com.intellij.analysis.AnalysisUIOptions;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class GlobalInspectionContextImpl extends GlobalInspectionContextBase {
  private final AnalysisUIOptions myUIOptions = new AnalysisUIOptions();

  public GlobalInspectionContextImpl(@NotNull Project project) { super(project); }

  public @NotNull AnalysisUIOptions getUIOptions() { return myUIOptions; }

  private final java.util.Map<InspectionToolWrapper<?, ?>, com.intellij.codeInspection.ui.InspectionToolPresentation> myPresentations = new java.util.HashMap<>();
  private com.intellij.codeInspection.ui.InspectionResultsView myView;

  /**
   * The presentation of the tool's results: the class its registration names (made with the wrapper and this context),
   * else the default one.
   */
  public synchronized @NotNull com.intellij.codeInspection.ui.InspectionToolPresentation getPresentation(@NotNull InspectionToolWrapper<?, ?> wrapper) {
    return myPresentations.computeIfAbsent(wrapper, w -> {
      String presentationClass = w.getExtension() != null ? w.getExtension().presentation : null;
      if (presentationClass != null && !presentationClass.isEmpty()) {
        try {
          ClassLoader loader = w.getExtension().getPluginDescriptor() != null ? w.getExtension().getPluginDescriptor().getPluginClassLoader()
                                                                              : getClass().getClassLoader();
          return (com.intellij.codeInspection.ui.InspectionToolPresentation)Class.forName(presentationClass, true, loader)
            .getConstructor(InspectionToolWrapper.class, GlobalInspectionContextImpl.class).newInstance(w, this);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("cannot create presentation " + presentationClass, e);
        }
      }
      return new com.intellij.codeInspection.ui.DefaultInspectionToolPresentation(w, this);
    });
  }

  /** The results view of the run, made when first asked for. */
  public synchronized @NotNull com.intellij.codeInspection.ui.InspectionResultsView getView() {
    if (myView == null) myView = new com.intellij.codeInspection.ui.InspectionResultsView(this);
    return myView;
  }
}
