/*
 * Resolves PHP field and static-member access expressions to the class fields they name, and
 * answers name, rename and write-access questions for them. resolveMemberImpl picks static or
 * instance lookup from the reference type and constant or property lookup from a leading '$'. It
 * searches either the whole class hierarchy or only the class's own declared fields. For a `$this`
 * access inside the class, that own-field search also scans the constructor's control flow for
 * assigned fields. When the inherited resolution finds nothing for a read,
 * resolveGlobalDescriptors asks a reachability analysis for defining assignments and wraps each
 * one as a DynamicallyDeclaredField.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.PhpMemberResolveResult;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldReferenceImpl extends MemberReferenceImpl implements FieldReference {
  /**
   * Token types accepted as a name node: variable tokens, identifiers and any keyword, so
   * `Foo::class` still has a name node.
   */
  private static final TokenSet NN = TokenSet.orSet(
    TokenSet.create(PhpTokenTypes.VARIABLE, PhpTokenTypes.IDENTIFIER), PhpTokenTypes.tsKEYWORDS
  );

  public FieldReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected @NotNull Collection<PhpMemberResolveResult> resolveGlobalDescriptors(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    @NotNull Collection<PhpMemberResolveResult> elements = super.resolveGlobalDescriptors(classReferenceTypeProvider);
    // The regular member resolution wins; dynamic-field inference runs only when it found nothing.
    if (!elements.isEmpty()) return elements;

    PhpAccessFieldByVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(this, PhpAccessFieldByVariableInstruction.class);
    PhpExpression classReference = getClassReference();
    // Only reads that have a field-by-variable access instruction in the control flow are
    // analysed; writes and references without an instruction resolve to nothing here.
    if (classReference != null && instruction != null && instruction.getAccess().isRead()) {
      Collection<DynamicallyDeclaredField> fakeElements = new ArrayList<>();
      Ref<Boolean> canBeDefined = new Ref<>();
      Ref<Boolean> canBeUndefined = new Ref<>();
      // Fills both flags and hands every defining field reference it finds to the callback, which
      // wraps it as a fake declaration.
      PhpUndefinedFieldInspection.processReachability(
        classReference, getName(), instruction, canBeDefined, canBeUndefined,
        f -> fakeElements.add(new DynamicallyDeclaredField(f))
      );
      // A flag left unset stays null and fails this check, so the fakes are returned only when the
      // analysis set canBeDefined to true.
      if (canBeDefined.get() == Boolean.TRUE) {
        return ContainerUtil.map(fakeElements, f -> new PhpMemberResolveResult(f, false));
      }
    }
    return Collections.emptyList();
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    // `Foo::class` evaluates to the class name, so its type is string regardless of what the name
    // would otherwise resolve to.
    return isClassNameLiteral(this) ? PhpType.STRING : super.resolveLocalType();
  }

  @Override
  protected @NotNull PhpType getResolvedElementType(PhpNamedElement resolvedElement) {
    PhpType type = super.getResolvedElementType(resolvedElement);
    // When the index reports the field as non-private with a type taken only from its default
    // value, that type is widened, e.g. int becomes int|mixed; an empty type is left as is.
    if (!type.isEmpty() && PhpIndexImpl.isNonPrivateFieldWithTypeOnlyFromDefaultValue(resolvedElement)) {
      return PhpType.or(type, PhpType.MIXED);
    }
    return type;
  }

  public static boolean isClassNameLiteral(@NotNull FieldReference reference) {
    return PsiUtilCore.getElementType(reference.getNameNode()) == PhpTokenTypes.kwCLASS;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpFieldReference(this);
  }

  @Override
  public ASTNode getNameNode() {
    PsiElement lastChild = getLastChild();
    // A variable as last child means a computed name (`$o->$name`, or a static access whose
    // variable follows an extra `$`), which has no fixed name node.
    if (lastChild instanceof Variable &&
        (!isStatic() || lastChild.getPrevSibling().getNode().getElementType().equals(PhpTokenTypes.DOLLAR))) {
      return null;
    }
    if (lastChild instanceof LeafPsiElement) {
      return NN.contains(lastChild.getNode().getElementType()) ? lastChild.getNode() : null;
    }
    // For a composite last child, the first NN-typed child is preferred; otherwise the last
    // VARIABLE child, searched from the end, is used.
    final ASTNode out = lastChild.getNode().findChildByType(NN);
    if (out != null) return out;
    return TreeUtil.findChildBackward(lastChild.getNode(), PhpStubElementTypes.VARIABLE);
  }

  @Override
  public String getName() {
    String name = super.getName();
    // Strips a leading '$' so `A::$x` and `$o->x` both yield "x"; null and empty names pass
    // through unchanged.
    if (name != null && name.length() > 0 && name.charAt(0) == '$') {
      return name.substring(1);
    }
    return name;
  }

  @Override
  public CharSequence getNameCS() {
    CharSequence name = super.getNameCS();
    if (name != null && name.length() > 0 && name.charAt(0) == '$') {
      return name.subSequence(1, name.length());
    }
    return name;
  }

  @Override
  public boolean isConstant() {
    // Reads the parent's name so the '$' is still present: `A::FOO` is constant, `A::$foo` is not,
    // an empty name counts as constant and a null name does not. Instance accesses also report
    // true; resolveMemberImpl combines this with the static check.
    @Nullable CharSequence name = super.getNameCS();
    return name != null && (name.length() == 0 || name.charAt(0) != '$');
  }

  @Override
  public @NotNull Set<PhpNamedElement> resolveMember(@NotNull PhpClass klass, boolean localOnly) {
    Set<PhpNamedElement> set = resolveMemberImpl(this, klass, localOnly, false);
    return set;
  }

  public static Set<PhpNamedElement> resolveMemberImpl(MemberReference reference, @NotNull PhpClass klass,
                                                       boolean localOnly, boolean dfaReachable) {
    final boolean isStatic = !reference.getReferenceType().isDynamic();
    // Constants are looked up only for static access, e.g. `A::FOO`; `$o->FOO` searches properties
    // even though isConstant is true.
    final boolean lookForConstant =
      (reference instanceof ClassConstantReference || (reference instanceof FieldReference && ((FieldReference)reference).isConstant()))
      && isStatic;

    CharSequence name = reference.getNameCS();
    Collection<@Nullable Field> fields;
    // Three lookup modes: the full hierarchy when not localOnly, own declared plus dynamic fields
    // for PhpClassImpl, or the single own field, which may be a one-element list holding null.
    if (!localOnly) {
      fields = PhpClassImpl.findFieldsByName(klass, name, lookForConstant, dfaReachable);
    }
    else if (klass instanceof PhpClassImpl) {
      fields = resolveFields(reference, (PhpClassImpl)klass, lookForConstant, name);
    }
    else {
      fields = Collections.singletonList(klass.findOwnFieldByName(name, lookForConstant));
    }
    // do not use fields from PHPDoc if we have real fields in class
    if (ContainerUtil.exists(fields, f -> f instanceof PhpDocProperty) &&
        ContainerUtil.exists(fields, f -> !(f instanceof PhpDocProperty))) {
      PhpExpression classReference = reference.getClassReference();
      // PHPDoc properties are dropped only for `$this` access from within klass itself; other
      // receivers keep both kinds.
      if (PhpLangUtil.isThisReference(classReference) && PhpClassImpl.getContainingClass(classReference) == klass) {
        fields = ContainerUtil.filter(fields, f -> !(f instanceof PhpDocProperty));
      }
    }
    // Nulls are removed and the static modifier must match the access, so `$this->x` against a
    // static x yields nothing.
    Set<PhpNamedElement> finalFields = fields.stream().filter(Objects::nonNull).filter(f -> f.getModifier().isStatic() == isStatic)
      .collect(Collectors.toSet());

    // for static access, fall back to PHPDoc properties regardless of their static modifier
    return finalFields.isEmpty() && isStatic && ContainerUtil.all(fields, PhpDocProperty.class::isInstance) ? new HashSet<>(fields) : finalFields;
  }

  /**
   * Returns own declared fields by name first; only when none exist does it look for dynamically
   * created ones, via control flow for `$this` accesses or the class's dynamic field map
   * otherwise.
   */
  private static Collection<@Nullable Field> resolveFields(MemberReference reference,
                                                           PhpClassImpl klass,
                                                           boolean lookForConstant,
                                                           CharSequence name) {
    Collection<Field> fields = PhpClassImpl.findOwnFieldsByName(
      name, lookForConstant, true, klass.getOwnDeclaredFieldMap());
    if (!fields.isEmpty()) return fields;

    // resolve dynamically declared fields
    if (reference instanceof FieldReference && PhpLangUtil.isThisReference(reference.getClassReference())) {
      // The enclosing method decides whether the access happens inside klass; outside any method
      // the dynamic field map is used instead.
      Method method = (Method)PhpPsiUtil.getParentByCondition(reference, Method.class::isInstance);
      PhpClass containingClass = method != null ? method.getContainingClass() : null;
      if (containingClass == klass) {
        // The constructor is analysed when klass has one, otherwise the method containing the
        // reference.
        Method methodToAnalyse = ObjectUtils.notNull(containingClass.getOwnConstructor(), method);
        Collection<Field> res = new ArrayList<>();
        // Walks backwards from the method's exit; the processor returns false once it meets an
        // access with a matching name and true to keep walking.
        PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(
          methodToAnalyse.getControlFlow().getExitPoint(), false, new PhpClassImpl.PhpFieldAccessProcessor(klass) {
            @Override
            protected boolean processFieldAccessInstruction(PhpAccessInstruction instruction, FieldReference reference) {
              String currentName = reference.getName();
              // Accesses with an empty name are ignored; names are compared with the language's
              // field-name rules rather than plain equality.
              if (StringUtil.isNotEmpty(currentName) && PhpLangUtil.equalsFieldNames(currentName, name)) {
                PhpPsiElement anchor = instruction.getAnchor();
                if (anchor instanceof FieldReference) {
                  // Each matching anchor becomes a renamable fake field owned by klass.
                  res.add(new PhpClassImpl.MyASTRenamableFakePsiElement(klass, (FieldReference)anchor));
                }
                return false;
              }
              return true;
            }
          }
        );
        // This result is returned even when empty; the dynamic field map is not consulted on this
        // path.
        return res;
      }
    }
    return PhpClassImpl.findOwnFieldsByName(name, lookForConstant, true, klass.getOwnDynamicFieldMap());
  }

  @Override
  public PsiElement handleElementRename(@NotNull final String name) throws IncorrectOperationException {
    final ASTNode nameNode = getNameNode();

    // Nothing changes when there is no fixed name node (computed names) or the name is already the
    // requested one.
    if (nameNode != null && !name.equals(getName())) {
      final ASTNode node;
      // The replacement token must match the old token's kind: an identifier is taken from a
      // generated `$this->name` access, anything else from a generated variable.
      if(nameNode.getElementType() == PhpTokenTypes.IDENTIFIER) {
        node = PhpPsiElementFactory.createFieldReferenceUsingThis(getProject(), name).getNameNode();
      } else { //VARIABLE
        node = PhpPsiElementFactory.createVariable(getProject(), name, true).getNameNode();
      }
      assert node != null;
      // Swaps only the name token in place, leaving the receiver and operator untouched.
      nameNode.getTreeParent().replaceChild(nameNode, node);
    }
    return this;
  }

  ////////////////////////////////////////////////////////////
  // Write Access
  ////////////////////////////////////////////////////////////

  @Override
  public boolean isWriteAccess() {
    return isWriteAccess(true);
  }

  public boolean isWriteAccess(boolean global) {
    PsiElement that = this;
    PsiElement parent = getParent();
    // Climbs through array accesses so `$o->a[1] = 2` counts as a write to `$o->a`.
    while (parent instanceof ArrayAccessExpression) {
      that = parent;
      parent = parent.getParent();
    }
    if (VariableImpl.inMultiAssignment(parent)) {
      return true;
    }
    if (parent instanceof AssignmentExpression) {
      // Only the assignment target is a write; on the right-hand side the field is just read.
      return ((AssignmentExpression) parent).getVariable() == that;
    }
    else if (parent instanceof UnaryExpression &&
               (PhpPsiUtil.isOfType(parent, PhpElementTypes.INFIX_WRITE_EXPRESSION) ||
                PhpPsiUtil.isOfType(parent, PhpElementTypes.POSTFIX_EXPRESSION))) {
      // Increments and decrements both read and write, so they count as writes.
      return true;
    }

    // Otherwise the field is written only when passed to a by-reference parameter; the global flag
    // is forwarded to that check.
    return PhpCodeInsightUtil.isPassByRefParameter(that, global);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only class members can be targets; any other element is rejected before resolving.
    if (!(element instanceof PhpClassMember)) {
      return false;
    }
    List<PsiElement> resolvedElements = Arrays.stream(multiResolve(false))
      .filter(ResolveResult::isValidResult)
      .map(ResolveResult::getElement)
      .collect(Collectors.toList());

    // Only valid resolve results are compared.
    if (ContainerUtil.find(resolvedElements, resolved -> element.equals(resolved)) != null) {
      return true;
    }
    // A fake field matches another fake result when both share the same parent, even if they are
    // different instances.
    if (element instanceof PhpClassImpl.MyRenamableFakePsiElement) {
      return StreamEx.of(resolvedElements).select(PhpClassImpl.MyRenamableFakePsiElement.class)
        .anyMatch(e -> e.getParent().equals(element.getParent()));
    }
    return false;
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    return PhpTypeSignatureKey.FIELD;
  }

  /**
   * Fake declaration for a field that exists only through assignment; name, name node, type, FQN,
   * namespace and sibling navigation are all taken from the wrapped reference, and its parent is
   * that reference's parent.
   */
  public static final class DynamicallyDeclaredField extends RenameableFakePsiElement implements PhpNamedElement {
    private final FieldReference myReference;

    private DynamicallyDeclaredField(FieldReference reference) {
      super(reference.getParent());
      myReference = reference;
    }

    @Override
    public @Nullable ASTNode getNameNode() {
      return myReference.getNameNode();
    }

    @Override
    public @NotNull @NlsSafe String getName() {
      return StringUtil.notNullize(myReference.getName());
    }

    @Override
    public @NotNull CharSequence getNameCS() {
      return getName();
    }

    @Override
    public @Nullable PhpDocComment getDocComment() {
      // No PHPDoc comment applies, so processDocs below also visits nothing.
      return null;
    }

    @Override
    public void processDocs(Processor<PhpDocComment> processor) {
      // do not process
    }

    @Override
    public @Nullable String getTypeName() {
      // The type label is the localized "dynamically declared field" text rather than a class
      // name.
      return PhpBundle.message("dynamically.declared.field");
    }

    @Override
    public Icon getIcon() {
      return PhpIcons.FIELD;
    }

    @Override
    public @NotNull @NlsSafe String getFQN() {
      return StringUtil.notNullize(myReference.getFQN());
    }

    @Override
    public @NotNull @NlsSafe String getNamespaceName() {
      return myReference.getNamespaceName();
    }

    @Override
    public boolean isDeprecated() {
      return false;
    }

    @Override
    public boolean isInternal() {
      return false;
    }

    @Override
    public @Nullable PsiElement getNameIdentifier() {
      ASTNode node = myReference.getNameNode();
      return node != null ? node.getPsi() : null;
    }

    @Override
    public @NotNull PhpType getType() {
      return myReference.getType();
    }

    @Override
    public @Nullable PhpPsiElement getFirstPsiChild() {
      return myReference.getFirstPsiChild();
    }

    @Override
    public @Nullable PhpPsiElement getNextPsiSibling() {
      return myReference.getNextPsiSibling();
    }

    @Override
    public @Nullable PhpPsiElement getPrevPsiSibling() {
      return myReference.getPrevPsiSibling();
    }

    @Override
    public int getTextOffset() {
      PsiElement identifier = getNameIdentifier();
      // Points at the name token when there is one, else at the reference's own offset.
      return identifier != null ? identifier.getTextRange().getStartOffset() : myReference.getTextOffset();
    }

    @Override
    public @Nullable String getLocationString() {
      // Location shown is the project-relative path of the file holding the assignment.
      return PhpPresentationUtil.getPresentablePathForFile(getContainingFile().getVirtualFile(), getProject());
    }
  }
}
