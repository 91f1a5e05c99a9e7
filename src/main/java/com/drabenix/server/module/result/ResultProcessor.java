package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.UserException;
import com.drabenix.server.Server;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.common.RequestStateManager;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.session.Session;
import com.drabenix.server.user.User;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.io.filter.Document;
import com.drabenix.xquery.io.filter.NodeFactory;

import java.util.LinkedList;

/**
 * An output sequence that processes events and saves them to a cache node.
 *
 */
public class ResultProcessor extends DelegatingOutputSequence {

	/**
	 * The depth relative to which the result sequence is rendered.
	 */
	private int   m_depth;

	/**
	 * The pool of free processor lists.
	 */
	private final Stack                 m_free;

	/**
	 * The queue of output processors.
	 */
	private final LinkedList            m_toBeProcessed;

	/**
	 * The current output processor.
	 */
	private ProcessorList               m_current;

	/**
	 * The current node factory.
	 */
	private NodeFactory                 m_nodeFactory;

	/**
	 * The XML document information item.
	 */
	private Document                    m_document;

	/**
	 * The last ID.
	 */
	private CharArrayReference          m_last;

	/**
	 * True if active, else false.
	 */
	private boolean                     m_isActive = true;

	/**
	 * The node factory counter used to auto-fill the left and right indexes.
	 */
	private int                         m_counter;

	/**
	 * These code generation descriptors must match the signatures of create, target and end.
	 */
	public static final ClassInfo  CLASS = new ClassInfo(ResultProcessor.class);
	public static final MethodInfo CREATE = new MethodInfo(CLASS, "create", QueryRuntime.class, ResultProcessor.class);
	public static final MethodInfo TARGET = new MethodInfo(CLASS, "target", new Class[]{ XSString.class, OutputSequence.class, int.class }, ResultProcessor.class);
	public static final MethodInfo END = new MethodInfo(CLASS, "end", void.class);

	/**
	 * Privatized constructor.
	 */
	private ResultProcessor() {
		// Events go to a null sequence until target supplies the real output sequence.
		super(NullOutputSequence.getInstance());

		m_nodeFactory = new NodeFactory(true);
		m_toBeProcessed = new LinkedList();
		m_free = new Stack();
	}

// **** OutputSequence overridden methods

	/**
	 * Reports an event to represent a document.
	 *
	 * @param baseURI the URI of the document
	 * @exception TLException if there is an error (this exception is used internally
	 *					and is should never be thrown)
	 */
	public void storeDocument(CharArrayReference baseURI) throws TLException {
		// The document node is saved with indexes 0 and 0. The previous document is released
		// before generate replaces it. The counter is reset so the first child gets index 1.
		m_nodeFactory.saveDocument(0, 0, baseURI);

		releaseDocument();

		m_document = (Document)m_nodeFactory.generate();
		m_counter = 0;

		memorialize();

		super.storeDocument(baseURI);
	}

	/**
	 * Reports an event to represent a document.
	 *
	 * @param baseURI the URI of the document
	 * @param propertyAccessor the XML property accessor for the stored document
	 * @exception TLException if there is an error (this exception is used internally
	 *					and is should never be thrown)
	 */
	public void storeDocument(CharArrayReference baseURI, PropertyAccessor propertyAccessor) throws TLException {
		m_nodeFactory.saveDocument(0, 0, baseURI);
		releaseDocument();

		m_document = (Document)m_nodeFactory.generate();
		m_counter = 0;

		memorialize();

		super.storeDocument(baseURI, propertyAccessor);
	}

	/**
	 * Reports the end of a document.
	 *
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown)
	 */
	public void endDocument() throws TLException {
		// An end marker is queued after the document's nodes. The list is dispatched if that
		// marker fills it.
		m_current.enqueue(new EndDocument());

		releaseDocument();
		checkFull();

		super.endDocument();
	}

	/**
	 * Reports an event to store a namespace.
	 *
	 * @param namespaceId the namespace folder id of the folder where this namespace
	 *					is stored
	 * @param prefix the prefix component of the name
	 * @param ref the namespace uri of the name
	 * @param depth the relative level attribute of the name
	 * @param markup pointer to the AttributeMarkup structure containing
	 *					an attributes markup for this attribute
	 * @param isFinal true if this is the last namespace in a sequence of one or
	 *					more namespaces
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown)
	 */
	public void storeNamespace(int namespaceId, CharArrayReference prefix, CharArrayReference ref, int depth, AttributeMarkup markup, boolean isFinal) throws TLException {
		// Arguments are evaluated left to right, so the left and right indexes both get the
		// incremented counter. For example, a counter of 4 gives 5 and 5. The depth is stored
		// relative to m_depth: depth 3 with m_depth 2 is saved as 1. Every store method below
		// follows the same pattern.
		m_nodeFactory.saveNamespace(
			null,
			++m_counter, m_counter,
			prefix,
			ref,
			depth - m_depth,
			isFinal);

		// Each saved node is queued on the current list before the event is forwarded to the
		// delegate.
		memorialize();

		super.storeNamespace(namespaceId, prefix, ref, depth, markup, isFinal);
	}

	/**
	 * Reports an event to store an attribute.
	 *
	 * @param id the attribute folder id of the folder where this attribute
	 *					is stored
	 * @param prefix the prefix component of the name
	 * @param name the name of the attribute with the existing prefix
	 * @param value the attribute value
	 * @param depth the relative level attribute of the name
	 * @param annotation the type annotation
	 * @param markup pointer to the AttributeMarkup structure containing
	 *					an attributes markup for this attribute
	 * @param isFinal true if this is the last attribute in a sequence of one or
	 *					more attributes
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown)
	 */
	public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) throws TLException {
		m_nodeFactory.saveAttribute(
			null,
			++m_counter, m_counter,
			prefix,
			name,
			value,
			depth - m_depth,
			annotation,
			isFinal);

		memorialize();

		super.storeAttribute(id, prefix, name, value, depth, annotation, markup, isFinal);
	}

	/**
	 * Reports an event to store binary data.
	 *
	 * @param id the text folder id of the folder where the content is stored
	 * @param prefix a human-readable identifier for the content
	 * @param data the buffer holding the binary data
	 * @param dataBegin the index of the first byte of the buffer holding actual
	 *					binary data
	 * @param length the length of the binary data
	 * @param depth the relative level attribute of the name
	 * @param isFinal true if this is the last text within a text mixed content node
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown)
	 */
	public void storeBinary(int id, CharArrayReference prefix, byte[] data, int dataBegin, int length, int depth, boolean isFinal) throws TLException {
		m_nodeFactory.saveBinary(
			null,
			++m_counter, m_counter,
			prefix,
			data,
			dataBegin,
			length,
			depth - m_depth,
			isFinal);

		memorialize();

		super.storeBinary(id, prefix, data, dataBegin, length, depth, isFinal);
	}

	/**
	 * Reports a cdata section.
	 *
	 * @param textId the text folder id of the folder where cdata text is stored
	 * @param value the cdata text
	 * @param depth the relative level attribute of the cdata section
	 * @param isFinal true if this is the last text within a cdata mixed content node
	 * @exception TLException if there is an error
	 */
	public void storeCData(int textId, CharArrayReference value, int depth, boolean isFinal) throws TLException {
		m_nodeFactory.saveCDATASection(
			null,
			++m_counter, m_counter,
			value,
			depth - m_depth,
			isFinal);

		memorialize();

		super.storeCData(textId, value, depth, isFinal);
	}

	/**
	 * Reports a comment.
	 *
	 * @param commentId the text folder id of the folder where the comment contents
	 *					is stored
	 * @param value the comment contents
	 * @param depth the relative level attribute of this comment
	 * @param isFinal true if this comment is the last in a mixed content node
	 * @exception TLException if there is an error
	 */
	public void storeComment(int commentId, CharArrayReference value, int depth, boolean isFinal) throws TLException {
		m_nodeFactory.saveComment(
			null,
			++m_counter, m_counter,
			value,
			depth - m_depth,
			isFinal);

		memorialize();

		super.storeComment(commentId, value, depth, isFinal);
	}

	/**
	 * Reports an event to store an element.
	 *
	 * @param nodeId the element id; for example, the id of the first child of this element
	 *					will have id + 1 etc.
	 * @param prefix the prefix component of the name
	 * @param elementName the name of the element without the prefix
	 * @param depth the relative level attribute of the element
	 * @param annotation the element annotation or null
	 * @param isFinal true if this is the last child under the element; for example,
				this is meaning if the element has no children
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown).
	 */
	public void storeElement(int nodeId, CharArrayReference prefix, QName elementName, int depth, ElementAnnotation annotation, boolean isFinal) throws TLException {
		m_nodeFactory.saveElement(
			null,
			++m_counter, m_counter,
			prefix,
			elementName,
			depth - m_depth,
			annotation,
			isFinal);

		memorialize();

		super.storeElement(nodeId, prefix, elementName, depth, annotation, isFinal);
	}

	/**
	 * Reports an event to store an element with attributes.
	 *
	 * @param nodeId the element id; for example, the id of the first child of this element
	 *					will have id + 1 etc.
	 * @param prefix the prefix component of the name
	 * @param elementName the name of the element without the prefix
	 * @param depth the relative level attribute of the element
	 * @param annotation the element annotation or null
	 * @param attributes the attributes
	 * @param isFinal true if this is the last child under the element; for example,
				this is meaning if the element has no children
	 * @exception TLException if there is an error (this exception is used internally
	 *					and should never be thrown).
	 */
	public void storeElement(int nodeId, CharArrayReference prefix, QName elementName, int depth, ElementAnnotation annotation, Attributes attributes, boolean isFinal) throws TLException {
		// The element is saved and queued before its attributes, so the attributes follow it in
		// the list.
		storeElement(nodeId, prefix, elementName, depth, annotation, isFinal);
		attributes.store(this, nodeId);
	}

	/**
	 * Reports processing instructions.
	 *
	 * @param textId the text folder id of the folder where the instruction is stored
	 * @param prefix the prefix component of the instruction
	 * @param name the name of the instruction
	 * @param depth the relative level attribute of this instruction
	 * @param data associated data
	 * @param isFinal true if this instruction is the last in a mixed content node
	 * @exception TLException if there is an error
	 */
	public void storePI(int textId, CharArrayReference prefix, CharArrayReference name, int depth, CharArrayReference data, boolean isFinal) throws TLException {
		// The instruction data is not saved to the node factory; it is only forwarded to the
		// delegate.
		m_nodeFactory.saveProcessingInstruction(
			null,
			++m_counter, m_counter,
			prefix,
			name,
			depth - m_depth,
			isFinal);

		memorialize();

		super.storePI(textId, prefix, name, depth, data, isFinal);
	}

	/**
	 * Reports a string of characters.
	 *
	 * @param textId the text folder id of the folder where the character data is stored
	 * @param text the character data
	 * @param depth the relative level attribute of this character data
	 * @param isFinal true if this character data is the last in a mixed content node
	 * @exception TLException if there is an error
	 */
	public void storeText(int textId, CharArrayReference text, int depth, boolean isFinal) throws TLException {
		m_nodeFactory.saveText(
			null,
			++m_counter,
			m_counter,
			text,
			null,
			depth - m_depth,
			isFinal);

		memorialize();
		super.storeText(textId, text, depth, isFinal);
	}

	/**
	 * Reports whitespace.
	 *
	 * @param textId the text folder id of the folder where the whitespace is
	 *					stored
	 * @param text the whitespace data
	 * @param depth the relative level attribute of this whitespace data
	 * @param isFinal true if this whitespace data is the last in a mixed content node
	 * @exception TLException if there is an error
	 */
	public void storeWhiteSpace(int textId, CharArrayReference text, int depth, boolean isFinal) throws TLException {
		m_nodeFactory.saveWhiteSpace(
			null,
			++m_counter,
			m_counter,
			text,
			depth - m_depth,
			isFinal);

		memorialize();

		super.storeWhiteSpace(textId, text, depth, isFinal);
	}

	/**
	 * Reports an XML declaration; it is recorded on the current document, if any.
	 *
	 * @param textId the text folder id of the folder where character data is stored
	 * @param version the version string or null
	 * @param encoding the encoding string or null
	 * @param standalone the standalone string or null
	 * @param extra additional declaration data
	 * @exception TLException if there is an error
	 */
	public void storeXMLDeclaration(int textId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone, CharArrayReference extra) throws TLException {
		// The declaration is dropped when no document is current.
		if (m_document != null)
			m_document.setXMLDeclaration(version, encoding, standalone, extra);
	}

	/**
	 * Reports a DocTypeDecl node; it is recorded on the current document, if any.
	 *
	 * @param textId the text folder id of the folder where character data is stored
	 * @param name the DTD name
	 * @param publicId the public Id or null
	 * @param systemId the system Id or null
	 * @param markup the markup definitions
	 * @param isFinal if true, this XML declaration is the last node in a mixed content
	 * @exception TLException if there is an error
	 */
	public void storeDocTypeDeclaration(int textId, CharArrayReference name, CharArrayReference publicId, CharArrayReference systemId, DocTypeMarkup markup, boolean isFinal) throws TLException {
		if (m_document != null)
			m_document.setDocTypeDeclaration(name, publicId, systemId, markup);
	}

	/**
	 * Stores a typed value event.  This event immediately follows an attribute or
	 * simple element; for example, the value 42 of <x a=4>42</x>.
	 *
	 * @param typedValue an object of the declared type that corresponds to a value
	 *					within the name indications
	 * @exception <code>TLException</code> if an error occurs
	 */
	public void storeTypedValue(TypedValue typedValue) throws TLException {
		// Typed value events are not expected on this sequence.
		assert false;
	}

	/**
	 * The current list is dispatched even if it is not full, so savers receive every queued node.
	 */
	public void setComplete() {
		releaseDocument();
		dispatch();
	}

// **** ResultProcessor methods

	/**
	 * Ends and releases a processor list and returns it to the free pool.
	 */
	final void release(ProcessorList processor) {
		// A list is ended and released before it goes back to the pool. The pool is guarded
		// because lists are returned from saver threads.
		processor.end();
		processor.release();

		synchronized (m_free) {
			m_free.push(processor);
		}
	}

	/**
	 * Reinitializes this processor to be used again.
	 */
	public final void reset() {
		// Clearing the queue drops any lists that were not yet handed to a saver.
		m_isActive = true;
		m_last = null;

		m_toBeProcessed.clear();
	}

	/**
	 * Creates and initializes this processor.
	 *
	 * @param queryRuntime the query runtime instance
	 * @return this initialized instance
	 */
	public static ResultProcessor create(QueryRuntime queryRuntime) {
		return new ResultProcessor().initialize(queryRuntime);
	}

	/**
	 * Initializes this processor.
	 *
	 * @param queryRuntime the query runtime instance
	 * @return this processor
	 */
	public final ResultProcessor initialize(QueryRuntime queryRuntime) {
		// The request state manager instance is obtained before the user session is read.
		RequestStateManager.getInstance();

		Session  session = RequestStateManager.getUserSession();
		User     user;
		String   userName = null;

		if (session != null && (user = session.getUser()) != null) {
			try {
				userName = user.getLoginName();
			} catch (UserException ex) {
				TraceLogMessage.error(ex);
			}
		}

		// Without a session, a user or a login name, work is saved as "{system}".
		if (userName == null)
			userName = "{system}";

		// A save action is started on the server processor. It takes lists from this processor
		// through next().
		Server.getInstance().getProcessor().execute(new SystemAction(new SaveAction(this, queryRuntime, userName)));

		return this;
	}

	/**
	 * Sets the id of where and ouput sequence to store into.
	 *
	 * @param id the id
	 * @param outputSequence the output sequence to copy into
	 * @param depth the document-relative depth where the items are copied
	 * @return this processor
	 */
	public final ResultProcessor target(XSString id, OutputSequence outputSequence, int depth) {
		assert id != null && !id.isEmpty();
		assert outputSequence != null;

		target(outputSequence);

		m_depth = depth;

		// A new list is needed only when the target id changes; the same id keeps appending to the
		// current list. An empty current list is reused under the new id instead of being
		// dispatched.
		if (m_last == null || !m_last.equals(id)) {
			m_last = id.copy(true);

			if (m_current == null)
				m_current = getProcessorList();
			else if (!m_current.isEmpty())
				dispatch();
			else
				m_current.setId(m_last);
		}

		return this;
	}

	/**
	 * Ends this processor.
	 */
	public final void end() {
		// The last list is flushed first. Then the active flag is cleared under the queue lock and
		// a waiting saver is woken, so next() returns null once the queue is drained.
		setComplete();

		synchronized (m_toBeProcessed) {
			if (m_current != null) {
				m_current.end();
				m_current = null;
			}

			m_isActive = false;

			m_toBeProcessed.notify();
		}
	}
	
// **** ResultProcessor default access methods

	/**
	 * Returns true if there are still items to be saved.
	 *
	 * @return true if there are still items to be saved, else false
	 */
	boolean isActive() {
		synchronized (m_toBeProcessed) {
			// This stays true while lists remain queued, even after end.
			return m_isActive || !m_toBeProcessed.isEmpty();
		}
	}

	/**
	 * Gets the next processor to be saved.
	 *
	 * @return the next processor or null
	 */
	ProcessorList next() {
		ProcessorList     processor = null;

		// This blocks until a list is available. It returns null when the processor is inactive
		// with an empty queue, or when the wait is interrupted.
		while (processor == null) {
			synchronized (m_toBeProcessed) {
				if (m_toBeProcessed.isEmpty()) {
					if (!m_isActive)
						break;

					try {
						m_toBeProcessed.wait();
					} catch (InterruptedException ex) {
						break;
					}
				} else
					processor = (ProcessorList)m_toBeProcessed.removeLast();
			}
		}

		return processor;
	}

// **** ResultProcessor private methods

	/**
	 * Enqueues the most recently saved node.
	 */
	private void memorialize() {
		memorialize(false);
	}

	/**
	 * Enqueues the most recently saved node, first dispatching the current list
	 * if requested and it is almost full.
	 */
	private void memorialize(boolean dispatchIfAlmostFull) {
		// The almost-full check runs only when the flag is true.
		if (dispatchIfAlmostFull)
			checkAlmostFull();

		m_current.enqueue(m_nodeFactory.generate());

		checkFull();
	}

	/**
	 * Checks to see if the current save queue is full.
	 */
	private void checkFull() {
		if (m_current.isFull())
			dispatch();
	}

	/**
	 * Checks of the current save queue will be full after another node is added.
	 */
	private void checkAlmostFull() {
		if (m_current.isAlmostFull())
			dispatch();
	}

	/**
	 * Dispatches the current processor list to an arbitrary saver.
	 */
	private void dispatch() {
		synchronized (m_toBeProcessed) {
			// A fresh list replaces the dispatched one only when an id has been set.
			m_toBeProcessed.addFirst(m_current);

			if (m_last != null)
				m_current = getProcessorList();

			m_toBeProcessed.notify();
		}
	}

	/**
	 * Gets a processor list from the pool.
	 *
	 * @return a processor list
	 */
	private ProcessorList getProcessorList() {
		ProcessorList processorList;

		synchronized (m_free) {
			if (m_free.isEmpty())
				processorList = new ProcessorList();
			else
				processorList = (ProcessorList)m_free.pop();
		}

		// Pooled and new lists alike are stamped with the current id and begun before use.
		processorList.setId(m_last);
		processorList.begin();

		return processorList;
	}

	/**
	 * release the current document information item.
	 */
	private void releaseDocument() {
		// Releasing twice is harmless, because the field is nulled after the first release.
		if (m_document != null) {
			m_document.release();
			m_document = null;
		}
	}
}
