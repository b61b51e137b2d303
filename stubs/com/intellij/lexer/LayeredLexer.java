// Stand-in for the IDE platform's LayeredLexer: re-lexes chosen tokens of a base lexer with layer lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayeredLexer extends DelegateLexer {
  private final Map<IElementType, Lexer> myStartTokenToLayerLexer = new HashMap<>();
  private final Set<Lexer> mySelfStoppingLexers = new HashSet<>();
  private final Map<Lexer, Set<IElementType>> myStopTokens = new HashMap<>();

  private Lexer myCurrentLayerLexer;
  private int myBaseTokenStart;
  private int myBaseTokenEnd;
  private int myBaseState;

  public LayeredLexer(@NotNull Lexer baseLexer) {
    super(baseLexer);
  }

  public void registerLayer(@NotNull Lexer lexer, IElementType @NotNull ... startTokens) {
    for (IElementType startToken : startTokens) {
      myStartTokenToLayerLexer.put(startToken, lexer);
    }
  }

  /**
   * A layer that runs over the start token's text until it has given one of the stop tokens; the
   * base lexer goes on right after that.
   */
  public void registerSelfStoppingLayer(@NotNull Lexer lexer, IElementType @NotNull [] startTokens, IElementType @NotNull [] stopTokens) {
    registerLayer(lexer, startTokens);
    mySelfStoppingLexers.add(lexer);
    myStopTokens.put(lexer, new HashSet<>(java.util.Arrays.asList(stopTokens)));
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    activateLayerIfNecessary();
  }

  private void activateLayerIfNecessary() {
    myCurrentLayerLexer = null;
    IElementType baseType = myDelegate.getTokenType();
    if (baseType == null) return;
    Lexer layer = myStartTokenToLayerLexer.get(baseType);
    if (layer == null) return;
    myBaseTokenStart = myDelegate.getTokenStart();
    myBaseTokenEnd = myDelegate.getTokenEnd();
    myBaseState = myDelegate.getState();
    layer.start(myDelegate.getBufferSequence(), myBaseTokenStart, myBaseTokenEnd, 0);
    if (layer.getTokenType() != null) myCurrentLayerLexer = layer;
  }

  public boolean isInLayerEndGap() {
    // This stub always gives false, while the platform lexer can report true while it is in a
    // layer's end gap.
    return false;
  }

  @Override
  public int getState() {
    return myCurrentLayerLexer != null ? myBaseState : super.getState();
  }

  @Override
  public IElementType getTokenType() {
    return myCurrentLayerLexer != null ? myCurrentLayerLexer.getTokenType() : super.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myCurrentLayerLexer != null ? myCurrentLayerLexer.getTokenStart() : super.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myCurrentLayerLexer != null ? myCurrentLayerLexer.getTokenEnd() : super.getTokenEnd();
  }

  @Override
  public void advance() {
    if (myCurrentLayerLexer == null) {
      super.advance();
      activateLayerIfNecessary();
      return;
    }
    Lexer layer = myCurrentLayerLexer;
    IElementType passed = layer.getTokenType();
    layer.advance();
    boolean stopped = mySelfStoppingLexers.contains(layer) && myStopTokens.get(layer).contains(passed);
    if (layer.getTokenType() != null && !stopped) return;

    myCurrentLayerLexer = null;
    int layerEnd = layer.getTokenType() != null ? layer.getTokenStart() : myBaseTokenEnd;
    if (layerEnd < myBaseTokenEnd) {
      // a self-stopping layer ended inside the base token: the base lexer goes on from there
      myDelegate.start(myDelegate.getBufferSequence(), layerEnd, myDelegate.getBufferEnd(), myBaseState);
    }
    else {
      myDelegate.advance();
    }
    activateLayerIfNecessary();
  }
}
