/*
 * Builds a Poll from a PollItem: it totals every option's votes, creates the Poll with the
 * question and that total, and adds one PollOptions row per option with its percentage share. The
 * resulting layout is either added to a given ViewGroup or returned.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;

import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.List;

public class PollView {
    private Context context;
    private Poll poll;

    private int totalVotes;

    public PollView(Context context, PollItem data) {
        this.context = context;
        initPoll(data);
    }

    private void initPoll(PollItem data) {
        // The total is computed first, because each option's percentage is its votes divided by
        // this total.
        totalVotes = getNumberOfVotes(data);
        poll = new Poll(context, data.getQuestion(), totalVotes);
        List<PollOptionItem> pollOptionsList = data.getPollOptions();
        if (pollOptionsList != null) {
            for (PollOptionItem item : pollOptionsList) {
                PollOptions po = new PollOptions(context, item.getAnswer(), getPercent(item.getVotes()));
                poll.addPollOptions(po);
            }
        }
    }

    private double getPercent(int pollOptionsVotes) {
        // Zero total votes yields 0 for every option; for example, 1 of 3 votes gives 33.33…,
        // shown as "33.3%".
        return totalVotes > 0 ? pollOptionsVotes * 100.0 / totalVotes : 0.0;
    }

    private int getNumberOfVotes(PollItem data) {
        int numberOfVotes = 0;
        List<PollOptionItem> pollOptions = data.getPollOptions();
        if (pollOptions != null) {
            for (PollOptionItem item : pollOptions) {
                numberOfVotes += item.getVotes();
            }
        }

        return numberOfVotes;
    }

    public void addLayoutTo(ViewGroup vg) {
        vg.addView(poll.getLayout());
    }

    /**
     * This returns the same view that addLayoutTo attaches, and since a view can have only one
     * parent, callers should use one of the two, not both.
     */
    public ViewGroup getRoolLayout() {
        return poll.getLayout();
    }
}
