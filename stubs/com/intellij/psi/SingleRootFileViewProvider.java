// Stand-in for the IDE platform's SingleRootFileViewProvider: one file, one language, one PSI tree built by the language's parser definition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Language myLanguage;
  private final long myStamp;
  private CharSequence myContents;
  private PsiFile myPsi;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, @NotNull Language language) {
    myManager = manager;
    myFile = file;
    myLanguage = language;
    myStamp = file.getModificationStamp();
  }

  /** A provider for the language of the file's type (plain text when the type has none). */
  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, languageOf(file));
  }

  private static @NotNull Language languageOf(@NotNull VirtualFile file) {
    com.intellij.openapi.fileTypes.FileType type = com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFile(file);
    return type instanceof com.intellij.openapi.fileTypes.LanguageFileType
           ? ((com.intellij.openapi.fileTypes.LanguageFileType)type).getLanguage()
           : com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
  }

  /** A provider over given text (a file that exists only in memory). */
  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, @NotNull Language language, @NotNull CharSequence text) {
    this(manager, file, language);
    myContents = text;
  }

  @Override public @NotNull PsiManager getManager() { return myManager; }
  @Override public @NotNull VirtualFile getVirtualFile() { return myFile; }
  @Override public @NotNull Language getBaseLanguage() { return myLanguage; }
  @Override public @NotNull Set<Language> getLanguages() { return Collections.singleton(myLanguage); }
  @Override public long getModificationStamp() { return myStamp; }
  /**
   * Always true here. The platform answers from eventSystemEnabled, which this stub ignores.
   */
  @Override public boolean isPhysical() { return true; }

  @Override
  public synchronized @NotNull CharSequence getContents() {
    if (myContents == null) {
      try {
        // line separators are normalised to \n, as the editor's documents hold them
        myContents = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return myContents;
  }

  @Override
  public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myLanguage) return null;
    if (myPsi == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      if (definition == null) return null;
      myPsi = definition.createFile(this);
    }
    return myPsi;
  }

  @Override
  public @NotNull List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(myLanguage);
    return file == null ? List.of() : List.of(file);
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    PsiFile file = getPsi(myLanguage);
    return file == null ? null : file.findElementAt(offset);
  }
}
