/*
 * Shows a list inside a Dialog styled with R.style.dialog, either flat text rows or a tree, and
 * forwards item taps to an optional callback. Both methods inflate the same g_dialog_list layout
 * and show the dialog before binding the adapter. Each passes the caller an index one less than
 * the tapped row.
 */
package com.taldario.framework.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.compatible.R;
import com.taldario.framework.adapter.TreeAdapter;
import com.taldario.framework.adapter.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogView {

    public interface ISimpleCallBack {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Each map in dlist supplies only its "text" value to the row's text view. The dialog is not
     * dismissed here and the callback gets no handle to it, so it stays open after a tap.
     */
    public static void simpleList(Activity mthis, ArrayList<HashMap<String, String>> dlist, final ISimpleCallBack iSCallBack) {
        View dialogView = LayoutInflater.from(mthis).inflate(R.layout.g_dialog_list, null);
        Dialog dialog = new Dialog(mthis, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        ListView list = (ListView) dialogView.findViewById(R.id.dialog_list);
        SimpleAdapter mAdapter = new SimpleAdapter(mthis, dlist, R.layout.g_dialog_item, new String[]{"text"}, new int[]{R.id.dialog_item_tv});
        list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (iSCallBack != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes an index one less than the ListView row, so a tap on the first row
                    // reports -1.
                    iSCallBack.onItemClick(parent, view, position - 1, id);
                }
            });
        }
    }

    public interface ITreeCallBack {
        public void onItemClick(TreeNode node, Dialog dialog);
    }

    /**
     * level sets how deep TreeAdapter expands the tree at first; the same drawable serves as both
     * expanded and collapsed icon.
     */
    public static void treeList(Activity mthis, TreeNode node, int level, final ITreeCallBack iTCallBack) {
        View dialogView = LayoutInflater.from(mthis).inflate(R.layout.g_dialog_list, null);
        final Dialog dialog = new Dialog(mthis, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        ListView list = (ListView) dialogView.findViewById(R.id.dialog_list);
        TreeAdapter tAdapter = new TreeAdapter(mthis, node);
        tAdapter.setExpandLevel(level);
        tAdapter.setExpandedCollapsedIcon(R.drawable.pstorting, R.drawable.pstorting);
        list.setAdapter(tAdapter);
        tAdapter.notifyDataSetChanged();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (iTCallBack != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fetches the node at position - 1, one before the tapped row, and hands over
                    // the dialog so the callback can close it.
                    TreeNode nodes = (TreeNode) ((Adapter) parent.getAdapter()).getItem(position - 1);
                    iTCallBack.onItemClick(nodes, dialog);
                }
            });
        }
    }
}
