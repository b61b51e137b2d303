// Stand-in for the IDE platform's PsiBuilderImpl: lexes the whole text, hands the parser its tokens (skipping whitespace and
// comments), records the parser's markers and builds the syntax tree from them.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final Project myProject;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final ASTNode myChameleon;

  private IElementType[] myTypes;
  private int[] myStarts;
  private int myTokenCount;
  private int myCurrent;

  private final List<Object> myProduction = new ArrayList<>();

  public PsiBuilderImpl(@Nullable Project project, @Nullable ParserDefinition definition, @NotNull Lexer lexer,
                        @Nullable ASTNode chameleon, @NotNull CharSequence text) {
    myProject = project;
    myText = text;
    myChameleon = chameleon;
    myWhitespaces = definition != null ? definition.getWhitespaceTokens() : TokenSet.create(TokenType.WHITE_SPACE);
    myComments = definition != null ? definition.getCommentTokens() : TokenSet.EMPTY;
    lex(lexer);
  }

  private void lex(@NotNull Lexer lexer) {
    myTypes = new IElementType[64];
    myStarts = new int[65];
    lexer.start(myText, 0, myText.length(), 0);
    int count = 0;
    int end = 0;
    for (IElementType type = lexer.getTokenType(); type != null; lexer.advance(), type = lexer.getTokenType()) {
      if (count + 1 >= myTypes.length) {
        myTypes = Arrays.copyOf(myTypes, myTypes.length * 2);
        myStarts = Arrays.copyOf(myStarts, myTypes.length + 1);
      }
      if (lexer.getTokenStart() != end) {
        throw new IllegalStateException("the lexer skipped text at " + end + " (next token starts at " + lexer.getTokenStart() + ")");
      }
      myTypes[count] = type;
      myStarts[count] = lexer.getTokenStart();
      end = lexer.getTokenEnd();
      count++;
    }
    if (end != myText.length()) throw new IllegalStateException("the lexer stopped at " + end + " of " + myText.length());
    myStarts[count] = end;
    myTokenCount = count;
  }

  private boolean isWhitespaceOrComment(@Nullable IElementType type) {
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTokenCount && isWhitespaceOrComment(myTypes[myCurrent])) myCurrent++;
  }

  @Override public Project getProject() { return myProject; }
  @Override public @NotNull CharSequence getOriginalText() { return myText; }

  @Override
  public void advanceLexer() {
    skipWhitespace();
    if (myCurrent < myTokenCount) myCurrent++;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myTokenCount ? myTypes[myCurrent] : null;
  }

  @Override
  public @Nullable String getTokenText() {
    skipWhitespace();
    return myCurrent < myTokenCount ? myText.subSequence(myStarts[myCurrent], myStarts[myCurrent + 1]).toString() : null;
  }

  @Override
  public int getCurrentOffset() {
    skipWhitespace();
    return myStarts[myCurrent];
  }

  @Override
  public boolean eof() { return getTokenType() == null; }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    int index = myCurrent;
    while (index < myTokenCount && isWhitespaceOrComment(myTypes[index])) index++;
    for (int step = 0; step < steps; step++) {
      if (index >= myTokenCount) return null;
      index++;
      while (index < myTokenCount && isWhitespaceOrComment(myTypes[index])) index++;
    }
    return index < myTokenCount ? myTypes[index] : null;
  }

  @Override
  public @Nullable IElementType rawLookup(int steps) {
    int index = myCurrent + steps;
    return index >= 0 && index < myTokenCount ? myTypes[index] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int index = myCurrent + steps;
    if (index < 0) return -1;
    return myStarts[Math.min(index, myTokenCount)];
  }

  @Override public int rawTokenIndex() { return myCurrent; }

  /** Moves the token position by the given number of raw tokens (whitespace and comments included). */
  public void rawAdvanceLexer(int steps) {
    myCurrent = Math.max(0, Math.min(myTokenCount, myCurrent + steps));
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    skipWhitespace();
    if (myCurrent < myTokenCount) myTypes[myCurrent] = type;
  }

  /**
   * The flag is ignored here, unlike the platform's builder, which keeps it and runs extra marker
   * checks in debug mode.
   */
  @Override public void setDebugMode(boolean dbgMode) { }

  @Override
  public @NotNull Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    Marker marker = mark();
    marker.error(messageText);
  }

  private int indexOf(@NotNull Object item) {
    int index = myProduction.lastIndexOf(item);
    if (index < 0) throw new IllegalStateException("the marker is no longer in the production: " + item);
    return index;
  }

  private final class StartMarker implements Marker {
    int myLexeme;
    IElementType myType;
    String myErrorMessage;
    boolean myCollapsed;
    DoneMarker myDone;
    WhitespacesAndCommentsBinder myLeftBinder = WhitespacesBinders.DEFAULT_LEFT_BINDER;
    WhitespacesAndCommentsBinder myRightBinder = WhitespacesBinders.DEFAULT_RIGHT_BINDER;

    StartMarker(int lexeme) { myLexeme = lexeme; }

    @Override
    public @NotNull Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(indexOf(this));
      if (myDone != null) myProduction.remove(indexOf(myDone));
    }

    @Override
    public void rollbackTo() {
      int index = indexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myLexeme;
    }

    @Override
    public void done(@NotNull IElementType type) {
      if (myDone != null) throw new IllegalStateException("the marker is already done: " + myType);
      myType = type;
      myDone = new DoneMarker(this, myCurrent);
      myProduction.add(myDone);
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      done(type);
      myCollapsed = true;
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      if (myDone != null) throw new IllegalStateException("the marker is already done: " + myType);
      StartMarker beforeMarker = (StartMarker)before;
      myType = type;
      myDone = new DoneMarker(this, beforeMarker.myLexeme);
      myProduction.add(indexOf(beforeMarker), myDone);
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage) {
      StartMarker beforeMarker = (StartMarker)before;
      StartMarker error = new StartMarker(beforeMarker.myLexeme);
      int index = indexOf(beforeMarker);
      myProduction.add(index, error);
      error.myType = TokenType.ERROR_ELEMENT;
      error.myErrorMessage = errorMessage;
      error.myDone = new DoneMarker(error, beforeMarker.myLexeme);
      myProduction.add(index + 1, error.myDone);
      doneBefore(type, error);
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      if (left != null) myLeftBinder = left;
      if (right != null) myRightBinder = right;
    }

    @Override
    public String toString() { return "Marker(" + myType + " at token " + myLexeme + ")"; }
  }

  private static final class DoneMarker {
    final StartMarker myStart;
    final int myLexeme;

    DoneMarker(StartMarker start, int lexeme) {
      myStart = start;
      myLexeme = lexeme;
    }
  }

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    if (myProduction.isEmpty()) throw new IllegalStateException("the parser made no root marker");
    StartMarker root = (StartMarker)myProduction.get(0);
    if (root.myDone == null) throw new IllegalStateException("the root marker is not done");
    if (myProduction.get(myProduction.size() - 1) != root.myDone) throw new IllegalStateException("markers after the root: " + myProduction);
    // the root takes every token, whitespace and comments at the edges included
    if (myCurrent < myTokenCount) {
      skipWhitespace();
      if (myCurrent < myTokenCount) {
        throw new IllegalStateException("tokens after the root marker: " + myTypes[myCurrent] + " at " + myStarts[myCurrent]);
      }
    }
    return buildTree(root);
  }

  private int[] edges(@NotNull StartMarker marker) {
    int start = marker.myLexeme;
    int end = marker.myDone.myLexeme;
    if (marker == myProduction.get(0)) return new int[]{0, myTokenCount};
    int startEdge = bindEdge(start, marker.myLeftBinder);
    // an empty element stands after the whitespace before it (not after a comment); an empty error element ends the text before it
    if (start == end) {
      int edge = bindEdge(start, marker.myType == TokenType.ERROR_ELEMENT ? WhitespacesBinders.DEFAULT_RIGHT_BINDER : WhitespacesBinders.leadingCommentsBinder(myComments));
      return new int[]{edge, edge};
    }
    int endEdge = bindEdge(end, marker.myRightBinder);
    return new int[]{startEdge, Math.max(startEdge, endEdge)};
  }

  /** Places an edge among the whitespace and comment tokens just before the given token. */
  private int bindEdge(int lexeme, @NotNull WhitespacesAndCommentsBinder binder) {
    int first = lexeme;
    while (first > 0 && isWhitespaceOrComment(myTypes[first - 1])) first--;
    if (first == lexeme) return lexeme;
    List<IElementType> tokens = new ArrayList<>(Arrays.asList(myTypes).subList(first, lexeme));
    int base = first;
    int position = binder.getEdgePosition(tokens, lexeme == myTokenCount || first == 0,
                                          i -> myText.subSequence(myStarts[base + i], myStarts[base + i + 1]));
    return first + Math.max(0, Math.min(tokens.size(), position));
  }

  private @NotNull ASTNode buildTree(@NotNull StartMarker root) {
    CompositeElement rootNode = createComposite(root);
    List<CompositeElement> stack = new ArrayList<>();
    List<int[]> edgeStack = new ArrayList<>();
    stack.add(rootNode);
    edgeStack.add(new int[]{0, myTokenCount});
    int cursor = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      Object item = myProduction.get(i);
      CompositeElement current = stack.get(stack.size() - 1);
      if (item instanceof StartMarker marker) {
        if (marker.myDone == null) throw new IllegalStateException("a marker was not done: " + marker);
        int[] edges = edges(marker);
        int[] parentEdges = edgeStack.get(edgeStack.size() - 1);
        int start = Math.min(Math.max(edges[0], cursor), parentEdges[1]);
        cursor = addTokens(current, cursor, start);
        if (marker.myCollapsed) {
          int end = Math.max(start, Math.min(edges[1], parentEdges[1]));
          current.rawAddChildren(leaf(marker.myType, myStarts[start], myStarts[end]));
          cursor = end;
          i = indexOf(marker.myDone);
          continue;
        }
        CompositeElement node = createComposite(marker);
        current.rawAddChildren(node);
        stack.add(node);
        edgeStack.add(new int[]{start, Math.max(start, Math.min(edges[1], parentEdges[1]))});
      }
      else {
        int[] nodeEdges = edgeStack.remove(edgeStack.size() - 1);
        cursor = addTokens(current, cursor, Math.max(cursor, nodeEdges[1]));
        stack.remove(stack.size() - 1);
      }
    }
    addTokens(rootNode, cursor, myTokenCount);
    return rootNode;
  }

  private int addTokens(@NotNull CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      // a whitespace token of this parse (such as one of another language's lexer inside it) is white space in the tree
      parent.rawAddChildren(myWhitespaces.contains(myTypes[i]) ? new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(myText.subSequence(myStarts[i], myStarts[i + 1]))
                                                            : leaf(myTypes[i], myStarts[i], myStarts[i + 1]));
    }
    return Math.max(from, to);
  }

  private @NotNull TreeElement leaf(@NotNull IElementType type, int start, int end) {
    return (TreeElement)ASTFactory.leafOrLazy(type, myText.subSequence(start, end));
  }

  private @NotNull CompositeElement createComposite(@NotNull StartMarker marker) {
    if (marker.myType == TokenType.ERROR_ELEMENT) {
      return new PsiErrorElementImpl(marker.myErrorMessage == null ? "" : marker.myErrorMessage);
    }
    if (marker.myType instanceof IFileElementType && myChameleon == null) {
      return new FileElement(marker.myType, null);
    }
    return ASTFactory.composite(marker.myType);
  }
}
