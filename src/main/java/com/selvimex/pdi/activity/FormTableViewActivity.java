/*
 * Shows a ViewPager with one page per table child whose type is row, titled by the table's first
 * intl label name or else its alias. Each page is a scroll view around a vertical layout. The
 * inner adapter fills that layout through getView with an anonymous FormFragment bound to the
 * row's fields and the shared form. While a page is attached, its layout is kept by position so
 * that it can be rebuilt.
 */
package com.selvimex.pdi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvimex.domain.form.Field;
import com.selvimex.pdi.form.FormFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a table question of an inspection form one row per page (extras FIELD_ALIAS_ID: the
 * table's alias, TABLE_TYPE, FORM_STATUS): each page holds the questions (cells) of a row of the
 * table. The answers are kept in the form itself; going back returns RESULT_OK.
 */
public class FormTableViewActivity extends FormTableActivity {

    /**
     * Kept in fields so the pages stay reachable after onCreate, for example passing
     * formFragmentHashMap.get(position) back into getView to rebuild one row.
     */
    public ViewPager tableViewPager;
    public FormTableViewPagerAdapter formTableViewPagerAdapter;

    /**
     * Read once in onCreate before the adapter exists, then used by every getView.
     */
    private String formStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tableViewPager = new ViewPager(this);
        tableViewPager.setId(View.generateViewId());
        setContentView(tableViewPager);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        formStatus = extras != null ? extras.getString("FORM_STATUS") : null;
        FormFragment._tableType = extras != null ? extras.getString("TABLE_TYPE") : null;
        Field table = extras != null ? FormFragment.getField(extras.getString("FIELD_ALIAS_ID")) : null;
        // Stays empty when the table or its fields are missing, so the pager gets zero pages
        // rather than no adapter.
        List<Field> rows = new ArrayList<Field>();
        if (table != null && table.getFieldList() != null) {
            // A missing label, null intl or empty intl list falls back to the alias.
            setTitle(table.getLabel() != null && table.getLabel().getIntl() != null && !table.getLabel().getIntl().isEmpty()
                    ? table.getLabel().getIntl().get(0).getName() : table.getAlias());
            for (Field row : table.getFieldList()) {
                // The page position is the index among row children only. A fieldList of [header,
                // row, row] gives pages 0 and 1.
                if (row != null && "row".equalsIgnoreCase(row.getType()))
                    rows.add(row);
            }
        }
        formTableViewPagerAdapter = new FormTableViewPagerAdapter(rows);
        tableViewPager.setAdapter(formTableViewPagerAdapter);
    }

    /** One page per table row; each page's layout is kept by position so it can be built again. */
    public class FormTableViewPagerAdapter extends PagerAdapter {

        /**
         * Holds only pages the ViewPager has instantiated and not yet destroyed. A lookup for any
         * other position returns null, which getView ignores.
         */
        public Map<Integer, LinearLayout> formFragmentHashMap = new HashMap<Integer, LinearLayout>();
        private final List<Field> rows;

        FormTableViewPagerAdapter(List<Field> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object returned by instantiateItem is the ScrollView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ScrollView scrollView = new ScrollView(FormTableViewActivity.this);
            LinearLayout page = new LinearLayout(FormTableViewActivity.this);
            page.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(page);
            // Stores the inner LinearLayout, not the ScrollView, because getView fills that
            // layout.
            formFragmentHashMap.put(position, page);
            // The row is built before the page is attached to the pager.
            getView(page, position);
            container.addView(scrollView);
            return scrollView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Drops the entry so a destroyed page is never rebuilt.
            formFragmentHashMap.remove(position);
        }

        /** Builds the row's questions into its page again (after a value another cell reads changed). */
        public void getView(LinearLayout page, int position) {
            if (page == null)
                return;
            // Clearing first lets a rebuild replace the questions instead of appending a second
            // copy.
            page.removeAllViews();
            FormFragment rowPage = new FormFragment() {
            };
            // The page position is passed as the row index of the form.
            rowPage.init(FormTableViewActivity.this, rows.get(position).getFieldList(), FormFragment.getForm(), page, page,
                    formStatus, null, 0, position, 0);
            rowPage.getCatalogs();
        }
    }
}
