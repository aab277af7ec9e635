/*
 * Central holder for constants used across the app: SharedPreferences key names, user-facing
 * Chinese messages, numeric error, request and result codes, image download sizes, screen width
 * tiers, city map ids and cache directory paths. It also keeps non-final public static fields,
 * such as the main activity, the area list, the marker bitmaps, the message counters and the city
 * map, that any class can read or overwrite at any time with no locking. The default city name and
 * number lists are comma-separated strings whose entries pair by position, and each number matches
 * a MAPID constant: the first pair, 上海 and 21, matches MAPID_SH.
 */
package com.taldario.ddlife;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static, so nothing here depends on an instance.
 */
public class Preferences {
	/**
	 * Not final, so code can switch it at runtime and every reader sees the current value.
	 */
	public static  boolean DEBUG=false;
	//选择城市对应的区域内存
	public static  ArrayList listArea=null;
	/**
	 * Holds HTML markup (<br>, &nbsp;), so it must be rendered as HTML or the tags show as literal
	 * text.
	 */
	public static String noDataMsg="抱歉,没有找到您要的内容<br>&nbsp;&nbsp;&nbsp;&nbsp;建议您修改搜索条件";
	/**
	 * Null until some code assigns it, so a reader has to handle null.
	 */
	public static Activity mainActivity=null;
	//当前评论的数量
	public static String pinlunsum="0";
	
	/**
	 * Like the next two fields, this has no initializer and stays null until assigned.
	 */
	public static String favurl;
	public static String favlocaladdr;
	public static String favadr;
	//app版本号
	public static final String APPVERSION="appversion";
	//作为当前内存数据的版本号
	public static final String VERWHONOUP="noupver";
	//城市版本数据的名称key
	public static final String CITY_DATAVER="city_data";
	//城市数据版本号
	public static final String CITY_DATAVERSION="city_dataversion";
	//线路语音数据
	public static  String audio_file;
	/**
	 * Holds the same number as the String CURRENT_DATA_VERSION below, but the two are declared
	 * separately, so changing one leaves the other as it was.
	 */
	public static final int CURRENT_DATA_VERSION_RESULT=1;
	//客户端数据库版本号
	public static final String CURRENT_DATA_VERSION="1";
	//SharedPreferences文件名称
	public static final String SHAREDPREFERENCDSNAME="taldario_life";
	//存储选择城市的主键id
	public static final String CURRENTCITYID="currentcityid";
	//存储选择城市的名称
	public static final String CURRENTCITYNAME="currentcityname";
	//地址名称
	public static final String CITYNAME="cityname";
	//地址编号
	public static final String CITYNO="cityno";
	//默认城市名称
	public static final String CITYNAME_DEFALUTVALUE="上海,南京,杭州,武汉,广州";
	//默认城市编号
	public static final String CITYNO_DEFALUTVALUE="21,25,571,27,20";
	
	//定位存储经度的存储名称
	public static final String REALXNAME="realX";
	//定位存储纬度的存储名称
	public static final String REALYNAME="realY";
	//是否定位成功的存储名称
	public static final String HASLOCATIONNAME="hasLocation";
	//是否在设置首页和弹出框
	public static final String NEEDDIALOG="needdialog";
	//宽度像素值
	public static final String WIDTHPIXELS="widthpixels";
	//高度像素值
	public static final String HEIGHTPIXELS="heightpixels";
	//日
	public static final String DATE="date";
	//登录时间
	public static final String LOGINDATE="logindate";
	//用户名
	public static final String USER_NAME="username";
	//用户性别
	public static final String USER_SEX="usersex";
	//用户id
	public static final String USERID="userid";
	//头像路径
	public static final String BBS_HEAD="bbshead";
	
	//密码
	public static final String PASSWORD="password";
	
	public static final String PICKNUM="picknum";
	//存储地址编号
	public static final String LOCALCITYID="localcityid";
	//存储地址名称
	public static final String LOCALADDRNAME="localaddrname";
	//是否第一次进入
	public static final String ISFIRSTIN="isfirstin";
//是否是第一次登录
	public static final String ISFIRSTLOGIN="isfirstlogin";
	//null/room/地址编号 城市街坊详情
	public static final String INDEXJSON="index_json";
	//登录JSON
	public static final String LOGIN_JSON="login_json";
	//设置首页所用的常量
	public static final String SETTINGINDEX="settingIndex";
	//全部点评
	public static final String SETTINGALL="settingAll";
	//全部城市点评本地存储格式
	public static final String SETTINGALL_CITY="settingAll_city";
	//街坊活动详细内存
	public static final String DETAICONTENT="detaicontent";
	//保存历史数据
	public static final String HISTORYDATANAME="historydata";
	//图片地址
	public static final String IMAGEURL="imageurl";
	//保存设置是否显示图片
	public static final String ISSHOWPIC="isshowpic";
	//保存设置图片样式
	public static final String ISSHOWADPIC="isshowadpic";
	//保存设置是否显示广告
	public static final String ISSHOWAD="isshowad";
	//保存最新坐标
	public static final String CHINAXNAME="chinax";
	/**
	 * Pairs with CHINAXNAME, so the two coordinates of the latest position are stored under two
	 * separate keys.
	 */
	public static final String CHINAYNAME="chinay";

	/**
	 * The token and its secret use separate keys, so reading one does not give the other.
	 */
	public static final String SINA_ACCESSTOKEN = "sina_accessToken";
	public static final String SINA_ACCESSTOKENSECRET="sina_accessTokenSecret";
	
	/**
	 * Same token and secret key layout for a second login service.
	 */
	public static final String TENCENT_ACCESSTOKEN = "tencent_accessToken";
	public static final String TENCENT_ACCESSTOKENSECRET="tencent_accessTokenSecret";
	
	//连接异常代码
	public static final int CONNECTIONEXCEPTION=2;
	//连接异常消息
	public static final String CONNECTIONEXCEPTIONALERTMSG="网络连接失败，稍候再试";
	
	//参数异常
	public static final int ILLEGALARGUMENTEXCEPION=3;
	//参数异常消息
	public static final String ILLEGALARGUMENTEXCEPIONALERTMSG="传入的参数不正确";
//json数据没有找到
	public static final int JSONNOTFOUNDEXCEPTION=4;
	//json数据没有找到 消息
	public static final String JSONNOTFOUNDEXCEPTIONALERTMSG="没有找到您查找的数据";
	//进度条消息
	public static final String LOADINGMSG="载入中....";
	//等待条消息
	public static final String WAITINGALERTMSG="正在进行查找....";
	
	//提示条消息
	public static final String WAITING_REGINMSG="正在注册....";
	/**
	 * Shown while a request is in progress, in the same way as the registration message above.
	 */
	public static final String WAITING_LOGINMSG="正在登录....";
	public static final String WAITING_PUBLISHMSG="正在发布....";
	
	//猜你坐标图的下载图片的宽度
	public static final int DOWNPIC_POI_LWIDTH=60;
	/**
	 * POI image width tiers are low 60, medium 80 and high 120.
	 */
	public static final int DOWNPIC_POI_MWIDTH=80;
	public static final int DOWNPIC_POI_HWIDTH=120;
	/**
	 * The default equals the high tier, 120.
	 */
	public static final int DOWNPIC_POI_DEFAULTWIDTH=120;
	//优惠券缩略图的下载图片的宽度
	public static final int DOWNPIC_COUPON_LWIDTH=80;
	/**
	 * The low coupon tier is square, 80 by 80.
	 */
	public static final int DOWNPIC_COUPON_LHEIGHT=80;
	
	/**
	 * The medium coupon tier is 276 wide by 290 high.
	 */
	public static final int DOWNPIC_COUPON_MWIDTH=276;
	public static final int DOWNPIC_COUPON_MHEIGHT=290;
	
	/**
	 * The high coupon tier is 460 wide by 575 high.
	 */
	public static final int DOWNPIC_COUPON_HWIDTH=460;
	public static final int DOWNPIC_COUPON_HHEIGHT=575;
	/**
	 * There is a default width but no default height; the default width matches the high tier,
	 * 460.
	 */
	public static final int DOWNPIC_COUPON_DEFAULTWIDTH=460;
	
	//屏幕样式
	public static final String SCREENSTYLE="screenstyle";
	/**
	 * Screen width tiers use the same low, medium and high naming as the image tiers: 240, 320 and
	 * 400.
	 */
	public static final int SCREEN_LWIDTH=240;
	public static final int SCREEN_MWIDTH=320;
	public static final int SCREEN_HWIDTH=400;
	/**
	 * The default is the high tier, 400.
	 */
	public static final int SCREEN_DEFAULTWIDTH=400;
	
	
	//没有提供者代码
	public static final int NOPROVIDEREXCEPTION=5;
	//没有提供者消息
	public static final String NOPROVIDEREXCEPTIONMSG="你的设备不支持地址定位";
	//地址解析失败 没有获得定位的经纬度
	public static final int NOLOCATIONEXCEPTION=6;
	//处理地址解析失败 没有获得定位的经纬度 消息
	public static final String NOLOCATIONEXCEPTIONMSG="没有定位到你当前位置，请稍候再试";
	
	//地址解析失败 没有AddressSuggestedList队列数据的异常
	public static final int NoAddressSuggestedListException=7;
	//地址解析失败代码
	public static final int GEOCODEREXCEPTION=7;
	//地址解析失败消息
	public static final String GEOCODEREXCEPTIONMSG="地址解析失败";
	//附近类型
	public static final String POISTYLE = "poistyle";
	//设置优惠卷风格常量
		public static final String COUPONSTYLENAME="couponstyle";
	/**
	 * Coupon style codes run from 0 to 6 with no gaps, and each value is distinct.
	 */
	public static final int COUPONSTYLE_ALL = 0;
	public static final int COUPONSTYLE_NEAR = 1;
	public static final int COUPONSTYLE_HOT = 2;
	public static final int COUPONSTYLE_NEW = 3;
	public static final int COUPONSTYLE_AREA = 4;
	public static final int COUPONSTYLE_DISCNT = 5;
	public static final int COUPONSTYLE_SEARCH = 6;
	/**
	 * POI style codes start at 1, not 0, so a stored 0 matches neither of them.
	 */
	public static final int POISTYLE_ALL = 1;
	public static final int POISTYLE_NEAR = 2;
	
	//存储搜索线路
	public static String SEARCH_LINE= "search_line";
	/**
	 * These line search keys are not final, so any code can reassign them.
	 */
	public static String SEARCH_LINE_BUS= "search_line_bus";
	public static String SEARCH_LINE_TAXI= "search_line_taxi";
	public static String SEARCH_LINE_CAR= "search_line_car";
	//收藏路线添加表中对应的列名
	public static String SEARCH_LINE_COLL="search_line_coll";
	//主键
	public static String PRIMARYKEY;
	/**
	 * This is the fixed key name, while PRIMARYKEY above is a mutable value that starts null.
	 */
	public static final String PRIMARYKEYNAME="primarykey";
	//收藏路线添加表中对应的列名
	public static String SEARCH_LINE_COLLBUS="search_line_collbus";
	//收藏路线表中对应的列名
	public static String SEARCH_LINE_NAME="search_line_name";
	 //北京
    public static final int MAPID_BJ=10;
    //重庆
    public static final int MAPID_CQ=23;
    //厦门
    public static final int MAPID_XM=592;
    //天津
    public static final int MAPID_TJ=22;
    //上海
    public static final int MAPID_SH=21;
    //广州
    public static final int MAPID_GZ=20;
    //南京
    public static final int MAPID_NJ=25;
    //成都
    public static final int MAPID_CD=28;
    //杭州
    public static final int MAPID_HZ=571;
    //深圳 SHENZHEN 
    public static final int MAPID_SHENZHEN=755;
    //武汉
    public static final int MAPID_WH=27;
    //宁波
    public static final int MAPID_NB=574;
     
     //温州
    public static final int MAPID_WZ=577;
    //无锡
    public static final int MAPID_WX=510;
     //贵阳
    public static final int MAPID_GY=851;
    //苏州
    public static final int MAPID_SUZHOU=512;
    /**
     * Like the other MAPID values, these two are plain ints; both differ from every other MAPID in
     * this class.
     */
    public static final int MAPID_SY=898;
    public static final int MAPID_HEB=459;
    //济南
    public static final int MAPID_JN=531;
    //南昌
    public static final int MAPID_NC=791;
    //昆明
    public static final  int MAPID_KM=871;
    //青岛
    public static final  int MAPID_QD=532;
    
    //提示语音识别
    public static final String RECOGNIZER_EXTRA_PROMPT = "丁丁语音识别";
    
    //user_id
    public static String LOGIN_USER_ID;
    //普通搜索覆盖物图片
 	public static  Bitmap largerBitmap = null;//大图标
 	/**
 	 * Both marker bitmaps start null and are shared by every screen that reads them.
 	 */
 	public static Bitmap drawBitmap = null; //小图标
 	
 	//收藏POI存储
 	public static final String MY_FAVID="myfavid";
	//收藏的POI名称
	public static final String MY_FAVTITLE="myfavtitle";
	/**
	 * The stored key string is favcityno, with no my prefix, so saved data uses that spelling.
	 */
	public static final String MY_FAVCITYNO="favcityno";
	public static final String MY_FAVCONTENT="myfavcontent";
	//当前城市ID
	public static  String MYCITYID="21";
	public static  String MYSEARCH="";
    public static final String MY_FAVCATORGER= "myfavcatorger";
    public static final String USERLOGINTIME="";
    
	/**
	 * The message count starts at 0.
	 */
	public static  int MESSAGE_NUM = 0;
	/**
	 * The flag is a boxed Boolean that starts true, so an assignment can also leave it null.
	 */
	public static  Boolean MESSAGE_NUM_UPDATE = true;
	public static  String MESSAGE_INFO="";
	/**
	 * LinkedHashMap keeps insertion order, so iteration returns cities in the order they were put
	 * in; it has no synchronization.
	 */
	public static Map<Integer,String> cityMap = new LinkedHashMap<Integer,String>();
    //刷新首页返回
    public final static int RESULTCODE_SELECTCITY=1001;
    //tab开始位置
    public static int bbstabpos = 0;
    //数据正确
    public final static int RESULT_OK = 1;
    //值更新
    public final static int RESULT_HOME = 100;
    //主页退出
    public final static int RESULT_HOME_EXIT = 101;
    //退出
    public final static int RESULT_END = 0;
    /**
     * The request code 111 and response code 112 differ from the result codes 0, 1, 100, 101 and
     * 1001 declared above.
     */
    public static final int REQUEST_CODE =111;
    public static final int RESPONE_CODE =112;
    
    //缓存图片本地路径
    public static final String CACHEDIR_BADGE="/taldario/cache/badge/";
    /**
     * Each cache path starts and ends with a slash, so a root with no trailing slash can go in
     * front and a bare file name can go after.
     */
    public static final String CACHEDIR_PIC="/taldario/cache/pic/";
    public static final String CACHEDIR_DDSIGNUP_POI="/taldario/cache/ddsignuppoi/images/";
    public static final String CACHEDIR_DDSIGNUP_POI_LIST="/taldario/cache/ddsignuppoilist/images/";
    public static final String CACHEDIR_DDSIGNUP_NEAR_SIGNUP_LIST="/taldario/cache/ddsignupnearsignuplist/images/";
    public static final String CACHEDIR_DDSIGNUP_SIGNUP_DETAIL_LIST="/taldario/cache/ddsignupdetail/images/";
    
    public static final String CACHEDIR_DDSIGNUP_MORE="/taldario/cache/ddsignup/more/";
    /**
     * 焦点图片
     */
    public static final String CACHEDIR_DDSIGNUP_FOCUS_LIST="/taldario/cache/focus/images/";
    
    /**
     * Follows the same slash convention as the other cache directories.
     */
    public static final String CACHEDIR_USERHEAD="/taldario/cache/userhead/images/";
    //头像地址前缀
    public static final String HEADPATHOFDDMAP="http://images.example/user/bbshead/small/";
    //数据库名称
    public static final String DATABASNAME="ddLife.db";
    /**
     * Flags for a first visit to a detail screen, one with pictures and one without.
     */
    public static final String ISFIRSTDETAIL="isFirstDetail";
    public static final String ISFIRSTDETAILNOPIC="isFirstDetailNopic";
    
  //数据版本
    public  static final String DATAVERSION="dataversion_";
    //坐标的存储名称
    public static final String DDMAPXNAME="taldarioX";
    /**
     * Pairs with DDMAPXNAME; it is stored apart from the REALX and CHINAX key pairs, so three
     * coordinate pairs are kept independently.
     */
    public static final String DDMAPYNAME="taldarioY";
}
