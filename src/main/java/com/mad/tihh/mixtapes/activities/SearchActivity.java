package com.mad.tihh.mixtapes.activities;

/**
 * Search screen. Callers only start it by class and use its class name as the broadcast action
 * that closes it; its own screen code is not in the project.
 */
public class SearchActivity extends PlayerBaseActivity {
}
