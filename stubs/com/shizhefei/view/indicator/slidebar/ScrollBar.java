// Stand-in for shizhefei's ScrollBar: the view shown under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    enum Gravity { BOTTOM, BOTTOM_FLOAT }

    View getSlideView();
}
