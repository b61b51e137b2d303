/*
 * Supplies the go-to-class search for PHP. processNames streams class and class-alias names, and
 * processElementsWithName resolves a chosen name through the interface, class and trait stub
 * indexes and then the alias index, stopping once the processor returns false. Results are
 * qualified by their FQN with a backslash separator and are tagged with the PHP language.
 */
package com.jetbrains.php.navigation;

import com.intellij.lang.Language;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.classAlias.PhpClassAliasIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInterfaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTraitIndex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGotoClassContributor implements GotoClassContributor, ChooseByNameContributorEx {

  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    FileBasedIndex fileBasedIndex = FileBasedIndex.getInstance();
    // Alias names are read only if the processor accepted every class name; a false result ends
    // the scan there.
    if (!fileBasedIndex.processAllKeys(PhpClassNameIndex.KEY, processor, scope, filter)) return;
    if (!fileBasedIndex.processAllKeys(PhpClassAliasNameIndex.KEY, processor, scope, filter)) return;
  }

  public void processElementsWithName(@NotNull String name,
                                      @NotNull Processor<? super NavigationItem> processor,
                                      @NotNull FindSymbolParameters parameters) {
    Project project = parameters.getProject();
    GlobalSearchScope scope = parameters.getSearchScope();
    IdFilter filter = parameters.getIdFilter();
    StubIndex stubIndex = StubIndex.getInstance();
    // Every lookup below uses the lower-cased name, so typing "Foo" or "FOO" both query "foo"; the
    // symbol contributor, by contrast, searches aliases with the name as typed.
    String lcName = StringUtil.toLowerCase(name);
    // Interfaces are queried before classes and traits, so matching interfaces reach the processor
    // first.
    if (!stubIndex.processElements(PhpInterfaceIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;
    if (!stubIndex.processElements(PhpClassIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;
    if (!stubIndex.processElements(PhpTraitIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;

    // The alias lookup runs last, and its result is dropped because nothing follows that it could
    // stop.
    ContainerUtil.process(PhpClassAliasIndex.getInstance(project).getAliasesByName(lcName, null, scope), processor);
  }

  public String getQualifiedName(NavigationItem item) {
    // Only PhpClass items get a qualified name; any other item yields null.
    if (item instanceof PhpClass) {
      final PhpClass phpClass = (PhpClass) item;
      return phpClass.getFQN();
    }
    return null;
  }

  public String getQualifiedNameSeparator() {
    return "\\";
  }

  @Nullable
  public Language getElementLanguage() {
    // Reports PHP as the language of the elements this contributor returns.
    return PhpLanguage.INSTANCE;
  }
}
