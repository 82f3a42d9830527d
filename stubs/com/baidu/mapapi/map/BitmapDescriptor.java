// Stand-in for Baidu's BitmapDescriptor: a marker image (the stand-in map draws a dot instead).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
