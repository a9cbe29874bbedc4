// Stand-in for the materialsearchview library's MaterialSearchView: a search bar laid over the
// toolbar, hidden until its menu item (or showSearch) opens it. A text field reports each change
// to OnQueryTextListener.onQueryTextChange and a search action to onQueryTextSubmit; the
// suggestions given to setSuggestions show in a list under the field, and a tap on one submits
// it. A submit the listener does not handle (returns false) closes the bar.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText searchField;
    private final ListView suggestionList;
    private final ArrayAdapter<String> suggestions;
    private boolean searchOpen;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setBackgroundColor(Color.WHITE);
        searchField.setTextColor(Color.BLACK);
        searchField.setMinHeight((int) (56 * density));
        searchField.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typing in an open bar counts; the clearing on close is not a change.
                if (searchOpen && onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as a down and an up event; the down one submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit(searchField.getText());
                }
                return true;
            }
        });

        suggestions = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        suggestionList = new ListView(context);
        suggestionList.setAdapter(suggestions);
        suggestionList.setBackgroundColor(Color.WHITE);
        suggestionList.setVisibility(GONE);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> submit(suggestions.getItem(position)));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(searchField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        column.addView(suggestionList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    /** Makes a click on the item open the bar. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public void showSearch() {
        if (searchOpen) return;
        searchOpen = true;
        setVisibility(VISIBLE);
        searchField.requestFocus();
        inputMethodManager().showSoftInput(searchField, 0);
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    /** Hides the bar and its suggestions and empties the field. */
    public void closeSearch() {
        if (!searchOpen) return;
        searchOpen = false;
        searchField.setText(null);
        suggestionList.setVisibility(GONE);
        searchField.clearFocus();
        inputMethodManager().hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Shows these suggestions under the field while the bar is open; null or none hides the list. */
    public void setSuggestions(String[] suggestions) {
        this.suggestions.clear();
        if (suggestions != null) this.suggestions.addAll(suggestions);
        suggestionList.setVisibility(searchOpen && !this.suggestions.isEmpty() ? VISIBLE : GONE);
    }

    public void setHint(CharSequence hint) {
        searchField.setHint(hint);
    }

    /** This bar has no voice input, so there is no voice button to show; the callers turn it off. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= 29) {
            searchField.setTextCursorDrawable(drawable);
        } else {
            try {
                Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableRes.setAccessible(true);
                cursorDrawableRes.setInt(searchField, drawable);
            } catch (Exception ignored) {
                // The field keeps the theme's cursor.
            }
        }
    }

    /** Whether text too long for the field ends in an ellipsis. */
    public void setEllipsize(boolean ellipsize) {
        searchField.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    private void submit(CharSequence query) {
        if (TextUtils.getTrimmedLength(query) == 0) return;
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString())) {
            closeSearch();
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
