/*
 * A feedback screen for sending a free-text correction for the current city to the server.
 * onCreate wires three pieces to the input field: a newline filter, a live character counter, and
 * the title bar's publish button, which builds a GET URL and calls getJson. The base activity's
 * OnGetJson and OnGetJsonError callbacks then finish the screen on success or show a failure
 * dialog. The url field must be set in onCreate before any publish click, because the click
 * handler appends its query to it.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class CheckErrorActivity extends TaldarioActivity{
	Context context;
	EditText etCin;
	TextView tvfix;
	String url;
	String inputText;
	String dd;

	int getYourPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkerror);
		context = this;
		
		etCin = (EditText)findViewById(R.id.etError);
		tvfix = (TextView)findViewById(R.id.wordnum);

		// inputText is still null here, so the filter is built with a null second argument.
		etCin.setFilters(new InputFilter[] { new EditTextEnterFilter(mthis,inputText) });
		etCin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			} 
			
			// This runs after every edit. It passes 140, the field and the counter view to
			// DdUtil.checkWordNum, and whatever string that returns becomes the counter text.
			@Override
			public void afterTextChanged(Editable arg0) {
				tvfix.setText(DdUtil.checkWordNum(mthis,etCin,arg0,140,tvfix));
				
			}
		});
		
		url = UrlUtil.getServiceUrl(mthis, R.string.checkerror);
		
		DdUtil.setTitle(mthis,"我要纠错","发表", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty field sends no request. It shows the failure tip and disables the
				// publish button for five seconds, so repeated taps are ignored in that window.
				if (etCin.length() == 0) {
					DdUtil.showTip(context,"发布失败，请稍候重试！");
					findViewById(R.id.g_head_top_but).setEnabled(false);
					new Thread(){
						@Override
						public void run(){
							try {
								Thread.sleep(5000);
								// The button can only be re-enabled on the UI thread, so the
								// sleeping worker thread posts the change back with runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										findViewById(R.id.g_head_top_but).setEnabled(true);
									}
								});
							} catch (InterruptedException e) {
							}
						}
					}.start();
				} else {
					String mapid = DdUtil.getLocationCityId(context);
					// Only the typed content is URI-encoded; the city id and user id are inserted
					// raw.
					String corCon = android.net.Uri.encode(etCin.getText().toString());
					String phone = "&userId=" +DdUtil.getUserId(mthis);
					// The phone variable already starts with "&userId=", so the query ends as
					// "...&email=&phone=&userId=<id>". Email and phone are sent empty, and the
					// user id travels as its own parameter.
					String requestUrl = url + "?g_mapid="+mapid+"&corCont="+corCon+"&email="+""+"&phone="+phone;
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
					getJson(requestUrl,true);
				}
			}
		}); 
		super.onCreate(savedInstanceState);
	}
	
	// Drops newline input, keeps everything else.
	public class EditTextEnterFilter implements InputFilter {  
		  
        private Context context;  
  
        public EditTextEnterFilter(Context context,String inputText) {  
        this.context = context;  
        }  
  
        /**
         * Only an insertion that is exactly "\n" is blocked, by returning the replaced span of
         * dest unchanged. Any other source, including pasted text that contains newlines, is
         * returned as src converted to a String. For example, typing "a" yields "a", while
         * pressing Enter yields the original dest text from dstart to dend.
         */
        @Override  
        public CharSequence filter(CharSequence src, int start, int end,  
                Spanned dest, int dstart, int dend) {  
            dest.length();
            boolean index = "\n".equals(src.toString());
            return !index ? dest.subSequence(dstart, dstart) + src.toString()
					: dest.subSequence(dstart, dend);
        }  
   }  

	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		// Success requires a parsed result whose info map has flag equal to "1". A null map gives
		// flag null, which takes the failure path.
		if (rs != null) {
			HashMap map = (HashMap) rs.getInfoMap();
			String flag = map == null ? null : String.valueOf(map.get("flag"));
			if("1".equals(flag)){
				DdUtil.showTip(context,"发布成功 感谢您的指点，我们将尽快完成信息的修正！");
				Intent it = new Intent();
				it.putExtra("action", "finish");
				// Result code 100 with extra action=finish is what the calling activity receives
				// when the correction is accepted.
				this.setResult(100, it);
				String classN = DdUtil.getClassName(mthis);
				ClassIndex.getIndex(classN);
				finish();
			}else {
				this.getErrorInfo();
			}
		} else {
			this.getErrorInfo();
		}
	}
	/**
	 * The failure dialog is shown before the base error handling runs.
	 */
	@Override
	public void OnGetJsonError() {
		this.getErrorInfo();
		super.OnGetJsonError();
	}

	private void getErrorInfo() {
		new AlertDialog.Builder(mthis).setMessage("请稍后重试").setTitle("发布失败")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int witch) {
						dialog.dismiss();
					}
				}).create().show();
		
	}
}
