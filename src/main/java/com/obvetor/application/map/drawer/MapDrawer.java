/*
 * Draws sailing-race content on a Google map and builds the buoy, start and finish waypoints a
 * user places while editing a course. The static helpers build marker icons by tinting a drawable,
 * laying an alpha overlay on top and rendering a text label to a bitmap. They also draw whole
 * races, comment markers, a speed-coloured track and an animated boat marker. Instance methods
 * share the map and keep two pieces of state: the polylines drawn while editing, and a map from
 * each shape marker to its label marker. The static fields (boat, selection and comment markers)
 * are shared by every instance and survive until replaced or reset.
 */
package com.obvetor.application.map.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obvetor.application.R;
import com.obvetor.application.entity.KMarker;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.Waypoint;
import com.obvetor.application.entity.gallery.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instance state belongs to one map. The static markers are shared across instances, so two maps
 * in one process would overwrite each other's boat, selection and comment markers.
 */
public class MapDrawer {
    Context ctx;
    GoogleMap googleMap;

    /**
     * Holds only the polylines drawn by reDrawLines, so that the next redraw can remove them;
     * lines drawn by the static drawLine are not kept here and go away only when the map is
     * cleared.
     */
    List<Polyline> lines = new ArrayList<Polyline>();
    /**
     * Keys are draggable shape markers and values are the label markers placed at the same point,
     * so a caller can move or remove the label along with its shape.
     */
    HashMap<Marker, Marker> texts = new HashMap<>();

    /**
     * Replaced as a whole by drawAllComments after it removes the markers it held.
     */
    static List<Marker> commentMarkers = new ArrayList<Marker>();

    public MapDrawer(Context ctx, GoogleMap googleMap) {
        this.ctx = ctx;
        this.googleMap = googleMap;
    }


    /**
     * Vertical anchor for shape and direction icons: the map point sits 60% of the way down the
     * icon, and using the same value for both keeps them aligned.
     */
    static final float anchorYforMarker = 0.6f;

    /**
     * Dropping the reference makes the next drawBoatToLocation add a new boat marker instead of
     * animating the old one; the old marker itself is not removed here.
     */
    public static void init() {
        closestToCenterMarker = null;
    }

    /**
     * Copies the drawable into a new bitmap of the same size and config; with SRC_ATOP the colour
     * replaces every non-transparent pixel and leaves transparent ones clear, so the icon's
     * outline keeps its shape. Color.parseColor accepts "#RRGGBB" and names such as "red", and
     * throws IllegalArgumentException on anything it cannot parse.
     */
    public static Bitmap getBitmapIcon(Context context, String colorString, int drawable) {
        Bitmap res = BitmapFactory.decodeResource(context.getResources(), drawable);
        Bitmap bmp = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        if (colorString != null) {
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(res, 0, 0, paint);
        return bmp;
    }

    /**
     * Same copy as getBitmapIcon without a colour filter, giving a mutable bitmap of the untinted
     * drawable.
     */
    public static Bitmap getBitmapForSelectorIcon(Context context, int drawable) {
        Bitmap res = BitmapFactory.decodeResource(context.getResources(), drawable);
        Bitmap bmp = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(res, 0, 0, new Paint());
        return bmp;
    }

    /**
     * Shape marker options: horizontally centred, anchored at anchorYforMarker, drawn at z 1.
     */
    private static MarkerOptions makeMarkerOption(KMarker mark, Bitmap res) {
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(res))
                .anchor(0.5f, anchorYforMarker)
                .zIndex(1)
                .position(mark.getLatLng());
    }

    /**
     * Anchor y 0 puts the icon's top edge on the point, so a text label hangs just below the shape
     * drawn at the same place.
     */
    private static MarkerOptions makeMarkerOptionBottom(KMarker mark, Bitmap res) {
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(res))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(mark.getLatLng());
    }

    /**
     * Flat markers rotate with the map surface, so the bearing stays tied to compass direction
     * when the map is rotated or tilted.
     */
    private static MarkerOptions makeMarkerOption(KMarker mark, Bitmap res, float bearing) {
        return makeMarkerOption(mark, res).rotation(bearing).flat(true);
    }

    /**
     * Renders white bold 12sp text with a black shadow into a bitmap that is sized to the text, so
     * the label can serve as a marker icon.
     */
    public static Bitmap getTextBitmap(Context context, String text) {

        TextView textView = new TextView(context);
        textView.setShadowLayer(2, 2, 2, Color.BLACK);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A bare 800 has no mode bits set, so it acts as an UNSPECIFIED measure spec and the view
        // measures to the natural size of its text.
        textView.measure(800, 800);
        textView.layout(0, 0, 800, 800);
        textView.buildDrawingCache();
        // The bitmap takes the measured size, not the 800 used for layout, so it is only as large
        // as the text.
        Bitmap bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.draw(canvas);

        return bitmap;
    }

    /**
     * Rebuilds every comment marker and installs the click listener, which replaces any marker
     * click listener previously set on this map.
     */
    public static void drawAllComments(GoogleMap googleMap, List<Comment> comments, GoogleMap.OnMarkerClickListener onMarkerClickListener){
        // Removal comes first so that repeated calls do not stack duplicate comment markers.
        for (Marker commentMarker : commentMarkers) {
            commentMarker.remove();
        }

        commentMarkers = new ArrayList<Marker>();

        if (comments != null){
            for (Comment comment : comments) {
                Marker commentMarker = drawComment(googleMap, comment);
                // Comments without a position yield null and are skipped, so the list holds only
                // markers that are really on the map.
                if (commentMarker != null){
                    // The tag lets the click listener get the Comment back from the clicked
                    // marker.
                    commentMarker.setTag(comment);
                    commentMarkers.add(commentMarker);
                }
            }
        }

        googleMap.setOnMarkerClickListener(onMarkerClickListener);

    }

    /**
     * The icon is chosen in order: media type "video" or "youtube_video" gives the video icon,
     * "image" gives the photo icon, otherwise event type "waypoint-pass" gives the waypoint-pass
     * icon, and anything else keeps the text icon.
     */
    private static Marker drawComment(GoogleMap googleMap, Comment comment){
        if (comment.getLatLng() != null) {
            Log.i("MAP_DRAWER_", "event_type:" + comment.getEventType());
            BitmapDescriptor iconDescr = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_comment_text_inactive);
            if (comment.getMediaType().equals("video") || comment.getMediaType().equals("youtube_video"))
                iconDescr = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_comment_video_inactive);
            else if (comment.getMediaType().equals("image"))
                iconDescr = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_comment_photo_inactive);
            else if(comment.getEventType().equals("waypoint-pass"))
                iconDescr = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_comment_wp_pass_active);

            // z 9999 draws comments above the buoy and boat markers at z 1. The position is built
            // from getLat and getLng, while the null check above uses getLatLng.
            return googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).flat(true).zIndex(9999).icon(iconDescr).position(new LatLng(comment.getLat(), comment.getLng())));
        }

        return null;
    }

    /**
     * Boat marker shared by all instances; it is created lazily and then moved by animation.
     */
    static Marker closestToCenterMarker;

    /**
     * The first call adds the boat marker at the location's bearing; later calls animate the same
     * marker from its current position and rotation to the new ones over 100 ms.
     */
    public static void drawBoatToLocation(GoogleMap googleMap, final LocationWrapper locw, int res) {
        if (closestToCenterMarker == null) {
            closestToCenterMarker = googleMap.addMarker(new MarkerOptions().
                    anchor(0.5f, 0.5f).
                    flat(true).
                    zIndex(1).
                    rotation(locw.getBearing()).
                    icon(BitmapDescriptorFactory.fromResource(res)).
                    position(locw.getLatLng()));
        } else {
            animateMarker(closestToCenterMarker, locw, 100, closestToCenterMarker.getRotation(), locw.getBearing());
        }
    }

    /**
     * Delay between animation frames in milliseconds; at 1 ms the frame rate is bounded mainly by
     * how fast the handler's looper runs the posts.
     */
    static int refreshMs = 1;

    /**
     * Moves the marker linearly in latitude and longitude over the duration. Rotation finishes
     * within the first tenth of that time, and the angle is unwrapped so that the turn takes the
     * short way.
     */
    private static void animateMarker(final Marker marker, final LocationWrapper locw, final long duration, final float startRotation, final float endRotation) {
        if (marker != null) {
            final double _startRotation;
            final double _endRotation;
            // turn the short way round when crossing 0/360
            if (Math.abs(startRotation - endRotation) > 180.0f) {
                // Example: start 350, bearing 10 gives 350 to 370, shown as 350, 355, 0 and 10
                // after the wrap below. Start 10, bearing 350 gives 370 to 350, shown as 10, 0 and
                // then 359 down to 350.
                if (startRotation > locw.getBearing()) {
                    _startRotation = startRotation;
                    _endRotation = locw.getBearing() + 360.0f;
                } else if (startRotation < locw.getBearing()) {
                    _startRotation = startRotation + 360.0f;
                    _endRotation = locw.getBearing();
                } else {
                    _startRotation = startRotation;
                    _endRotation = locw.getBearing();
                }
            } else {
                _startRotation = startRotation;
                _endRotation = locw.getBearing();
            }

            final LatLng toPosition = locw.getLatLng();
            // The Handler binds to the calling thread's looper, so marker updates run on that
            // thread, which must have a looper, typically the main thread.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final LatLng startLatLng = marker.getPosition();
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Capped at 1 so a late last frame still ends on the target.
                    float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));

                    // Rotation runs ten times faster than position. Example with duration 100: at
                    // 5 ms, t is 0.05 and t2 is 0.5; from 10 ms on, t2 is 1 and the rotation holds
                    // at the end value.
                    float t2 = t < 0.1f ? t * 10 : 1.0f;
                    // Straight-line blend of coordinates; over the short hops of a 100 ms step
                    // this is close enough to a geodesic path.
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    float rotation = (float) (t2 * _endRotation + (1.0f - t2) * _startRotation);
                    // Unwrapped angles can exceed 360 by up to one turn, so a single subtraction
                    // brings them back into range.
                    if (rotation > 360.0f) {
                        rotation -= 360.0f;
                    }

                    LatLng ll = new LatLng(lat, lng);
                    marker.setPosition(ll);
                    marker.setRotation(rotation);

                    // The run stops on the first frame where the elapsed time reaches the
                    // duration, and that frame lands on the target.
                    if (t < 1.0) {
                        handler.postDelayed(this, refreshMs);
                    } else {
                        // animation ended
                        handler.removeCallbacks(this);
                    }

                }
            });
        }
    }

    /**
     * Does nothing when no max-speed point is known. The marker's title, shown in its info window
     * on tap, reads the speed in knots or km/h depending on the user's setting, so user must be
     * non-null when a point is given.
     */
    public static void drawMaxSpeedMarker(Context context, GoogleMap googleMap, LocationWrapper maxSpeedLw, User user) {
        if (maxSpeedLw != null) {
            BitmapDescriptor icon =  BitmapDescriptorFactory.fromResource(R.drawable.ic_top_speed);
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.8f)
                    .icon(icon)
                    ;
            String markerText = context.getString(R.string.top_speed) + ": " + (user.isSpeedInKnots() ? maxSpeedLw.getSpeedInKnots() + " " + context.getString(R.string.knots) : maxSpeedLw.getSpeedInKmPerHour() + " " + context.getString(R.string.km_per_h));
            googleMap.addMarker(
                            options
                            .title(markerText)
                            .flat(false)
                            .position(maxSpeedLw.getLatLng())
            );
        }
    }

    /**
     * The output takes its size and config from the first bitmap, which must therefore be
     * non-null. Each non-null bitmap is then drawn at the origin in argument order, so later ones
     * paint over earlier ones and any excess beyond the first's size is cropped.
     */
    public static Bitmap mergeBitmaps(Bitmap... bitmaps) {
        final Bitmap res = bitmaps[0];
        Bitmap result = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
        Canvas canvas = new Canvas(result);

        for (int i = 0; i<bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, new Matrix(), null);
            }
        }

        return result;
    }

    /**
     * The returned polyline is kept by the caller; reDrawLines adds it to lines so it can be
     * removed later.
     */
    public Polyline drawLineForWaypointBuilding(GoogleMap googleMap, LatLng start, LatLng finish, int color) {
        return googleMap.addPolyline(
                new PolylineOptions().add(
                        start, finish).
                        width(4).
                        color(color));
    }


    /**
     * Replaces the editing lines: each waypoint gets a cyan line from its centre to the next
     * waypoint's centre, and a white line from its primary to its secondary marker when it has
     * one. With three waypoints where only the last has a secondary, this draws two cyan lines and
     * one white line.
     */
    public void reDrawLines(List<Waypoint> waypoints) {
        for(Polyline line: lines) {
            line.remove();
        }
        lines = new ArrayList<Polyline>();

        // The index is incremented inside the body so that, after the step, i points at the next
        // waypoint; the last waypoint therefore gets no cyan line.
        for(int i=0; i<waypoints.size(); ) { // for every waypoint
            Waypoint currentWaypoint = waypoints.get(i);

            i++;

            if(i<waypoints.size()) {    // draw cyan line to the next waypoint
                Waypoint nextWaypoint = waypoints.get(i);
                LatLng start = currentWaypoint.getCenterMarker().getLatLng();
                LatLng finish = nextWaypoint.getCenterMarker().getLatLng();

                Polyline line = drawLineForWaypointBuilding(googleMap, start, finish, Color.CYAN);
                lines.add(line);
            }

            if(currentWaypoint.getSecondaryKMarker() != null) { // draw white line if we have secondaryMarker not null
                LatLng start = currentWaypoint.getPrimaryKMarker().getLatLng();
                LatLng finish = currentWaypoint.getSecondaryKMarker().getLatLng();

                Polyline line = drawLineForWaypointBuilding(googleMap, start, finish, Color.WHITE);
                lines.add(line);
            }
        }
    }

    /**
     * Adds a yellow draggable buoy and its index label at the tapped point, records the pair in
     * texts, and returns a single-marker waypoint whose KMarker also serves as the shape marker's
     * tag.
     */
    public Waypoint buildBuoy(LatLng latLng, int waypointIndex) {
        // markerText
        String markerText =  "" + waypointIndex;

        // The yellow-tinted shape is merged with the untinted alpha overlay, so the overlay's
        // detail shows on top of the colour.
        Bitmap shapeBackground = getBitmapIcon(this.ctx, "#ffff00", R.drawable.shape_1_color);           // yellow
        Bitmap shapeForeground = getBitmapIcon(this.ctx, null, R.drawable.shape_1_alpha);
        Bitmap nameOfMarker = getTextBitmap(this.ctx, markerText);
        Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

        MarkerOptions markerOfShape = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mergedImage))
                .anchor(0.5f, anchorYforMarker)
                .zIndex(1)
                .draggable(true)
                .position(latLng);

        MarkerOptions markerOfText = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(nameOfMarker))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(latLng);

        Marker shapeMarker = googleMap.addMarker(markerOfShape);

        Marker textMarker = googleMap.addMarker(markerOfText);

        // Registering the pair lets a caller that is moving the shape marker find the label and
        // move it too.
        texts.put(shapeMarker, textMarker);

        // The KMarker name is the label text, so a buoy's name is its index as a string.
        KMarker mainMarker = new KMarker(markerText, latLng.latitude, latLng.longitude, "yellow", "1", "right");
        shapeMarker.setTag(mainMarker);

        return new Waypoint("middle","left", mainMarker);

    }

    /**
     * Builds a finish gate from two red markers labelled "Finish 1" and "Finish 2", adding both
     * shape and label markers to the map.
     */
    public Waypoint buildFinish(LatLng primaryPosition, LatLng secondPosition) {
        KMarker primaryFinish = makeFinishKMarkerPrimary(primaryPosition);
        KMarker secondaryFinish = makeFinishKMarkerSecondary(secondPosition);
        return new Waypoint("finish", "left", primaryFinish, secondaryFinish);
    }

    /**
     * Spreads the two finish markers 0.005 degrees of longitude either side of the point on the
     * same latitude. Example: longitude 14.000 gives 13.995 and 14.005, a gate running east to
     * west whose ground width shrinks toward the poles.
     */
    public Waypoint buildFinish(LatLng startFinishLatLng) {

        return buildFinish(
                new LatLng(startFinishLatLng.latitude, startFinishLatLng.longitude - 0.005),
                new LatLng(startFinishLatLng.latitude, startFinishLatLng.longitude + 0.005)
        );
    }

    /**
     * Same construction as buildBuoy with a red tint and a fixed label, returning only the KMarker
     * for the caller to pair into a gate.
     */
    private KMarker makeFinishKMarkerPrimary(LatLng latLng) {
        String markerText = "Finish 1";

        // COLOR THE SHAPE IMAGE RED
        Bitmap shapeBackground = getBitmapIcon(this.ctx, "#FF0000", R.drawable.shape_1_color);
        Bitmap shapeForeground = getBitmapIcon(this.ctx, null, R.drawable.shape_1_alpha);
        Bitmap nameOfMarker = getTextBitmap(this.ctx, markerText);
        Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

        MarkerOptions markerOfShape = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mergedImage))
                .anchor(0.5f, anchorYforMarker)
                .zIndex(1)
                .draggable(true)
                .position(latLng);

        MarkerOptions markerOfText = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(nameOfMarker))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(latLng);

        Marker shapeMarker = googleMap.addMarker(markerOfShape);

        Marker textMarker = googleMap.addMarker(markerOfText);

        texts.put(shapeMarker, textMarker);

        KMarker mainMarker =  new KMarker(markerText, latLng.latitude, latLng.longitude, "red", "1", "right");
        shapeMarker.setTag(mainMarker);

        return mainMarker;
    }

    private KMarker makeFinishKMarkerSecondary(LatLng latLng) {
        String markerText = "Finish 2";

        // COLOR THE SHAPE IMAGE RED
        Bitmap shapeBackground = getBitmapIcon(this.ctx, "#FF0000", R.drawable.shape_1_color);
        Bitmap shapeForeground = getBitmapIcon(this.ctx, null, R.drawable.shape_1_alpha);
        Bitmap nameOfMarker = getTextBitmap(this.ctx, markerText);
        Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

        MarkerOptions markerOfShape = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mergedImage))
                .anchor(0.5f, anchorYforMarker)
                .zIndex(1)
                .draggable(true)
                .position(latLng);

        MarkerOptions markerOfText = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(nameOfMarker))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(latLng);

        Marker shapeMarker = googleMap.addMarker(markerOfShape);

        Marker textMarker = googleMap.addMarker(markerOfText);

        texts.put(shapeMarker, textMarker);

        KMarker mainMarker =  new KMarker(markerText, latLng.latitude, latLng.longitude, "red", "1", "right");
        shapeMarker.setTag(mainMarker);

        return mainMarker;
    }

    /**
     * Returns null for markers not created by this instance's build methods.
     */
    public Marker getTextMarker(Marker marker) {
        return texts.get(marker);
    }

    /**
     * Blue counterpart of the finish markers. It differs only in colour, label and the order of
     * the option calls, which has no effect on the result.
     */
    private KMarker makeStartKMarkerPrimary(LatLng latLng) {
        String markerText = "Start 1";

        // COLOR THE SHAPE IMAGE BLUE
        Bitmap shapeBackground = getBitmapIcon(this.ctx, "#0000FF", R.drawable.shape_1_color);
        Bitmap shapeForeground = getBitmapIcon(this.ctx, null, R.drawable.shape_1_alpha);
        Bitmap nameOfMarker = getTextBitmap(this.ctx, markerText);
        Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

        MarkerOptions markerOfShape = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mergedImage))
                .anchor(0.5f, anchorYforMarker)
                .draggable(true)
                .zIndex(1)
                .position(latLng);

        MarkerOptions markerOfText = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(nameOfMarker))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(latLng);

        Marker shapeMarker = googleMap.addMarker(markerOfShape);

        Marker textMarker = googleMap.addMarker(markerOfText);

        texts.put(shapeMarker, textMarker);

        KMarker mainMarker = new KMarker(markerText, latLng.latitude, latLng.longitude, "blue", "1", "right");
        shapeMarker.setTag(mainMarker);

        return mainMarker;

    }

    private KMarker makeStartKMarkerSecondary(LatLng latLng) {
        String markerText = "Start 2";

        // COLOR THE SHAPE IMAGE BLUE
        Bitmap shapeBackground = getBitmapIcon(this.ctx, "#0000FF", R.drawable.shape_1_color);
        Bitmap shapeForeground = getBitmapIcon(this.ctx, null, R.drawable.shape_1_alpha);
        Bitmap nameOfMarker = getTextBitmap(this.ctx, markerText);
        Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

        MarkerOptions markerOfShape = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mergedImage))
                .anchor(0.5f, anchorYforMarker)
                .draggable(true)
                .zIndex(1)
                .position(latLng);

        MarkerOptions markerOfText = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(nameOfMarker))
                .anchor(0.5f, 0)
                .zIndex(1)
                .position(latLng);

        Marker shapeMarker = googleMap.addMarker(markerOfShape);

        Marker textMarker = googleMap.addMarker(markerOfText);

        texts.put(shapeMarker, textMarker);

        KMarker mainMarker = new KMarker(markerText, latLng.latitude, latLng.longitude, "blue", "1", "right");
        shapeMarker.setTag(mainMarker);

        return mainMarker;
    }

    /**
     * Builds the start gate from two blue markers, mirroring buildFinish.
     */
    public Waypoint buildStart(LatLng primaryStartPosition, LatLng secondStartPosition) {
        KMarker primaryStart = makeStartKMarkerPrimary(primaryStartPosition);
        KMarker secondaryStart = makeStartKMarkerSecondary(secondStartPosition);
        return new Waypoint("start", "left", primaryStart, secondaryStart);
    }

    /**
     * Uses the same ±0.005 degree longitude spread as buildFinish(LatLng).
     */
    public Waypoint buildStart(LatLng startFinishLatLng) {

        return buildStart(
                new LatLng(startFinishLatLng.latitude, startFinishLatLng.longitude - 0.005),
                new LatLng(startFinishLatLng.latitude, startFinishLatLng.longitude + 0.005));
    }

    /**
     * The selection circle is shared by all instances; its tag holds the selected KMarker so the
     * circle can be redrawn after the map is cleared.
     */
    static Marker selectionMarker;

    public void drawSelectionMarker(Context context, GoogleMap googleMap, KMarker mark) {
        drawBuoySelected(context, googleMap, mark);
    }

    /**
     * Removes the circle from the map but keeps the field set, so reDrawSelection still finds the
     * last selected KMarker through the tag.
     */
    public void clearSelectionMarker() {
        if(selectionMarker != null) {
            selectionMarker.remove();
        }
    }

    /**
     * Draws the circle again at the last selected KMarker's position, for example after
     * googleMap.clear() has dropped every marker.
     */
    public void reDrawSelection(Context context, GoogleMap googleMap) {
        if(selectionMarker != null) {
            drawBuoySelected(context, googleMap, (KMarker) selectionMarker.getTag());
        }
    }

    /**
     * A null mark leaves the current selection untouched. Otherwise the old circle is removed
     * before the new one is added, so at most one circle is kept in the field.
     */
    private void drawBuoySelected(Context context, GoogleMap googleMap, KMarker mark) {
        if(mark != null) {
            if (selectionMarker != null)
                selectionMarker.remove();

            // z 0 puts the circle beneath the buoy shapes at z 1, so it reads as a highlight
            // around them.
            selectionMarker = googleMap.addMarker(
                    new MarkerOptions().
                            icon(BitmapDescriptorFactory.fromBitmap(getBitmapForSelectorIcon(context, R.drawable.buoy_selected_circle))).
                            anchor(0.5f, 0.5f).
                            zIndex(0).
                            position(mark.getLatLng()));

            selectionMarker.setTag(mark);
        }
    }

    /**
     * Draws the tinted shape, tagged with its KMarker so clicks can resolve it, and the label
     * below it. Skips null marks, which lets drawWaypoint pass a missing secondary marker.
     */
    private static void drawMarker(Context context, GoogleMap googleMap, KMarker mark, boolean inGate) {
        if (mark != null) {
            // The KMarker's colour string goes straight to Color.parseColor, so the colours stored
            // by the build methods ("yellow", "red", "blue") must be names it understands.
            Bitmap shapeBackground = getBitmapIcon(context, mark.getColor(), mark.getShapeIcon());
            Bitmap shapeForeground = getBitmapIcon(context, null, mark.getAlphaIcon());
            Bitmap nameOfMarker = getTextBitmap(context, mark.getName());
            Bitmap mergedImage = mergeBitmaps(shapeBackground, shapeForeground);

            googleMap.addMarker(makeMarkerOption(mark, mergedImage)).setTag(mark);
            // The label marker is untagged and is not added to texts; only the build methods pair
            // labels with shapes.
            googleMap.addMarker(makeMarkerOptionBottom(mark, nameOfMarker));

            // Gate markers skip their own direction icon, because drawWaypoint draws one shared
            // gate direction icon instead.
            if (!inGate){
                Bitmap shapeDirection = getBitmapIcon(context, null, mark.getDirectionIcon());
                googleMap.addMarker(makeMarkerOption(mark, shapeDirection));
            }
        }
    }

    /**
     * A "gate" waypoint needs both a primary and a secondary marker, since the line and the centre
     * icon use both positions.
     */
    private static void drawWaypoint(Context context, GoogleMap googleMap, Waypoint wp) {
        drawMarker(context, googleMap, wp.getPrimaryKMarker(), wp.getType().equals("gate"));
        drawMarker(context, googleMap, wp.getSecondaryKMarker(), wp.getType().equals("gate"));
        if(wp.getType().equals("gate")) {
            drawLine(googleMap, wp.getPrimaryKMarker().getLatLng(), wp.getSecondaryKMarker().getLatLng(), Color.WHITE);
            Bitmap shapeDirection = getBitmapIcon(context, null, wp.getGateDirectionIcon());
            // The gate arrow sits at the centre marker as a flat marker rotated by the waypoint's
            // direction degree, so it points along the course on a rotated map.
            googleMap.addMarker(makeMarkerOption(wp.getCenterMarker(), shapeDirection, wp.getDirectionDegree()));
        }
    }

    /**
     * Unlike drawLineForWaypointBuilding, the polyline is not returned or kept, so only clearing
     * the map removes it.
     */
    public static void drawLine(GoogleMap googleMap, LatLng start, LatLng finish, int lineColor) {
        googleMap.addPolyline(new PolylineOptions().add(start, finish).width(4).color(lineColor));
    }

    /**
     * Draws the track as coloured polylines, joining consecutive points whose speeds differ by
     * less than a threshold. The threshold grows by 0.1 per pass until the track needs 700
     * segments or fewer, and only the last pass is added to the map.
     */
    public static void drawAnalytics(Context context, GoogleMap googleMap, List<LocationWrapper> locations) {

        List<PolylineOptions> polyLineOptionsList = new ArrayList<>();

        // Converts 4 dp to pixels, because PolylineOptions.width is in screen pixels.
        float lineWidthInPixels  =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());



        // points with similar speed are joined into one segment; the speed threshold
        // grows until no more than 700 segments remain
        double delta = 0;
        int segmentCount = Integer.MAX_VALUE;
        double lastSpeed = 0.0;

        PolylineOptions polyline = null;

        // This always ends: segments never outnumber points, and once delta exceeds every
        // step-to-step speed change the track is one segment. An empty list gives zero segments on
        // the first pass and draws nothing.
        while (segmentCount > 700) {
            polyLineOptionsList = new ArrayList<>();
            delta += 0.1;
            segmentCount = 0;

            for (int i = 0; i < locations.size(); i++) {
                LocationWrapper location = locations.get(i);
                if (i == 0) { // is first
                    polyline = new PolylineOptions();
                    polyLineOptionsList.add(polyline);
                    polyline.width(lineWidthInPixels);
                    polyline.color(location.getColorComponent());
                    polyline.add(location.getLatLng());
                    segmentCount++;
                    lastSpeed = location.getSpeed();

                } else {
                    double speed = location.getSpeed();

                    // The comparison is against the previous point, not the segment's first point,
                    // so a slow steady change can stay in one segment. Example at delta 0.1:
                    // speeds 5.0, 5.05, 5.3 join the first two (0.05) and split at the third
                    // (0.25).
                    double dif = Math.abs(speed - lastSpeed);
                    if (dif < delta) {
                        // Each joined point resets the colour, so a segment is drawn in its last
                        // point's colour.
                        polyline.add(location.getLatLng()).color(location.getColorComponent());
                    } else {

                        // A new segment starts only when the current one already has two points;
                        // otherwise the jump is absorbed into the one-point segment and its colour
                        // is left unchanged.
                        if (polyline.getPoints().size() > 1) {
                            polyline = new PolylineOptions();
                            polyLineOptionsList.add(polyline);
                            polyline.width(lineWidthInPixels);
                            polyline.color(location.getColorComponent());
                            segmentCount++;

                            // new segment starts at the previous point so the track stays connected
                            polyline.add(locations.get(i - 1).getLatLng());
                            polyline.add(location.getLatLng());
                        } else {
                            polyline.add(location.getLatLng());
                        }

                    }
                    lastSpeed = speed;
                }
            }
        }

        // Polylines are added only after the loop, so the discarded passes with too many segments
        // never reach the map.
        for (PolylineOptions polylineOptions : polyLineOptionsList) {
            googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Clears everything on the map, including markers held in static fields, which keep stale
     * references, and then draws the current race's waypoints if there is one.
     */
    public static void drawRegatta(Context context, GoogleMap googleMap, Regatta reg) {
        if (googleMap != null) {
            googleMap.clear();
            if (reg != null && reg.getActualRace() != null)
                drawWaypoints(context, googleMap, reg.getActualRace().getWaypoints());
        }
    }


    /**
     * Same as drawRegatta for a race given directly, but googleMap must be non-null here.
     */
    public static void drawRace(Context context, GoogleMap googleMap, Race actualRace) {

        googleMap.clear();

        if (actualRace != null) {
            drawWaypoints(context, googleMap, actualRace.getWaypoints());
        }
    }

    /**
     * Each waypoint's markers are drawn first, then a cyan line links its centre back to the
     * previous waypoint's centre, giving n-1 lines for n waypoints.
     */
    public static void drawWaypoints(Context context, GoogleMap googleMap, List<Waypoint> waypoints) {
        for(int i=0; i<waypoints.size(); i++) {
            Waypoint currentWaypoint = waypoints.get(i);
            drawWaypoint(context, googleMap, currentWaypoint);
            if(i!=0) {
                Waypoint previousWaypoint = waypoints.get(i-1);
                LatLng start = previousWaypoint.getCenterMarker().getLatLng();
                LatLng finish = currentWaypoint.getCenterMarker().getLatLng();
                drawLine(googleMap, start, finish, Color.CYAN);

            }
        }

    }

    // zooms to the bounding box of the race, or of the track if the race has no waypoints;
    // returns false if neither is possible
    public static boolean zoomToRace(GoogleMap mMap, Race race, List<LocationWrapper> trackedLocations) {
        // One builder serves both cases. The track branch runs only when there are no waypoints,
        // so the builder is still empty at that point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLngBounds bounds = null;
        for(int i=0; i<race.getWaypoints().size(); i++) {
            // if the race has waypoints it will zoom to it, otherwise it will zoom to location, but it will never zoom to both
            builder.include(race.getWaypoints().get(i).getPrimaryKMarker().getLatLng());
            if(race.getWaypoints().get(i).getSecondaryKMarker() != null) { // add secondary marker for start/finish
                builder.include(race.getWaypoints().get(i).getSecondaryKMarker().getLatLng());
            }
            // Rebuilt after each include; the value after the last iteration covers all waypoint
            // markers, and it stays null only when the race has no waypoints.
            bounds = builder.build();
        }

        if (bounds != null) {
            // A padding of 100 px on each side. moveCamera with newLatLngBounds throws if the
            // map view has not been laid out yet.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            return true;
        } else {
            if (trackedLocations.size() != 0) {

                // Every tenth tracked point is sampled to limit the work on long tracks. Example:
                // 25 points include indices 0, 10 and 20, and the line below adds 24.
                for (int i = 0; i < trackedLocations.size(); i+=10) {
                    builder.include(trackedLocations.get(i).getLatLng());
                }

                // Always includes the last point, which the stride may skip, so the current end of
                // the track is in view.
                builder.include(trackedLocations.get(trackedLocations.size()-1).getLatLng());
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                return true;
            }
        }

        return false;
    }

    /**
     * Zoom 16 centres on the location at street level.
     */
    public static void zoomToLocation(GoogleMap mMap, Location location) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
    }

    /**
     * Removes the editing lines and then everything else on the map. Static markers such as the
     * boat, the selection circle and the comments lose their map presence but keep their
     * references.
     */
    public void clearMap() {
        for (Polyline polyLine : lines) {
            polyLine.remove();
        }
        lines = new ArrayList<Polyline>();

        // Clearing the map does not empty texts, so getTextMarker can still return label markers
        // that are no longer shown.
        googleMap.clear();
    }

    /**
     * Only one map-click listener exists per map, so this replaces any listener set earlier.
     */
    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        googleMap.setOnMapClickListener(listener);
    }
}
