// Stand-in for the IDE platform's MultiplePsiFilesPerDocumentFileViewProvider: one document, one PSI tree per language of the file.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private static final Object NO_FILE = new Object();

  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final boolean myPhysical;
  private final long myStamp;
  private final Map<Language, Object> myRoots = new LinkedHashMap<>();
  private CharSequence myContents;

  protected MultiplePsiFilesPerDocumentFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    myManager = manager;
    myFile = file;
    myPhysical = eventSystemEnabled;
    // Fixed at construction; the platform reads the current stamp.
    myStamp = file.getModificationStamp();
  }

  @Override public abstract @NotNull Language getBaseLanguage();

  @Override public abstract @NotNull Set<Language> getLanguages();

  /** A provider of the same kind over a copy of the file. */
  protected abstract @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy);

  @Override public @NotNull PsiManager getManager() { return myManager; }
  @Override public @NotNull VirtualFile getVirtualFile() { return myFile; }
  @Override public long getModificationStamp() { return myStamp; }
  @Override public boolean isPhysical() { return myPhysical; }

  @Override
  public synchronized @NotNull CharSequence getContents() {
    if (myContents == null) {
      try {
        // Always decoded as UTF-8 and read once, whereas the platform honours the file's charset
        // and later edits.
        myContents = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return myContents;
  }

  /** Makes the tree of one of the file's languages; null when the language has no parser. */
  protected @Nullable PsiFile createFile(@NotNull Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    return definition == null ? null : definition.createFile(this);
  }

  @Override
  public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (!getLanguages().contains(target)) return null;
    Object root = myRoots.get(target);
    if (root == null) {
      PsiFile file = createFile(target);
      root = file == null ? NO_FILE : file;
      myRoots.put(target, root);
    }
    return root == NO_FILE ? null : (PsiFile)root;
  }

  /** The trees of all languages, the base language's first. */
  @Override
  public @NotNull List<PsiFile> getAllFiles() {
    List<PsiFile> files = new ArrayList<>();
    PsiFile base = getPsi(getBaseLanguage());
    if (base != null) files.add(base);
    for (Language language : getLanguages()) {
      if (language == getBaseLanguage()) continue;
      PsiFile file = getPsi(language);
      if (file != null) files.add(file);
    }
    return files;
  }

  /** The narrowest element at the offset over all the trees (the base tree's on a tie). */
  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    PsiElement best = null;
    for (PsiFile file : getAllFiles()) {
      PsiElement element = findElementAt(file, offset);
      if (element != null && (best == null || element.getTextRange().getLength() < best.getTextRange().getLength())) {
        best = element;
      }
    }
    return best;
  }

  protected static @Nullable PsiElement findElementAt(@Nullable PsiElement psiFile, int offset) {
    return psiFile == null ? null : psiFile.findElementAt(offset);
  }
}
