/*
 * Reads and writes app settings and a stored enterprise login through Android SharedPreferences.
 * loadSettings fills a Metric from one preferences file, each key with a default, and each save
 * method writes back one of those keys. The enterprise account lives in a separate file: its user
 * id is stored encrypted through AppUtils, the password field is always written empty, and a
 * remember flag decides whether clear wipes it. A data-version check in loadSettings upgrades a
 * plain-text user id on load.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.quote.Metric;
import app.quote.Schedule;

import java.util.HashMap;

public class SettingsStore
{
  public SettingsStore()
  {
  }
  
  public static Metric loadSettings(Context context)
  {
    Metric setting = new Metric();
    // Mode 0 is Context.MODE_PRIVATE. Defaults apply when a key is absent, e.g. a fresh install
    // reads data_version 1 and so runs the migration below.
    SharedPreferences sharedPreferences = context.getSharedPreferences("MWinnerE", 0);
    setting.setCode(sharedPreferences.getString("trading_market", "HKEX"));
    setting.setUnit(sharedPreferences.getString("trading_type", "E"));
    setting.setMin(sharedPreferences.getInt("order_status_order_by", 0));
    setting.setMax(sharedPreferences.getInt("order_status_show", 3));
    setting.setCount(sharedPreferences.getInt("portfolio_tab", 0));
    setting.setIndex(sharedPreferences.getInt("data_version", 1));
    setting.setFormat(sharedPreferences.getString("product_id", ""));
    setting.setLabel(sharedPreferences.getString("product_code", ""));
    setting.applyText(sharedPreferences.getString("ip_address", ""));
    // Every entry of a second preferences file is handed to the Metric as a map.
    setting.loadFromMap((HashMap)context.getSharedPreferences("check_password_expire_date_record", 0).getAll());
    // Data version 1 stored the user id in plain text; migrate it to the encrypted form
    if (setting.getIndex() == 1) {
      // The version is bumped and saved before rewriting, and the id is read without decryption
      // because at version 1 it is plain text; saveEnterpriseAccount then encrypts it.
      setting.setIndex(2);
      saveDataVersion(context, setting);
      saveEnterpriseAccount(context, readEnterpriseAccount(context, false));
    }
    return setting;
  }
  
  public static Schedule loadEnterpriseAccount(Context context)
  {
    return readEnterpriseAccount(context, true);
  }
  
  /**
   * With decrypt false the user id is returned exactly as stored; the password and remember flag
   * are never transformed. Missing keys give an empty id and password and a false flag.
   */
  public static Schedule readEnterpriseAccount(Context context, boolean decrypt)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("Enterprise", 0);
    Schedule enterpriseAccount = new Schedule();
    String userId = sharedPreferences.getString("enterprise_user_id", "");
    enterpriseAccount.setPrefix(decrypt ? AppUtils.decryptString(userId, "CHANGEME") : userId);
    enterpriseAccount.setSecond(sharedPreferences.getString("enterprise_password", ""));
    enterpriseAccount.setEnabled(sharedPreferences.getBoolean("enterprise_remember", false));
    return enterpriseAccount;
  }
  
  // On logout the stored enterprise account is forgotten unless the user asked to be remembered
  public static void clear(Context context)
  {
    // Reading without decryption is enough because only the remember flag is consulted; clearing
    // removes the id, password and flag together.
    if (!readEnterpriseAccount(context, false).isEnabled()) {
      context.getSharedPreferences("Enterprise", 0).edit().clear().commit();
    }
  }
  
  public static void saveDataVersion(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putInt("data_version", setting.getIndex());
    editor.commit();
  }
  
  public static void saveEnterpriseAccount(Context context, Schedule enterpriseAccount)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("Enterprise", 0).edit();
    // Whatever id the Schedule holds is encrypted, so callers must pass the plain id; an
    // already-encrypted value would be encrypted twice.
    String reencryptedID = AppUtils.encryptString(enterpriseAccount.getPrefix(), "CHANGEME");
    editor.putString("enterprise_user_id", reencryptedID);
    // The password is never persisted; any stored one is overwritten with an empty string.
    editor.putString("enterprise_password", "");
    editor.putBoolean("enterprise_remember", enterpriseAccount.isEnabled());
    editor.commit();
  }
  
  /**
   * Each saver writes one Metric field under the same key loadSettings reads it from, and commit
   * writes synchronously before returning.
   */
  public static void saveOrderBy(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putInt("order_status_order_by", setting.getMin());
    editor.commit();
  }
  
  public static void saveOrderShow(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putInt("order_status_show", setting.getMax());
    editor.commit();
  }
  
  public static void savePortfolioTab(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putInt("portfolio_tab", setting.getCount());
    editor.commit();
  }
  
  public static void saveProductCode(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putString("product_code", setting.getLabel());
    editor.commit();
  }
  
  public static void saveProductId(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putString("product_id", setting.getFormat());
    editor.commit();
  }
  
  public static void saveTradingMarket(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putString("trading_market", setting.getCode());
    editor.commit();
  }
  
  public static void saveTradingType(Context context, Metric setting)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("MWinnerE", 0).edit();
    editor.putString("trading_type", setting.getUnit());
    editor.commit();
  }
}
