/*
 * Builds a LoadingView in code on the app theme and calls onFinishInflate by hand, because no
 * inflater calls it for a view made with new. The tests then read its package-visible fields
 * progressLayout, messageView and retryButton directly. One test checks the error layout, and the
 * other checks that retry sends a broadcast.
 */
package com.mad.tihh.mixtapes.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mad.tihh.mixtapes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingViewTest {

    private LoadingView loadingView;

    @Before
    public void inflate() {
        loadingView = new LoadingView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        loadingView.onFinishInflate();
    }

    @Test
    public void errorReplacesTheProgressWithMessageAndRetry() {
        loadingView.showError();

        assertEquals(View.GONE, loadingView.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, loadingView.findViewById(R.id.message_layout).getVisibility());
        assertEquals(View.VISIBLE, loadingView.retryButton.getVisibility());
        assertEquals(View.VISIBLE, loadingView.messageView.getVisibility());
        // The error message shown is the app's empty_list string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_list),
                loadingView.messageView.getText().toString());
    }

    @Test
    public void retryAsksThePlayerServiceToRefresh() {
        loadingView.showError();
        loadingView.retryButton.performClick();

        // Robolectric keeps every broadcast the application sends; only the last one is checked,
        // so earlier broadcasts don't affect the result.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.mad.tihh.mixtapes.services.PlayerService.action.REFRESH",
                sent.get(sent.size() - 1).getAction());
    }
}
