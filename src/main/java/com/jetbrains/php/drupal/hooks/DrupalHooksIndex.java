/*
 * Builds a file-based index over PHP files whose keys pair a hook name with the Drupal version of
 * the invocation method that found it, and whose values are empty. The indexer walks each file's
 * PSI tree. For every function reference it asks DrupalVersion for a matching invocation method
 * and records each hook name that method extracts. Keys are written as the version number followed
 * by the name, and read back by mapping the number to a DrupalVersion. Indexing is gated by
 * project settings, so reindexIfNeeded schedules a rebuild when those settings become usable.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.io.VoidDataExternalizer;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Indexes hook names found in hook invocations, together with the invocation method they were found with.
 */
public final class DrupalHooksIndex extends FileBasedIndexExtension<DrupalHookIndexDescription, Void> {
  /**
   * Identifies this index both in getName and in the rebuild request in reindexIfNeeded.
   */
  @NonNls public static final ID<DrupalHookIndexDescription, Void> KEY = ID.create("drupal.hook.name");

  /**
   * The descriptor holds no state, so one instance serves every save and read.
   */
  private final KeyDescriptor<DrupalHookIndexDescription> myKeyDescriptor = new MyKeyDescriptor();

  @NotNull
  @Override
  public ID<DrupalHookIndexDescription, Void> getName() {
    return KEY;
  }

  @NotNull
  public DataIndexer<DrupalHookIndexDescription, Void, FileContent> getIndexer() {
    return new DataIndexer<DrupalHookIndexDescription, Void, FileContent>() {
      @Override
      public @NotNull Map<DrupalHookIndexDescription, Void> map(final @NotNull FileContent inputData) {
        DrupalDataService data = DrupalDataService.getInstance(inputData.getProject());
        // With Drupal support off or its version invalid, files index to nothing; enabling support
        // or setting a valid version later relies on reindexIfNeeded to rebuild.
        if (!data.isEnabled() || !data.isVersionValid()) {
          return Collections.emptyMap();
        }

        // Values are always null, so the same name found twice with the same method collapses into
        // one key.
        final Map<DrupalHookIndexDescription, Void> map = new HashMap<>();
        inputData.getPsiFile().accept(new PsiRecursiveElementWalkingVisitor() {
          @Override
          public void visitElement(@NotNull PsiElement element) {
            if (element instanceof FunctionReference) {
              visitFunctionReference((FunctionReference)element);
            }
            // Continuing the walk after the check lets nested references, such as a call inside
            // another call's arguments, be visited too.
            super.visitElement(element);
          }

          public void visitFunctionReference(FunctionReference functionReference) {
            // A null result means no known invocation method recognizes this call, so it
            // contributes no keys.
            DrupalHookInvocationMethod method = DrupalVersion.findOldestMethod(functionReference, false);

            if(method == null) {
              return;
            }

            // A null array yields no keys; otherwise each returned name becomes a separate key
            // tied to the same method.
            String[] bases = method.getHookNamesFromInvocation(functionReference);

            if (bases != null) {
              for (String base : bases) {
                map.put(new DrupalHookIndexDescription(base, method), null);
              }
            }
          }
        });
        return map;
      }
    };
  }

  @NotNull
  public KeyDescriptor<DrupalHookIndexDescription> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  @NotNull
  public DataExternalizer<Void> getValueExternalizer() {
    return VoidDataExternalizer.INSTANCE;
  }

  @NotNull
  public FileBasedIndex.InputFilter getInputFilter() {
    // Reuses the PHP filter, so only PHP files reach the indexer.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  /**
   * Keys come from the parsed PSI of each file, so its content must be read.
   */
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Stored data is discarded when this number changes, so it has to rise whenever the key format
   * in MyKeyDescriptor changes.
   */
  public int getVersion() {
    return 3;
  }

  /**
   * Writes the version number as a compact int, then the name; read must consume the fields in
   * that same order.
   */
  private static class MyKeyDescriptor implements KeyDescriptor<DrupalHookIndexDescription> {
    @Override
    public void save(@NotNull DataOutput out, DrupalHookIndexDescription value) throws IOException {
      DataInputOutputUtil.writeINT(out, value.getMinVersion().getNumber());
      IOUtil.writeUTF(out, value.getName());
    }

    @Override
    public DrupalHookIndexDescription read(@NotNull DataInput in) throws IOException {
      int minVersionNumber = DataInputOutputUtil.readINT(in);
      DrupalVersion minVersion = DrupalVersion.getFromNumber(minVersionNumber);
      // Each stored number is expected to map back to a known DrupalVersion.
      assert minVersion != null : minVersionNumber;
      String name = IOUtil.readUTF(in);
      return new DrupalHookIndexDescription(name, minVersion);
    }

    @Override
    public int getHashCode(DrupalHookIndexDescription value) {
      // Delegating to the description's own hashCode and equals makes keys with the same name and
      // version match.
      return value.hashCode();
    }

    @Override
    public boolean isEqual(DrupalHookIndexDescription val1, DrupalHookIndexDescription val2) {
      return val1.equals(val2);
    }
  }

  /**
   * Example: going from disabled to enabled with a valid version schedules a rebuild, while
   * switching between two valid versions with support already on does not.
   */
  public static void reindexIfNeeded(DrupalDataService.State newState,
                                     DrupalDataService.State oldState) {
    // A rebuild is scheduled only when support becomes enabled with a valid version, because
    // entries written while disabled or with an invalid version are empty.
    if (newState.isEnabled() && DrupalVersion.getFromNumber(newState.getVersion()) != null &&
        !(oldState.isEnabled() && DrupalVersion.getFromNumber(oldState.getVersion()) != null)) {
      // The new Throwable records the call site as the reason for the rebuild.
      FileBasedIndex.getInstance().scheduleRebuild(KEY, new Throwable());
    }
  }
}
