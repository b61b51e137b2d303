/*
 * Starts the PHP extract-class refactoring from the caret. It takes the enclosing class member or,
 * failing that, the enclosing function. Kinds the refactoring does not support are rejected with
 * an error hint; otherwise one of two dialogs opens. For a member, the dialog lists the containing
 * class's own fields and methods, with the selected one checked. For a function, a visitor walks
 * the whole file collecting non-closure functions, with the selected one checked. Static helpers
 * also build member infos and a map of which members of a class reference which others within one
 * file.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.lang.ContextAwareActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.lang.ElementsHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Query;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.codesmells.DependencyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractClassHandler implements ElementsHandler, ContextAwareActionHandler {


  @Override
  public boolean isAvailableForQuickList(@NotNull Editor editor,
                                         @NotNull PsiFile file,
                                         @NotNull DataContext dataContext) {
    // Only the file type is checked; the caret position plays no part in whether the action is
    // offered.
    return file instanceof PhpFile;
  }

  @Override
  public boolean isEnabledOnElements(PsiElement[] elements) {
    // Requires exactly one selected element, and it must be a function or a class member.
    return elements.length == 1 && (elements[0] instanceof Function || elements[0] instanceof PhpClassMember);
  }

  @Override
  public void invoke(@NotNull Project project,
                     Editor editor,
                     PsiFile file,
                     DataContext dataContext) {

    ScrollingModel scrollingModel = editor.getScrollingModel();
    scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE);
    CaretModel caretModel = editor.getCaretModel();
    int position = caretModel.getOffset();
    // This is the leaf at the caret offset. The strict parent lookups below start from its
    // ancestors, not from the leaf itself.
    PsiElement element = file.findElementAt(position);

    // A class member is looked for first, so a caret inside a method body resolves to the member.
    // If neither a member nor a function encloses the caret, the method returns without any
    // message.
    PhpNamedElement selectedElement = PsiTreeUtil.getParentOfType(element, PhpClassMember.class, true);
    if (null == selectedElement) {
      selectedElement = PsiTreeUtil.getParentOfType(element, Function.class, true);
      if (null == selectedElement) {
        return;
      }
    }
    // all the checks are made here
    PhpClass containingClass = null;
    // For a plain function containingClass stays null, so the anonymous-class check in
    // getCannotRefactorMessage does not apply.
    if (selectedElement instanceof PhpClassMember phpClassMember) {
      containingClass = phpClassMember.getContainingClass();
    }
    final @Nullable @NlsContexts.DialogMessage String message = getCannotRefactorMessage(selectedElement, containingClass);

    if (message != null) {
      // show error
      CommonRefactoringUtil
        .showErrorHint(project, editor, message, PhpBundle.message("dialog.error.title.php.extract.class"), getHelpID());
      return;
    }
    // member selected
    if (selectedElement instanceof PhpClassMember phpClassMember) {
      // A member with no containing class gets no dialog and no error hint.
      if (null != containingClass) {
        new PhpExtractMembersToClassDialog("", phpClassMember, createClassMembersInfo(getClassMembers(containingClass),
                                                                                      getPreselectedMembers(phpClassMember))).show();
      }
    }
    else {
      // Reaching this branch means the element came from the Function lookup, because any
      // PhpClassMember took the branch above.
      new PhpExtractFunctionsToClassDialog((Function)selectedElement,
                                           collectFunctions((Function)selectedElement, selectedElement.getContainingFile())).show();
    }
  }


  /**
   * PHPDoc-declared properties and methods are dropped, and so are abstract methods. Each
   * remaining member is wrapped in a PhpMemberInfo, checked only if the preselected set contains
   * it. Input order is kept, so with getClassMembers the fields come before the methods.
   */
  public static List<PhpMemberInfo> createClassMembersInfo(List<PhpClassMember> classMembers, Set<PhpClassMember> preselectedMember) {
    return classMembers.stream()
      .filter(e -> !(e instanceof PhpDocProperty) && !(e instanceof PhpDocMethod))
      .filter(e -> !(e instanceof Method) || !((Method)e).isAbstract())
      .map(e -> {
        PhpMemberInfo info = new PhpMemberInfo(e);
        info.setChecked(preselectedMember.contains(e));
        return info;
      }).collect(Collectors.toList());
  }

  public static @NotNull Set<PhpClassMember> getPreselectedMembers(@Nullable PhpClassMember member) {
    return ContainerUtil.newHashSet(member);
  }

  public static @NotNull List<PhpClassMember> getClassMembers(@NotNull PhpClass aClass) {
    // The list is copied into an ArrayList because Arrays.asList is fixed-size and addAll on it
    // would throw. Fields are added first, then methods.
    List<PhpClassMember> list = new ArrayList<>(Arrays.asList(aClass.getOwnFields()));

    list.addAll(Arrays.asList(aClass.getOwnMethods()));
    return list;
  }

  /**
   * Each member's references are searched only within that member's own file. A reference enclosed
   * by a member of the same class records that the enclosing member depends on the searched one.
   * For example, if method a() reads field $x, then (a, $x) is added. References from outside any
   * member, or from another class, are skipped.
   */
  public static DependencyMap<PhpClassMember, PhpClassMember> collectAdjacencyMatrix(Collection<PhpClassMember> members) {
    DependencyMap<PhpClassMember, PhpClassMember> map = new DependencyMap<>();
    for (PhpClassMember memberField : members) {
      Query<PsiReference> references = ReferencesSearch.search(memberField, GlobalSearchScope.fileScope(memberField.getContainingFile()));
      for (PsiReference ref : references) {
        PhpClassMember member = PhpPsiUtil.getParentByCondition(
          ref.getElement(), e -> e instanceof PhpClassMember member1 && member1.getContainingClass() == memberField.getContainingClass()
        );
        if (null != member) {
          map.add(member, memberField);
        }
      }
    }
    return map;
  }

  /**
   * The visitor is applied to the whole file rather than only its top level. The list follows the
   * visit order.
   */
  private static List<PhpFunctionInfo> collectFunctions(Function function, PsiFile parent) {
    PhpFunctionNodesCollector collector = new PhpFunctionNodesCollector(function);
    parent.accept(collector);
    return collector.getCollectedNodes();
  }

  /**
   * visitElement descends into every child. visitPhpFunction does not descend, so functions
   * declared inside a visited function's body are never reached.
   */
  static final class PhpFunctionNodesCollector extends PhpElementVisitor {


    private final List<PhpFunctionInfo> myCollectedNodes = new SmartList<>();
    private final Function mySelectedFunction;

    PhpFunctionNodesCollector(@Nullable Function function) {
      mySelectedFunction = function;
    }

    public List<PhpFunctionInfo> getCollectedNodes() {
      return myCollectedNodes;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      element.acceptChildren(this);
    }

    @Override
    public void visitPhpFunction(Function function) {
      if (!function.isClosure()) {
        PhpFunctionInfo functionInfo = new PhpFunctionInfo(function);

        // This is an identity comparison, so only the exact PSI instance chosen at the caret is
        // pre-checked. A null selection leaves every entry unchecked.
        if (mySelectedFunction == function) {
          functionInfo.setChecked(true);
        }
        myCollectedNodes.add(functionInfo);

      }
    }
  }


  /**
   * The checks run in order and the first failure wins; null means the refactoring may go ahead.
   * Elements outside project sources are rejected before any kind check. For example, an abstract
   * method in an anonymous class gets the abstract-method message, not the anonymous-class one.
   */
  @Nullable
  @NlsContexts.DialogMessage
  static String getCannotRefactorMessage(PhpNamedElement element, @Nullable PhpClass parentClass) {
    if (!element.getManager().isInProject(element)) {
      return PhpBundle.message("refactoring.extract.class.error.the.selected.function.should.belong.to.project.sources");
    }
    if (element instanceof PhpDocMethod) {
      return PhpBundle.message("refactoring.extract.class.error.extract.class.refactoring.is.not.supported.for.doc.methods");
    }
    if (element instanceof Method method && method.isAbstract()) {
      return PhpBundle.message("refactoring.extract.class.error.extract.class.refactoring.is.not.supported.for.abstract.methods");
    }
    if (element instanceof PhpDocProperty) {
      return PhpBundle.message("refactoring.extract.class.error.extract.class.refactoring.is.not.supported.for.doc.properties");
    }
    if (element instanceof Function function && function.isClosure()) {
      return PhpBundle.message("refactoring.extract.class.error.extract.class.refactoring.is.not.supported.for.anonymous.functions");
    }
    if (null != parentClass && parentClass.isAnonymous()) {
      return PhpBundle.message("refactoring.extract.class.error.extract.class.refactoring.is.not.supported.for.anonymous.classes");
    }
    return null;
  }

  private static String getHelpID() {
    return null;
  }

  @Override
  public void invoke(@NotNull Project project,
                     PsiElement @NotNull [] elements,
                     DataContext dataContext) {
  }
}
