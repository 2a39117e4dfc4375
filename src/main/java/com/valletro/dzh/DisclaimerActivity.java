/*
 * Shows a static disclaimer page. onCreate reads the app's version name and a set of localized
 * string resources, joins them into one HTML document with headed sections, and loads it into a
 * WebView. No data requests are made, so the data callback does nothing.
 */
package com.valletro.dzh;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;

import java.util.List;

public class DisclaimerActivity extends BaseActivity {

	private WebView webView;
	

    @Override
    public void onDataReceived(String reqID, List<?> data){}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mApplication = (MWinner) getApplication();
		// Without a server address, the activity returns to the main menu with code 101 and builds
		// no page.
		if (mApplication.getServerAddress()==null){
			AppUtils.openMainMenu(this,101,false);
		}else {
	        setContentView(R.layout.disclaimer);
	        super.initViews();
	
	        // Stays empty if the package lookup fails, so the version line then shows only its
	        // label.
	        String versionName = "";
	        try {
	            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	        String strDisclaimerTitle = getString(R.string.enterprise_disclaimer_title_main);
	        String strDisclaimerMain = getString(R.string.enterprise_disclaimer_disclaimer);
	        // Each section is a bold title, some in a set colour, followed by body text, all at
	        // font size 3. Resource strings are placed into the markup as they are, so any tags
	        // inside them take effect.
	        String disclaimerTemplate = "<html><body>"+"<b><font size=\"3\" color=\"#00578E\">"+strDisclaimerTitle+"</font></b><br/><b><font size=\"3\">"
	        + getString(R.string.disclaimer_version) + " " + versionName+"</font></b><br/><br/><b><font size=\"3\" color=\"#00578E\">"+getString(R.string.disclaimer_title_disclaimer)+"</font></b><br/><font size=\"3\">" + strDisclaimerMain+"</font>" 
	        + "<br/><br/><b><font size=\"3\" color=\"#00578E\">"+getString(R.string.disclaimer_title_device)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_device)+"</font>" 
			+ "<br/><br/><b><font size=\"3\" color=\"#00578E\">"+getString(R.string.disclaimer_title_information_illustration)+"</font></b>" 
	        + "<br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_hk_quote)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_hk_quote)+"</font>"
			+ "<br/><br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_portfolio_anywhere)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_portfolio_anywhere)+"</font>"
			+ "<br/><br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_hk_top_20)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_hk_top_20)+"</font>"
			+ "<br/><br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_listed_ipos)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_listed_ipos)+"</font>"
			+ "<br/><br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_dividend_history)+"</font></b>" 
			+ "<br/><font size=\"3\">" + getString(R.string.disclaimer_dividend_history_1)+"</font>" 
			+ "<br/><font size=\"3\">"+ getString(R.string.disclaimer_dividend_history_2)+"</font>" 
			+ "<br/><font size=\"3\">"+ getString(R.string.disclaimer_dividend_history_3)+"</font>" 
			+ "<br/><br/><b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_a_h)+"</font></b><br/><font size=\"3\">" + getString(R.string.disclaimer_a_h)+"</font>" 
	        + "<br/><br/></body></html>"; 
	       
	        webView = (WebView) findViewById(R.id.web_view); 
	        // A null base URL with UTF-8 encoding renders the built string directly as the page.
	        webView.loadDataWithBaseURL(null, disclaimerTemplate, "text/html", "utf-8", null);
		}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
