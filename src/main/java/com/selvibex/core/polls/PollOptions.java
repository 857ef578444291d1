/*
 * Inflates one poll result row from poll_result_item and fills in the answer text, a formatted
 * percentage and a bar image whose width follows the percentage. All views are built in the
 * constructor, and getView returns the inflated root for the caller to place.
 */
package com.selvibex.core.polls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

public class PollOptions {

    private Context context;
    private ViewGroup pollRootLayout;
    private ImageView imageView;
    private TextView answerTextView;
    private TextView persentTextView;

    private String answer;
    private double percent;

    private static double pollImageUnit = 1D;

    public PollOptions(Context context, String answer, double percent) {
        this.context = context;
        this.answer = answer;
        this.percent = percent;
        initPollViews();
    }

    public ViewGroup getView() {
        return pollRootLayout;
    }

    private void initPollViews() {
        pollRootLayout = (ViewGroup) ViewUtils.loadLayout(context, R.layout.poll_result_item);
        initImage();
        answerTextView = (TextView) pollRootLayout.findViewById(R.id.poll_answer);
        answerTextView.setText(answer);

        persentTextView = (TextView) pollRootLayout.findViewById(R.id.poll_percent);
        // %3.1f keeps one decimal place, so 37.5 shows as "37.5%" and 5 as "5.0%"; the decimal
        // separator follows the default locale.
        String percentText = String.format("%3.1f", percent) + "%";
        persentTextView.setText(percentText);
    }

    private void initImage() {
        imageView = (ImageView) pollRootLayout.findViewById(R.id.poll_image_percent);

        if ((int) Math.round(pollImageUnit * percent) > 70) {
            pollImageUnit = pollImageUnit / 2D;
        }

        // The bar is round(percent) pixels wide and 20 pixels high, so 37.5 gives a width of 38;
        // LinearLayout params fit only when the image's parent in the layout is a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Math.round(1 * percent), 20);
        imageView.setLayoutParams(lp);
    }
}
