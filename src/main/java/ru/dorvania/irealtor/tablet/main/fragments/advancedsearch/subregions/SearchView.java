/*
 * Compound search box that inflates a text field and a clear button into this layout and wraps
 * them in a SearchController that reacts to each edit. Every text change shows the clear button
 * only while text is present, and passes the new text to the registered QueryListener. Pressing
 * clear empties the field, which runs the same path with an empty query. Calls to setEnabled on
 * the view are forwarded to both inner widgets.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ru.dorvania.irealtor.R;

public class SearchView extends RelativeLayout {

    private SearchController searchController;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this view and the
        // returned root is this SearchView itself; the controller finds its widgets through it.
        View root = inflater.inflate(R.layout.custom_search_view, this, true);
        searchController = new SearchController(root);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // RelativeLayout.setEnabled does not reach child views, so the field and the button are
        // switched explicitly.
        searchController.searchText.setEnabled(enabled);
        searchController.clearSearchButton.setEnabled(enabled);
    }

    public SearchController getSearchController() {
        return searchController;
    }

    public static class SearchController {
        private final View root;
        final EditText searchText;
        final ImageButton clearSearchButton;
        /**
         * Package-private and nullable; when no listener is set, edits still update the clear
         * button but are not reported anywhere.
         */
        QueryListener queryListener;

        private TextWatcher searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the one made by the clear button, so the button
                // disappears as soon as the field is emptied.
                clearSearchButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                if (queryListener != null) {
                    queryListener.searchQuery(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        public SearchController(View root) {
            this.root = root;
            searchText = (EditText) root.findViewById(R.id.searchText);
            searchText.addTextChangedListener(searchWatcher);
            clearSearchButton = (ImageButton) root.findViewById(R.id.searchClear);
            clearSearchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This goes through the text watcher, so the query listener receives an empty
                    // query.
                    searchText.setText("");
                }
            });
        }

        public EditText getSearchText() {
            return searchText;
        }

        public ImageButton getClearSearchButton() {
            return clearSearchButton;
        }

        public CharSequence getSearchQuery() {
            // Returns a String snapshot, so later edits do not change a value already returned.
            return searchText.getText().toString();
        }

        public void setHint(CharSequence hint) {
            searchText.setHint(hint);
        }

        public void setHint(int resID) {
            searchText.setHint(root.getResources().getString(resID));
        }

        public void setQueryListener(QueryListener queryListener) {
            this.queryListener = queryListener;
        }

        public interface QueryListener {
            void searchQuery(CharSequence query);
        }
    }
}
