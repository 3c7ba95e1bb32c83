/*
 * Keeps a process-wide record of when each device was last authenticated, in a static map shared
 * by every instance, and reports whether that time is still inside the six-hour window. Lookup and
 * delete match keys case-insensitively, but addDevice stores the string exactly as given, so keys
 * differing only in case become separate entries.
 */
package com.lanratra.ibraceletplus.dup.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthDevicesSessionManager {
    public static HashMap<String,Long> authDevices = new HashMap<>();
    public boolean isAuthed(String device){
        Iterator iter = authDevices.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String,Long> entry = (Map.Entry<String,Long>) iter.next();
            String struuid = entry.getKey();
            long stamp = entry.getValue();
            long newstamp = System.currentTimeMillis();
            // an authentication stays valid for 6 hours
            if(struuid.equalsIgnoreCase(device)&&(newstamp-stamp)< 21600000L){
                return true;
            }
        }
        return false;
    }
    public void addDevice(String device){
        long stamp = System.currentTimeMillis();
        authDevices.put(device,stamp);
    }
    public void deleteDevice(String device){
        Iterator iter = authDevices.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String,Long> entry = (Map.Entry<String,Long>) iter.next();
            String struuid = entry.getKey();
            if(struuid.equalsIgnoreCase(device)){
                iter.remove();
                break;
            }
        }
    }
}
