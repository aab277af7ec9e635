/*
 * Builds a vertical list of tappable rows inside a child LinearLayout from a list of HashMaps,
 * picking one of two row layouts by a type value shared by all instances. The constructor works
 * out a text width from the display and prebuilds layout parameter objects, which addItem then
 * reuses for every row. setType must be called before addItem to change the layout. Each row is a
 * RelativeLayout with a text block on the left and an arrow on the right, and taps and long
 * presses go to the two listener fields.
 */
package com.taldario.framework.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;
import java.util.List;

public class MuliItemList extends LinearLayout{
	OnMuliItemClickListener listener;
	
	OnMuliItemLongClickListener longClickListener;
	
	LinearLayout linearLayout;
	
	public LayoutParams mLayoutParams1;
	
	public RelativeLayout.LayoutParams mTemp,mTemp2,mTemp3,mTemp4;
	
	public LayoutParams mLayoutParams2,mLayoutParams3,mLayoutParams4,mLayoutParams5;
	
	int width = 240;
	
	/**
	 * Static, so setType on any instance changes the layout of every instance's later addItem
	 * calls; 1 selects the start/end layout, any other value the icon-and-name layout.
	 */
	private static int MUTYPE = 1; 
	
	static final int HORIZONTAL =   1;

	static final int VERTICAL =     0;

	int orientation = HORIZONTAL;
	
	int itemNumber = 2;
	
	Context context;

	public MuliItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(DdUtil.display != null){
			// For example, a 480-pixel-wide display gives 360; this must be set before
			// buildLayout, which copies it into mLayoutParams2.
			width = DdUtil.display.getWidth()-120;
		}else{
			width = 260;
		}
		
		this.context = context;
		buildLayout();
	}
	/**
	 * 设置muliItem监听
	 * @param listener
	 */
	public void setOnMuliItemClick(OnMuliItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * 设置muliItem长按监听
	 * @param listener
	 */
	public void setOnMuliItemLongClickListener(OnMuliItemLongClickListener listener){
		this.longClickListener = listener;
	}
	
	/** 
	 * 清除linearLayout中的控件 
	 */ 
	public void clear(){
		linearLayout.removeAllViews();
	}
	
	/**
	 * 创建界面布局
	 */
	private void buildLayout(){
		linearLayout = new LinearLayout(context);
		// Each parameter object is created once and shared by many views in addItem, so changing
		// one affects every view that holds it.
		mLayoutParams4 =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams4.topMargin = 5;
		mLayoutParams4.leftMargin = 10;
		mLayoutParams4.bottomMargin = 10;
		mLayoutParams4.rightMargin = 5;
		
		mLayoutParams5 =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams5.topMargin = 5;
		mLayoutParams5.leftMargin = 10;
		mLayoutParams5.bottomMargin = 10;
		mLayoutParams5.rightMargin = 5;
		mLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams1.topMargin = 10;
		mLayoutParams1.leftMargin = 10;
		mLayoutParams1.bottomMargin = 10;
		mLayoutParams1.rightMargin = 10;
		
		mLayoutParams3 =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams3.topMargin = 10;
		mLayoutParams3.leftMargin = 10;
		mLayoutParams3.bottomMargin = 10;
		mLayoutParams3.rightMargin = 10;
		mLayoutParams3.gravity = Gravity.CENTER_VERTICAL;
		
		linearLayout.setLayoutParams(mLayoutParams1);
		mLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The explicit width overrides FILL_PARENT, fixing text blocks to the width computed in
		// the constructor.
		mLayoutParams2.width = width;
		mLayoutParams2.topMargin = 5;
		mLayoutParams2.leftMargin = 10;
		mLayoutParams2.bottomMargin = 5;
		
		mTemp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTemp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		mTemp.leftMargin = 10;
		mTemp.topMargin = 10;
		mTemp.bottomMargin = 10;
		
		mTemp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mTemp2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		mTemp2.leftMargin = 10;
		mTemp2.topMargin = 10;
		mTemp2.bottomMargin = 10;
		
		mTemp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTemp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		mTemp3.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		mTemp3.rightMargin = 20;
		mTemp3.topMargin = 10;
		mTemp3.bottomMargin = 10;
		
		mTemp4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		linearLayout.setLayoutParams(DdUtil.FFlayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setType(int type){
		MuliItemList.MUTYPE = type;
	}
	
	/**
	 * 添加muliItem项
	 * @param list
	 */
	public void addItem(List list){
		try {
			itemNumber = list.size();
			for(int i = 0; i<itemNumber; i++){
				try{ 
					// Each element must be a HashMap; any other type throws a ClassCastException
					// that the inner catch prints, skipping only that element.
					HashMap map = (HashMap) list.get(i);
					/******************************************
					 * 设置界面元素
					 ******************************************/
					ImageView iv_icon = new ImageView(context);
					String str = "";
					String str1 = "";
					// Type 1 shows "text1" and "text2" on two lines with start and end labels; a
					// missing key leaves that line blank.
					if(MUTYPE == 1){
						if(map.get("text1") == null) {
							str = "";
						}else{
							str = "起点: " + map.get("text1").toString();
						}
						
						if(map.get("text2") == null)
							str1 = "";
						else
							str1 = "终点: " + map.get("text2").toString();
					}else{
						if(map.get("lineName") == null) {
							str = "";
						}else{
							str = map.get("lineName").toString();
						}
						
						if((map.get("icon")) == null)
							str1 = "";
						else
							str1 = map.get("icon").toString();
						// The "icon" value must be the decimal text of a drawable resource id;
						// when it is missing, str1 is empty, the parse throws, and the inner catch
						// skips the whole row.
						iv_icon.setBackgroundResource(Integer.valueOf(str1));
						iv_icon.setLayoutParams(mLayoutParams3);
					}
					
					
					TextView textView2 = new TextView(context);
					textView2.setTextColor(Color.BLACK);
					if(MUTYPE == 1){
						textView2.setTextSize(14);
						textView2.setLayoutParams(mLayoutParams4);
						}else{
						// Names longer than 18 characters are cut to 16 plus an ellipsis, so a
						// 20-character name shows as 19 characters.
						if(str.length()>18){
							str = str.substring(0, 16)+"...";
						}
						textView2.setMaxLines(16);
						textView2.setTextSize(16);
						textView2.setLayoutParams(mLayoutParams2);
					}
					// getLayoutParams returns the shared field object set just above, so this
					// margin of 26 is written into mLayoutParams4 or mLayoutParams2 and reaches
					// every view using it.
					LayoutParams temp = (LayoutParams) textView2.getLayoutParams();
					temp.rightMargin = 26;
					textView2.setLayoutParams(temp);
					textView2.setText(str);
					
					TextView textView3 = new TextView(context);
					textView3.setTextColor(Color.BLACK);
					
					//自定义箭头
					ImageView ImageButton = new ImageView(context);
					ImageButton.setBackgroundResource(R.drawable.arrow);
					
					ImageView iv = new ImageView(context);
					iv.setLayoutParams(mLayoutParams3);
					iv.setBackgroundResource(R.drawable.arrow_bus);
					
					ImageView ivLine = new ImageView(context);
					ivLine.setBackgroundResource(R.drawable.privilege_line);

					LinearLayout ll = new LinearLayout(context);
					ll.setLayoutParams(mLayoutParams2);
					// Type 1 stacks both text lines vertically; otherwise the icon sits left of
					// the name and textView3 is not added to the row.
					if(MUTYPE == 1){
						textView3.setTextSize(14);
						textView3.setText(str1);
						ll.setOrientation(LinearLayout.VERTICAL);
						textView3.setLayoutParams(mLayoutParams4);
						ll.addView(textView2);
						ll.addView(textView3);
				 	}else{
						textView3.setTextSize(16);
						textView3.setLayoutParams(mLayoutParams2);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.addView(iv_icon);
						ll.addView(textView2);
					}
					LayoutParams temp1 = (LayoutParams) textView3.getLayoutParams();
					temp1.rightMargin = 26;
					textView3.setLayoutParams(temp1);
					RelativeLayout row = new RelativeLayout(context);
					row.setLayoutParams(mTemp4);
					row.addView(ll,mTemp2);
					row.addView(ImageButton,mTemp3);
					// This index tag is replaced further down by the "rmap" value, so the tag a
					// listener sees is that value or an empty string.
					row.setTag(Integer.valueOf(i));
					row.setBackgroundResource(R.drawable.mulilitem_bg);
					
					//单击
					row.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							RelativeLayout rl = (RelativeLayout)v;
							// The position passed is -1 for every row, so the listener must read
							// the row's tag; the click listener must be set before a row is
							// tapped.
							listener.onMuliItemClick(rl, -1);
						}
					});
					//长按监听
					row.setOnLongClickListener(new OnLongClickListener(){
						public boolean onLongClick(View v) {
							if(longClickListener != null){
								RelativeLayout rl = (RelativeLayout)v;
								longClickListener.onMuliItemLongClick(rl);
							}
							// Returning true consumes the long press even with no listener set, so
							// no click follows it.
							return true;
						}
					});
					row.setTag(map.get("rmap")==null?"":map.get("rmap"));
					linearLayout.addView(row);
					linearLayout.setGravity(Gravity.FILL_VERTICAL);
					// A divider goes only between rows, so n rows get n-1 dividers.
					if(i != (itemNumber-1))
						linearLayout.addView(ivLine);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			addView(linearLayout);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 定义一个muli_item长按接口用于长按处理
	public interface OnMuliItemLongClickListener{
		/**
		 * Receives the long-pressed row, whose tag holds the item's "rmap" value or an empty
		 * string.
		 */
		void onMuliItemLongClick(RelativeLayout view);
	}
}
