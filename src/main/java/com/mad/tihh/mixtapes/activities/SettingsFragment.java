/*
 * Shows the settings screen from R.xml.settings and handles clicks on eight preferences: three
 * clear caches, one restarts the player and closes the activity, and four open a numeric dialog
 * that checks a value against a range before saving it through App. onCreate looks up each
 * preference and registers this fragment as its click listener. onPause and onDestroy detach the
 * listeners, and onResume attaches them again. Results are reported through a Snackbar only when
 * App enables it.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

import java.io.File;

public final class SettingsFragment extends PreferenceFragment
    implements
    Preference.OnPreferenceClickListener {

    /**
     * Ensures onResume restyles the list only once.
     */
    public boolean viewPaddingSet;
    Preference clearAppCachePref;
    Preference clearMemoryCachePref;
    Preference clearDiskCachePref;
    Preference restartAppPref;
    Preference diskCacheSizePref;
    Preference diskCacheExpiryPref;
    Preference networkTimeoutPref;
    Preference networkRetryPref;
    private Snackbar snackbar;
    /**
     * Inclusive bounds passed to showNumericInputDialog and shown in its error text; for example,
     * the disk cache size accepts 5 to 1024 and the retry count 1 to 20.
     */
    private int diskCacheSizeMin = 5;
    private int diskCacheSizeMax = 1024;
    private int diskCacheExpiryMin = 1;
    private int diskCacheExpiryMax = 24;
    private int networkTimeoutMin = 3;
    private int networkTimeoutMax = 25;
    private int networkRetryMin = 1;
    private int networkRetryMax = 20;
    /**
     * Last text read by the dialog's OK handler; it is a field so the anonymous listener can
     * assign it.
     */
    String inputValue;

    /**
     * Repeats onPause's detaching, so the preferences keep no reference to this fragment once it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clearAppCachePref != null) {
            clearAppCachePref.setOnPreferenceClickListener(null);
        }

        if (clearDiskCachePref != null) {
            clearDiskCachePref.setOnPreferenceClickListener(null);
        }

        if (clearMemoryCachePref != null) {
            clearMemoryCachePref.setOnPreferenceClickListener(null);
        }

        if (restartAppPref != null) {
            restartAppPref.setOnPreferenceClickListener(null);
        }

        if (diskCacheSizePref != null) {
            diskCacheSizePref.setOnPreferenceClickListener(null);
        }

        if (diskCacheExpiryPref != null) {
            diskCacheExpiryPref.setOnPreferenceClickListener(null);
        }

        if (networkTimeoutPref != null) {
            networkTimeoutPref.setOnPreferenceClickListener(null);
        }

        if (networkRetryPref != null) {
            networkRetryPref.setOnPreferenceClickListener(null);
        }
    }

    /**
     * Each listener is removed while paused and put back in onResume, so clicks are handled only
     * while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (clearAppCachePref != null) {
            clearAppCachePref.setOnPreferenceClickListener(null);
        }

        if (clearDiskCachePref != null) {
            clearDiskCachePref.setOnPreferenceClickListener(null);
        }

        if (clearMemoryCachePref != null) {
            clearMemoryCachePref.setOnPreferenceClickListener(null);
        }

        if (restartAppPref != null) {
            restartAppPref.setOnPreferenceClickListener(null);
        }

        if (diskCacheSizePref != null) {
            diskCacheSizePref.setOnPreferenceClickListener(null);
        }

        if (diskCacheExpiryPref != null) {
            diskCacheExpiryPref.setOnPreferenceClickListener(null);
        }

        if (networkTimeoutPref != null) {
            networkTimeoutPref.setOnPreferenceClickListener(null);
        }

        if (networkRetryPref != null) {
            networkRetryPref.setOnPreferenceClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done once, after the view exists, to remove list padding and dividers; the cast relies
        // on android.R.id.list being the ListView that PreferenceFragment provides.
        if (!viewPaddingSet) {
            final View view = getView();
            if (view != null) {
                final ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setPadding(0, 0, 0, 0);
                listView.setDivider(null);
                viewPaddingSet = true;
            }
        }

        if (clearAppCachePref != null) {
            clearAppCachePref.setOnPreferenceClickListener(this);
        }

        if (clearDiskCachePref != null) {
            clearDiskCachePref.setOnPreferenceClickListener(this);
        }

        if (clearMemoryCachePref != null) {
            clearMemoryCachePref.setOnPreferenceClickListener(this);
        }

        if (restartAppPref != null) {
            restartAppPref.setOnPreferenceClickListener(this);
        }

        if (diskCacheSizePref != null) {
            diskCacheSizePref.setOnPreferenceClickListener(this);
        }

        if (diskCacheExpiryPref != null) {
            diskCacheExpiryPref.setOnPreferenceClickListener(this);
        }

        if (networkTimeoutPref != null) {
            networkTimeoutPref.setOnPreferenceClickListener(this);
        }

        if (networkRetryPref != null) {
            networkRetryPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // findPreference returns null for a key missing from R.xml.settings, and the next call
        // would then throw; the other lifecycle methods null-check instead.
        clearAppCachePref = findPreference(getString(R.string.shared_prefs_key_clear_app_cache));
        clearAppCachePref.setOnPreferenceClickListener(this);
        clearDiskCachePref = findPreference(getString(R.string.shared_prefs_key_clear_disk_cache));
        clearDiskCachePref.setOnPreferenceClickListener(this);
        clearMemoryCachePref = findPreference(getString(R.string.shared_prefs_key_clear_memory_cache));
        clearMemoryCachePref.setOnPreferenceClickListener(this);
        restartAppPref = findPreference(getString(R.string.shared_prefs_key_restart_app));
        restartAppPref.setOnPreferenceClickListener(this);
        diskCacheSizePref = findPreference(getString(R.string.shared_prefs_key_disk_cache_size));
        diskCacheSizePref.setOnPreferenceClickListener(this);
        diskCacheExpiryPref = findPreference(getString(R.string.shared_prefs_key_disk_cache_expiration));
        diskCacheExpiryPref.setOnPreferenceClickListener(this);
        networkTimeoutPref = findPreference(getString(R.string.shared_prefs_key_network_timeout));
        networkTimeoutPref.setOnPreferenceClickListener(this);
        networkRetryPref = findPreference(getString(R.string.shared_prefs_key_network_retry));
        networkRetryPref.setOnPreferenceClickListener(this);
    }

    /**
     * Matches the clicked key against each known key, ignoring case, and runs the first match; it
     * always returns true, marking the click handled even for an unknown key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_clear_app_cache))) {
            // A false result, including the case where no cache directory exists, is reported as
            // an unknown error.
            if (clearAppCache()) {
                showMessage(getString(R.string.app_cached_cleared));
            } else {
                showMessage(getString(R.string.unknown_error));
            }
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_clear_memory_cache))) {
            try {
                App.clearMemoryCache();
                showMessage(getString(R.string.memory_cached_cleared));
            } catch (Exception e) {
                showMessage(getString(R.string.unknown_error));
            }
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_clear_disk_cache))) {
            try {
                App.clearDiskCache();
                showMessage(getString(R.string.disk_cached_cleared));
            } catch (Exception e) {
                showMessage(getString(R.string.unknown_error));
            }
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_restart_app))) {
            try {
                // Two broadcasts are sent in order, stop and then restart, and only then does the
                // hosting activity finish; any exception along the way skips the remaining steps.
                Intent mStopPlayerService = new Intent();
                mStopPlayerService.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.STOP");
                getActivity().sendBroadcast(mStopPlayerService);
                Intent mStartPlayerService = new Intent();
                mStartPlayerService.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.RESTART");
                getActivity().sendBroadcast(mStartPlayerService);
                getActivity().finish();
            } catch (Exception e) {
                // If showing the plain message throws, the localized fallback message is tried
                // instead.
                try {
                    showMessage("Error");
                } catch (Exception e2) {
                    showMessage(getString(R.string.unknown_error));
                }
            }
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_disk_cache_size))) {
            // The third argument selects the setting in the dialog's switch (0 size, 1 expiry, 2
            // timeout, 3 retry), and the current value from App fills the field.
            showNumericInputDialog(getString(R.string.shared_prefs_title_set_disk_cache_size),
                App.getSharedPrefsKeyDiskCacheSize(), 0, diskCacheSizeMin, diskCacheSizeMax);
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_disk_cache_expiration))) {
            showNumericInputDialog(getString(R.string.shared_prefs_title_disk_cache_expiry),
                App.getSharedPrefsKeyDiskCacheExpiration(), 1, diskCacheExpiryMin, diskCacheExpiryMax);
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_network_timeout))) {
            showNumericInputDialog(getString(R.string.shared_prefs_title_network_timeout),
                App.getSharedPrefsKeyNetworkTimeout(), 2, networkTimeoutMin, networkTimeoutMax);
        } else if (preference.getKey().equalsIgnoreCase(getString(R.string.shared_prefs_key_network_retry))) {
            showNumericInputDialog(getString(R.string.shared_prefs_title_network_retry),
                App.getSharedPrefsKeyNetworkRetry(), 3, networkRetryMin, networkRetryMax);
        }

        return true;
    }

    /**
     * Returns true only when the cache directory exists and it and all its contents were deleted;
     * the directory itself is removed too, not only its files.
     */
    private boolean clearAppCache() {
        boolean cacheDeleted = false;

        try {
            File dir = getActivity().getCacheDir();
            if (dir != null && dir.exists() && dir.isDirectory()) {
                cacheDeleted = deleteRecursive(dir);
            }
        } catch (Exception e) {
            showMessage("Error");
        }

        return cacheDeleted;
    }

    /**
     * Depth first: children are deleted before their parent, and the first failing child stops the
     * walk and returns false. Example: a directory with files a and b deletes a, then b, then the
     * directory; if b fails, the directory is kept. An exception, such as list() giving null,
     * shows a message and returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        boolean deleted = false;
        try {
            if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                        return false;
                    }
                }
            }

            deleted = fileOrDirectory.delete();

        } catch (Exception e) {
            showMessage("Error");
        }

        return deleted;
    }

    /**
     * Does nothing when snackbars are disabled in App settings; the snackbar is anchored to the
     * activity's content view.
     */
    public void showMessage(final String message) {

        if (App.getSharedPrefsKeyEnableSnackbar()) {
            snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * The OK button is rebound after show(), so clicking it no longer dismisses the dialog on its
     * own; the dialog closes only after a valid value is saved.
     */
    private void showNumericInputDialog(final String title, int value, final int type,final int min,
        final int max) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout_numeric_input,
            null);
        final EditText input = (EditText) dialogView.findViewById(R.id.input);
        input.setText(String.valueOf(value));

        final AlertDialog editNameDialog
            = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setTitle(title).setView(dialogView).setPositiveButton(
                android.R.string.yes, null).setNegativeButton(android.R.string.cancel, null).create();

        // getButton returns the button only after show(), so the click listener is set afterwards.
        editNameDialog.show();

        editNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                inputValue = input.getText().toString();
                try {
                    if (!TextUtils.isEmpty(inputValue)) {
                        // Parsed only as a check: a non-number or a value beyond int range shows
                        // the range error and keeps the dialog open. Empty text passes here and
                        // then falls through every case without saving or closing.
                        Integer.parseInt(inputValue);
                    }
                } catch (NumberFormatException e) {
                    input.setError(String.format(getString(R.string.min_max), min, max));
                    return;
                }

                // Example: type 2 with min 3 and max 25; input 10 is saved as the network timeout
                // and the dialog closes, while 30 or 0 shows the range error and the dialog stays
                // open.
                switch (type) {
                    case 0:
                        if (!TextUtils.isEmpty(inputValue)) {
                            if (Integer.valueOf(inputValue) >= min && Integer.valueOf(inputValue) <= max) {
                                try {
                                    App.setSharedPrefsKeyDiskCacheSize(Integer.valueOf(inputValue));
                                    showMessage(getString(R.string.setting_succeeded));
                                    editNameDialog.dismiss();
                                } catch (Exception e) {
                                    showMessage(getString(R.string.setting_failed));
                                }
                            } else {
                                input.setError(String.format(getString(R.string.min_max), min, max));
                            }
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(inputValue)) {
                            if (Integer.valueOf(inputValue) >= min &&
                                Integer.valueOf(inputValue) <= max) {
                                try {
                                    App.setSharedPrefsKeyDiskCacheExpiration(Integer.valueOf(inputValue));
                                    showMessage(getString(R.string.setting_succeeded));
                                    editNameDialog.dismiss();
                                } catch (Exception e) {
                                    showMessage(getString(R.string.setting_failed));
                                }
                            } else {
                                input.setError(String.format(getString(R.string.min_max), min, max));
                            }
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(inputValue)) {
                            if (Integer.valueOf(inputValue) >= min &&
                                Integer.valueOf(inputValue) <= max) {
                                try {
                                    App.setSharedPrefsKeyNetworkTimeout(Integer.valueOf(inputValue));
                                    showMessage(getString(R.string.setting_succeeded));
                                    editNameDialog.dismiss();
                                } catch (Exception e) {
                                    showMessage(getString(R.string.setting_failed));
                                }
                            } else {
                                input.setError(String.format(getString(R.string.min_max), min, max));
                            }
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(inputValue)) {
                            if (Integer.valueOf(inputValue) >= min &&
                                Integer.valueOf(inputValue) <= max) {
                                try {
                                    App.setSharedPrefsKeyNetworkRetry(Integer.valueOf(inputValue));
                                    showMessage(getString(R.string.setting_succeeded));
                                    editNameDialog.dismiss();
                                } catch (Exception e) {
                                    showMessage(getString(R.string.setting_failed));
                                }
                            } else {
                                input.setError(String.format(getString(R.string.min_max), min, max));
                            }
                        }
                        break;
                    // Types outside 0 to 3 save nothing and leave the dialog open.
                    default:
                        break;
                }

            }
        });
    }
}
