/* Stand-in for the Baidu map SDK's MapView: the view that shows a BaiduMap. It draws no tiles; it tells
   its map when it is loaded (posted once the view is attached) and turns touches into the map's touch,
   tap, double-tap and drag events. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map;
    private final GestureDetector gestureDetector;
    private boolean dragging;

    /**
     * The options are ignored here, while Baidu's MapView applies them.
     */
    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        if (BitmapDescriptorFactory.sContext == null) {
            BitmapDescriptorFactory.sContext = context.getApplicationContext();
        }
        map = new BaiduMap(this);
        setClickable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.dispatchTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.dispatchDoubleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    dragging = true;
                    map.dispatchDragStart();
                }
                map.dispatchDrag(distanceX, distanceY);
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    // The stand-in renders nothing, so there is no rendering to resume or pause.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.isLoaded()) {
            return false;
        }
        map.dispatchTouch(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            map.dispatchDragEnd();
        }
        return true;
    }
}
