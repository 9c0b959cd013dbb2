/*
 * Signature editing screen. It loads the stored user signature into an edit box and keeps a
 * "length/maximum" counter updated as the user types. On confirm, it saves the text through
 * CommonConfig and returns RESULT_OK. The return button finishes without saving and without
 * setting a result.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;

/*
 * Activity to manually alter the signature information of the user client.
 */
public class ActivityInputSign extends Activity {

	private Button btnRet = null;
	private Button btnSend = null;
	private TextView tvCount = null;
	private TextView tvTitle = null;
	private EditText etInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_self_sign);

		try {

			// initViews must run before addListeners, because the listeners are attached to the
			// views it looks up.
			initViews();

			addListeners();

		} catch (Exception e) {
			LogUtility.i("ActivityInputSign", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppManager.getAppManager().finishActivity(this);
	}

	private void initViews() {
		btnRet = (Button) findViewById(R.id.sign_title_return);
		btnSend = (Button) findViewById(R.id.sign_title_confirm);
		tvTitle = (TextView) findViewById(R.id.sign_title_text);
		etInfo = (EditText) findViewById(R.id.sign_edit_text);
		tvCount = (TextView) findViewById(R.id.sign_edit_count);

		tvTitle.setText(getResources().getString(R.string.string_static_sign));
		btnSend.setText(getResources().getString(R.string.btn_OK));
		// MAXLENGTH_SIGN (30) is the displayed maximum. For example, 12 typed characters show "12/30".
		tvCount.setText(CommonConfig.getUserSign().length() + "/" + ProjectDefine.MAXLENGTH_SIGN);
		// The text is set before the TextWatcher is attached, so the counter above is computed
		// directly from the stored signature rather than by the watcher.
		etInfo.setText(CommonConfig.getUserSign());
	}

	private void addListeners() {
		btnRet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etInfo.addTextChangedListener(new TextWatcher() {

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
				// The count is recomputed from the editor's whole current content after every
				// change, so pasting or deleting keeps it exact.
				tvCount.setText(s.length() + "/" + ProjectDefine.MAXLENGTH_SIGN);
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String strInput = etInfo.getText().toString();

				// Falls back to an empty string so that setUserSign always receives a non-null
				// value.
				if (strInput == null)
					strInput = "";

				CommonConfig.setUserSign(strInput);

				// The caller gets RESULT_OK only on this path; leaving through the return button
				// keeps the default result.
				setResult(RESULT_OK);

				finish();
			}
		});
	}
}
