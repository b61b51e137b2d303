/*
 * Feeds a go-to-symbol search over PHP code. processNames streams candidate names from the name
 * and stub indexes, and processElementsWithName turns a chosen name into matching constants,
 * functions, classes, interfaces, traits, methods, fields, class constants, variables and class
 * aliases. Both walk a fixed sequence of indexes and stop as soon as the processor returns false.
 * getQualifiedName and the backslash separator let results be shown and matched by fully qualified
 * name.
 */
package com.jetbrains.php.navigation;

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
import com.jetbrains.php.lang.classAlias.PhpClassAliasIndex;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCaseSensitiveConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpInterfaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTraitIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableNameIndex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGoToSymbolContributor implements GotoClassContributor, ChooseByNameContributorEx {

  /**
   * Keys come from six file-based name indexes and then two stub indexes, each scanned in turn, so
   * a name stored in several indexes may reach the processor more than once.
   */
  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    FileBasedIndex index = FileBasedIndex.getInstance();
    // processAllKeys returns false once the processor asks to stop, and the early return keeps the
    // remaining indexes from being read at all.
    if (!index.processAllKeys(PhpClassNameIndex.KEY, processor, scope, filter)) return;
    if (!index.processAllKeys(PhpMethodNameIndex.KEY, processor, scope, filter)) return;
    if (!index.processAllKeys(PhpFunctionNameIndex.KEY, processor, scope, filter)) return;
    if (!index.processAllKeys(PhpVariableNameIndex.KEY, processor, scope, filter)) return;
    if (!index.processAllKeys(PhpConstantNameIndex.KEY, processor, scope, filter)) return;
    if (!index.processAllKeys(PhpClassAliasNameIndex.KEY, processor, scope, filter)) return;

    // Field and class-constant names are taken straight from the keys of their stub indexes rather
    // than from a file-based name index.
    StubIndex stubIndex = StubIndex.getInstance();
    if (!stubIndex.processAllKeys(PhpFieldIndex.KEY, processor, scope, filter)) return;
    if (!stubIndex.processAllKeys(PhpClassConstantIndex.KEY, processor, scope, filter)) return;
  }

  public void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor, @NotNull FindSymbolParameters parameters) {
    Project project = parameters.getProject();
    GlobalSearchScope scope = parameters.getSearchScope();
    IdFilter filter = parameters.getIdFilter();
    StubIndex stubIndex = StubIndex.getInstance();
    // Case matters per index: constants, functions, classes, interfaces, traits and methods are
    // looked up by the lower-cased key, so typing "MyClass" queries "myclass", while
    // case-sensitive constants, fields, class constants, variables and aliases use the name
    // exactly as typed.
    String lcName = StringUtil.toLowerCase(name);
    if (!stubIndex.processElements(PhpConstantIndex.KEY, lcName, project, scope, filter, Constant.class, processor)) return;
    if (!stubIndex.processElements(PhpCaseSensitiveConstantIndex.KEY, name, project, scope, filter, Constant.class, processor)) return;
    if (!stubIndex.processElements(PhpFunctionIndex.KEY, lcName, project, scope, filter, Function.class, processor)) return;
    // Classes, interfaces and traits all come back as PhpClass but sit in separate indexes, so
    // each is queried in turn.
    if (!stubIndex.processElements(PhpClassIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;
    if (!stubIndex.processElements(PhpInterfaceIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;
    if (!stubIndex.processElements(PhpTraitIndex.KEY, lcName, project, scope, filter, PhpClass.class, processor)) return;
    if (!stubIndex.processElements(PhpMethodIndex.KEY, lcName, project, scope, filter, Method.class, processor)) return;
    if (!stubIndex.processElements(PhpFieldIndex.KEY, name, project, scope, filter, Field.class, processor)) return;
    // Class constants are returned as Field elements, the same type as properties from the index
    // above.
    if (!stubIndex.processElements(PhpClassConstantIndex.KEY, name, project, scope, filter, Field.class, processor)) return;
    if (!stubIndex.processElements(PhpVariableIndex.KEY, name, project, scope, filter, Variable.class, processor)) return;

    // Aliases are searched last; the result of process is not checked because no further index
    // follows it.
    ContainerUtil.process(PhpClassAliasIndex.getInstance(project).getAliasesByName(name, null, scope), processor);
  }

  @Nullable
  public String getQualifiedName(NavigationItem item) {
    if (item instanceof PhpClass) {
      final PhpClass phpClass = (PhpClass) item;
      return phpClass.getFQN();
    } else if (item instanceof Function) {
      return ((Function) item).getFQN();
    } else if (item instanceof Field) {
      return ((Field) item).getFQN();
    }
    return null;
  }

  @Nullable
  public String getQualifiedNameSeparator() {
    // A single backslash, the PHP namespace separator, matching the form of the FQNs returned
    // above.
    return "\\";
  }
}
