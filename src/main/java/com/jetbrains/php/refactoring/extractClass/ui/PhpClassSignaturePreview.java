package com.jetbrains.php.refactoring.extractClass.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only preview of the signature of the class being extracted, highlighted as PHP code.
 */
public class PhpClassSignaturePreview extends MethodSignatureComponent {
  private final FileType myFileType;

  /**
   * The file type sets both the highlighting and the extension of the preview's file name.
   */
  public PhpClassSignaturePreview(String signature, Project project, FileType fileType) {
    super(signature, project, fileType);
    myFileType = fileType;
  }

  @Override
  protected @NotNull String getFileName() {
    // The extension makes the preview text be treated as a file of the given type.
    return "dummy." + myFileType.getDefaultExtension();
  }

  @Override
  protected @NotNull EditorEx createEditor() {
    // The base editor is created first, and the PHP code-fragment highlighter is then applied to
    // it.
    return PhpCodeComponentsFactory.setPhpCodeFragmentHighlighter(super.createEditor());
  }
}
