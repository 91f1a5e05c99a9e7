/*
 * Tracks one result cache by name: whether its collection exists and how many populations are
 * running. Each of these has its own monitor, so waiting on one never blocks the other.
 * waitForCollectionCreation blocks until onCollectionCreated is called, and waitOnActivePopulation
 * blocks until every onBeginPopulation has been matched by onEndPopulation.
 */
package com.drabenix.server.module.result;

public final class ResultCacheStatus {
   private final String m_name;
   private final Object m_bindOnPhysicalContainer;
   private final Object m_bindOnPopulation;
   private boolean m_isCollectionCreated;
   private int m_currentCacheRequests;

   public ResultCacheStatus(String name) {
      m_name = name;
      m_bindOnPhysicalContainer = new Object();
      m_bindOnPopulation = new Object();
   }
   
   /**
    * Identity rests on the name alone, so two instances for the same cache are equal and hash
    * alike.
    */
   public int hashCode() {
      return m_name.hashCode();
   }

   public boolean equals(Object obj) {
      return obj.getClass() == getClass() && ((ResultCacheStatus)obj).m_name.equals(m_name);
   }

   public final boolean isCollectionCreated() {
      synchronized (m_bindOnPhysicalContainer) {
         return m_isCollectionCreated;
      }
   }

   public final boolean isPopulating() {
      synchronized (m_bindOnPopulation) {
         return m_currentCacheRequests > 0;
      }
   }

   public final String getName() {
      return m_name;
   }

   /**
    * Blocks until the collection is created. An interrupt ends the wait early, with the thread's
    * interrupt status set again.
    */
   public final void waitForCollectionCreation() {
      synchronized (m_bindOnPhysicalContainer) {
         while (!m_isCollectionCreated) {
            try {
               m_bindOnPhysicalContainer.wait();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               return;
            }
         }
      }
   }
   
   /**
    * Blocks until every population that began has ended; an interrupt ends the wait early.
    */
   public final void waitOnActivePopulation() {
      synchronized (m_bindOnPopulation) {
         while (m_currentCacheRequests > 0) {
            try {
               m_bindOnPopulation.wait();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               return;
            }
         }
      }
   }

   public final void onCollectionCreated() {
      synchronized (m_bindOnPhysicalContainer) {
         m_isCollectionCreated = true;
         // notifyAll wakes every waiter; the flag is never reset, so later waits return at once.
         m_bindOnPhysicalContainer.notifyAll();
      }
   }

   public final void onBeginPopulation() {
      synchronized (m_bindOnPopulation) {
         ++m_currentCacheRequests;
      }
   }

   public final void onEndPopulation() {
      synchronized (m_bindOnPopulation) {
         // Only the drop to zero wakes waiters: two begins followed by one end leave the count at
         // 1, and the waiters stay blocked.
         if (--m_currentCacheRequests == 0) {
            m_bindOnPopulation.notifyAll();
         }
      }
   }
}
