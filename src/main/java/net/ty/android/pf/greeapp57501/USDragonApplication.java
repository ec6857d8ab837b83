/*
 * Holds process-wide state for the app in static fields of the Application subclass: a shared JSON
 * object, a cookie string, an auto-fight flag, a URL string and a channel label. Any class can
 * reach these through static members without holding the instance. Loading the class also loads
 * the native library, so native code is ready as soon as the class is first touched. setTDChannel
 * turns a numeric channel code into a label that getTDChannel returns later, and startMission
 * opens QuestActivity from the application context.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Application;
import android.content.Intent;

import jp.co.zenledex.usdragon.USDragonCommon;

import org.json.JSONObject;

/**
 * The instance itself carries little: onCreate only defers to the superclass, and startMission is
 * the one instance method, so a caller needs a reference to this Application to use it.
 */
public final class USDragonApplication extends Application
implements USDragonCommon {

	
	private static final String TAG = "USDragonApplication";
	
	/**
	 * Measured in density-independent pixels, so any caller comparing it with touch distances has
	 * to scale it by the screen density first.
	 */
	private static final float GESTURE_THRESHOLD_DIP = 16.0f;
	
	/**
	 * Public and mutable, so any class may replace the URL at run time, and reads see whatever
	 * value was assigned last.
	 */
	public static String AppUrl = "http://api.example";
	
	
    /**
     * Starts as null and changes only through setJson, so getJson returns null until an object has
     * been stored.
     */
    private static JSONObject json = null;
	
    

	/**
	 * Public and initially null, and nothing in this class sets it, so readers have to handle the
	 * null case.
	 */
	public static String cookiestr = null;

    
    /**
     * Starts false, and because it is public and static there is one flag for the whole process.
     */
    public static boolean isAutoFight = false;
    static {
    	// Runs once, when the class is first loaded and before onCreate. If the native library
    	// cannot be found, the load throws UnsatisfiedLinkError and the class cannot be used.
    	System.loadLibrary("game");
    }
 
    /**
     * Empty until setTDChannel runs. After that it always holds a label, at least the default one.
     */
    public static String TDChanel = "";
    
    
    
    @Override
    public void onCreate() {

        super.onCreate();
        
    }

   

    /**
     * Starts QuestActivity from the application context, which is no activity, so it starts in
     * a new task.
     */
    public void startMission() {

    		Intent i = new Intent(getApplicationContext(), QuestActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        
    }
    
    /**
     * Returns the stored reference itself, so changes made through it are seen by every other
     * caller.
     */
    public static JSONObject getJson() {

        return json;
    }

    
    /**
     * Replaces the shared object for the whole process. Passing null clears it, and getJson then
     * returns null again.
     */
    public static void setJson(JSONObject json) {

        USDragonApplication.json = json;

    }
    

    public static float getGestureThresholdDip() {

        return GESTURE_THRESHOLD_DIP;
    }
    
    
    public static String getTDChannel(){
    	// Gives the label from the last setTDChannel call, or an empty string if that method has
    	// never run.
    	return TDChanel;
    }
    
    /**
     * Maps a six-digit channel code to a display label. The match is exact and case-sensitive, and
     * the first matching branch wins. A null, empty or unlisted code leaves the default "elravik".
     * For example, "000000" gives the first label and "999999" gives "elravik".
     */
    public static void setTDChannel(String _strChannel){
    	// The label is chosen in a local variable, so the shared field is written only once, after
    	// the whole chain has been checked.
    	String strChannel = "elravik";
    	// Each test calls equals on the literal, so a null argument fails every test instead of
    	// throwing. Codes are not in numeric order, but no code appears twice, so the order of the
    	// branches does not change the result.
    	if("000000".equals(_strChannel)){strChannel = "官网";}
    	else if("000002".equals(_strChannel)){strChannel = "机锋";}
    	else if("000003".equals(_strChannel)){strChannel = "当乐";}
    	else if("000004".equals(_strChannel)){strChannel = "N多";}
    	else if("000005".equals(_strChannel)){strChannel = "安智市场";}
    	else if("000006".equals(_strChannel)){strChannel = "安卓网";}
    	else if("000007".equals(_strChannel)){strChannel = "百度91";}
    	else if("000008".equals(_strChannel)){strChannel = "木蚂蚁";}
    	else if("000009".equals(_strChannel)){strChannel = "应用汇";}
    	else if("000012".equals(_strChannel)){strChannel = "三星应用商店";}
    	else if("000013".equals(_strChannel)){strChannel = "移动mm";}
    	else if("000014".equals(_strChannel)){strChannel = "魅族应用商店";}
    	else if("000016".equals(_strChannel)){strChannel = "联想应用商店";}
    	else if("000017".equals(_strChannel)){strChannel = "优亿市场";}
    	else if("000019".equals(_strChannel)){strChannel = "索爱应用商店";}
    	else if("000020".equals(_strChannel)){strChannel = "oppo应用商店";}
    	else if("000023".equals(_strChannel)){strChannel = "360手机助手";}
    	else if("000030".equals(_strChannel)){strChannel = "极游";}
    	else if("000032".equals(_strChannel)){strChannel = "电信";}
    	else if("000041".equals(_strChannel)){strChannel = "朵唯应用商店";}
    	else if("000053".equals(_strChannel)){strChannel = "点心";}
    	else if("000054".equals(_strChannel)){strChannel = "华为应用商店";}
    	else if("000056".equals(_strChannel)){strChannel = "联通";}
    	else if("000057".equals(_strChannel)){strChannel = "中兴应用商店";}
    	else if("000066".equals(_strChannel)){strChannel = "小米应用商店";}
    	else if("000072".equals(_strChannel)){strChannel = "3G门户";}
    	else if("000078".equals(_strChannel)){strChannel = "酷派应用商店";}
    	else if("000084".equals(_strChannel)){strChannel = "金立应用商店";}
    	else if("000085".equals(_strChannel)){strChannel = "飞流应用商店";}
    	else if("000091".equals(_strChannel)){strChannel = "搜狐";}
    	else if("000108".equals(_strChannel)){strChannel = "4399小游戏";}
    	else if("000116".equals(_strChannel)){strChannel = "豌豆荚";}
    	else if("000119".equals(_strChannel)){strChannel = "天语市场";}
    	else if("000215".equals(_strChannel)){strChannel = "百度多酷";}
    	else if("000221".equals(_strChannel)){strChannel = "汇智广告";}
    	else if("000222".equals(_strChannel)){strChannel = "巴士商店";}
    	else if("000243".equals(_strChannel)){strChannel = "七匣子";}
    	else if("000247".equals(_strChannel)){strChannel = "拇指玩";}
    	else if("000255".equals(_strChannel)){strChannel = "UC";}
    	else if("000266".equals(_strChannel)){strChannel = "移动游戏基地";}
    	else if("000286".equals(_strChannel)){strChannel = "金立游戏中心";}
    	else if("000310".equals(_strChannel)){strChannel = "悠悠村应用商店";}
    	else if("000312".equals(_strChannel)){strChannel = "极游盛大";}
    	else if("000316".equals(_strChannel)){strChannel = "斯凯应用商店";}
    	else if("000318".equals(_strChannel)){strChannel = "手游天下";}
    	else if("000322".equals(_strChannel)){strChannel = "阿里云平台";}
    	else if("000323".equals(_strChannel)){strChannel = "泡椒";}
    	else if("000324".equals(_strChannel)){strChannel = "乐蛙";}
    	else if("000328".equals(_strChannel)){strChannel = "三星游戏中心";}
    	else if("000329".equals(_strChannel)){strChannel = "千尺终端卖场";}
    	else if("000330".equals(_strChannel)){strChannel = "爱游游戏应用商店";}
    	else if("000341".equals(_strChannel)){strChannel = "天奕达应用商店";}
    	else if("000349".equals(_strChannel)){strChannel = "欧朋浏览器";}
    	else if("000368".equals(_strChannel)){strChannel = "步步高应用商店";}
    	else if("000369".equals(_strChannel)){strChannel = "游戏狗应用商店";}
    	else if("000371".equals(_strChannel)){strChannel = "宝软";}
    	
    	else if("000380".equals(_strChannel)){strChannel = "闻泰应用商店";}
    	else if("000386".equals(_strChannel)){strChannel = "TCL应用商店";}
    	else if("000398".equals(_strChannel)){strChannel = "酷安";}
    	else if("000406".equals(_strChannel)){strChannel = "多米音乐";}
    	else if("000415".equals(_strChannel)){strChannel = "Amazon";}
    	else if("000417".equals(_strChannel)){strChannel = "七匣子";}
    	else if("000420".equals(_strChannel)){strChannel = "波导应用商店";}
    	else if("000424".equals(_strChannel)){strChannel = "苏宁应用商店";}
    	else if("000425".equals(_strChannel)){strChannel = "苏宁卖场";}
    	else if("000428".equals(_strChannel)){strChannel = "游戏宝";}
    	else if("000432".equals(_strChannel)){strChannel = "上海然诺";}
    	else if("000433".equals(_strChannel)){strChannel = "杭州掌盟";}
    	else if("000439".equals(_strChannel)){strChannel = "天天动听";}
    	else if("000440".equals(_strChannel)){strChannel = "酷狗音乐";}
    	else if("000441".equals(_strChannel)){strChannel = "金山电池";} 
    	else if("000447".equals(_strChannel)){strChannel = "绿豆刷机";}
    	else if("000454".equals(_strChannel)){strChannel = "鼎开";}
    	else if("000487".equals(_strChannel)){strChannel = "和讯PUSH";}
    	else if("000491".equals(_strChannel)){strChannel = "新浪微游戏";} 
    	else if("000514".equals(_strChannel)){strChannel = "鼎为";}
    	else if("000515".equals(_strChannel)){strChannel = "17SY应用商店";}
    	else if("000520".equals(_strChannel)){strChannel = "琵琶网";}
    	else if("000524".equals(_strChannel)){strChannel = "900市场";}
    	else if("000526".equals(_strChannel)){strChannel = "搜狗输入法";}
    	else if("000527".equals(_strChannel)){strChannel = "历趣";}
    	else if("000550".equals(_strChannel)){strChannel = "腾讯应用宝";}
    	else if("000551".equals(_strChannel)){strChannel = "聚乐";}
    	else if("000631".equals(_strChannel)){strChannel = "E人E本应用商店";}
    	else if("000683".equals(_strChannel)){strChannel = "7k7k游戏";}
    	else if("000684".equals(_strChannel)){strChannel = "趣源";}
    	else if("000686".equals(_strChannel)){strChannel = "快手看片";}
    	else if("000687".equals(_strChannel)){strChannel = "搜狗市场";}
    	else if("000709".equals(_strChannel)){strChannel = "我要玩游戏";}
    	else if("000712".equals(_strChannel)){strChannel = "七匣子WAP";}
    	else if("000725".equals(_strChannel)){strChannel = "斯凯预装";}
    	else if("000797".equals(_strChannel)){strChannel = "搜狗浏览器";}
    	else if("000798".equals(_strChannel)){strChannel = "搜狗游戏中心";}
    	else if("000799".equals(_strChannel)){strChannel = "搜狗移动搜索";}
    	else if("000800".equals(_strChannel)){strChannel = "搜狗手机助手";}
    	
    	else if("000857".equals(_strChannel)){strChannel = "大可乐游戏大厅";}
    	else if("000890".equals(_strChannel)){strChannel = "卓易市场 ";}
    	else if("000893".equals(_strChannel)){strChannel = "聚乐子渠道";}
    	else if("000894".equals(_strChannel)){strChannel = "智享未来预装 ";}
    	else if("200003".equals(_strChannel)){strChannel = "布卡";}
    	else if("000936".equals(_strChannel)){strChannel = "芜湖享游 ";}
    	else if("200008".equals(_strChannel)){strChannel = "掌心科技 ";}
    	else if("200013".equals(_strChannel)){strChannel = "趣娱互动";}
    	
    	// Every call overwrites the field, so passing an unknown code after a known one resets the
    	// label to the default rather than keeping the earlier one. Labels are not unique: 000243
    	// and 000417 give the same one, so a code cannot be recovered from TDChanel.
    	TDChanel = strChannel;
    }
    
	
		
}
