/*
 * Maps page codes to the activities that show maps, cycles the Google map type, and supplies a
 * tile layer for an extra topographic map type. The cycling method saves the new type through
 * SettingsUtil and then calls showMap, which sets the base map type and shows or hides the tile
 * overlay to match.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.Device.EfenceDetialActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.CutomerEfenceDetailActivity;
import com.lanvevan.tracker.ui.customer.MainActivity;
import com.lanvevan.tracker.ui.customer.PoiDetialActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 地图相关: 地图页面的跳转, Google地图类型
 */
public class MapUtil {

    /**
     * 首页(客户账号)
     */
    private static final int PAGE_HOME = 1;
    /**
     * 设备账号首页
     */
    private static final int PAGE_DEVICE = 2;
    /**
     * 设备的电子围栏详情
     */
    private static final int PAGE_EFENCE_DETAIL = 3;
    /**
     * 报警详情
     */
    private static final int PAGE_ALARM_DETAIL = 4;
    /**
     * 客户的电子围栏详情
     */
    private static final int PAGE_CUSTOMER_EFENCE_DETAIL = 5;
    /**
     * POI详情
     */
    private static final int PAGE_POI_DETAIL = 6;

    /**
     * 挪威地形图瓦片地址
     */
    private static final String NORSK_TOPOKART_URL =
            "https://opencache.statkart.no/gatekeeper/gk/gk.open_gmaps?layers=topo4&zoom=%d&x=%d&y=%d";
    /**
     * Tile width and height in pixels, used for both dimensions of each tile the provider fetches.
     */
    private static final int TILE_SIZE = 256;

    /**
     * 地图页面的Intent(本App使用Google地图)
     */
    public static Intent buildIntentByMap(Context context, int page) {
        // The page constants are private, so callers pass the raw numbers 1 to 6; any other value
        // throws.
        switch (page) {
            case PAGE_HOME:
                return new Intent(context, MainActivity.class);
            case PAGE_DEVICE:
                return new Intent(context, DeviceActivity.class);
            case PAGE_EFENCE_DETAIL:
                return new Intent(context, EfenceDetialActivity.class);
            case PAGE_ALARM_DETAIL:
                return new Intent(context, ArmDetailActivity.class);
            case PAGE_CUSTOMER_EFENCE_DETAIL:
                return new Intent(context, CutomerEfenceDetailActivity.class);
            case PAGE_POI_DETAIL:
                return new Intent(context, PoiDetialActivity.class);
            default:
                throw new IllegalArgumentException("Unknown map page: " + page);
        }
    }

    /**
     * 切换到下一种地图类型(街道 -> 混合 -> 地形 [-> 挪威地形图] -> 街道), 保存并显示, 返回新的类型
     */
    public static int choseGoogleMapType(ShareData shareData, int currentType, GoogleMap googleMap, TileOverlay tileOverlay) {
        int type;
        // Each call moves one step in the cycle: street to hybrid, hybrid to terrain, then terrain
        // to the topographic layer or back to street. The topographic type and any unknown value
        // go to street.
        switch (currentType) {
            case Constants.GoogleMapType.STREET:
                type = Constants.GoogleMapType.HYBRID;
                break;
            case Constants.GoogleMapType.HYBRID:
                type = Constants.GoogleMapType.TERRAIN;
                break;
            case Constants.GoogleMapType.TERRAIN:
                //挪威地形图只在有瓦片图层时可选
                type = tileOverlay != null ? Constants.GoogleMapType.NorskTopokart : Constants.GoogleMapType.STREET;
                break;
            default:
                type = Constants.GoogleMapType.STREET;
                break;
        }
        // The new type is saved before it is shown, so it is kept even when googleMap is null and
        // showMap does nothing.
        SettingsUtil.setChoseGoogleMapType(shareData, type);
        showMap(type, googleMap, tileOverlay);
        return type;
    }

    /**
     * 按类型显示地图, 挪威地形图时显示瓦片图层
     */
    public static void showMap(int type, GoogleMap googleMap, TileOverlay tileOverlay) {
        // With no map, nothing is changed, including the overlay's visibility.
        if (googleMap == null) {
            return;
        }
        switch (type) {
            case Constants.GoogleMapType.HYBRID:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case Constants.GoogleMapType.TERRAIN:
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                // The topographic type falls here, so its tiles draw over the normal base map.
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
        if (tileOverlay != null) {
            // The overlay is shown only for the topographic type and hidden for every other type.
            tileOverlay.setVisible(type == Constants.GoogleMapType.NorskTopokart);
        }
    }

    /**
     * 挪威地形图(Kartverket)的瓦片
     */
    public static TileProvider getNorskTopokartTileProvider() {
        return new UrlTileProvider(TILE_SIZE, TILE_SIZE) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    return new URL(String.format(Locale.ENGLISH, NORSK_TOPOKART_URL, zoom, x, y));
                } catch (MalformedURLException e) {
                    // A bad address returns null instead of throwing.
                    return null;
                }
            }
        };
    }
}
