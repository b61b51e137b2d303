/*
 * Maintains a file-based index whose keys are the WordPress hooks each PHP file registers or
 * invokes, with no values stored. The indexer walks the whole PSI tree and asks WPHookUtils, in
 * non-literal mode, for an invocation first and a registration second. While WordPress support is
 * off in WPDataService, files yield no keys, so reindexIfNeeded requests a rebuild when support
 * turns on. WPHookDescriptor stores each key as a type ordinal followed by its name parts.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class WPHooksIndex extends ScalarIndexExtension<WPHook> {
    /**
     * Index identifier; stored data is tied to it and to getVersion.
     */
    @NonNls public static final ID<WPHook, Void> KEY = ID.create("wordpress.hook.invocations");
    private final KeyDescriptor<WPHook> myKeyDescriptor = new WPHookDescriptor();

    @Override
    @NotNull
    public ID<WPHook, Void> getName() {
        return KEY;
    }

    @NotNull
    @Override
    public DataIndexer<WPHook, Void, FileContent> getIndexer() {
        return new DataIndexer<WPHook, Void, FileContent>() {
            @Override
            @NotNull
            public Map<WPHook, Void> map(@NotNull final FileContent inputData) {
                final WPDataService dataService = WPDataService.getInstance(inputData.getProject());
                // Files indexed while support is disabled contribute nothing, which is why
                // enabling support needs the rebuild in reindexIfNeeded.
                if (!dataService.isEnabled()) {
                    // if not enabled - do not collect hooks at all
                    return Collections.emptyMap();
                }

                final Map<WPHook, Void> hooks = new HashMap<>();

                inputData.getPsiFile().accept(new PsiRecursiveElementWalkingVisitor() {
                    @Override
                    public void visitElement(@NotNull PsiElement element) {
                        if (element instanceof FunctionReference) {
                            visitFunctionReference((FunctionReference)element);
                        }
                        // Continues into children, so calls nested in arguments or bodies are also
                        // visited.
                        super.visitElement(element);
                    }

                    public void visitFunctionReference(FunctionReference functionReference) {
                        // Registration is tried only when the name is not an invocation method.
                        // The HashMap keeps one entry per distinct hook found in the file.
                        WPHook hook = WPHookUtils.getPotentialHookFromInvocation(functionReference, false);
                        if (hook == null) {
                            hook = WPHookUtils.getPotentialHookFromRegistration(functionReference, false);
                        }

                        if (hook != null) {
                            hooks.put(new WPHook(hook.getName(), hook.getType()), null);
                        }
                    }
                });

                return hooks;
            }
        };
    }

    @NotNull
    @Override
    public KeyDescriptor<WPHook> getKeyDescriptor() {
        return myKeyDescriptor;
    }

    @NotNull
    @Override
    public FileBasedIndex.InputFilter getInputFilter() {
        // Restricts indexing to PHP files.
        return PhpConstantNameIndex.PHP_INPUT_FILTER;
    }

    @Override
    public boolean dependsOnFileContent() {
        return true;
    }

    @Override
    public int getVersion() {
        // Raising this number makes the platform discard data stored in the old key format.
        return 2;
    }

    public static void reindexIfNeeded(WPDataService.State newState, WPDataService.State oldState) {
        if (newState.isEnabled() && !oldState.isEnabled()) {
            // Fires only on the off-to-on transition; turning support off schedules nothing.
            FileBasedIndex.getInstance().scheduleRebuild(KEY, new Throwable());
        }
    }

    private static class WPHookDescriptor implements KeyDescriptor<WPHook> {
        @Override
        public int getHashCode(WPHook value) {
            return value.hashCode();
        }

        @Override
        public boolean isEqual(WPHook val1, WPHook val2) {
            return val1.equals(val2);
        }

        @Override
        public void save(@NotNull DataOutput storage, @NotNull WPHook value) throws IOException {
            // The layout is: an int type ordinal, an int part count, then a boolean literal flag
            // and a UTF text for each part. read must consume fields in exactly this order, and
            // reordering the WPHookType constants changes the meaning of stored ordinals.
            storage.writeInt(value.getType().ordinal()); //store type
            List<WPHookNamePart> parts = value.getName().getParts();
            storage.writeInt(parts.size()); //store amount of parts
            for (WPHookNamePart part : parts) {
                storage.writeBoolean(part.isStringValue()); //store WPHookNamePart::isStringValue
                storage.writeUTF(part.getText()); // store text
            }
        }

        @Override
        public WPHook read(@NotNull DataInput storage) throws IOException {
            // Mirrors save. An out-of-range ordinal or an empty part text makes the method return
            // null instead of a key.
            int typeOrdinal = storage.readInt();
            WPHookType[] enumConstants = WPHookType.class.getEnumConstants();
            if (typeOrdinal < 0 || typeOrdinal >= enumConstants.length) {
                // corruption :(
                return null;
            }
            WPHookType type = enumConstants[typeOrdinal];
            int partsSize = storage.readInt();
            List<WPHookNamePart> parts = new ArrayList<>(partsSize);
            for (int i = 0; i < partsSize; i++) {
                boolean isPureText = storage.readBoolean();
                String text = storage.readUTF();
                if (StringUtil.isEmpty(text)) {
                    // corruption :(
                    return null;
                }
                parts.add(new WPHookNamePart(text, isPureText));
            }
            WPHookName name = new WPHookName(parts);
            return new WPHook(name, type);
        }
    }
}
