/*
 * Serves recent search suggestions saved by the platform's recent-suggestions provider, and swaps
 * any query result that has no rows for a one-row cursor holding a fixed placeholder text, so the
 * suggestion list is never blank. The constructor registers the authority and mode. query builds
 * the placeholder row through columnValuesOfWord, whose values follow the order of COLUMNS.
 */
package com.taldario.framework.search;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class CommonRecentSuggestionsProvider extends SearchRecentSuggestionsProvider{
	public final static String AUTHORITY = "com.taldario.framework.search.CommonRecentSuggestionsProvider";
	/**
	 * DATABASE_MODE_QUERIES stores only the query text, so saved suggestions have no second line.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES;

	/**
	 * The order here must match the row array built by columnValuesOfWord: id, text, second line,
	 * intent data.
	 */
	private final static String[] COLUMNS= new String[] {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA };
    public CommonRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
    		String[] selectionArgs, String sortOrder) {
    	 Cursor cursor=super.query(uri, projection, selection, selectionArgs, sortOrder);
    	 // Both branches act alike: whether the typed text is empty or not, a result with no rows
    	 // is replaced. selectionArgs must hold at least one element.
    	 if (selectionArgs[0].equals("")) {
    		 if (cursor.getCount()<=0) {
    			 MatrixCursor matrixCursor= new MatrixCursor(COLUMNS);
    			 // The provider's cursor is closed before being dropped so its resources are
    			 // released.
    			 cursor.close();
    			 cursor= matrixCursor;
    			 matrixCursor.addRow(columnValuesOfWord(0,"\u6ca1\u6709\u641c\u7d22\u8bb0\u5f55",""));
			}
		}else if (cursor.getCount()<=0) {
			MatrixCursor matrixCursor= new MatrixCursor(COLUMNS);
			cursor.close();
			cursor= matrixCursor;
			matrixCursor.addRow(columnValuesOfWord(0,"\u6ca1\u6709\u641c\u7d22\u8bb0\u5f55",""));
		}
         
    	 return cursor;
    }
    private Object[] columnValuesOfWord(Integer id,String word, String definition) {
        // Assumed these columns:
        // { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
        // SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA };
        Object[] row = new Object[4];
        row[0] = id;
        row[1] = word;
        row[2] = definition;
        // The word is repeated as intent data, so picking the row passes the same text on as the
        // intent's data.
        row[3] = word;
        return row;
}

    
}
