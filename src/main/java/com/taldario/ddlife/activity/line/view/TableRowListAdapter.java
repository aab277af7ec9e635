/*
 * Builds a letter index of bus lines: requestData fetches, for the current city, a map from
 * letters to line names, and OnGetJson keeps, in the order of the letter26 array, the letters that
 * have names. getView draws each letter as a header above a table of name buttons, four per row.
 * Every button reports to onClick, which tracks the single selected name in selectedText and guide
 * and forwards the tap to the registered OnGuideItemClickListener. A loading dialog built in the
 * constructor covers the request, and on the first build of the first letter its first name is
 * clicked automatically.
 */
package com.taldario.ddlife.activity.line.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableRowListAdapter extends BaseAdapter implements ICommonAsyCallBack, View.OnClickListener {
    private String TAG = "TableRowListAdapter";
    /**
     * One single-entry map per letter, from the letter to its line names; getView reads only the
     * first entry of each.
     */
    private List<HashMap<String, List<String>>> mData = new ArrayList<HashMap<String, List<String>>>();
    /**
     * Views stored per position; getView builds a new view each time and overwrites the entry, and
     * notifyDataSetChanged empties it.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * The button currently treated as selected; onClick resets its style when another name is
     * chosen.
     */
    private Button guide;
    private OnGuideItemClickListener onGuideItemClickListener;
    /**
     * Cleared after the automatic first click so later rebuilds of position 0 do not click again.
     */
    private boolean firstC = true;
    /**
     * Text of the selected name; it starts empty, so the first click on any non-empty name counts
     * as a change.
     */
    private String selectedText = "";
    private Dialog mloadingDialog;
    Context context;

    public TableRowListAdapter(Context context) {
        this.context = context;
        // The dialog is created only if the loading layout inflates.
        View vLoading = LayoutInflater.from(context).inflate(R.layout.g_loading_text, null);
        if (vLoading != null) {
            mloadingDialog = new Dialog(context, R.style.dialog);
            mloadingDialog.setContentView(vLoading);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = viewCache.get(position);

        try {
            HashMap<String, List<String>> dataMap = mData.get(position);
            Iterator<Map.Entry<String, List<String>>> iterator = dataMap.entrySet().iterator();
            // Each map holds one letter, so its first entry is the whole row's data; an empty map
            // throws NoSuchElementException, caught below, and the cached view is returned
            // instead.
            Map.Entry<String, List<String>> entry = iterator.next();
            String fpinyin = entry.getKey();

            List<String> guideLetList = entry.getValue();

            view = LayoutInflater.from(context).inflate(R.layout.bus_pinyin_guidelist_item, null);
            TextView first_pinyin_tx = (TextView) view.findViewById(R.id.first_pinyin_tx);
            first_pinyin_tx.setText(fpinyin);

            int count = 0;
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.bus_pinyin_table);
            TableRow rowView = null;
            // lines are laid out four per table row
            for (String str : guideLetList) {
                // count is the next cell in the current row: 0 starts a row at cell 0, 1 to 3 fill
                // the next cell, and 4 starts a new row at cell 0 again. Six names fill names one
                // to four into the first row and five and six into the second; only filled cells
                // are made visible.
                if (count == 0) {
                    rowView = (TableRow) LayoutInflater.from(context).inflate(R.layout.bus_guide_row, null);
                    tableLayout.addView(rowView);

                    RelativeLayout child = (RelativeLayout) rowView.getChildAt(count);
                    child.setVisibility(View.VISIBLE);
                    Button guide = (Button) child.getChildAt(0);
                    guide.setOnClickListener(this);
                    guide.setText(str);

                    // Restores the highlight on rebuild: the button whose text equals selectedText
                    // is styled as selected and becomes guide again.
                    if (str.equals(selectedText)) {
                        guide.setTextColor(context.getResources().getColor(R.color.newtitlebar_color));
                        guide.setBackgroundResource(R.drawable.row_item_bg_on);
                        this.guide = guide;
                    }

                    // Only the first button of position 0 becomes guide, and only on the first
                    // build of that position.
                    if (position == 0) {
                        if (firstC) {
                            this.guide = guide;
                            guide.performClick();
                            firstC = false;
                        }
                    }

                    count++;
                } else if (count < 4) {
                    RelativeLayout child = (RelativeLayout) rowView.getChildAt(count);
                    child.setVisibility(View.VISIBLE);
                    Button guide = (Button) child.getChildAt(0);
                    guide.setOnClickListener(this);
                    guide.setText(str);

                    if (str.equals(selectedText)) {
                        guide.setTextColor(context.getResources().getColor(R.color.newtitlebar_color));
                        guide.setBackgroundResource(R.drawable.row_item_bg_on);
                        this.guide = guide;
                    }
                    count++;
                } else if (count == 4) {
                    count = 0;
                    rowView = (TableRow) LayoutInflater.from(context).inflate(R.layout.bus_guide_row, null);
                    tableLayout.addView(rowView);

                    RelativeLayout child = (RelativeLayout) rowView.getChildAt(count);
                    child.setVisibility(View.VISIBLE);
                    Button guide = (Button) child.getChildAt(0);
                    guide.setOnClickListener(this);
                    guide.setText(str);

                    if (str.equals(selectedText)) {
                        guide.setTextColor(context.getResources().getColor(R.color.newtitlebar_color));
                        guide.setBackgroundResource(R.drawable.row_item_bg_on);
                        this.guide = guide;
                    }
                    count++;
                }
            }
            ViewOptimizeUtil.optimizeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewCache.put(position, view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        viewCache.clear();
        super.notifyDataSetChanged();
    }

    /**
     * The dialog is shown before the task runs and dismissed in OnGetJson once the request
     * completes.
     */
    public void requestData() {
        // The city id is appended as g_mapid without encoding.
        String cityId = DdUtil.getCurrentCityId(context);
        String url = "http://api.busguide.example/rest/bus/v1/getBusPinyin.do?g_mapid=" + cityId;
        Log.w(TAG, "请求:" + url);
        // This adapter is passed as the callback, so the reply is handled in OnGetJson, which
        // closes the dialog shown here.
        DdUtil.DdutilAsyncTask asyncTask = new DdUtil.DdutilAsyncTask(url, false, this, context);
        mloadingDialog.show();
        asyncTask.execute();
    }

    @Override
    public void OnGetJson(String jsonbk, CommonBeanResult rs) {
        try {
            if (rs != null) {
                mData.clear();
                HashMap infoMap = (HashMap) rs.getInfoMap();
                String[] letters = context.getResources().getStringArray(R.array.letter26);
                // A letter missing from infoMap gets no row, so positions follow the letter26
                // order without gaps.
                for (String let : letters) {
                    List<String> strs = (List<String>) infoMap.get(let);
                    if (strs != null) {
                        HashMap<String, List<String>> dataMap = new HashMap<String, List<String>>();
                        dataMap.put(let, strs);
                        mData.add(dataMap);
                    }
                }
                // Clearing the view cache through notifyDataSetChanged makes every letter's table
                // be rebuilt from the new data.
                this.notifyDataSetChanged();
                mloadingDialog.dismiss();
                Log.w(TAG, "响应：" + jsonbk);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, even after the return above: a null rs leaves mData unchanged,
            // and an exception is only logged, but the dialog is dismissed in both cases.
            mloadingDialog.dismiss();
        }
    }


    /**
     * Clicks whatever button guide holds, not necessarily the first; nothing happens when guide is
     * null, and onClick ignores the click when that button's text already equals selectedText.
     */
    public void performClickFirstItem() {
        if (guide != null) {
            guide.performClick();
        }
    }

    public void setOnGuideItemClickListener(OnGuideItemClickListener onGuideItemClickListener) {
        this.onGuideItemClickListener = onGuideItemClickListener;
    }

    @Override
    public void onClick(View v) {
        final Button nowSelect = (Button) v;
        // Text is compared, not buttons, so tapping the already selected name does not call the
        // listener again.
        if (!selectedText.equals(nowSelect.getText().toString())) {
            if ((null != guide)) {
                // Only the previously selected button is reset to the unselected style here.
                guide.setTextColor(context.getResources().getColor(R.color.black));
                guide.setBackgroundResource(R.drawable.row_item_bg);
                guide.postInvalidate();
                Log.w(TAG, "guide不是空!");
            }
            guide = nowSelect;
            selectedText = guide.getText().toString();
            if (null != onGuideItemClickListener) {
                onGuideItemClickListener.onGuideItemClick(v);
            }
        }
    }

    public interface OnGuideItemClickListener {
        void onGuideItemClick(View guideBTN);
    }
}
