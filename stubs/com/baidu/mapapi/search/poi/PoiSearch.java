// Stand-in for Baidu's place search: searches a short list of places by city and keyword, 10 a page.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final String[][] PLACES = {
            {"南京站", "南京市", "玄武区龙蟠路111号", "32.0895", "118.7977"},
            {"南京南站", "南京市", "雨花台区玉兰路98号", "31.9687", "118.7977"},
            {"新街口百货商店", "南京市", "秦淮区中山南路1号", "32.0418", "118.7839"},
            {"德基广场", "南京市", "玄武区中山路18号", "32.0445", "118.7845"},
            {"夫子庙", "南京市", "秦淮区贡院街152号", "32.0205", "118.7883"},
            {"南京大学鼓楼校区", "南京市", "鼓楼区汉口路22号", "32.0566", "118.7792"},
            {"中山陵", "南京市", "玄武区石象路7号", "32.0637", "118.8482"},
            {"玄武湖公园", "南京市", "玄武区玄武巷1号", "32.0753", "118.7968"},
            {"南京博物院", "南京市", "玄武区中山东路321号", "32.0423", "118.8224"},
            {"上海火车站", "上海市", "静安区秣陵路303号", "31.2496", "121.4558"},
            {"东方明珠", "上海市", "浦东新区世纪大道1号", "31.2397", "121.4998"},
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (String[] p : PLACES) {
            if (p[1].startsWith(option.city) && (p[0].contains(option.keyword) || p[2].contains(option.keyword))) {
                PoiInfo info = new PoiInfo();
                info.name = p[0];
                info.city = p[1];
                info.address = p[2];
                info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
                found.add(info);
            }
        }
        // Pages are fixed at 10 places, since this option has no page capacity setting like
        // Baidu's.
        int from = option.pageNum * 10;
        final PoiResult result = new PoiResult(from < found.size() ? found.subList(from, Math.min(from + 10, found.size())) : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
