/*
 * Shows a refactoring dialog where the user picks members of a PHP class, names a new class and
 * chooses its namespace and directory, then runs PhpExtractMembersToClassProcessor. The
 * constructor builds the namespace panel, class-name field, member table and preview. It wires a
 * document listener on the name field and a member-change listener that receives this dialog.
 * updateSignaturePreview rebuilds a text signature from the checked members. findValidationError
 * serves both live validation and the final check in doAction, and on close one of two handlers
 * appends to a shared statistics list and logs it.
 */
package com.jetbrains.php.refactoring.extractClass

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFileSystemItem
import com.intellij.refactoring.ui.MemberSelectionPanelBase
import com.intellij.refactoring.ui.RefactoringDialog
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SeparatorFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.panel
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpReturnType
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration
import com.jetbrains.php.refactoring.PhpFileCreationInfo
import com.jetbrains.php.refactoring.PhpMemberInfo
import com.jetbrains.php.refactoring.PhpNameUtil
import com.jetbrains.php.refactoring.extractClass.ui.PhpClassSignaturePreview
import com.jetbrains.php.refactoring.extractClass.ui.PhpMemberModelInfo
import com.jetbrains.php.refactoring.ui.PhpMemberSelectionTable
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException
import com.jetbrains.php.roots.ui.PhpPsrNamespacePanel

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.DocumentEvent

/**
 * Dialog for extracting members of a class
 * into the second (newly created) class.
 */
class PhpExtractMembersToClassDialog : RefactoringDialog {
    /**
     * The member the dialog was opened from; its project and containing file seed the namespace
     * panel and the processor.
     */
    private val mySelectedMember: PhpClassMember
    /**
     * Nullable here, but findValidationError and doAction dereference it with !!, so a containing
     * class must exist by the time validation or the action runs.
     */
    private val myContainingClass: PhpClass?

    private var myMemberInfos: List<PhpMemberInfo>

    private val myClassToPanel: JPanel

    private var myClassNameToTextField: JBTextField

    private var myPsrNamespacePanel: PhpPsrNamespacePanel

    private var mySelectedMembersPanel: MemberSelectionPanelBase<PhpClassMember, PhpMemberInfo, PhpMemberSelectionTable>

    /**
     * Checked by default; its state is passed to the processor as the accessor-generation flag and
     * recorded in statistics on apply.
     */
    var myGenerateAccessors: JCheckBox

    private var myExtractClassPreview: PhpClassSignaturePreview

    // for statistics
    private val myStatisticsData: MutableList<EventPair<*>>

    /**
     * The primary constructor sets this to true; the two-argument secondary constructor overwrites
     * it afterwards with the caller's value.
     */
    private var myInvokedExplicitly: Boolean = true

    constructor(initialMember: PhpClassMember, memberInfos: List<PhpMemberInfo>) : super(initialMember.project, false) {
        mySelectedMember = initialMember
        myContainingClass = initialMember.containingClass
        // A missing containing class gives an empty namespace, which findValidationError accepts.
        val namespaceName = myContainingClass?.namespaceName ?: ""
        myPsrNamespacePanel = PhpPsrNamespacePanel(
                mySelectedMember.project,
                namespaceName,
                mySelectedMember.containingFile as PsiFileSystemItem
        )
        // Starts with an empty signature; the call to updateSignaturePreview at the end of the
        // constructor fills it.
        myExtractClassPreview = PhpClassSignaturePreview("", project, PhpFileType.INSTANCE)
        myInvokedExplicitly = true
        // Ties the namespace panel's lifetime to the dialog's disposable.
        Disposer.register(disposable, myPsrNamespacePanel)

        myMemberInfos = memberInfos

        // Seeded at construction; for example 5 member infos with 2 pre-checked record
        // NUMBER_OF_MEMBERS 5 and NUMBER_OF_PRESELECTED_MEMBERS 2.
        myStatisticsData = mutableListOf(
                PhpExtractClassDialogOptionsLogger.NUMBER_OF_MEMBERS.with(myMemberInfos.size),
                PhpExtractClassDialogOptionsLogger.NUMBER_OF_PRESELECTED_MEMBERS.with(myMemberInfos.filter { it.isChecked }.size)
        )

        val table = PhpMemberSelectionTable(memberInfos, null)
        // Wraps the table's existing member info model, with the containing class and this dialog,
        // instead of replacing it.
        table.memberInfoModel = PhpMemberModelInfo(table.memberInfoModel, initialMember.containingClass, this)
        mySelectedMembersPanel = MemberSelectionPanelBase(
                PhpBundle.message("refactoring.extract.class.dialog.members.to.be.extracted"),
                table
        )
        mySelectedMembersPanel.minimumSize = Dimension(-1, 200)

        val panel = JPanel(BorderLayout())
        panel.add(SeparatorFactory.createSeparator(PhpBundle.message("refactoring.extract.class.preview"), null), BorderLayout.NORTH)
        panel.add(myExtractClassPreview, BorderLayout.CENTER)
        myExtractClassPreview.minimumSize = Dimension(-1, 130)

        myClassNameToTextField = JBTextField()
        val interfaceLabel = JBLabel(PhpBundle.message("refactoring.extract.class.dialog.class"))
        myClassToPanel = JPanel(BorderLayout())
        myClassToPanel.add(interfaceLabel, BorderLayout.NORTH)
        myClassToPanel.add(myClassNameToTextField, BorderLayout.CENTER)

        myGenerateAccessors = JCheckBox(PhpBundle.message("refactoring.extract.class.dialog.generate.accessors"), true)
        myGenerateAccessors.mnemonic = 'G'.code
        title = PhpBundle.message("refactoring.extract.class.extract.to.class")
        // init runs only after every component field is assigned, since DialogWrapper.init calls
        // createCenterPanel, which reads them; the listeners are attached afterwards.
        super.init()

        // Every edit of the class name rebuilds the preview.
        myClassNameToTextField.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                updateSignaturePreview()
            }
        })

        mySelectedMembersPanel.table.addMemberInfoChangeListener(PhpExtractMembersToClassDialogListener<PhpClassMember, PhpMemberInfo>(this))
        // Initial preview uses the current class name (empty from the primary constructor) and the
        // pre-checked members.
        updateSignaturePreview()
    }

    /**
     * Takes the first info's member as the initial member, so the list must not be empty.
     */
    constructor(memberInfos: List<PhpMemberInfo>, invokedExplicitly: Boolean)
            : this(memberInfos[0].member as PhpClassMember, memberInfos) {
        myInvokedExplicitly = invokedExplicitly
    }

    constructor(myClassName: String, function: PhpClassMember, memberInfos: List<PhpMemberInfo>)
            : this(function, memberInfos) {
        // Setting the text fires the document listener registered in the primary constructor, so
        // the preview picks up the prefilled name.
        myClassNameToTextField.text = myClassName
    }

    override fun getPreferredFocusedComponent() = myClassNameToTextField

    /**
     * updates the preview of the new class signature
     */
    fun updateSignaturePreview() {
        // For name Foo and one field whose text is $a, this produces "class Foo{\n\tpublic
        // $a;\n\n}".
        myExtractClassPreview.setSignature("class " + myClassNameToTextField.text + "{\n" + membersPreviewString + "\n}")
    }

    override fun doAction() {
        // Same check as doValidate; on failure an error message is shown and the method returns
        // without invoking the refactoring.
        val error: ValidationInfo? = findValidationError()
        if (error != null) {
            CommonRefactoringUtil.showErrorMessage(title, error.message, helpId, myProject)
            return
        }

        try {
            val project = mySelectedMember.project
            // The target file is the class name plus ".php" inside the directory chosen in the
            // namespace panel.
            invokeRefactoring(
                    PhpExtractMembersToClassProcessor(
                            project,
                            myContainingClass!!,
                            selectedMemberInfos,
                            myClassNameToTextField.text,
                            myPsrNamespacePanel.namespaceName,
                            PhpFileCreationInfo.generateConfiguration(
                                    myProject,
                                    myPsrNamespacePanel.selectedDirectory,
                                    myClassNameToTextField.text + ".php"
                            ),
                            myGenerateAccessors.isSelected
                    )
            )
        } catch (e: PhpFilePathValidationException) {
            // A path validation failure while building the file configuration is reported as an
            // error message instead of propagating.
            showErrorMessage(e.message!!)
        }
    }

    /**
     * Generates signature preview from the members selected by the user in the Table
     */
    private val membersPreviewString: String
        get() {
            var previewString = ""
            // Members appear in the order of myMemberInfos, each prefixed by a tab.
            selectedMemberInfos.forEach { memberInfo ->
                previewString += "\t" + memberDeclarationText(memberInfo)

                // Method text already ends with a newline and field text does not, so this keeps
                // one member per line.
                if (memberInfo.member is Field) {
                    previewString += "\n"
                }
            }

            return previewString
        }

    private fun memberDeclarationText(memberInfo: PhpMemberInfo): String {
        val phpClassMember = memberInfo.member as PhpClassMember
        var memberDeclarationText = ""

        if (phpClassMember is Method) {
            val childByCondition =
                    (PhpPsiUtil.getChildByCondition(phpClassMember, ParameterList.INSTANCEOF) as ParameterList?)

            // Every method is rendered as public with an empty body; for foo with parameters "int
            // $x" and return type int this yields "public function foo(int $x):int {}\n".
            memberDeclarationText = "public function " +
                    phpClassMember.name + "(" + childByCondition?.text + ")" +
                    returnType(phpClassMember) + " {}\n"
        } else if (phpClassMember is Field) {
            // Members that are neither a Method nor a Field contribute an empty string.
            memberDeclarationText = "public " + fieldType(phpClassMember) + phpClassMember.text + ";"
        }

        return memberDeclarationText
    }

    private fun fieldType(phpClassMember: Field): String {
        val typeDeclaration: PhpTypeDeclaration? = phpClassMember.typeDeclaration

        // The trailing space separates the type from the field text; an untyped field gets no
        // prefix.
        return if (typeDeclaration != null) "${typeDeclaration.text} " else ""
    }

    private fun returnType(phpClassMember: Method): String {
        val typeDeclaration: PhpReturnType? = phpClassMember.typeDeclaration

        // The colon is prepended here, so a method without a declared return type adds nothing
        // after the parameter list.
        return if (typeDeclaration != null) ":${typeDeclaration.text}" else ""
    }

    override fun createCenterPanel(): JComponent {
        // Rows stack namespace panel, class name, member table, accessor checkbox and preview; the
        // namespace panel, member table and preview take grow, the name field and checkbox only
        // growX.
        return panel() {
            row() { invoke(myPsrNamespacePanel, grow) }
            row() { invoke(myClassToPanel, growX) }
            row() {
                cell(true, false) { invoke(mySelectedMembersPanel, grow) }
            }
            row() { invoke(myGenerateAccessors, growX) }
            row() { invoke(myExtractClassPreview, grow) }
        }
    }

    /**
     * Recomputed from the checkboxes on each access, so the preview, processor and statistics all
     * see the current selection.
     */
    val selectedMemberInfos: List<PhpMemberInfo>
        get() = myMemberInfos.filter { it.isChecked }

    private fun showErrorMessage(@NlsContexts.DialogMessage message: String) {
        CommonRefactoringUtil.showErrorMessage(title, message, helpId, myProject)
    }

    override fun doValidate(): ValidationInfo? {
        return findValidationError()
    }

    /**
     * Returning false makes validation run immediately instead of being postponed.
     */
    override fun postponeValidation(): Boolean = false

    override fun getHelpId(): String = "refactorj.extractClass"

    /**
     * Checks run in order (class name validity, namespace validity, clash with an existing field
     * of the containing class) and the first failure is returned, attached to the component that
     * should be highlighted.
     */
    private fun findValidationError(): ValidationInfo? {
        val namespaceName: String = myPsrNamespacePanel.namespaceName
        val className: String = myClassNameToTextField.text

        if (!PhpNameUtil.isValidClassName(className)) {
            return ValidationInfo(
                    PhpBundle.message("validation.class.not.valid.name", className),
                    myClassNameToTextField
            )
        }

        // An empty namespace skips this check and is accepted.
        if (StringUtil.isNotEmpty(namespaceName) && !PhpNameUtil.isValidNamespaceFullName(namespaceName)) {
            return ValidationInfo(
                    PhpBundle.message("refactoring.common.validation.namespace.name", namespaceName),
                    myPsrNamespacePanel.namespaceField
            )
        }

        // Rejects a class name equal to the name of a field found on the containing class.
        if (myContainingClass!!.findFieldByName(className, false) != null) {
            return ValidationInfo(
                    PhpBundle.message("refactoring.validation.class.error.property.with.name.0.is.already.exists", className),
                    myClassNameToTextField
            )
        }

        return null
    }

    /**
     * Collects statistics for analytics
     */
    override fun doRefactorAction() {
        // Appends to the list seeded in the constructor and logs it as a single DIALOG_CLOSED
        // event before the base class continues.
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.INVOKED_EXPLICITLY.with(myInvokedExplicitly))
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.NUMBER_OF_SELECTED_MEMBERS.with(selectedMemberInfos.size))
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.GENERATE_ACCESSORS.with(myGenerateAccessors.isSelected))
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.REFACTORING_APPLIED.with(true))
        PhpExtractClassDialogOptionsLogger.DIALOG_CLOSED.log(myProject, myStatisticsData)

        super.doRefactorAction()
    }

    /**
     * Collects statistics for analytics
     */
    override fun doCancelAction() {
        // Cancel records only the invocation mode and that the refactoring was not applied, then
        // logs the same DIALOG_CLOSED event.
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.INVOKED_EXPLICITLY.with(myInvokedExplicitly))
        myStatisticsData.add(PhpExtractClassDialogOptionsLogger.REFACTORING_APPLIED.with(false))
        PhpExtractClassDialogOptionsLogger.DIALOG_CLOSED.log(myProject, myStatisticsData)

        super.doCancelAction()
    }
}
