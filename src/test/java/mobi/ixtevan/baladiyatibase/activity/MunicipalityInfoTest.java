/*
 * Drives three municipality information screens with StandInApp as the application: the emergency
 * numbers (section 109), the in-municipality categories (108) and the about page (107). Each test
 * opens a screen through Sections.open, reads its views, clicks freshly built rows and checks the
 * Intent that StandInApp.nextStarted hands back. Steps that reach the network are followed by
 * StandInApp.settle before anything is asserted. Stopping StandInApp.server makes later loads
 * fail, which is how the cached and failed-refresh paths are reached.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.TabFragmentAdapter;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MunicipalityInfoTest {

    /**
     * Builds row 0 fresh from the adapter, with no view to reuse, and returns its number text. It
     * reads what getView binds, not whatever happens to be laid out.
     */
    private static String firstNumber(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_emerg_num_number)).getText().toString();
    }

    @Test
    public void emergencyNumbersListDepartmentsAndDial() {
        EmergencyNumbersActivity screen = Sections.open(109);
        ListView list = screen.findViewById(R.id.activity_emeg_numb_listview);
        assertTrue(list.getAdapter().getCount() >= 2);
        assertEquals("+9619222335", firstNumber(list));
        // The click goes to a newly built row, not one on screen, so the listener must be attached
        // in getView itself. ACTION_DIAL only opens the dialer and needs no call permission.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon1).performClick();
        Intent dial = StandInApp.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+9619222335", dial.getDataString());
    }

    @Test
    public void emergencyNumbersShownFromCacheWhenServerUnreachable() {
        // The first visit loads from the server and is finished. The second, with the server
        // stopped, can only show what that visit left behind.
        Sections.open(109).finish();
        StandInApp.server.stop();
        EmergencyNumbersActivity offline = Sections.open(109);
        ListView list = offline.findViewById(R.id.activity_emeg_numb_listview);
        assertTrue(list.getAdapter().getCount() >= 2);
        assertEquals("+9619222335", firstNumber(list));
    }

    @Test
    public void inMunicipalityTabPerCategoryAndPullToRefresh() throws Exception {
        InMunicipalityActivity screen = Sections.open(108);
        ViewPager pager = screen.findViewById(R.id.activiy_in_municipality_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        SmartTabLayout tabs = screen.findViewById(R.id.activiy_in_municipality_sections_tabs);
        assertEquals("مطاعم", ((TextView) tabs.getTabAt(2)).getText().toString());
        // With three tabs, current item 2 is the last index.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView items = ((TabFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.news_list);
        assertTrue(items.getAdapter().getItemCount() >= 3);

        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipeContainer);
        // mListener is the private field where SwipeRefreshLayout keeps its OnRefreshListener.
        // Calling it directly plays the part of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on by hand, so the later isRefreshing check shows that the screen clears the
        // spinner after the reload.
        refresh.setRefreshing(true);
        Object before = pager.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        StandInApp.settle();
        // A reload builds a new pager adapter rather than refilling the old one, and the new one
        // has the same three categories.
        assertNotSame(before, pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(refresh.isRefreshing());

        // A second screen built from the same intent. It is set up and settled so its first load
        // is done before the server goes down.
        ActivityController<InMunicipalityActivity> closed = Robolectric.buildActivity(InMunicipalityActivity.class, screen.getIntent()).setup();
        StandInApp.settle();
        StandInApp.server.stop(); // pulled to refresh and closed, and then the refresh fails
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(closed.get().findViewById(R.id.swipeContainer))).onRefresh();
        closed.destroy();
        // The failed request completes after destroy. No assertion follows, so the test only
        // requires that this late failure throws nothing.
        StandInApp.settle();
    }

    @Test
    public void aboutShowsTextAndImagesAndOpensViewer() {
        AboutMunicipality screen = Sections.open(107);
        assertEquals("عن زوق مصبح", ((TextView) screen.findViewById(R.id.about_municipality_act_titletxt)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.about_municipality_act_articletxt)).getText().toString().startsWith("زوق مصبح بلدة"));
        GridView grid = screen.findViewById(R.id.activty_about_mun_gridview);
        // Four images; the one at index 2 is clicked.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.about_municipality_adapter_image).performClick();
        Intent viewer = StandInApp.nextStarted();
        assertEquals(BannerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the clicked index and the whole list of four images, not just the picked
        // one.
        assertEquals(2, viewer.getIntExtra("position", -1));
        assertEquals(4, ((List<?>) viewer.getSerializableExtra("images")).size());
    }
}
