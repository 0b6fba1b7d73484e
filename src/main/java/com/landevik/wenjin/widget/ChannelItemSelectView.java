/*
 * Inflates a fixed item layout into itself and exposes the text and image views inside it, so a
 * channel selection list can fill and restyle each item.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;

/**
 * 频道选择列表Item 控件
 * @Title ChannelItemSelectView
 * @Package com.landevik.wenjin.widget
 */
public class ChannelItemSelectView extends FrameLayout {
	
	public TextView selectText;
	public Context mContext;
	public ImageView selectImage;
	private LayoutInflater inflater; 

	public ChannelItemSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ChannelItemSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChannelItemSelectView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Every constructor ends here. Passing this as the root attaches the inflated views directly
	 * under the FrameLayout, so findViews must run after inflate or both lookups find nothing.
	 */
	private void init(Context context){
		mContext=context;
		inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.item_channel_seclect_item, this);
		findViews();
	}
	
	private void findViews(){
		selectText=(TextView) findViewById(R.id.channel_item_text_select);
		selectImage=(ImageView) findViewById(R.id.channel_item_image_select);
	}
	/**
	 * Both getters return the fields bound in findViews, which are null if the layout lacks those
	 * ids.
	 */
	public TextView getTextView(){
		return selectText;
	}
	public ImageView getImageView(){
		return selectImage;
	}

}
