// Stand-in for Baidu's BaiduMap: remembers the centre, zoom and overlays, and has its MapView redraw.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(null, 12);

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = new MapStatus(update.target, Float.isNaN(update.zoom) ? status.zoom : update.zoom);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only MarkerOptions work here; other OverlayOptions throw ClassCastException, unlike
        // Baidu's map.
        Overlay overlay = new Marker(((MarkerOptions) options).position);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
