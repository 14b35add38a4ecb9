/*
 * Shows the host map activity's markers as a scrolling list, with a tip for when there are none,
 * and lets the user switch the list between name and distance ordering from the options menu. The
 * host, cast on attach, owns the list view, markers, location tracker, sorter, preferences and
 * tracker; the fragment places its list view into the host and hooks up a ScrollHideListener that
 * slides the host's switcher layout away while scrolling down. A sort choice is saved under
 * "maplist_sort_type" (1 for name, 0 for distance) and reported to analytics. The matching host
 * adapter is then refilled with markers sorted by the host's list sorter.
 */
package com.beldario.appid1585.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1585.R;
import com.beldario.appid1585.helper.ColorsManager;
import com.beldario.appid1585.map_module.easymap.EasyMapActivity;
import com.beldario.appid1585.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1585.map_module.route.FavoriteRouteAdapter;
import com.beldario.appid1585.map_module.route.RouteMapActivity;

import java.lang.reflect.Field;
import java.util.Locale;

@TargetApi(11)
public class MapListFragment extends Fragment {

    /**
     * Set in onAttach; the activity must be a SuperMapActivity or the cast throws.
     */
    SuperMapActivity host;
    View rootView;
    TextView noMarkersTip;
    private ScrollHideListener scrollListener;
    final String tag = "MapListViewFragment";

    /**
     * Pushes re-sorted markers into whichever adapter the host type carries, skipping a null
     * adapter, then asks the host to reload its items. The checks are separate ifs, so a host that
     * is an instance of more than one of these classes has each matching adapter refreshed.
     */
    private void refreshMarkers() {
        if (host instanceof AttractionsRouteMapActivity) {
            FavoriteRouteAdapter adapter = ((AttractionsRouteMapActivity) host).adapter;
            if (adapter != null)
                adapter.setMarkers(host.listSorter.sortMarkers(host.locationTracker.getLocation(), host.mapItems));
        }
        if (host instanceof MapActivity) {
            MapListAdapter adapter = ((MapActivity) host).adapter;
            if (adapter != null)
                adapter.setMarkers(host.listSorter.sortMarkers(host.locationTracker.getLocation(), host.mapItems));
        }
        if (host instanceof EasyMapActivity) {
            MapListAdapter adapter = ((EasyMapActivity) host).listAdapter;
            if (adapter != null)
                adapter.setMarkers(host.listSorter.sortMarkers(host.locationTracker.getLocation(), host.mapItems));
        }

        host.getMapItems();
    }

    public void hideTip() {
        if (noMarkersTip != null)
            noMarkersTip.setVisibility(View.GONE);
    }

    /**
     * Needs rootView and noMarkersTip, so it only works after onCreateView. With markers present
     * the tip layout is hidden; otherwise it is shown, and a route map host also gets a colored
     * add button that opens its source dialog.
     */
    public void updateTip() {
        LinearLayout tipLayout = (LinearLayout) rootView.findViewById(R.id.map_listview_tip_layout);
        Button addButton = (Button) rootView.findViewById(R.id.map_listview_add_button);
        if (host.mapItems != null && host.mapItems.size() > 0) {
            tipLayout.setVisibility(View.GONE);
            return;
        }
        tipLayout.setVisibility(View.VISIBLE);
        // Hosts that are not route maps get the plain tip, with no add button and no text change.
        if (!(host instanceof RouteMapActivity))
            return;
        ColorsManager colorsManager = new ColorsManager(host);
        addButton.setBackgroundColor(colorsManager.getTitleColor());
        addButton.setVisibility(View.VISIBLE);
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View view) {
                ((RouteMapActivity) host).showSourceDialog();
            }
        };
        addButton.setOnClickListener(clickListener);

        // For any language other than Russian the tip keeps its existing text.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ru")) {
            noMarkersTip
                    .setText("Здесь Вы можете добавлять точки к Вашему маршруту и выставлять порядок их обхода. "
                            + "Точки могут быть добавлены из каталога достопримечательностей или из Избранного. "
                            + "Если Вы хотите добавить свою точку (например по координатам), сначала добавьте ее в Избранное. "
                            + "Чтобы удалить добавленную точку, выполните длительное нажатие.");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (SuperMapActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // Lets onOptionsItemSelected receive the sort menu actions.
        setHasOptionsMenu(true);

        // A view kept from an earlier creation is detached from its old parent before a new one is
        // inflated to replace it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        rootView = inflater.inflate(R.layout.map_listview, container, false);
        noMarkersTip = (TextView) rootView.findViewById(R.id.map_listView_no_user_markers_tip);
        // The list view is held by the host, so each newly created view replaces the host's
        // reference and gets a new scroll listener bound to the host's switcher layout.
        host.listView = (ListView) rootView.findViewById(R.id.map_listView);
        scrollListener = new ScrollHideListener(host.switcherLayout);
        host.listView.setOnScrollListener(scrollListener);

        // Runs the host's location handling with the current location before the tip is updated
        // from host.mapItems.
        host.handleLocation(host.locationTracker.getLocation(), null, null);
        updateTip();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the support library's private child fragment manager field
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField(
                    "mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing field or denied access is rethrown as an unchecked exception, so onDetach
            // fails rather than carrying on.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two sort actions consume the event; any other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.map_favorite_list_action_bar_sort_by_name:
            // The preference is saved before refreshMarkers so that the refresh can read the new
            // mode.
            host.myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
            host.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map list", "sort", "sort by name", null).build());
            refreshMarkers();
            break;

        case R.id.map_favorite_list_action_bar_sort_by_distance:
            host.myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);
            host.easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("map list", "sort", "sort by distance", null).build());
            refreshMarkers();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns the switcher layout to zero margins so that a layout slid away by scrolling is
        // not left off screen when the fragment pauses.
        scrollListener.resetMargins();
    }
}
