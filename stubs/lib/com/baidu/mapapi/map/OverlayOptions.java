// Stand-in for Baidu's map SDK (native renderer): base of what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
