/*
 * Builds, stores and indexes stubs for top-level PHP variable declarations, so that their names
 * and types are available without parsing the file. shouldCreateStub admits only declarations
 * outside loops, conditions, references, parameter lists and function or method bodies. createStub
 * then records the name, a type, the type inferred at the first write, and doc-comment flags.
 * Later writes of the same name reuse the first write's inferred type.
 * inferredAssignedTypeToGlobalVariable reads that type from a stub when one exists, and otherwise
 * computes it and caches it until any PSI change.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableElementType extends PhpStubElementType<PhpVariableStub, Variable> {
    public PhpVariableElementType(@NotNull String debugName) {
        super(debugName);
    }

    @Override
    public Variable createPsi(@NotNull PhpVariableStub stub) {
        return new VariableImpl(stub);
    }

    @Override
    @NotNull
    public PhpVariableStub createStub(@NotNull Variable psi, StubElement parentStub) {
        // For any write other than the first, this is normally empty, because
        // doInferredAssignedTypeToGlobalVariable returns EMPTY for it; a value already held in a
        // stub is returned as is.
        PhpType inferredAssignedTypeToGlobalVariable = inferredAssignedTypeToGlobalVariable(psi);

        String varName = psi.getName();
        // the first write keeps its own type, later writes take the type inferred at the first write
        PhpType type = isFirstWrite(psi)
                       ? psi.getType()
                       : inferredAssignedTypeToGlobalVariable(ObjectUtils.tryCast(resolveFirstWrite(psi), Variable.class));
        // The argument order mirrors deserialize, and the short flags record whether the element
        // has a doc comment.
        return new PhpVariableStubImpl(parentStub,
                                       this,
                                       StringRef.fromString(varName),
                                       type,
                                       inferredAssignedTypeToGlobalVariable,
                                       PhpNamedStubBase.packDocCommentPresence(psi));
    }

    /**
     * Infers variable type to be accessible from other scopes at write state.
     * Used when creating stub from PSI.
     *
     * @param variable PSI node
     * @return global variable state
     * @see #doInferredAssignedTypeToGlobalVariable
     */
    @NotNull
    public static PhpType inferredAssignedTypeToGlobalVariable(@Nullable final Variable variable) {
        if (variable == null) {
            return PhpType.EMPTY;
        }
        // When the PSI still has a variable stub, its stored value is returned directly, so no
        // control-flow analysis runs.
        if (variable instanceof VariableImpl) {
            PhpVariableStub stub = (PhpVariableStub)((VariableImpl)variable).getGreenStub();
            if (stub instanceof PhpVariableStubImpl) {
                final PhpType inferredAssignedType = ((PhpVariableStubImpl)stub).getInferredAssignedType();
                return inferredAssignedType;
            }
        }
        // The computed type is cached per variable and recomputed after the global PSI
        // modification count changes.
        PhpType inferredAssignedType = CachedValuesManager.getCachedValue(variable, () -> CachedValueProvider.Result.create(
          doInferredAssignedTypeToGlobalVariable(variable),
          PsiModificationTracker.MODIFICATION_COUNT));
        return inferredAssignedType;
    }

    /**
     * Infers the type assigned at the first write of the variable.
     * Returns an empty type if the given variable is not the first write.
     */
    @NotNull
    public static PhpType doInferredAssignedTypeToGlobalVariable(final Variable variable) {
        // Only the first write of a name carries a global type; createStub reaches that write for
        // later ones through resolveFirstWrite.
        if (!isFirstWrite(variable.getNode())) {
            return PhpType.EMPTY;
        }

        // An explicit doc type takes precedence over any inferred one.
        final PhpType docType = variable.getDocType();
        if (!docType.isEmpty()) {
            return docType;
        }

        final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
        // Without a scope holder or an access instruction, no flow analysis is possible, so the
        // variable's own type is used instead.
        if (scopeHolder == null || instruction == null) {
            return variable.getType();
        }
        final PhpExitPointInstruction exitPointInstruction = scopeHolder.getControlFlow().getExitPoint();
        // The processor analyses the scope's control flow for this variable up to the exit point;
        // the anonymous override sends array-access instructions to doProcessArrayAccess.
        final PhpVariableInferredTypeAnalyzerProcessor processor =
          new PhpVariableInferredTypeAnalyzerProcessor(
            variable, variable.getName(), scopeHolder, exitPointInstruction) {
              @Override
              public boolean processArrayAccessInstruction(PhpArrayAccessInstruction arrayAccessInstruction) {
                  return doProcessArrayAccess(arrayAccessInstruction);
              }
          };
        PhpVariableInferredTypeAnalyzerProcessor.inferType(processor, variable, variable.getName(),
                                                           scopeHolder, exitPointInstruction);
        PhpType t = processor.getType();
        // Drop signatures that refer back to this variable itself; if any were dropped, add the variable's own type.
        t = t.filterOut(
          s -> PhpTypeSignatureKey.VARIABLE.isSigned(s) &&
               PhpLangUtil.equalsVariableNames(s.substring(2), variable.getName()));
        // The variable's own type is also added when the processor found nothing. For example, if
        // the processor yields two types and one is a VARIABLE signature naming this variable
        // after its two-character prefix, t keeps one type. The sizes 1 and 2 differ, so the
        // result is t plus variable.getType().
        PhpType type = (t.size() != processor.getType().size() ||
                        processor.getType().isEmpty())
                       ? new PhpType().add(t).add(variable.getType())
                       : t;
        return type;
    }

    @Override
    public void serialize(@NotNull PhpVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
        // Fields are written as name, type, flags and then inferred type; deserialize must read
        // them in exactly this order. The cast requires the stub to be a PhpVariableStubImpl.
        dataStream.writeName(stub.getName());
        writePhpType(dataStream, stub.getType());
        dataStream.writeShort(stub.getFlags());
        writePhpType(dataStream, ((PhpVariableStubImpl)stub).getInferredAssignedType());
    }

    @Override
    @NotNull
    public PhpVariableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
        // Reads the fields in the same order that serialize writes them.
        StringRef name = dataStream.readName();
        PhpType type = readPhpType(dataStream);
        short flags = dataStream.readShort();
        PhpType inferredAssignedType = readPhpType(dataStream);
        return new PhpVariableStubImpl(parentStub, this, name, type, inferredAssignedType, flags);
    }

    @Override
    public boolean shouldCreateStub(ASTNode node) {
        return isApplicableForStub(node);
    }


    /**
     * Converts the AST node to its PSI element, which is expected to be a PhpPsiElement.
     */
    private static boolean isFirstWrite(ASTNode node) {
        return isFirstWrite((PhpPsiElement)node.getPsi());
    }

    private static boolean isFirstWrite(final PhpPsiElement variable) {
        // Uses an identity check: the element is the first write only if it is the very object
        // collected first for its name. If nothing is collected, resolveFirstWrite returns null
        // and the result is false.
        return variable == resolveFirstWrite(variable);
    }

    private static PhpNamedElement resolveFirstWrite(PhpPsiElement variable) {
        // Returns the first collected declaration of this name, or null when there are none.
        return ContainerUtil.getFirstItem(VariableImpl.collectDeclarations(variable, false, variable.getName()));
    }


    /**
     * Every ancestor up to the root is visited, and any rejected construct at any depth excludes
     * the node.
     */
    public static boolean isApplicableForStub(ASTNode node) {
        if (node.getElementType() != PhpStubElementTypes.VARIABLE) {
            // lightweigh check first
            return false;
        }

        // Skip variables inside loops, conditions, concatenations, references, parameter lists and function bodies.
        for (ASTNode parent = node.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
            final IElementType type = parent.getElementType();
            if (type == PhpElementTypes.WHILE ||
                type == PhpElementTypes.DO_WHILE ||
                type == PhpElementTypes.FOR ||
                type == PhpElementTypes.FOREACH ||
                type == PhpElementTypes.IF ||
                type == PhpElementTypes.CONCATENATION_EXPRESSION ||
                type == PhpElementTypes.METHOD_REFERENCE ||
                type == PhpElementTypes.FIELD_REFERENCE ||
                type == PhpElementTypes.PARAMETER_LIST
            ) {
                return false;
            }
            // Functions and methods are matched by their stub element types, unlike the parser
            // element types tested above.
            if (type == PhpStubElementTypes.CLASS_METHOD || type == PhpStubElementTypes.FUNCTION) {
                return false;
            }
        }
        PsiElement element = node.getPsi();
        // Only declarations get stubs; the cast is valid because the element type was checked to
        // be VARIABLE.
        return ((Variable)element).isDeclaration();
    }

    @Override
    public void indexStub(@NotNull PhpVariableStub stub, @NotNull IndexSink sink) {
        final String shortName = stub.getName();
        // Stubs without a name are not added to the variable index.
        if (shortName != null) {
            sink.occurrence(PhpVariableIndex.KEY, shortName);
        }
    }
}
