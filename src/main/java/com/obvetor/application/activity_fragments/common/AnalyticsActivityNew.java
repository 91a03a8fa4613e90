/*
 * Shows one user's tracked result for one race, and lets the viewer share it and attach photos or
 * videos to the regatta feed. onCreate reads the regatta, race and user from the intent and wires
 * the views. It then asks for the map. onMapReady starts GetAnalyticsNewTask, so the map already
 * exists when handleGetAnalyticsNewData fills the plates, chart, waypoint list, leaderboard, feed
 * and map drawings. The fields analytics, locationWrappersColorized, maxSpeedLw, commentsList and
 * user are shared by the click handlers and by later callbacks. Media from the picker or the
 * camera goes through optional EXIF rotation or video compression before UploadFeedTask sends it.
 */
package com.obvetor.application.activity_fragments.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.PermissionsAndLocationingActivity;
import com.obvetor.application.activity_fragments.camera.CameraActivity;
import com.obvetor.application.adapter.ItemClickSupport;
import com.obvetor.application.adapter.ResultsAdapter;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Analytics;
import com.obvetor.application.entity.BoatType;
import com.obvetor.application.entity.CompletedWaypoint;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.RaceResult;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.gallery.Comment;
import com.obvetor.application.entity.gallery.GalleryItem;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.map.drawer.MapDrawer;
import com.obvetor.application.network.apicall.DeleteSelfTrackingTask;
import com.obvetor.application.network.apicall.GetAnalyticsNewTask;
import com.obvetor.application.network.apicall.RemoveShareTask;
import com.obvetor.application.network.apicall.UpdateSelfTrackingTask;
import com.obvetor.application.network.apicall.UploadFeedTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.FileUtilKW;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.util.ExifHelper;
import com.obvetor.application.util.ImageExifRotateProcessorAsync;
import com.obvetor.application.util.ImageFetcher;
import com.obvetor.application.util.LocationMethodsHelper;
import com.obvetor.application.util.RegattaShare;
import com.obvetor.application.util.TrackedRouteCameraMover;
import com.obvetor.application.util.VideoCompressorTask;
import com.obvetor.application.view.common.CompletedWaypointsView;
import com.obvetor.application.view.common.DataPlateView;
import com.obvetor.application.view.common.LoadingView;
import com.obvetor.application.view.common.MapTrackedRouteView;
import com.obvetor.application.view.common.MemberEmailView;
import com.obvetor.application.view.common.TrackedRouteChartView;
import com.obvetor.application.view.common.UploadedFeedView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the callback target for every async task and custom view it creates. Each
 * handle… and onX method below receives the result of one of those listener interfaces and updates
 * the shared fields or the views.
 */
public class AnalyticsActivityNew
        extends
        PermissionsAndLocationingActivity
        implements
        GetAnalyticsNewTask.GetAnalyticsNewListener, OnMapReadyCallback,
        UpdateSelfTrackingTask.UpdateSelfTrackingListener, TrackedRouteCameraMover.TrackedRouteCameraMoverListener,
        ImageExifRotateProcessorAsync.ImageRotateProcessorListener, View.OnClickListener,
        TrackedRouteChartView.ChartInteractionListener, CompletedWaypointsView.ClickOnWaypointListItemListener,
        UploadedFeedView.AddFeedListener, RemoveShareTask.RemoveShareListener,
        DeleteSelfTrackingTask.SelfTrackingDeletedListener, UploadFeedTask.UploadFeedListener,
        MemberEmailView.MemberDeletedListener, ItemClickSupport.OnItemClickListener {


    /**
     * Request codes for startActivityForResult. onActivityResult compares the returned code with
     * these to decide which extras to read, so the three values must stay distinct.
     */
    final int SHARE_TRACK_RQ = 125;
    final int FEED_ITEM_DELETED_RQ = 108;
    final int CAMERA_OPENED_RC = 111;

    /**
     * Kept in a field so the running download can be registered with addTaskForCallbackClearing in
     * startDownloadAnalytics.
     */
    GetAnalyticsNewTask getAnalyticsNewTask;
    Regatta regatta;
    Analytics analytics;
    Race race;
    /**
     * The user whose analytics are shown. It comes from the "user" extra or falls back to the
     * logged-in user, so it is often someone other than the viewer. Many checks below compare its
     * id with the logged-in user's id.
     */
    User user;
    Toolbar toolbar;
    /**
     * Starts empty and is replaced by the analytics' list on a successful download. It is later
     * passed to TrackedRouteActivity as "waypoint_passes".
     */
    ArrayList<CompletedWaypoint> completedWaypointList = new ArrayList<>();
    RecyclerView leaderboardRv;
    View fullResultsClicker;
    TextView regattaNameTv;
    TextView raceNameTv;
    TextView leaderboardLabelTv;
    TextView completedWaypointsLabelTv;
    TextView uploadLabelTv;

    ImageView boatIv;
    TextView boatTypeTv;
    TextView boatNameTv;
    CircleImageView eventCircleIv;

    TextView dateNameTv;

    TrackedRouteChartView trackedRouteChartView;
    CompletedWaypointsView completedWaypointsView;

    DataPlateView topSpeedPlate;
    DataPlateView avgSpeedPlate;
    DataPlateView distancePlate;
    DataPlateView finishedPlate;
    DataPlateView raceLengthPlate;

    ViewGroup mapClicker;
    ViewGroup contentCont;
    ViewGroup sharedCrewCont;
    Button shareTrackBtn;

    FloatingActionButton showChartToggleBtn;

    LoadingView chartLoadingView;

    MapTrackedRouteView mapTrackedRouteView;

    /**
     * Stays null until handleGetAnalyticsNewData runs. launchTrackedRouteActivity refuses to open
     * the route screen while it is null.
     */
    ArrayList<LocationWrapper> locationWrappersColorized;

    GoogleMap googleMap;

    /**
     * Tracked point with the highest speed. When it is null, the top speed plate shows "--"
     * instead of a number.
     */
    LocationWrapper maxSpeedLw;

    /**
     * Replaced by the downloaded comments and later by each upload response. onResume and
     * launchTrackedRouteActivity read it.
     */
    ArrayList<Comment> commentsList = new ArrayList<>();
    TrackedRouteCameraMover trackedRouteCameraMover;

    CircleImageView profileIv;
    TextView profileNameTv;
    View profileHeaderClick;
    ImageView profileArrow;

    /**
     * Drawable for the boat marker placed by chart selection and camera moves. It defaults to the
     * monohull icon in onCreate and is replaced when a boat type alias matches.
     */
    int boatIconRes;
    /**
     * Starts true to match the chart being visible at launch. Only the tablet toggle button flips
     * it.
     */
    boolean chartShowed = true;

    /**
     * Bottom sheet related
     */
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    View openGalleryClick;
    View openCameraClick;
    RemoveShareTask removeShareTask;
    ImageExifRotateProcessorAsync imageProcTask;
    UploadedFeedView uploadedFeedView;
    View analyticsRegattaHeader;

    /**
     * Debounce for opening new screens. A click sets canLaunchNewActivity to false and posts this
     * runnable 500 ms later to set it back, so a second tap within that half second is ignored.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            canLaunchNewActivity = true;
        }
    };

    boolean canLaunchNewActivity = true;

    /**
     * Opens or closes the media bottom sheet, but only once the social consent preference holds a
     * non-empty value. Without it a dialog appears first. Agreeing stores "1" and toggles the
     * sheet. Cancel leaves the sheet as it was and saves nothing, so the dialog appears again next
     * time.
     */
    public void toggleBottomSheet() {

        String agreedSocial = sp.loadPreferences("social_permission_agree");

        if (!agreedSocial.equals("")) {

            // Any state other than expanded, such as collapsed or dragging, leads to expanding.
            // Only an already expanded sheet is collapsed.
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        } else {
            // setCancelable(false) keeps the dialog open until one of its two buttons is pressed,
            // so consent is never skipped by tapping outside.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.take_media_social_warning_label))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            sp.savePreferences("social_permission_agree", "1");

                            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel_C), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics_new);
        // Must run before anything below, because the upload check, chart units, plate units and
        // profile name all dereference user.
        readUsers();

        // The intent must carry serializable "regatta" and "race" extras. Both are used without
        // null checks for the crash report, titles and map drawing.
        regatta = (Regatta) getIntent().getExtras().getSerializable("regatta");
        race = (Race) getIntent().getExtras().getSerializable("race");


        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // The callback is registered with empty bodies, so slide and state changes cause no side
        // effects here.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        openGalleryClick = findViewById(R.id.open_device_gallery_bottom_click);
        openGalleryClick.setOnClickListener(this);

        openCameraClick = findViewById(R.id.open_camera_bottom_click);
        openCameraClick.setOnClickListener(this);


        uploadLabelTv = findViewById(R.id.uploaded_label_tv);

        contentCont = findViewById(R.id.content_cont);
        sharedCrewCont = findViewById(R.id.shared_crew_cont);

        fullResultsClicker = findViewById(R.id.full_leaderboard_clicker);
        fullResultsClicker.setOnClickListener(this);

        uploadedFeedView = findViewById(R.id.uploaded_feed_view);

        uploadedFeedView.addListener(this);

        // Uploading is allowed only when the displayed user is the logged-in user, compared by
        // user id. Viewing someone else hides the upload label and disables the feed's upload
        // entry.
        if (!user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
            uploadLabelTv.setVisibility(View.GONE);
            uploadedFeedView.disableUpload();
        }

        profileHeaderClick = findViewById(R.id.profile_header_click);
        profileHeaderClick.setOnClickListener(this);

        profileArrow = findViewById(R.id.profile_arrow);

        // This check compares whole User objects with equals rather than ids. It hides the arrow
        // that suggests the header opens a profile.
        if (user.equals(DatabaseHelper.getInstance().readLoggedInUser())) {
            profileArrow.setVisibility(View.INVISIBLE);
        }

        analyticsRegattaHeader = findViewById(R.id.analytics_regatta_header);

        leaderboardRv = findViewById(R.id.leaderboard_rv);

        regattaNameTv = findViewById(R.id.analytcs_regatta_name_tv);
        raceNameTv = findViewById(R.id.analytics_race_tv);
        dateNameTv = findViewById(R.id.analytics_date_tv);
        leaderboardLabelTv = findViewById(R.id.leaderboard_label_tv);
        completedWaypointsLabelTv = findViewById(R.id.completed_waypoints_label_tv);

        boatIv = findViewById(R.id.analytics_boat_iv);
        boatTypeTv = findViewById(R.id.analytics_boat_type_tv);
        boatNameTv = findViewById(R.id.analytics_boat_name_tv);
        eventCircleIv = findViewById(R.id.event_circle_iv);

        /**
         * BEGIN: Chart data refresh
         */

        trackedRouteChartView = findViewById(R.id.tracked_route_chart_view);
        // The chart learns the unit before any data arrives, so the later fill calls format speeds
        // correctly.
        trackedRouteChartView.refreshUserSpeedIsInKnots(user.isSpeedInKnots());

        trackedRouteChartView.addListener(this);

        chartLoadingView = findViewById(R.id.chart_loading_view);

        profileIv = findViewById(R.id.profile_iv);
        profileNameTv = findViewById(R.id.profile_name_tv);

        profileNameTv.setText(user.getFullName());

        toolbar = findViewById(R.id.toolbar);

        completedWaypointsView = findViewById(R.id.completed_waypoints_view);
        completedWaypointsView.addListener(this);

        topSpeedPlate = ((DataPlateView) findViewById(R.id.max_speed_plate));
        topSpeedPlate.setOnClickListener(this);

        avgSpeedPlate = ((DataPlateView) findViewById(R.id.avg_speed_plate));
        avgSpeedPlate.setOnClickListener(this);

        distancePlate = ((DataPlateView) findViewById(R.id.distance_plate));
        distancePlate.setOnClickListener(this);

        finishedPlate = ((DataPlateView) findViewById(R.id.finished_at_plate));
        raceLengthPlate = ((DataPlateView) findViewById(R.id.race_time_plate));

        // Each plate gets a label and a unit string chosen from the displayed user's preferences.
        // refreshUnitViews repeats these three calls after a unit toggle.
        topSpeedPlate.init(getString(R.string.top_speed), getString(user.isSpeedInKnots() ? R.string.knots : R.string.km_per_h));
        avgSpeedPlate.init(getString(R.string.avg_speed), getString(user.isSpeedInKnots() ? R.string.knots : R.string.km_per_h));
        distancePlate.init(getString(R.string.distance), getString(user.isDistanceInKilometers() ? R.string.km : R.string.miles));
        finishedPlate.init(getString(R.string.finished_at), "");
        raceLengthPlate.init(getString(R.string.race_time), "");

        topSpeedPlate.setDotColor(R.color.green_light);
        avgSpeedPlate.setDotColor(R.color.blue_light);

        mapClicker = findViewById(R.id.map_clicker);
        mapClicker.setOnClickListener(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.event_analytics));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mapTrackedRouteView = findViewById(R.id.map_tracked_route_view);

        // On phones the side route view is removed entirely. Tablets keep it, hide its heat line
        // and recording label, and switch the chart to the dark theme.
        if (!isTablet()) {
            mapTrackedRouteView.setVisibility(View.GONE);
        } else {
            mapTrackedRouteView.hideHeatLineView();
            mapTrackedRouteView.hideCurrentLocRecTv();
            trackedRouteChartView.setColorThemeToDark();
        }


        // Logs a crash-report breadcrumb containing the regatta name and the combined regatta and
        // race names.
        CrashReportEvent el = new CrashReportEvent("Analytics - Regatta viewed.");
        el.put("Regatta", regatta.getName());
        el.put("Race", regatta.getName() + " - " + race.getName());
        el.logForSend();

        ImageFetcher.fetch(this, regatta.getLogoUrl(), eventCircleIv);

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // The getMapAsync request just above leads to onMapReady, which is where the analytics
        // download actually begins.
        ImageFetcher.loadProfilePic(this, user.getProfilePic(), profileIv);

        // Default marker icon, overwritten in handleGetAnalyticsNewData only when the analytics
        // carry boat data and a BoatType alias matches.
        boatIconRes = R.drawable.boattype_monohull;

        regattaNameTv.setText(regatta.getName());

        // Self-tracking regattas hide the race name line. Its text is still set below either way.
        if (regatta.isSelfTracking()) {
            raceNameTv.setVisibility(View.GONE);
        } else {
            raceNameTv.setVisibility(View.VISIBLE);
        }
        raceNameTv.setText(race.getName());
        dateNameTv.setText(race.getStartDate());

        // Only tablets look up the chart toggle. On phones showChartToggleBtn stays null, and the
        // onClick branch for it can never match a real view.
        if (isTablet()) {
            showChartToggleBtn = findViewById(R.id.show_chart_toggle_btn);
            showChartToggleBtn.setOnClickListener(this);
        }

        shareTrackBtn = findViewById(R.id.share_track_btn);
        shareTrackBtn.setOnClickListener(this);
    }

    /**
     * Orange tint marks the chart as shown. The blue tint in hideChartToggle marks it as hidden.
     */
    private void showChartToggle() {
        showChartToggleBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.orange));
    }

    private void hideChartToggle() {
        showChartToggleBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.blue_light));
    }

    /**
     * A "user" extra wins over the stored logged-in user. onCreateOptionsMenu calls this again,
     * which resets user from the same source.
     */
    private void readUsers() {
        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getExtras().getSerializable("user");
        } else {
            user = DatabaseHelper.getInstance().readLoggedInUser();
        }
    }

    /**
     * Strips buildings, indoor maps, traffic and the map toolbar. Phones also lose all gestures,
     * while tablets keep them so panning can drive TrackedRouteCameraMover.
     */
    @Override
    public void onMapReady(GoogleMap gm) {
        googleMap = gm;
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setTrafficEnabled(false);

        if (!isTablet()) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }

        // MapDrawer is initialised here, before any of its draw calls run in
        // handleGetAnalyticsNewData.
        MapDrawer.init();

        // Starting the download only here guarantees googleMap is assigned before the result
        // handler draws the race and track on it.
        startDownloadAnalytics();

        // Map type follows the logged-in viewer's setting, not the displayed user's.
        if (DatabaseHelper.getInstance().readLoggedInUser().getMapTypeIsSatellite()) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }


    /**
     * Shows the loading state and builds the task for this race and the displayed user's id. It
     * registers the task for callback clearing and runs it. The result arrives in
     * handleGetAnalyticsNewData.
     */
    private void startDownloadAnalytics() {
        showChartLoading();

        getAnalyticsNewTask = new GetAnalyticsNewTask(this, this, race, user.getUserId());
        addTaskForCallbackClearing(getAnalyticsNewTask);
        getAnalyticsNewTask.execute();
    }

    /**
     * Rebuilds the shared-with list from scratch. When viewing their own analytics, the viewer
     * gets a first row for themselves without a delete button, and every crew row can be deleted.
     * When viewing someone else's, only the row whose userId equals the viewer's id gets a delete
     * button. For example, if the viewer is one of three crew rows, only that row can be deleted,
     * and rows with a null userId never can.
     */
    private void refreshSharedCrew(List<Crew> crewList) {

        // Share button visibility is re-evaluated on every rebuild, including after share changes
        // returned from ShareTrackActivity or RemoveShareTask.
        showShareBtnIfNeeded();

        // Clearing first keeps repeated calls from stacking duplicate rows.
        sharedCrewCont.removeAllViews();

        boolean isOwnUser = user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId());

        if (isOwnUser) {
            MemberEmailView meView = new MemberEmailView(this, user, this);
            sharedCrewCont.addView(meView);
            meView.forceFetchUrl(meView.getMember().getProfilePic());
            meView.hideDeleteBtn();
            meView.hideSecondaryLabel();
            meView.fillWithMember(user);
        }

        for (Crew crew : crewList) {
            MemberEmailView meView = new MemberEmailView(this, crew, this);

            if (isOwnUser) {
                meView.showDeleteBtn();
            } else {
                if (crew.getUserId() != null) {
                    if (crew.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
                        meView.showDeleteBtn();
                    } else {
                        //This is some other user analytics
                        meView.hideDeleteBtn();
                    }
                } else {
                    meView.hideDeleteBtn();
                }
            }
            sharedCrewCont.addView(meView);
            meView.forceFetchUrl(meView.getMember().getProfilePic());
            meView.fillWithMember(crew);
            meView.hideSecondaryLabel();
        }
    }

    @Override
    public void handleGetAnalyticsNewData(
            String errorMessage, final Analytics analytics,
            final ArrayList<LocationWrapper> locationWrappersColorized,
            final LocationWrapper maxSpeedLw, RaceResult winnerResult, RaceResult myRaceResult,
            ArrayList<Comment> commentsList
    ) {
        // A null errorMessage means success. Any other value takes the error branch at the end,
        // which leaves the existing plates and map untouched.
        if (errorMessage == null) {

            this.commentsList = commentsList;

            boatNameTv.setText(analytics.getBoatName());
            boatTypeTv.setText(analytics.getBoatType());


            // Picks the header boat icon from the first BoatType whose alias equals the analytics'
            // boat type, logging every comparison. If none matches, boatIv keeps whatever image it
            // already had.
            for (BoatType boatType : BoatType.allTypesList) {
                if (boatType.getAlias().equals(analytics.getBoatType())) {
                    Log.i("boat_type_eq", boatType.getAlias() + "==" + analytics.getBoatType());
                    boatIv.setImageResource(boatType.getIcon());
                    break;
                } else {
                    Log.i("boat_type_eq", boatType.getAlias() + "!=" + analytics.getBoatType());
                }
            }

            // The analytics' sharing list goes through the same rebuild that ShareTrackActivity
            // results and member removals use.
            refreshSharedCrew(analytics.getSharedWithCrewsList());

            if (!isTablet()) {
                chartLoadingView.setTextColorToDefault();
            } else {
                chartLoadingView.setTextColorToWhite();
            }

            // Stored for later use by the unit toggles, chart and camera callbacks, and the
            // tracked route screen.
            this.analytics = analytics;
            this.locationWrappersColorized = locationWrappersColorized;
            this.maxSpeedLw = maxSpeedLw;

            this.completedWaypointList = analytics.getCompletedWaypointList();

            // When boat data is null, or no alias matches, boatIconRes keeps the monohull
            // default set in onCreate.
            if (analytics.getBoatData() != null) {
                for (BoatType boatType : BoatType.allTypesList) {
                    if (boatType.getAlias().equals(analytics.getBoatType())) {
                        boatIconRes = boatType.getIcon();
                        break;
                    }
                }
            }

            //BEGIN: TOP SPEED PLATE
            String topSpeedText = "";

            // String concatenation turns the getter's number into text. The same string feeds both
            // the plate and the chart legend below, so they always agree.
            if (this.maxSpeedLw != null) {
                if (user.isSpeedInKnots()) {
                    topSpeedText += maxSpeedLw.getSpeedInKnots();
                } else {
                    topSpeedText += maxSpeedLw.getSpeedInKmPerHour();
                }

                topSpeedPlate.setValue(topSpeedText);

            } else {
                topSpeedPlate.setValue("--");
            }
            //END: TOP SPEED PLATE


            avgSpeedPlate.setValue(analytics.getAvgSpeedFromKnots(user));
            distancePlate.setValue(analytics.getDistance(user));

            finishedPlate.setValue(analytics.getFinishedAt());
            raceLengthPlate.setValue(analytics.getRaceTime());

            // Chart filling order: track points first, then the legends, then waypoint passes and
            // the max speed point, all in the displayed user's units.
            trackedRouteChartView.fillTrackedLocations(locationWrappersColorized, user);

            // Refresh the top speed and avg speed label under the chart view
            trackedRouteChartView.fillAvgLegend(analytics.getAvgSpeedFromKnots(user), user.isSpeedInKnots());
            trackedRouteChartView.fillTopSpeedLegend(topSpeedText, user.isSpeedInKnots());

            trackedRouteChartView.fillPassesAndMaxSpeed(completedWaypointList, maxSpeedLw, user);

            // An empty track leaves the loading view in place as a message, with no spinner or
            // description. Any track hides the view completely.
            if (locationWrappersColorized.size() == 0) {
                chartLoadingView.hideLoading();
                chartLoadingView.hideDescText();
                chartLoadingView.setText(getString(R.string.there_is_no_tracked_data));
            } else {
                chartLoadingView.hide();
            }

            // The waypoints label and entries are added only when at least one waypoint was
            // passed. Otherwise the label keeps its layout visibility.
            if (completedWaypointList.size() > 0) {
                completedWaypointsLabelTv.setVisibility(View.VISIBLE);

                for (CompletedWaypoint cw : completedWaypointList) {
                    completedWaypointsView.addCompletedWaypoint(cw);
                }
            }

            // The leaderboard holds up to three rows in the order winner, displayed user, own
            // result. The first and third are optional. With both null the list is a single row
            // built from this user and the analytics.
            List<RaceResult> resultList = new ArrayList<>();

            if (winnerResult != null) {
                resultList.add(winnerResult);
            }

            resultList.add(new RaceResult(user, analytics));

            if (myRaceResult != null) {
                resultList.add(myRaceResult);
            }

            ResultsAdapter ra = new ResultsAdapter(this, resultList);

            // Taps on leaderboard rows are routed to onItemClicked.
            ItemClickSupport.addTo(leaderboardRv).setOnItemClickListener(this);

            leaderboardRv.setAdapter(ra);
            leaderboardRv.setLayoutManager(new LinearLayoutManager(this));

            // The race course is drawn immediately. Zooming, the track, the max speed marker and
            // the comment markers are drawn 300 ms later in the posted runnable.
            MapDrawer.drawRace(this, googleMap, race);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // zoomToRace reports whether any tracked location exists. When it returns
                    // false, an error dialog tells the user, but the remaining draw calls still
                    // run.
                    boolean hasLocation = MapDrawer.zoomToRace(googleMap, race, locationWrappersColorized);
                    if (!hasLocation) {
                        DialogHelper.showError(AnalyticsActivityNew.this, getString(R.string.you_dont_have_any_tracked_locations));
                    }
                    MapDrawer.drawAnalytics(AnalyticsActivityNew.this, googleMap, locationWrappersColorized);
                    MapDrawer.drawMaxSpeedMarker(AnalyticsActivityNew.this, googleMap, maxSpeedLw, user);

                    MapDrawer.drawAllComments(googleMap, AnalyticsActivityNew.this.commentsList, null);
                }
            }, 300);

            // Only tablets with a non-empty track create the camera mover. Its idle and moved
            // callbacks drive the crosshairs and the chart sync.
            if (isTablet()) {
                if (locationWrappersColorized.size() != 0) {
                    trackedRouteCameraMover = new TrackedRouteCameraMover(googleMap, this);
                    trackedRouteCameraMover.add();
                    mapTrackedRouteView.init(user, maxSpeedLw);
                }
            }

            // The feed section is hidden entirely when it is empty and the viewer is not the
            // displayed user, since that viewer cannot upload anything into it.
            uploadedFeedView.fill(this.commentsList);

            if (uploadedFeedView.getFeedCount() == 0 && !user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
                uploadedFeedView.setVisibility(View.GONE);
                uploadLabelTv.setVisibility(View.GONE);
                findViewById(R.id.photos_and_videos_label_tv).setVisibility(View.GONE);
            }

        } else {
            // The error branch always shows the loading view with a generic error text first. If
            // errorMessage equals the unknown-host resource string, it switches to the no-network
            // icon and text with no dialog. Any other message gets the generic icon plus a dialog
            // showing the message.
            chartLoadingView.show();
            chartLoadingView.hideLoading();
            chartLoadingView.setText(getString(R.string.error));
            chartLoadingView.setDescText(getString(R.string.api_error_general));

            if (errorMessage.equals(getString(R.string.exception_unknown_host_check_net))) {
                chartLoadingView.showNoNetIv();
                chartLoadingView.setText(getString(R.string.error));
                chartLoadingView.setDescText(getString(R.string.exception_unknown_host_check_net));
            } else {
                chartLoadingView.showGenericErrorIv();
                DialogHelper.showError(AnalyticsActivityNew.this, errorMessage);
            }
        }



    }

    /**
     * True when the displayed user owns the regatta, compared by user id.
     */
    private boolean userIsOwner() {
        return user.getUserId().equals(regatta.getOwnerUser().getUserId());
    }

    /**
     * True when the logged-in viewer is the displayed user, compared by user id.
     */
    private boolean isUserIsMe() {
        return DatabaseHelper.getInstance().readLoggedInUser().getUserId().equals(user.getUserId());
    }

    /**
     * Sharing a track is offered only to the owner of the analytics being viewed.
     */
    private void showShareBtnIfNeeded() {
        if (isUserIsMe()) {
            findViewById(R.id.share_btn_parent_cont).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.share_btn_parent_cont).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        readUsers();
        MenuInflater inflater = getMenuInflater();

        // The edit-tools menu, which contains rename, is inflated only when the viewer is the
        // displayed user and also owns the regatta. Everyone else gets the plain menu.
        if (isUserIsMe() && userIsOwner()) {
            inflater.inflate(R.menu.analytics_menu_with_edit_tools, menu);
        } else {
            inflater.inflate(R.menu.analytics_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Sharing takes a map snapshot asynchronously. It shares only if analytics have loaded,
        // regatta is set and a bitmap came back, so a tap before the download completes does
        // nothing.
        if (item.getItemId() == R.id.menu_item_share) {
            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    if (analytics != null && regatta != null && bitmap != null) {
                        RegattaShare.shareMapSnapshot(AnalyticsActivityNew.this, regatta, race, analytics, bitmap, DatabaseHelper.getInstance().readLoggedInUser());
                    }
                }
            };

            googleMap.snapshot(callback);

        } else if (item.getItemId() == R.id.menu_item_info) {
            Intent intent = new Intent(this, RegattaActivity.class);
            intent.putExtra("regatta", regatta);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_item_rename_regatta) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rename_regatta));
            builder.setMessage(getString(R.string.you_can_rename_your_regatta_here));
            LayoutInflater layoutInflater = this.getLayoutInflater();

            final View dialogView = layoutInflater.inflate(R.layout.dialog_edit_event, null);

            final EditText editText = dialogView.findViewById(R.id.event_rename_edit);
            // Sets a single capitalised line. setSingleLine also keeps Enter from inserting line
            // breaks.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setEms(10);
            editText.setMaxLines(1);
            editText.setLines(1);
            editText.setSingleLine();

            builder.setView(dialogView);

            builder.setPositiveButton(getString(R.string.ok_C), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = editText.getText().toString();
                    if (text.length() > 0) {
                        regattaNameTv.setText(getString(R.string.loading));

                        String regattaID = regatta.getId();
                        UpdateSelfTrackingTask updateSelfTrackingTask = new UpdateSelfTrackingTask(AnalyticsActivityNew.this, AnalyticsActivityNew.this, regattaID, text);
                        addTaskForCallbackClearing(updateSelfTrackingTask);
                        updateSelfTrackingTask.execute();
                    }
                }
            });

            builder.setNeutralButton(getString(R.string.cancel_C), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });



            builder.show();
        }

        // Returns true for every item, so the superclass handler is never consulted, including for
        // unrecognised ids.
        return true;
    }

    /**
     * A successful delete shows a toast and closes the screen. A failure keeps the screen open and
     * shows the message.
     */
    @Override
    public void handleSelfTrackingDeleted(String errorMessage) {
        if (errorMessage == null) {
            Toast.makeText(this, "Self tracking deleted.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            DialogHelper.showError(this, errorMessage);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by comparing the clicked view with each stored view. A view not
        // listed here does nothing.
        if (v.equals(mapClicker)) {
            launchTrackedRouteActivity();
        } else if (v.equals(profileHeaderClick)) {

            // The profile header is debounced like the map. Tapping your own profile still starts
            // the 500 ms lockout but opens nothing.
            if (canLaunchNewActivity) {
                canLaunchNewActivity = false;
                handler.postDelayed(runnable, 500);

                if (!this.user.equals(DatabaseHelper.getInstance().readLoggedInUser())) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("user", this.user);
                    startActivity(intent);
                }
            }

        } else if (v.equals(showChartToggleBtn)) {
            // Tablet only. Flips the chart visibility and the toggle tint together, so chartShowed
            // always matches what is on screen.
            chartShowed = !chartShowed;

            if (chartShowed) {

                showChartToggle();

                trackedRouteChartView.setVisibility(View.VISIBLE);
            } else {
                hideChartToggle();

                trackedRouteChartView.setVisibility(View.GONE);
            }

        } else if (v.equals(topSpeedPlate) || v.equals(avgSpeedPlate)) {
            // Units are a preference of the logged-in user. It is flipped, persisted and re-read,
            // and this.user becomes the logged-in user from here on.
            this.user = DatabaseHelper.getInstance().readLoggedInUser();
            user.setSpeedIsInKnots(!user.isSpeedInKnots());
            DatabaseHelper.getInstance().insertLoggedInUser(user);
            this.user = DatabaseHelper.getInstance().readLoggedInUser();
            refreshUnitViews();
        } else if (v.equals(distancePlate)) {
            // Same pattern as the speed toggle, but for the kilometres and miles distance unit.
            this.user = DatabaseHelper.getInstance().readLoggedInUser();
            user.setDistanceIsInKilometers(!user.isDistanceInKilometers());
            DatabaseHelper.getInstance().insertLoggedInUser(user);
            this.user = DatabaseHelper.getInstance().readLoggedInUser();
            refreshUnitViews();
        } else if (v.equals(shareTrackBtn)) {
            // The crew list returned by ShareTrackActivity is handled in onActivityResult under
            // SHARE_TRACK_RQ.
            Intent intent = new Intent(this, ShareTrackActivity.class);
            intent.putExtra("regatta", regatta);
            intent.putExtra("race", race);
            startActivityForResult(intent, SHARE_TRACK_RQ);
        } else if (v.equals(fullResultsClicker)) {
            startResultsActivity();
        } else if (v.equals(openGalleryClick)) {
            Log.i("GECI_", "gallery clicked");
            // The picker opens and the sheet toggles, which collapses it when it was expanded. The
            // picked item arrives in pickMediaLauncher's callback.
            pickMedia();
            toggleBottomSheet();
        } else if (v.equals(openCameraClick)) {
            startCameraAct();
        }
    }


    /**
     * Requests both images and videos from the system photo picker. The result is delivered to the
     * callback registered on pickMediaLauncher.
     */
    private void pickMedia() {
        Log.i("GECI_", "pickMedia()");

        pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                .build()
        );


    }

    /**
     * Registered as a field initializer, so registration happens during construction. The Activity
     * Result API requires this to happen before the activity reaches STARTED. A null URI means
     * nothing was picked and produces an error dialog.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            if (result != null) {
                Log.d("GECI_", "Selected URI: " + result);
                // Handle the returned media
                prepareMediaToUpload(result);
            } else {
                DialogHelper.showError(AnalyticsActivityNew.this, getString(R.string.no_media_selected));
            }
        }
    });

    /**
     * Resolves the picked URI to a file path through the MediaStore DATA column, then requires
     * that the file exists. Pictures go through EXIF rotation and return via
     * handleImageProcessingDone. Every other extension is uploaded as "video".
     */
    private void prepareMediaToUpload(Uri uri) {

        // Get the file path from the URI
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String mediaPath = cursor.getString(columnIndex);
        cursor.close();

        File file = new File(mediaPath);

        if (!file.exists()) {
            DialogHelper.showError(AnalyticsActivityNew.this, "File not exists:\n" + file.getPath());
            return;
        }

        // The orientation is read only for logging. A read failure is logged and does not stop the
        // upload.
        try {
            String before = ExifHelper.getOrientationString(file);
            Log.i("FILE_ORI_1", before);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FILE_ORI_1", e.getMessage());
        }

        // The loading state is shown before any branch starts, and each later callback resets it.
        uploadedFeedView.showLoadingState();

        if (FileUtilKW.isPictureExtension(mediaPath)) {
            imageProcTask = new ImageExifRotateProcessorAsync(this, file, this);
            imageProcTask.execute();
        } else {
            startUploadMediaFile(file, "video");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled gallery, share or camera screen
        // changes nothing here.
        if (resultCode == RESULT_OK) {

            if (requestCode == FEED_ITEM_DELETED_RQ) {
                // The gallery returns the feed after deletions, and the feed view is refilled from
                // that list.
                ArrayList<Comment> listAfterDeletion = (ArrayList<Comment>) data.getSerializableExtra("list_after_deletion");
                uploadedFeedView.fill(listAfterDeletion);
            } else if (requestCode == SHARE_TRACK_RQ) {
                ArrayList<Crew> crewList = (ArrayList<Crew>) data.getSerializableExtra("crew_list");
                refreshSharedCrew(crewList);
            } else if (requestCode == CAMERA_OPENED_RC) {
                uploadedFeedView.showLoadingState();
                // The camera screen must return a serializable "file" and a "media_type" string. A
                // null file is caught by the first guard in startUploadMediaFile.
                File file = (File) data.getSerializableExtra("file");
                String mediaType = data.getStringExtra("media_type");
                startUploadMediaFile(file, mediaType);
            }
        }
    }

    /**
     * The camera is started for a result, and the sheet is toggled so it collapses behind the
     * camera screen.
     */
    private void startCameraAct() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, CAMERA_OPENED_RC);
        toggleBottomSheet();
    }

    /**
     * Re-initialises the three plates with the new unit labels and recomputes their values from
     * the stored analytics and max speed point. The chart is not touched here.
     */
    private void refreshUnitViews() {

        topSpeedPlate.init(getString(R.string.top_speed), getString(user.isSpeedInKnots() ? R.string.knots : R.string.km_per_h));
        avgSpeedPlate.init(getString(R.string.avg_speed), getString(user.isSpeedInKnots() ? R.string.knots : R.string.km_per_h));
        distancePlate.init(getString(R.string.distance), getString(user.isDistanceInKilometers() ? R.string.km : R.string.miles));
        // Before the analytics have loaded there are no values yet; handleGetAnalyticsNewData sets
        // them in the chosen units.
        if (analytics != null) {
            avgSpeedPlate.setValue(analytics.getAvgSpeedFromKnots(user));
            distancePlate.setValue(analytics.getDistance(user));
        }

        if (maxSpeedLw != null) {
            String value = "";
            if (user.isSpeedInKnots()) {
                value += maxSpeedLw.getSpeedInKnots();
            } else {
                value += maxSpeedLw.getSpeedInKmPerHour();
            }

            topSpeedPlate.setValue(value);
        } else {
            topSpeedPlate.setValue("--");
        }

    }

    /**
     * Tablet only. The entry's data must be a LocationWrapper set by the chart. A selected point
     * updates the side route view and moves the boat marker to that spot on the map.
     */
    @Override
    public void handleValueSelected(Entry e, Highlight h) {
        if (isTablet()) {
            LocationWrapper lw = (LocationWrapper) e.getData();

            if (lw != null) {
                mapTrackedRouteView.refresh(lw);
                MapDrawer.drawBoatToLocation(googleMap, lw, boatIconRes);
            }
        }
    }

    /**
     * The crosshairs show only while the camera is moving over the route.
     */
    @Override
    public void handleCameraTrackedRoute_Idle() {
        mapTrackedRouteView.showCrosshairs(false);
    }

    /**
     * Finds the tracked point closest to the camera's centre and syncs the route view, boat marker
     * and chart highlight to it. Together with handleValueSelected, this links the map and the
     * chart in both directions.
     */
    @Override
    public void handleCameraTrackedRoute_Moved() {
        mapTrackedRouteView.showCrosshairs(true);

        LatLng latLng = googleMap.getCameraPosition().target;

        LocationWrapper lw = LocationMethodsHelper.getClosestToPoint(locationWrappersColorized, latLng);
        if (lw != null) {
            mapTrackedRouteView.refresh(lw);
            MapDrawer.drawBoatToLocation(googleMap, lw, boatIconRes);
            trackedRouteChartView.inputLocationInteraction(lw);
        }
    }


    /**
     * Comment markers are redrawn each time the screen resumes, once both the map and a comment
     * list exist.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (googleMap != null && commentsList != null) {
            MapDrawer.drawAllComments(googleMap, commentsList, null);
        }
    }

    /**
     * Opens the full results for this race and regatta.
     */
    public void startResultsActivity() {
        Intent intent = new Intent(this, RaceResultsActivity.class);
        intent.putExtra("race", race);
        intent.putExtra("regatta", regatta);
        startActivity(intent);
    }

    /**
     * Treats a smallest width of 600 dp or more as a tablet. For example, 411 dp gives false and
     * 800 dp gives true.
     */
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Resets the loading view to its spinner state, picks a text colour for the phone or tablet
     * background, and hides any earlier error icon.
     */
    private void showChartLoading() {
        chartLoadingView.show();
        chartLoadingView.setText(getString(R.string.loading));
        chartLoadingView.setDescText(getString(R.string.fetching_data));
        if (!isTablet()) {
            chartLoadingView.setTextColorToDefault();
        } else {
            chartLoadingView.setTextColorToWhite();
        }

        chartLoadingView.showDescText();
        chartLoadingView.showLoading();
        chartLoadingView.hideErrorIv();
    }

    /**
     * Varargs let the map click pass no waypoint and the waypoint list pass one. The screen opens
     * only outside the debounce window and once analytics, track points and the max speed point
     * are all present. Otherwise it returns silently.
     */
    private void launchTrackedRouteActivity(CompletedWaypoint... completedWaypoints) {

        if (!canLaunchNewActivity) {
            return;
        }
        if (this.analytics == null) {
            return;
        }
        if (locationWrappersColorized == null) {
            return;
        }
        if (maxSpeedLw == null) {
            return;
        }
        canLaunchNewActivity = false;
        handler.postDelayed(runnable, 500);
        Intent intent = new Intent(this, TrackedRouteActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("race", race);
        intent.putExtra("regatta", regatta);
        intent.putExtra("analytics", analytics);
        intent.putExtra("comments", commentsList);

        for (Comment c : commentsList) {
            Log.i("Zsotem", "EZ MEGY AT: " + c.toLilString());
        }

        // The track list travels through a static field on TrackedRouteActivity rather than as an
        // intent extra. The field must be set before startActivity.
        TrackedRouteActivity.locationWrappersColorized = locationWrappersColorized;

        intent.putExtra("location_wrapper_max_speed", maxSpeedLw);
        intent.putExtra("waypoint_passes", completedWaypointList);

        // A zoom target is added only when exactly one waypoint is given. The map click passes
        // none, so the route screen opens without one.
        if (completedWaypoints != null && completedWaypoints.length == 1) {
            intent.putExtra("completed_waypoint_zoom", completedWaypoints[0]);
        }
        startActivity(intent);
    }

    @Override
    public void handleWaypointListItemClicked(CompletedWaypoint completedWaypoint) {
        launchTrackedRouteActivity(completedWaypoint);
    }

    /**
     * Validates in order: file not null, path not null, regatta not null, last location known.
     * Each failure returns the feed to its ready state and shows a specific error. mediaType must
     * be non-null because equals is called on it. Videos are compressed first, while other types
     * upload directly. Both upload paths ask for image and video items in the response, which
     * arrives in handleFeedUploaded.
     */
    private void startUploadMediaFile(File file, String mediaType) {
        // Read once up front, then captured by the compressor's callback, so the upload uses the
        // location from the moment the upload started.
        Location lastLocation = getLastLocation();

        if (file == null) {
            uploadedFeedView.showReadyToTakePhotoState();
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\nKW_ERROR: File param is null");
            return;
        } else if (file.getPath() == null) {
            uploadedFeedView.showReadyToTakePhotoState();
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\nKW_ERROR: File PATH is null");
            return;
        } else if (regatta == null) {
            uploadedFeedView.showReadyToTakePhotoState();
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\nRegatta instance missing from app.");
            return;
        } else if (lastLocation == null) {
            uploadedFeedView.showReadyToTakePhotoState();
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\n" + getString(R.string.location_not_found));
            return;
        } else if (mediaType.equals("video")) {
            new VideoCompressorTask(this, file, mediaType) {
                @Override
                protected void onPostExecute(File compressedVideoFile) {
                    super.onPostExecute(compressedVideoFile);
                    // A null result from compression stops the upload and returns the feed to its
                    // ready state.
                    if (compressedVideoFile != null) {
                        UploadFeedTask asyncUploadTask = new UploadFeedTask(AnalyticsActivityNew.this, AnalyticsActivityNew.this, compressedVideoFile, mediaType, regatta, lastLocation);
                        asyncUploadTask.addFilterMediaTypesInResponse("image");
                        asyncUploadTask.addFilterMediaTypesInResponse("video");
                        addTaskForCallbackClearing(asyncUploadTask);
                        asyncUploadTask.execute();
                        uploadedFeedView.showLoadingState();
                    } else {
                        uploadedFeedView.showReadyToTakePhotoState();
                        DialogHelper.showError(AnalyticsActivityNew.this, getString(R.string.there_was_an_error) + "\nLocation not found!");
                    }
                }
            }.execute();

        } else {

            UploadFeedTask asyncUploadTask = new UploadFeedTask(this, this, file, mediaType, regatta, lastLocation);
            asyncUploadTask.addFilterMediaTypesInResponse("image");
            asyncUploadTask.addFilterMediaTypesInResponse("video");
            addTaskForCallbackClearing(asyncUploadTask);
            asyncUploadTask.execute();
            uploadedFeedView.showLoadingState();
        }
    }

    /**
     * The feed's add button goes through the same consent check as the other sheet toggles.
     */
    @Override
    public void handleAddFeedClicked() {
        toggleBottomSheet();
    }

    @Override
    public <T extends GalleryItem> void handleGalleryClicked(ArrayList<T> galleryList) {
        // The gallery is opened for a result so that deletions made there come back through
        // FEED_ITEM_DELETED_RQ.
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("gallery_list", galleryList);
        intent.putExtra("title", getString(R.string.uploaded_media));
        intent.putExtra("user", user);
        startActivityForResult(intent, FEED_ITEM_DELETED_RQ);
    }

    @Override
    public void handleFeedUploaded(String errorMessage, ArrayList<Comment> commentList) {
        // The feed is reset and refilled from the response even when errorMessage is set, and
        // commentsList takes that same list.
        uploadedFeedView.showReadyToTakePhotoState();

        this.commentsList = commentList;
        uploadedFeedView.fill(commentList);
        if (errorMessage == null) {
            Toast toast = Toast.makeText(this, getString(R.string.media_uploaded_to_regatta_feed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            DialogHelper.showError(this, errorMessage);
        }
    }

    @Override
    public void handleMemberDeletedFromMemberEmailView(final MemberEmailView view) {
        // Asks for confirmation, then sends a RemoveShareTask holding just the email of the row's
        // member. The outcome arrives in handleRemoveShare.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_to_remove_this_member_from_sharing))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> members = new ArrayList<>();
                        members.add(view.getMember().getEmail());

                        removeShareTask = new RemoveShareTask(AnalyticsActivityNew.this, AnalyticsActivityNew.this, regatta, members);
                        addTaskForCallbackClearing(removeShareTask);
                        removeShareTask.execute();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_C), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialogBuilder.show();

    }

    @Override
    public void handleRemoveShare(String errorMessage, List<Crew> crewList) {
        // On success the sharing list is rebuilt. A viewer who is not the displayed user could
        // only have removed their own row, so the screen then returns RESULT_OK and closes.
        if (errorMessage == null) {
            refreshSharedCrew(crewList);

            if (!user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else {
            DialogHelper.showError(AnalyticsActivityNew.this, errorMessage);
        }
    }

    /**
     * Another user's private profile only produces an info dialog. Otherwise a new instance of
     * this screen opens for that user, with the same regatta and race.
     */
    public void handleLeaderboardUserClicked(User user) {
        if (user.isPrivateProfile() && !user.getUserId().equals(DatabaseHelper.getInstance().readLoggedInUser().getUserId())) {
            DialogHelper.showInfo(this, getString(R.string.that_profile_is_private));
        } else {
            Intent intent = new Intent(this, AnalyticsActivityNew.class);
            intent.putExtra("user", user);
            intent.putExtra("regatta", regatta);
            intent.putExtra("race", race);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

        if (recyclerView.getAdapter() instanceof ResultsAdapter) {
            ResultsAdapter ra = ((ResultsAdapter) recyclerView.getAdapter());

            // Leaderboard taps do anything only when the adapter reports that the racer
            // participated in this race.
            if(ra.isUserIsParticipatedInThisRace()){
                User user = ra.getItem(position).getRacerUser();
                handleLeaderboardUserClicked(user);
            }
        }
    }

    @Override
    public void handleSelfTrackingUpdated(String errorMessage, Regatta regatta) {
        // Success replaces the stored regatta with the renamed one. Failure puts the old name back
        // in place of the loading text.
        if (errorMessage == null) {
            this.regatta = regatta;
            regattaNameTv.setText(regatta.getName());
        } else {
            DialogHelper.showInfo(AnalyticsActivityNew.this, errorMessage);
            regattaNameTv.setText(this.regatta.getName());
        }
    }

    @Override
    public void handleImageProcessingDone(String errorMessage, File file) {
        // Resets the feed state, then uploads the processed file. The type is re-derived from the
        // processed file's name, so a renamed output is still classified correctly.
        uploadedFeedView.showReadyToTakePhotoState();
        if (errorMessage == null){
            startUploadMediaFile(file, FileUtilKW.isPictureExtension(file.getName()) ? "image" : "video");
        } else {
            DialogHelper.showError(AnalyticsActivityNew.this, errorMessage);
        }
    }
}
