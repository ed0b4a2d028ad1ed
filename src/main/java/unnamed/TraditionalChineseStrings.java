package unnamed;

/**
 * Traditional Chinese versions of the same tables; every array must match the English one entry
 * for entry, by index.
 */
public class TraditionalChineseStrings {
	
	/**
	 * Same layout as the English button labels: credit HTML, link, button captions, then two help
	 * texts.
	 */
	public static String[] buttonLabels={
		//0、版權聲明
		"Powered by <a href=\"http://dev.voicecloud.cn/msc/help.html\">iFLYTEK</a> ",
		"http://dev.voicecloud.cn/msc/help.html",
		"知道了",
		"詳細",
		"取消",
		"說完了",
		"設置",
		"更多",
		"重新說話",
		"重試",
		"錄音回放",
		"重新獲取結果",
		"1.請保持語速適中\n2.距離麥克風10釐米左右\n3.請在相對安靜環境下使用\n4.一次可以說幾句話哦",
		"1.請保持語速適中\n2.距離麥克風10釐米左右\n3.請在相對安靜環境下使用\n",
	};
	public static String[] statusMessages={
		//0、幫助信息
		"使用幫助",
		//1、連接服務器
		"正在連接服務器...",
		//2、開始錄音
		"請說出內容",
		//3、請求結果
		"正在獲取內容...",
		//4、正在獲取語音...
		"正在獲取音頻...",
		//5、出錯
		"出錯",
		//6、科大訊飛語音合成
		"科大訊飛語音合成",
		//7、正在上傳數據
		"正在上傳數據",
	};
	/**
	 * Looked up by error type; the comment numbers here are the real indexes, 0 through 25.
	 */
	public static String[] errorMessages={
		//0、暫無信息
		"",
		//1、無效網絡
		"沒有檢查到網絡",
		//2、與服務器連接超時
		"網絡連接超時",
		//3、網絡連接發生異常
		"網絡連接發生異常",
		//4、未設置有效權限
		"未設置有效權限",
		//5、無法解析的結果
		"無法解析的結果",
		//6、無法連接服務，請檢查網絡
		"無法連接服務，請檢查網絡",
		//7、無效參數
		"無效的參數",
		//8、發生未知錯誤
		"發生未知錯誤",
		//9、錄音失敗
		"啟動錄音失敗",
		//10、沒有匹配的結果
		"沒有匹配的結果",
		//11、您好像沒有說話哦
		"您好像沒有說話哦",
		//12、無法支持的編碼格式
		"無法支持的編碼格式",
		//13、無效的文本信息
		"無有效的文本信息",
		//14、無法讀寫文件
		"無法讀寫文件",
		//15、播放音頻錯誤
		"播放音頻錯誤",
		//16、內存不足
		"內存不足",
		//17、文本過長
		"文本過長",
		//18、用戶校驗失敗
		"用戶校驗失敗",
		//19、網絡繁忙，請稍後
		"網絡繁忙，請稍後",
		//20、上傳數據格式不正確
		"上傳數據格式不正確",
		//21、未找到有效的語法文件
		"未找到有效的語法文件",
		//22、無法找到本地資源
		"無法找到本地資源",
		//23、無效的用戶名
		"無效的用戶名",
		//24、密碼錯誤
		"密碼錯誤",
		//25、未經授權的語音應用
		"未經授權的語音應用",
	};
	//錯誤碼和發生未知錯誤的標題
	public static String[] errorTitles={
		//0、錯誤碼
		"錯誤碼",
		//1、發生未知錯誤
		"發生未知錯誤",
	};
}
