package jp.co.zenledex.usdragon;

/**
 * Constants shared by every class that implements this interface; each field is implicitly public,
 * static and final, so changing one requires recompiling every implementer.
 */
public interface USDragonCommon {
	
	String AppName = "USDragon";
	String SslAppUrl = "https://app-server.example";
    String APPURL_STG = "http://test-server.example";
    String APPURL_DEF = "http://game-server.example";

	// プラットフォームの選択
	String APPURL_PLATFORM = "elravik";	// greeを使う場合は”gree”
	
	//各自所定のURLに書き換える。
	String APPURL_KAWAGOE = "";
	String APPURL_HON = "http://game-server.example";		// 本番
	final String APPURL_WANG = "";
	final String APPURL_RUNRUN = "";
	final String APPURL_YOKO = "";
	final String APPURL_ISHIKAWA = "";
	final String APPURL_DEVELOP = "";
	final String APPURL_MIKI = "";
	
	
	/**
	 * A compile-time constant, so branches that test it are fixed when the code is built: true
	 * selects production, false selects verification.
	 */
	boolean Flag = false;	// true:本番, false:検証
	/**
	 * Kept as true for production and false for verification; it must be flipped together with
	 * Flag.
	 */
	boolean resourceInit = false; // 本番をtrue, 検証はfalse
	
	final String SERVER_LABEL_DEVELOP      = "";
	final String SERVER_LABEL_RUNRUN       = "";
	final String SERVER_LABEL_WANG         = "";
	final String SERVER_LABEL_MIKI         = "";
	final String SERVER_LABEL_KAWAGOE      = "";
	final String SERVER_LABEL_ISHIKAWA     = "";
	final String SERVER_LABEL_STG					= "Staging";
	final String SERVER_LABEL_YOKO      	= "";
	    
	// PlatformConfiguration ///////////////////////////////////////////////////
	// development
	final int GREE_PLATFORMCONFIGURATION_DEVELOP     = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_RUNRUN      = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_WANG        = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_MIKI        = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_KAWAGOE     = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_ISHIKAWA    = -1;  // Sandbox Test
	final int GREE_PLATFORMCONFIGURATION_YOKO        = -1;  // Sandbox Test
	
	/**
	 * Screen coordinates as {x, y} pairs, each divided by 4 at compile time, e.g. {1280/4, 2720/4}
	 * becomes {320, 680}. Callers index rows by position, so insert new rows only at the end.
	 */
	int[][] global_pos= {
			{1280/4, 2720/4},	// LoadingCountScreen Start button’s position
			{1696/4, 1200/4},	// LoadingCountScreen Background count label position
			{1696/4, 1024/4},	// LoadingCountScreen Background count label position
			{1696/4, 848/4},		// LoadingCountScreen Background count label position
			{496/4, 1200/4},		// LoadingCountScreen Doamin count label position
			{473/4, 1024/4},	// LoadingCountScreen Doamin count label position
			{488/4, 848/4},		// LoadingCountScreen Doamin count label position
			{256/4, 1872/4},		// LoadingCountScreen Ex count label position
			{1024/4, 576/4},	// LoadingCountScreen bonus skelton animation position
			{512/4, 576/4},		// LoadingCountScreen bonus particle color position
			{1280/4, 1440/4},	// LoadingCountScreen bonus shooting star position
			{720/4, 1440/4},	// LoadingCountScreen bonus star position
			{1440/4, 1440/4},	// LoadingCountScreen bonus flash position
			{2080/4, 600/4},		// LoadingCountScreen bonus wheelspin position			
			{2160/4, 3232/4},	// LoadingCountScreen bonus skip button position
			{2480/4, 3232/4},	// LoadingCountScreen create data button position			
			{96/4, 3232/4},			// LoadingCountScreen campaign button position
			{240/4, 3232/4},		// LoadingCountScreen friend button position
			{1280/4, 3584/4},	// LoadingCountScreen finish button position
			{1280/4, 280/4},	// LoadingCountScreen finish button position
			{1280/4, 264/4}		// LoadingCountScreen finish button position
		};

}
