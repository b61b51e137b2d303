/*
 * Shows the dialog for moving selected PHP functions into a new class, with a PSR namespace and
 * directory panel, a class name field and a selection panel listing the given functions. The init
 * block builds these components before calling init(), which builds the dialog UI through
 * createCenterPanel. Input is checked live by doValidate and again in doAction. doAction then
 * passes the checked functions, the class name, the namespace and a file configuration for the
 * class name plus .php in the chosen directory to PhpExtractFunctionsToClassProcessor.
 */
package com.jetbrains.php.refactoring.extractClass

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.refactoring.ui.RefactoringDialog
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.panel
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.refactoring.PhpFileCreationInfo
import com.jetbrains.php.refactoring.PhpNameUtil
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException
import com.jetbrains.php.roots.ui.PhpPsrNamespacePanel
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel

class PhpExtractFunctionsToClassDialog(function: Function, functionInfos: List<PhpFunctionInfo>) :
  RefactoringDialog(function.getProject(), false) {
  private val mySelectedMember: Function = function
  private val myClassToPanel: JPanel
  private lateinit var myClassNameToTextField: JBTextField
  private lateinit var mySelectedMembersPanel: PhpFunctionSelectionPanel
  private lateinit var myPsrNamespacePanel: PhpPsrNamespacePanel
  private var myFunctionInfos: List<PhpFunctionInfo>

  init {
    myPsrNamespacePanel =
      PhpPsrNamespacePanel(mySelectedMember.getProject(), "", mySelectedMember.containingFile)
    // Registering with the dialog's disposable ties the namespace panel's lifetime to the dialog,
    // so it is disposed together with the dialog.
    Disposer.register(getDisposable(), myPsrNamespacePanel)
    myFunctionInfos = functionInfos
    mySelectedMembersPanel =
      PhpFunctionSelectionPanel(PhpBundle.message("functions.to.be.extracted"), myFunctionInfos, null)
    // Gives the function list a minimum height of 200 pixels.
    mySelectedMembersPanel.setMinimumSize(Dimension(-1, 200))

    myClassNameToTextField = JBTextField()
    val interfaceLabel: JBLabel = JBLabel(PhpBundle.message("refactoring.extract.class.dialog.class"))
    myClassToPanel = JPanel(BorderLayout())
    myClassToPanel.add(interfaceLabel, BorderLayout.NORTH)
    myClassToPanel.add(myClassNameToTextField, BorderLayout.CENTER)
    setTitle(PhpBundle.message("refactoring.extract.class.extract.to.class"))
    // init() must come last because it builds the UI through createCenterPanel, which reads the
    // fields assigned above.
    init()
  }

  /**
   * Prefills the class name and namespace; this body runs after the primary constructor, so the
   * text field and namespace panel already exist.
   */
  constructor(
    myClassName: String,
    myNamespace: String,
    function: Function,
    functionInfos: List<PhpFunctionInfo>,
  ) : this(function, functionInfos) {
    myClassNameToTextField.setText(myClassName)
    myPsrNamespacePanel.getNamespaceField().setText(myNamespace)
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return myClassNameToTextField
  }

  override fun getHelpId(): String {
    return "refactorj.extractClass"
  }


  override fun doAction() {
    // Runs the same checks as doValidate at submit time; on failure the error is shown and no
    // processor is built.
    val validationInfo = findValidationError()
    if (validationInfo != null) {
      CommonRefactoringUtil.showErrorMessage(title, validationInfo.message, helpId, myProject)
      return
    }
    try {
      // Only checked functions are passed on, and the target file name is the class name text plus
      // .php. A PhpFilePathValidationException raised while building this call is shown as an
      // error message, and the refactoring does not run.
      invokeRefactoring(
        PhpExtractFunctionsToClassProcessor(
          mySelectedMember.getProject(), selectedMemberInfos,
          myClassNameToTextField.getText(),
          myPsrNamespacePanel.namespaceName,
          PhpFileCreationInfo.generateConfiguration(
            myProject,
            myPsrNamespacePanel.selectedDirectory,
            myClassNameToTextField.getText() + ".php"
          )
        )
      )
    }
    catch (e: PhpFilePathValidationException) {
      showErrorMessage(e.message!!)
    }
  }

  private fun showErrorMessage(@NlsContexts.DialogMessage message: String) {
    CommonRefactoringUtil.showErrorMessage(title, message, helpId, myProject)
  }


  /**
   * Recomputed on every read: the functions whose isChecked() is true, kept in their original
   * order; the list is empty when none are checked.
   */
  private val selectedMemberInfos: List<PhpFunctionInfo>
    get() {
      val selectedMembers: MutableList<PhpFunctionInfo> = ArrayList<PhpFunctionInfo>()
      for (functionInfo in myFunctionInfos) {
        if (functionInfo.isChecked()) {
          selectedMembers.add(functionInfo)
        }
      }
      return selectedMembers
    }

  override fun createCenterPanel(): JComponent {
    // Lays out three rows from top to bottom: the namespace panel, the class name label and field,
    // then the function list in a vertical cell.
    return panel {
      row {
        invoke(myPsrNamespacePanel, grow)
      }
      row {
        invoke(myClassToPanel, growX)
      }
      row {
        cell(isVerticalFlow = true, isFullWidth = false) {
          invoke(mySelectedMembersPanel, grow)
        }
      }
    }
  }

  override fun doValidate(): ValidationInfo? {
    return findValidationError()
  }

  /**
   * Returning false keeps validation from being postponed, so the messages from
   * findValidationError can show as soon as the dialog is open.
   */
  override fun postponeValidation(): Boolean {
    return false
  }

  private fun findValidationError(): ValidationInfo? {
    val namespaceName: String = myPsrNamespacePanel.namespaceName
    val className: String = myClassNameToTextField.getText()
    // The class name is checked first, so when both values are invalid only the class name error
    // is reported; each ValidationInfo points at the component holding the bad value.
    if (!PhpNameUtil.isValidClassName(className)) {
      return ValidationInfo(PhpBundle.message("validation.class.not.valid.name", className), myClassNameToTextField)
    }
    // An empty namespace is accepted; only a non-empty one has to be a valid full namespace name.
    if (StringUtil.isNotEmpty(namespaceName) && !PhpNameUtil.isValidNamespaceFullName(namespaceName)) {
      val message = PhpBundle.message("refactoring.common.validation.namespace.name", namespaceName)
      return ValidationInfo(message, myPsrNamespacePanel.namespaceField as JComponent)
    }
    return null
  }
}
