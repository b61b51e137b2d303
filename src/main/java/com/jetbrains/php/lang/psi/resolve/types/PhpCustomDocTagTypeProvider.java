package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is made to extract a PhpType from a custom PhpDoc tag.
 * Provides the tag names used for param, return and var types.
 */
public abstract class PhpCustomDocTagTypeProvider implements PhpTypeProvider4 {

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    // Types come from the tags collected by getTypeFromCustomTag, so this provider neither infers
    // nor completes signatures.
    return null;
  }

  @NotNull
  public abstract String getParamTag();

  @NotNull
  public abstract String getReturnTag();

  @NotNull
  public abstract String getVarTag();

  /**
   * Returns the tags of the doc comment whose names nameSupplier yields for each registered custom doc tag provider
   */
  public static Collection<PhpDocTag> getTypeFromCustomTag(@Nullable PhpDocComment docComment, Function<PhpCustomDocTagTypeProvider, String> nameSupplier) {
    // No doc comment yields an empty, unmodifiable list rather than null.
    if (docComment == null) return Collections.emptyList();
    Collection<PhpDocTag> res = new ArrayList<>();
    // Only registered providers of this class are consulted, so a tag name counts only while its
    // provider is registered.
    for (PhpTypeProvider4 provider : ((PhpIndexImpl)PhpIndex.getInstance(docComment.getProject())).getTypeProviders()) {
      if (provider instanceof PhpCustomDocTagTypeProvider) {
        // Every matching provider contributes, so the same tag name from two providers adds its
        // tags twice.
        res.addAll(Arrays.asList(docComment.getTagElementsByName(nameSupplier.apply((PhpCustomDocTagTypeProvider) provider))));
      }
    }
    return res;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
