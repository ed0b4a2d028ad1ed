/*
 * Holds the Simplified Chinese string tables that LocaleStrings indexes by numeric code.
 */
package unnamed;

/**
 * @hide
 */
public class SimplifiedChineseStrings {

    /**
     * getTip returns entries by position, so order must stay aligned with the other languages'
     * arrays read by the same codes.
     */
    public static String[] tips = new String[]{"语音核心技术由 <a href=\"http://dev.speech.example/msc/help.html\">晨星公司</a>提供 ",
            "http://dev.speech.example/msc/help.html",
            "知道了",
            "详细",
            "取消",
            "说完了",
            "设置",
            "更多",
            "重新说话",
            "重试",
            "录音回放",
            "重新获取结果",
            "1.请保持语速适中\n2.距离麦克风10厘米左右\n3.请在相对安静环境下使用\n4.一次可以说几句话哦",
            "1.请保持语速适中\n2.距离麦克风10厘米左右\n3.请在相对安静环境下使用\n"
    };

    public static String[] statusMessages = new String[]{
            "使用帮助",
            "正在连接服务器...",
            "请说出内容",
            "正在获取内容...",
            "正在获取音频...",
            "出错",
            "晨星公司语音合成",
            "正在上传数据"
    };

    /**
     * Index 0 is empty and getError never returns it; codes 1 to 25 map to messages.
     */
    public static String[] errorMessages = new String[]{"",
            "没有检查到网络",
            "网络连接超时",
            "网络连接发生异常",
            "未设置有效权限",
            "无法解析的结果",
            "无法连接服务,请检查网络",
            "无效的参数",
            "发生未知错误",
            "启动录音失败",
            "没有匹配的结果",
            "您好像没有说话哦",
            "无法支持的编码格式",
            "无有效的文本信息",
            "无法读写文件",
            "播放音频错误",
            "内存不足",
            "文本过长",
            "用户校验失败",
            "网络繁忙，请稍候",
            "上传数据格式不正确",
            "未找到有效的语法文件",
            "无法找到本地资源",
            "无效的用户名",
            "密码错误",
            "未经授权的语音应用"
    };

    /**
     * Index 1 is the fallback getError returns for out-of-range codes.
     */
    public static String[] errorLabels = new String[]{
            "错误码",
            "发生未知错误"
    };
}
