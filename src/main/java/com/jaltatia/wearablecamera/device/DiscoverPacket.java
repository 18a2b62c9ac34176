/*
 * Parses a discovery datagram into a packet object and classifies it. parse checks, in order, the
 * minimum length, the echoed 16-bit sequence number, a fixed 4-byte magic value, the declared
 * header and body lengths, and a checksum. It then walks the body as type-length-value elements
 * and fills the public fields. isValid then checks for the fields a usable device needs, and
 * getDeviceType maps device type plus protocol version to a DeviceType.
 */
package com.jaltatia.wearablecamera.device;

import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.Locale;

/**
 * Discover Packet. Contents in TLV format.
 * 
 */
public class DiscoverPacket {
    
    // For Log
    private static final String TAG = DiscoverPacket.class.getSimpleName();

    /**
     * Device type. 2-camera, 3-smart charger.
     */
    public int devType;

    /**
     * Wlan mac.
     */
    public String wlanMac;

    /**
     * Bt mac.
     */
    public String bleMac;

    /**
     * App protocol version.
     */
    public String protocolVersion;

    /**
     * Device lan ip.
     */
    public String lanIp;

    /**
     * Device model.
     */
    public String model;
    
    /**
     * 
     * @param p received datagram
     * @param seq local sequence number
     * @return the parsed packet, or null if the packet is invalid.
     */
    public static final DiscoverPacket parse(byte[] p, int seq) {
        final String tag = TAG;
        Logger.flush();
        
        boolean ret = true;
        do { 
            // Offsets up to 13 are read next, so 14 bytes is the least any datagram can have.
            if (null == p || p.length < 14) {
                Logger.warn(tag, "datagram too short");
                ret = false;
                break;
            }

            // Bytes 12 and 13 hold the sequence number, high byte first; only the low 16 bits of
            // seq count, so seq 0x10102 matches bytes 0x01 0x02.
            if (p[12] == (byte)((seq & 0xff00) >> 8) 
                && p [13] == (byte)(seq & 0xff)) {
            } else {
                Logger.warn(tag, "seq num not match! remote : " + p[12] + " " + p[13] + " .But local : " + ((seq & 0xff00) >> 8) + " "
                + (seq & 0xff));
                ret = false;
                break;
            }
             
            if (p[4] == (byte)0xE1 
                && p[5] == (byte)0x2B 
                && p[6] == (byte)0x83 
                && p[7] == (byte)0xC7) { // magic
            } else {
                Logger.warn(tag, "magic num not match");
                ret = false;
                break;
            }
             
            int len = 0;
            // Bytes 10 and 11 give the body length, high byte first, and byte 2 gives the header
            // length n where the body starts; the datagram must hold at least n plus body length
            // bytes.
            int mod_len = (int)((p[10] << 8) & 0xff00) | (int)(p[11] & 0xff);
            int verify = (int)p[2] + mod_len;           
            // Byte 2 is signed, so a header length above 127 reads as negative and is rejected.
            if ((int)p[2] < 0 || verify > p.length) {
                Logger.warn(tag, "datagram length not match");
                ret = false;
                break;
            }
            // The checksum runs over header and body, and the packet is accepted only when it
            // comes out zero.
            char ch = DeviceDiscoverer.checksum(p, verify);
            
            Logger.flush();
            if (Integer.valueOf(ch) != 0) {
                Logger.warn(tag, "checksum failure.");
                ret = false;
                break;
            }
            
            DiscoverPacket dieDp= new DiscoverPacket();

            int n = (int)p[2];
            int i = 0;
            // Each element is a 2-byte type, a 2-byte value length, then the value. For example,
            // at offset 20 the bytes 00 06 00 03 plus three more set model from offsets 24 to 26,
            // and the next element starts 7 bytes later.
            while (i < mod_len) {
                // A truncated element header or value stops the walk, and parse returns null even
                // if earlier fields were filled.
                if (n + i + 4 > p.length) {
                    ret = false;
                    Logger.error(tag, "discover datagram ME header exception offset=" + (n + i));
                    break;
                }
                int type = (int)((p[n + i] << 8) & 0xff00) | (int)(p[n + 1 + i] & 0xff);
                int off = (int)((p[n + i + 2] << 8) & 0xff00) | (int)(p[n + i + 3] & 0xff);
                len = n + i + 4;
                
                if(off < 0 || len + off > p.length){
                    ret = false;
                    Logger.error(tag, "discover datagram ME content exception type=" + type + ", len=" + off);
                    break;
                }

                switch (type) {
                case 6:
                    // Strings are built with the platform default charset; the MAC fields below
                    // are also upper-cased with a fixed locale.
                    dieDp.model = new String(p, len, off);
                    break;
                case 12:
                    dieDp.protocolVersion = new String(p, len, off);
                    break;
                case 5:
                    dieDp.wlanMac = new String(p, len, off).toUpperCase(Locale.US);
                    break;
                case 13:
                    dieDp.bleMac = new String(p, len, off).toUpperCase(Locale.US);
                    break;
                case 8:
                    dieDp.lanIp = new String(p, len, off);
                    break;
                case 7:
                    if (len < p.length) {
                        // Device type is the first value byte, read as a signed byte, whatever the
                        // declared length.
                        dieDp.devType = (int)p[len];
                    }
                    break;
                default:
                    // Unknown types are logged and skipped by their declared length, so parsing
                    // goes on with the next element.
                    Logger.error(tag, "discover parse not deal with type " + type);
                    break;
                }
                
                i = i + 4 + off;
            }

            if(ret){
                return dieDp;
            }
            return null;
        } while (false);
        
        return null;
    }

    /**
     * Requires device type 2 or 3 and a non-empty protocol version, ip, wlan MAC and BLE MAC;
     * model is not checked, and only the first failing check is logged.
     */
    public final boolean isValid() {
        boolean isValid = true;
        if (2 != devType
                && 3 != devType) {
            Logger.error(TAG, "Unsupport dev type " + devType);
            isValid = false;
        } else if (TextUtils.isEmpty(protocolVersion)) {
            Logger.error(TAG, "protocolVersion is empty");
            isValid = false;
        } else if (TextUtils.isEmpty(lanIp)) {
            Logger.error(TAG, "ip is empty");
            isValid = false;
        } else if (TextUtils.isEmpty(wlanMac)) {
            Logger.error(TAG, "wlanMac is empty");
            isValid = false;
        } else if (TextUtils.isEmpty(bleMac)) {
            Logger.error(TAG, "bleMac is empty");
            isValid = false;
        }
        return isValid;
    }

    public final DeviceType getDeviceType() {
        DeviceType type = null;
        if (2 == devType
                && "TPWP/1.0".equals(protocolVersion)) {
            type = DeviceType.DEV_TYPE_CAMERA_TCP;
        } else if (2 == devType
                && "TPWP/2.0".equals(protocolVersion)) {
            type = DeviceType.DEV_TYPE_CAMERA_HTTP;
        } else if (3 == devType
                && "TPWP/2.0".equals(protocolVersion)) {
            type = DeviceType.DEV_TYPE_SMART_CHARGER;
        }
        // Null for any other pair, for example device type 3 with TPWP/1.0.
        return type;
    }

    @Override
    public String toString() {
        return "DiscoverDatagramV2 [devType=" + this.devType + ", wlanMac=" + this.wlanMac
                + ", bleMac=" + this.bleMac + ", protocolVersion=" + this.protocolVersion
                + ", lanIp=" + this.lanIp + ", model=" + this.model + "]";
    }

}
