// Stand-in for the IDE platform's JsonFile: the PSI of a JSON file.
package com.intellij.json.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public class JsonFile extends PsiFileBase {
  public JsonFile(@NotNull FileViewProvider viewProvider) { super(viewProvider, JsonLanguage.INSTANCE); }

  public @NotNull FileType getFileType() { return JsonFileType.INSTANCE; }

  /** The first value of the file; null for a file without one. */
  public @Nullable JsonValue getTopLevelValue() { return findChildByClass(JsonValue.class); }

  public @NotNull List<JsonValue> getAllTopLevelValues() { return Arrays.asList(findChildrenByClass(JsonValue.class)); }

  @Override
  public PsiElement add(@NotNull PsiElement element) {
    getNode().addChild(element.getNode());
    return element.getNode().getPsi();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitFile(this); }
}
