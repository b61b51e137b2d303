/*
 * A PHP class alias, described by its alias FQN and the FQN it points to, is represented here as a
 * synthetic PhpClass element that passes almost every class query on to the class it aliases.
 * getOriginal resolves that class through PhpIndex and follows chains of aliases, carrying a
 * visited set so that a cyclic chain ends in null. In dumb mode it returns null at once. Name
 * node, text range, parent and renaming come from the lazily supplied function call that declared
 * the alias, through the first class alias provider that recognizes that call. When no original
 * resolves, members fall back to empty collections, false or fixed defaults.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.lang.ASTNode
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.FakePsiElement
import com.intellij.util.ArrayUtil
import com.intellij.util.IncorrectOperationException
import com.intellij.util.Processor
import com.intellij.util.containers.JBIterable
import com.jetbrains.php.PhpClassHierarchyUtils
import com.jetbrains.php.PhpIcons
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.PhpPresentationUtil
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.parser.PhpStubElementTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ExtendsList
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ImplementsList
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassAlias
import com.jetbrains.php.lang.psi.elements.PhpEnumCase
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.stubs.PhpClassStub
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

import javax.swing.Icon

import org.jetbrains.annotations.NonNls

/**
 * Instances are compared by alias FQN, original FQN and file only, so two objects built for the
 * same declaration are equal even if their project or reference provider differ.
 */
class PhpClassAliasImpl(private val aliasFqn: String,
                        private val originalFqn: String,
                        private val project: Project,
                        private val file: VirtualFile,
                        referenceProvider: Lazy<FunctionReference?>) : FakePsiElement(), PhpClassAlias {

  /**
   * Read lazily through the Lazy delegate on first use. When it is null, the name node, text
   * range, parent and doc comment are all null, and setName does nothing.
   */
  private val reference by referenceProvider

  /**
   * singleOrNull yields null when the index returns no element or more than one for the original
   * FQN, so an ambiguous target resolves nothing. If the match is itself an alias, the chain
   * continues with the visited set passed along. Example: A aliases B and B aliases A; A runs with
   * {A} and finds B, B runs with {A, B} and finds A, and A sees itself in the set and returns
   * null.
   */
  private fun computeOriginalClass(visited: Set<PhpClassAlias>): PhpClass? {
    val original = PhpIndex.getInstance(project).getAnyByFQN(originalFqn).singleOrNull()

    return if (original is PhpClassAliasImpl)
      original.getOriginalClassInternal(visited)
    else original
  }

  override fun getOriginal(): PhpClass? = getOriginalClassInternal(emptySet())

  private fun getOriginalClassInternal(visited: Set<PhpClassAlias>): PhpClass? {
    // visited guards against cyclic alias chains
    if (DumbService.isDumb(project) || visited.contains(this)) return null

    return computeOriginalClass(visited + this)
  }

  override fun accept(visitor: PsiElementVisitor) {
    // PHP visitors see the alias through visitPhpClass, as if it were an ordinary class.
    if (visitor is PhpElementVisitor) visitor.visitPhpClass(this) else super.accept(visitor)
  }

  /**
   * The type carries the alias FQN, not the original's FQN.
   */
  override fun getType(): PhpType = PhpType().add(fqn).createImmutableType()

  override fun getProject(): Project = project

  /**
   * The first provider whose isClassAliasDeclaration accepts the declaring call supplies the name
   * node. If no provider matches, or there is no reference, the result is null.
   */
  override fun getNameNode(): ASTNode? {
    reference?.let { fl ->
      PhpClassAliasUtil.getClassAliasProviders().find { it.isClassAliasDeclaration(fl) }?.let { provider ->
        return provider.getNameNode(fl)
      }
    }
    return null
  }

  override fun getNameIdentifier(): PsiElement? = nameNode?.psi

  override fun getTextRange(): TextRange? = reference?.textRange

  /**
   * Without a name node, the offset falls back to 0.
   */
  override fun getTextOffset(): Int = nameNode?.startOffset ?: 0

  override fun getFQN() = aliasFqn

  /**
   * The short name is derived from the alias FQN, so it can differ from the original class's name.
   */
  override fun getName(): String = PhpLangUtil.toShortName(getFQN())

  /**
   * The case-sensitive name is the same string as getName.
   */
  override fun getNameCS(): String = name

  override fun getNamespaceName(): String = PhpLangUtil.getParentNamespaceFQN(getFQN())

  override fun getPresentableFQN(): String = PhpLangUtil.toPresentableFQN(getFQN())

  override fun getModifier(): PhpModifier {
    // An alias whose original cannot be resolved reports PUBLIC_IMPLEMENTED_DYNAMIC.
    return original?.getModifier() ?: PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC
  }

  override fun isDeprecated(): Boolean = original?.isDeprecated() ?: false

  override fun isInternal(): Boolean = original?.isInternal() ?: false

  /**
   * Always false, whatever the original class is.
   */
  override fun isAnonymous(): Boolean = false
  override fun isInterface(): Boolean = original?.isInterface ?: false

  override fun isEnum(): Boolean = original?.isEnum ?: false

  /**
   * Always EMPTY, even though isEnum and getEnumCases take their values from the original.
   */
  override fun getBackedEnumType(): PhpType = PhpType.EMPTY

  override fun getEnumCases(): Collection<PhpEnumCase> = original?.enumCases ?: emptyList()

  override fun isTrait(): Boolean  = original?.isTrait ?: false

  override fun isAbstract(): Boolean = original?.isAbstract ?: false

  override fun isFinal(): Boolean = original?.isFinal ?: false

  override fun getElementType(): PhpStubElementType<PhpClassStub, PhpClass> = PhpStubElementTypes.CLASS

  /**
   * The PsiFile is looked up from the VirtualFile through PsiManager on every call and can be
   * null.
   */
  override fun getContainingFile(): PsiFile? = PsiManager.getInstance(project).findFile(file)

  override fun isWritable(): Boolean = true

  override fun isValid(): Boolean = true

  /**
   * The parent is the function call that declared the alias, so tree walks upward leave the
   * synthetic element through that call.
   */
  override fun getParent(): FunctionReference? = reference

  /**
   * No stub backs this element, so callers that read stubs must fall back to the PSI methods.
   */
  override fun getStub(): PhpClassStub? = null

  override fun getAttributes(): Collection<PhpAttribute> = original?.attributes ?: emptyList()

  override fun getFirstPsiChild(): Nothing? = null
  override fun getNextPsiSibling(): Nothing? = null
  override fun getPrevPsiSibling(): Nothing? = null
  /**
   * Each call builds a new throwaway list whose parent is this alias. Its reference elements are
   * read from the original at call time, so they reflect later resolution.
   */
  override fun getExtendsList(): ExtendsList {
    return object : FakePsiElement(), ExtendsList {
      override fun getParent(): PhpClassAliasImpl = this@PhpClassAliasImpl
      override fun getReferenceElements(): List<ClassReference> = (original?.extendsList?.referenceElements ?: emptyList())
      override fun getFirstPsiChild(): Nothing? = null
      override fun getNextPsiSibling(): Nothing? = null
      override fun getPrevPsiSibling(): Nothing? = null
    }
  }

  /**
   * Built the same way as the extends list: a new object on each call, delegating to the
   * original's implements list when it is read.
   */
  override fun getImplementsList(): ImplementsList {
    return object : FakePsiElement(), ImplementsList {
      override fun getParent(): PhpClassAliasImpl = this@PhpClassAliasImpl
      override fun getReferenceElements(): List<ClassReference> = (original?.implementsList?.referenceElements ?: emptyList())
      override fun getFirstPsiChild(): Nothing? = null
      override fun getNextPsiSibling(): Nothing? = null
      override fun getPrevPsiSibling(): Nothing? = null
    }
  }

  override fun getSuperName(): String? = original?.superName

  override fun getSuperFQN(): String? = original?.superFQN

  override fun getSuperClass(): PhpClass? = original?.superClass

  override fun getSuperClasses(): Collection<PhpClass> = original?.superClasses ?: emptyList()

  override fun getInterfaceNames(): Array<String> = original?.interfaceNames ?: ArrayUtil.EMPTY_STRING_ARRAY

  override fun getImplementedInterfaces(): Array<PhpClass> = original?.implementedInterfaces ?: emptyArray()

  override fun getImplicitEnumInterfaces(): Collection<PhpClass> = original?.implicitEnumInterfaces ?: emptyList()

  override fun hasTraitUses(): Boolean = original?.hasTraitUses() ?: false

  override fun getTraitNames(): Array<String> = original?.traitNames ?: ArrayUtil.EMPTY_STRING_ARRAY

  override fun getTraits(): Array<PhpClass> = original?.traits ?: emptyArray()

  override fun traitUseRules(): JBIterable<PhpTraitUseRule> = original?.traitUseRules() ?: JBIterable.empty()

  override fun getMixinNames(): Array<String> = original?.mixinNames ?: ArrayUtil.EMPTY_STRING_ARRAY

  override fun getMixins(): Array<PhpClass> = original?.mixins ?: emptyArray()

  override fun getSupers(): Array<PhpClass> = original?.supers ?: emptyArray()

  override fun getFields(): Collection<Field> = original?.fields ?: emptyList()

  override fun getOwnFields(): Array<Field> = original?.ownFields ?: emptyArray()

  override fun getOwnFields(dynamicFieldsOnlyFromConstructor: Boolean): Array<Field> {
    return original?.getOwnFields(dynamicFieldsOnlyFromConstructor) ?: emptyArray()
  }

  override fun getMethods(): Collection<Method> = original?.methods ?: emptyList()

  override fun getOwnMethods(): Array<Method> = original?.ownMethods ?: emptyArray()

  override fun hasStaticMembers(): Boolean = original?.hasStaticMembers() ?: false

  override fun hasOwnStaticMembers(): Boolean = original?.hasOwnStaticMembers() ?: false

  override fun getConstructor(): Method? = original?.constructor

  override fun getOwnConstructor(): Method? = original?.ownConstructor

  /**
   * Method and field lookups use the original's own rules, including the visited collection that
   * the caller passes in.
   */
  override fun findMethodByName(name: CharSequence?): Method? = original?.findMethodByName(name)

  override fun findMethodByName(name: CharSequence?, visited: Collection<PhpClass>?): Method? = original?.findMethodByName(name, visited)

  override fun findMethodsByName(name: CharSequence?): Collection<Method> = original?.findMethodsByName(name) ?: emptyList()

  override fun findOwnMethodByName(name: CharSequence?): Method? = original?.findOwnMethodByName(name)

  override fun findFieldByName(name: CharSequence?, findConstant: Boolean): Field? {
    return original?.findFieldByName(name, findConstant)
  }

  override fun getTypeAwareImplicitEnumInterfaces(): Collection<PhpClass> {
    return original?.typeAwareImplicitEnumInterfaces ?: emptyList()
  }

  override fun findOwnFieldByName(name: CharSequence?, findConstant: Boolean): Field? {
    return original?.findOwnFieldByName(name, findConstant)
  }

  override fun findOwnMethodsByName(name: CharSequence?): PhpClass.PhpOverloadedMethods {
    return original?.findOwnMethodsByName(name) ?: PhpClass.PhpOverloadedMethods.EMPTY
  }

  override fun hasMethodTags(): Boolean = original?.hasMethodTags() ?: false

  override fun hasPropertyTags(): Boolean = original?.hasPropertyTags() ?: false

  override fun hasConstructorFields(): Boolean = original?.hasConstructorFields() ?: false

  /**
   * Renaming needs the declaring call, its name node and a provider that recognizes the call. The
   * provider rewrites the name node, and the declaring call is returned. In every other case null
   * is returned, including when newName equals the current short name.
   */
  @Throws(IncorrectOperationException::class)
  override fun setName(@NonNls newName: String): PsiElement? {
    if (name != newName) {
      reference?.let { fl ->
        nameNode?.let { node ->
          PhpClassAliasUtil.getClassAliasProviders().find { it.isClassAliasDeclaration(fl) }?.let { provider ->
            provider.setName(node, newName, project)
            return fl
          }
        }
      }
    }

    return null
  }

  /**
   * The doc comment is looked up for the element that contains the declaring call, and only when
   * that element is a PhpPsiElement. Otherwise the result is null.
   */
  override fun getDocComment(): PhpDocComment? {
    val host = reference?.parent
    return if (host is PhpPsiElement) PhpPsiUtil.getDocCommentFor(host) else null
  }

  override fun processDocs(processor: Processor<PhpDocComment>) {
    // The hierarchy walk starts from this alias, and DocCommentProcessor wraps the caller's
    // processor so that it receives the doc comments met along the way.
    PhpClassHierarchyUtils.processSuperClasses(this, true, false, DocCommentProcessor(processor))
  }

  /**
   * Uses the original's icon when it resolves, otherwise the generic class icon.
   */
  override fun getIcon(): Icon = original?.icon ?: PhpIcons.CLASS

  /**
   * The open flag is ignored and the same icon is returned.
   */
  override fun getIcon(open: Boolean): Icon = icon

  override fun getPresentation(): ItemPresentation? = PhpPresentationUtil.getClassPresentation(this)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // An exact class match is required, so subclasses are never equal to this class.
    if (javaClass != other?.javaClass) return false

    other as PhpClassAliasImpl

    if (aliasFqn != other.aliasFqn) return false
    if (originalFqn != other.originalFqn) return false
    if (file != other.file) return false

    return true
  }

  /**
   * Mixes the same three fields that equals compares, as
   * 31*(31*h(aliasFqn)+h(originalFqn))+h(file), so equal instances always hash alike.
   */
  override fun hashCode(): Int {
    var result = aliasFqn.hashCode()
    result = 31 * result + originalFqn.hashCode()
    result = 31 * result + file.hashCode()
    return result
  }

}
