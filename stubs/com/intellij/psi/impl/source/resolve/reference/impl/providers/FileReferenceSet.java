// Stand-in for the IDE platform's FileReferenceSet: splits a path written in an element into per-segment file references, resolved against the containing file's folder (or customised base folders).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class FileReferenceSet {
  public static final Key<Function<PsiFile, Collection<PsiFileSystemItem>>> DEFAULT_PATH_EVALUATOR_OPTION = Key.create("DEFAULT_PATH_EVALUATOR_OPTION");

  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private final Map<Key<?>, Object> myOptions = new HashMap<>();
  private final boolean myEndingSlashNotAllowed;
  private final FileType @Nullable [] mySuitableFileTypes;
  private FileReference[] myReferences;

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive, boolean endingSlashNotAllowed, FileType @Nullable [] suitableFileTypes) {
    this(str, element, startInElement, provider, caseSensitive, endingSlashNotAllowed, suitableFileTypes, false);
  }

  /** With init the path is split at once; otherwise on first use (a subclass may split it after its own set-up). */
  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive, boolean endingSlashNotAllowed, FileType @Nullable [] suitableFileTypes, boolean init) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
    myEndingSlashNotAllowed = endingSlashNotAllowed;
    mySuitableFileTypes = suitableFileTypes;
    if (init) reparse();
  }

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive, boolean endingSlashNotAllowed) {
    this(str, element, startInElement, provider, caseSensitive, endingSlashNotAllowed, null);
  }

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive) {
    this(str, element, startInElement, provider, caseSensitive, true);
  }

  public <T> void addCustomization(@NotNull Key<T> key, @NotNull T value) {
    myOptions.put(key, value);
    myReferences = null;
  }

  public @NotNull PsiElement getElement() { return myElement; }

  public @NotNull String getPathString() { return myPathString; }

  public boolean isCaseSensitive() { return myCaseSensitive; }

  protected boolean isSoft() { return false; }

  public boolean isEndingSlashNotAllowed() { return myEndingSlashNotAllowed; }

  /** The file types the last segment may name; null for any. */
  public FileType @Nullable [] getSuitableFileTypes() { return mySuitableFileTypes; }

  public @Nullable PsiFile getContainingFile() {
    PsiFile file = myElement.getContainingFile();
    return file == null ? null : file.getOriginalFile();
  }

  /** The text between two segments of the path. */
  public @NotNull String getSeparatorString() { return "/"; }

  /** The length of the separator at the offset; 0 when there is none. */
  protected int findSeparatorLength(@NotNull CharSequence sequence, int atOffset) {
    return StringUtil.startsWith(sequence, atOffset, getSeparatorString()) ? getSeparatorString().length() : 0;
  }

  /** The offset of the next separator from the given offset on; -1 when there is none. */
  protected int findSeparatorOffset(@NotNull CharSequence sequence, int startingFrom) {
    return StringUtil.indexOf(sequence, getSeparatorString(), startingFrom);
  }

  /** Which files and folders completion offers for the segments. */
  protected @NotNull Condition<PsiFileSystemItem> getReferenceCompletionFilter() { return item -> true; }

  public int getStartInElement() { return myStartInElement; }

  public FileReference @NotNull [] getAllReferences() {
    if (myReferences == null) reparse();
    return myReferences;
  }

  /** Splits the path again into segments at the separators; a leading separator starts no segment. */
  protected void reparse() {
    List<FileReference> references = new ArrayList<>();
    String path = getPathString();
    int start = path.isEmpty() ? 0 : findSeparatorLength(path, 0);
    while (true) {
      int next = findSeparatorOffset(path, start);
      String segment = next >= 0 ? path.substring(start, next) : path.substring(start);
      references.add(createFileReference(TextRange.from(myStartInElement + start, segment.length()), references.size(), segment));
      if (next < 0) break;
      start = next + Math.max(findSeparatorLength(path, next), 1);
    }
    myReferences = references.toArray(new FileReference[0]);
  }

  public @NotNull FileReference getReference(int index) { return getAllReferences()[index]; }

  public @Nullable FileReference getLastReference() {
    FileReference[] references = getAllReferences();
    return references.length == 0 ? null : references[references.length - 1];
  }

  /** The folders the path is resolved against: those of {@link #computeDefaultContexts()}. */
  public @NotNull Collection<VirtualFile> getBaseFolders() {
    List<VirtualFile> folders = new ArrayList<>();
    for (PsiFileSystemItem item : computeDefaultContexts()) {
      if (item != null && item.getVirtualFile() != null) folders.add(item.getVirtualFile());
    }
    return folders;
  }

  /** The folders the path is resolved against: those the customisation gives, else the containing file's folder. */
  @SuppressWarnings("unchecked")
  public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    List<VirtualFile> folders = new ArrayList<>();
    Function<PsiFile, Collection<PsiFileSystemItem>> evaluator = (Function<PsiFile, Collection<PsiFileSystemItem>>)myOptions.get(DEFAULT_PATH_EVALUATOR_OPTION);
    if (evaluator != null && file != null) {
      for (PsiFileSystemItem item : evaluator.apply(file)) {
        if (item != null && item.getVirtualFile() != null) folders.add(item.getVirtualFile());
      }
    }
    VirtualFile containingFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (folders.isEmpty() && containingFile != null) {
      // the helpers that know the kind of file tell where its paths start
      for (FileReferenceHelper helper : FileReferenceHelper.EP_NAME.getExtensionList()) {
        if (!helper.isFallback() && helper.isMine(myElement.getProject(), containingFile)) {
          for (PsiFileSystemItem item : helper.getContexts(myElement.getProject(), containingFile)) {
            if (item != null && item.getVirtualFile() != null) folders.add(item.getVirtualFile());
          }
        }
      }
    }
    if (folders.isEmpty() && file != null) {
      VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      if (virtualFile != null && virtualFile.getParent() != null) folders.add(virtualFile.getParent());
    }
    return toFileSystemItems(folders);
  }

  /** The PSI folders (or files) of the given files; files that are gone are left out. */
  protected @NotNull Collection<PsiFileSystemItem> toFileSystemItems(VirtualFile @NotNull ... files) {
    return toFileSystemItems(java.util.Arrays.asList(files));
  }

  protected @NotNull Collection<PsiFileSystemItem> toFileSystemItems(@NotNull Collection<? extends VirtualFile> files) {
    List<PsiFileSystemItem> items = new ArrayList<>();
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(myElement.getProject());
    for (VirtualFile file : files) {
      if (file == null || !file.isValid()) continue;
      PsiFileSystemItem item = file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
      if (item != null && !items.contains(item)) items.add(item);
    }
    return items;
  }

  /** Makes the reference of one path segment. */
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  /** Whether the path starts at a root ("/..."). */
  public boolean isAbsolutePathReference() { return getPathString().startsWith(getSeparatorString()); }
}
