package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the signature of each generic function and method of a PHP file (one whose doc comment declares
 * templates) to the parameters that bind its templates: for template T named in the type of the parameter at
 * index i, the table holds T at index i.
 */
public final class PhpGenericsTemplateIndex extends FileBasedIndexExtension<String, PhpMetaTypeMappingsTable> {
  @NonNls
  public static final ID<String, PhpMetaTypeMappingsTable> KEY = ID.create("php.generics.templates");

  /**
   * The parameter tags of the comment in parameter order, one a parameter: an analyser-prefixed tag
   * ({@code @psalm-param}) replaces the plain {@code @param} of the same parameter.
   */
  public static @NotNull List<PhpDocParamTag> getParamTags(@Nullable PhpDocComment comment) {
    if (comment == null) return List.of();
    Map<String, PhpDocParamTag> byName = new LinkedHashMap<>();
    for (PhpDocParamTag tag : PsiTreeUtil.getChildrenOfTypeAsList(comment, PhpDocParamTag.class)) {
      String name = tag.getVarName();
      if (name == null) continue;
      if (!byName.containsKey(name) || !"@param".equals(tag.getName())) byName.put(name, tag);
    }
    return new ArrayList<>(byName.values());
  }

  @Override
  public @NotNull DataIndexer<String, PhpMetaTypeMappingsTable, FileContent> getIndexer() {
    return inputData -> {
      Map<String, PhpMetaTypeMappingsTable> map = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      if (!(file instanceof PhpFile)) return map;
      for (Function function : PsiTreeUtil.findChildrenOfType(file, Function.class)) {
        if (function.getName().isEmpty()) continue;
        PhpDocComment comment = function.getDocComment();
        Collection<String> templates = PhpGenericsTemplatesCustomDocTagValueStubProvider.getTemplates(comment);
        if (templates.isEmpty()) continue;
        PhpMetaTypeMappingsTable table = new PhpMetaTypeMappingsTable();
        List<PhpDocParamTag> tags = getParamTags(comment);
        Parameter[] parameters = function.getParameters();
        for (PhpDocParamTag tag : tags) {
          int i = indexOf(parameters, tag.getVarName());
          if (i < 0) continue;
          String value = tag.getTagValue();
          for (String template : templates) {
            if (mentions(value, template)) table.put(template, template, i);
          }
        }
        if (!table.isEmpty()) map.put(PhpTypeSignatureKey.getSignature(function), table);
      }
      return map;
    };
  }

  static int indexOf(Parameter @NotNull [] parameters, @Nullable String name) {
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i].getName().equals(name)) return i;
    }
    return -1;
  }

  /** True when the tag text names the template as a whole word before the parameter's variable. */
  private static boolean mentions(@NotNull String tagValue, @NotNull String template) {
    int end = tagValue.indexOf('$');
    String type = end < 0 ? tagValue : tagValue.substring(0, end);
    for (String word : type.split("[^A-Za-z0-9_]+")) {
      if (word.equals(template)) return true;
    }
    return false;
  }

  @Override
  public @NotNull DataExternalizer<PhpMetaTypeMappingsTable> getValueExternalizer() {
    return PhpMetaTypeMappingsTable.EXTERNALIZER;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public @NotNull ID<String, PhpMetaTypeMappingsTable> getName() {
    return KEY;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    return 1;
  }
}
