/*
 * Checks the two waits of ResultCacheStatus. waitForCollectionCreation returns once
 * onCollectionCreated is called. waitOnActivePopulation returns only when every begun population
 * has ended, so with two begun, one end leaves the waiter blocked.
 */
package com.drabenix.server.module.result;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultCacheStatusTest {
  @Test
  public void waitsLastUntilTheCollectionIsCreatedAndEveryPopulationHasEnded() throws Exception {
    final ResultCacheStatus status = new ResultCacheStatus("w");
    status.onBeginPopulation();
    status.onBeginPopulation();
    final Thread creation = new Thread(status::waitForCollectionCreation);
    final Thread population = new Thread(status::waitOnActivePopulation);
    creation.start();
    population.start();
    // The 100 ms pause gives both threads time to block.
    Thread.sleep(100);
    assertTrue(creation.isAlive() && population.isAlive());

    status.onCollectionCreated();
    creation.join(1000);
    assertFalse(creation.isAlive());
    status.onEndPopulation();
    Thread.sleep(100);
    assertTrue(population.isAlive());
    status.onEndPopulation();
    population.join(1000);
    assertFalse(population.isAlive());
  }
}
