/*
 * Robolectric tests of the widgets the screens build on: BottomTabBar's tab clicks, selection and
 * unread badge, DialogContainerUtils' confirm dialogs and their listener, and
 * PullToRefreshListView's pull-up paging by mode. The views are made against a plain Activity, and
 * dialog clicks are followed by idling the main looper so that the listener has run before the
 * answers are read.
 */
package com.seldelio.forum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldelio.forum.ForumTestCase.drag;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldelio.forum.R;
import com.seldelio.forum.view.library.PullToRefreshBase;
import com.seldelio.forum.view.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules MainActivity, the confirm dialogs and the list screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit creates an instance per test, so each test gets its own set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bottomTabBarReportsTheAddTabWithoutSelectingItAndHidesAZeroBadge() {
        BottomTabBar bar = new BottomTabBar(activity);
        final List<Integer> clicks = new ArrayList<>();
        bar.setOnItemClickListener(new BottomTabBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }
        });

        bar.findViewById(R.id.tab_message).performClick();
        bar.findViewById(R.id.tab_add).performClick();

        // Positions arrive in click order: the message tab reports 3 and the add tab 2.
        assertEquals(Arrays.asList(3, 2), clicks);
        assertTrue(bar.findViewById(R.id.tab_message).isSelected());
        // The add tab is reported but takes no selection, so the message tab keeps it and home
        // loses it.
        assertFalse(bar.findViewById(R.id.tab_add).isSelected());
        assertFalse(bar.findViewById(R.id.tab_home).isSelected());

        View badge = bar.findViewById(R.id.tab_unread_num);
        bar.setUnreadMsg(5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A count of 0 hides the badge rather than showing a zero.
        bar.setUnreadMsg(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void confirmDialogReportsWhichButtonClosedIt() {
        final List<Boolean> answers = new ArrayList<>();
        DialogContainerUtils.AlertDialogDismissListener listener = new DialogContainerUtils.AlertDialogDismissListener() {
            @Override
            public void dismiss(boolean isConfirm) {
                answers.add(isConfirm);
            }
        };

        // The three calls are a two-button dialog with title and text, one with a title only, and
        // a single-button dialog.
        DialogContainerUtils.createDialog(activity, "是否升级", "说明", listener);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        DialogContainerUtils.createDialog(activity, "是否退出编辑", listener);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        DialogContainerUtils.createSingleDialog(activity, "强制升级", "说明", listener);
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        // The single-button dialog cannot be cancelled, so its positive button is the only way
        // out.
        assertFalse(shadowOf(single).isCancelable());
        clickButton(DialogInterface.BUTTON_POSITIVE);

        // One answer per dialog in order: the positive button gives true, the negative false.
        assertEquals(Arrays.asList(true, false, true), answers);
    }

    @Test
    public void pullingUpAtTheEndPagesOnlyWhenTheModeAllowsIt() {
        PullToRefreshListView list = inflateList();
        // Index 0 counts pull-downs and index 1 pull-ups.
        final int[] pulls = new int[2];
        listen(list, pulls);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480 by 800 measure and layout gives the list the size the drags below act on.
        list.layout(0, 0, 480, 800);

        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(list, 600, 100);
        // The upward drag from 600 to 100 must not page while only pulling from the start is
        // allowed.
        assertEquals(0, pulls[1]);

        list.setMode(PullToRefreshBase.Mode.BOTH);
        drag(list, 600, 100);
        // In BOTH mode the same drag pages exactly once and never counts as a pull-down.
        assertEquals(1, pulls[1]);
        assertEquals(0, pulls[0]);
        // PostsDetailsActivity reads one header as "no header of the app's own".
        assertEquals(1, list.getRefreshableView().getHeaderViewsCount());
    }

    private PullToRefreshListView inflateList() {
        // The layout's root is the PullToRefreshListView itself, inflated without a parent.
        return (PullToRefreshListView) LayoutInflater.from(activity).inflate(R.layout.common_page_recycler_view, null);
    }

    private static void listen(PullToRefreshListView list, final int[] pulls) {
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[1]++;
            }
        });
    }

    private static void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Dialog dismissal callbacks are posted to the main thread, so the looper is idled before
        // the caller reads the answers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
