// Stand-in for pax.bat.common.helper.PreferenceHelper (the maker's common library, not served):
// reads and writes one named SharedPreferences file.
package pax.bat.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

  private final SharedPreferences mPreferences;

  public PreferenceHelper(Context context, String prefName) {
    mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  public String getString(String key, String defValue) {
    return mPreferences.getString(key, defValue);
  }

  public void putString(String key, String value) {
    mPreferences.edit().putString(key, value).apply();
  }

  public boolean getBoolean(String key, boolean defValue) {
    return mPreferences.getBoolean(key, defValue);
  }

  public void putBoolean(String key, boolean value) {
    mPreferences.edit().putBoolean(key, value).apply();
  }
}
