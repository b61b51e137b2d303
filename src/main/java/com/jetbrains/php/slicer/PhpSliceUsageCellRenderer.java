/*
 * Draws one slice tree row: the usage's own text chunks, then a gray "in ..." suffix naming where
 * the element sits. Leaf usages are drawn in dark gray so unexpanded nodes stand apart.
 */
package com.jetbrains.php.slicer;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.slicer.SliceUsage;
import com.intellij.slicer.SliceUsageCellRendererBase;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.usages.TextChunk;
import com.intellij.util.FontUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSliceUsageCellRenderer extends SliceUsageCellRendererBase {

  public void customizeCellRendererFor(@NotNull SliceUsage sliceUsage) {
    TextChunk[] text = sliceUsage.getPresentation().getText();
    boolean isDereferenceUsage = sliceUsage instanceof PhpSliceLeafUsage;
    for (int i = 0; i < text.length; i++) {
      final TextChunk chunk = text[i];
      SimpleTextAttributes attributes = chunk.getSimpleAttributesIgnoreBackground();
      if (isDereferenceUsage) {
        // Only the foreground changes to dark gray; style, background and wave colour are kept
        // from the chunk.
        attributes = attributes.derive(attributes.getStyle(), JBColor.DARK_GRAY, attributes.getBgColor(), attributes.getWaveColor());
      }
      append(chunk.getText(), attributes);
      // A space and thin space separate the first chunk from the rest.
      if (i == 0) {
        append(FontUtil.spaceAndThinSpace());
      }
    }

    PsiElement element = sliceUsage.getElement();

    // let's show method and class it's located in
    PhpClass aClass = null;
    // An enclosing method wins and supplies the class. Without one, the nearest enclosing class is
    // used.
    Method method = PsiTreeUtil.getParentOfType(element, Method.class);
    if (method == null) {
      aClass = PsiTreeUtil.getParentOfType(element, PhpClass.class);
    } else {
      aClass = method.getContainingClass();
    }

    // The location is chosen as method, then class, then file name. Inside method bar of class
    // Foo, for example, it reads Foo::bar.
    String location;
    if (method != null) {
      location = formatMethod(method);
    }
    else if (aClass != null) {
      location = formatClass(aClass);
    }
    else {
      location = formatFile(element.getContainingFile());
    }
    // The location is null only when there is no method, no class and no containing file, and then
    // no suffix is appended.
    if (location != null) {
      SimpleTextAttributes attributes = SimpleTextAttributes.GRAY_ATTRIBUTES;
      append(PhpBundle.message("in.0", location), attributes);
    }
  }

  @Nullable
  private static String formatFile(@Nullable final PsiFile file) {
    // Elements without a containing file give null, which suppresses the location suffix.
    if (file == null) return null;
    return file.getName();
  }

  @NotNull
  private static String formatMethod(@NotNull Method method) {
    StringBuilder buffer = new StringBuilder();
    final PhpClass aClass = method.getContainingClass();
    // A method outside any class shows only its name, without the Class:: prefix.
    if (aClass != null) {
      final String name = formatClass(aClass);
      buffer.append(name);
      buffer.append("::");
    }
    buffer.append(method.getName());
    return buffer.toString();
  }

  @NotNull
  private static String formatClass(@NotNull PhpClass aClass) {
    return aClass.getName();
  }

}
