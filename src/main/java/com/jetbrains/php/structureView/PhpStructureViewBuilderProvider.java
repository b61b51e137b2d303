/*
 * Chooses how the structure view of a PHP file is built. A file whose view provider is a
 * template-language provider gets a template builder, which uses the PHP-only builder as its main
 * part. That builder accepts an XML base-language file only when it has a document with a root
 * tag. Other files get the PHP-only builder directly, which creates a PhpStructureViewModel with
 * the element classes it should track.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStructureViewBuilderProvider implements PsiStructureViewFactory {

  @Override
  public @Nullable StructureViewBuilder getStructureViewBuilder(final @NotNull PsiFile psiFile) {
      FileViewProvider viewProvider = psiFile.getViewProvider();
      if (viewProvider instanceof TemplateLanguageFileViewProvider) {
        return createTemplateBuilder(psiFile);
      }
      else {
        return createPhpOnlyBuilder(psiFile);
      }
  }

  private static TemplateLanguageStructureViewBuilder createTemplateBuilder(PsiFile psiFile) {
    return new TemplateLanguageStructureViewBuilder(psiFile) {
      @Override
      protected TreeBasedStructureViewBuilder createMainBuilder(@NotNull PsiFile psi) {
        return createPhpOnlyBuilder(psi);
      }

      @Override
      protected boolean isAcceptableBaseLanguageFile(PsiFile dataFile) {
        // An XML file without a document or root tag is rejected, and so is any non-XML
        // base-language file.
        if (dataFile instanceof XmlFile) {
          XmlDocument xml = ((XmlFile)dataFile).getDocument();
          return xml != null && xml.getRootTag() != null;
        }
        return false;
      }
    };
  }


  /**
   * mainFile must be a PhpFile, because the model is given it through a cast, and any other file
   * type fails with a ClassCastException.
   */
  public static  TreeBasedStructureViewBuilder createPhpOnlyBuilder(final PsiFile mainFile, final Class... additionalClasses) {
    return new TreeBasedStructureViewBuilder() {
      @Override
      public @NotNull StructureViewModel createStructureViewModel(@Nullable(value = "editor is null for file structure") Editor editor) {
        // Extra classes are kept and PsiNamedElement is appended, so {Method.class} becomes
        // {Method.class, PsiNamedElement.class}. With no extras, the shared NAMED_ELEMENT array is
        // used instead of a new one.
        Class[] classes = additionalClasses.length > 0 ? ArrayUtil.append(additionalClasses, PsiNamedElement.class) : NAMED_ELEMENT;
        return new PhpStructureViewModel((PhpFile)mainFile, editor, classes);
      }

      @Override
      public boolean isRootNodeShown() {
        // The file node itself is not drawn, so its top-level elements appear as the roots of the
        // tree.
        return false;
      }
    };
  }

  private static final Class[] NAMED_ELEMENT = {PsiNamedElement.class};
}
