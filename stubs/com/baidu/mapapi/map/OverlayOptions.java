// Stand-in for Baidu's OverlayOptions: what BaiduMap.addOverlay takes (MarkerOptions only).
package com.baidu.mapapi.map;

public interface OverlayOptions {
}
