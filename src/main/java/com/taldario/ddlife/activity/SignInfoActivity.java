/*
 * Collects a participant's name, mobile number and address after an activity action and submits
 * them to the server. onCreate picks a headline from the "activity" extra and requests the user's
 * saved address details. When that reply arrives, the fields are prefilled and only then is the
 * submit button wired up. Submission validates the three fields and sends them as query parameters
 * through getJson. OnGetJson reads the reply and closes the screen with result code 101 on
 * success.
 */
package com.taldario.ddlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class SignInfoActivity extends TaldarioActivity {

	EditText etName, etTel, etAddress;
	Button btnOk;
	TextView tvtitle;
	int actid;
	String activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.signinfo);
		// A missing "actid" extra yields 0. A missing "activity" extra leaves the field null,
		// which selects the generic headline below.
		activity = getIntent().getStringExtra("activity");
		actid = getIntent().getIntExtra("actid", 0);
		DdUtil.setTitle(mthis, "活动", null);
		etName = (EditText) findViewById(R.id.etName);
		etTel = (EditText) findViewById(R.id.ettel);
		etAddress = (EditText) findViewById(R.id.etaddress);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		if ("signup".equals(activity))
			tvtitle.setText("成功签到\\(^o^)/");
		else if ("post".equals(activity))
			tvtitle.setText("成功发布话题\\(^o^)/");
		else if ("snapshot".equals(activity))
			tvtitle.setText("成功发布街拍\\(^o^)/");
		else
			tvtitle.setText("成功提交\\(^o^)/");

		DdUtil.getjson(UrlUtil.getServiceUrl(mthis,
				R.string.get_user_activity_address)
				+ "?userid=" + DdUtil.getUserId(mthis), mthis, 1,
				new ICommonAsyCallBack() {

					@Override
					public void OnGetJson(String jsonbk,
							CommonBeanResult rs) {
						// initAllControls runs only inside this branch, so the OK button gets its
						// listener only once the prefill request returns a non-null result; each
						// field is filled only if its key is present in the info map.
						if (rs != null) {
							if (rs.getInfoMap().get("realname") != null)
								etName.setText(rs.getInfoMap().get("realname")
										.toString());
							if (rs.getInfoMap().get("mobile") != null)
								etTel.setText(rs.getInfoMap().get("mobile")
										.toString());
							if (rs.getInfoMap().get("address") != null)
								etAddress.setText(rs.getInfoMap().get("address")
										.toString());
							initAllControls();
						}
					}
				});
	}

	private void initAllControls() {
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failing one shows a dialog: empty
				// name, mobile or address, then mobile format. Input made only of whitespace
				// counts as empty because it is trimmed first.
				if (etName.getText() == null
						|| etName.getText().toString().trim().length() == 0) {
					DdUtil.systemDialog(mthis, "姓名不能为空");
				} else if (etTel.getText() == null
						|| etTel.getText().toString().trim().length() == 0) {
					DdUtil.systemDialog(mthis, "手机不能为空");
				} else if (etAddress.getText() == null
						|| etAddress.getText().toString().trim().length() == 0) {
					DdUtil.systemDialog(mthis, "地址不能为空");
				} else if (!DdUtil.checkPhoneNum(etTel.getText().toString())) {
					DdUtil.systemDialog(mthis, "手机号格式不正确");
				} else {
					// Only the three user-entered values are URI-encoded; userid, actid and the
					// activity tag are appended as they are.
					getJson(UrlUtil.getServiceUrl(mthis,
							R.string.post_activity_userinfo)
							+ "?userid="
							+ DdUtil.getUserId(mthis)
							+ "&aid="
							+ actid
							+ "&activity="
							+ activity
							+ "&username="
							+ Uri.encode(etName.getText().toString())
							+ "&mobile="
							+ Uri.encode(etTel.getText().toString())
							+ "&address="
							+ Uri.encode(etAddress.getText().toString()), true);
				}
			}
		});
	}

	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(
				json,
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		// Success requires the reply's info map to hold "result" whose string form is exactly "1";
		// any other value, a missing key or an unparsed reply falls through to the failure tip.
		if (rs != null && rs.getInfoMap().get("result") != null
				&& "1".equals(rs.getInfoMap().get("result").toString())) {
			DdUtil.systemDialog(mthis, "提交成功咯!", "您已成功参加活动!",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClassIndex.getIndex(DdUtil.getClassName(mthis));
							// The calling screen receives code 101 together with action=finish in
							// its onActivityResult, and only after the user taps the dialog
							// button.
							Intent it = new Intent();
							it.putExtra("action", "finish");
							// 返回结果码101
							SignInfoActivity.this.setResult(101, it);
							finish();
						}
					});
		} else {
			DdUtil.showTip(mthis, "提交失败!");
		}
		// Base-class handling runs after either outcome.
		super.OnGetJson();
	}

}
