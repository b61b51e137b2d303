/*
 * Root PSI file for the Composer log language. It binds its view provider to that language,
 * reports the plain-text file type, and presents itself by file name with the Composer icon.
 * getMessages gathers every message node anywhere in the tree, so callers reach the log's content
 * through this root.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.composer.actions.log.lang.ComposerLogLanguage;

import icons.PhpIcons;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLogPsiFile extends PsiFileBase implements ComposerLogPsiElement {
  public ComposerLogPsiFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, ComposerLogLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    // Reports the plain-text file type, even though the content is parsed with the Composer log
    // language.
    return PlainTextFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "ComposerLog File";
  }

  @Override
  public ItemPresentation getPresentation() {
    // A new presentation object is built on each call and reads the name lazily, so it reflects
    // later renames.
    return new ItemPresentation() {

      @Override
      public String getPresentableText() {
        return getName();
      }

      @Override
      public String getLocationString() {
        // The location string is the file name as well, the same as the presentable text.
        return getName();
      }

      @Nullable
      @Override
      public Icon getIcon(boolean unused) {
        return PhpIcons.Composer;
      }
    };
  }

  @NotNull
  public Collection<ComposerLogMessage> getMessages() {
    // Searches the whole subtree, not just direct children, so nested messages are included; with
    // no messages the result is an empty collection.
    return PsiTreeUtil.findChildrenOfType(this, ComposerLogMessage.class);
  }
}
