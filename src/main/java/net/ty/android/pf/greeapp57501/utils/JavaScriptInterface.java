/*
 * Bridges the page in a WebView and the hosting activity in both directions. The page-facing
 * methods cast the stored context to USDragonActivity and forward sound, menu, notice, quest,
 * volume and setting calls, so the context must be that activity. The exec methods work the other
 * way: each loads a javascript: URL that runs in the current page, most of them reading one meta
 * tag and calling back into a matching method here through window.Android. Each exec method also
 * records the WebView's current URL in lastURL.
 */
package net.ty.android.pf.greeapp57501.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import net.ty.android.pf.greeapp57501.USDragonActivity;

public class JavaScriptInterface {
	/**
	 * Every injected script calls back through this name, as in window.Android.setBackEnable, so
	 * it must match the name this object is registered under on the WebView.
	 */
	public static final String objIFName="Android";
	private static final String TAG = "JavaScriptInterface";
	private Context context;
	private String lastURL="";
	public JavaScriptInterface(Context context){
		this.context=context;
	}
	
	public void playSE(String file){
		((USDragonActivity)this.context).playSE(file);
	}
	public void playBGM(String file){
		((USDragonActivity)this.context).playBGM(file);
	}
	public void stopBGM(){
		((USDragonActivity)this.context).stopBGM();
	}
	/**
	 * The string is passed on unchanged; showMenu and hideMenu below send the fixed values show
	 * and hide.
	 */
	public void setHFvisibility(String str){
		((USDragonActivity) this.context).setHFvisibility(str);
	}

	public void showMenu(){
		((USDragonActivity) this.context).setHFvisibility("show");
	}

	public void hideMenu(){
		((USDragonActivity) this.context).setHFvisibility("hide");
	}

	public String getDeviceName(){
		return Build.DEVICE;
	}

	public void setBackEnable(String str){
		// Only the exact string FALSE has an effect; TRUE, lowercase false or any other content
		// leaves the back button alone.
		if(str.equals("FALSE"))
		{
			((USDragonActivity) this.context).invalidateBackButton();
		}
	}

	public void setReloadEnable(String str){
		// Any value other than exact TRUE disables reload, so lowercase true turns it off.
		if(str.equals("TRUE"))
		{
			((USDragonActivity) this.context).invalidateScrollReload(true);
		}
		else
		{
			((USDragonActivity) this.context).invalidateScrollReload(false);
		}
	}

	public void setNoticeData(String str){
		// Empty meta content is ignored, so no call reaches the activity.
		if(str.length()!=0)
		{
			((USDragonActivity) this.context).invalidateSetNotices(str);
		}
	}

	public void setQuestData(String str){
		if(str.length()!=0)
		{
			((USDragonActivity) this.context).invalidateSetQuest(str);
		}
	}

	public void setPreLoad(String str){
		if(str.length()!=0)
		{
			((USDragonActivity) this.context).invalidatePreLoad(str);
		}
	}

	public int getDeviceWidth(){
		return ((USDragonActivity)this.context).getDeviceWidth();
	}

	public int getDeviceHeight(){
		return ((USDragonActivity)this.context).getDeviceHeight();
	}

	public int getWindowWidth(){
		return ((USDragonActivity)this.context).getWindowWidth();
	}

	public int getWindowHeight(){
		return ((USDragonActivity)this.context).getWindowHeight();
	}

    public void printLog(String str){
        Log.d("Android", str);
    }
	
	public void execJavascriptSetDeviceName(WebView webView,String device_name){
		lastURL=webView.getUrl();

		StringBuilder js_param_str=new StringBuilder();
		js_param_str.append("javascript:");
		js_param_str.append("util.setDeviceName('");
		js_param_str.append(device_name);
		js_param_str.append("');");
		
        // Loading a javascript: URL runs the snippet in the current page; a device_name of abc
        // gives javascript:util.setDeviceName('abc');.
        webView.loadUrl(js_param_str.toString());
	}

	/**
	 * 通過したURLのMETAタグを解析し、「meta name="hfview" content="hide"」なら、ヘッダーとフッターを表示しない
	 * @param webView
	 */
	public void execJavascriptEnableHF(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		// Walks the meta tags from last to first, so when a page has several hfview tags the one
		// nearest the end wins; the other meta scans below stop at the first match.
		sb.append("for(i=doc.length-1;i>=0;i--){");
		sb.append("if(doc[i].name=='hfview'){");
		sb.append("window."+objIFName+".setHFvisibility(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}

	public void execJavascriptEnableBack(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		sb.append("if(doc[i].name=='BACK'){");
		sb.append("window."+objIFName+".setBackEnable(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}

	public void execJavascriptEnableReload(WebView webView){
		((USDragonActivity) this.context).invalidateScrollReload(false);
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		sb.append("if(doc[i].name=='RELOAD'){");
		sb.append("window."+objIFName+".setReloadEnable(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}

	public void execJavascriptSetNotices(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		sb.append("if(doc[i].name=='notice'){");
		sb.append("window."+objIFName+".setNoticeData(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}


	public void execJavascriptSetQuest(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		sb.append("if(doc[i].name=='chapter_info'){");
		sb.append("window."+objIFName+".setQuestData(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}

	public void execJavascriptPreLoad(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		// Reads the same chapter_info tag as execJavascriptSetQuest but routes its content to
		// setPreLoad.
		sb.append("if(doc[i].name=='chapter_info'){");
		sb.append("window."+objIFName+".setPreLoad(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}

	public void execJavascriptCallReview(WebView webView){
		lastURL=webView.getUrl();
		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		// Relies on the page providing jQuery's $ and a dialog element with id dialog.
		sb.append("$('#dialog').dialog('open');");
		webView.loadUrl(sb.toString());
	}
	
	public void execJavascriptGetHTMLSource(WebView webView){
		lastURL=webView.getUrl();

		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
        // Sends the whole document markup back through printLog, which writes it to logcat at
        // debug level under the tag Android.
        sb.append("window."+objIFName+".printLog(document.documentElement.outerHTML);");
		webView.loadUrl(sb.toString());
	}

	public void execGreeParam(WebView webView){
		lastURL=webView.getUrl();

		StringBuilder sb=new StringBuilder();
		sb.append("javascript:");
		sb.append("doc=document.getElementsByTagName('meta');");
		sb.append("for(i=0;i<doc.length;i++){");
		sb.append("if(doc[i].name=='gree_param'){");
		sb.append("window."+objIFName+".setGreeParam(doc[i].content);");
		sb.append("break;}");
		sb.append("}");
		webView.loadUrl(sb.toString());
	}
	/**
	 * Callback target of the gree_param scan in execGreeParam; the meta content is forwarded
	 * unchanged.
	 */
	public void setGreeParam(String str){
		((USDragonActivity)this.context).setGreeParam(str);
	}

    public void showLocalHtml(String contents, String param){
        ((USDragonActivity)this.context).showLocalHtml(contents, param);
    }

    /**
     * Lets the page read the local HTML parameter held by the activity.
     */
    public String getParams(){
        return ((USDragonActivity)this.context).getLocalHtmlParam();
    }


    public void changeBgmVolume(float bgm_volume){
        ((USDragonActivity)this.context).changeBgmVolume(bgm_volume);
    }

    public void changeSeVolume(float se_volume){
        ((USDragonActivity)this.context).changeSeVolume(se_volume);
    }

    public void setSettingVolume(){
        ((USDragonActivity)this.context).setSettingVolume();
    }

    public void setSettingSoundOn(int sound_on){
        ((USDragonActivity)this.context).setSettingSoundOn(sound_on);
    }

    public String getSettingSoundOn(){
        return ((USDragonActivity)this.context).getSettingSoundOn();
    }
    
    public int clearCache(){
        return ((USDragonActivity)this.context).clearCache();
    }
    
    public void setGrade(int grade){
        ((USDragonActivity)this.context).setGrade(grade);
    }

       /**
        * Shortcut for setGrade with the fixed grade 3.
        */
       public void setGrade3(){
              ((USDragonActivity)this.context).setGrade(3);
    }

}
