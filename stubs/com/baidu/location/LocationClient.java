// Stand-in for Baidu Location SDK's client: start() reports one fix from the settings qwb.lat, qwb.lng, qwb.city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Options are ignored, so a scan span never brings repeated fixes as it does in Baidu's SDK.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("qwb.lat", "32.0603")),
                Double.parseDouble(System.getProperty("qwb.lng", "118.7969")), System.getProperty("qwb.city", "南京市"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : listeners) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
