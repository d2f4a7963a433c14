/*
 * Checks the search page: hot-word chips, suggestions while typing, and a keyword history kept in
 * SharedPreferences. openSearch builds SeachActivity and waits for the hot words, which sets the
 * fields every helper reads, so each test calls it first. type() waits for the suggestion adapter
 * to be replaced. Each route to results (completion, the enter key, a hot-word chip or a history
 * chip) is checked through the started ListPageActivity intent. History is a comma-terminated
 * string with the newest keyword first.
 */
package com.jalsano.app;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.SeachActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J11: search with hot words, suggestions as the user types and the history kept on the device. */
public class SearchTest extends AppTestCase {

    /**
     * Set by openSearch; the helpers and tests below read them only after that call.
     */
    private ActivityController<SeachActivity> controller;
    private SeachActivity search;
    private AutoCompleteTextView edit;

    /** SeachActivity as FragmentHome's search button starts it, once its hot words are in. */
    private void openSearch() {
        controller = Robolectric.buildActivity(SeachActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeachActivity.class)).setup();
        search = controller.get();
        edit = (AutoCompleteTextView) search.findViewById(R.id.etSearch);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hot-word chips appear only once their answer is in, so any child at all
                // means the page has loaded.
                return chips(R.id.seach_hot_titleview).getChildCount() > 0;
            }
        });
    }

    private ViewGroup chips(int id) {
        return (ViewGroup) search.findViewById(id);
    }

    /** Types the text and waits for search.json's answer to become the suggestion list. */
    private void type(String text) {
        // The wait compares adapter objects by identity, so it ends only when an answer installs a
        // new adapter, even an empty one.
        final Object before = edit.getAdapter();
        edit.setText(text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.getAdapter() != before;
            }
        });
    }

    private void pressEnter() {
        // A full key press, down then up, as a hardware key sends it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private String history() {
        // Empty string when nothing has been saved yet, so an empty history compares equal to "".
        return search.getSharedPreferences("seach_history", Context.MODE_PRIVATE).getString("history", "");
    }

    private Intent nextList(String keyword) {
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ListPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(keyword, next.getBundleExtra("KEY_BUNDLE").getString("keyword"));
        // Results opened from search carry key_search as the string "true".
        assertEquals("true", next.getBundleExtra("KEY_BUNDLE").getString("key_search"));
        return next;
    }

    @Test
    public void hotWordsSuggestionsAndHistoryOpenTheResults() {
        openSearch();
        ViewGroup hot = chips(R.id.seach_hot_titleview);
        assertEquals(6, hot.getChildCount());
        assertEquals("托特包", ((TextView) hot.getChildAt(2)).getText().toString());
        // The history block stays hidden while there is no history.
        assertEquals(View.GONE, search.findViewById(R.id.history_all).getVisibility());

        // a brand found by its Chinese name
        type("科");
        assertEquals(1, edit.getAdapter().getCount());
        assertEquals("科文", edit.getAdapter().getItem(0));
        edit.setListSelection(0);
        // performCompletion takes the selected suggestion and opens its results straight away.
        edit.performCompletion();
        nextList("科文");

        type("大衣");
        pressEnter();
        Intent results = nextList("大衣");
        // Each search goes to the front of the history with a trailing comma: 科文 first, then 大衣,
        // gives "大衣,科文,".
        assertEquals("大衣,科文,", history());

        hot.getChildAt(2).performClick();
        nextList("托特包");

        // back on the page: the history shows newest first
        controller.pause().stop().restart().resume();
        ViewGroup past = chips(R.id.seach_history_titleview);
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_all).getVisibility());
        // Three chips, newest first: 托特包 from the hot-word tap, then 大衣, then 科文.
        assertEquals(3, past.getChildCount());
        assertEquals("大衣", ((TextView) past.getChildAt(1)).getText().toString());
        past.getChildAt(2).performClick();
        nextList("科文");
        // Searching 科文 again moves it to the front instead of adding it twice.
        assertEquals("科文,托特包,大衣,", history());

        search.findViewById(R.id.clear_history_btn).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.history_all).getVisibility());
        assertEquals("", history());

        // the keyword search's results
        final ListPageActivity list = Robolectric.buildActivity(ListPageActivity.class, results).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) list.findViewById(R.id.list_page_gridview);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        assertEquals("大衣", ((TextView) list.findViewById(R.id.listpage_title)).getText().toString());
    }

    @Test
    public void emptySearchAndUnknownWords() {
        openSearch();
        pressEnter();
        // An empty search only shows a toast: nothing starts and nothing is saved.
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("", history());

        type("xyz");
        // A word with no match still installs a new, empty adapter, which is what ends type()'s
        // wait.
        assertEquals(0, edit.getAdapter().getCount());
    }
}
