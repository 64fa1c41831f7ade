/*
 * Supplies the rows of a list of share targets: each element is read as a ResolveInfo, and a row
 * showing its label and icon is built in code by the nested ShareProviderLayout. getView creates a
 * layout, fills its text and image views through the getters and returns the outer view. When
 * loading the label or icon throws, the owning application's label and icon are used instead and
 * the failure is logged through Logger.
 */
package com.belbeza.gsma.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbeza.gs.plugin.core.context.PluginLog;
import com.belbeza.gsma.utils.Logger;

public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity context;
	private Object[] items;

	/**
	 * The array goes to ArrayAdapter for the item count and is also kept in items so getView can
	 * read the element at a position directly.
	 */
	public ShareIntentListAdapter(Activity context, Object[] items) {
		super(context, 0, items);
		this.context = context;
		this.items   = items;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new row is built on every call; convertView is not reused.
		ShareProviderLayout layout = ShareProviderLayout.create(this.context);
        // Elements must be ResolveInfo objects, otherwise this cast throws ClassCastException.
        ResolveInfo info = (ResolveInfo) items[pos];
        String description;
		// Falls back to the application's label and icon if the resolve info ones fail
		try {
			description = info.loadLabel(context.getPackageManager()).toString();
			layout.getTextView().setText(description);
			layout.getImageView().setImageDrawable(info.loadIcon(context.getPackageManager()));
		} catch (Exception ex) {
			description = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			Logger.log(PluginLog.LogSeverity.ERROR, String.format("Failed when applying %s value. Using old method", description), ex);
			layout.getTextView().setText(description);
			layout.getImageView().setImageDrawable(info.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		}
		return layout.getView();
	}

	private static class ShareProviderLayout {
		private ImageView image;
		private TextView tv;
		private View v;
		
		public TextView getTextView() { return this.tv;	}
		public ImageView getImageView() { return this.image; }
		public View getView() { return this.v; }
		
		/**
		 * The getters return null until inflate has set the fields, so rows must come from create
		 * or have inflate called first.
		 */
		public static ShareProviderLayout create(Context context) {
			ShareProviderLayout instance = new ShareProviderLayout();
			instance.inflate(context);
			return instance;
		}
		
		/**
		 * Builds a vertical container holding a horizontal row (12 px padding, white background,
		 * grey text at weight 0.5 beside the icon) and, below it, an empty FrameLayout 1 px tall.
		 */
		public View inflate(Context context) {
		    LinearLayout ll = new LinearLayout(context);
		    ll.setOrientation(LinearLayout.HORIZONTAL);
		    ll.setPadding(12, 12, 12, 12);
		    ll.setBackgroundColor(0xFFFFFFFF);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    ll.setLayoutParams(params);
		    
		    tv = new TextView(context);
		    LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    tv_params.weight = 0.5f;
		    tv_params.gravity = Gravity.CENTER_VERTICAL;
		    tv.setLayoutParams(tv_params);
		    tv.setTextColor(0xFF888888);
		    ll.addView(tv);
		    
		    image = new ImageView(context);
		    ll.addView(image);
		    
		    LinearLayout llmain = new LinearLayout(context);
		    llmain.setOrientation(LinearLayout.VERTICAL);
		    // The outer container gets AbsListView params because it is the view handed to the
		    // list, while its children take LinearLayout params from their parent.
		    AbsListView.LayoutParams mls = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		    llmain.setLayoutParams(mls);
		    llmain.addView(ll);
		    FrameLayout fl = new FrameLayout(context);
		    LinearLayout.LayoutParams fl_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		    fl.setLayoutParams(fl_params);
		    llmain.addView(fl);
		    
		    v = llmain;
		    return v;
		}
	}
}
