/*
 * The constructor inflates the results layout once and fills in the question and vote-count text.
 * It keeps the options container, so each call to addPollOptions appends one option view there, in
 * call order, and getLayout returns the root to show.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

/**
 * The results view of one poll: its question, the number of votes and a bar per option.
 */
public class Poll {
    private ViewGroup layout;
    private ViewGroup optionsContainer;

    public Poll(Context context, String question, int numberOfVotes) {
        // Each Poll inflates its own copy of the layout, so two polls never share views.
        layout = (ViewGroup) ViewUtils.loadLayout(context, R.layout.polls_result_layout);
        ((TextView) layout.findViewById(R.id.poll_question)).setText(question);
        ((TextView) layout.findViewById(R.id.poll_number_of_votes)).setText(
                context.getString(R.string.polls_result_response, numberOfVotes));
        // Option views go into this inner container rather than the root, so they appear below the
        // question and the count.
        optionsContainer = (ViewGroup) layout.findViewById(R.id.poll_result_container);
    }

    public void addPollOptions(PollOptions pollOptions) {
        optionsContainer.addView(pollOptions.getView());
    }

    public ViewGroup getLayout() {
        return layout;
    }
}
