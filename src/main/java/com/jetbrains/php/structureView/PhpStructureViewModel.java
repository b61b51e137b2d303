/*
 * Supplies the PHP structure view tree, rooted at an element for the file. It holds the node
 * providers, filters, sorters and groupers the view applies, and it answers how nodes expand and
 * which nodes are leaves. The suitable classes passed in, further narrowed by isSuitable, decide
 * which PSI elements count as structure elements when the view matches the editor's caret.
 * Filters, sorters and groupers are per-instance arrays that callers can replace.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.stubs.PhpVariableElementType;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpStructureViewModel extends TextEditorBasedStructureViewModel implements
  StructureViewModel.ElementInfoProvider, StructureViewModel.ExpandInfoProvider {

  /**
   * One static list serves every model instance rather than being created per file.
   */
  private static final Collection<NodeProvider> NODE_PROVIDERS = Arrays.asList(new PhpInheritedMembersNodeProvider(),
                                                                               new PhpAnonymousClassesNodeProvider(),
                                                                               new PhpLambdasNodeProvider());
  private final PhpFile mainFile;
  private final Class[] myClasses;
  private Filter[] myFilters = {
    new PhpIncludesFilter(), new PhpFieldsFilter(), new PhpConstantsFilter(), new PhpProtectedMembersFilter(),
    new PhpPrivateMembersFilter()
  };
  private Sorter[] mySorters = {
    PhpMemberKindSorter.INSTANCE, PhpVisibilitySorter.INSTANCE, Sorter.ALPHA_SORTER, PhpNaturalOrderSorter.INSTANCE
  };
  private Grouper[] myGroupers = {
    new PhpMethodTypeGrouper()
  };

  public PhpStructureViewModel(PhpFile mainFile, Editor editor, Class[] classes) {
    super(editor, mainFile);
    this.mainFile = mainFile;
    myClasses = classes;
  }

  @Override
  protected PsiFile getPsiFile() {
    return mainFile;
  }

  @Override
  protected boolean isSuitable(PsiElement element) {
    // Variables must pass an extra check: they need an existing green stub, or a node that
    // qualifies for a stub. Any other VariableImpl is not treated as a structure element, while
    // all other elements need only the base check.
    return super.isSuitable(element) && (!(element instanceof VariableImpl) || ((VariableImpl)element).getGreenStub() != null ||
                                         PhpVariableElementType.isApplicableForStub(element.getNode()));
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() {
    return new PhpStructureViewTreeElement(mainFile);
  }

  @Override
  public @NotNull Collection<NodeProvider> getNodeProviders() {
    return NODE_PROVIDERS;
  }

  @Override
  public Sorter @NotNull [] getSorters() {
    return mySorters;
  }

  public void setSorters(Sorter[] sorters) {
    // The array is stored as given without a copy, so the caller's later edits to it show through
    // getSorters.
    mySorters = sorters;
  }

  @Override
  public Filter @NotNull [] getFilters() {
    return myFilters;
  }

  public void setFilters(Filter[] filters) {
    // Stored by reference, like the sorters, and the default filters are discarded.
    myFilters = filters;
  }

  @Override
  public Grouper @NotNull [] getGroupers() {
    return myGroupers;
  }

  public void setGroupers(Grouper[] groupers) {
    // Replaces the default method-type grouper, and an empty array turns grouping off.
    myGroupers = groupers;
  }

  @Override
  protected Class @NotNull [] getSuitableClasses() {
    return myClasses;
  }

  @Override
  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Classes and files always show an expand marker, whatever children they turn out to have.
    return value instanceof PhpClass || value instanceof  PhpFile;
  }

  @Override
  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Fields are always leaves and never offer expansion.
    return value instanceof Field;
  }

  @Override
  public boolean isAutoExpand(@NotNull StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Files and classes open automatically, so top-level members are visible without a click.
    return value instanceof PhpFile || value instanceof PhpClass;
  }

  @Override
  public boolean isSmartExpand() {
    return false;
  }
}
