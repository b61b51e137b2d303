// Stand-in for the IDE platform's PsiFileFactory: makes a PSI file from text that is not on disk.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactory {
  private final Project myProject;

  protected PsiFileFactory(@NotNull Project project) { myProject = project; }

  /**
   * This stub makes a new factory on every call; the platform gives the project's single service
   * instance.
   */
  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) { return new PsiFileFactory(project); }

  /** A file of the language over the text, parsed by the language's parser definition. */
  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    LightVirtualFile file = new LightVirtualFile(name, text);
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), file, language, text).getPsi(language);
  }

  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    if (!(fileType instanceof LanguageFileType)) throw new IllegalArgumentException("not a language file type: " + fileType.getName());
    return createFileFromText(name, ((LanguageFileType)fileType).getLanguage(), text);
  }

  /** As the name, type and text form; the stamp and the event flag do not matter to this host. */
  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text,
                                              long modificationStamp, boolean eventSystemEnabled) {
    return createFileFromText(name, fileType, text);
  }

  /** As the name, type and text form; the stamp, the event flag and the copy mark do not matter to this host. */
  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text,
                                              long modificationStamp, boolean eventSystemEnabled, boolean markAsCopy) {
    return createFileFromText(name, fileType, text);
  }

  /** As the name, language and text form; the event flag and the copy mark do not matter to this host. */
  public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                              boolean eventSystemEnabled, boolean markAsCopy) {
    return createFileFromText(name, language, text);
  }

  public @Nullable PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText("dummy", language, text);
  }
}
