/*
 * Holds a set of Wi-Fi settings and converts it to and from JSON, with ssid and passwd carried
 * base64-encoded. To apply a change, pending holds the new values and requestId and callback name
 * the awaited reply. onEventMainThread then acts on the CommandEvent with that requestId. It
 * unregisters from host, copies pending into the live fields only when errorCode is 0, and reports
 * the code to callback.
 */
package com.jaltatia.wearablecamera.core.beans;

import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiConfig
{
  /**
   * New values held until the device replies; onEventMainThread reads every field of it, so it
   * must be set before that reply arrives.
   */
  public WifiConfig pending;
  public int maxSta;
  public String mode;
  public String ssid;
  public String passwd;
  public String ip;
  public String mask;
  public String dhcp;
  public int channel;
  public SettingCallback callback;
  public DeviceContext host;
  public int requestId;
  private static final String TAG = WifiConfig.class.getSimpleName();
  
  public WifiConfig(DeviceContext host) {
    this.host = host;
  }
  
  /**
   * ssid and passwd are required, because getString throws JSONException when either is missing;
   * the other keys default to an empty string or 0. A field assigned before the throw, such as
   * mode, stays changed.
   */
  public final WifiConfig fromJson(JSONObject paramJSONObject) throws JSONException {
    mode = paramJSONObject.optString("mode", "");
    ssid = CommonUtils.base64Decode(paramJSONObject.getString("ssid"));
    passwd = CommonUtils.base64Decode(paramJSONObject.getString("passwd"));
    ip = paramJSONObject.optString("ip", "");
    mask = paramJSONObject.optString("mask", "");
    dhcp = paramJSONObject.optString("dhcp", "");
    channel = paramJSONObject.optInt("channel");
    maxSta = paramJSONObject.optInt("max_sta");
    return this;
  }
  
  public final String toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("mode", mode);
    jsonObject.put("ssid", CommonUtils.base64Encode(ssid));
    jsonObject.put("passwd", CommonUtils.base64Encode(passwd));
    jsonObject.put("ip", ip);
    jsonObject.put("mask", mask);
    jsonObject.put("dhcp", dhcp);
    jsonObject.put("channel", channel);
    jsonObject.put("max_sta", maxSta);
    return jsonObject.toString();
  }
  
  /**
   * Copies only the eight setting fields, so the copy has a null host and no pending, callback or
   * requestId, and cannot handle onEventMainThread.
   */
  public final WifiConfig copy() {
    WifiConfig config = new WifiConfig(null);
    config.mode = mode;
    config.ssid = ssid;
    config.passwd = passwd;
    config.ip = ip;
    config.mask = mask;
    config.dhcp = dhcp;
    config.channel = channel;
    config.maxSta = maxSta;
    return config;
  }
  
  public Object clone() {
    return copy();
  }
  
  public void onEventMainThread(CommandEvent event)
  {
    // Events for other request ids are ignored; the callback gets the device's errorCode whether
    // or not the settings were applied, and an exception it throws is logged, not passed on.
    if (event.requestId == requestId) {
      host.unregisterListener(this);
      
      // Apply the pending settings only when the device accepted them
      if (event.errorCode == 0) {
        mode = pending.mode;
        ssid = pending.ssid;
        passwd = pending.passwd;
        ip = pending.ip;
        mask = pending.mask;
        dhcp = pending.dhcp;
        channel = pending.channel;
        maxSta = pending.maxSta;
      }
      try {
        callback.onResult(event.errorCode);
      } catch (Exception e) {
        Logger.error(TAG, "Failed to call wifi setting callback", e);
      }
    }
  }
}
