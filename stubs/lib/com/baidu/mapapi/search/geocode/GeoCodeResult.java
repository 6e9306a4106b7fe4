// Stand-in for Baidu's search SDK (online service): a forward geocode result; the stand-in never makes one.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
