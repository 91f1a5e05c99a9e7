/*
 * Streams query output into result-cache collections, sending each top-level node or document to a
 * stored item in the collection named by the current entry's id. When the id changes, process
 * calls flush(false) to close the current writeable. It then calls resolve, which finds or creates
 * the collection through createCollection and opens a TLSWriteable for it. The entry then writes
 * its nodes back into this sequence, and the store overrides call flush(true) at each item
 * boundary to complete one item and open the next. end must come last: it closes the open
 * writeable and runs each collection's after-population trigger.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.server.TLSWriteable;
import com.drabenix.server.action.Action;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.action.TransactionAction;
import com.drabenix.server.admin.action.CreateInternalCollectionAction;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.plugin.ResultCachePlugin;
import com.drabenix.server.trigger.Trigger;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.TargetOptions;
import com.drabenix.xquery.Writeable;

import java.util.HashMap;
import java.util.Map;

class ResultCacheRenderer extends DelegatingOutputSequence {
   private final QueryRuntime m_queryRuntime;
   private final String m_originator;
   /**
    * Id of the collection being written, compared with each entry's id to decide when to switch
    * collections; it is also the key for that collection's trigger.
    */
   private CharArrayReference m_last;
   private Writeable m_writeable;
   /**
    * Created lazily and holds at most one completion action per cache id, so a collection fed by
    * several runs of entries still has its trigger run once in end.
    */
   private Map<CharArrayReference, Action> m_triggers;
   /**
    * True between storeDocument and endDocument, so top-level nodes inside a document stay in that
    * document instead of starting new items.
    */
   private boolean m_isInDocument;
   /**
    * True once the current writeable has handed out its first output sequence. It decides whether
    * there is an item to complete and whether the next item starts with targetDocument or
    * getOutputSequence.
    */
   private boolean m_hasBeenProcessed;
   
   ResultCacheRenderer(QueryRuntime queryRuntime, String originator) {
      // Until process resolves a collection, everything written here is discarded by the null
      // sequence.
      super(NullOutputSequence.getInstance());
      m_queryRuntime = queryRuntime;
      m_originator = originator;
   }

   public void storeDocument(CharArrayReference documentName)
   throws TLException {
      m_isInDocument = true;
      // A document start is an item boundary, so the previous item is completed and a new target
      // is opened before the delegate sees the document.
      flush(true);
      super.storeDocument(documentName);
   }

   public void storeDocument(CharArrayReference documentName, PropertyAccessor properties)
   throws TLException {
      m_isInDocument = true;
      flush(true);
      super.storeDocument(documentName, properties);
   }

   public void endDocument()
   throws TLException {
      m_isInDocument = false;
      super.endDocument();
   }

   public void storeAttribute(int id, CharArrayReference prefix, QName qname, CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal)
   throws TLException {
      // Depth zero marks a top-level attribute, which always starts a new stored item, even
      // inside a document.
      if (depth == 0) {
         flush(true);
         m_isInDocument = false;
      }
      super.storeAttribute(id, prefix, qname, value, depth, annotation, markup, isFinal);
   }

   public void storeBinary(int id, CharArrayReference prefix, byte[] data, int offset, int length, int depth, boolean isFinal)
   throws TLException {
      // Only a top-level node (depth zero) outside an open document starts a new stored item.
      // Nested nodes and document content go to the current target.
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeBinary(id, prefix, data, offset, length, depth, isFinal);
   }

   public void storeCData(int id, CharArrayReference value, int depth, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeCData(id, value, depth, isFinal);
   }

   public void storeComment(int id, CharArrayReference value, int depth, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeComment(id, value, depth, isFinal);
   }

   public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeElement(id, prefix, name, depth, annotation, isFinal);
   }

   public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, Attributes attributes, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeElement(id, prefix, name, depth, annotation, attributes, isFinal);
   }

   public void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth, CharArrayReference data, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storePI(id, prefix, name, depth, data, isFinal);
   }

   public void storeText(int id, CharArrayReference value, int depth, boolean isFinal)
   throws TLException {
      if (depth == 0 && !m_isInDocument) {
         flush(true);
      }
      super.storeText(id, value, depth, isFinal);
   }

   public void setComplete()
   throws TLException {
      // Completes the last item and releases the writeable without opening a new target.
      flush(false);
   }
   
   public final void process(ProcessorList entry) {
      CharArrayReference id = entry.getId();
      // Consecutive entries with the same id share one writeable: ids A, A, B resolve A once and B
      // once, while A, B, A resolves A twice. If resolve fails, the error is only logged, and the
      // entry's output then goes to the null sequence.
      if (m_last == null || !m_last.equals(id)) {
         flush(false);
         try {
            resolve(id);
         } catch (TLException e) {
            TraceLogMessage.error(e);
         }
      }
      try {
         entry.output(this);
      } catch (TLException e) {
         TraceLogMessage.error(e);
      }
   }

   final void end() {
      // Triggers run only after the last item is completed and the writeable is released.
      flush(false);
      if (m_triggers != null) {
         for (Action wrapper: m_triggers.values()) {
            // Each trigger runs in its own transaction; a failure is logged and the remaining
            // triggers still run.
            final Action trigger = new TransactionAction(wrapper);
            trigger.execute();
            if (!trigger.wasSuccessful()) {
               TraceLogMessage.error("Result cache completion trigger failed.", trigger.getError());
            }
         }
      }
   }

   /**
    * Ends the current item and, when startNew is true, opens the next one on the same writeable.
    * When startNew is false, the writeable is released and output falls back to the null sequence.
    * Errors are logged, not thrown, so one failing item does not stop the stream.
    */
   private void flush(boolean startNew) {
      if (m_hasBeenProcessed) {
         try {
            getOutputSequence().setComplete();
         } catch (TLException e) {
            TraceLogMessage.error(e);
         }
      }
      if (m_writeable != null) {
         if (startNew) {
            try {
               if (m_hasBeenProcessed) {
                  // Later items on the same writeable go through targetDocument, which takes the
                  // previous output sequence; its result becomes the new delegate.
                  target(m_writeable.targetDocument(m_queryRuntime, getOutputSequence(), CharArrayReference.NULL_REFERENCE, TargetOptions.INSERT_SINGLE_THREADED, null));
               } else {
                  m_hasBeenProcessed = true;
                  // For the first item, the flag is set before the output sequence is opened; if
                  // that call throws, release resets the flag.
                  target(m_writeable.getOutputSequence(m_queryRuntime, 0, null));
               }
            } catch (TLException e) {
               TraceLogMessage.error(e);
               release();
               target(NullOutputSequence.getInstance()); //fall back to the null output sequence instead
            }
         } else {
            release();
            target(NullOutputSequence.getInstance());
         }
      }
   }

   /**
    * Hands the current output sequence back to the writeable, ends the writeable and clears the
    * state tied to it. Callers retarget to the null sequence afterwards.
    */
   private void release() {
      if (m_writeable != null) {
         m_writeable.release(m_queryRuntime, getOutputSequence());
         m_writeable.end(m_queryRuntime);
         m_writeable = null;
         m_hasBeenProcessed = false;
      }
   }

   private void resolve(CharArrayReference id) throws TLException {
      if (m_writeable != null) { //must still be an old writeable so release it and fall back on the null output sequence
         release();
         target(NullOutputSequence.getInstance());
      }
      final Collection collection = createCollection(id, m_originator);
      // The copy is kept for comparison in process and as the trigger key. It is set before the
      // writeable is opened, so if opening fails, later entries with this id are not resolved
      // again and their output is discarded.
      m_last = id.copy(true);
      
      try {
         m_writeable = new TLSWriteable(new InternalEntryId(collection.getCollectionId()));
         
         //for the completion triggers
         final Trigger trigger = collection.getTrigger(ResultDataSource.AFTER_POPULATION);
         if (trigger != null) {
            if (m_triggers == null) {
               m_triggers = new HashMap<CharArrayReference, Action>();
            }
            // Keeps the first action created for an id, so coming back to an id does not replace
            // or duplicate its trigger.
            if (!m_triggers.containsKey(m_last)) {
               m_triggers.put(m_last, trigger.newInstance(ServerRuntime.getInstance(), collection.memorialize()));
            }
         }
      } catch (TLException e) {
         release();
         TraceLogMessage.error(e);
      }
   }
   
   //synchronized since it's possible two XQueries will be concurrently populating
   //the same result cache - unlikely but not impossible.
   static synchronized Collection createCollection(CharArrayReference id, String originator)
   throws TLException {
      // Looks for an existing collection first, so only the first caller for an id creates it. The
      // static lock makes the look-up and the creation one step across threads.
      Collection collection = ResultFunctions.getCollection(id);
      if (collection == null) {
         ResultStorageData storageData = null;
         try {
            // If the default storage data cannot be obtained, the error is logged and the
            // collection is created with null storage data.
            storageData = (ResultStorageData)ResultCachePlugin.RULES_DATA_SOURCE.getDefaultStorageData();
            storageData.setOriginator(originator);
         } catch (TLException e) {
            TraceLogMessage.error(e);
         }
         final String name = id.toString();
         final CreateInternalCollectionAction createCollection = new CreateInternalCollectionAction(ServerRuntime.getInstance(), ResultCachePlugin.RULES_DATA_SOURCE, ResultFunctions.RESULT_DATABASE, name, null, storageData);
         final Action createIfDoesntExist = new TransactionAction(createCollection);
         // Creation runs as a system action wrapped around a transaction. Success is read from the
         // inner create action, whose error is rethrown on failure.
         final Action systemWrapper = new SystemAction(createIfDoesntExist, false);
         systemWrapper.execute();
         if (createCollection.wasSuccessful()) {
            collection = createCollection.getCollection();
         } else {
            throw createCollection.getError();
         }
      }
      return collection;
   }
}
