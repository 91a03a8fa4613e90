package com.obvetor.application;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric lacks: the Google Maps renderer of Play services behind a
 * GoogleMap (the client library only talks to it through delegate interfaces). Calls are answered
 * with defaults; markers keep their tag and position, and the map its markers and lines until
 * they are removed or it is cleared; the camera looks where the test sets it and its moves are
 * counted; the listeners the app sets are kept so that a test can fire them as the map does; a
 * snapshot is a blank bitmap.
 */
public final class MapHost implements InvocationHandler {

    public final GoogleMap map;
    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 10);
    public int cameraMoves;
    public final List<Object> lines = new ArrayList<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private final List<Marker> markers = new ArrayList<>();

    /** A marker's delegate: its tag and position; it is equal only to itself. */
    private final class Marker implements InvocationHandler {
        Object tag;
        zzx proxy;
        LatLng position;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "zzi": return position;
                case "zzu": position = (LatLng) args[0]; return null;
                case "zzh": return ObjectWrapper.wrap(tag);
                case "zzx": tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                case "zzC": return proxy == args[0];
                case "zzn": markers.remove(this); return null;
                default: return MapHost.this.invoke(proxy, method, args);
            }
        }
    }

    public MapHost() {
        BitmapDescriptorFactory.zza(proxy(zzi.class, this));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, this));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "MapHost";
        } else if (name.startsWith("setOn") && args != null && args.length == 1) {
            listeners.put(name, args[0]);
        } else if (name.equals("getCameraPosition")) {
            return camera;
        } else if (name.equals("moveCamera")) {
            cameraMoves++;
        } else if (name.equals("clear") && method.getDeclaringClass() == IGoogleMapDelegate.class) {
            markers.clear();
            lines.clear();
        } else if (name.equals("addPolyline")) {
            lines.add(proxy(type, this));
            return lines.get(lines.size() - 1);
        } else if (name.equals("zzo") && method.getDeclaringClass() == zzad.class) {
            lines.remove(proxy);
        } else if (name.equals("snapshot")) {
            callback(args[0], Bitmap.class).invoke(args[0], Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        } else if (name.equals("addMarker")) {
            Marker marker = new Marker();
            marker.position = ((MarkerOptions) args[0]).getPosition();
            marker.proxy = proxy(zzx.class, marker);
            markers.add(marker);
            return marker.proxy;
        }
        if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return type.isInterface() ? proxy(type, this) : null;
    }

    /** The method of the app's listener (as GoogleMap wraps it) taking these argument types. */
    private static Method callback(Object listener, Class<?>... types) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            Class<?>[] params = m.getParameterTypes();
            boolean fits = params.length == types.length && !m.getName().equals("onTransact");
            for (int i = 0; fits && i < params.length; i++) {
                fits = params[i].isAssignableFrom(types[i]);
            }
            if (fits) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError("no listener method on " + listener.getClass());
    }

    /** The camera moves to the point: the app's move listener is told. */
    public void moveCamera(LatLng target) throws Exception {
        camera = CameraPosition.fromLatLngZoom(target, 14);
        Object listener = listeners.get("setOnCameraMoveListener");
        callback(listener).invoke(listener);
    }

    /** The tags of the markers on the map that are instances of the type, in the order the markers were added. */
    public <T> List<T> tags(Class<T> type) {
        List<T> tags = new ArrayList<>();
        for (Marker marker : markers) {
            if (type.isInstance(marker.tag)) {
                tags.add(type.cast(marker.tag));
            }
        }
        return tags;
    }

    private zzx marker(Object tag) {
        for (Marker marker : markers) {
            if (marker.tag == tag) {
                return marker.proxy;
            }
        }
        throw new AssertionError("no marker tagged " + tag);
    }

    /** A tap on the first marker tagged with an instance of the type; returns that tag. */
    public <T> T clickMarkerTagged(Class<T> tagType) throws Exception {
        T tag = tags(tagType).get(0);
        Object listener = listeners.get("setOnMarkerClickListener");
        callback(listener, zzx.class).invoke(listener, marker(tag));
        return tag;
    }

    /** A tap on the info window of the marker with the tag. */
    public void clickInfoWindow(Object tag) throws Exception {
        Object listener = listeners.get("setOnInfoWindowClickListener");
        callback(listener, zzx.class).invoke(listener, marker(tag));
    }

    /** The marker with the tag is dragged to the point: the app's drag listener is told the drag ended. */
    public void dragMarker(Object tag, LatLng to) throws Exception {
        marker(tag).zzu(to);
        ((zzav) listeners.get("setOnMarkerDragListener")).zzc(marker(tag));
    }
}
