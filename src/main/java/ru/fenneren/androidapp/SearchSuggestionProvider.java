/*
 * Stores recent search queries under AUTHORITY; SearchableActivity saves each query with the same
 * authority and mode.
 */
package ru.fenneren.androidapp;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "ru.fenneren.androidapp.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
