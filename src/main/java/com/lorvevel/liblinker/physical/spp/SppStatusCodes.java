/*
 * Integer results for SPP operations: 0 means success, and failures take values from 2001 to 2004.
 */
package com.lorvevel.liblinker.physical.spp;

public class SppStatusCodes {
   private static final int BASE_CODE = 2000;
   public static final int SUCCESS = 0;
   public static final int RESERVED_2001 = BASE_CODE + 1;
   public static final int CONNECTION_ERROR = 2002;
   public static final int NOT_CONNECTED = 2003;
   public static final int IO_ERROR = 2004;
}
