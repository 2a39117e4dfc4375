/*
 * Builds the request URLs the app sends to its quote, news, chart, portfolio, alert and login
 * services, plus one list of index-constituent entries read from resources. Base endpoints are
 * held as static string fields, or are read at call time from getters on the MWinner passed in.
 * Each static builder appends fixed query keys and values derived from a language index, colour or
 * change-style flags, login state and ChartSettings account data. The real-time and newer quote
 * requests are signed with the account id, TOKEN and a time value, hashed by DigestUtil.hashHex
 * and cut to eight hex characters. Nothing is cached or stored between calls, so the builders can
 * be called in any order.
 */
package com.valletro.android;

import android.content.Context;
import android.os.Build;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;
import app.common.AppUtils;
import app.common.DigestUtil;
import app.common.ResourceMappings;
import app.quote.ChartSettings;
import app.quote.CodeLabel;
import app.quote.ReportLayout;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All members are static and the class holds no per-instance state. Its language-indexed arrays
 * have three entries, so a language index outside 0..2 throws ArrayIndexOutOfBoundsException
 * wherever such an array is read directly.
 */
public class DataFeed {
    
    public static final String TAG = "DataFeed";
    
    /**
     * Fixed endpoint returned unchanged by getDataLinkUrl, just as DATA_LINK_VERSION_URL on the
     * next line is returned by getDataLinkVersionUrl.
     */
    public static final String DATA_LINK_URL = "http://www.quotefeed.example/apps/data/iphone/GetAppSetting.ashx?request=GetUrl&Platform=PROD";
    public static final String DATA_LINK_VERSION_URL = "http://www.quotefeed.example/apps/data/iphone/GetAppSetting.ashx?request=GetUrlVersion&Platform=PROD";
    
    public static final String DATA_LINK_LOGIN_URL = "http://logon.quotefeed.example/product/QWMobile/login/login.ashx";
    public static final String DATA_LINK_SESSION_ID_AND_TS_URL = "http://logon.quotefeed.example/product/QWMobile/login/getSessionID.ashx";
    public static final String DATA_LINK_RT_QUOTE_URL = "http://mpdata.quotefeed.example/servlet/getMobileQuote";
    public static final String DATA_LINK_RT_WATCH_LIST_URL = "http://mpdata.quotefeed.example/servlet/getMobileQuote";
    public static final String DATA_LINK_RT_TOP20_URL = "http://mpdata.quotefeed.example/servlet/getMobileQuote";
    public static final String DATA_LINK_DELAY_QUOTE_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayQuoteCDF.ashx";
    public static final String DATA_LINK_DELAY_WATCH_LIST_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayQuoteCDF.ashx";
    public static final String DATA_LINK_DELAY_TOP20_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayTop20CDF.ashx";
    public static final String DATA_LINK_INDEX_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayIndex.ashx";

    public static final String DATA_LINK_BMP_EN_URL = "http://www.quotefeed.example/EN/LTP/RTQuote.aspx";
    public static final String DATA_LINK_BMP_TC_URL = "http://www.quotefeed.example/TC/LTP/RTQuote.aspx";
    public static final String DATA_LINK_BMP_SC_URL = "http://www.quotefeed.example/SC/LTP/RTQuote.aspx";

    public static final String DATA_LINK_DELAY_NEWS_HEADLINE_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayNewsHeadline.ashx";
    public static final String DATA_LINK_RT_NEWS_HEADLINE_URL = "http://www.quotefeed.example/apps/data/iphone/GetRTNewsHeadline.ashx";
    public static final String DATA_LINK_DELAY_NEWS_CONTENT_URL = "http://www.quotefeed.example/apps/data/iphone/GetDelayNewsContent.ashx";
    public static final String DATA_LINK_RT_NEWS_CONTENT_URL = "http://www.quotefeed.example/apps/data/iphone/GetRTNewsContent.ashx";
    
    public static final String APP_VERSION_URL = "http://www.quotefeed.example/apps/data/iphone/getversion.ashx?platform=android";

    public static final String DATA_LINK_CHART_URL = "http://charts.quotefeed.example/servlet/Charts";
    public static final String DATA_LINK_STOCK_SEARCH_URL = "http://www.quotefeed.example/apps/data/iphone/GetStockSearch.ashx";
    
    /**
     * Base of getLoginUrl. Unlike the final constants above, this field and the other m-prefixed
     * fields are non-final. Code can reassign them, and every builder reads the current value each
     * time it is called.
     */
    public static String mEnterpriseLoginUrl = "https://logon.quotefeed.example/product/qwmobile/login/logon.ashx";
    public static String mEnterpriseGetProductiListUrl = "http://logon.quotefeed.example/product/qwmobile/login/getProdlist.ashx";
    public static String mUATLoginUrl = "http://logon-uat.quotefeed.example/product/qwmobile/login/logon.ashx";
    public static String mUATSessionIDAndTSUrl = "http://logon-uat.quotefeed.example/product/QWmobile/login/getSessionID.ashx";
    public static String mUATSnapshotQuoteUrl = "http://uat2.quotefeed.example/apps/data/iphone/getsnapshotquote.ashx";
    public static String mUATTradingPlatformListUrl = "http://uat2.quotefeed.example/apps/data/iphone/getmobiletrade.ashx";
    public static String mUATSnapshotQuoteUrlSZ = "http://uat2.quotefeed.example/apps/data/iphone/GetSnapshotQuoteSZ.ashx";

    /**
     * Indexed by language 0, 1, 2 in the en, sc, tc order of the path segment. Each entry ends
     * with an empty appid parameter, so an id appended to the string becomes its value. The two
     * help arrays that follow are laid out the same way.
     */
    public static final String[] CAS_HELP_PAGE_URL = { 
        "http://www.quotefeed.example/en/stocks/others/cashelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/sc/stocks/others/cashelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/tc/stocks/others/cashelp.aspx?platform=android&appid=" };
    
    public static final String[] VCM_HELP_PAGE_URL = { 
        "http://www.quotefeed.example/en/stocks/others/vcmhelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/sc/stocks/others/vcmhelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/tc/stocks/others/vcmhelp.aspx?platform=android&appid=" };
    
    public static final String[] POS_HELP_PAGE_URL = { 
        "http://www.quotefeed.example/en/stocks/others/poshelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/sc/stocks/others/poshelp.aspx?platform=android&appid=", 
        "http://www.quotefeed.example/tc/stocks/others/poshelp.aspx?platform=android&appid=" };
    
    /**
     * Read by getFeedbackUrl with the language index. The en, sc, tc order here matches the other
     * per-language arrays.
     */
    public static final String[] FEED_BACK_URL = { 
        "http://www.quotefeed.example/en/memberinfo/mobilecomment.aspx?platform=Android", 
        "http://www.quotefeed.example/sc/memberinfo/mobilecomment.aspx?platform=Android", 
        "http://www.quotefeed.example/tc/memberinfo/mobilecomment.aspx?platform=Android" };

    /**
     * Read by getRegUrl, getFreeAccountUrl and getLivePickWebUrl with the same 0..2 language index
     * as the arrays above.
     */
    public static final String[] REG_URL = {
        "http://www.quotefeed.example/en/MemberInfo/MobileRegPaidAndroid.aspx",
        "http://www.quotefeed.example/sc/MemberInfo/MobileRegPaidAndroid.aspx",
        "http://www.quotefeed.example/tc/MemberInfo/MobileRegPaidAndroid.aspx" };

    public static final String[] FREE_ACCOUNT_URL = { 
        "http://www.quotefeed.example/en/MemberInfo/MobileRegFree.aspx?pagetype=s", 
        "http://www.quotefeed.example/sc/MemberInfo/MobileRegFree.aspx?pagetype=s", 
        "http://www.quotefeed.example/tc/MemberInfo/MobileRegFree.aspx?pagetype=s" };

    public static final String[] LIVE_PICK_WEB_URL = { 
        "http://www.quotefeed.example/en/LTP/RTAI.aspx", 
        "http://www.quotefeed.example/sc/LTP/RTAI.aspx", 
        "http://www.quotefeed.example/tc/LTP/RTAI.aspx" };

    /**
     * getDelayQuoteUrl uses this as the base only when the user's getSelectedIndex() is 1.
     * Otherwise the base comes from win.getClientId().
     */
    public static String mSnapshotQuoteUrl                   = "http://www.quotefeed.example/apps/data/iphone/getsnapshotquote.ashx";
    public static String mBMPRealTimeQuoteUrl                = "http://www.quotefeed.example/apps/data/iphone/GetRTQuoteCDF.ashx";
    public static String mBMPRealTimeTop20Url                = "http://www.quotefeed.example/apps/data/iphone/GetRTTop20CDF.ashx";
    public static String mIndustryTopTenTypeListUrl          = "http://www.quotefeed.example/apps/data/iphone/GetIndustryList.ashx";
    public static String mIndustryConstituentTypeListUrl     = "http://www.quotefeed.example/apps/data/iphone/GetIndConIndustryListCDF.ashx";
    public static String mIndustryConstituentListUrl         = "http://www.quotefeed.example/apps/data/iphone/GetIndConStockListCDF.ashx";
    public static String mIndustryTopTenListUrl              = "http://www.quotefeed.example/apps/data/iphone/GetTopIndustry.ashx";
    public static String mETFTypeListUrl                     = "http://www.quotefeed.example/apps/data/iphone/GetETFTypeListCDF.ashx";
    public static String mETFListUrl                         = "http://www.quotefeed.example/apps/data/iphone/GetETFListCDF.ashx";
    public static String mIndexConstituentListUrl            = "http://www.quotefeed.example/apps/data/iphone/GetIndexConstituentCDF.ashx";
    public static String mAHListUrl                          = "http://www.quotefeed.example/apps/data/iphone/GetAH.ashx";
    public static String mADRListUrl                         = "http://www.quotefeed.example/apps/data/iphone/GetADR.ashx";
    public static String mForexListUrl                       = "http://www.quotefeed.example/apps/data/iphone/GetForex.ashx";
    public static String mCommoditiesListUrl                 = "http://www.quotefeed.example/apps/data/iphone/GetMetal.ashx";
    public static String mWeekHighLowListUrl                 = "http://www.quotefeed.example/apps/data/iPhone/get52weekhighlowcdf.ashx";
    public static String mCurrentIPOUrl                      = "http://www.quotefeed.example/apps/data/iphone/getcurrentipo.ashx";
    public static String mUpcomingIPOUrl                     = "http://www.quotefeed.example/apps/data/iphone/getupcomingipo.ashx";
    public static String mListedIPOUrl                       = "http://www.quotefeed.example/apps/data/iphone/getListedipo.ashx";
    public static String mAssociateStockUrl                  = "http://www.quotefeed.example/apps/data/iphone/GetAssociateStockCDF.ashx";
    public static String mRelatedQuoteUrl                    = "http://www.quotefeed.example/apps/data/iphone/GetRelatedQuoteCDF.ashx";
    public static String mLivePickUrl                        = "http://www.quotefeed.example/apps/data/iPhone/GetAILivePickCDF.ashx";
    public static String mLivePickChartUrl                   = "http://www.quotefeed.example/apps/data/iPhone/LivePickChart.aspx";
    public static String mPortfolioAnywhereUrl               = "http://www.quotefeed.example/apps/data/iPhone/GetPortfolioCDF.ashx";
    public static String mPortfolioAnywhereChartUrl          = "http://www.quotefeed.example/apps/data/iPhone/PortfolioDist.aspx";
    public static String mPortfolioAnywhereEditPortfolioUrl  = "http://www.quotefeed.example/apps/data/iPhone/ManagePortfolio.ashx";
    public static String mSponsorPerformanceListUrl          = "http://www.quotefeed.example/apps/data/iphone/GetSponsorPerformance.ashx";
    public static String mUSQuoteUrl                         = "http://www.quotefeed.example/apps/data/iphone/GetUSQuote.ashx";
    public static String mSnapshotQuoteUrlSZ                 = "http://www.quotefeed.example/apps/data/iphone/GetSnapshotQuoteSZ.ashx";
    public static String mLogoutUrl                          = "http://logon.quotefeed.example/product/qwmobile/login/logout.ashx";
    public static String mAboutUs                            = "http://www.quotefeed.example/apps/data/iPhone/Aboutus.aspx";
    public static String mTradingPlatformListUrl             = "http://www.quotefeed.example/apps/data/iphone/getmobiletrade.ashx";
    public static String mFinancialArticleListUrl            = "http://www.quotefeed.example/apps/data/iphone/GetFinArticleCDF.ashx";
    public static String mFinancialArticleContentUrl         = "http://www.quotefeed.example/apps/data/iphone/finarticle/facontent.aspx";
    public static String mIndicesCsiUrl                      = "http://www.quotefeed.example/apps/data/iphone/indices/csi.aspx";
    public static String mIndicesUrl                         = "http://wdata.quotefeed.example/web/indices.aspx";
    public static String mIndicesDataUrl                     = "http://www.quotefeed.example/apps/data/iphone/GetIndexCDF.ashx";
    /**
     * Returned unchanged by getSpreadDataUrl; mSpecialSpreadUrl on the next line is returned by
     * getSpecialSpreadUrl.
     */
    public static String mSpreadDataUrl = "http://data1.quotefeed.example/dataservice/getSpreadInfo.asp";
    public static String mSpecialSpreadUrl = "http://data1.quotefeed.example/dataservice/getSpreadTable3Stocks.asp";
    public static String mDividendHistoryUrl                 = "http://www.quotefeed.example/apps/data/iphone/GetDividendHistory.ashx";
    /**
     * Base of getNewsRedirectUrl, which adds item, newssource, newsid and lang.
     */
    public static String mNewsRedirectUrl                    = "http://www.quotefeed.example/pkages/redirect.asp";

    /**
     * Bases of the five getBasicFundamentals builders, one field per builder.
     */
    public static String mBasicFundamentalsProfile           = "http://www.quotefeed.example/apps/data/iPhone/Fundamental/profile.aspx";
    public static String mBasicFundamentalsEarnings          = "http://www.quotefeed.example/apps/data/iPhone/Fundamental/earnings.aspx";
    public static String mBasicFundamentalsProfitLoss        = "http://www.quotefeed.example/apps/data/iPhone/Fundamental/profitloss.aspx";
    public static String mBasicFundamentalsBalanceSheet      = "http://www.quotefeed.example/apps/data/iPhone/Fundamental/balanceSheet.aspx";
    public static String mBasicFundamentalsStatistics	      = "http://www.quotefeed.example/apps/data/iPhone/Fundamental/statistics.aspx";

    /**
     * Query fragments that begin with '&', so they only make sense appended after an existing '?'
     * query. mChartUrl1 and mChartUrl2 are the two choices that mainChartSelected picks from in
     * the first getStockChartUrl overload.
     */
    public static String mChartUrlSMA     = "&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
    public static String mChartUrlEMA     = "&Indicator=3&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
    public static String mChartUrlBollinger = "&Indicator=9&indpara1=20&indpara2=2&indpara3=&indpara4=&indpara5=";
    public static String mChartUrl1 = "&subChart1=1&ref1para1=0&ref1para2=0&ref1para3=0&Indicator=1&indpara1=10&indpara2=20&indpara3=100&indpara4=&indpara5=";
    public static String mChartUrl2 = "&subChart1=1&ref1para1=0&ref1para2=0&ref1para3=0&subChart2=2&ref2para1=14&ref2para2=0&ref2para3=0&subChart3=3&ref3para1=5&ref3para2=26&ref3para3=9&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
        
    /**
     * Base of getCorporateEventListUrl; the IPO calendar field below is the base of
     * getIPOCalendarListUrl.
     */
    public static String mCcorporateEventUrl                 = "http://www.quotefeed.example/apps/data/iphone/GetCorpEventsCDF.ashx";
    public static String mIPOCalendarUrl                     = "http://www.quotefeed.example/apps/data/iphone/GetIPOEvents.ashx";

    /**
     * Private, so other code reaches it only through getBreakingNews.
     */
    private static String mBreakingNews = "http://www.quotefeed.example/apps/data/iphone/getdbnewsheadline.ashx";
    
    /**
     * Private bases, reachable only through their builders: account activation, setting and
     * reading device alerts, and the SH snapshot quote.
     */
    private static String mAccountActivationUrl = "https://logon.quotefeed.example/product/qwmobile/login/requestactivation.ashx";
    private static String mSetDeviceAlertUrl    = "http://www.quotefeed.example/apps/data/iphone/SetDeviceAlert.ashx";
    private static String mGetDeviceAlertUrl    = "http://www.quotefeed.example/apps/data/iphone/GetDeviceAlert.ashx";
    private static String mSnapshotQuoteShUrl   = "http://www.quotefeed.example/apps/data/iphone/getsnapshotquoteSH.ashx";
    private static String mUATSnapshotQuoteShUrl = "http://uat2.quotefeed.example/apps/data/iphone/getsnapshotquoteSH.ashx";

    // [language] is replaced with the language code of the quote server
    private static String mNewQuoteUrl = "http://fc[language]data.quotefeed.example/g2ce/Quote/getQuote";
    
    /**
     * Returned unchanged by getServerTimeUrl.
     */
    private static String mServerTimeUrl = "http://www.quotefeed.example/apps/data/iphone/getserverdatetime.ashx";

    /**
     * Indexed by language 0..2 in getBrokerInfoDataUrl. The entry order follows the Eng, Gb, Chi
     * file names.
     */
    public static final String[] BROKER_INFO_DATA_URL = {
        "http://data1.quotefeed.example/bkrIDEng.htm",
        "http://data1.quotefeed.example/bkrIDGb.htm",
        "http://data1.quotefeed.example/bkrIDChi.htm"};

    // salt for the request signature of the real-time quote server
    public static final String TOKEN = "YOUR_TOKEN";

    // "&lang=" value of the chart server for languages 0, 1, 2 (as in getBaseChartUrl)
    public static final int[] CHART_LANGUAGE = { 3, 2, 1 };
    
    /**
     * The same token fills both devicetoken and deviceID. alertChannel and hkexevent are fixed at
     * 3 and 1, and each alert flag is sent as the int given. All values are appended without URL
     * encoding, so callers must pass strings that are already valid in a query.
     */
    public static String getSetDeviceAlertUrl(String token, String appVersion, int langIdx, int appStartAlert, int announcementAlert, int listingAlert, int newsAlert, int dividendAlert) {
        String url = mSetDeviceAlertUrl + "?alertChannel=3"
                                        + "&devicetoken=" + token
                                        + "&deviceID=" + token
                                        + "&AppVersion=" + appVersion
                                        + "&DeviceVersion=" + Build.VERSION.RELEASE
                                        + "&IPOAnnounceAlert=" + announcementAlert
                                        + "&IPOAppStartAlert=" + appStartAlert
                                        + "&IPOListingAlert=" + listingAlert
                                        + "&hkexevent=1"
                                        + "&breakingnewsalert=" + newsAlert
                                        + "&dividendAlert=" + dividendAlert
                                        + "&language=" + ResourceMappings.languageCodes[langIdx];
        // The language index must fit ResourceMappings.languageCodes, which the expression above
        // reads.
        return url;
    }
    
    /**
     * Read-side counterpart of getSetDeviceAlertUrl. It sends only the token, app version and OS
     * release, with no deviceID, alert flags or language.
     */
    public static String getGetDeviceAlertUrl(String token, String appVersion) {
        String url = mGetDeviceAlertUrl + "?alertChannel=3"
                                        + "&devicetoken=" + token
                                        + "&AppVersion=" + appVersion
                                        + "&DeviceVersion=" + Build.VERSION.RELEASE;
        return url;
    }
    
    /**
     * Uses the same endpoint as getSetDeviceAlertUrl. It sends memberid and DataType=2 in place of
     * the alert flags.
     */
    public static String getUpdateDeviceTokenUrl(String token, String appVersion, int langIdx, String MemberId) {
        String url = mSetDeviceAlertUrl + "?alertChannel=3"
                                        + "&devicetoken=" + token
                                        + "&deviceID=" + token
                                        + "&memberid=" + MemberId
                                        + "&AppVersion=" + appVersion
                                        + "&DeviceVersion=" + Build.VERSION.RELEASE
                                        + "&DataType=2"
                                        + "&language=" + ResourceMappings.languageCodes[langIdx];
        return url;
    }
    
    /**
     * Assembled piece by piece. Only the zone id varies, taken from ResourceMappings.bannerZoneIds
     * at the language index.
     */
    public static String getCrazyAdUrl(int languageId) {
        String url = "http://";
        url += "hkg1.quotefeed.example";
        url += "/ad/delivery/ajs_html.php?zoneid=";
        url += ResourceMappings.bannerZoneIds[languageId];
        return url;
    }
    
    /**
     * colour and chgstyle are remapped from 0/1 to the server's 1/2. Any other value is sent
     * unchanged because neither switch has a default. For example, colour 1 and chgstyle 0 give
     * style=2&chgstyle=1.
     */
    public static String getBasicFundamentalsProfile (String symbol, int languageId, int colour, int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mBasicFundamentalsProfile + "?symbol=" + symbol + "&language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
    	return url;
    }
    
    /**
     * yearType maps 0 to 4 and 1 to 2 here, while the profit-and-loss and balance-sheet builders
     * map 0 to 1. colour and chgstyle follow the usual 0→1, 1→2 mapping, and unmatched values pass
     * through unchanged.
     */
    public static String getBasicFundamentalsEarnings (String symbol, int yearType, int languageId, int colour, int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	// With yearType 0, colour 0 and chgstyle 1, the query carries yeartype=4, style=1 and
    	// chgstyle=2.
    	switch(yearType){
    	case 0:
    		yearType=4;
    		break;
    	case 1:
    		yearType=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mBasicFundamentalsEarnings + "?symbol=" + symbol + "&yeartype=" + yearType + "&language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
    	return url;
    }
    
    /**
     * yearType 0 becomes 1 and 1 becomes 2. colour and chgstyle are remapped as in the other
     * fundamentals builders.
     */
    public static String getBasicFundamentalsProfitLoss (String symbol, int yearType, int languageId, int colour, int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	switch(yearType){
    	case 0:
    		yearType=1;
    		break;
    	case 1:
    		yearType=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mBasicFundamentalsProfitLoss + "?symbol=" + symbol + "&yeartype=" + yearType + "&language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
    	return url;
    }
    
    /**
     * Same parameter mapping as getBasicFundamentalsProfitLoss, only with the balance-sheet base.
     */
    public static String getBasicFundamentalsBalanceSheet (String symbol, int yearType, int languageId, int colour, int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	switch(yearType){
    	case 0:
    		yearType=1;
    		break;
    	case 1:
    		yearType=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mBasicFundamentalsBalanceSheet + "?symbol=" + symbol + "&yeartype=" + yearType + "&language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
    	return url;
    }
    
    /**
     * Same style mapping as the profile builder. There is no yeartype parameter.
     */
    public static String getBasicFundamentalsStatistics (String symbol, int languageId, int colour,int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mBasicFundamentalsStatistics + "?symbol=" + symbol + "&language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
    	return url;
    }
    
    /**
     * Plain accessors follow. They return the fixed or current field values with no query added.
     */
    public static String getAppVersionUrl(){
        return APP_VERSION_URL;
    }
    
    public static String getDataLinkVersionUrl() {
    	return DATA_LINK_VERSION_URL;
    }
    
    public static String getDataLinkUrl() {
        return DATA_LINK_URL;
    }
    
    public static String getSpreadDataUrl() {
        return mSpreadDataUrl;
    }
    
    public static String getSpecialSpreadUrl() {
        return mSpecialSpreadUrl;
    }
    
    /**
     * languageId must be 0..2 because it indexes the three-entry array directly.
     */
    public static String getBrokerInfoDataUrl(int languageId) {
        return BROKER_INFO_DATA_URL[languageId];
    }

    public static String getRegUrl(int languageId) {
        return REG_URL[languageId];
    }

    public static String getFeedbackUrl(int languageId) {
    	return FEED_BACK_URL[languageId];
    }

    public static String getFreeAccountUrl(int languageId) {
    	return FREE_ACCOUNT_URL[languageId];
    }

    /**
     * brokerId 5 gives type=1 and every other id gives type=2. For example, languageId 0 with
     * brokerId 3 yields the en entry followed by "?type=2".
     */
    public static String getLivePickWebUrl(int languageId, int brokerId) {
        String url = LIVE_PICK_WEB_URL[languageId];
        return url += "?type=" + (brokerId == 5 ? 1 : 2);
    }

    /**
     * The string from win.getSessionId() is the base of the URL. When the user is not logged in,
     * periodId is replaced by the value at the same position of the parallel table
     * ResourceMappings.periodOptionsB, wherever it matches an entry of periodOptionsA.
     */
    public static String getStockChartUrl(MWinner win, String symbol,
            int periodId, int width, int height, int languageId, int typeId, 
            int mainChartSelected) {
        
        int theme = 3;
        // mainChartSelected must be 0 or 1, since it indexes this two-element array.
        String[] mainChartTypes = { mChartUrl1, mChartUrl2 };
        // break leaves only the inner loop. The outer loop still scans the remaining rows, now
        // comparing against the substituted periodId.
        if(!win.isLoggedIn()){
            for(int i=0;i<ResourceMappings.periodOptionsA.length;++i)
                for(int j=0;j<ResourceMappings.periodOptionsA[i].length;++j)
                    if(periodId == ResourceMappings.periodOptionsA[i][j]) {
                        periodId = ResourceMappings.periodOptionsB[i][j];
                        break;
                    }
        }
        // vol is fixed at 0 in this overload. lang comes from CHART_LANGUAGE, so language 0, 1, 2
        // becomes 3, 2, 1. The chosen indicator fragment is appended last.
        String url = win.getSessionId() + 
            "?com=100" + 
            "&fontsize=12" + 
            "&15MinDelay=T" + 
            "&titlestyle=7" + 
            "&vol=0" + 
            "&stockid=" + symbol + 
            "&period=" + periodId + 
            "&lang=" + CHART_LANGUAGE[languageId] + 
            "&scheme=" + theme + 
            "&chartwidth=" + width + 
            "&chartheight=" + height + 
            "&type=" + typeId + 
            mainChartTypes[mainChartSelected];
        return url;
    }
    
    /**
     * Delegates with both isUsChart and isAChart false, which selects the third family of
     * ReportLayout getters.
     */
    public static String getStockChartUrl(MWinner win, int width, int height,
            int languageId, String symbol, ReportLayout chartSetting) {
        return getStockChartUrl(win, width, height, languageId, symbol,
                chartSetting, false);
    }

    /**
     * Delegates with isAChart false, so isUsChart alone chooses between the two remaining
     * families.
     */
    public static String getStockChartUrl(MWinner win, int width, int height,
            int languageId, String symbol, ReportLayout chartSetting,
            boolean isUsChart) {
        return getStockChartUrl(win, width, height, languageId, symbol,
                chartSetting, isUsChart, false);
    }

    /**
     * Builds the chart URL from one main indicator with five parameters and three sub-charts with
     * three parameters each. Each part reads its own set of getters from one of three getter
     * families on chartSetting. isAChart is checked first, so it wins even when isUsChart is also
     * true. The remaining fields (period, vol, type) come from the same family.
     */
    public static String getStockChartUrl(MWinner win, int width, int height,
            int languageId, String symbol, ReportLayout chartSetting,
            boolean isUsChart, boolean isAChart) {
        int theme = 3;

        // Each %s is filled by String.format below, so every key is always present even when its
        // value is empty.
        String mainChartUrl = 
            "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s&indpara4=%s&indpara5=%s";
        String subChart1Url =
            "&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s";
        String subChart2Url = 
            "&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s";
        String subChart3Url = 
            "&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s";
       
        // Unused slots stay "" and so produce keys such as indpara4= with no value. A stored row
        // longer than five entries would overflow this array.
        String[] indParas = new String[] { "", "", "", "", "" };
        int indParaIndex;
        // findOrderIndex turns the indicator id into a row index. For example, if getPadding()
        // returns 1 and the header row at that index is {"10","20","50"}, the default branch
        // yields &Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=&indpara5=.
        if (isAChart) {
            indParaIndex = AppUtils.findOrderIndex(chartSetting
                    .getSpacing());
            // A null row leaves all five parameters empty while the indicator id is still sent.
            if (chartSetting.getFooterRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getFooterRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getFooterRows()[indParaIndex][i];
                }
            }
            mainChartUrl = String.format(mainChartUrl, chartSetting
                    .getSpacing(), indParas[0], indParas[1],
                    indParas[2], indParas[3], indParas[4]);
        } else if (isUsChart) {
            indParaIndex = AppUtils.findOrderIndex(chartSetting
                    .getMargin());
            if (chartSetting.getBodyRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getBodyRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getBodyRows()[indParaIndex][i];
                }
            }
            mainChartUrl = String.format(mainChartUrl, chartSetting
                    .getMargin(), indParas[0], indParas[1],
                    indParas[2], indParas[3], indParas[4]);
        } else {
            indParaIndex = AppUtils.findOrderIndex(chartSetting
                    .getPadding());
            if (chartSetting.getHeaderRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getHeaderRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getHeaderRows()[indParaIndex][i];
                }
            }
            mainChartUrl = String.format(mainChartUrl, chartSetting
                    .getPadding(), indParas[0], indParas[1],
                    indParas[2], indParas[3], indParas[4]);
        }
       
        // A fresh three-slot array is needed so parameters of the main indicator do not carry into
        // sub-chart 1. A row longer than three entries would throw here.
        indParas = new String[] { "", "", "" };
        // Sub-chart 1 takes its id from getScale, getHeightHint or getWidthHint, depending on the
        // family. findSecondaryIndex maps that id to a row of the matching rows table.
        if (isAChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getScale());

            if (chartSetting.getRowsLevel3()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getRowsLevel3()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getRowsLevel3()[indParaIndex][i];
                }
            }
            subChart1Url = String.format(subChart1Url, chartSetting
                    .getScale(), indParas[0], indParas[1],
                    indParas[2]);
        } else if (isUsChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getHeightHint());
            if (chartSetting.getRowsLevel2()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getRowsLevel2()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getRowsLevel2()[indParaIndex][i];
                }
            }
            subChart1Url = String.format(subChart1Url, chartSetting
                    .getHeightHint(), indParas[0], indParas[1],
                    indParas[2]);
        } else {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getWidthHint());
            if (chartSetting.getRowsLevel1()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getRowsLevel1()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getRowsLevel1()[indParaIndex][i];
                }
            }
            subChart1Url = String.format(subChart1Url, chartSetting
                    .getWidthHint(), indParas[0], indParas[1],
                    indParas[2]);
        }

        
        // Reset again for sub-chart 2, whose id comes from getSelectedColumn, getSelectedRow or
        // getPageIndex, depending on the family.
        indParas = new String[] { "", "", "" };
        if (isAChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getSelectedColumn());
            if (chartSetting.getCenterColumns()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getCenterColumns()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getCenterColumns()[indParaIndex][i];
                }
            }
            subChart2Url = String.format(subChart2Url, chartSetting
                    .getSelectedColumn(), indParas[0], indParas[1],
                    indParas[2]);
        } else if (isUsChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getSelectedRow());
            if (chartSetting.getRightColumns()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getRightColumns()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getRightColumns()[indParaIndex][i];
                }
            }
            subChart2Url = String.format(subChart2Url, chartSetting
                    .getSelectedRow(), indParas[0], indParas[1],
                    indParas[2]);
        } else {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getPageIndex());
            if (chartSetting.getLeftColumns()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getLeftColumns()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getLeftColumns()[indParaIndex][i];
                }
            }
            subChart2Url = String.format(subChart2Url, chartSetting
                    .getPageIndex(), indParas[0], indParas[1],
                    indParas[2]);
        }
       
        // Reset again for sub-chart 3, whose id comes from getItemCount, getGroupCount or
        // getSectionCount.
        indParas = new String[] { "", "", "" };
        if (isAChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getItemCount());
            if (chartSetting.getSummaryRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getSummaryRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getSummaryRows()[indParaIndex][i];
                }
            }
            subChart3Url = String.format(subChart3Url, chartSetting
                    .getItemCount(), indParas[0], indParas[1],
                    indParas[2]);
        } else if (isUsChart) {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getGroupCount());
            if (chartSetting.getAltRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getAltRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getAltRows()[indParaIndex][i];
                }
            }
            subChart3Url = String.format(subChart3Url, chartSetting
                    .getGroupCount(), indParas[0], indParas[1],
                    indParas[2]);
        } else {
            indParaIndex = AppUtils.findSecondaryIndex(chartSetting
                    .getSectionCount());
            if (chartSetting.getExtraRows()[indParaIndex] != null) {
                for (int i = 0; i < chartSetting.getExtraRows()[indParaIndex].length; i++) {
                    indParas[i] = chartSetting.getExtraRows()[indParaIndex][i];
                }
            }
            subChart3Url = String.format(subChart3Url, chartSetting
                    .getSectionCount(), indParas[0], indParas[1],
                    indParas[2]);
        }

        // The period is read from the same family as the indicators, then remapped for logged-out
        // users exactly as in the first overload.
        int periodId;
        if (isAChart) {
            periodId = chartSetting.getTotalLength();
        } else if (isUsChart) {
            periodId = chartSetting.getEndIndex();
        } else {
            periodId = chartSetting.getStartIndex();
        }
        // As in the first overload, break exits only the inner loop, so later rows are still
        // compared against the possibly substituted value.
        if(!win.isLoggedIn()){
            for(int i=0;i<ResourceMappings.periodOptionsA.length;++i)
                for(int j=0;j<ResourceMappings.periodOptionsA[i].length;++j)
                    if(periodId == ResourceMappings.periodOptionsA[i][j]) {
                        periodId = ResourceMappings.periodOptionsB[i][j];
                        break;
                    }
        }
        // The vol flag becomes "1" or "0" from the family's boolean getter. The chart type comes
        // from getFlags, getHeight or getWidth.
        String sLangVol;
        int iType;
        if (isAChart) {
            if (chartSetting.isSelectable())
                sLangVol = "1";
            else
                sLangVol = "0";
            iType = chartSetting.getFlags();
        } else if (isUsChart) {
            if (chartSetting.isEnabled())
                sLangVol = "1";
            else
                sLangVol = "0";
            iType = chartSetting.getHeight();
        } else {
            if (chartSetting.isVisible())
                sLangVol = "1";
            else
                sLangVol = "0";
            iType = chartSetting.getWidth();
        }
        // The fixed prefix keys are followed by the four formatted fragments in this order: main
        // indicator, then sub-charts 1, 2 and 3.
        String url = win.getSessionId() + 
            "?com=100" + 
            "&fontsize=12" + 
            "&15MinDelay=T" + 
            "&titlestyle=7" + 
            "&vol=" + sLangVol + 
            "&stockid=" + symbol + 
            "&period=" + periodId + 
            "&lang=" + CHART_LANGUAGE[languageId] + 
            "&scheme=" + theme + 
            "&chartwidth=" + width + 
            "&chartheight=" + height + 
            "&type=" + iType + 
             mainChartUrl + subChart1Url + subChart2Url + subChart3Url;
        return url;
    }
    
    /**
     * The base is the string from win.getLocale(). MemberID and PG come from win.getUserInfo(),
     * which must not be null or this throws NullPointerException.
     */
    public static String getSessionIDAndTSUrl(MWinner win) {
        ChartSettings user = win.getUserInfo();
        String url = win.getLocale();
        url = url + "?MemberID=" + user.getAccountId()
                  + "&PG=" + user.getPermissionGroup();
        return url;
    }
    
    /**
     * newssource is HK6 only when sourceId equals "AAFN" exactly, and AA otherwise. A null
     * sourceId throws. Language 0, 1, 2 maps to Eng, Chn, Chi, and any other index falls back to
     * Eng.
     */
    public static String getNewsRedirectUrl(MWinner win, String sourceId, String newsId, int languageId) {
        
        String market = sourceId.equals("AAFN") ? "HK6" : "AA";
        String language = "Eng";
        if(languageId == 0)
            language = "Eng";
        else if(languageId == 1)
            language = "Chn";
        else if(languageId == 2)
            language = "Chi";
        
        String url = mNewsRedirectUrl + "?item=newsheadline&newssource=" + market + "&newsid=" + newsId + "&lang=" + language;
        return url;
    }

    /**
     * Always requests the same two fixed symbols with datatype 0. Only the language varies.
     */
    public static String getIndicesDataUrl(MWinner win, int languageId) {
    	int dataType = 0;
        String url = mIndicesDataUrl + "?symbol=110000.HK,110010.HK" + "&language="
                + ResourceMappings.languageCodes[languageId] + "&datatype=" + dataType;
        return url;
    }
    
    /**
     * index is sent as rating and brokerIndex as model_id, both unchanged.
     */
    public static String getLivePickUrl(int languageId, int index, int brokerIndex) {
        String url = mLivePickUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&rating=" + 
            index + "&model_id=" + brokerIndex;
        return url;
    }
    
    /**
     * chgstyle 0 or 1 becomes 1 or 2, and other values pass through. time is sent as run_id after
     * the rating and model_id.
     */
    public static String getLivePickChartUrl(int languageId, int chgstyle, String symbol, int index, int brokerIndex, String time) {
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
    	String url = mLivePickChartUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&chgstyle="
                + chgstyle + "&rating=" + index + "&model_id=" + brokerIndex + "&run_id=" + time + "&symbol=" + symbol;
        return url;
    }

    /**
     * The key is named languageId but carries the language code. datatype is fixed at 2 and
     * pageSize at 5.
     */
    public static String getFinancialArticleListUrl(int languageId, int typeId) {
        int datatype = 2;
        int pageSize = 5;
        String url = mFinancialArticleListUrl + "?languageId=" + ResourceMappings.languageCodes[languageId] + "&datatype="
                + datatype + "&typeId=" + typeId + "&pageSize=" + pageSize;
        return url;
    }

    public static String getFinancialArticleContentUrl(int languageId, String newsId) {
        String url = mFinancialArticleContentUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&artid=" + newsId;
        return url;
    }

    /**
     * The following builders append a language code to their base field. The returned value is the
     * local copy after +=, so the field itself is never changed.
     */
    public static String getTradingPlatformListUrl(int languageId) {
        String url = mTradingPlatformListUrl;
        return url += "?platform=android"
                   + "&language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getAboutUsUrl(int languageId) {
        String url = mAboutUs;
        return url += "?language=" + ResourceMappings.languageCodes[languageId];
    }

    public static String getAHListUrl(int languageId) {
        String url = mAHListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getADRListUrl(int languageId) {
        String url = mADRListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    /**
     * against is appended unencoded after the language.
     */
    public static String getForexListUrl(int languageId, String against) {
        String url = mForexListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId] + "&against=" + against;
    }
    
    public static String getCommoditiesListUrl(int languageId) {
        String url = mCommoditiesListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    /**
     * Paging and filter values are appended unencoded in the order given. For example, pageSize 20
     * and pageNo 2 give Pagesize=20&Pageno=2.
     */
    public static String getWeekHLListUrl(int languageId, String market_id, String categoryId, int pageSize, int pageNo, String dataType) {
        String url = mWeekHighLowListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId] + "&market_id=" + market_id  + "&categoryID=" + categoryId + "&Pagesize=" + pageSize 
                    + "&Pageno=" + pageNo + "&DataType=" + dataType ;
    }
    
    public static String getCurrentIPOUrl(int languageId) {
        String url = mCurrentIPOUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getUpcomingIPOUrl(int languageId) {
        String url = mUpcomingIPOUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getListedIPOUrl(int languageId) {
        String url = mListedIPOUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getSponsorPerformanceListUrl(int languageId) {
        String url = mSponsorPerformanceListUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    /**
     * The symbol is sent unencoded as Symbol.
     */
    public static String getUSQuoteUrl(int languageId, String sqmbol) {
        String url = mUSQuoteUrl;
        return url += "?Language=" + ResourceMappings.languageCodes[languageId] + "&Symbol=" + sqmbol;
    }

    /**
     * userId and password are appended as given, without encoding, followed by the fixed device,
     * app and companymodule values.
     */
    public static String getLoginUrl(MWinner win, String userId, String password) {
        String url = mEnterpriseLoginUrl;
        url += "?username=" + userId + "&password=" + password;
        url += "&device=AndroidPhone";
        url += "&app=CAF";
        url += "&companymodule=CAF";
        return url;
    }

    /**
     * Uses its own eng, sch, tch codes rather than ResourceMappings.languageCodes. languageId must
     * be 0..2 to index this local array.
     */
    public static String getProductList(int languageId, String companycode) {
        final String[] LANGUAGE = {"eng", "sch", "tch"};
        String url = mEnterpriseGetProductiListUrl + "?Lang=" + LANGUAGE[languageId] +
                     "&companycode=" + companycode;
        return url;
    }
    
    /**
     * memberId is appended raw to the logout base.
     */
    public static String getLogoutUrl(String memberId) {
        String url = mLogoutUrl;
        url += "?MemberID="+memberId;
        return url;
    }

    /**
     * Logged-out requests use the base from win.getMarket(), except when typeId is 888. Logged-in
     * requests and typeId 888 use the base from win.getLoginToken(). The query is the same in both
     * cases.
     */
    public static String getNewsContentUrl(MWinner win, String sourceId, String newsId, int languageId, int typeId) {
        String url;
        if(!win.isLoggedIn() && typeId != 888)
            url = win.getMarket() + "?SourceID=" + sourceId + "&newsid=" + newsId + "&Language=" + ResourceMappings.languageCodes[languageId];
        else
            url = win.getLoginToken() + "?SourceID=" + sourceId + "&newsid=" + newsId + "&Language=" + ResourceMappings.languageCodes[languageId];
        return url;
    }
    
    /**
     * The base is win.getAccountCode() when logged in and win.getSessionKey() otherwise. A
     * non-empty searchStr is UTF-8 encoded and added as Symbol; if encoding throws, the raw text
     * is used. A null or empty searchStr adds nothing.
     */
    public static String getNewsHeadlineUrl(MWinner win, String sourceId, int categoryId, int pageNo, int pageSize, int languageId, String searchStr, int typeId) {
        String url;
        if(win.isLoggedIn())
            url = win.getAccountCode() + "?SourceID=" + sourceId + "&CategoryID=" + categoryId + "&PageNo=" + pageNo + "&PageSize=" + pageSize + "&Language=" + ResourceMappings.languageCodes[languageId];
        else
            url = win.getSessionKey() + "?SourceID=" + sourceId + "&CategoryID=" + categoryId + "&PageNo=" + pageNo + "&PageSize=" + pageSize + "&Language=" + ResourceMappings.languageCodes[languageId];
        if (searchStr != null && !searchStr.equals("")) {
            try {
                searchStr = URLEncoder.encode(searchStr, "UTF-8");
            } catch (Exception e) {
            }
            url += "&Symbol=" + searchStr;
        }
        return url;
    }

    /**
     * The page size is fixed at 20. searchStr is added as symbol without encoding, unlike in
     * getNewsHeadlineUrl.
     */
    public static String getDividendHistoryUrl(MWinner win, int pageNo, int languageId, String searchStr) {
        int pageSize = 20;
        String url = mDividendHistoryUrl + "?PageNo=" + pageNo
                   + "&PageSize=" + pageSize + "&Language=" + ResourceMappings.languageCodes[languageId];
        if (searchStr != null && !searchStr.equals("")) {
            url = url + "&symbol=" + searchStr;
        }
        return url;
    }

    /**
     * Real-time top-20 request, type 23, on the base from win.getTradeCode(). u is the account id
     * and t is getXLabel(). d is the first eight characters of hashHex over account id + TOKEN +
     * that label, so any change to either field changes the signature. A null user info throws.
     */
    public static String getRealTimeTop20Url(MWinner win, String market_id, String categoryId, int languageId) {
        int type = 23;
        int loadSuffixName = 1;
        int auth = 1;

        ChartSettings user = win.getUserInfo();
        String url = win.getTradeCode() + "?type=" + type + "&stockid=" + market_id + "&category=" + categoryId 
                   + "&lang="  + ResourceMappings.languageCodes[languageId] + "&top=20&ls=" + loadSuffixName + "&a=" + auth
                   + "&u=" + user.getAccountId()
                   + "&t=" + user.getXLabel()
                   + "&d=" + DigestUtil.hashHex(user.getAccountId() + TOKEN + user.getXLabel(), 1).substring(0, 8);
        return url;
    }
    
    /**
     * The base comes from win.getDelayTop20Url(). The parameters match the BMP variant below,
     * which uses the field base instead.
     */
    public static String getDelayTop20Url(MWinner win, String market_id, String categoryId, int languageId) {
        return win.getDelayTop20Url() + "?market_id=" + market_id + "&categoryID=" + categoryId + 
            "&Language=" + ResourceMappings.languageCodes[languageId];
    }
    
    public static String getBMPRealTimeTop20Url(MWinner win, String market_id, String categoryId, int languageId) {
        return mBMPRealTimeTop20Url + "?market_id=" + market_id + "&categoryID=" + categoryId + 
            "&Language=" + ResourceMappings.languageCodes[languageId];
    }

    /**
     * The change-colour mapping is reversed here: 0 becomes pn=2 and 1 stays pn=1, the opposite of
     * the colour mappings elsewhere. productcode and companymodule are fixed.
     */
    public static String getIndicesUrl(int index, int languageId, int chgcolor) {
    	switch(chgcolor){
    	case 0:
    		chgcolor=2;
    		break;
    	case 1:
    		chgcolor=1;
    		break;
    	}
        String url = mIndicesUrl + "?productcode=ENT" + "&type=" + index + "&Language="
                + ResourceMappings.languageCodes[languageId] + "&pn=" + chgcolor + "&companymodule=CAF";
        return url;
    }

    /**
     * Same style and chgstyle mapping as the fundamentals builders.
     */
    public static String getIndicesCsiUrl(int languageId, int colour,int chgstyle) {
    	switch(colour){
    	case 0:
    		colour=1;
    		break;
    	case 1:
    		colour=2;
    		break;
    	}
    	switch(chgstyle){
    	case 0:
    		chgstyle=1;
    		break;
    	case 1:
    		chgstyle=2;
    		break;
    	}
        String url = mIndicesCsiUrl + "?Language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&chgstyle="+ chgstyle;
        return url;
    }

    /**
     * Returns label entries rather than a URL. It pairs the two string-array resources by
     * position, so the name array must be at least as long as the symbol array. A Vector is built,
     * with one CodeLabel per symbol.
     */
    public static List<CodeLabel> getIndexConstituentTypeListUrl(Context context) {
        String[] symbol = context.getResources().getStringArray(R.array.type_index_constituent_symbol);
        String[] name = context.getResources().getStringArray(R.array.type_index_constituent_name);
        List<CodeLabel> constituentList = new Vector<CodeLabel>();
        for (int i = 0; i < symbol.length; i++) {
            CodeLabel constituent = new CodeLabel(symbol[i], name[i]);
            constituentList.add(constituent);
        }
        return constituentList;
    }

    /**
     * datatype is 1 when logged in and 2 when not. The next three list builders use 1 and 0
     * instead.
     */
    public static String getIndexConstituentListUrl(MWinner win, int languageId, String symbol) {
        int datatype = 2;
        if(win.isLoggedIn())
            datatype = 1;
        String url = mIndexConstituentListUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&symbol=" + symbol + "&datatype=" + datatype;
        return url;
    }

    /**
     * datatype 0 for logged-out users and 1 for logged-in users. The symbol is appended unencoded.
     */
    public static String getAssociateStockUrl(MWinner win, int languageId, String symbol) {
        int datatype = 0;
        if(win.isLoggedIn())
            datatype = 1;
        String url = mAssociateStockUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&symbol=" + symbol
                   + "&datatype=" + datatype;
        
        return url;
    }
    
    public static String getRelatedQuoteUrl(String symbol) {
        String url = mRelatedQuoteUrl + "?symbol=" + symbol;
        return url;
    }

    public static String getETFTypeListUrl(int languageId) {
        String url = mETFTypeListUrl + "?language=" + ResourceMappings.languageCodes[languageId];
        return url;
    }

    /**
     * type is sent as typeid, and datatype follows the same 0/1 login rule as
     * getAssociateStockUrl.
     */
    public static String getETFListUrl(MWinner win, int languageId, String type) {
        int datatype = 0;
        if(win.isLoggedIn())
            datatype = 1;
        String url = mETFListUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&typeid=" + type + "&datatype=" + datatype;
        return url;
    }

    public static String getIndustryTopTenTypeListUrl(int languageId) {
        String url = mIndustryTopTenTypeListUrl + "?language=" + ResourceMappings.languageCodes[languageId];
        return url;
    }
    
    public static String getIndustryConstituentTypeListUrl(int languageId) {
        String url = mIndustryConstituentTypeListUrl + "?language=" + ResourceMappings.languageCodes[languageId];
        return url;
    }

    /**
     * industryId is sent as indcode, with the 0/1 login datatype.
     */
    public static String getIndustryConstituentListUrl(MWinner win, int languageId, String industryId) {
        int datatype = 0;
        if(win.isLoggedIn())
            datatype = 1;
        String url = mIndustryConstituentListUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&indcode=" + industryId + "&datatype=" + datatype;
        return url;
    }

    /**
     * Carries no datatype, so the result is the same whether or not the user is logged in.
     */
    public static String getIndustryTopTenListUrl(MWinner win, int languageId, String industryId) {
        String url =mIndustryTopTenListUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&indcode=" + industryId;
        return url;
    }

    /**
     * Keyword is UTF-8 encoded, and the raw text is kept if encoding throws. A null symbol would
     * make encode throw inside the try, leaving Keyword=null. The first page of ten results is
     * always requested, on the base from win.getAuthToken().
     */
    public static String getStockSearchUrl(MWinner win, String symbol, int languageId) {
        int pageNo = 1;
        int pageSize = 10;
        try {
            symbol = URLEncoder.encode(symbol, "UTF-8");
        } catch (Exception e) {
        }
        return win.getAuthToken() + "?Keyword=" + symbol
                                       + "&Language=" + ResourceMappings.languageCodes[languageId]
                                       + "&PageNo=" + pageNo
                                       + "&PageSize=" + pageSize;
    }

    /**
     * Delayed quote with DataType 1. The snapshot base is used only for a non-null user whose
     * getSelectedIndex() is 1; otherwise the base is win.getClientId(). showcasvcm is always
     * appended last.
     */
    public static String getDelayQuoteUrl(MWinner win, String symbol, int languageId){
        int dataType = 1;
        ChartSettings user = win.getUserInfo();        
        String url;
        if(user != null && user.getSelectedIndex() == 1)
            url = mSnapshotQuoteUrl;
        else
            url = win.getClientId();
        url += "?ls=1"
            + "&Symbol=" + symbol
            + "&DataType=" + dataType
            + "&Language=" + ResourceMappings.languageCodes[languageId];
        // also request the CAS/VCM message
        url += "&showcasvcm=1";
        return url;
    }
    
    /**
     * Real-time single quote, type 21, on the base from win.getExchangeCode(). It is signed the
     * same way as getRealTimeTop20Url and requires non-null user info.
     */
    public static String getRealTimeQuoteUrl(MWinner win, String symbol, int languageId) {
        int type = 21;
        int loadSuffixName = 1;
        int auth = 1;
        
        String url = win.getExchangeCode();
        ChartSettings user = win.getUserInfo();
        
        url += "?type=" + type
            + "&stockid=" + symbol
            + "&lang=" + ResourceMappings.languageCodes[languageId]
            + "&ls=" + loadSuffixName
            + "&a=" + auth + "&u=" + user.getAccountId()
            + "&t=" + user.getXLabel()
            + "&d=" + DigestUtil.hashHex(user.getAccountId() + TOKEN + user.getXLabel(), 1).substring(0, 8);
        return url;
    }

    /**
     * Returns null for a null list and otherwise always returns a URL. An empty list produces an
     * empty stockidList. type 27 asks for full quotes and 24 for the default; the URL is signed
     * like the other real-time requests.
     */
    public static String getRealTimeWatchListUrl(MWinner win, List<Integer> symbolList, int languageId, boolean getFullQuote) {
        if (symbolList == null) {
            return null;
        }
        String url;
        int type = 24;
        if(getFullQuote)
            type = 27;
        int loadSuffixName = 1;
        int auth = 1;
        ChartSettings user = win.getUserInfo();
        
        StringBuffer symbol = new StringBuffer();
        // Commas go only between items, so [5, 700] becomes "5,700" with no trailing comma.
        for(int i=0; i<symbolList.size(); ++i) {
            symbol.append(symbolList.get(i));
            if(i+1 != symbolList.size())
                symbol.append(",");
        }
        url = win.getBrokerCode() + "?type=" + type
            + "&stockidList=" + symbol.toString()
            + "&lang=" + ResourceMappings.languageCodes[languageId]
            + "&ls=" + loadSuffixName
            + "&a=" + auth + "&u=" + user.getAccountId()
            + "&t=" + user.getXLabel()
            + "&d=" + DigestUtil.hashHex(user.getAccountId() + TOKEN + user.getXLabel(), 1).substring(0, 8);
        
        return url;
    }
    
    /**
     * There is no null check here, so a null symbolList throws. DataType is fixed at 2 and ls at
     * 1, on the BMP real-time base.
     */
    public static String getBMPRealTimeWatchListUrl(List<Integer> symbolList, int languageId) {
        int dataType = 2;
        int loadSuffixName = 1;
        
        StringBuffer symbol = new StringBuffer();
        for(int i=0; i<symbolList.size(); ++i) {
            symbol.append(symbolList.get(i));
            if(i+1 != symbolList.size())
                symbol.append(",");
        }
        return mBMPRealTimeQuoteUrl + "?Symbol=" + symbol.toString()
            + "&DataType=" + dataType
            + "&Language=" + ResourceMappings.languageCodes[languageId]
            + "&ls=" + loadSuffixName;
    }
    
    /**
     * Same query as the BMP watch list. The base comes from win.getAppVersion().
     */
    public static String getDelayWatchListUrl(MWinner win, List<Integer> symbolList, int languageId) {
        int dataType = 2;
        int loadSuffixName = 1;
        
        StringBuffer symbol = new StringBuffer();
        for(int i=0; i<symbolList.size(); ++i) {
            symbol.append(symbolList.get(i));
            if(i+1 != symbolList.size())
                symbol.append(",");
        }
        return win.getAppVersion() + "?Symbol=" + symbol.toString()
            + "&DataType=" + dataType
            + "&Language=" + ResourceMappings.languageCodes[languageId]
            + "&ls=" + loadSuffixName;
    }

    /**
     * period is 0 for real-time and 20 otherwise. languageId 0, 1, 2 becomes lang 3, 2, 1, as in
     * CHART_LANGUAGE, but other values pass through unchanged. colour 0 or 1 becomes scheme 1 or
     * 2. ".HK" is always appended to the symbol, so callers pass it without a suffix.
     */
    public static String getBaseChartUrl(MWinner win, String symbol, boolean isRealTime, int languageId, int colour, int width, int height) {
        int period = 20;
        if(isRealTime)
            period = 0;
        switch(languageId){
        case 0:
        	languageId=3;
        	break;
        case 1:
        	languageId=2;
        	break;
        case 2:
        	languageId=1;
        	break;
        }
        switch(colour){
        case 0:
        	colour=1;
        	break;
        case 1:
        	colour=2;
		    break;
        }
        return win.getSessionId()   + "?com=50001"
                            + "&stockid=" + symbol + ".HK" 
                            + "&period=" + period
                            + "&lang=" + languageId
                            + "&scheme=" + colour
                            + "&width=" + width
                            + "&height=" + height;
    }

    /**
     * Same period, language and colour mapping as getBaseChartUrl. The stock suffix is chosen
     * differently, as below.
     */
    public static String getBaseAChartUrl(MWinner win, String symbol, boolean isRealTime, int languageId, int colour, int width, int height) {
        int period = 20;
        if (isRealTime) {
            period = 0;
        }
        switch (languageId) {
        case 0:
            languageId = 3;
            break;
        case 1:
            languageId = 2;
            break;
        case 2:
            languageId = 1;
            break;
        }
        switch (colour) {
        case 0:
            colour = 1;
            break;
        case 1:
            colour = 2;
            break;
        }
    
        // A symbol that already contains '.' is sent as is. A numeric code of 600000 or more gets
        // ".SH" and a lower one gets ".SZ", so "600519" becomes "600519.SH" and "000001" (parsed
        // as 1) becomes "000001.SZ". A non-numeric code falls back to ".SH".
        if (!symbol.contains(".")) {
            int nSymbol;
            try {
                nSymbol = Integer.parseInt(symbol);
                if (nSymbol >= 600000) {
                    symbol += ".SH";
                } else {
                    symbol += ".SZ";
                }
            } catch (Exception e) {
                symbol += ".SH";
            }

        }
        return win.getSessionId() + "?com=50001" + "&stockid=" + symbol + "&period=" + period + "&lang=" + languageId + "&scheme=" + colour + "&width=" + width + "&height=" + height;
    }

    /**
     * Same language and colour mapping as the other base charts. ".US" is always appended, and
     * period, type and the display flags are fixed.
     */
    public static String getBaseUSChartUrl(MWinner win, String symbol, int languageId, int colour, int width, int height) {
        switch(languageId){
        case 0:
        	languageId=3;
        	break;
        case 1:
        	languageId=2;
        	break;
        case 2:
        	languageId=1;
        	break;
        }
        switch(colour){
        case 0:
        	colour=1;
        	break;
        case 1:
        	colour=2;
		    break;
        }
        return win.getSessionId()   + "?com=100"
                                   + "&stockid=" + symbol + ".US"
                                   + "&period=0"
                                   + "&lang=" + languageId
                                   + "&scheme=" + colour
                                   + "&chartwidth=" + width
                                   + "&chartheight=" + height
                                   + "&type=5"
                                   + "&fontsize=12"
                                   + "&15MinDelay=T"
                                   + "&isGifType=T"
                                   + "&vol=0"
                                   + "&titlestyle=3";
    }
    
    /**
     * An empty date selects the by-symbol query. Otherwise the date is sent with every '-' removed
     * and no symbol. A null date throws. The built URL is also written to standard output.
     */
    public static String getCorporateEventListUrl(int languageId, String date, int datatype, String symbol) {
        String url;
        if(date.equals(""))
            url = mCcorporateEventUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&symbol=" + symbol + "&datatype=" + datatype;
        else
            url = mCcorporateEventUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&date=" + date.replace("-", "") + "&datatype=" + datatype;
        System.out.println("url = " + url);
        return url;
    }
    
    /**
     * year and month are sent as plain ints, with no padding or range check.
     */
    public static String getIPOCalendarListUrl(int languageId, int year, int month) {
        String url = mIPOCalendarUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&year=" + year + "&month=" + month;
        return url;
    }    
    
    /**
     * A null user sends memberid "0". datatype 3 selects the summary, while the other portfolio
     * reads use 1, 2 and 4.
     */
    public static String getPortfolioAnywhereSummaryUrl(int languageId, ChartSettings user, String portfolioId) {
        int datatype = 3;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        return mPortfolioAnywhereUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&memberid=" + userId + "&pid=" + portfolioId + "&datatype=" + datatype;
    }    
    
    /**
     * datatype 1 with no pid lists the member's portfolios, and memberid is "0" when the user is
     * null.
     */
    public static String getPortfolioAnywhereNameUrl(int languageId, ChartSettings user) {
        int datatype = 1;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        return mPortfolioAnywhereUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&memberid=" + userId + "&datatype=" + datatype;
    }         
    
    /**
     * colour 0 or 1 becomes style 1 or 2. memberId and pid are sent raw.
     */
    public static String getPortfolioAnywhereChartUrl(String memberId, String pid, int languageId, int colour) {
    	switch(colour){
        case 0:
        	colour=1;
        	break;
        case 1:
        	colour=2;
		    break;
        }
        return mPortfolioAnywhereChartUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&style=" + colour + "&memberid=" + memberId + "&pid=" + pid; 
    }     
    
    /**
     * real stays 1 for page 1 or any logged-in request. It drops to 0 only on later pages when
     * logged out, so pgno 2 with isLogin false gives real=0.
     */
    public static String getPortfolioAnywhereDetailListUrl(String memberId, String pid, int languageId, int pgno, boolean isLogin) {
        int pageSize = 20;
        int real = 1;
        if(pgno != 1 && isLogin == false)
            real = 0;
        String url = mPortfolioAnywhereUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&datatype=2&memberid=" + memberId + "&pid=" + pid + "&pagesize=" + pageSize + "&real=" + real + "&pageno=" + pgno;
        return url;
    }     
    
    /**
     * datatype 4 with a fixed page size of 20. Unlike the detail list, there is no real flag.
     */
    public static String getPortfolioAnywhereNewsListUrl(String memberId, String pid, int languageId, int pgno) {
        int pageSize = 20;
        String url = mPortfolioAnywhereUrl + "?language=" + ResourceMappings.languageCodes[languageId] + "&datatype=4&memberid=" + memberId + "&pid=" + pid + "&pagesize=" + pageSize + "&pageno=" + pgno;
        return url;
    }  
    
    /**
     * action 1 creates a portfolio named by the raw, unencoded name, with combine fixed at 0. A
     * null user sends memberid "0".
     */
    public static String getPortfolioAnywhereAddPortfolioUrl(ChartSettings user, String name) {
        int action = 1;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        return mPortfolioAnywhereEditPortfolioUrl + "?pname=" + name + "&memberid=" + userId + "&combine=0&action=" + action;
    }

    /**
     * action 3 removes the portfolio given by pid.
     */
    public static String getPortfolioAnywhereDeletePortfolioUrl(ChartSettings user, String pid) {
        int action = 3;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        return mPortfolioAnywhereEditPortfolioUrl + "?pid=" + pid + "&memberid=" + userId + "&action=" + action;
    }    
    
    /**
     * action 7 adds a holding. pos is 1 for a buy and 0 otherwise, and price and quantity are sent
     * as entry and shares.
     */
    public static String getPortfolioAnywhereAddPortfolioStockUrl(ChartSettings user, String pid, String symbol, String price, String quantity, boolean isBuy) {
        int action = 7;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        
        int pos = 0;
        if(isBuy)
            pos = 1;
        
        return mPortfolioAnywhereEditPortfolioUrl + "?pid=" + pid + "&memberid=" + userId + "&symbol=" + symbol + "&entry=" + price + "&shares=" + quantity + "&pos=" + pos + "&action=" + action;
    }    
    
    /**
     * action 8 edits an existing holding identified by seq_id, with the same pos rule as adding.
     */
    public static String getPortfolioAnywhereEditPortfolioStockUrl(ChartSettings user, String pid, String symbol, String price, String quantity, boolean isBuy, String seqId) {
        int action = 8;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        
        int pos = 0;
        if(isBuy)
            pos = 1;
        
        return mPortfolioAnywhereEditPortfolioUrl + "?pid=" + pid + "&memberid=" + userId + "&symbol=" + symbol + "&entry=" + price+ "&shares=" + quantity+ "&pos=" + pos + "&seq_id=" + seqId + "&action=" + action;
    }      
    
    /**
     * action 9 deletes the holding identified by pid and seq_id.
     */
    public static String getPortfolioAnywhereDeletePortfolioStockUrl(ChartSettings user, String pid, String symbol, String seqId) {
        int action = 9;
        String userId = "0";
        if(user != null)
            userId = user.getAccountId();
        return mPortfolioAnywhereEditPortfolioUrl + "?pid=" + pid + "&memberid=" + userId + "&symbol=" + symbol + "&seq_id=" + seqId + "&action=" + action;
    }      
    

    public static String getBreakingNews() {
         return mBreakingNews;
    }
    
    /**
     * Language 0, 1, 2 maps to eng, chn, chi, falling back to eng. Only the caseSensitive value,
     * sent as email, passes through encodeParam. username and password are appended unencoded.
     */
    public static String getAccountActivationUrl(String userName, String pwd, String caseSensitive, int languageId) {
        String language = "eng";
        if(languageId == 0)
            language = "eng";
        else if(languageId == 1)
            language = "chn";
        else if(languageId == 2)
            language = "chi";
        
        return mAccountActivationUrl + "?username=" + userName + "&password=" + pwd + "&email=" + encodeParam(caseSensitive) + "&lang=" + language;
    }
    
    /**
     * The language becomes en, sc or tc. Any other index leaves it empty, which gives language=
     * with no value. real is 1 when user.getHeight() is at least 1, and a null user throws.
     */
    public static String getSnapshotQuoteShUrl(ChartSettings user, int languageId, String symbol) {
    	StringBuilder url = new StringBuilder();
    	String language = "";
    	
         switch(languageId){
         case 0:
         	language = "en";
         	break;
         case 1:
         	language = "sc";
         	break;
         case 2:
         	language = "tc";
		    break;
         }
         
    	 url.append(mSnapshotQuoteShUrl);
    	 
    	 // Keeps the first token of the symbol split at '.', so a code given with a market suffix
    	 // is sent without it.
    	 if(symbol.contains(".")){
    		 Tokenizer2 codeTokenizer = Tokenizers
    				 .tokenize(symbol, ".");
    		 symbol = codeTokenizer.nextToken();
    	 }
    	 
    	 String isRealtime;
    	 
    	 if (user.getHeight() >=1)
    		 isRealtime="1";
    	 else
    		 isRealtime="0";
    	 
    	 url.append("?symbol="+symbol);
    	 url.append("&language="+language);
    	 url.append("&real="+isRealtime);
         return url.toString();
    }
    
	/**
	 * Wraps the single symbol in a list and reuses the list overload, so both produce the same
	 * format.
	 */
	public static String getNewUsQuoteUrl(ChartSettings user, int languageId,
			String symbol) {
		ArrayList<String> newSymbolArrayList = new ArrayList<String>();
		newSymbolArrayList.add(symbol);

		return getNewUsQuoteUrl(user, languageId, newSymbolArrayList);

	}

	/**
	 * Each symbol is uppercased and gets ".US" unless it already contains ".US". The symbols are
	 * joined with commas. For ["aapl","MSFT.US"], symbol becomes "AAPL.US,MSFT.US".
	 */
	public static String getNewUsQuoteUrl(ChartSettings user, int languageId,
			ArrayList<String> newSymbolArrayList) {
		StringBuilder url = new StringBuilder();
		// Fixed at "32" whatever languageId is. The index only chooses the host letter below.
		String language = "32";
		String symbol = "";
		for (int i = 0; i < newSymbolArrayList.size(); i++) {
			if (!newSymbolArrayList.get(i).contains(".US")) {
				symbol += newSymbolArrayList.get(i).toUpperCase() + ".US";
			} else {
				symbol += newSymbolArrayList.get(i).toUpperCase();
			}

			if (i != (newSymbolArrayList.size() - 1)) {
				symbol += ",";
			}
		}
		String langCode = "t";

		// 0, 1, 2 give a, s, t to fill the [language] placeholder in mNewQuoteUrl. Any other index
		// keeps the "t" default.
		switch (languageId) {
		case 0:
			langCode = "a";
			break;
		case 1:
			langCode = "s";
			break;
		case 2:
			langCode = "t";
			break;
		}
		url.append(mNewQuoteUrl.replace("[language]", langCode));
		try {

			// The whole grp0 value, symbols plus "|32,16,-1", is UTF-8 encoded, so '|' and ',' are
			// sent escaped. If anything in the try throws, the URL is returned without a query or
			// signature.
			url.append("?grp0=" + URLEncoder.encode(symbol + "|" + language + ",16,-1", "UTF-8") + "&format=text");
			url.append(getAuthenticationString(user.getAccountId()));

		} catch (Exception e) {
		}
		return url.toString();

	}
    
	/**
	 * Builds the two-group delayed quote request. languageId 0, 1, 2 gives code 36, 35, 34, and
	 * any other index keeps 34. SHA chooses the ".SH" suffix for every code; otherwise codes are
	 * zero-padded to six digits with ".SZ". A null user throws at the signature step.
	 */
	public static String getDelayAQuoteUrl(ChartSettings user, int languageId, ArrayList<Integer> symbolList, boolean SHA) {

		StringBuilder url = new StringBuilder();
		int language = 34;

		switch (languageId) {
		case 0:
			language = 36;
			break;
		case 1:
			language = 35;
			break;
		case 2:
			language = 34;
			break;
		}

		String symbol = "";
		if (SHA) {
			for (int i = 0; i < symbolList.size(); i++) {
				symbol += symbolList.get(i).toString() + ".SH";
				if (i != (symbolList.size() - 1)) {
					symbol += ",";
				}
			}
		} else {
			for (int i = 0; i < symbolList.size(); i++) {

				// for SZ 6-digit
				String code = symbolList.get(i).toString();
				// codeLength is read once before the loop because code grows inside it. Integer 1
				// becomes "000001" with five prepended zeros. Codes of six or more digits are left
				// unchanged.
				if (code.length() != 6) {
					int codeLength = code.length();
					for (int m = 0; m < (6 - codeLength); m++) {
						code = "0" + code;

					}

				}
				symbol += code + ".SZ";

				if (i != symbolList.size() - 1) {
					symbol += ",";

				}

			}

		}
		String grp0 = "";
		String grp1 = "";
		try {

			// Both groups list the same symbols. grp1's second number is the language code minus
			// 21, so 36 gives 15. For SZ codes [1, 2] with language 36, grp1 encodes
			// "000001.SZ,000002.SZ|3,15,-1".
			grp0 = "?grp0=" + URLEncoder.encode(symbol + "|" + language + ",-1,3,0", "UTF-8");
			grp1 = "&grp1=" + URLEncoder.encode(symbol + "|3," + (language - 21) + ",-1", "UTF-8");

		} catch (UnsupportedEncodingException e) {

			// Only the stack trace is printed, and grp0 and grp1 stay empty. The URL is then still
			// built with format and signature but without groups.
			e.printStackTrace();
		}
		String langCode = "t";

		switch (languageId) {
		case 0:
			langCode = "a";
			break;
		case 1:
			langCode = "s";
			break;
		case 2:
			langCode = "t";
			break;
		}
		url.append(mNewQuoteUrl.replace("[language]", langCode));
		url.append(grp0);
		url.append(grp1);
		url.append("&format=text");
		url.append(getAuthenticationString(user.getAccountId()));
		return url.toString();
	}	
    
	public static String getServerTimeUrl() {
		return mServerTimeUrl;
	}

	// signs a request as the other real-time URLs do, at the server time (getServerTimeUrl sets the offset)
	private static String getAuthenticationString(String memberId) {
		// The time is in whole seconds: local milliseconds plus AppUtils.serverTimeOffset, divided
		// by 1000 with truncation. For example, 10,000 ms with an offset of 2,500 gives t=12. d is
		// the first eight hex characters of hashHex over memberId + TOKEN + that second count.
		long serverTime = (System.currentTimeMillis() + AppUtils.serverTimeOffset) / 1000;
		return "&a=1&u=" + memberId + "&t=" + serverTime
				+ "&d=" + DigestUtil.hashHex(memberId + TOKEN + serverTime, 1).substring(0, 8);
	}

	/**
	 * Any exception returns the input unchanged. With null input, the resulting null is
	 * concatenated as the text "null".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Mirrors getSnapshotQuoteShUrl with the SZ base. The real flag comes from user.getDepth()
	 * instead of getHeight(), and a language index outside 0..2 again gives an empty language
	 * value.
	 */
	public static String getSnapshotQuoteSZUrl(ChartSettings user, int languageId, String symbol) {
		StringBuilder url = new StringBuilder();
		String language = "";

		switch (languageId) {
		case 0:
			language = "en";
			break;
		case 1:
			language = "sc";
			break;
		case 2:
			language = "tc";
			break;
		}

		url.append(mSnapshotQuoteUrlSZ);

		if (symbol.contains(".")) {
			Tokenizer2 codeTokenizer = Tokenizers.tokenize(symbol,
					".");
			symbol = codeTokenizer.nextToken();
		}

		String isRealtime;

		if (user.getDepth() >= 1)
			isRealtime = "1";
		else
			isRealtime = "0";

		url.append("?symbol=" + symbol);
		url.append("&language=" + language);
		url.append("&real=" + isRealtime);
		return url.toString();
	}

}
