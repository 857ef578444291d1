/*
 * Round-trips polls, their options and deals through HostDBStorage on a Robolectric application
 * context. The first test stores one poll and one deal and reads each field back. The second shows
 * that a batch is stored whole or not at all, failing with HostException, and that items stored
 * without dates keep null dates.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvibex.core.deals.HostDBStorage;
import com.selvibex.core.deals.HostException;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostDBStorageTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own storage
     * object.
     */
    private HostDBStorage storage = new HostDBStorage(RuntimeEnvironment.getApplication());

    @Test
    public void storedPollsAndDealsComeBack() throws Exception {
        PollItem poll = new PollItem();
        poll.setId(7);
        poll.setQuestion("Who wins?");
        poll.setLive(true);
        poll.setUpdatedAt(new Date(1700000000000L));
        PollOptionItem option = new PollOptionItem();
        option.setId(70);
        option.setPollId(7);
        option.setAnswer("Home");
        option.setVotes(5);
        poll.setPollOptions(Arrays.asList(option));
        storage.addPolls(Arrays.asList(poll));

        DealItem deal = new DealItem();
        deal.setId(9);
        deal.setName("Two for one");
        deal.setTargetUrl("https://deals.brandhost.example/9");
        deal.setUpdatedAt(new Date(1700000000000L));
        deal.setExpiresAt(new Date(1800000000000L));
        storage.addDeals(Arrays.asList(deal));

        List<PollItem> polls = storage.getPolls();
        assertEquals(1, polls.size());
        assertEquals("Who wins?", polls.get(0).getQuestion());
        assertTrue(polls.get(0).isLive());
        // The date comes back as the same millisecond value that was stored.
        assertEquals(1700000000000L, polls.get(0).getUpdatedAt().getTime());
        assertEquals("Home", polls.get(0).getPollOptions().get(0).getAnswer());
        assertEquals(5, polls.get(0).getPollOptions().get(0).getVotes());

        List<DealItem> deals = storage.getDeals();
        assertEquals(1, deals.size());
        assertEquals("https://deals.brandhost.example/9", deals.get(0).getTargetUrl());
        assertEquals(1800000000000L, deals.get(0).getExpiresAt().getTime());
    }

    @Test
    public void aBatchThatCannotBeStoredFailsWithHostExceptionAndUndatedItemsAreKept() throws Exception {
        // An empty batch is accepted and stores nothing.
        storage.addPolls(Collections.<PollItem>emptyList());
        assertEquals(0, storage.getPolls().size());
        PollItem undated = new PollItem();
        undated.setId(3);
        try {
            // The valid poll placed before the null element is not kept either, as the zero count
            // after the failure shows.
            storage.addPolls(Arrays.asList(undated, null));
            fail();
        } catch (HostException expected) {
            assertEquals("Error with adding data to the storage", expected.getMessage());
        }
        assertEquals(0, storage.getPolls().size());
        // Stored alone, the undated poll succeeds and reads back with a null updatedAt; the deal
        // without an expiry likewise reads back with a null expiresAt.
        storage.addPolls(Arrays.asList(undated));
        DealItem deal = new DealItem();
        deal.setId(4);
        storage.addDeals(Arrays.asList(deal));
        assertNull(storage.getPolls().get(0).getUpdatedAt());
        assertNull(storage.getDeals().get(0).getExpiresAt());
    }
}
