/*
 * Turns a GATT service or characteristic UUID string into a readable name. It uses a fixed table
 * of standard UUIDs first, then tries to read the hex digits as letters, and finally falls back to
 * a caller-supplied default. The table is filled once in a static block and is only read
 * afterwards. hexToAscii is public and can also be used on its own.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.util.Log;

import java.util.HashMap;

/**
 * GATT Service names reference.
 */
class GattServiceNames {
    /**
     * Keys are lowercase UUID strings with dashes, as produced by UUID.toString; services and
     * characteristics share this one map.
     */
    private static HashMap<String, String> SERVICE_NAMES = new HashMap<>();

    static {
        // Services.
        SERVICE_NAMES.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        // Every key shares the Bluetooth base UUID suffix and differs only in the 16-bit number in
        // its first group, 0x18xx for services.
        SERVICE_NAMES.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        SERVICE_NAMES.put("00001802-0000-1000-8000-00805f9b34fb", "Immediate Alert");
        SERVICE_NAMES.put("00001803-0000-1000-8000-00805f9b34fb", "Link Loss");
        SERVICE_NAMES.put("00001804-0000-1000-8000-00805f9b34fb", "Tx Power");
        SERVICE_NAMES.put("00001805-0000-1000-8000-00805f9b34fb", "Current Time Service");
        SERVICE_NAMES.put("00001806-0000-1000-8000-00805f9b34fb", "Reference Time Update Service");
        SERVICE_NAMES.put("00001807-0000-1000-8000-00805f9b34fb", "Next DST Change Service");
        SERVICE_NAMES.put("00001808-0000-1000-8000-00805f9b34fb", "Glucose");
        SERVICE_NAMES.put("00001809-0000-1000-8000-00805f9b34fb", "Health Thermometer");
        SERVICE_NAMES.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
        SERVICE_NAMES.put("0000180b-0000-1000-8000-00805f9b34fb", "Network Availability Service");
        SERVICE_NAMES.put("0000180c-0000-1000-8000-00805f9b34fb", "Watchdog");
        SERVICE_NAMES.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
        SERVICE_NAMES.put("0000180e-0000-1000-8000-00805f9b34fb", "Phone Alert Status Service");
        SERVICE_NAMES.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
        SERVICE_NAMES.put("00001810-0000-1000-8000-00805f9b34fb", "Blood Pressure");
        SERVICE_NAMES.put("00001811-0000-1000-8000-00805f9b34fb", "Alert Notification Service");
        SERVICE_NAMES.put("00001812-0000-1000-8000-00805f9b34fb", "Human Interface Device");
        SERVICE_NAMES.put("00001813-0000-1000-8000-00805f9b34fb", "Scan Parameters");
        SERVICE_NAMES.put("00001814-0000-1000-8000-00805f9b34fb", "RUNNING SPEED AND CADENCE");
        SERVICE_NAMES.put("00001815-0000-1000-8000-00805f9b34fb", "Automation IO");
        SERVICE_NAMES.put("00001816-0000-1000-8000-00805f9b34fb", "Cycling Speed and Cadence");
        SERVICE_NAMES.put("00001817-0000-1000-8000-00805f9b34fb", "Pulse Oximeter");
        SERVICE_NAMES.put("00001818-0000-1000-8000-00805f9b34fb", "Cycling Power Service");
        SERVICE_NAMES.put("00001819-0000-1000-8000-00805f9b34fb", "Location and Navigation Service");
        SERVICE_NAMES.put("0000181a-0000-1000-8000-00805f9b34fb", "Continous Glucose Measurement Service");

        // Characteristics.
        SERVICE_NAMES.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        // Characteristics use 0x2Axx numbers; since they sit in the same map, getServiceName
        // resolves them too, and the caller cannot tell a service from a characteristic.
        SERVICE_NAMES.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        SERVICE_NAMES.put("00002a02-0000-1000-8000-00805f9b34fb", "Peripheral Privacy Flag");
        SERVICE_NAMES.put("00002a03-0000-1000-8000-00805f9b34fb", "Reconnection Address");
        SERVICE_NAMES.put("00002a04-0000-1000-8000-00805f9b34fb", "Peripheral Preferred Connection Parameters");
        SERVICE_NAMES.put("00002a05-0000-1000-8000-00805f9b34fb", "Service Changed");
        SERVICE_NAMES.put("00002a06-0000-1000-8000-00805f9b34fb", "Alert Level");
        SERVICE_NAMES.put("00002a07-0000-1000-8000-00805f9b34fb", "Tx Power Level");
        SERVICE_NAMES.put("00002a08-0000-1000-8000-00805f9b34fb", "Date Time");
        SERVICE_NAMES.put("00002a09-0000-1000-8000-00805f9b34fb", "Day of Week");
        SERVICE_NAMES.put("00002a0a-0000-1000-8000-00805f9b34fb", "Day Date Time");
        SERVICE_NAMES.put("00002a0b-0000-1000-8000-00805f9b34fb", "Exact Time 100");
        SERVICE_NAMES.put("00002a0c-0000-1000-8000-00805f9b34fb", "Exact Time 256");
        SERVICE_NAMES.put("00002a0d-0000-1000-8000-00805f9b34fb", "DST Offset");
        SERVICE_NAMES.put("00002a0e-0000-1000-8000-00805f9b34fb", "Time Zone");
        SERVICE_NAMES.put("00002a0f-0000-1000-8000-00805f9b34fb", "Local Time Information");
        SERVICE_NAMES.put("00002a10-0000-1000-8000-00805f9b34fb", "Secondary Time Zone");
        SERVICE_NAMES.put("00002a11-0000-1000-8000-00805f9b34fb", "Time with DST");
        SERVICE_NAMES.put("00002a12-0000-1000-8000-00805f9b34fb", "Time Accuracy");
        SERVICE_NAMES.put("00002a13-0000-1000-8000-00805f9b34fb", "Time Source");
        SERVICE_NAMES.put("00002a14-0000-1000-8000-00805f9b34fb", "Reference Time Information");
        SERVICE_NAMES.put("00002a15-0000-1000-8000-00805f9b34fb", "Time Broadcast");
        SERVICE_NAMES.put("00002a16-0000-1000-8000-00805f9b34fb", "Time Update Control Point");
        SERVICE_NAMES.put("00002a17-0000-1000-8000-00805f9b34fb", "Time Update State");
        SERVICE_NAMES.put("00002a18-0000-1000-8000-00805f9b34fb", "Glucose Measurement");
        SERVICE_NAMES.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery Level");
        SERVICE_NAMES.put("00002a1a-0000-1000-8000-00805f9b34fb", "Battery Power State");
        SERVICE_NAMES.put("00002a1b-0000-1000-8000-00805f9b34fb", "Battery Level State");
        SERVICE_NAMES.put("00002a1c-0000-1000-8000-00805f9b34fb", "Temperature Measurement");
        SERVICE_NAMES.put("00002a1d-0000-1000-8000-00805f9b34fb", "Temperature Type");
        SERVICE_NAMES.put("00002a1e-0000-1000-8000-00805f9b34fb", "Intermediate Temperature");
        SERVICE_NAMES.put("00002a1f-0000-1000-8000-00805f9b34fb", "Temperature in Celsius");
        SERVICE_NAMES.put("00002a20-0000-1000-8000-00805f9b34fb", "Temperature in Fahrenheit");
        SERVICE_NAMES.put("00002a21-0000-1000-8000-00805f9b34fb", "Measurement Interval");
        SERVICE_NAMES.put("00002a22-0000-1000-8000-00805f9b34fb", "Boot Keyboard Input Report");
        SERVICE_NAMES.put("00002a23-0000-1000-8000-00805f9b34fb", "System ID");
        SERVICE_NAMES.put("00002a24-0000-1000-8000-00805f9b34fb", "Model Number String");
        SERVICE_NAMES.put("00002a25-0000-1000-8000-00805f9b34fb", "Serial Number String");
        SERVICE_NAMES.put("00002a26-0000-1000-8000-00805f9b34fb", "Firmware Revision String");
        SERVICE_NAMES.put("00002a27-0000-1000-8000-00805f9b34fb", "Hardware Revision String");
        SERVICE_NAMES.put("00002a28-0000-1000-8000-00805f9b34fb", "Software Revision String");
        SERVICE_NAMES.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        SERVICE_NAMES.put("00002a2a-0000-1000-8000-00805f9b34fb", "IEEE 11073-20601 Regulatory Certification Data List");
        SERVICE_NAMES.put("00002a2b-0000-1000-8000-00805f9b34fb", "Current Time");
        SERVICE_NAMES.put("00002a2c-0000-1000-8000-00805f9b34fb", "Elevation");
        SERVICE_NAMES.put("00002a2d-0000-1000-8000-00805f9b34fb", "Latitude");
        SERVICE_NAMES.put("00002a2e-0000-1000-8000-00805f9b34fb", "Longitude");
        SERVICE_NAMES.put("00002a2f-0000-1000-8000-00805f9b34fb", "Position 2D");
        SERVICE_NAMES.put("00002a30-0000-1000-8000-00805f9b34fb", "Position 3D");
        SERVICE_NAMES.put("00002a31-0000-1000-8000-00805f9b34fb", "Scan Refresh");
        SERVICE_NAMES.put("00002a32-0000-1000-8000-00805f9b34fb", "Boot Keyboard Output Report");
        SERVICE_NAMES.put("00002a33-0000-1000-8000-00805f9b34fb", "Boot Mouse Input Report");
        SERVICE_NAMES.put("00002a34-0000-1000-8000-00805f9b34fb", "Glucose Measurement Context");
        SERVICE_NAMES.put("00002a35-0000-1000-8000-00805f9b34fb", "Blood Pressure Measurement");
        SERVICE_NAMES.put("00002a36-0000-1000-8000-00805f9b34fb", "Intermediate Cuff Pressure");
        SERVICE_NAMES.put("00002a37-0000-1000-8000-00805f9b34fb", "Heart Rate Measurement");
        SERVICE_NAMES.put("00002a38-0000-1000-8000-00805f9b34fb", "Body Sensor Location");
        SERVICE_NAMES.put("00002a39-0000-1000-8000-00805f9b34fb", "Heart Rate Control Point");
        SERVICE_NAMES.put("00002a3a-0000-1000-8000-00805f9b34fb", "Removable");
        SERVICE_NAMES.put("00002a3b-0000-1000-8000-00805f9b34fb", "Service Required");
        SERVICE_NAMES.put("00002a3c-0000-1000-8000-00805f9b34fb", "Scientific Temperature in Celsius");
        SERVICE_NAMES.put("00002a3d-0000-1000-8000-00805f9b34fb", "String");
        SERVICE_NAMES.put("00002a3e-0000-1000-8000-00805f9b34fb", "Network Availability");
        SERVICE_NAMES.put("00002a3f-0000-1000-8000-00805f9b34fb", "Alert Status");
        SERVICE_NAMES.put("00002a40-0000-1000-8000-00805f9b34fb", "Ringer Control Point");
        SERVICE_NAMES.put("00002a41-0000-1000-8000-00805f9b34fb", "Ringer Setting");
        SERVICE_NAMES.put("00002a42-0000-1000-8000-00805f9b34fb", "Alert Category ID Bit Mask");
        SERVICE_NAMES.put("00002a43-0000-1000-8000-00805f9b34fb", "Alert Category ID");
        SERVICE_NAMES.put("00002a44-0000-1000-8000-00805f9b34fb", "Alert Notification Control Point");
        SERVICE_NAMES.put("00002a45-0000-1000-8000-00805f9b34fb", "Unread Alert Status");
        SERVICE_NAMES.put("00002a46-0000-1000-8000-00805f9b34fb", "New Alert");
        SERVICE_NAMES.put("00002a47-0000-1000-8000-00805f9b34fb", "Supported New Alert Category");
        SERVICE_NAMES.put("00002a48-0000-1000-8000-00805f9b34fb", "Supported Unread Alert Category");
        SERVICE_NAMES.put("00002a49-0000-1000-8000-00805f9b34fb", "Blood Pressure Feature");
        SERVICE_NAMES.put("00002a4a-0000-1000-8000-00805f9b34fb", "HID Information");
        SERVICE_NAMES.put("00002a4b-0000-1000-8000-00805f9b34fb", "Report Map");
        SERVICE_NAMES.put("00002a4c-0000-1000-8000-00805f9b34fb", "HID Control Point");
        SERVICE_NAMES.put("00002a4d-0000-1000-8000-00805f9b34fb", "Report");
        SERVICE_NAMES.put("00002a4e-0000-1000-8000-00805f9b34fb", "Protocol Mode");
        SERVICE_NAMES.put("00002a4f-0000-1000-8000-00805f9b34fb", "Scan Interval Window");
        SERVICE_NAMES.put("00002a50-0000-1000-8000-00805f9b34fb", "PnP ID");
        SERVICE_NAMES.put("00002a51-0000-1000-8000-00805f9b34fb", "Glucose Features");
        SERVICE_NAMES.put("00002a52-0000-1000-8000-00805f9b34fb", "Record Access Control Point");
        SERVICE_NAMES.put("00002a53-0000-1000-8000-00805f9b34fb", "RSC Measurement");
        SERVICE_NAMES.put("00002a54-0000-1000-8000-00805f9b34fb", "RSC Feature");
        SERVICE_NAMES.put("00002a55-0000-1000-8000-00805f9b34fb", "SC Control Point");
        SERVICE_NAMES.put("00002a56-0000-1000-8000-00805f9b34fb", "Digital Input");
        SERVICE_NAMES.put("00002a57-0000-1000-8000-00805f9b34fb", "Digital Output");
        SERVICE_NAMES.put("00002a58-0000-1000-8000-00805f9b34fb", "Analog Input");
        SERVICE_NAMES.put("00002a59-0000-1000-8000-00805f9b34fb", "Analog Output");
        SERVICE_NAMES.put("00002a5a-0000-1000-8000-00805f9b34fb", "Aggregate Input");
        SERVICE_NAMES.put("00002a5b-0000-1000-8000-00805f9b34fb", "CSC Measurement");
        SERVICE_NAMES.put("00002a5c-0000-1000-8000-00805f9b34fb", "CSC Feature");
        SERVICE_NAMES.put("00002a5d-0000-1000-8000-00805f9b34fb", "Sensor Location");
        SERVICE_NAMES.put("00002a5e-0000-1000-8000-00805f9b34fb", "Pulse Oximetry Spot-check Measurement");
        SERVICE_NAMES.put("00002a5f-0000-1000-8000-00805f9b34fb", "Pulse Oximetry Continuous Measurement");
        SERVICE_NAMES.put("00002a60-0000-1000-8000-00805f9b34fb", "Pulse Oximetry Pulsatile Event");
        SERVICE_NAMES.put("00002a61-0000-1000-8000-00805f9b34fb", "Pulse Oximetry Features");
        SERVICE_NAMES.put("00002a62-0000-1000-8000-00805f9b34fb", "Pulse Oximetry Control Point");
        SERVICE_NAMES.put("00002a63-0000-1000-8000-00805f9b34fb", "Cycling Power Measurement Characteristic");
        SERVICE_NAMES.put("00002a64-0000-1000-8000-00805f9b34fb", "Cycling Power Vector Characteristic");
        SERVICE_NAMES.put("00002a65-0000-1000-8000-00805f9b34fb", "Cycling Power Feature Characteristic");
        SERVICE_NAMES.put("00002a66-0000-1000-8000-00805f9b34fb", "Cycling Power Control Point Characteristic");
        SERVICE_NAMES.put("00002a67-0000-1000-8000-00805f9b34fb", "Location and Speed Characteristic");
        SERVICE_NAMES.put("00002a68-0000-1000-8000-00805f9b34fb", "Navigation Characteristic");
        SERVICE_NAMES.put("00002a69-0000-1000-8000-00805f9b34fb", "Position Quality Characteristic");
        SERVICE_NAMES.put("00002a6a-0000-1000-8000-00805f9b34fb", "LN Feature Characteristic");
        SERVICE_NAMES.put("00002a6b-0000-1000-8000-00805f9b34fb", "LN Control Point Characteristic");
        SERVICE_NAMES.put("00002a6c-0000-1000-8000-00805f9b34fb", "CGM Measurement Characteristic");
        SERVICE_NAMES.put("00002a6d-0000-1000-8000-00805f9b34fb", "CGM Features Characteristic");
        SERVICE_NAMES.put("00002a6e-0000-1000-8000-00805f9b34fb", "CGM Status Characteristic");
        SERVICE_NAMES.put("00002a6f-0000-1000-8000-00805f9b34fb", "CGM Session Start Time Characteristic");
        SERVICE_NAMES.put("00002a70-0000-1000-8000-00805f9b34fb", "Application Security Point Characteristic");
        SERVICE_NAMES.put("00002a71-0000-1000-8000-00805f9b34fb", "CGM Specific Ops Control Point Characteristic");
    }

    /**
     * serviceId must be non-null, since an unknown id is passed to replaceAll outside any try. The
     * result is null only when both fallbacks fail and defaultValue is null.
     */
    public static String getServiceName(String serviceId, String defaultValue) {
        // The lookup is an exact, case-sensitive string match, so an uppercase id such as
        // "0000180A-..." misses the table.
        String name = SERVICE_NAMES.get(serviceId);

        // Unknown id: try to read it as ASCII text.
        if (null == name) name = hexToAscii(serviceId.replaceAll("-", ""));

        // Final fallback.
        if (null == name) name = defaultValue;

        // For any id that starts with "00", like the standard ones, the hex fallback fails on its
        // first pair and defaultValue is returned.
        return name;
    }


    /**
     * Reads hexStr two digits at a time as character codes. It returns the text only if every pair
     * is a code from 65 to 122, and null otherwise.
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        try {
            // Example: "4142" gives codes 65 and 66 and the result "AB".
            for (int i = 0; i < hexStr.length(); i += 2) {

                // A trailing single digit is skipped: "41424" also gives "AB".
                if ((i + 2) <= hexStr.length()) {
                    String str = hexStr.substring(i, i + 2);

                    // Radix 16 accepts both upper and lower case digits.
                    int ascii = Integer.parseInt(str, 16);
                    // 65 to 122 covers 'A' to 'z', including the six punctuation codes between 'Z'
                    // and 'a'; a digit, space or other code rejects the whole string.
                    if (ascii >= 65 && ascii <= 122) {
                        output.append((char) ascii);
                    } else {
                        return null;
                    }
                }
            }
            // Reached only when every full pair was in range.
            return output.toString();
        } catch (Exception e) {
            // A non-hex pair makes parseInt throw NumberFormatException, which is logged here
            // before null is returned.
            Log.e("hexStrToAsciiStr", e.toString());
        }
        // Only reached after an exception; an out-of-range pair has already returned null inside
        // the loop.
        return null;
    }

}
