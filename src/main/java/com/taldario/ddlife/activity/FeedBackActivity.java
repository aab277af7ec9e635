/*
 * Collects a feedback text (at most 139 characters after trimming) and a name, and posts them to
 * the feedback service in the background. A TextWatcher keeps the word counter up to date against
 * a limit of 140 while typing. Each press of submit runs a new FeedBackAsyncTask: doInBackground
 * validates and posts and returns a status code, which onPostExecute turns into a tip or a dialog.
 * Speech recognition results return through onActivityResult, where request code 1 fills the
 * feedback field and 2 fills the name field.
 */
package com.taldario.ddlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FeedBackActivity extends TaldarioActivity 
{
	private static final int VOICE_RECOGNITION_REQUEST_CODE1 = 1;
	private static final int VOICE_RECOGNITION_REQUEST_CODE2 = 2;
	Button imageView;
	TextView top_title;
	TextView wordcount;



	private EditText mEditText1;
	private EditText mEditText2;
	

	private Activity mActivity;

	private FeedBackAsyncTask task;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);



		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText("我有意见");

		mActivity = this;

		imageView = (Button) findViewById(R.id.image1);

		mEditText1 = (EditText) findViewById(R.id.edittext1);
		mEditText1.addTextChangedListener(watcher);
		wordcount = (TextView) findViewById(R.id.wordcount);



		mEditText2 = (EditText) findViewById(R.id.edittext2);
		
		
		imageView.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{				
				 // Dials the fixed service number through DdUtil.call.
				 DdUtil.call(mthis, "4000000000"); 
			}
		});
		
		
		Button submitBtn = (Button) findViewById(R.id.image2);
		submitBtn.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{				
				
				// A new task is created on every tap because an AsyncTask instance can be executed
				// only once.
				task = new FeedBackAsyncTask();
				task.execute();		
	
			}
		});
		
		
		// 检查语音识别是否可用
		PackageManager pm = getPackageManager();
		pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		
	}

	private TextWatcher watcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
				// checkWordNum gets the field, the new text and the 140 limit, and its return
				// value becomes the counter text.
				wordcount.setText(DdUtil.checkWordNum(mthis, mEditText1, s,140,wordcount));
				
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code decides which field gets the text. The first match is used with all
		// spaces removed, e.g. "hello world" becomes "helloworld".
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE1
				&& resultCode == RESULT_OK) 
		{
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() != 0) 
			{
				String spell = matches.get(0);
				spell = spell.replaceAll(" ", "");
				mEditText1.setText(spell);
			}
			
		} 
		else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE2
				&& resultCode == RESULT_OK) 
		{
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() != 0) 
			{
				String spell = matches.get(0);
				spell = spell.replaceAll(" ", "");
				mEditText2.setText(spell);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * The type argument is passed as the request code, so it must be 1 or 2 for onActivityResult
	 * to place the result.
	 */
	private void startVoiceRecognitionActivity(int type) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "丁丁语音识别");
		startActivityForResult(intent, type);
	}

	private static String encodeParam(String value) {
		try {
			// URLEncoder turns spaces into "+", so these are rewritten to %20 and encoded newlines
			// (%0A) become %20 too, e.g. "a b\n" becomes "a%20b%20".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%0A", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so in practice this fallback is not reached.
			return value;
		}
	}



	
	public class FeedBackAsyncTask extends AsyncTask<Void, Void, Integer> 
	{
		/**
		 * Status codes returned by doInBackground: 1 success, 2 network failure, 100 empty text,
		 * 101 text too long.
		 */
		public int LENGTHISZEROEXCEPTION = 100;
		public int LENGTHTOOLONGEXCEPTION = 101;
		/**
		 * One builder is reused for each error message; only the message changes before a new
		 * dialog is created.
		 */
		private AlertDialog.Builder mBuilder =
			new AlertDialog.Builder(mActivity)
		.setPositiveButton("确定", null);

		private ProgressDialog mProgressDialog = new ProgressDialog(
				mActivity);

		public FeedBackAsyncTask() 
		{
			mProgressDialog.setMessage("正在发布....");
		}

		@Override
		protected void onPreExecute() 
		{
			mProgressDialog.show();
		}


		@Override
		protected void onPostExecute(Integer result) 
		{
			mProgressDialog.dismiss();

			// Codes other than 1, 2, 100 and 101 produce no feedback, and the progress dialog is
			// already dismissed.
			if (result == 1) 
			{
				DdUtil.showTip(mthis, "发表成功！感谢您的宝贵意见！");
				finish();
			} 
			else if (result == LENGTHISZEROEXCEPTION) 
			{
				mBuilder
				.setMessage("请填写一下意见")
				.create().show();

			} 
			else if (result == LENGTHTOOLONGEXCEPTION) 
			{
				mBuilder
				.setMessage("你的意见过长，请输入在140字以内")
				.create().show();

			} 
			else if (result == 2) 
			{
				mBuilder
				.setMessage("网络连接失败，发布失败！")
				.create().show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {

			String content = mEditText1.getText().toString().trim();
			String name = mEditText2.getText().toString().trim();
			
			int ret = 1;

			if (content.length() == 0) 
			{
				ret = LENGTHISZEROEXCEPTION;
			}
			else if (content.length() >= 140) 
			{
				ret = LENGTHTOOLONGEXCEPTION;
			}
			else 
			{
				
				StringBuilder urlstr = new StringBuilder();

				urlstr.append(UrlUtil.getServiceUrl(mthis, R.string.feedback_submit));
				urlstr.append("?content=" + encodeParam(content));
				urlstr.append("&name=" + encodeParam(name));
				

				// Replaces any space or newline left in the whole URL, including the service base
				// read from resources, with %20.
				String url = urlstr.toString().replaceAll(" ", "%20").replaceAll("\\n", "%20");
				

				try 
				{
					// The response is not inspected, so any post that returns without throwing
					// counts as success; any exception maps to code 2.
					NetUtil.getSourceByPOST(mthis,url);
				} 
				catch (Exception e) 
				{
					ret = 2;
				}

			}

			return ret;
		}

	}
}
