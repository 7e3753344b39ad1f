package com.google.android.gms.maps;

public final class R {
   public static final class attr {
      public static final int ambientEnabled = 2130903106;
      public static final int backgroundColor = 2130903125;
      public static final int cameraBearing = 2130903194;
      public static final int cameraMaxZoomPreference = 2130903195;
      public static final int cameraMinZoomPreference = 2130903196;
      public static final int cameraTargetLat = 2130903197;
      public static final int cameraTargetLng = 2130903198;
      public static final int cameraTilt = 2130903199;
      public static final int cameraZoom = 2130903200;
      public static final int latLngBoundsNorthEastLatitude = 2130903690;
      public static final int latLngBoundsNorthEastLongitude = 2130903691;
      public static final int latLngBoundsSouthWestLatitude = 2130903692;
      public static final int latLngBoundsSouthWestLongitude = 2130903693;
      public static final int liteMode = 2130903788;
      public static final int mapId = 2130903811;
      public static final int mapType = 2130903812;
      public static final int uiCompass = 2130904297;
      public static final int uiMapToolbar = 2130904298;
      public static final int uiRotateGestures = 2130904299;
      public static final int uiScrollGestures = 2130904300;
      public static final int uiScrollGesturesDuringRotateOrZoom = 2130904301;
      public static final int uiTiltGestures = 2130904302;
      public static final int uiZoomControls = 2130904303;
      public static final int uiZoomGestures = 2130904304;
      public static final int useViewLifecycle = 2130904310;
      public static final int zOrderOnTop = 2130904345;
   }

   public static final class id {
      public static final int hybrid = 2131231167;
      public static final int none = 2131231376;
      public static final int normal = 2131231377;
      public static final int satellite = 2131231517;
      public static final int terrain = 2131231671;
   }

   public static final class styleable {
      public static final int MapAttrs_ambientEnabled = 0;
      public static final int MapAttrs_backgroundColor = 1;
      public static final int MapAttrs_cameraBearing = 2;
      public static final int MapAttrs_cameraMaxZoomPreference = 3;
      public static final int MapAttrs_cameraMinZoomPreference = 4;
      public static final int MapAttrs_cameraTargetLat = 5;
      public static final int MapAttrs_cameraTargetLng = 6;
      public static final int MapAttrs_cameraTilt = 7;
      public static final int MapAttrs_cameraZoom = 8;
      public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
      public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
      public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
      public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
      public static final int MapAttrs_liteMode = 13;
      public static final int MapAttrs_mapId = 14;
      public static final int MapAttrs_mapType = 15;
      public static final int MapAttrs_uiCompass = 16;
      public static final int MapAttrs_uiMapToolbar = 17;
      public static final int MapAttrs_uiRotateGestures = 18;
      public static final int MapAttrs_uiScrollGestures = 19;
      public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
      public static final int MapAttrs_uiTiltGestures = 21;
      public static final int MapAttrs_uiZoomControls = 22;
      public static final int MapAttrs_uiZoomGestures = 23;
      public static final int MapAttrs_useViewLifecycle = 24;
      public static final int MapAttrs_zOrderOnTop = 25;
      public static final int[] MapAttrs = new int[]{2130903106, 2130903125, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200, 2130903690, 2130903691, 2130903692, 2130903693, 2130903788, 2130903811, 2130903812, 2130904297, 2130904298, 2130904299, 2130904300, 2130904301, 2130904302, 2130904303, 2130904304, 2130904310, 2130904345};
   }
}
