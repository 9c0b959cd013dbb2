/*
 * Pops up a centred dialog that lists the given strings in black on white. Tapping a row sends the
 * handler an empty message whose what is the row's index (0 for the first), then dismisses the
 * dialog. Touching outside cancels it with no message at all.
 */
package com.lorvotec.android.huban.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 选项菜单对话框：点中第几项就给Handler发what=序号的消息，然后关闭
 */
public class MyContextMenu extends Dialog {

	public MyContextMenu(Context context, int themeResId, String[] items, final Handler h) {
		super(context, themeResId);
		ListView lv = new ListView(context);
		lv.setBackgroundColor(Color.WHITE);
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row the stock layout builds gets black text to match the white list
				// background set above.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTextColor(Color.BLACK);
				return tv;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				h.sendEmptyMessage(position);
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
		setContentView(lv);
		getWindow().setGravity(Gravity.CENTER);
	}
}
