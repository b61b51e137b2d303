package com.jetbrains.php.refactoring.pullPush.pullUp;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseProcessor;
import com.jetbrains.php.refactoring.pullPush.pushDown.PhpPushDownProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out the pull-up chosen in the dialog. The target superclass becomes the single usage,
 * conflicts are checked and shown, then the selected members are cut and moved into the target.
 * When requested, stubs of the moved methods are also added to concrete subclasses.
 */
public class PhpPullUpProcessor extends PhpPullPushBaseProcessor {
  private static final Logger LOG = Logger.getInstance(PhpPushDownProcessor.class);

  /**
   * Target of the move; when null, findUsages yields no usages, but performRefactoring expects
   * exactly one.
   */
  private final PhpClass mySuperClass;
  /**
   * When true, each method moved into the target also gets an overriding stub in subclasses that
   * do not yet implement it.
   */
  private final boolean myAddMethodsImplementation;

  public PhpPullUpProcessor(@NotNull Project project,
                            @NotNull PhpClass curClass,
                            @Nullable PhpClass superClazz,
                            boolean makeAbstractToClass,
                            Collection<PhpMemberInfo> selectedMemberInfos) {
    super(project, curClass, selectedMemberInfos);
    mySuperClass = superClazz;
    myAddMethodsImplementation = makeAbstractToClass;
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptor() {
      @Override
      public PsiElement @NotNull [] getElements() {
        // The usage view lists no source elements; only the header and reference-count text
        // describe the operation.
        return PsiElement.EMPTY_ARRAY;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpPullUpHandler.getRefactoringNameText();
      }

      @NotNull
      @Override
      public String getCodeReferencesText(int usagesCount, int filesCount) {
        return RefactoringBundle.message("members.to.be.pulled.up", UsageViewBundle.getReferencesString(usagesCount, filesCount));
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // The target class itself is the only usage, which lets preprocessUsages and
    // performRefactoring read it back from the array.
    if (mySuperClass != null) {
      return new UsageInfo[]{new UsageInfo(mySuperClass)};
    }
    else {
      return UsageInfo.EMPTY_ARRAY;
    }
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> ref) {
    final UsageInfo[] usages = ref.get();

    // First checks the selected members against the superclass, then checks each usage's class as
    // a target; both feed one conflict list.
    PhpPullUpConflicts pullUpConflicts = new PhpPullUpConflicts(myClass, mySelectedMemberInfos);
    pullUpConflicts.checkForConflicts(mySuperClass);

    for (UsageInfo usage : usages) {
      final PhpClass clazz = (PhpClass)usage.getElement();
      LOG.assertTrue(clazz != null);
      pullUpConflicts.checkTargetClassConflicts(clazz);
    }

    // The return value of showConflicts decides whether the refactoring proceeds.
    return showConflicts(pullUpConflicts.getConflicts(), usages);
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    List<PhpClassMember> allAbstractableMembers = getSelectedMembers();

    LOG.assertTrue(usages.length == 1);
    final PhpClass targetClass = (PhpClass)usages[0].getElement();
    LOG.assertTrue(targetClass != null);
    // Members are removed from the current class and inserted into the target. The flag passed is
    // false when the target is an interface, and the returned list holds the newly inserted
    // elements.
    List<PsiElement> insertedElements = PhpMoveClassMemberBase.getInstance(targetClass, true)
      .cutAndMove(allAbstractableMembers, !targetClass.isInterface());

    if (myAddMethodsImplementation) {
      List<Method> actionsMethods = new ArrayList<>();
      for (PsiElement insertedElement : insertedElements) {
        // Only inserted methods are stubbed in subclasses; other moved members such as fields are
        // not.
        if (insertedElement instanceof Method) {
          actionsMethods.add((Method)insertedElement);
        }
        addMethodToSubclasses(targetClass, actionsMethods);
      }
    }
  }

  /**
   * Walks direct subclasses of clazz. An interface subclass is handled by recursing into its own
   * subclasses with the same method list. A concrete class lacking an implementation receives a
   * stub. Abstract classes are skipped, and so are their subclasses.
   */
  private void addMethodToSubclasses(@NotNull PhpClass clazz, @NotNull List<Method> methods) {
    Collection<PhpClass> list = PhpClassHierarchyUtils.getDirectSubclasses(clazz);

    for (Method method : methods) {
      for (PhpClass php : list) {
        // Stub text overriding method in php; the doc comment is copied only when the source
        // method is abstract.
        String methodStubText = PhpCodeUtil.createOverridingMethodText(php, method, PhpDocCreationOption.COPY_IF_ABSTRACT);
        if (php.isInterface()) {
          addMethodToSubclasses(php, methods);
        }
        else if (!php.isAbstract() && !PhpCodeUtil.isImplemented(php, method)) {
          // Collects class references used by the source method so they can be imported into the
          // subclass's scope after insertion.
          PhpClassReferenceResolver resolver = new PhpClassReferenceResolver();
          resolver.processElement(method);

          // Doc-declared methods are not inserted as members. Instead, the method's parent is
          // inserted before the class, and its references are imported there.
          if (method instanceof PhpDocMethod) {
            PsiElement docMethodElement = PhpCodeEditUtil.insertDocMethodBeforeClass(php, method.getParent());
            resolver.importReferences(getScopeHolder(php), docMethodElement);
          }
          else {
            // Regular methods are parsed from the stub text into a Method, added as a class
            // member, and references are imported relative to the inserted element.
            Method methodElement = PhpPsiElementFactory.createMethod(myProject, methodStubText);
            PsiElement creSuperClass = PhpCodeEditUtil.insertClassMember(php, methodElement);
            resolver.importReferences(getScopeHolder(php), creSuperClass);
          }
        }
      }
    }
  }

  @Override
  @NotNull
  protected String getCommandName() {
    return PhpPullUpHandler.getRefactoringNameText();
  }
}
