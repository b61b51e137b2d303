/*
 * A tree-based chooser for PHP classes. Its search scope comes from PhpIndex, name lookups go
 * through the goto-class contributor, and a file picked in the tree resolves to a class only when
 * it defines exactly one top-level class that the filter accepts.
 */
package com.jetbrains.php.config;

import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.AbstractTreeClassChooserDialog;
import com.intellij.ide.util.TreeChooser;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FindSymbolParameters;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.navigation.PhpGotoClassContributor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTreeClassChooserDialog extends AbstractTreeClassChooserDialog<PhpClass> {
  public PhpTreeClassChooserDialog(@Nls String title, final @NotNull Project project, @Nullable TreeChooser.Filter<PhpClass> filter) {
    super(title, project, PhpIndex.getInstance(project).getSearchScope(), PhpClass.class, filter, null);
  }

  protected @NotNull List<PhpClass> getClassesByName(String name,
                                                     boolean checkBoxState,
                                                     String pattern,
                                                     GlobalSearchScope searchScope) {
    Project project = getProject();
    // With the checkbox set, the whole given scope is searched; otherwise the search is narrowed
    // to project files within it.
    GlobalSearchScope scope = checkBoxState ? searchScope : GlobalSearchScope.projectScope(project).intersectWith(searchScope);
    List<PhpClass> result = new ArrayList<>();

    // The processor returns true to keep going, so every match is collected, and each item is cast
    // to PhpClass.
    new PhpGotoClassContributor().processElementsWithName(name, (o) -> {
      NavigationItem item = o;
      result.add((PhpClass)item);
      return true;
    }, FindSymbolParameters.wrap(name, scope));

    return result;
  }

  @Override
  protected PhpClass getSelectedFromTreeUserObject(DefaultMutableTreeNode node) {
    PsiFileNode obj = ObjectUtils.tryCast(node.getUserObject(), PsiFileNode.class);
    if (obj != null) {
      PhpFile phpFile = ObjectUtils.tryCast(obj.getValue(), PhpFile.class);
      if (phpFile != null) {
        // Only top-level PhpClass definitions count; with zero or several, such as a file holding
        // two classes, the method returns null instead of choosing one.
        List<PhpClass> classes = StreamEx.of(phpFile.getTopLevelDefs().values()).select(PhpClass.class).toList();
        if (classes.size() == 1) {
          PhpClass phpClass = ContainerUtil.getFirstItem(classes);

          if (getFilter().isAccepted(phpClass)) {
            return phpClass;
          }
        }
      }
    }
    return null;
  }
}
