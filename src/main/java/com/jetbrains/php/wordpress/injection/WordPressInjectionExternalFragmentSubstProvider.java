/*
 * Resolves WordPress-specific pieces of PHP code into plain text when an injected fragment, such
 * as SQL built around $wpdb, needs a substitute. getExtFragmentSubst first tries to map a
 * $wpdb->prefix field access to the table prefix stored in the table-prefix index. If that gives
 * nothing, it rewrites "$wpdb->" accesses and "__(" translation calls by simple text replacement.
 * Nothing is substituted while the project's WordPress support is disabled.
 */
package com.jetbrains.php.wordpress.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.injection.PhpInjectionExternalFragmentSubstProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;
import com.jetbrains.php.wordpress.settings.WPDataService;

import org.jetbrains.annotations.Nullable;

public class WordPressInjectionExternalFragmentSubstProvider implements PhpInjectionExternalFragmentSubstProvider {
  @Override
  public @Nullable String getExtFragmentSubst(ASTNode fragment, PsiElement context, Language language) {
    WPDataService service = WPDataService.getInstance(context.getProject());
    // With WordPress support turned off, returning null leaves the fragment without any
    // substitute.
    if (!service.isEnabled()) {
      return null;
    }
    String text = fragment.getText();
    // The indexed prefix is tried before the text rules, so with wp-config.php indexed
    // "$wpdb->prefix" becomes the real prefix instead of "wp_prefix".
    String prefix = tryGetFromPrefix(fragment, context);
    if (prefix != null) {
      return prefix;
    }
    else if (text.startsWith("$wpdb->")) {
      // Every "$wpdb->" is replaced, so "$wpdb->posts" becomes "wp_posts".
      return text.replaceAll("\\$wpdb->", "wp_");
    }
    else if (text.startsWith("__(")) {
      // Every "__" in the fragment is dropped, so "__('Hello')" becomes "('Hello')".
      return text.replaceAll("__", "");
    }
    return null;
  }

  // Substitutes $wpdb->prefix with the table prefix indexed from wp-config.php
  private static @Nullable String tryGetFromPrefix(ASTNode fragment, PsiElement context) {
    PsiElement psi = fragment.getPsi();
    // A fragment parsed as a Variable is unwrapped to its first PSI child, so a field reference
    // nested inside it can still be matched below.
    if (psi instanceof Variable) {
      psi = ((Variable)psi).getFirstPsiChild();
    }

    // The fragment only counts as a match if its name is "prefix" and at least one strict resolve
    // target is the $prefix field of class \wpdb.
    if (psi instanceof FieldReference && PhpLangUtil
      .equalsFieldNames("prefix", ((FieldReference)psi).getName()) && ContainerUtil
           .exists(((FieldReference)psi).multiResolveStrict(Field.class), field -> field.getFQN().equals("\\wpdb.$prefix"))) {
      Ref<String> res = new Ref<>();
      // The first non-null value found in any indexed file wins; returning false stops processing
      // further files.
      PhpFlatCollectionIndexBase.processValues(WordPressTablePrefixInstanceIndex.KEY, (file, v) -> {
        String item = ContainerUtil.getFirstItem(v);
        if (item != null) {
          res.set(item);
          return false;
        }
        return true;
      }, GlobalSearchScope.allScope(context.getProject()));

      if (!res.isNull()) {
        return res.get();
      }
    }
    return null;
  }
}
