/*
 * File-based index that maps each environment variable name set by putenv in a PHP file to a value
 * text and the offsets of those calls. The indexer walks the file's control flow and rebuilds each
 * call's first argument statically from literals and concatenations. It splits that text at the
 * first '=' into name and value, then groups the calls by name.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class PhpPutEnvArgumentsIndex extends FileBasedIndexExtension<String, PhpPutEnvArgumentsIndex.PhpEnvArgument> {
  public static final ID<String, PhpEnvArgument> KEY = ID.create("php.putenv.arguments");

  @NotNull
  @Override
  public ID<String, PhpEnvArgument> getName() {
    return KEY;
  }

  @NotNull
  private static Pair<String, String> getArgumentNameAndValue(@NotNull  FunctionReference reference) {
    PsiElement parameter = reference.getParameter(0);
    String argumentText = getArgumentText(parameter);
    int indexOfEquals = argumentText.indexOf("=");
    String argumentName = indexOfEquals >= 0 ? argumentText.substring(0, indexOfEquals) : argumentText;
    String argumentValue = indexOfEquals >= 0 ? argumentText.substring(indexOfEquals + 1) : "";
    // Double-quoted contents are kept raw, so putenv("$name=1") yields the name "$name", which
    // matches the interpolated variable. Such a dynamic name is replaced by an empty one, which
    // the caller skips.
    Variable variable = PsiTreeUtil.findChildOfType(parameter, Variable.class);
    if (variable != null && variable.getText().equals(argumentName)) {
      return Pair.create("", argumentValue);
    }
    return Pair.create(argumentName, argumentValue);
  }

  @NotNull
  @Override
  public DataIndexer<String, PhpEnvArgument, FileContent> getIndexer() {
    return new DataIndexer<String, PhpEnvArgument, FileContent>() {
      @NotNull
      @Override
      public Map<String, PhpEnvArgument> map(@NotNull FileContent inputData) {
        final HashMap<String, PhpEnvArgument> map = new HashMap<>();
        PsiFile file = inputData.getPsiFile();
        // A cheap substring test skips the control-flow walk for files that never mention putenv.
        // The name check below is still needed, because the text can occur elsewhere.
        if (file instanceof PhpFile && file.getText().contains("putenv")) {
          PhpControlFlowUtil.processFile((PhpFile) file, new PhpControlFlowUtil.PhpRecursiveInstructionProcessor() {
            @Override
            public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
              FunctionReference functionReference = instruction.getFunctionReference();
              // PHP function names are case-insensitive, so PUTENV matches as well.
              if (StringUtil.equalsIgnoreCase(functionReference.getName(), "putenv")) {
                Pair<String, String> argumentNameAndValue = getArgumentNameAndValue(functionReference);
                String argumentName = argumentNameAndValue.getFirst();
                // Calls whose name could not be resolved to non-empty text are not indexed.
                if (StringUtil.isNotEmpty(argumentName)) {
                  PhpEnvArgument argument =
                    map.computeIfAbsent(argumentName, s -> new PhpEnvArgument(new IntArrayList(),  argumentNameAndValue.getSecond()));
                  argument.getPutValueOffsets().add(functionReference.getTextOffset());
                }
              }
              // Returning true keeps the walk going over the whole file.
              return true;
            }
          });
        }
        return map;
      }
    };
  }

  @NotNull
  private static String getArgumentText(PsiElement parameter) {
    if (parameter instanceof StringLiteralExpression) {
      String content = ((StringLiteralExpression)parameter).getContents();
      // Only single-quoted contents are unescaped of backslashes; double-quoted contents stay raw.
      String text = ((StringLiteralExpression)parameter).isSingleQuote() ? StringUtil.unescapeBackSlashes(content) : content;
      return text;
    }


    if (parameter instanceof BinaryExpression && PhpConcatenationStringRepresentationConverter.isConcatenation(parameter)) {
      List<PhpStringPartDescriptor> stringParts =
        PhpConcatenationStringRepresentationConverter.INSTANCE.getStringParts((BinaryExpression)parameter, null);
      // Parts are rebuilt recursively, and any part that is neither a literal nor a concatenation
      // contributes "". For example, 'A=' . $x gives "A=".
      return stringParts.stream().map(d -> getArgumentText(d.getElement())).collect(Collectors.joining());
    }

    // Any other element, and null, gives empty text, which leads to an empty name.
    return "";
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<PhpEnvArgument> getValueExternalizer() {
    return PhpEnvArgument.EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Version of the indexed data; it must change whenever the indexer output or the stored format
    // changes, so old entries are rebuilt.
    return 4;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Index value: the value text from the first putenv seen for a name, plus the offsets of all
   * calls for that name in the file.
   */
  public static class PhpEnvArgument {

    private final static DataExternalizer<PhpEnvArgument> EXTERNALIZER = new DataExternalizer<PhpEnvArgument>() {
      @Override
      public void save(@NotNull DataOutput out, PhpEnvArgument value) throws IOException {
        out.writeUTF(value.getValue());
        // Offsets are written after the value string, and read consumes them in that same order.
        PhpInvokeCallsOffsetsIndex.IntArrayExternalizer.INSTANCE.save(out, value.getPutValueOffsets());
      }

      @Override
      public PhpEnvArgument read(@NotNull DataInput in) throws IOException {
        String value = in.readUTF();
        IntList putValueOffsets = PhpInvokeCallsOffsetsIndex.IntArrayExternalizer.INSTANCE.read(in);
        return new PhpEnvArgument(putValueOffsets, value);
      }
    };

    @NotNull
    private final IntList myPutValueOffsets;

    @NotNull
    private final String myValue;

    public PhpEnvArgument(@NotNull IntList putValueOffsets, @NotNull String value) {
      myPutValueOffsets = putValueOffsets;
      myValue = value;
    }

    @NotNull
    public IntList getPutValueOffsets() {
      return myPutValueOffsets;
    }

    @NotNull
    public String getValue() {
      return myValue;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PhpEnvArgument argument = (PhpEnvArgument)o;
      // Equal only when both the offset list, order included, and the value match.
      return myPutValueOffsets.equals(argument.myPutValueOffsets) && myValue.equals(argument.myValue);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myPutValueOffsets, myValue);
    }
  }
}
