/*
 * Groups small holders, one per kind of list row, each keeping references to that row's child
 * views. A holder is filled through its setters and read back through its getters; each field
 * stays null until its setter runs.
 */
package com.selvibex.core;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the child views of a list row, so that a recycled row needs no new look-ups.
 */
public class ViewHolder {

    /**
     * The two text labels of a city list row, upper and lower.
     */
    public static class CityListItem {
        private TextView upperLabel;
        private TextView lowerLabel;

        public TextView getUpperLabel() {
            return upperLabel;
        }

        public void setUpperLabel(TextView upperLabel) {
            this.upperLabel = upperLabel;
        }

        public TextView getLowerLabel() {
            return lowerLabel;
        }

        public void setLowerLabel(TextView lowerLabel) {
            this.lowerLabel = lowerLabel;
        }
    }

    /**
     * Views of a Twitter list row: picture, title, info text and creation time.
     */
    public static class TwitterListItem {
        private ImageView imageView;
        private TextView titleView;
        private TextView infoView;
        private TextView createAtView;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getInfoView() {
            return infoView;
        }

        public void setInfoView(TextView infoView) {
            this.infoView = infoView;
        }

        public TextView getCreateAtView() {
            return createAtView;
        }

        public void setCreateAtView(TextView createAtView) {
            this.createAtView = createAtView;
        }
    }

    /**
     * Views of a blocked-user row: a title text and a button.
     */
    public static class BlockedUserItem {
        private TextView titleView;
        private Button unblockButton;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setUnblockButton(Button unblockButton) {
            this.unblockButton = unblockButton;
        }
    }
}
