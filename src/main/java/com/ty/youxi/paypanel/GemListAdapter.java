/*
 * Binds the Gem list to rows that show image, name and price, plus a buy button. Row views are
 * reused through a GemListHodler stored in each view's tag. Images load through
 * GemAsyncImageLoader, and each callback finds its ImageView by URL tag. A buy tap starts an order
 * task for that gem's id.
 */
package com.ty.youxi.paypanel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ty.android.Utils.Utils;

import java.util.List;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.task.Ty_PaypanelOrderTask;

public class GemListAdapter extends BaseAdapter {
	private static final String TAG = "GemListAdapter";
	private Context context;
	private List<Gem> listGem;
	private LayoutInflater mylayoutInflater;
	private Ty_PaypanelOrderTask typaypanelorder;
	// 图片
	private GemAsyncImageLoader ImageLoader;
	private ListView listView;
	private ActivityManager amgr;

	public GemListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		amgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mylayoutInflater = LayoutInflater.from(context);
		ImageLoader = new GemAsyncImageLoader();
	}

	/**
	 * Keeps the caller's list itself; setListApp must be called before the adapter is shown,
	 * because getCount reads it.
	 */
	public void setListApp(List<Gem> listGem) {
		this.listGem = listGem;
	}

	@Override
	public int getCount() {
		return listGem.size();
	}

	@Override
	public Object getItem(int position) {
		return listGem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GemListHodler gemList;
		if (convertView == null) {
			convertView = mylayoutInflater.inflate(
					R.layout.ty_paypanel_listitem, null);
			gemList = new GemListHodler();
			gemList.img = (ImageView) convertView.findViewById(R.id.gam_image);
			gemList.name = (TextView) convertView.findViewById(R.id.gam_name);
			gemList.pay = (Button) convertView
					.findViewById(R.id.gam_buy_button);
			gemList.price = (TextView) convertView
					.findViewById(R.id.gem_button_text);
			convertView.setTag(gemList);
		} else {
			gemList = (GemListHodler) convertView.getTag();
		}
		final Gem p = listGem.get(position);
		String imgUrl = p.getImgUrl();
		ImageView imageView = gemList.img;
		// Tagging the view with its URL lets the async callback find the row that still shows this
		// URL; a recycled row has been retagged, so a late image skips it.
		imageView.setTag(imgUrl);
		Drawable cachedImage = ImageLoader.loaDrawable(imgUrl,
				new GemAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			gemList.img.setImageDrawable(cachedImage);
		} else {
			// When nothing is cached yet, a placeholder shows until the callback sets the image.
			gemList.img.setImageResource(R.drawable.small_bg);
		}
		gemList.name.setText(p.getName());
		// Price is shown as a number plus " 元", e.g. 6 becomes "6 元".
		gemList.price.setText(p.getPrice() + " 元");
		// A new listener is set on each bind, so a recycled row buys the gem now shown in it.
		gemList.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					int id = p.getId();
					// The cast requires the adapter's context to be an Activity.
					typaypanelorder = new Ty_PaypanelOrderTask((Activity) context, id);
					typaypanelorder.execute();
				}
			}
		});

		return convertView;
	}
}
