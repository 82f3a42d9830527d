// Stand-in for Baidu's indoor place result: the stand-in search never makes one.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
