/*
 * Turns a PollItem into a Poll view. It first sums all options' votes, then creates the Poll with
 * the question and that total, then adds one PollOptions row per option showing its share in
 * percent. The finished layout can be attached to a parent or returned to the caller.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;

import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;

import java.util.List;

public class PollBuilder {
    private Context context;
    private Poll poll;

    private int totalVotes;

    public PollBuilder(Context context, PollItem data) {
        this.context = context;
        initPoll(data);
    }

    private void initPoll(PollItem data) {
        // The total must be set before the option loop, because getPercent divides by it.
        totalVotes = getNumberOfVotes(data);
        poll = new Poll(context, data.getQuestion(), totalVotes);
        List<PollOptionItem> pollOptionsList = data.getPollOptions();
        // A null option list gives a poll with its question and no answer rows.
        if (pollOptionsList != null) {
            for (PollOptionItem item : pollOptionsList) {
                PollOptions pollOptions = new PollOptions(context, item.getAnswer(), getPercent(item.getVotes()));
                poll.addPollOptions(pollOptions);
            }
        }
    }

    private double getPercent(int pollOptionsVotes) {
        // With zero total votes, every option shows 0 instead of dividing by zero; for example, 3
        // of 8 votes gives 3 * 100.0 / 8 = 37.5.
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

    public ViewGroup getPoolLayout() {
        return poll.getLayout();
    }
}
