/*
 * Indexes the database table prefix assigned in wp-config.php files so it can be looked up
 * project-wide. Each accepted file stores a set that holds at most one string, the first literal
 * assigned to $table_prefix. An empty set is stored when no such literal is found.
 */
package com.jetbrains.php.wordpress.injection;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;
import com.jetbrains.php.lang.psi.stubs.indexes.StringSetDataExternalizer;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class WordPressTablePrefixInstanceIndex extends PhpFlatCollectionIndexBase<Set<String>> {
  /**
   * Index values are read by scanning all files under this key, not by looking up a particular
   * Boolean key.
   */
  @NonNls
  public static final ID<Boolean, Set<String>> KEY = ID.create("wp.table.prefix.index");


  @Override
  public @NotNull ID<Boolean, Set<String>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Set<String>> getValueExternalizer() {
    // Each file's set of strings is written to and read back from index storage through the shared
    // string-set externalizer.
    return StringSetDataExternalizer.INSTANCE;
  }

  @Override
  protected Set<String> collectValues(@NotNull PhpFile file) {
    // Walks the file's control-flow instructions in order and returns at the first access to
    // $table_prefix that assigns a string literal. Later assignments are never indexed.
    for (PhpInstruction instruction : file.getControlFlow().getInstructions()) {
      if (instruction instanceof PhpAccessVariableInstructionImpl &&
          PhpLangUtil.equalsVariableNames(((PhpAccessVariableInstruction)instruction).getVariableName(), "table_prefix")) {
        StringLiteralExpression assignedValue =
          ObjectUtils.tryCast(((PhpAccessVariableInstructionImpl)instruction).getAssignedValue(), StringLiteralExpression.class);
        if (assignedValue != null) {
          // Double-quoted contents have their backslash escapes resolved, while single-quoted
          // contents are stored as written. For example, $table_prefix = 'wp_'; stores {"wp_"}.
          return Set
            .of(!assignedValue.isSingleQuote() ? StringUtil.unescapeBackSlashes(assignedValue.getContents()) : assignedValue.getContents());
        }
      }
    }

    return Collections.emptySet();
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(PhpFileType.INSTANCE) {
      @Override
      public boolean acceptInput(@NotNull VirtualFile file) {
        // Only files that pass the usual PHP input filter and are named exactly wp-config.php are
        // indexed, in any directory.
        return PhpConstantNameIndex.PHP_INPUT_FILTER.acceptInput(file) && file.getName().equals("wp-config.php");
      }
    };
  }
}
