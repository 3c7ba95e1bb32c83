/*
 * Shows a page with a title bar and an HTML body read from a raw resource. The launching intent
 * must carry the "title_name" string and "raw_id" int extras, and the back row closes the
 * activity.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class HtmlContentActivity extends Activity {
	private String TAG = "User manual activity";

	private String title_name;
	private int raw_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this line requires them.
		title_name = bundle.getString("title_name");
		raw_id = bundle.getInt("raw_id");

		setContentView(R.layout.activity_html_content);
		init();
	}

	private void init() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        finish();				
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title_name);

		WebView wvContent = (WebView) findViewById(R.id.wvContent);
		wvContent.getSettings().setDefaultTextEncodingName("UTF-8");

		String content=readRawFile(raw_id);
		// Content is loaded from a string with no base URL, as UTF-8 HTML.
		wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
				null);// 设置文本内容
	}
	
	/**
	 * Sizes the buffer from available(), reads it in one call and decodes the bytes as UTF-8. On
	 * an IOException it logs and returns an empty string; the stream is closed in finally either
	 * way.
	 */
	String readRawFile(int name) {
		String filecontent="";
		Resources res=getResources();

		InputStream is =null;
		try {
			is = res.openRawResource(name);
			byte [] buffer = new byte[is.available()];
			is.read(buffer);
			filecontent = EncodingUtils.getString(buffer, "UTF-8");
			Log.i(TAG, "read:"+filecontent);
		} catch (IOException e) {
			Log.e(TAG, "write file",e);
		} finally {
			try {
				if(is!=null) is.close();
			} catch (IOException e) {
				Log.e(TAG, "close file",e);
			}
		}
		return filecontent;
	}	
}
