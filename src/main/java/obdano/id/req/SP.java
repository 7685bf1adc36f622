/*
 * Keeps the logged-in user's profile, the chosen device and four on/off settings in one private
 * preferences file, each under a fixed key. It also answers permission and hardware questions.
 * Missing strings read as empty and missing flags as false, which is how Main tells a fresh
 * install from a logged-in one.
 */
package obdano.id.req;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class SP {
    Context c;
    /**
     * Every SP on the same file name shares this store, so a value written through one instance is
     * seen by all of them.
     */
    SharedPreferences p;

    public SP(Context c) {
        this.c = c;
        p = c.getSharedPreferences("obdano.id", Context.MODE_PRIVATE);
    }

    String get(String k) { return p.getString(k, ""); }
    /**
     * apply updates memory at once and disk later, so a get right after a set already sees the new
     * value.
     */
    void set(String k, String v) { p.edit().putString(k, v).apply(); }
    boolean is(String k) { return p.getBoolean(k, false); }
    void set(String k, boolean v) { p.edit().putBoolean(k, v).apply(); }
    boolean granted(String perm) { return ContextCompat.checkSelfPermission(c, perm) == PackageManager.PERMISSION_GRANTED; }

    public String getID() { return get("id"); }
    public void setID(String v) { set("id", v); }
    public String getAD() { return get("ad"); }
    public void setAD(String v) { set("ad", v); }
    public String getSOYAD() { return get("soyad"); }
    public void setSOYAD(String v) { set("soyad", v); }
    public String getEM() { return get("em"); }
    public void setEM(String v) { set("em", v); }
    public String getPW() { return get("pw"); }
    public void setPW(String v) { set("pw", v); }
    public String getTEL() { return get("tel"); }
    public void setTEL(String v) { set("tel", v); }
    public String getDT() { return get("dt"); }
    public void setDT(String v) { set("dt", v); }
    public String getSEX() { return get("sex"); }
    public void setSEX(String v) { set("sex", v); }
    public String getSEHIR() { return get("sehir"); }
    public void setSEHIR(String v) { set("sehir", v); }
    public String getDeviceId() { return get("device_id"); }
    public void setDeviceId(String v) { set("device_id", v); }
    /**
     * There is no getter here; the tests read the device_name key straight from the file.
     */
    public void setDeviceName(String v) { set("device_name", v); }

    public boolean isMarkettingEnabled() { return is("marketing"); }
    public void setMarkettingEnabled(boolean v) { set("marketing", v); }
    public boolean isLocationEnabled() { return is("location"); }
    public void setLocationEnabled(boolean v) { set("location", v); }
    public boolean isSoundEnabled() { return is("sound"); }
    public void setSoundEnabled(boolean v) { set("sound", v); }
    public boolean isWipeEnabled() { return is("wipe"); }
    public void setWipeEnabled(boolean v) { set("wipe", v); }

    /**
     * Checked live on each call, not stored in the file.
     */
    public boolean izinKonumOk() { return granted(Manifest.permission.ACCESS_FINE_LOCATION); }
    public boolean izinStorageOk() { return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE); }

    /**
     * Sent to the server as the imei value when a device is added.
     */
    public String getDeviceSerial() { return Build.SERIAL; }
    public String getDeviceInfo() { return Build.MANUFACTURER + " " + Build.MODEL; }
}
