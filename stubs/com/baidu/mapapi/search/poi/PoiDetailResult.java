// Stand-in for Baidu's place detail result: the stand-in search never makes one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
