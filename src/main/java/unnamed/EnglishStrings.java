package unnamed;

/**
 * Parallel string tables for English; each array is indexed by position, so entries must stay in
 * the same order as the matching arrays in TraditionalChineseStrings.
 */
public class EnglishStrings {
	/**
	 * Index 0 is an HTML credit line and index 1 its bare link; the last two entries are help
	 * text, with and without a fourth tip.
	 */
	public static String[] buttonLabels={
		//1、版权声明
		"Powered by <a href=\"http://dev.voicecloud.cn/msc/help.html\">iFLYTEK</a> ",
		"http://dev.voicecloud.cn/msc/help.html",
		"I know",
		"Details",
		"Cancel",
		"Done",
		"Settings",
		"More",
		"Restart",
		"Retry",
		"Replay",
		"Request result",
		"1.Please keep moderate speech\n2.Away from mic about 10 centimeters\n3.Please use it in a relative quiet environment\n4.Severel words can be once" ,
		"1.Please keep moderate speech\n2.Away from mic about 10 centimeters\n3.Please use it in a relative quiet environment\n"
	};
	/**
	 * Status captions, indexed by position; keep the same length and order as the other locale.
	 */
	public static String[] statusMessages={
		//1、帮助信息
		"Help",
		//2、连接服务器
		"Connecting server...",
		//3、开始录音
		"Speak now",
		//4、请求结果
		"Getting result...",
		//5、正在获取语音...
		"Getting audio...",
		//6、出错
		"Error",
		//7、科大讯飞语音合成
		"iFLYTEK TTS",
		//8、正在上传数据
		"Uploading data"
	};
	/**
	 * Indexed by the error type from SpeechException, so index 0 is an empty message and type 25
	 * is the last entry. Adding a type means adding an entry here and in every locale.
	 */
	public static String[] errorMessages={
		//1、暂无信息
		"",
		//2、无效网络
		"Network failure",
		//3、与服务器连接超时
		"Connect timeout",
		//4、无效的网络连接
		"Invalid network connection",
		//5、未设置有效权限
		"Permission denied",
		//6、无法解析的结果
		"Invalid result",
		//7、无法连接服务，请检查网络
		"Connect to server failed",
		//8、无效参数
		"Invalid parameter",
		//9、发生未知错误
		"Unexpected error",
		//10、录音失败
		"Recording failed",
		//11、没有匹配的结果
		"No match",
		//12、您好象没有说话哦
		"No speech detected",
		//13、无法支持的编码格式
		"Coding error",
		//14、无效的文本信息
		"Invalid text",
		//15、无法读写文件
		"Open file failed",
		//16、播放音频错误
		"Audioplayer error",
		//17、内存不足
		"Out of memory",
		//18、文本过长
		"Text overflow",
		//19、用户校验失败
		"Login check failed",
		//20、网络繁忙，请稍后输入
		"Network is busy",
		//21、上传数据格式不正确
		"Invalid data",
		//22、未找到有效的语法文件
		"Invalid grammar",
		//23、无法找到本地资源
		"Local resource failed",
		//24、无效的用户名
		"invalid user",
		//25、密码错误
		"invalid password",
		//26、未经授权的语音应用
		"Permission denied VoiceApp"
	};
	//错误码和发生未知错误的标题
	public static String[] errorTitles={
		//1、错误码
		"Error code",
		//2、发生未知错误
		"Unexpected error",
	};
	
}
