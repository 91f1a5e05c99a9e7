/*
 * Runs result and diagnostic module functions from text lines, taking the part a server would
 * play. main starts the plug-in, hands each non-empty, non-comment input line to call, and shuts
 * the plug-in down after the last line. call matches the line against CALL, splits its arguments,
 * and then does one of four things: sleeps, reads a collection, replays the processor calls a save
 * makes, or invokes the module's Java method by reflection with converted literals. A call's
 * output goes to a Printer, which turns storage events into XML text and collects finished lines;
 * call returns that text.
 */
package com.drabenix.example;

import com.drabenix.error.TLException;
import com.drabenix.server.common.RequestStateManager;
import com.drabenix.server.module.result.BoundSequence;
import com.drabenix.server.module.result.ResultProcessor;
import com.drabenix.server.module.result.plan.ResultRedirect;
import com.drabenix.server.plugin.ResultCachePlugin;
import com.drabenix.server.session.Session;
import com.drabenix.server.user.User;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDayTimeDuration;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;
import com.drabenix.xquery.io.ProxiedIOSequence;
import com.drabenix.xquery.module.BuiltInModule;
import com.drabenix.xquery.module.XQueryModules;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Plays the server's part: starts the plug-in, runs one call per line of standard input, written
 * as an XQuery function call with literal arguments, prints each result as XML text and stops the
 * plug-in at the end of input. Besides the module functions it runs collection("uri") with an
 * optional [a to b], and sleep(ms).
 */
public class ResultCacheExample {
  /**
   * Maps a call's prefix to the namespace looked up in XQueryModules; a missing prefix, or any
   * other prefix, has no entry here.
   */
  private static final Map<String, String> PREFIXES =
      Map.of("result", "xdms:modules:result", "diagnostic", "xdms:modules:diagnostic:result");
  /**
   * Group 1 is the optional prefix and group 2 the function name. Group 3 is the text inside the
   * call's parentheses, and groups 4 and 5 are the bounds of an optional "[a to b]". For
   * collection("u")[2 to 3] that gives no prefix, the name collection, the argument text "u" with
   * its quotes, and bounds 2 and 3.
   */
  private static final Pattern CALL = Pattern.compile("(?:(\\w+):)?([\\w-]+)\\((.*)\\)\\s*(?:\\[(\\d+) to (\\d+)\\])?");

  /**
   * Started by start and shut down by main after the last input line; static so the tests' host
   * shares the one running instance.
   */
  public static final ResultCachePlugin PLUGIN = new ResultCachePlugin();

  public static void main(String[] args) throws Exception {
    start();
    // Input is read as UTF-8 whatever the platform default is, so non-ASCII literals arrive
    // intact.
    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    for (String line; (line = in.readLine()) != null;) {
      line = line.trim();
      // Blank lines and lines opening with the XQuery comment marker "(:" are skipped without any
      // output.
      if (!line.isEmpty() && !line.startsWith("(:")) {
        System.out.println("> " + line);
        // print rather than println, because call's text already ends each of its lines and is
        // empty when the call produced nothing.
        System.out.print(call(line));
      }
    }
    PLUGIN.shutdown();
  }

  /** Starts the plug-in for the user running the example, in a session of this thread. */
  public static void start() {
    // The session names the operating-system user from user.name; CacheFunctionsTest shows caches
    // made on this thread recording that name as originator.
    RequestStateManager.setUserSession(new Session(new User(System.getProperty("user.name"))));
    PLUGIN.startup();
  }

  /** Runs one line in a runtime of its own; the text printed for it, each line ended. */
  public static String call(String line) {
    // A fresh Printer per line, so no output or open element carries over from an earlier line.
    final Printer out = new Printer();
    try {
      // Each line gets a new DefaultSystemContext, so no runtime state passes from one line to the
      // next.
      run(line, new DefaultSystemContext(), out);
    } catch (Exception e) {
      // Method.invoke wraps whatever the module function throws in InvocationTargetException, so
      // the cause is reported to give the function's own message.
      final Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
      // Falls back to toString when the exception has no message, so the line never reads "error:
      // null".
      out.println("error: " + (error.getMessage() != null ? error.getMessage() : error.toString()));
    }
    // Closes any open elements and flushes the last partial line; an empty line adds nothing, so a
    // call with no output returns "".
    out.println(null);
    return out.m_text.toString();
  }

  private static void run(String line, QueryRuntime runtime, Printer out) throws Exception {
    final Matcher call = CALL.matcher(line);
    if (!call.matches()) {
      throw new IllegalArgumentException("not a call");
    }
    final List<String> args = split(call.group(3));
    // sleep and collection are recognised only without a prefix; with one, the name goes to the
    // module lookup instead.
    if (call.group(1) == null && call.group(2).equals("sleep")) {
      Thread.sleep(Long.parseLong(args.get(0)));
    } else if (call.group(1) == null && call.group(2).equals("collection")) {
      final Queriable queriable = runtime.getQueriable(new CharString(string(args.get(0))));
      if (queriable != null) {
        collection(queriable.loadCollection(runtime, LoadOptions.DEFAULT), call.group(4), call.group(5), out);
      }
    } else {
      // String.valueOf turns the null of a missing or unknown prefix into the text "null" before
      // the lookup.
      final BuiltInModule module = XQueryModules.get(String.valueOf(PREFIXES.get(call.group(1))));
      final String name = call.group(2);
      if (module == null || !module.isDeclared(name)) {
        // The message names what precedes the first '(', for example "unknown function
        // result:foo".
        throw new IllegalArgumentException("unknown function " + line.substring(0, line.indexOf('(')));
      } else if (module.getHandler(name) != null) {
        // A function with a handler is not called directly: save replays the processor calls its
        // plan makes, with the Printer receiving what is returned.
        save(runtime, args, out);
      } else {
        invoke(module, name, runtime, args, out);
      }
    }
  }

  /** The calls the redirect plan of result:save($id, $items, $return?) makes. */
  private static void save(QueryRuntime runtime, List<String> args, Printer out) throws Exception {
    final ResultProcessor processor = ResultProcessor.create(runtime);
    // The third argument defaults to true when omitted, and any literal other than "true()" counts
    // as false: result:save("x", (<a/>), false()) gives false.
    final boolean returns = args.size() < 3 || args.get(2).equals("true()");
    // target names the cache from the first argument and is called before any item is stored, with
    // end after the last, the same order PagingTest uses.
    processor.target(new XSString(string(args.get(0))), ResultRedirect.limit(XSBoolean.getBoolean(returns), out), 0);
    // Strips one enclosing pair of parentheses, so "(<i1/>, <i2/>)" becomes "<i1/>, <i2/>".
    final String items = args.get(1).replaceFirst("^\\(", "").replaceFirst("\\)$", "");
    // Wrapping the items in <items> gives the parser a single root, so several items parse as one
    // document.
    final Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader("<items>" + items + "</items>"))).getDocumentElement();
    // A one-element array lets store's recursion share and advance a single counter; ids start at
    // 1 and rise in document order.
    int[] id = { 0 };
    for (Node item = root.getFirstChild(); item != null; item = item.getNextSibling()) {
      // Skips text made only of whitespace and commas, which are the separators between items; any
      // other node is stored as an item at depth 0.
      if (item.getNodeType() != Node.TEXT_NODE || !item.getNodeValue().matches("[\\s,]*")) {
        store(runtime, item, 0, id, processor);
      }
    }
    processor.end();
  }

  /**
   * Sends one DOM node and its subtree to out as storage events, with depth counted from 0 for a
   * top-level item.
   */
  private static void store(QueryRuntime runtime, Node node, int depth, int[] id, OutputSequence out)
      throws TLException {
    // getNodeValue is null for elements, so value becomes "null" there, but only comments,
    // processing instructions and text use it.
    final CharArrayReference value = new CharString(String.valueOf(node.getNodeValue()));
    final boolean isLast = node.getNextSibling() == null;
    switch (node.getNodeType()) {
    case Node.ELEMENT_NODE:
      // isFinal is true for an element with no children; names go through the runtime's name table
      // with no namespace.
      out.storeElement(++id[0], null, runtime.getNameTable().get(null, node.getNodeName()), depth, null,
          !node.hasChildNodes());
      for (int i = 0; i < node.getAttributes().getLength(); i++) {
        final Node attribute = node.getAttributes().item(i);
        // Attributes sit one level below their element and take ids after it and before any child;
        // the last attribute is marked final.
        out.storeAttribute(++id[0], null, runtime.getNameTable().get(null, attribute.getNodeName()),
            new CharString(attribute.getNodeValue()), depth + 1, null, null,
            i == node.getAttributes().getLength() - 1);
      }
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
        store(runtime, child, depth + 1, id, out);
      }
      break;
    case Node.COMMENT_NODE:
      out.storeComment(++id[0], value, depth, isLast);
      break;
    case Node.PROCESSING_INSTRUCTION_NODE:
      out.storePI(++id[0], null, new CharString(node.getNodeName()), depth, value, isLast);
      break;
    // Text, CDATA and every node type not matched above are sent as text.
    default:
      out.storeText(++id[0], value, depth, isLast);
    }
  }

  private static void invoke(BuiltInModule module, String name, QueryRuntime runtime, List<String> args,
      Printer out) throws Exception {
    final Method method = module.getMethod(name);
    final Class<?>[] types = method.getParameterTypes();
    final List<Object> values = new ArrayList<Object>();
    // Functions taking a runtime get the QueryRuntime first and, when they return an
    // OutputSequence, the Printer second, so they write their results straight into it.
    if (module.takesRuntime(name)) {
      values.add(runtime);
      if (method.getReturnType() == OutputSequence.class) {
        values.add(out);
      }
    }
    // The message counts only literal arguments: a method (QueryRuntime, XSString,
    // XSDayTimeDuration) called with one literal reports "takes 2 arguments".
    if (values.size() + args.size() != types.length) {
      throw new IllegalArgumentException(name + " takes " + (types.length - values.size()) + " arguments");
    }
    for (String arg : args) {
      // values.size() is the index of the next parameter, so each literal is converted to the type
      // declared at its own position.
      values.add(convert(arg, types[values.size()]));
    }
    // A null receiver, because module methods are invoked as static methods.
    final Object result = method.invoke(null, values.toArray());
    // Only XSBoolean results are printed, and an empty one prints "()", as result:ensure(())
    // shows; any other result prints nothing here.
    if (result instanceof XSBoolean) {
      out.println(((XSBoolean) result).isEmpty() ? "()" : result.toString());
    }
  }

  private static Object convert(String literal, Class<?> type) {
    // "()" stands for the empty sequence for every parameter type.
    final boolean empty = literal.equals("()");
    if (type == XSInteger.class) {
      // An empty integer is left with no value attached.
      final XSInteger value = new XSInteger();
      if (!empty) {
        value.attachLong(Long.parseLong(literal));
      }
      return value;
    } else if (type == XSDayTimeDuration.class) {
      // The duration must be a quoted literal, so "()" fails in string with "not a string".
      // validate rejects text such as "P", which gives the error CacheFunctionsTest expects.
      final XSDayTimeDuration value = new XSDayTimeDuration(string(literal));
      if (!value.validate()) {
        throw new IllegalArgumentException("invalid xs:dayTimeDuration " + literal);
      }
      return value;
    }
    // Every other parameter type gets an XSString, which holds null for "()".
    return new XSString(empty ? null : string(literal));
  }

  /** Reads the items, each a document; bounds go through BoundSequence where the sequence offers it. */
  private static void collection(InputSequence in, String lower, String upper, Printer out) throws TLException {
    // The BoundSequence is looked up only when a range was given and the sequence is proxied.
    Object bound = null;
    if (lower != null && in instanceof ProxiedIOSequence) {
      bound = ((ProxiedIOSequence) in).discover(BoundSequence.BOUND_SEQUENCE, null);
    }
    // With a BoundSequence, the sequence applies the range itself and every item it returns is
    // stored. Otherwise positions are counted from 1 and filtered here, so [2 to 3] keeps the
    // second and third items.
    if (bound != null) {
      final XSInteger from = new XSInteger(), to = new XSInteger();
      from.attachLong(Long.parseLong(lower));
      to.attachLong(Long.parseLong(upper));
      ((BoundSequence) bound).bound(from, to);
    }
    try {
      for (int position = 1; in.next(); position++) {
        if (lower == null || bound != null
            || (position >= Integer.parseInt(lower) && position <= Integer.parseInt(upper))) {
          in.storeAll(out, 0);
        }
      }
    } finally {
      // end runs even when reading or printing throws.
      in.end();
    }
  }

  private static String string(String literal) {
    // The length check rejects a lone '"', which both starts and ends with a quote; quotes inside
    // the text are not unescaped.
    if (!literal.startsWith("\"") || !literal.endsWith("\"") || literal.length() < 2) {
      throw new IllegalArgumentException("not a string: " + literal);
    }
    return literal.substring(1, literal.length() - 1);
  }

  /** Splits at the commas outside parentheses and quotes. */
  private static List<String> split(String args) {
    final List<String> result = new ArrayList<String>();
    int depth = 0, start = 0;
    boolean quoted = false;
    for (int i = 0; i < args.length(); i++) {
      final char c = args.charAt(i);
      // Each '"' toggles quoting, so parentheses and commas inside a string are ignored.
      quoted ^= c == '"';
      // depth rises at '(' and falls at ')' outside quotes, so commas inside an item list like
      // (<a/>, <b/>) do not split.
      depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
      // For example, "\"g1\", (<a/>, <b/>), false()" splits into "\"g1\"", "(<a/>, <b/>)" and
      // "false()".
      if (c == ',' && depth == 0 && !quoted) {
        result.add(args.substring(start, i).trim());
        start = i + 1;
      }
    }
    // Blank argument text gives no arguments, so f() has zero; otherwise the part after the last
    // comma is added as the final argument.
    if (!args.isBlank()) {
      result.add(args.substring(start).trim());
    }
    return result;
  }

  /** Writes the events it receives as XML text, each top-level item or document on its own line. */
  private static final class Printer extends DelegatingOutputSequence {
    /**
     * Finished lines, each ended by '\n'; call returns this text.
     */
    private final StringBuilder m_text = new StringBuilder();
    /**
     * The line being built, not yet moved into m_text.
     */
    private final StringBuilder m_line = new StringBuilder();
    /**
     * Names of elements whose end tags are still to be written, with the innermost on top.
     */
    private final Deque<String> m_open = new ArrayDeque<String>();
    /**
     * The depth of each open element, kept in step with m_open.
     */
    private final Deque<Integer> m_depths = new ArrayDeque<Integer>();
    /**
     * True while a start tag lacks its '>', so attributes can still join it.
     */
    private boolean m_inStartTag;
    /**
     * True from storeDocument until that document's line ends, which keeps its depth-0 nodes on
     * one line.
     */
    private boolean m_inDocument;

    Printer() {
      // Events not overridden here go to the NullOutputSequence.
      super(NullOutputSequence.getInstance());
    }

    /** Ends the line with the text, if any. */
    void println(String text) {
      // close(0) ends every open element first, so the line is complete XML before it is flushed.
      close(0);
      if (text != null) {
        // A space separates the text from anything the line already holds.
        m_line.append(m_line.length() > 0 ? " " : "").append(text);
      }
      // An empty line is never written, so println(null) can be called at any time without adding
      // blank lines.
      if (m_line.length() > 0) {
        m_text.append(m_line).append('\n');
        m_line.setLength(0);
      }
      m_inDocument = false;
    }

    private StringBuilder node(int depth) {
      // Closes siblings and their descendants first: after <i1> at depth 0, a new node at depth 0
      // writes "</i1>" before anything else.
      close(depth);
      // Outside a document, each depth-0 node starts a new line, so <i1></i1> and <i2></i2> print
      // as two lines.
      if (depth == 0 && !m_inDocument) {
        println(null);
      }
      return m_line;
    }

    private void close(int depth) {
      if (m_inStartTag) {
        m_line.append('>');
        m_inStartTag = false;
      }
      // Pops elements at the given depth or deeper: with a open at 0 and b at 1, close(1) writes
      // "</b>" and leaves a open.
      while (!m_depths.isEmpty() && m_depths.peek() >= depth) {
        m_depths.pop();
        m_line.append("</").append(m_open.pop()).append('>');
      }
    }

    private static String escape(CharArrayReference text) {
      // '&' is replaced first so the entities added after it are not escaped again; comment text
      // and PI data are written unescaped.
      return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
          .replace("\"", "&quot;");
    }

    public void storeDocument(CharArrayReference baseURI) {
      println(null);
      // The document's depth-0 items follow on this same line; the tests' host strips this prefix.
      m_line.append("document(\"").append(baseURI).append("\") ");
      m_inDocument = true;
    }

    public void storeDocument(CharArrayReference baseURI, PropertyAccessor properties) {
      storeDocument(baseURI);
    }

    public void endDocument() {
      println(null);
    }

    public void storeElement(int id, CharArrayReference prefix, QName name, int depth,
        ElementAnnotation annotation, boolean isFinal) {
      node(depth).append('<').append(name.getLocalName());
      m_open.push(name.getLocalName());
      m_depths.push(depth);
      m_inStartTag = true;
    }

    public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value,
        int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) {
      // An attribute outside a start tag is an item of its own, so it starts a new node marked
      // "attribute".
      if (!m_inStartTag) {
        node(depth).append("attribute ");
      }
      // The prefix is dropped and only the local name is written, as for elements.
      m_line.append(' ').append(name.getLocalName()).append("=\"").append(escape(value)).append('"');
    }

    public void storeText(int id, CharArrayReference value, int depth, boolean isFinal) {
      node(depth).append(escape(value));
    }

    public void storeComment(int id, CharArrayReference value, int depth, boolean isFinal) {
      node(depth).append("<!--").append(value).append("-->");
    }

    public void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth,
        CharArrayReference data, boolean isFinal) {
      node(depth).append("<?").append(name).append(data == null ? "" : " " + data).append("?>");
    }

    public void setComplete() {
      // Closes elements but leaves the line unflushed; println or endDocument writes it out.
      close(0);
    }
  }
}
