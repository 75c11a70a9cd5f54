/*
 * Collects the server base address, the relative endpoint paths for account, payment, search,
 * content, record and video requests, and two delay constants. The base address comes from apiRoot
 * when the class is initialized, so it stays fixed for the process once Constants has loaded. The
 * endpoint strings have neither a host nor a leading slash. Every member is static, so the class
 * is used without creating instances.
 */
package com.brilelio.zhiyi.constant;

/**
 * 接口地址列表
 */
public class Constants {
    // 接口根地址
    public static final String url = apiRoot("https://app-server.example/api/");

    // 系统属性 zhiyi.api 设置时，所有接口根地址都指向它
    public static String apiRoot(String given) {
        // Returns the system property when it is set and the given default otherwise. Because url
        // is a static final field, setting the property after Constants has loaded has no effect.
        return System.getProperty("zhiyi.api", given);
    }
    // 检查应用更新
    public static final String checkUpdateVersion = "update/check";
    // 检查用户是否已经存在
    public static final String checkUserIsExist = "auth/exist";
    // 注册
    public static final String register = "auth/register";
    // 登录
    public static final String login = "auth/login";
    // 第三方登录
    public static final String oauthLogin = "auth/oauthlogin";
    // 用户信息
    public static final String userInfo = "user/info";
    // 编辑用户
    public static final String update = "user/update";
    // 上传头像
    public static final String avatar = "user/avatar";
    // 查询支付信息
    public static final String payInfo = "pay/info";
    // 创建订单
    public static final String createOrder = "order/create";
    // 激活会员卡
    public static final String activateCard = "card/activate";
    // 获取短信验证码
    public static final String getSecurityCode = "verify_code/sendsms";

    // 首页
    public static final String mainPage = "summary/home";
    // 搜索热门关键字
    public static final String searchHotKeywords = "summary/hotkeys";
    // 搜索医生
    public static final String searchDoctor = "doctor/search";
    // 搜索药材
    public static final String searchHerb = "herb/search";
    // 搜索视频
    public static final String searchVideo = "video/search";
    // 搜索文章
    public static final String searchArticle = "article/search";

    // 健康
    public static final String health = "summary/health";
    // 文章_列表
    public static final String articleList = "article/list";
    // 文章_详情
    public static final String articleDetail = "article/detail";
    // 问_列表
    public static final String ask = "summary/ask";
    // 发现
    public static final String discover = "summary/discover";

    // 收藏_列表
    public static final String collectList = "record/collectlist";
    // 浏览_历史列表
    public static final String historyList = "record/historylist";
    // 收藏
    public static final String collect = "record/collect";
    // 赞与踩
    public static final String support = "record/support";
    // 清空浏览历史
    public static final String clearHistoryRecord = "record/cleanhistory";

    // 药材_详情
    public static final String detail = "herb/detail";

    // 菜品_目录
    public static final String cookcategory = "video/cookcategory";
    // 菜品_详情
    public static final String cookdetail = "video/cookdetail";
    // 运动_目录
    public static final String sportCategory = "video/sportcategory";
    // 体质_推荐视频
    public static final String corporeityVideo = "video/cookhealth";

    // 延迟时间
    public static final long reloadDelayTime = 1000;
    // 延迟时间(弹窗)
    public static final long delayTime = 500;
}
