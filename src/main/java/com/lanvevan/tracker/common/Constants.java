package com.lanvevan.tracker.common;

import com.lanvevan.tracker.utils.DateUtil;

import java.util.Date;

/**
 * The top-level fields carry a few derived values. CONFIG_RELOAD_INTERVAL is 10 × 60 × 1000 =
 * 600000 ms, which is ten minutes. SUPPORT_CALL_EXPIRE_SECONDS is 1 × 60 × 60 × 2 = 7200 s, which
 * is two hours. LIFELONG_TIME and ONLINE_BASETIME are parsed once, when this class initializes,
 * and whatever DateUtil returns is kept from then on. In Config, the second VALDATE_HOSTS entry
 * drops HOST up to and including its first dot, so a host "a.b.c" gives "b.c". If HOST had no dot,
 * indexOf returns -1, the start index becomes 0, and the whole host is kept.
 */
public class Constants {

    /**
     * Config reload check interval. (millisecond)
     */
    public static final long CONFIG_RELOAD_INTERVAL = 10 * 60 * 1000;

    //Show expire tips days
    public static final int SHOW_EXPIRE_TIPS_DAYS = 30;

    //Support call expire seconds
    public static final long SUPPORT_CALL_EXPIRE_SECONDS = 1 * 60 * 60 * 2;


    /**
     * Password string: password 123456 using MD5 encrypted
     */
    public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    /**
     * Google map package name
     */
    public static final String PACKAGE_GOOGLEMAP = "com.google.android.apps.maps";

    /**
     * Report all areas
     */
    public static final String GEOCODING_AREA_ALL = "all";

    /**
     * Life Long time expression for card types
     */
    public static final Date LIFELONG_TIME = DateUtil.getDateByStringTime("2099-12-31 12:00:00");

    /**
     * base time for check device online status.
     */
    public static final Date ONLINE_BASETIME = DateUtil.getDateByStringTime("2014-01-02 00:00:00");

    /**
     * DTC alert is confirmed
     */
    public static final int DTC_CONFIRMED = 1;

    /**
     *  DTC alert is unconfirmed
     */
    public static final int DTC_UNCONFIRMED = 2;

    /**
     * Sentinel report type meaning no type filter. Its value, -1, lies outside the 1 to 17 range
     * of ReportType, so it can never match a real report type.
     */
    public static final int REPORT_TYPE_SEARCH_ALL = -1;

    /**
     * Output format codes for report files, 1 and 2, so one int selects the format.
     */
    public static final int ReportFile_EXCEL = 1;
    public static final int ReportFile_PDF = 2;

    /**
     * Default geofence radius of 300. DeviceConfig.EfenceCircleRDefault holds a separate default
     * of 200, and the two values are not linked, so changing one leaves the other as it is.
     */
    public static final int GeoFenceDefaultRadius = 300;

    /**
     * Dialog outcome codes: 0 for cancel and 1 for done. ClickSpace uses -2, a negative value, so
     * it can never equal either button result.
     */
    public static final int DialogOperationCancel = 0;
    public static final int DialogOperationDone = 1;
    public static final int DialogOperationClickSpace = -2;

    /**
     * Ways a support contact can be reached, numbered 1 to 4. There is no 0, so an int left at its
     * default of 0 matches none of them.
     */
    public static class SupportCallType {
        public static final int PHONE = 1;
        public static final int SMS = 2;
        public static final int EMAIL = 3;
        public static final int OTHER_CONTACT_INFO = 4;
    }

    /**
     * Non-zero result codes from the server. A response carrying 10002 or 10003 differs from
     * Config.NET_SUCCESS_CODE, which is 0. The two codes tell a timed-out session apart from one
     * that never logged in.
     */
    public static class NetCode {
        /**
         * Login timeout.
         */
        public static final int LOGIN_TIMEOUT = 10002 ;

        /**
         * Not login yet.
         */
        public static final int NOT_LOGIN_YET = 10003 ;

    }

    /**
     * Codes passed with runtime permission prompts. Each value must stay unique within this group
     * so the answer can be matched to the prompt that raised it.
     */
    public static class PermissionRequestCode {
        public static final int CALL_PHONE = 1;
        public static final int LOCATION = 2;
        public static final int STORAGE = 3;
        public static final int CAMERA = 4;
    }

    /**
     * Account type values. Only 2 and 9 have names here, so any other type value has no constant
     * in this class.
     */
    public static class ConfigUser {
        public static final int AccountTypeAccs = 2;
        public static final int AccountTypeDevice = 9;
    }

    /**
     * Google map type
     */
    public static class GoogleMapType {
        /**
         * Map display modes, numbered 1 to 4 in the order they are declared.
         */
        public static final int STREET = 1;
        public static final int HYBRID = 2;
        public static final int TERRAIN = 3;
        public static final int NorskTopokart = 4;
    }


    public static class Urls {
        /**
         * Google geocode api url
         */
        public static final String urlGoogleAddress = "https://maps.google.com/maps/api/geocode/json?language=en&sensor=true";

        /**
         * Baidu geocode api url
         */
        public static final String urlBaiduAddress = "http://api.map.baidu.com/geocoder/v2/?output=json&pois=1";

        /**
         * Server reverse geocode url
         */
        public static final String urlProtrackAddress = "https://g.gps-platform.example/api/geocode?";

        /**
         * User login
         */
        public static final String urlUserLogin = Config.RootUrl + "method=login";

        /**
         * Check latest version
         */
        public static final String urlCheckAppVersion = Config.RootUrl + "method=latestversion";
        /**
         * From here on the entries differ only in their method value. RootUrl already ends with
         * the "?" separator, so a new endpoint is RootUrl plus a new "method=..." string, with no
         * "&" in front.
         */
        public static final String urlCustomerDeviceAndGpsone = Config.RootUrl + "method=customerDeviceAndGpsone";
        public static final String urlMonitor = Config.RootUrl + "method=monitor";
        public static final String urlDeviceAndGpsone = Config.RootUrl + "method=deviceAndGpsone";
        public static final String urlDeviceTrack = Config.RootUrl + "method=track";
        public static final String urlModifypwd = Config.RootUrl + "method=modifypwd";
        public static final String urlPlayBack = Config.RootUrl + "method=playback";
        public static final String urlMyProviderInfo = Config.RootUrl + "method=myProviderInfo";
        public static final String urlSaveOverspeedAlarmInfo = Config.RootUrl + "method=saveOverspeedAlarmInfo";
        public static final String urlSaveAccAlarmInfo = Config.RootUrl + "method=editAccSwitch";
        public static final String urlEditdevice = Config.RootUrl + "method=editdevice";
        public static final String urlCmdlist = Config.RootUrl + "method=cmdlist";
        public static final String urlSendcmd = Config.RootUrl + "method=sendcmd";
        public static final String urlCmdStatus = Config.RootUrl + "method=cmdstatus";
        public static final String urlGetsos = Config.RootUrl + "method=getsos";
        public static final String urlSetsos = Config.RootUrl + "method=setsos";
        /**
         * The geofence calls use the methods efencelist, newefence, editefence, switchefence and
         * deleteefence, each a separate request on the same root.
         */
        public static final String urlEfencelist = Config.RootUrl + "method=efencelist";
        public static final String urlewefence = Config.RootUrl + "method=newefence";
        public static final String urlEditefence = Config.RootUrl + "method=editefence";
        public static final String urlSwitchefence = Config.RootUrl + "method=switchefence";
        public static final String urlDeleteefence = Config.RootUrl + "method=deleteefence";
        public static final String urlMyprofile = Config.RootUrl + "method=myprofile";
        public static final String urlEditMyprofile = Config.RootUrl + "method=editprofile";
        public static final String urlEditPratrait = Config.RootUrl + "method=editPortrait";
        public static final String urlAlarmList = Config.RootUrl + "method=alarmList";
        public static final String urlClearallalarm = Config.RootUrl + "method=clearallalarm";
        public static final String urlAlarmsettings = Config.RootUrl + "method=alarmsettings";
        public static final String urlSaveAlarmSettings = Config.RootUrl + "method=saveAlarmSettings";
        public static final String urlAlarmdetail = Config.RootUrl + "method=alarmDetail";
        public static final String urlUnreadAlarmNumber = Config.RootUrl + "method=unreadAlarmNumber";
        public static final String urlSubCustomer = Config.RootUrl + "method=subCustomerList";
        /**
         * A separate endpoint with method=subCustomerList2, kept beside urlSubCustomer.
         * urlCmdlist2 sits beside urlCmdlist in the same way.
         */
        public static final String urlSubCustomer2 = Config.RootUrl + "method=subCustomerList2";
        public static final String urlCmdlist2 = Config.RootUrl + "method=cmdlist2";
        public static final String urlCmdhistory = Config.RootUrl + "method=cmdhistory";
        public static final String urlTirePressure = Config.RootUrl + "method=tirepressuredetail";
        public static final String urlSearch = Config.RootUrl + "method=search";
        public static final String urlShareList = Config.RootUrl + "method=sharelinkhistory";
        public static final String urlNewShareLink = Config.RootUrl + "method=buildsharelink";
        public static final String urlUpdateShareLinkStatus = Config.RootUrl + "method=updatesharelinkstatus";
        public static final String urlDeleteAlarm = Config.RootUrl + "method=deletealarm";
        public static final String urlEditTimezone = Config.RootUrl + "method=edittimezone";
        public static final String urlGetCustomerSettings = Config.RootUrl + "method=getCustomerSettings";
        public static final String urlSaveCustomerSettings = Config.RootUrl + "method=setCustomerSettings";
        public static final String urlQuicklySetGeoFence = Config.RootUrl + "method=quicklyNewGeofence";
        public static final String urlGetObdData = Config.RootUrl + "method=getObdDataOne";
        public static final String urlSearchCustomerTree = Config.RootUrl + "method=searchcustomertree";

        /**
         * Four point-of-interest calls, one method value each: poiList, addPoi, editPoi and
         * deletePoi.
         */
        public static final String urlPoiList = Config.RootUrl + "method=poiList";
        public static final String urlPoiAdd = Config.RootUrl + "method=addPoi";
        public static final String urlPoiEdit = Config.RootUrl + "method=editPoi";
        public static final String urlPoiDelete = Config.RootUrl + "method=deletePoi";

        /**
         * Message calls use their own unread-count method, unreadMessageCount, which is separate
         * from urlUnreadAlarmNumber's unreadAlarmNumber.
         */
        public static final String urlMessageUnreadCount = Config.RootUrl + "method=unreadMessageCount";
        public static final String urlMessageList = Config.RootUrl + "method=messageList";
        public static final String urlMessageDelete = Config.RootUrl + "method=deleteMessage";
        public static final String urlMessageRead = Config.RootUrl + "method=readMessage";
        public static final String urlMessageDetail = Config.RootUrl + "method=messageDetail";

        public static final String urlSaveDoorAlertSettings = Config.RootUrl + "method=editDoorAlertSwitch";

        public static final String urlPointHistory = Config.RootUrl + "method=pointhistory";
        public static final String urlPointHistoryDetail = Config.RootUrl + "method=pointhistorydetail";

        /**
         * Two separate point-moving methods, moverechargepoint and moveimportpoint.
         */
        public static final String urlMoveRechargePoint = Config.RootUrl + "method=moverechargepoint";
        public static final String urlMoveImportPoint = Config.RootUrl + "method=moveimportpoint";

        /**
         * Account and device management calls. Each batch entry has its own method value, so the
         * batch calls and the single-item calls are separate requests.
         */
        public static final String urlSummaryInfo = Config.RootUrl + "method=summaryinfo";
        public static final String urlNewCustomer = Config.RootUrl + "method=newcustomer";
        public static final String urlDeviceTypes = Config.RootUrl + "method=devicetypes";
        public static final String urlImportDevice = Config.RootUrl + "method=importdevice";
        public static final String urlResetDevicePasswd = Config.RootUrl + "method=resetdevicepasswd";
        public static final String urlResetCustomerPasswd = Config.RootUrl + "method=resetcustomerpasswd";
        public static final String urlRecharge = Config.RootUrl + "method=recharge";
        public static final String urlMoveDevice = Config.RootUrl + "method=movedevice";
        public static final String urlSellDevice = Config.RootUrl + "method=selldevice";
        public static final String urlMoveCustomer = Config.RootUrl + "method=movecustomer";
        public static final String urlBatchMoveDevices = Config.RootUrl + "method=batchmovedevices";
        /**
         * The extra space before the string literal has no effect on the joined value.
         */
        public static final String urlBatchSellDevices = Config.RootUrl +  "method=batchselldevices";
        public static final String urlDeleteVitrualAccountDevices = Config.RootUrl + "method=deletevirtualcustomerdevice";

        /**
         * urlSearchDeviceByImei and urlDeviceDetailByImei are separate methods.
         * urlDeviceDetailById is a third one, which looks a device up by id rather than by IMEI.
         */
        public static final String urlSearchDeviceByImei = Config.RootUrl + "method=searchdevicebyimei";
        public static final String urlDeviceDetailByImei = Config.RootUrl + "method=devicedetailbyimei";
        public static final String urlDeviceDetailById = Config.RootUrl + "method=devicedetailbyid"; //Device details page
        public static final String urlCreateDeviceCustomer = Config.RootUrl + "method=createDeviceAccount";
        public static final String urlCardBalance = Config.RootUrl + "method=cardbalance";
        public static final String urlBatchRechargeDevices = Config.RootUrl + "method=batchrechargedevice";
        public static final String urlChangeLifelongImei = Config.RootUrl + "method=changelifelongimei";
        public static final String urlSetPassword = Config.RootUrl + "method=setPassword";
        public static final String urlDealerEditDevice = Config.RootUrl + "method=editdevicebydealer";
        public static final String urlDeleteCustomer = Config.RootUrl + "method=deletecustomer";

        public static final String urlAlertMeta = Config.RootUrl + "method=alertmeta"; //Alert meta
        public static final String urlDeviceCustomerList = Config.RootUrl + "method=relationshipByDeviceId";

        /**
         * Feedback method, on the same root as every other call.
         */
        public static final String urlFeedback = Config.RootUrl + "method=feedback";

        /**
         * Last endpoint in the group. The other support-call constants here are SupportCallType's
         * codes 1 to 4 and SUPPORT_CALL_EXPIRE_SECONDS (7200 s).
         */
        public static final String urlSupportCall = Config.RootUrl + "method=supportcallList";
    }

    /**
     * Empty group. It holds no URLs, and using it does not initialize Config.
     */
    public static class H5Urls {

    }

    /**
     * App configuration
     */
    public static class Config {
        /**
         * Debug model
         */
        public static final boolean DEBUG = false;

        /**
         * API host address
         */
        public static final String HOST = "app2.gps-platform.example";

        /**
         * Local report store folder
         */
        public static final String STORE_FOLDER = "FleetApp";

        /**
         * Whether this build is the NorthMaps edition
         */
        public static final boolean isNordicGPSMap = "NorthMaps".equalsIgnoreCase(STORE_FOLDER);

        /**
         * Valid hosts
         */
        public static String[] VALDATE_HOSTS = {
                "gps-platform.example",
                HOST.substring(HOST.indexOf('.') + 1),
                "google.com",
                "baidu.com",
                "statkart.no",
                "development.com",
                "tracker-mirror.example"
        };

        /**
         * Protocol header
         */
        public static final String HTTP_HEADER = STORE_FOLDER;
        /**
         * Server address: the JVM system property tracker.server (e.g. http://127.0.0.1:18090) replaces "https://" + HOST
         */
        public static final String SERVER = System.getProperty("tracker.server", "https://" + HOST);
        /**
         * Root url
         */
        public static final String RootUrl = SERVER + "/App2Service?";

        /**
         * Report download url
         */
        public static final String REPORTDOWNLOAD_URL = SERVER + "/download/report/file?";

        /**
         * Max account login in one device
         */
        public static final int MaxLoginAccount = 3;

        /**
         * Get configuration url
         */
        public static final String urlConfiguration = SERVER + "/App2Service?method=config";

        /**
         * Map api: GOOGLE Map
         */
        public static final String MAP_TYPE_GOOGLE = "GOOGLE";

        /**
         * Map api: BAIDU Map
         */
        public static final String MAP_TYPE_BAIDU = "BAIDU";

        /**
         * Map api: MapBox
         */
        public static final String MAP_TYPE_MAPBOX = "MapBox";

        /**
         * Geo coding api: GOOGLE
         */
        public static final String GEOCODING_GOOGLE = "GOOGLE";

        /**
         * Geo coding api: Baidu
         */
        public static final String GEOCODING_BAIDU = "BAIDU";

        /**
         * Maximum playback time range in days
         */
        public static final int PlaybackTimeRangeMaxDays = 31;

        /**
         * Playback minimum speed
         */
        public static final int PlayBackMinSpeed = 2;

        /**
         * The network request successfully returned code
         */
        public static final int NET_SUCCESS_CODE = 0;
    }

    /**
     * icon type:
     * 12: default car
     * 11: Person
     * 13: Pet
     */
    public static class IconType {
        /**
         * Icon codes fall in two bands: 11 to 13, and 21 to 33. There are gaps at 14 to 20, 31 and
         * 32, so a new code placed there would clash with no existing one. IconTypeDefault (12)
         * and IconTypeCar (22) are different codes even though both carry the Car comment.
         */
        public static final int IconTypePersion = 11; // Person
        public static final int IconTypeDefault = 12; // Car
        public static final int IconTypePet = 13; // Pet
        public static final int IconTypeCzc = 21; // Czc
        public static final int IconTypeCar = 22; // Car
        public static final int IconTypeMoto = 23; // Moto
        public static final int IconTypeSmallHc = 24; // SmallHc
        public static final int IconTypeBigHc = 25; // BigHc
        public static final int IconTypeDb = 26; // Db
        public static final int IconTypeJbc = 27; // Jbc
        public static final int IconTypeChache = 28; // Chache
        public static final int IconTypeShengjiangji = 29; // Shengjiangji
        public static final int IconTypeWajueji = 30; // Wajueji
        public static final int IconTypeShip = 33; // Ship
    }

    /**
     * Car volume unit
     */
    public static class VolumeUnit {
        /**
         * Volume units start at 1. The unit groups that follow (temperature, fuel efficiency,
         * pressure and mileage) also start at 1, so 0 is never a valid unit in any of them.
         */
        public static final int L = 1;
        public static final int US_GAL = 2;
        public static final int UK_GAL = 3;
    }

    /**
     * Temperature unit
     */
    public static class TemperatureUnit {
        public static final int C = 1;
        public static final int F = 2;
    }

    /**
     * Fuel efficiency unit.
     */
    public static class FuelEfficiencyUnit {
        /**
         * Codes 2 and 3 match VolumeUnit.US_GAL (2) and VolumeUnit.UK_GAL (3) in both number and
         * gallon type. Code 1 likewise lines up with litres (VolumeUnit.L is 1).
         */
        public static final int L100km = 1;
        public static final int MileUsGal = 2;
        public static final int MileUkGal = 3;
    }

    /**
     * Pressure unit
     */
    public static class PressureUnit {
        /**
         * Three pressure codes, PSI 1, BAR 2 and KPA 3, following the same start-at-1 rule as the
         * other unit groups.
         */
        public static final int PSI = 1;
        public static final int BAR = 2;
        public static final int KPA = 3;
    }

    /**
     * Mileage unit.
     */
    public static class MileageUnit {
        /**
         * Two mileage codes, KM 1 and MILE 2. As in the other unit groups, 0 is not used.
         */
        public static final int KM = 1;
        public static final int MILE = 2;
    }

    /**
     * Unlike the unit groups, this switch starts at 0, so OFF and ON line up with a plain 0/1
     * flag.
     */
    public static class EngineIdle {
        /**
         * Engine idle (OFF)
         */
        public static final int OFF = 0;
        /**
         * Engine idle (ON)
         */
        public static final int ON = 1;
    }

    /**
     * Codes for screens opened to return a result. The block 100 to 104 and the separate 900 do
     * not overlap PermissionRequestCode (1 to 4) or PageCode (1 to 9), which both start at 1.
     */
    public static class RequestCode {
        public static final int ReportType = 100;
        public static final int AlertType = 101;
        public static final int Devices = 102;
        public static final int DriveBehavior = 103;
        public static final int DeviceDetail = 104;
        public static final int PushNotification = 900;
    }

    /**
     * Schedule is 1 and Single is 2, the reverse of the order they are declared in, so compare
     * against the names rather than relying on order.
     */
    public static class ReportTaskRunType {
        public static final int Single = 2;
        public static final int Schedule = 1;
    }

    /**
     * Push message kinds: 1 for an alarm and 2 for a message.
     */
    public static class PushMessageType {
        public static final int ALARM = 1;
        public static final int MESSAGE = 2;
    }

    /**
     * Device and geofence settings. The two separators are a comma and a semicolon. The geofence
     * types name only 2 (circle) and 3; no 1 is given. The default circle radius of 200 sits
     * inside the 5000 maximum, so a changed default should stay at or below EfenceCircleRMax.
     */
    public static class DeviceConfig {
        /**
         * Separators
         */
        public static final String SplitStr = ",";
        public static final String SplitStrM = ";";

        /**
         *Maximum number of unread alarm
         */
        public static final int ArmUnreadCount = 99;

        /**
         * Efence circle type
         */
        public static final int EfenceTypeCircle = 2;

        /**
         * Efence db type
         */
        public static final int EfenceTypeDbx = 3;

        /**
         * Efence circle max redius
         */
        public static final int EfenceCircleRMax = 5000;

        /**
         * Efence circle default redius
         */
        public static final int EfenceCircleRDefault = 200;
    }

    /**
     * Point-of-interest types 1 to 3, with Default as 1.
     */
    public static class PoiType {
        public static final int Default = 1;
        public static final int Home = 2;
        public static final int Company = 3;
    }

    /**
     * Report types run from 1 to 17 with no gaps, so a new type would take 18.
     * REPORT_TYPE_SEARCH_ALL (-1) is the only report value outside this range.
     */
    public static class ReportType {
        /**
         * Report type: Running overview.
         */
        public static final int runOverview = 1;
        /**
         * Report type: Mileage
         */
        public static final int mileageReport = 2;
        /**
         * Report type: Stay stat
         */
        public static final int stayStat = 3;
        /**
         * Report type: ACC overview
         */
        public static final int accOverview = 4;
        /**
         * Report type: ACC report
         */
        public static final int accReport = 5;
        /**
         * Report type: Acc idle report
         */
        public static final int accIdleReport = 6;
        /**
         * Report type: Trip report
         */
        public static final int tripReport = 7;
        /**
         * Report type: Overspeed time report
         */
        public static final int overspeedTimeReport = 8;
        /**
         * Report type: DTC report
         */
        public static final int dtcReport = 9;
        /**
         * Report type: Fuel overview
         */
        public static final int tripFuelOverview = 10;
        /**
         * Report type: Fuel detail
         */
        public static final int tripFuelDetail = 11;
        /**
         * Report type: Driving overview
         */
        public static final int drivingOverview = 12;
        /**
         * Report type: Driving report
         */
        public static final int drivingReport = 13;
        /**
         * Report type: Driving details
         */
        public static final int drivingDetails = 14;
        /**
         * Report type: Alarm total
         */
        public static final int alarmTotal = 15;
        /**
         * Report type: Alarm report
         */
        public static final int alarmReport = 16;
        /**
         * Report type: Alarm detail.
         */
        public static final int alarmDetail = 17;
    }

    /**
     * Customer kinds 1 to 3: dealer, end user and virtual.
     */
    public static class CustomerType {
        public static final int Dealer = 1;
        public static final int EndUser = 2;
        public static final int Virtual = 3;
    }

    /**
     * Page codes run from 1 to 9 in sequence, one per named page.
     */
    public static class PageCode {
        public static final int ImportDevices = 1;
        public static final int DeviceTypes = 2;
        public static final int DeviceDetail = 3;
        public static final int DeviceIcons = 4;
        public static final int CustomerDetail = 5;
        public static final int TimezoneSelect = 6;
        public static final int AddCustomer = 7;
        public static final int SubCustomerList = 8;
        public static final int MoveImportCard = 9;
    }

    /**
     * Search targets: 1 for customers and 2 for devices.
     */
    public static class SearchType {
        public static final int Customer = 1;
        public static final int Device = 2;
    }

    /**
     * Card operations 1 to 6. TransferOut (2) pairs with TransferIn (4), and ReturnIn (5) with
     * ReturnOut (6). Create (1) and Use (3) have no pair.
     */
    public static class CardOperation {
        public static final int Create = 1;
        public static final int TransferOut = 2;
        public static final int Use = 3;
        public static final int TransferIn = 4;
        public static final int ReturnIn = 5;
        public static final int ReturnOut = 6;
    }

    /**
     * Card kinds 1 to 4. Codes 1 and 4 are import cards and 2 and 3 are recharge cards; 3 and 4
     * are the two lifelong kinds.
     */
    public static class CardType {
        public static final int importNormal = 1;
        public static final int rechargeOneYear = 2;
        public static final int rechargeLifelong = 3;
        public static final int importLifelong = 4;
    }
}
