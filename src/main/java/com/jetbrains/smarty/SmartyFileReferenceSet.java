package com.jetbrains.smarty;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.jetbrains.smarty.lang.SmartyIncludeTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The references of the file name in an include tag, one per path segment, resolved against the
 * including template's folder.
 */
public class SmartyFileReferenceSet extends FileReferenceSet {
  public SmartyFileReferenceSet(@NotNull SmartyIncludeTag tag, @Nullable PsiReferenceProvider provider) {
    // The last argument makes path segments match case-sensitively.
    super(tag.getFileName(), tag, offsetInTag(tag), provider, true);
  }

  private static int offsetInTag(@NotNull SmartyIncludeTag tag) {
    PsiElement name = tag.getNavigationElement();
    // The file name's start relative to the tag: a tag at 100 with its name at 114 gives 14; 0
    // when the tag navigates to itself.
    return name == tag ? 0 : name.getTextRange().getStartOffset() - tag.getTextRange().getStartOffset();
  }
}
