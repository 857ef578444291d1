package com.selvibex.core.city.views;

import android.view.View;
import android.widget.EditText;

import com.selvibex.core.R;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.views.CommonView;

/**
 * Edits the filter words of the list screen named by the "ViewName" extra. Submitting stores
 * them (no words clear the filter) and ends with result code {@link CityListView#FILTER_REQUEST}.
 */
public class FilterView extends CommonView {

    @Override
    protected int getLayoutId() {
        return R.layout.filter_layout;
    }

    @Override
    protected String getActivityName() {
        return "filter";
    }

    @Override
    protected void init() {
        super.init();
        final String viewName = getIntent().getStringExtra("ViewName");
        final EditText words = (EditText) findViewById(R.id.filter_user_text);
        words.setText(FilterKeeper.instance().getFilterWords(viewName));
        findViewById(R.id.filter_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterKeeper.instance().setFilterWords(viewName, words.getText().toString());
                setResult(CityListView.FILTER_REQUEST);
                finish();
            }
        });
        findViewById(R.id.filter_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
