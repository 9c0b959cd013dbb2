/*
 * Daily sign-in screen. The user answers two questions, each with a "none" or a "some" radio
 * button, and the upload button packs both answers into a SignupRequest that HTTPConnectHelper
 * sends in the background. The Handler passed with the request gets the outcome. On success,
 * showDialog reads the state, credit and text from the same request object, builds a result dialog
 * and adds any credit to the stored user total. On failure, the message text is shown as a toast.
 * The activity registers with AppManager on create and is removed from it on destroy.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.SignupRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;

public class ActivityDailySign extends Activity {

	private Button dummyReturn = null;
	private TextView dummyTitle = null;
	private RadioButton check1_none = null;
	private RadioButton check2_none = null;
	private RadioButton check1_some = null;
	private RadioButton check2_some = null;
	private Button dummyMore = null;
	private Button dummyUpload = null;
	
	/**
	 * A new request is made on each upload click and kept in this field, so showDialog, which runs
	 * later from the network handler, reads the same object that was sent.
	 */
	private SignupRequest sur = null;
	
	/**
	 * 0 means the question's "none" radio is checked and 1 means its "some" radio is checked;
	 * these are the values passed to SignupRequest.
	 */
	private int firstAnswer = 0,secondAnswer = 0;
	
	/**
	 * Kept in a field so the OK and share listeners can dismiss the dialog that showDialog built.
	 */
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		// This call must come before setContentView, because a window feature has to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_dayly_sign);

		// Any exception while wiring the views is only logged, so the screen can end up partly
		// wired, and "Create Success" is still logged.
		try {

			dummyReturn = (Button) findViewById(R.id.title_return);
			dummyMore = (Button) findViewById(R.id.title_more);
			dummyTitle = (TextView) findViewById(R.id.title_text);
			dummyUpload = (Button) findViewById(R.id.button_upload);
			check1_none = (RadioButton) findViewById(R.id.rb_first_no);
			check1_some = (RadioButton) findViewById(R.id.rb_first_little);
			check2_none = (RadioButton) findViewById(R.id.rb_second_no);
			check2_some = (RadioButton) findViewById(R.id.rb_second_little);
			

			String fragmentitle = getResources().getString(
					R.string.self_info_name);
			dummyTitle.setText(fragmentitle);
			
			// The defaults are set before the listeners are attached, so no callback fires for
			// them. That is why firstAnswer and secondAnswer are initialised to 0.
			check1_none.setChecked(true);
			check2_none.setChecked(true);
			
			// Each listener acts only when its own button becomes checked. The unchecked callback
			// from the other button in the pair is ignored, so each field holds the last choice
			// made.
			check1_none.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						firstAnswer = 0;
				}
			});
			
			check2_none.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						secondAnswer = 0;					
				}
			});
			
			check1_some.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						firstAnswer = 1;					
				}
			});
			
			check2_some.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked)
						secondAnswer = 1;					
				}
			});

			dummyReturn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					/*
					 * Return by click "return" 
					 */
					ActivityDailySign.this.setResult(RESULT_CANCELED);
					ActivityDailySign.this.finish();
				}
			});
			
			dummyMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					/*
					 * Jump into the web page
					 */
					Intent intent = new Intent(
							CommonConfig.getGlobleContext(),
							ActivityWebPage.class);
					// Passes false under the "showmore" key. This activity has no onActivityResult
					// override, so the result for request code 0 is ignored.
					intent.putExtra("showmore", false);
					ActivityDailySign.this
							.startActivityForResult(intent, 0);
				}
			});
			
			dummyUpload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					/*
					 * Upload client's answers of the questions
					 */
					sur = new SignupRequest(firstAnswer, secondAnswer);

					// The Handler is created inside a click callback, so it is bound to the UI
					// thread, and the toast and dialog it produces run there. Only
					// NETWORK_RESULT_SUCCESS and NETWORK_RESULT_FAILED are acted on; any other
					// message code is ignored.
					HTTPConnectHelper.getInstance().doSomethingBackground(
							sur,
							HTTPConnectHelper.REQUEST_TYPE_SIGN,
							new Handler() {

								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									
									switch (msg.what) {
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										showDialog();
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										// On failure, msg.obj carries the alert text, and its
										// toString is shown in a short toast.
										String strAlert = msg.obj.toString();
										Toast.makeText(ActivityDailySign.this,
												strAlert, Toast.LENGTH_SHORT)
												.show();
										break;
									default:
										break;
									}
								}
							});
					
				}
			});

		} catch (Exception e) {
			LogUtility.i("ActivityDailySign", e.getMessage());
		}

		LogUtility.i("ActivityDailySign", "Create Success");
	}

	private void showDialog() {

		// This stays 0 for states 1 and 3 and for any unknown state, so the credit update below
		// leaves the total unchanged in those cases.
		int creditAdd = 0;

		// The dialog is attached to whichever activity AppManager reports as current, using the
		// signDialog style.
		dialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.signDialog);

		/*
		 * Build the inside views of the dialog
		 */
		View inside = LayoutInflater.from(CommonConfig.getGlobleContext())
				.inflate(R.layout.alert_credit, null);

		ImageView iv = (ImageView) inside.findViewById(R.id.sign_pic);
		TextView tvScore = (TextView) inside.findViewById(R.id.sign_score);
		TextView tvText = (TextView) inside.findViewById(R.id.sign_text);
		Button btnOk = (Button) inside.findViewById(R.id.button_ok);
		Button btnShare = (Button) inside.findViewById(R.id.button_share);

		// States 0 and 2 both grant credit. State 2 also shows the picture, the score view and the
		// share button, with white text; state 0 shows only the server text, in orange. States 1
		// and 3 show fixed messages in black.
		switch (sur.getState()) {
		case 0:// credit added, show the text the server responded
				creditAdd = sur.getCreditAdd();
				
				iv.setVisibility(View.GONE);
				tvScore.setVisibility(View.GONE);

				tvText.setText(sur.getText());
				tvText.setTextColor(getResources().getColor(R.color.orange));
				
				btnShare.setVisibility(View.GONE);
				break;
		case 1:// server response that the client is signed today
			iv.setVisibility(View.GONE);
			tvScore.setVisibility(View.GONE);

			tvText.setText("今日已经签到，请明天再来吧");
			tvText.setTextColor(getResources().getColor(R.color.black));
			
			btnShare.setVisibility(View.GONE);
			break;
		case 2:// credit added, show picture, score and share button
				creditAdd = sur.getCreditAdd();
				
				iv.setVisibility(View.VISIBLE);
				tvScore.setVisibility(View.VISIBLE);

				tvText.setText(sur.getText());
				tvText.setTextColor(getResources().getColor(R.color.white));
				
				btnShare.setVisibility(View.VISIBLE);
				break;
		case 3:// fail to signup, show error text
			iv.setVisibility(View.GONE);
			tvScore.setVisibility(View.GONE);

			tvText.setText("签到失败");
			tvText.setTextColor(getResources().getColor(R.color.black));
			
			btnShare.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Example: a stored credit of 10 and a creditAdd of 5 give 15. Observers are then notified
		// through HandleHelper so that views showing the user configuration refresh.
		CommonConfig.setUserCredit(CommonConfig.getUserCredit() + creditAdd);
		HandleHelper.getInstance().notifyUserConfigRefresh();
		
		// Both buttons only dismiss the dialog; the share button triggers nothing else here.
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		btnShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		/*
		 * set the alert dialog's style
		 */
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(inside);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes this activity from the AppManager list it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
