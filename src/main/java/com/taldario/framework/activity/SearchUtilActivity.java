/*
 * Shows the saved search history for the search type passed in the "stype" extra, and returns a
 * query to the caller. The list is loaded by dbSearch: first unfiltered, then again on each
 * non-empty edit of the text field. When the list is non-empty, dbSearch adds a clear-all row
 * marked by id "-1". Tapping a history row fills the field and presses the search button. That
 * button stores the query under the same type, returns it with result code 99 and finishes.
 * Long-pressing a row deletes that one record, and tapping the marker row deletes all records of
 * the type.
 */
package com.taldario.framework.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DBService;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUtilActivity extends TaldarioActivity {

	private Button but_head_search;
	private ListView mList;
	private EditText mEdit;
	/**
	 * Shared by the row listeners and ListAdapter.getView, which read this field rather than a
	 * captured copy, so they always see the list from the latest dbSearch call.
	 */
	private ArrayList<Map<String, String>> list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.g_head_search);

		DdUtil.initUsuTitleBar(this, "搜索");
		// The same type keys history reads, writes and clear-all, so every operation stays within
		// one category.
		final String type = this.getIntent().getStringExtra("stype");
		mList = (ListView) findViewById(R.id.headSearch_list);
		mEdit = (EditText) findViewById(R.id.edit_head_search);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field does not reload, so the last filtered list stays on screen.
				if (!"".equals(s.toString())) {
					dbSearch(type, s.toString());
				}
			}
		});
		but_head_search = (Button) findViewById(R.id.but_head_search);
		but_head_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The trimmed text is saved to history before the result is set, so the caller's
				// query and the stored entry are the same string.
				String stext = mEdit.getText().toString().trim();
				DBService
						.getInstance(SearchUtilActivity.this.mthis)
						.setSearchHistory(type, stext);
				Intent intent = new Intent();
				intent.putExtra("stext", stext);
				SearchUtilActivity.this.setResult(99, intent);
				ClassIndex.getIndex(DdUtil
						.getClassName(SearchUtilActivity.this.mthis));
				finish();
			}
		});

		// A null key loads the history without a filter.
		dbSearch(type, null);
	}

	private void dbSearch(final String type, String key) {
		// Each call replaces the list and builds a new adapter for it, and the row listeners are
		// registered again.
		list = DBService.getInstance(mthis).getSearchHistory(type, key);
		if (list != null) {

			// The marker row is added only when there is at least one real entry, so an empty
			// history shows no clear-all row.
			if (list.size() > 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "-1");
				map.put("str", "");
				list.add(map);
			}

			final ListAdapter mAdapter = new ListAdapter(this, list,
					R.layout.g_search_item, new String[] { "str" },
					new int[] { R.id.search_item_tv1 });
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// The row position is reduced by one before indexing the list, and the marker
					// row (id "-1") is excluded from single deletes.
					String id_ = list.get(position - 1).get("id");
					if (!"-1".equals(id_)) {
						new AlertDialog.Builder(mthis)
								.setMessage("确定要清除这条搜索记录吗？")
								.setTitle("友情提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String id = list
														.get(position - 1)
														.get("id").toString();
												DBService.getInstance(mthis)
														.delSearchHistory(id);
												// Only the tapped entry is removed, so the marker
												// row stays even when it is the last row left.
												list.remove(position - 1);
												mList.setAdapter(mAdapter);
												mAdapter.notifyDataSetChanged();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
					return false;
				}
			});

			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {

					// The marker row asks to clear everything, and any other row runs its text as
					// a new search.
					String id_ = list.get(position - 1).get("id");
					if ("-1".equals(id_)) {
						new AlertDialog.Builder(mthis)
								.setMessage("确定要清除搜索记录吗？")
								.setTitle("友情提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												DBService.getInstance(mthis)
														.delAllSearchHistory(
																type);
												// Clearing also drops the marker row, leaving an
												// empty list.
												list.clear();
												mList.setAdapter(mAdapter);
												mAdapter.notifyDataSetChanged();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						String str = (list.get(position - 1).get("str"))
								.toString();
						// Rows with empty text are ignored, and performClick reuses the button's
						// save-and-return path.
						if (str.length() > 0) {
							mEdit.setText(str);
							but_head_search.performClick();
						}
					}

				}
			});

		}
	}

	/**
	 * Adds alternating row colours and a different look for the clear-all marker row to the
	 * standard key-to-view binding.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even positions get gray and odd positions get white, so rows 0, 1, 2 show gray,
			// white, gray.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);

			}
			// Reads the outer list, which is the same object the adapter was built from, so
			// indexes match the adapter's data.
			String s = list.get(position).get("str");
			String id = list.get(position).get("id");
			ImageView g_item_arrow = ((ImageView) view
					.findViewById(R.id.g_item_arrow));
			TextView clear_history = ((TextView) view
					.findViewById(R.id.clear_history));
			// The marker row hides the arrow, shows the clear-history label and is always gray,
			// whatever its position.
			if ("-1".equals(id)) {
				g_item_arrow.setVisibility(View.GONE);
				clear_history.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.color.gray_back);
			} else {
				g_item_arrow.setVisibility(View.VISIBLE);
				clear_history.setVisibility(View.GONE);

			}
			return view;
		}

	}
}
