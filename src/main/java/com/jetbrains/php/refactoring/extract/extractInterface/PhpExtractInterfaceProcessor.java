package com.jetbrains.php.refactoring.extract.extractInterface;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.quickfix.createClass.PhpCreateClassQuickFix;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpMemberInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates an interface in a new file from chosen members of a class: methods become abstract
 * declarations, constants move; the class then implements the interface and, when asked,
 * references to the class in types, catches and PHPDoc become references to the interface.
 */
public class PhpExtractInterfaceProcessor extends PhpBaseRefactoringProcessor {
  /**
   * What happens to the doc comments of the extracted methods.
   */
  public enum PhpDocRefactoringType {DO_NOTHING, MOVE, COPY}

  private final PhpClass myClass;
  private final String myInterfaceName;
  private final String myNamespaceName;
  private final PhpFileCreationInfo myFileCreationInfo;
  private final List<PhpMemberInfo> myMembers;
  private final PhpDocRefactoringType myDocRefactoringType;
  private final boolean myReplaceClassReferences;
  @Nullable private PhpClass myInterface;

  public PhpExtractInterfaceProcessor(@NotNull Project project, @NotNull PhpClass aClass, @NotNull String interfaceName,
                                      @NotNull String namespaceName, @NotNull PhpFileCreationInfo fileCreationInfo,
                                      @NotNull Collection<PhpMemberInfo> members, @NotNull PhpDocRefactoringType docRefactoringType,
                                      boolean replaceClassReferences) {
    super(project);
    myClass = aClass;
    myInterfaceName = interfaceName;
    myNamespaceName = namespaceName;
    myFileCreationInfo = fileCreationInfo;
    myMembers = new ArrayList<>(members);
    myDocRefactoringType = docRefactoringType;
    myReplaceClassReferences = replaceClassReferences;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return new PsiElement[]{myClass};
      }

      @Override
      public String getProcessedElementsHeader() {
        return getCommandName();
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    // Class references are searched only when they are to be replaced; otherwise the replacement
    // loop gets no usages.
    return myReplaceClassReferences ? new PhpExtractInterfaceUsageSearcher(myProject, myClass).findUsages() : UsageInfo.EMPTY_ARRAY;
  }

  @Override
  protected void performMainRefactoring(UsageInfo @NotNull [] usages) {
    Properties properties = new Properties();
    properties.setProperty("NAME", myInterfaceName);
    // With an empty namespace the property is left unset, so the template writes no namespace.
    if (!myNamespaceName.isEmpty()) properties.setProperty("NAMESPACE", myNamespaceName);
    PsiFile file = PhpCreateClassQuickFix.createClassInSeparateFile(myProject, properties, myFileCreationInfo.getRelativePath(),
                                                                    myFileCreationInfo.getBaseDirectory(), getCommandName(),
                                                                    ClassCreationType.INTERFACE.getTemplateName());
    // The interface is the first class found in the created file; if there is none, nothing is
    // moved and the class is not changed.
    myInterface = file instanceof PhpFile ? PhpPsiUtil.findClass((PhpFile)file, Conditions.alwaysTrue()) : null;
    if (myInterface == null) return;

    for (PhpMemberInfo info : myMembers) {
      PhpClassMember member = info.getMember();
      if (member instanceof Method) {
        extractMethod((Method)member);
      }
      else if (member instanceof Field && ((Field)member).isConstant()) {
        PsiElement value = ((Field)member).getDefaultValue();
        PhpCodeEditUtil.insertClassMember(myInterface, PhpPsiElementFactory.createClassConstant(
          myProject, null, member.getName(), value == null ? "null" : value.getText()));
        // The constant is removed together with its separating comma, so a grouped constant
        // declaration stays well formed.
        PhpCodeEditUtil.removeStatementWithDelivery(member, com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOMMA);
      }
    }

    String interfaceFqn = myInterface.getFQN();
    PhpPsiElement classScope = PhpCodeInsightUtil.findScopeForUseOperator(myClass);
    // The interface is named as it would be written in the class's scope; without such a scope,
    // its fully qualified name is used.
    String nameInClass = classScope != null ? PhpCodeInsightUtil.createQualifiedName(classScope, interfaceFqn) : interfaceFqn;
    addImplementClause(myProject, myClass, nameInClass);

    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // Usages that are not class references, or that an earlier edit has made invalid, are
      // skipped.
      if (!(element instanceof ClassReference) || !element.isValid()) continue;
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
      String name = scope != null ? PhpCodeInsightUtil.createQualifiedName(scope, interfaceFqn) : interfaceFqn;
      element.replace(PhpPsiElementFactory.createClassReference(myProject, name));
    }
  }

  private void extractMethod(@NotNull Method method) {
    // Interface methods are always declared public; only the static modifier is kept.
    String modifiers = method.isStatic() ? "public static " : "public ";
    // A leading "static " from the generator is removed so the modifier is not written twice; the
    // ";" leaves the declaration without a body.
    String declaration = modifiers + PhpFunctionCodeGenerator.DECLARATION.generate(method).replaceFirst("^static ", "") + ";";
    Method declared = PhpPsiElementFactory.createMethod(myProject, declaration);
    PhpDocComment docComment = method.getDocComment();
    if (docComment != null && myDocRefactoringType != PhpDocRefactoringType.DO_NOTHING) {
      // The interface gets a copy of the doc comment; MOVE then deletes the original, while COPY
      // keeps it.
      PhpCodeEditUtil.insertClassMemberWithPhpDoc(myInterface, declared, (PhpDocComment)docComment.copy());
      if (myDocRefactoringType == PhpDocRefactoringType.MOVE) docComment.delete();
    }
    else {
      PhpCodeEditUtil.insertClassMember(myInterface, declared);
    }
  }

  /**
   * Adds the interface (as named in code) to what the class implements, or to what an interface
   * extends.
   */
  public static void addImplementClause(@NotNull Project project, @NotNull PhpClass phpClass, @NotNull String interfaceName) {
    // An interface takes the new name in its extends list and a class in its implements list.
    PhpPsiElement list = phpClass.isInterface() ? phpClass.getExtendsList() : phpClass.getImplementsList();
    List<ClassReference> references = phpClass.isInterface() ? phpClass.getExtendsList().getReferenceElements()
                                                             : phpClass.getImplementsList().getReferenceElements();
    List<String> names = new ArrayList<>();
    for (ClassReference reference : references) {
      names.add(reference.getText());
    }
    for (String name : names) {
      // If the name is already listed (compared as class names), the list is left unchanged.
      if (PhpLangUtil.equalsClassNames(name, interfaceName)) return;
    }
    names.add(interfaceName);
    String text = String.join(", ", names);
    PsiElement newList = phpClass.isInterface() ? PhpPsiElementFactory.createExtendsList(project, text)
                                                : PhpPsiElementFactory.createImplementsList(project, text);
    // The white space is looked up before the replacement, while the empty list is still in the
    // tree.
    PsiElement space = list.getTextLength() > 0 ? null : PhpPsiUtil.getPrevSibling(list, e -> e.getTextLength() == 0);
    list.replace(newList);
    // an empty list stands after the white space before the brace: the clause goes on the declaration's line
    if (space instanceof PsiWhiteSpace && space.textContains('\n')) space.replace(PhpPsiElementFactory.createWhiteSpace(project));
  }

  /**
   * Deletes the doc comment of the element.
   */
  public static void deleteComment(@NotNull PhpNamedElement element) {
    PhpDocComment docComment = element.getDocComment();
    // An element without a doc comment is left unchanged.
    if (docComment != null) docComment.delete();
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.extract.interface.command.name", myInterfaceName);
  }
}
