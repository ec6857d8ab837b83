/*
 * A gem-purchase popup for an item, opened from a quest or boss screen. The constructor inflates
 * the layout, wires the close and buy buttons, fills a quantity spinner, and loads the item image
 * and text from the `Bundle`. A purchase is a chain of server tasks, each `on…` method taking one
 * step's JSON and starting the next. `WhatGemNumber` shows a progress dialog and fetches the gem
 * balance. `onGemNumGetTask` either runs the shop-choice task or opens `GemActivity`.
 * `onChooseInfoTask` runs the buy task with the shop token. `onDidPopupFinishTask` adds items to
 * the calling game on success. `which_Activity` decides which game object is notified, and
 * `CostPrice` carries the unit price between steps.
 */
package com.ty.youxi.battlebuy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ty.youxi.paypanel.GemActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonApplication;
import net.ty.android.pf.greeapp57501.task.Ty_BuySomethingTask;
import net.ty.android.pf.greeapp57501.task.Ty_GemNumTask;
import net.ty.android.pf.greeapp57501.task.Ty_WarBuyChooseTask;

import org.json.JSONObject;

public class WarBuyPopup extends PopupWindow {
	private static final String TAG = "WarBuyPopup";
	private Context mContext;
	private View mWarBuyView;

	/**
	 * These static handlers bind to the `Looper` of the thread that first loads this class. Every
	 * task start and dialog change is posted there.
	 */
	private static Handler gemNumHandler = new Handler();
	private static Handler gemChooseHandler = new Handler();
	private static Handler gembuyHandler = new Handler();
	private static Handler gempopupHandler = new Handler();
	/**
	 * Ends in `menu_id=`, so `onGemNumGetTask` appends a menu number to form the choice URL.
	 */
	private static final String url =USDragonApplication.AppUrl+"/shop/purchase?utf8=%E2%9C%93&menu_id=";

	private Ty_GemNumTask tygemnum = null;
	private Ty_WarBuyChooseTask tywarbuychoose = null;

	private Ty_BuySomethingTask tybuysomething = null;

	ImageButton warbuy_closebtn;
	ImageView warbuy_image;
	FrameLayout frameLayout;
	TextView warbuy_text_up;
	TextView warbuy_text_center;
	TextView warbuy_text_botton;
	ImageButton warbuy_buy;
	Spinner spinner_money;
	private String which_Activity;

	private static Handler progressDialogHandler = new Handler();
	/**
	 * Public and static, so one dialog is shared by all popups. It is set to null on dismiss, so
	 * the next show builds a fresh one with the current context.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Set by `onChooseInfoTask` from the shop JSON and read by `onDidPopupFinishTask` to count
	 * items.
	 */
	int CostPrice = 0;

	public WarBuyPopup(Context context, Bundle data) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mWarBuyView = inflater.inflate(R.layout.ty_waractivity, null);
		setContentView(mWarBuyView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.popup_animation_style);

		// ARGB with alpha 0x10 (16 of 255): a nearly transparent black background.
		ColorDrawable dw = new ColorDrawable(0x10000000);
		this.setBackgroundDrawable(dw);

		// This order matters, because `initView` writes into the text views and frame that
		// `findViewsById` looks up.
		findViewsById();
		_init();
		initView(data);
	}

	private void findViewsById() {
		warbuy_closebtn = (ImageButton) mWarBuyView
				.findViewById(R.id.warbuy_closebtn);
		warbuy_image = (ImageView) mWarBuyView.findViewById(R.id.warbuy_image);
		frameLayout = (FrameLayout) mWarBuyView.findViewById(R.id.frameLayout);
		warbuy_text_up = (TextView) mWarBuyView
				.findViewById(R.id.warbuy_text_up);
		warbuy_text_center = (TextView) mWarBuyView
				.findViewById(R.id.warbuy_text_center);
		warbuy_text_botton = (TextView) mWarBuyView
				.findViewById(R.id.warbuy_text_botton);
		warbuy_buy = (ImageButton) mWarBuyView.findViewById(R.id.warbuy_buy);

		warbuy_closebtn.setOnClickListener(listener);
		warbuy_buy.setOnClickListener(listener);
	}

	private void _init() {
		spinner_money = (Spinner) mWarBuyView.findViewById(R.id.spinner_money);
		// Ids 1 to 7 are decoded in `onGemNumGetTask` into a gem cost and a menu number. The
		// labels show quantity and total gems.
		List<Props> dicts = new ArrayList<Props>();
		dicts.add(new Props(1, "    x1(100宝石)"));
		dicts.add(new Props(2, "    x5(500宝石)"));
		dicts.add(new Props(3, "  x10(1000宝石)"));
		dicts.add(new Props(4, "  x20(2000宝石)"));
		dicts.add(new Props(5, "  x30(3000宝石)"));
		dicts.add(new Props(6, "  x50(5000宝石)"));
		dicts.add(new Props(7, "x100(10000宝石)"));
		ArrayAdapter<Props> adapter = new ArrayAdapter<Props>(mContext,
				android.R.layout.simple_spinner_item, dicts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_money.setAdapter(adapter);
		// The listener is empty. The selection is read only when buy is pressed, via
		// `getSelectedItem`.
		spinner_money
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void initView(Bundle data) {
		// A missing string key yields null text, and a missing `unitPrice1` shows 0.
		String imageUrl = data.getString("imageUrl1");
		String pitemName = data.getString("pitemName1");
		int unitPrice = data.getInt("unitPrice1");
		String description = data.getString("description1");
		which_Activity = data.getString("Activity");
		MyASyncTask imageTask = new MyASyncTask(frameLayout);
		// `imageUrl1` is a path relative to `AppUrl`.
		imageTask.execute(new String[] { USDragonApplication.AppUrl +imageUrl});
		warbuy_text_up.setText(pitemName);
		warbuy_text_center.setText("单价:" + unitPrice + "宝石");
		warbuy_text_botton.setText(description);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.warbuy_closebtn:
				// Closing notifies the calling game only for "QuestActivity" or "BossActivity".
				// For any other or null value the click does nothing.
				if (which_Activity != null
						&& which_Activity.equals("QuestActivity")) {
					dismiss();
					QuestActivity.game.call_Stamina();
				} else if (which_Activity != null
						&& which_Activity.equals("BossActivity")) {
					dismiss();
					BossActivity.bossgame.use_item_message();
				}

				break;
			case R.id.warbuy_buy:
				WhatGemNumber();
				break;

			default:
				break;
			}
		}

	};


	public void WhatGemNumber() {
		// The dialog shown here stays up until `GemActivity` is opened or the purchase succeeds.
		showProgressDialog();
		gemNumHandler.post(new Runnable() {
			public void run() {
				tygemnum = new Ty_GemNumTask(
						mContext, mContext);
				tygemnum.execute();
			}
		});
	}

	public void onGemNumGetTask(JSONObject jsonobj) {
		try {
			if (jsonobj != null) {
				int key = jsonobj.getInt("gem");
				Props dict = (Props) spinner_money.getSelectedItem();
				String warbuy_url = null;
				int gems = 0;
				int itemId = dict.getId();
				// Ids 1 to 3 use their own number as the menu id, and ids 4 to 7 use 58 to 61. For
				// example, id 4 costs 2000 gems and ends the URL with `menu_id=58`.
				switch (itemId) {
				case 1:
					gems = 100;
					warbuy_url = url + 1;
					break;
				case 2:
					gems = 500;
					warbuy_url = url + 2;
					break;
				case 3:
					gems = 1000;
					warbuy_url = url + 3;
					break;
				case 4:
					gems = 2000;
					warbuy_url = url + 58;
					break;
				case 5:
					gems = 3000;
					warbuy_url = url + 59;
					break;
				case 6:
					gems = 5000;
					warbuy_url = url + 60;
					break;
				case 7:
					gems = 10000;
					warbuy_url = url + 61;
					break;
				default:
					break;
				}
				// For example, a balance of 1500 with x20 (2000) selected is not enough, so the
				// dialog closes and `GemActivity` opens with `ib1` set to 2.
				if (key >= gems) {
					myWarGemChoose(warbuy_url);
				}else{
					dismissProgressDialog();
					Intent _intent = new Intent(mContext, GemActivity.class);
					Bundle myBundle = new Bundle();
					myBundle.putInt("ib1", 2);
					_intent.putExtras(myBundle);
					mContext.startActivity(_intent);
				}
			}
		} catch (Exception e) {
		}
	}


	public void myWarGemChoose(final String warbuy_url) {
		gemChooseHandler.post(new Runnable() {
			public void run() {
				tywarbuychoose = new Ty_WarBuyChooseTask(
						mContext, mContext, warbuy_url);
				tywarbuychoose.execute();
			}
		});
	}

	
	public void onChooseInfoTask(JSONObject jsonobj) {
		if (jsonobj != null) {
			JSONObject shop;
			try {
				// The token goes to the buy task, and `unitPrice` is kept in `CostPrice` for the
				// final step.
				shop = jsonobj.getJSONObject("shop");
				final String token = shop.getString("token");
				CostPrice = shop.getInt("unitPrice");
				// `next` is only logged and does not affect the chain.
				String next_url = jsonobj.getString("next");
				Log.d(TAG, "next_url:" + next_url);
				gembuyHandler.post(new Runnable() {
					public void run() {
						tybuysomething = new Ty_BuySomethingTask(mContext,
								mContext, token);
						tybuysomething.execute();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onBuySomethingFinishTask(final JSONObject jsonobj) {

		// The thread only posts back to `gempopupHandler`, so `onDidPopupFinishTask` runs on that
		// handler's thread whichever thread calls this method.
		new Thread(new Runnable() {
			public void run() {
				gempopupHandler.post(new Runnable() {
					public void run() {
						onDidPopupFinishTask(jsonobj);
					}
				});
			}
		}).start();
	}

	
	public void onDidPopupFinishTask(JSONObject jsonobj) {
		try {
			if (jsonobj != null) {
				String status = jsonobj.getString("status");
				// Any status other than "ok" leaves the popup and the progress dialog as they are.
				if (status != null && status.equals("ok")) {
					dismissProgressDialog();
					// Integer division: a `CostPrice` of 500 gives 5 items, and 250 gives 2.
					int item_num = CostPrice / 100;
					if (which_Activity != null
							&& which_Activity.equals("QuestActivity")) {
						dismiss();
						QuestActivity.game.addBlood(item_num);
					} else if (which_Activity != null
							&& which_Activity.equals("BossActivity")) {
						dismiss();
						BossActivity.bossgame.addBlood(item_num);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void showProgressDialog() {
		progressDialogHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is built once, reused while it exists, and shown only if it is not
				// already showing.
				synchronized (progressDialogHandler) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(mContext);
						progressDialog.setTitle(null);
						progressDialog.setMessage(mContext.getResources()
								.getString(R.string.dialog_loading));
						progressDialog.setIndeterminate(false);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					}
					if (!progressDialog.isShowing()) {
						try {
							// `show` can throw if the context's window is gone, so the error is
							// logged instead of crashing.
							progressDialog.show();
						} catch (Exception e) {
							Log.e("showProgressDialog", e.toString());
						}
					}
				}
			}
		});
	}

	public void dismissProgressDialog() {
		progressDialogHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {

					} finally {
						// Nulling in `finally` forces the next `showProgressDialog` to build a new
						// dialog even if dismiss threw.
						progressDialog = null;
					}
				}
			}
		});
	}

	/**
	 * Downloads one image URL on a background thread and sets it on the popup's image view. The
	 * constructor argument is ignored; `onPostExecute` uses the outer `frameLayout` field.
	 */
	public class MyASyncTask extends AsyncTask<String, Integer, Bitmap> {
		public MyASyncTask(FrameLayout frameLayout) {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// A bad URL or I/O error leaves this null, so `onPostExecute` sets a null bitmap and
			// the image view shows nothing.
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setDoInput(true);
				con.connect();
				InputStream inputStream = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap Result) {
			ImageView imgView = (ImageView) frameLayout
					.findViewById(R.id.warbuy_image);
			imgView.setImageBitmap(Result);
		}
	}
}
