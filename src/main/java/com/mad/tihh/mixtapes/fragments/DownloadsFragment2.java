/*
 * Lists downloaded items through loader 200000 and lets a tap delete the file or folder behind an
 * item. If the saved preference allows it and the first item's link contains "/data/", a dialog
 * about the download location appears before the list is shown. The dialog's checkbox and buttons
 * write that preference back. showEmptyState replaces the base empty view with a "no downloads"
 * message.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;

import java.io.File;

public class DownloadsFragment2 extends MixtapeListFragment {

    /**
     * The checkbox sets this to the opposite of its checked state, and the OK button saves it as
     * the preference read at load time. So ticking the box saves false and stops the dialog from
     * showing again.
     */
    boolean doNotShowAgain = true;

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null) {
            try {
                // Rebinds every row when the fragment resumes. An IllegalStateException from this
                // call is ignored so that resume still completes.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            } catch (IllegalStateException ex) {
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the loader id used in onListReady.
        selectedIndex = 200000;
        hasFixedSize = true;
    }

    @Override
    protected final void resetState() {
        // A reset only restarts the loader; no cache is cleared here.
        onListReady();
    }

    @Override
    protected final void onListReady() {
        // The fragment's arguments are passed through, but onCreateLoader does not read them.
        getLoaderManager().restartLoader(200000, getArguments(), this);
    }

    @Override
    public Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        // The two-argument scraper gets no page number and no empty flag.
        return new MixtapeFeedScraper(getActivity(), 200000);
    }

    @Override
    public final void onLoadFinished(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader, java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed> data) {

        // The dialog is considered only when the preference is true and the list has at least one
        // item. Only item 0's link is checked for "/data/".
        if (App.getSharedPrefsDoNotShowDownloadLocationMessage() && data != null && data.size() > 0) {
            if (data.get(0).getLink().contains("/data/") && !isDetached()) {
                if (getActivity() != null) {
                    if (App.getSharedPrefsDoNotShowDownloadLocationMessage()) {

                        // The checkbox row is inflated without a parent and used as the dialog's
                        // custom view.
                        View checkBoxView = View.inflate(getActivity(), R.layout.view_checkbox, null);
                        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checked gives false and unchecked gives true.
                                doNotShowAgain = !isChecked;
                            }
                        });
                        checkBox.setText(getResources().getString(R.string.do_not_show_again));

                        // The dialog cannot be cancelled, so the user must press OK, which saves
                        // doNotShowAgain, or the negative button, which always saves false.
                        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(false).setView(checkBoxView)
                                .setTitle(getString(R.string.download_location_information_title))
                                .setMessage(getString(R.string.download_location_information_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        App.setSharedPrefsDoNotShowDownloadLocationMessage(doNotShowAgain);
                                    }
                                })
                                .setNegativeButton(R.string.do_not_show_again, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        App.setSharedPrefsDoNotShowDownloadLocationMessage(false);
                                    }
                                })
                                .show();

                    }
                }
            }
        }

        // This runs right after show() returns, so the list is filled while the dialog is still
        // open.
        showMixtapes(data);

    }

    @Override
    public final void onLoaderReset(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected final void onItemSelected(int position) {

        // The item's link is treated as a local file system path.
        File file = new File(adapter.getFeedAt(position).getLink());

        if (file.exists()) {

            // listFiles returns null for a plain file or when listing fails, so a single file
            // skips the loop.
            File[] files = file.listFiles();

            // If the folder is empty or cannot be listed, only the path itself is deleted below.
            if (files != null && files.length > 0) {
                // Deletes plain files and each subfolder with all of its contents. A failure on one
                // entry is ignored and the loop moves on.
                for (int i = 0; i < files.length; i++) {
                    try {

                        if (files[i] != null && files[i].exists()) {

                            if (files[i].isDirectory()) {

                                deleteRecursive(files[i]);

                            } else {
                                files[i].delete();
                            }

                        }

                    } catch (Exception ex) {
                    }
                }
            }

                // Reached only when the path existed at the start. The item is removed from the
                // adapter even when the final delete fails; a failure only adds a snackbar.
                if (file.exists()) {
                    if (!file.delete()) {
                        showSnackbar(rootView, getString(R.string.failed_to_delete) + " " + adapter.getFeedAt(position).getTitle());
                    }
                    adapter.removeItem(position);
                }

        }

    }

    /**
     * Deletes children depth-first before their parent, because File.delete fails on a directory
     * that still has entries. Each delete result is ignored.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        f.delete();
    }

    @Override
    protected final void showEmptyState() {
        // Everything is skipped when loadingView is null. Otherwise progress, search and retry are
        // hidden and the message layout shows the no_downloads text.
        if (loadingView != null) {
            loadingView.hideProgress();
            loadingView.hideSearch();
            loadingView.hideProgressLayout();
            loadingView.hideRetry();
            loadingView.showMessageLayout();
            // The icon image is set only when the icon was not already visible; a visible icon
            // keeps whatever image it had.
            if (loadingView.iconView != null && loadingView.iconView.getVisibility() != View.VISIBLE) {
                loadingView.iconView.setVisibility(View.VISIBLE);
                loadingView.iconView.setImageResource(R.drawable.nav_drawer_mylibrary);
            }
            if (loadingView.retryButton != null && loadingView.retryButton.getVisibility() == View.VISIBLE) {
                loadingView.retryButton.setVisibility(View.GONE);
            }
            if (loadingView.messageView != null) {
                if (loadingView.messageView.getVisibility() != View.VISIBLE) {
                    loadingView.messageView.setVisibility(View.VISIBLE);
                }
                loadingView.setMessageText(loadingView.messageView.getContext().getString(R.string.no_downloads));
            }
            loadingView.setVisibility(View.VISIBLE);
            // The swipe-refresh container is hidden so only the message view stays on screen.
            if (swipeRefresh != null) {
                if (swipeRefresh.getVisibility() != View.GONE) {
                    swipeRefresh.setVisibility(View.GONE);
                }
            }
        }
    }

}
