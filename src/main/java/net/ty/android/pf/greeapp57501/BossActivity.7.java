package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.tendcloud.tenddata.TDGAMission;
import com.ty.youxi.battlebuy.WarBuyPopup;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.zenledex.usdragon.USDragonCommon;
import net.ty.android.pf.greeapp57501.task.ItemUseTask;
import net.ty.android.pf.greeapp57501.task.QuestFinishTask;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.json.JSONException;
import org.json.JSONObject;

//Boss战
public class BossActivity extends Activity implements USDragonCommon{
	static Context _context;
	private static Handler dialogHandler = new Handler();
	private static WarBuyPopup warbuyPopup;


	/* Bossシーン */
	public static class BossScreen extends CCLayer {
		// 道具管理
		static int ItemStock;

		public void use_item_message() {
			if (dialogHandler == null) {
				dialogHandler = new Handler();
			}
			dialogHandler.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(_context)
							.setTitle("请选择")
							.setItems(R.array.boss_useitem,
									new DialogInterface.OnClickListener() {
										// 监听邦定事件
										public void onClick(DialogInterface dialog,
																int which) {
											itemuse_chk(which);
											dialog.dismiss();
										}
									}).create().show();
				}
			});

		}

		/* 回复携带道具 */
		void itemuse_chk(int buttonIndex) {
			switch (buttonIndex) {
			case 0:/* 逃亡 */
				// Bit 2 of quest_end_f marks the quest as ended by escape; OR keeps any other bits
				// already set.
				quest_end_f |= 2;
				// Result id 1 is sent to the finish endpoint as the escape result.
				http_finish(1);
				TDGAMission.onFailed("挑战Boss"+String.valueOf(boss_id), "quit");
				break;
			case 1:/* 回复 */
				// With no item in stock, the shop popup opens instead of the server call.
				if (ItemStock > 0) {	//道具存在
					http_useitem();
				} else {
					WarbuyWindows();
				}
				break;
			}
		}
		//回复道具向服务器传送
		private void http_useitem() {
			// Shows the loading icon before the request starts; the task given "this" is expected
			// to hide it again when the server answers.
			setLoadIcon(true);
			itemTask = new ItemUseTask(_context,this, USDragonApplication.AppUrl + "/quest_boss/use_item");
			itemTask.execute();
		}
		//调用任务解决函数，并向服务器发送请求
		private void http_finish(int result_id) {
			setLoadIcon(true);
			this.result_id = result_id;
			StringBuilder furl=new StringBuilder();
			furl.append(USDragonApplication.AppUrl);
			furl.append("/quest_boss/finish?");
			// finishpath is appended as the query string, so it must be non-null and already
			// URL-formatted; a null StringBuilder appends the text "null".
			furl.append(finishpath);

			finishTask = new QuestFinishTask(_context, this, furl.toString());
			// If building the JSON fails, null is passed on as the quest results.
			JSONObject sendJson = makeFinishParams(result_id);
			finishTask.setQuestResults(sendJson);
			finishTask.execute();
			new StringBuilder();

		}
		//将任务的完成结果（状态）添加进对象里面赋给sendJson
		private JSONObject makeFinishParams(int result) {
			JSONObject sendJson = new JSONObject();
			try {
				sendJson.put("result", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				sendJson = null;
			}
			return sendJson;
		}

		//war买进窗口
		public void WarbuyWindows() {
			int itemId = 0;
			String pitemName = "";
			int unitPrice = 0;
			int quantity = 0;
			String imageUrl = "";
			String description = "";
			try {
				// Every field keeps its empty or zero default when shopinfo lacks it, and all
				// reads after the first missing key are skipped, so the popup can open with
				// partial data.
				itemId = shopinfo.getInt("itemId");
				pitemName = StringFilter(shopinfo.getString("itemName"));
				unitPrice = shopinfo.getInt("unitPrice");
				quantity = shopinfo.getInt("quantity");
				imageUrl = shopinfo.getString("imageUrl");
				description = shopinfo.getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Pauses the cocos2d scene while the buy popup is shown; addBlood resumes it.
			CCDirector.sharedDirector().pause();
			Bundle data = new Bundle();
			data.putInt("itemId1", itemId);
			data.putString("pitemName1", pitemName);
			data.putInt("unitPrice1", unitPrice);
			data.putInt("quantity1", quantity);
			data.putString("imageUrl1", imageUrl);
			data.putString("description1", description);
			// Tells the popup which activity opened it.
			data.putString("Activity", "BossActivity");
			ToWarBuyPopup(data);

		}

		/**
		 * 跳转到WarBuyPopup
		 */
		private void ToWarBuyPopup(Bundle data) {

			View view = ownApp.getWindow().getDecorView();
			warbuyPopup = null;
			warbuyPopup = new WarBuyPopup(_context, data);
			warbuyPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
		public static String StringFilter(String str)
				throws PatternSyntaxException {
			// Strips punctuation, both ASCII and full-width, plus "x" and the digits 0 to 9 from
			// the item name, then trims spaces at either end.
			String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\ufffd?\u2026\ufffd?*\uff08\uff09\u2014\ufffd?|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1fx1234567890]"; // 要过滤掉的字符
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("").trim();
		}
		//HP上升
		public void addBlood(int num) {
			// Called after a purchase: resumes the scene paused in WarbuyWindows, adds the bought
			// count and reopens the item menu.
			CCDirector.sharedDirector().resume();
			ItemStock += num;
			use_item_message();
		}
		// 执行的时候所有动画执行中版
		public CCSprite load_effect(int eid, CGPoint position) {
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/effect"
					+ String.valueOf(eid) + ".png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
					"quest/effect" + String.valueOf(eid) + ".plist");
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
			// Reads frames effect_<eid>_1.png, _2.png and so on until the first name missing from
			// the cache, so the frame numbering must be continuous from 1.
			for (int i = 1;; i++) {
				CCSpriteFrame tmp = CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"effect_" + String.valueOf(eid) + "_"
										+ String.valueOf(i) + ".png");
				if (tmp == null)
					break;
				animFrames.add(tmp);
			}
			// Each frame lasts 0.03 s; ten frames play in 0.3 s.
			CCAnimation anim = CCAnimation.animation("animation", 0.03f,
					animFrames);

			CCAnimate animAction = CCAnimate.action(anim);
			CCSprite sp = CCSprite.sprite(
					"effect_" + String.valueOf(eid) + "_1.png", true);
			sp.setPosition(position.x, position.y);
			// After the animation ends, the sprite is handed to removeSprite.
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			sp.runAction(CCSequence.actions(animAction, end));
			return sp;
		}


		void setLoadIcon(boolean disp) {
			// Only a change of state acts, so repeated calls with the same value neither add a
			// second icon nor remove an absent one.
			if (dispLoadIcon == false && disp == true) {
				spLoadIcon = CCSprite.sprite("quest/nowloading.png");
				// Places the icon at (320, 480) in scene coordinates.
				spLoadIcon.setPosition(CGPoint.make(320, 480));
				spLoadIcon.setOpacity(128);
				spLoadIcon.setVisible(false);
				addChild(spLoadIcon, 12);
				// The icon gets two forever-repeating rotations of 360 degrees per 2 seconds, one
				// here and one below, so it turns twice as fast.
				loadIcon_bossanime();
				CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
				CCRepeatForever repeat = CCRepeatForever.action(rotation);
				spLoadIcon.runAction(repeat);
			} else if (dispLoadIcon == true && disp == false) {
				spLoadIcon.stopAllActions();
				removeChild(spLoadIcon, true);
				spLoadIcon = null;
			}
			dispLoadIcon = disp;
		}

		void loadIcon_bossanime() {
			if (spLoadIcon != null) {
				CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
				CCRepeatForever repeat = CCRepeatForever.action(rotation);
				spLoadIcon.runAction(repeat);
			}

		}

		QuestFinishTask finishTask = null;
		ItemUseTask itemTask = null;

		int result_id;
		StringBuilder finishpath;
		int quest_end_f;
		int boss_id;
		boolean dispLoadIcon;
		CCSprite spLoadIcon;
		JSONObject shopinfo;
		static Activity ownApp;
	}
}
