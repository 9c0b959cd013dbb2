/*
 * Lets the user compose a moment from text, photos picked in an album screen, an optional place
 * and a viewer permission, then publishes it. onCreate reads the entry type from the Intent,
 * chooses the two permission options and the saved choice, and wires the click handlers. The
 * album, photo viewer and location screens return through onActivityResult with request codes 1, 2
 * and 3, which update photopathlist, the thumbnail strip and topicloc. Sending puts a temporary
 * moment into TopicDataSet and finishes the screen. Handler callbacks then either post the topic
 * directly or upload the photos first, and finally replace or remove that temporary moment.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.MultiFileUploadRequest;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.struct.TopicCreateRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.PhotoUpAlbumHelper;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.TopicDataSet;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMomentEdit extends Activity {
	
	private Button ret, send;
	private LinearLayout photos;
	private EditText etTopicDesc;
	private ImageView add;
    private ArrayList<CharSequence> photopathlist;
    private DisplayImageOptions options;
    /**
     * Entry type from the "topicfrom" extra; it picks the extended permission option and is the
     * key under which the last permission is saved.
     */
    private int entancetype = 0;
    /**
     * Permission value sent with the topic and the temporary moment; it is changed only by the
     * permission dialog.
     */
    private int topicview = 0;
    /**
     * Value applied when the dialog's second row is chosen; onCreate sets it from the entry type.
     */
    private int extendtopicview = 0;
    /**
     * Place name sent with the topic; an empty string means no place was chosen.
     */
    private String topicloc = "";
    private String topicviewdefaulttitle = CommonConfig.getGlobleContext().getResources().getString(R.string.alart_view_all);
    private String topicviewdefaultdes = CommonConfig.getGlobleContext().getResources().getString(R.string.alart_view_all_desc);
    /**
     * Placeholder texts for the second dialog row; every branch of the switch in onCreate
     * overwrites them.
     */
    private String topicviewextendtitle = CommonConfig.getGlobleContext().getResources().getString(R.string.alart_view_all);
    private String topicviewextenddes = CommonConfig.getGlobleContext().getResources().getString(R.string.alart_view_all_desc);
    
    private RelativeLayout rlLocation = null;
    private Button btnLocation = null;
	private TextView tvLocation = null;
	private RelativeLayout rlViewPermit = null;
	private Button btnViewPermit = null;
	private TextView tvViewPermit = null;
	private Dialog dialog = null;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with AppManager; onDestroy removes it again.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_momentrelease);
		// A missing extra is treated as TOPIC_FROM_CITY.
		entancetype = getIntent().getIntExtra("topicfrom", ProjectDefine.TOPIC_FROM_CITY);
		// Each known entry type pairs its last saved permission with one extended option and its
		// texts; an unknown type starts at TOPIC_VIEW_ALL with TOPIC_VIEW_ALL as its second option
		// too.
		switch (entancetype) {
		case ProjectDefine.TOPIC_FROM_CITY:
			topicview = CommonConfig.getLastCityMomentPermission();
			extendtopicview = ProjectDefine.TOPIC_VIEW_STANGER;
			topicviewextendtitle = getResources().getString(R.string.alart_view_stranger);
			topicviewextenddes = getResources().getString(R.string.alart_view_stranger_desc);
			break;
		case ProjectDefine.TOPIC_FROM_LIFE:
			topicview = CommonConfig.getLastLifeMomentPermission();
			extendtopicview = ProjectDefine.TOPIC_VIEW_CONTACT;
			topicviewextendtitle = getResources().getString(R.string.alart_view_friend);
			topicviewextenddes = getResources().getString(R.string.alart_view_friend_desc);
			break;
		case ProjectDefine.TOPIC_FROM_SELF:
			topicview = CommonConfig.getLastSelfMomentPermission();
			extendtopicview = ProjectDefine.TOPIC_VIEW_SELF;
			topicviewextendtitle = getResources().getString(R.string.alart_view_self);
			topicviewextenddes = getResources().getString(R.string.alart_view_self_desc);
			break;
		default:
			topicview = ProjectDefine.TOPIC_VIEW_ALL;
			extendtopicview = ProjectDefine.TOPIC_VIEW_ALL;
			topicviewextendtitle = getResources().getString(R.string.alart_view_stranger);
			topicviewextenddes = getResources().getString(R.string.alart_view_stranger_desc);
			break;
		}
		photopathlist = new ArrayList<CharSequence>();
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.load_img)
                .showImageForEmptyUri(R.drawable.load_img_fail)
                .showImageOnFail(R.drawable.load_img_fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
		try {
			ret = (Button) findViewById(R.id.moment_title_return);
			send = (Button) findViewById(R.id.moment_title_more);
			photos = (LinearLayout) findViewById(R.id.moment_frame_addphoto);
			etTopicDesc = (EditText) findViewById(R.id.moment_edit_text);
			add=(ImageView) findViewById(R.id.moment_img_addphoto);
			
			rlLocation = (RelativeLayout) findViewById(R.id.moment_frame_location);
			btnLocation = (Button) findViewById(R.id.moment_btn_location);
			tvLocation = (TextView) findViewById(R.id.moment_prop_location);
			rlViewPermit = (RelativeLayout) findViewById(R.id.moment_frame_viewer);
			btnViewPermit = (Button) findViewById(R.id.moment_btn_viewer);
			tvViewPermit = (TextView) findViewById(R.id.moment_prop_permit);
			
			tvLocation.setText("");
			// The label shows the default title only for TOPIC_VIEW_ALL; any other saved value
			// shows the extended title.
			if(topicview == ProjectDefine.TOPIC_VIEW_ALL) tvViewPermit.setText(topicviewdefaulttitle);
			else tvViewPermit.setText(topicviewextendtitle);
			
			add.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
                	Intent intent = new Intent(ActivityMomentEdit.this, ActivityAlbums.class);
                	// The album may add only the remaining room: if PHOTO_SELECT_TOPIC were 9 and
                	// 3 photos were already chosen, selectlimit would be 6.
                	intent.putExtra("selectlimit", ProjectDefine.PHOTO_SELECT_TOPIC - photopathlist.size());
        			startActivityForResult(intent, 1);
				}
			});
			
			send.setOnClickListener(new View.OnClickListener() {
				// The handlers below read the server results back from these request objects once
				// the background call has filled them.
				MultiFileUploadRequest mfr = null;
				TopicCreateRequest tcr = null;
				SingleMomentInfo smi = null;
				public void onClick(View v) {
					// The temporary moment uses MOMENT_TEMP_CODE, the current time and the local
					// photo paths. The paths come from the list's toString with brackets stripped,
					// split on commas, so ["a", "b"] gives "a, b" and then {"a", " b"}.
					smi = new SingleMomentInfo(ProjectDefine.MOMENT_TEMP_CODE, 
							CommonConfig.getUsercode(), CommonConfig.getUserName(), 
							CommonConfig.getUserLogo(), CommonConfig.getUserSex(), CommonConfig.getUserLevel(), 
							System.currentTimeMillis(),
							etTopicDesc.getText().toString(),
							photopathlist.isEmpty() ? new String[]{} : photopathlist.toString().replace("[", "").replace("]", "").split(","), 
							topicloc, 0, 0, 0, 
							false, false, false, false, topicview,
							CommonConfig.getConfigCityCode());
		        	// A click with neither text nor photos does nothing and leaves the screen
		        	// open.
		        	if(photopathlist.size() != 0 || !etTopicDesc.getText().toString().isEmpty()) {
		        		// Without photos, the topic is posted at once with an empty image list.
		        		if(photopathlist.size() == 0) {
		        			String imglist = "";
		        			tcr = new TopicCreateRequest(CommonConfig.getConfigCityCode(), 
		        					ProjectDefine.GEO_TYPE_GCJ, CommonConfig.getLatitude(), topicloc, CommonConfig.getLongitude(), 
		        					CommonConfig.getConfigProvCode(), 
		        					etTopicDesc.getText().toString(), 
		        					imglist, topicview);
		    				// NETWORK_RESULT_SUCCESS with an empty topic code still counts as a
		    				// failed send. The FAILED case shows the text carried in msg.obj.
		    				HTTPConnectHelper.getInstance().doSomethingBackground(tcr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
		    					@Override
		    					public void handleMessage(Message msg) {
		    						super.handleMessage(msg);
		    						switch(msg.what) {
		    						case ProjectDefine.NETWORK_RESULT_SUCCESS:
		    							if(tcr.getTopicCode().isEmpty()) 
		    								Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
		    							else Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
		    							break;
		    						case ProjectDefine.NETWORK_RESULT_FAILED:
		    							Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
		    							break;
		    						}
		    						// This runs for both the result and the error message; a failed post has
		    						// no topic code, and its temporary moment is then removed.
		    						TopicDataSet.replaceForegroundTempMoment(topicview, tcr.getTopicCode());
		    					}
		    				});
		        		}
		        		else {
		    				// With photos, the files are uploaded first, using the same
		    				// comma-split local paths; the topic is created only after the upload
		    				// succeeds.
		    				mfr = new MultiFileUploadRequest(
		    						etTopicDesc.getText().toString(),
			    					"", 1,
			    					photopathlist.toString().replace("[", "").replace("]", "").split(","));
		    				HTTPConnectHelper.getInstance().doSomethingBackground(mfr, HTTPConnectHelper.REQUEST_TYPE_PUTFILELIST, new Handler(){
		    					@Override
		    					public void handleMessage(Message msg) {
		    						super.handleMessage(msg);
		    						switch(msg.what) {
		    						case ProjectDefine.NETWORK_RESULT_SUCCESS:
		    							// The topic is posted only when the server returned
		    							// exactly one path for each local photo; otherwise the
		    							// temporary moment is dropped.
		    							if(mfr.getRespondCount() == photopathlist.size()) {
		    								String imglist = "";
		    								// Joins the server paths with commas and then cuts the
		    								// trailing comma, so "p1,p2," becomes "p1,p2".
		    								for(int i = 0 ; i < mfr.getRespondCount() ; i++) {
		    									imglist += mfr.getServerFilePath(i);
		    									imglist += ",";
		    								}
		    								if(!imglist.isEmpty()) imglist = imglist.substring(0, imglist.length() - 1);
		    								tcr = new TopicCreateRequest(CommonConfig.getConfigCityCode(), 
		    				        				ProjectDefine.GEO_TYPE_GCJ, CommonConfig.getLatitude(), topicloc, CommonConfig.getLongitude(), 
		    				        				CommonConfig.getConfigProvCode(), 
		    				        				etTopicDesc.getText().toString(), 
		    				        				imglist, topicview);
		    				        		// Second, chained request; tcr is reassigned here so
		    				        		// that the inner handler reads this request's topic
		    				        		// code.
		    				        		HTTPConnectHelper.getInstance().doSomethingBackground(tcr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler(){
		    				        			@Override
		    				        			public void handleMessage(Message msg) {
		    				        				super.handleMessage(msg);
		    				        				switch(msg.what) {
		    				        				case ProjectDefine.NETWORK_RESULT_SUCCESS:
		    				        					// Unlike the direct post, this path shows a toast
		    				        					// only when the topic code is empty; a successful
		    				        					// send is silent.
		    				        					if(tcr.getTopicCode().isEmpty()) 
		    				        						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
		    				        					break;
		    				        				case ProjectDefine.NETWORK_RESULT_FAILED:
		    				        					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
		    				        					break;
		    				        				}
		    				        				// Runs after both outcomes; TopicDataSet receives
		    				        				// whatever topic code tcr holds.
		    				        				TopicDataSet.replaceForegroundTempMoment(topicview, tcr.getTopicCode());
		    				        			}
		    				        		});
		    							}
		    							else {
							    			Toast toast = Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT);   
							    			toast.setGravity(Gravity.CENTER, 0, 0);
							    			toast.show();
							    			// The temporary moment is removed by its fixed code,
							    			// because no topic was created.
							    			TopicDataSet.removeTopicByCode(ProjectDefine.MOMENT_TEMP_CODE);
		    							}
		    							break;
		    						case ProjectDefine.NETWORK_RESULT_FAILED:
		    							Toast toast = Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT);   
		    			    			toast.setGravity(Gravity.CENTER, 0, 0);
		    			    			toast.show();
		    			    			// A failed upload never reaches topic creation, so the
		    			    			// temporary moment is removed here as well.
		    			    			TopicDataSet.removeTopicByCode(ProjectDefine.MOMENT_TEMP_CODE);
		    							break;
		    						}
		    					}
		    				});
		        		}
						// The temporary moment is stored before finish(), so the feed can show it
						// while the requests run; the callbacks above later replace or remove it.
						TopicDataSet.putForegroundTempMoment(topicview, smi);
		    			finish();
		        	}
				}
			});

	    	//按钮1：返回
	    	ret.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				ActivityMomentEdit.this.finish();
			}
		});		
	    	
		photos.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent i=new Intent(ActivityMomentEdit.this,ActivityShowPictures.class);
					i.putExtra("imagedes", "");
					String[] piclist = new String[photopathlist.size()];
					for(int n = 0; n < photopathlist.size(); n++)
						piclist[n] = "file://" + photopathlist.get(n).toString();
					i.putExtra("imagelist", piclist);
					i.putExtra("imageindex", 0);
					startActivityForResult(i, 2);
				}
			});
		
		// Opens the place picker; its result arrives with request code 3.
		rlLocation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i=new Intent(ActivityMomentEdit.this,ActivityMomentLoc.class);
					startActivityForResult(i, 3);
				}
			});
		
		rlViewPermit.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Builds a fresh two-row chooser on each click; the rows are the default "all"
				// option and the entry type's extended option.
				dialog = new Dialog(ActivityMomentEdit.this, R.style.selectorDialog);
		    	View inside = LayoutInflater.from(ActivityMomentEdit.this).inflate(R.layout.alert_viewpermit, null); 
		    	ListView lv = (ListView) inside.findViewById(R.id.alert_whocansee); 
		    	ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		    	HashMap<String,String> defaultItem = new HashMap<String,String>();
		    	defaultItem.put("title", topicviewdefaulttitle);
		    	defaultItem.put("desc", topicviewdefaultdes);
		    	data.add(defaultItem);
		    	HashMap<String,String> extendItem = new HashMap<String,String>();
		    	extendItem.put("title", topicviewextendtitle);
		    	extendItem.put("desc", topicviewextenddes);
		    	data.add(extendItem);
		    	lv.setAdapter(new SimpleAdapter(ActivityMomentEdit.this,
		    			data,
		    			R.layout.listitem_titledesc,
		    			new String[]{"title","desc"},
		    			new int[]{R.id.text_item_title, R.id.text_item_desc}));  
		    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions match the order defaultItem, extendItem are added to the list.
						switch (position) {
						case 0:
	    					topicview = ProjectDefine.TOPIC_VIEW_ALL;
	    					tvViewPermit.setText(topicviewdefaulttitle);
	    					break;
	    				case 1:
	    					topicview = extendtopicview;
	    					tvViewPermit.setText(topicviewextendtitle);
	    					break;
						}
						// Saves the choice under the entry type, so the next moment from the same
						// entry starts with it.
						CommonConfig.setLastMomentPermission(entancetype, topicview);
						dialog.dismiss();
					}
		    	});
		    	dialog.setCanceledOnTouchOutside(true);
		    	dialog.setContentView(inside);  
		    	Window window = dialog.getWindow();  
		    	WindowManager.LayoutParams lp = window.getAttributes();  
		    	lp.alpha = 1.0f;  
		    	window.setGravity(Gravity.CENTER);
		    	window.setAttributes(lp);
		    	dialog.show();  
			}
			
		});
		} catch (Resources.NotFoundException e) {
			LogUtility.i("ActivityMomentEdit", e.getMessage());
		}
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, removing this screen from AppManager.
        AppManager.getAppManager().finishActivity(this);	
    }
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 try {
	    	// New paths are appended, and thumbnails are built only for the indexes from orgSize
	    	// on, so existing thumbnails are not duplicated.
	    	if(requestCode==1&&resultCode==RESULT_OK){
		    	int orgSize = photopathlist.size();
		    	photopathlist.addAll(data.getCharSequenceArrayListExtra("photos"));
		        for(int index = orgSize; index < photopathlist.size(); index++) {
		            ImageView iv=new ImageView(this);
		            // Converts 48 dp to pixels with integer math: at density 320 this gives
		            // 48*320/160 = 96 px, and the 3 dp margins give 6 px.
		            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(48 * CommonConfig.getScreenDensity()/160,48 * CommonConfig.getScreenDensity()/160);
		            lp.setMargins(3 * CommonConfig.getScreenDensity()/160, 0, 3 * CommonConfig.getScreenDensity()/160, 0);
		            iv.setLayoutParams(lp);
		            String img_path = photopathlist.get(index).toString();
                    // The thumbnail is looked up by the media ID of the stored path.
                    Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), PhotoUpAlbumHelper.getInstance().getOriginalImageID(img_path), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    iv.setImageBitmap(bm);
		            // Each new thumbnail is inserted at index 0, so the strip shows the photos in
		            // reverse order, ahead of any views already in the layout.
		            photos.addView(iv,0);
		        }
	    	} else if(requestCode==2&&resultCode==RESULT_OK){
	    		// -1 is the default when the viewer returns no index, and then nothing is removed.
	    		int index = data.getIntExtra("rmindex", -1);
	    		if(index >= 0) {
	    			photopathlist.remove(index);
	    			// Thumbnails sit in reverse order with one more view after them. For three
	    			// photos the children are [t2, t1, t0, X], and removing index 0 takes child
	    			// 4-2-0 = 2, which is t0.
	    			photos.removeViewAt(photos.getChildCount() - 2 - index);
	    		}
	    	} else if(requestCode == 3 && resultCode == RESULT_OK) {
	    		// A null location sets the button to its default text, and topicloc then falls
	    		// back to an empty string.
	    		topicloc = data.getStringExtra("location");
	    		// A null location shows the default button text and sends no place.
	    		btnLocation.setText(topicloc == null ? getResources().getString(R.string.btn_current_position) : topicloc);
	    		if(topicloc == null) topicloc = "";
	    	}
		 } catch (Exception e) {
			 // Any failure while applying a result, such as a null data Intent, is only logged,
			 // and the screen keeps its previous state.
			 LogUtility.i("ActivityMomentEdit", e.getMessage());
		 }
	    	super.onActivityResult(requestCode, resultCode, data);
	    }	
	   
}
