/*
 * Models one rule inside a PHP trait `use` block, such as an alias (`foo as bar`) or a conflict
 * resolution (`A::foo insteadof B`). Each property is read from the green stub when one is loaded
 * and otherwise from the AST children, so both paths must agree. getMethods wraps the rule in a
 * fake Method that takes its name, name identifier and access from the rule and resolves the real
 * trait method on demand, delegating the rest of its behaviour to it. The fake method resolves by
 * signature when the rule names its trait, or by searching the containing class's traits when it
 * does not.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.RenameableFakePsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException
import com.intellij.util.Processor
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.codeInsight.PhpScope
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpStubElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpReturnType
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule
import com.jetbrains.php.lang.psi.elements.PhpUseList
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub
import com.jetbrains.php.lang.psi.stubs.PhpTraitUseRuleStub
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import javax.swing.Icon

class PhpTraitUseRuleImpl : PhpNamedElementImpl<PhpTraitUseRuleStub>, PhpTraitUseRule {

  constructor(stub: PhpTraitUseRuleStub) : super(stub, PhpStubElementTypes.TRAIT_USE_RULE)

  constructor(node: ASTNode) : super(node)

  override fun toString() = "TraitUseRule[$text]"

  /**
   * PHP-specific visitors get the typed callback and any other visitor falls back to the generic
   * element visit.
   */
  override fun accept(visitor: PsiElementVisitor) {
    if (visitor is PhpElementVisitor) {
      visitor.visitPhpTraitUseRule(this)
    } else {
      visitor.visitElement(this)
    }
  }

  @Throws(IncorrectOperationException::class)
  override fun setName(name: String): PsiElement {
    // A rule without its own name node has no alias to rename, so the call leaves the tree
    // untouched and returns this element.
    val gen = nameNode ?: return this
    if (name == super.getName()) {
      return this
    }

    // A constant reference is built from the new name only to obtain a fresh name node, which then
    // replaces the old one in place.
    val classRefNode = PhpPsiElementFactory.createConstantReference(project, name)
    gen.treeParent.replaceChild(gen, classRefNode.nameNode!!)
    return this
  }

  override fun getOriginal(): Method? {
    val resolve = originalReference?.resolve()
    return resolve as Method?
  }

  override fun getType(): PhpType = PhpType.EMPTY

  /**
   * Example: `foo as bar` gives "bar", while `foo as protected` has no name node and gives "foo".
   * With no reference either, the result is "".
   */
  override fun getName(): String = if (nameNode != null) super.getName() else originalReference?.name ?: ""

  override fun getAlias(): String? = if (nameNode != null) super.getName() else null

  /**
   * The stub stores this flag, and without a stub the flag is true only when an `insteadof`
   * keyword is a direct child.
   */
  override fun isInsteadOf(): Boolean {
    val stub = greenStub
    if (stub != null) {
      return stub.isConflictResolution
    }

    return node.findChildByType(PhpTokenTypes.kwINSTEADOF) != null
  }

  override fun getMethods(): List<Method> {
    // The result is recomputed after any PSI change in the project, because the dependency is the
    // global modification count.
    return CachedValuesManager.getManager(project).getCachedValue(this, object : CachedValueProvider<List<Method>> {
      override fun compute(): CachedValueProvider.Result<List<Method>>? {
        return CachedValueProvider.Result.create(methodsInternal, PsiModificationTracker.MODIFICATION_COUNT)
      }
    })
  }

  private val methodsInternal: List<Method>
    get() {
      val reference = originalReference ?: return emptyList()

      // In the qualified form `Trait::method` the reference's own signature already identifies the
      // method, so no class search is needed.
      if (reference.firstPsiChild is ClassReference) {
        val signature = reference.signature
        return listOf<Method>(TraitUseRuleRenameableFakePsiElement(signature))
      }

      // This requires the rule to sit inside a class.
      val phpClass = PhpPsiUtil.getParentByCondition<PhpClass>(this, PhpClass.INSTANCEOF)!!

      val name = reference.name
      if (name == null) return emptyList()

      // traits of the containing class, joined with '|'
      val usedTraits = phpClass.traits.asSequence().map(ClassSignature).joinToString("|")
      // If the containing class uses no traits, there is nothing to search, so no fake method is
      // produced.
      if (usedTraits.isEmpty()) return emptyList()
      return listOf(NonAbsoluteTraitUseRuleRenameableFakePsiElement(usedTraits, name))
    }

  /**
   * Stands in for the trait method as seen through this rule. The name, name identifier and access
   * come from the rule, so an alias or a visibility change shows here. Most other members forward
   * to the resolved original and fall back to neutral values when it is unresolved.
   */
  open inner class TraitUseRuleRenameableFakePsiElement(val sig: String) : RenameableFakePsiElement(this@PhpTraitUseRuleImpl), Method {
    override fun getTextOffset(): Int = this@PhpTraitUseRuleImpl.textOffset

    /**
     * This is recomputed on every access and is not cached. The guard is keyed on the rule, and it
     * yields null if the lookup re-enters the same rule.
     */
    val original: Method?
      get() = RecursionManager.doPreventingRecursion(this@PhpTraitUseRuleImpl, false, OriginalMethodComputable(this))

    /**
     * Takes the first Method among the index entries for the signature and ignores entries of
     * other kinds.
     */
    internal open fun getOriginalMethod(sig: String): Method? =
      PhpIndex.getInstance(project).getBySignature(sig).filterIsInstance<Method>().firstOrNull()

    override fun getMethodType(allowAmbiguity: Boolean): Method.MethodType = original?.getMethodType(allowAmbiguity) ?: Method.MethodType.UNDEFINED

    override fun isStatic(): Boolean = original?.isStatic ?: false

    override fun isFinal(): Boolean = original?.isFinal ?: false

    override fun getAccess(): PhpModifier.Access = this@PhpTraitUseRuleImpl.access

    override fun isAbstract(): Boolean = original?.isAbstract ?: false

    override fun getParameters(): Array<Parameter> = original?.parameters ?: Parameter.EMPTY_ARRAY

    override fun getParameter(index: Int): Parameter? = original?.getParameter(index)

    override fun isReturningByReference(): Boolean = original?.isReturningByReference ?: false

    override fun hasRefParams(): Boolean = original?.hasRefParams() ?: false

    override fun isClosure(): Boolean = false

    /**
     * The original is always queried with interactive set to false, whatever the caller passes.
     */
    override fun getLocalType(interactive: Boolean): PhpType = original?.getLocalType(false) ?: PhpType.EMPTY

    override fun getReturnType(): PhpReturnType? = original?.returnType

    override fun getTypeDeclaration(): PhpReturnType? = original?.typeDeclaration

    override fun getAttributes(): Collection<PhpAttribute> = emptyList()

    override fun getContainingClass(): PhpClass? = original?.containingClass

    /**
     * Keeps the original's abstractness and state but replaces its access with the rule's access.
     * An unresolved original gives public.
     */
    override fun getModifier(): PhpModifier = original?.modifier?.let { PhpModifier.instance(access, it.abstractness, it.state) } ?: PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC

    override fun getNameNode(): ASTNode? = original?.nameNode

    override fun getDocComment(): PhpDocComment? = original?.docComment

    override fun processDocs(processor: Processor<PhpDocComment>) = original?.processDocs(processor) ?: Unit

    /**
     * An unresolved original yields the root namespace "\\" here and in getNamespaceName.
     */
    override fun getFQN(): String = original?.fqn ?: "\\"

    override fun getNamespaceName(): String = original?.namespaceName ?: "\\"

    override fun isDeprecated(): Boolean = original?.isDeprecated ?: false

    override fun isInternal(): Boolean = original?.isInternal ?: false

    /**
     * If the original is unresolved, the control flow comes from an EmptyScope.
     */
    override fun getControlFlow(): PhpControlFlow = scope.controlFlow

    override fun getScope(): PhpScope = original?.scope ?: EmptyScope()

    /**
     * The fake element counts as valid only while its original resolves and is itself valid.
     */
    override fun isValid(): Boolean = original?.isValid ?: false

    override fun toString(): String = "TraitUseRuleMethod $name $access"

    override fun getPredefinedVariables(): Set<CharSequence> = original?.predefinedVariables ?: emptySet()

    override fun getFirstPsiChild(): PhpPsiElement? = original?.firstPsiChild

    override fun getNextPsiSibling(): PhpPsiElement? = original?.nextPsiSibling

    override fun getPrevPsiSibling(): PhpPsiElement? = original?.prevPsiSibling

    override fun getType(): PhpType = original?.type ?: PhpType.EMPTY

    override fun getNameIdentifier(): PsiElement? = this@PhpTraitUseRuleImpl.nameIdentifier

    override fun getName(): String = this@PhpTraitUseRuleImpl.name

    override fun getNameCS(): String = name

    override fun getTypeName(): String = PhpBundle.message("trait.use.rule.type.name")

    override fun getIcon(): Icon? = original?.getIcon()

    override fun getDocExceptions(): Collection<String> = original?.docExceptions ?: emptySet()
  }

  /**
   * Used for a rule without a trait qualifier. Here sig holds the '|'-joined trait signatures of
   * the containing class rather than the signature of a method.
   */
  inner class NonAbsoluteTraitUseRuleRenameableFakePsiElement(containingClassSig: String, val originalName: String)
    : TraitUseRuleRenameableFakePsiElement(containingClassSig) {
      override fun getOriginalMethod(sig: String): Method? {
        val index = PhpIndex.getInstance(project)
        // The sequence is lazy, so the search stops at the first match, in the order the class
        // lists its traits. Each trait signature is looked up, only PhpClass results that pass
        // TraitClassFilter are kept, and each is mapped through MethodByNameLookup.
        val methodRef = sig.splitToSequence('|').flatMap(SignatureLookup(index))
        return methodRef.filterIsInstance<PhpClass>()
          .filter(TraitClassFilter)
          .map(MethodByNameLookup(this))
          .firstOrNull { it != null }
    }
  }

  /**
   * Example: `A::foo insteadof B, C` returns B's FQN plus ".foo" and C's FQN plus ".foo". B and C
   * are the rule's direct ClassReference children. A plain alias rule returns nothing.
   */
  override fun getOverriddenMethodFqns(): Collection<String> {
    var stub = greenStub
    if (stub != null) {
      return stub.overriddenMethodFQNs.toList()
    }

    if (!isInsteadOf) {
      return emptyList()
    }

    val originalName = originalReference?.name
    if (originalName != null) {
      return overrides.map {"${it.fqn}.$originalName"}
    }
    return emptyList()
  }

  override fun getAccess(): PhpModifier.Access {
    val stub = greenStub
    if (stub != null) {
      return stub.access
    }
    return MethodImpl.getAccess(node)
  }

  /**
   * Collects the FQNs of every trait named by the enclosing use list. Declarations without a
   * target reference are skipped, and an unresolved FQN is recorded as "\\". This requires an
   * enclosing PhpUseList.
   */
  override fun getTraitNames(): Array<String> {
    val stub = greenStub
    if (stub != null) {
      return stub.traitNames
    }

    val names = ArrayList<String>()
    val parent = PhpPsiUtil.getParentByCondition<PhpUseList>(this, PhpUseList.INSTANCEOF)!!
    for (use in parent.declarations) {
      val targetRef = use.targetReference
      if (targetRef != null) {
        val text = targetRef.fqn ?: "\\"
        names.add(text)
      }
    }
    return names.toTypedArray()
  }

  /**
   * Only a direct child is considered, so a reference nested deeper is not found.
   */
  override fun getOriginalReference(): MethodReference? = PsiTreeUtil.getChildOfType(this, MethodReference::class.java)

  override fun getOverrides(): Collection<ClassReference> {
    return PsiTreeUtil.getChildrenOfType(this, ClassReference::class.java)?.toList() ?: emptyList()
  }

  /**
   * Uses the reference's source text and ensures a leading backslash. For example, "A::foo"
   * becomes "\\A::foo", and a rule with no reference yields "\\".
   */
  override fun getFQN(): String {
    var originalFqn = originalReference?.text ?: ""

    return if (StringUtil.startsWithChar(originalFqn, '\\')) originalFqn else "\\$originalFqn"
  }
}
