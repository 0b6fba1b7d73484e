/*
 * Robolectric tests that drive the two beauty-contest round screens, their player pages and the
 * name search against a stub news server that each test starts afresh and stops afterwards. Grid
 * cells are read through a helper that waits for an expected contestant count, and
 * setRefreshing(false) on the pull-to-refresh grid stands in for a pull that loads the next page.
 * Each check looks both at the text on screen and at the vote counts held in server.vote.items.
 * Round one loads three contestants per page and round two thirty, which is why the awaited counts
 * grow as they do.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.entity.beaucont.Data;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.NewsServer;
import stubserver.Vote;

@RunWith(RobolectricTestRunner.class)
public class BeautyContestRoundsTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        // isVote is static and outlives the activity instance, so both flags are cleared here to
        // keep a vote made in one test from reaching the next test's round screen.
        BeautyContestRoundOneActivity2.isVote = false;
        BeautyContestRoundTwoActivity.isVote = false;
    }

    private static GridView grid(Activity round, int id, int count) {
        // Unwraps the inner GridView and blocks until its adapter holds exactly count items and at
        // least one cell is laid out; the child check matters because callers read getChildAt(0)
        // straight away, and an adapter can be filled before any cell exists.
        GridView grid = ((PullToRefreshGridView) round.findViewById(id)).getRefreshableView();
        TestSupport.waitUntil(count + " contestants", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
                && grid.getChildCount() > 0);
        return grid;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Taps the first contestant's picture and shows the page that opens. */
    private static <T extends Activity> T openFirst(Activity round, GridView grid, Class<T> page) {
        // The click only records an Intent on the round's shadow; the page itself is built by
        // launching that recorded intent as the given class.
        grid.getChildAt(0).findViewById(R.id.rl_img_detail).performClick();
        return TestSupport.launch(page, shadowOf(round).getNextStartedActivity());
    }

    @Test
    public void roundOnePagesAndTakesOneVotePerContestant() {
        BeautyContestRoundOneActivity2 round = TestSupport.launch(BeautyContestRoundOneActivity2.class, new Intent());
        GridView grid = grid(round, R.id.pull_refresh_grid, 3);
        // The first page holds three cells, and the first shows contestant 101 with its stub count
        // of 12.
        assertEquals("林小雨", text(grid.getChildAt(0), R.id.tv_contactname));
        assertEquals("12", text(grid.getChildAt(0), R.id.tv_votenum));

        // Each setRefreshing(false) acts as a pull for the next page: 3, then 6, then 7, because
        // round one has seven contestants and its third page holds only one.
        round.refreshGrid.setRefreshing(false);
        grid(round, R.id.pull_refresh_grid, 6);
        round.refreshGrid.setRefreshing(false);
        grid(round, R.id.pull_refresh_grid, 7);

        // Voting from the first cell raises 101 on the server from 12 to 13 and updates the cell,
        // and the grid keeps all seven loaded contestants instead of dropping back to page one.
        grid.getChildAt(0).findViewById(R.id.rl_vote_voteme).performClick();
        TestSupport.waitForToast("投票成功");
        assertEquals(13, server.vote.items.get(101).votenum);
        TestSupport.waitUntil("the new count", () -> "13".equals(text(grid.getChildAt(0), R.id.tv_votenum)));
        assertEquals(7, grid.getAdapter().getCount());

        // A second vote for the same contestant is refused with the only-once toast, and the
        // server count stays 13.
        grid.getChildAt(0).findViewById(R.id.rl_vote_voteme).performClick();
        TestSupport.waitForToast("投票失败,只能投一次哦");
        assertEquals(13, server.vote.items.get(101).votenum);
    }

    /** Binds the grid's first cell again for another contestant, as the grid does with a cell scrolled out of view. */
    private static View reuse(GridView grid, int position) {
        // Passing the first child as convertView makes the adapter bind into a view that still
        // holds position 0's state, so any field the adapter fails to reset shows up as a
        // leftover.
        return grid.getAdapter().getView(position, grid.getChildAt(0), grid);
    }

    private static boolean lit(View cell) {
        // A BitmapDrawable background on the vote icon is how these tests read the already-voted
        // marker; any other background counts as not lit.
        return ((ImageView) cell.findViewById(R.id.iv_vote_me)).getBackground() instanceof BitmapDrawable;
    }

    @Test
    public void reusedCellsShowAndVoteForTheirOwnContestant() {
        // 101 and 201 carry this reader's vote; 104 and 202 (103's pictures) have no picture
        server.vote.voted.add("0/101");
        server.vote.voted.add("0/201");
        server.vote.items.get(104).pics.clear();
        server.vote.items.get(103).pics.clear();
        BeautyContestRoundOneActivity2 one = TestSupport.launch(BeautyContestRoundOneActivity2.class, new Intent());
        GridView grid = grid(one, R.id.pull_refresh_grid, 3);
        one.refreshGrid.setRefreshing(false);
        grid(one, R.id.pull_refresh_grid, 6);
        // Position 0 is contestant 101, which carries a vote, so it is lit; rebinding that same
        // cell for position 1 must clear the marker.
        assertTrue(lit(grid.getChildAt(0)));
        assertTrue(!lit(reuse(grid, 1)));
        // Position 3 is contestant 104, whose pictures were cleared; rebound into the first cell,
        // it must show its own name, and its button must vote for 104, whose count reaches 6.
        View cell = reuse(grid, 3);
        assertEquals("郑欣然", text(cell, R.id.tv_contactname));
        cell.findViewById(R.id.rl_vote_voteme).performClick();
        TestSupport.waitForToast("投票成功");
        assertEquals(6, server.vote.items.get(104).votenum);

        // Round two repeats the check: 201 is lit, position 1 rebinds unlit, and its vote raises
        // contestant 202 to 7; only the server count is awaited here, not a toast.
        BeautyContestRoundTwoActivity two = TestSupport.launch(BeautyContestRoundTwoActivity.class, new Intent());
        grid = grid(two, R.id.pull_refresh_grid_2, 3);
        assertTrue(lit(grid.getChildAt(0)));
        cell = reuse(grid, 1);
        assertTrue(!lit(cell));
        assertEquals("吴佳怡", text(cell, R.id.tv_contactname));
        cell.findViewById(R.id.rl_vote_voteme).performClick();
        TestSupport.waitUntil("the vote", () -> server.vote.items.get(202).votenum == 7);
    }

    private void addContestants(int channelid, int from, int to) {
        // Adds stub contestants from vid from to vid to inclusive under the given channelid, each
        // with one picture and the same generated name and nickName; put replaces any item already
        // stored under that vid.
        for (int vid = from; vid <= to; vid++) {
            Vote.Item item = new Vote.Item();
            item.vid = vid;
            item.channelid = channelid;
            item.pid = 101;
            item.name = item.nickName = "选手" + vid;
            item.pics.add("vote/img/p1.png");
            server.vote.items.put(vid, item);
        }
    }

    @Test
    public void pullsLoadTheFurtherPagesAfterReturningAndInRoundTwo() {
        // 12 in round one: back on the screen its 9 reload as one page, then a pull asks for the 4th page of 3
        addContestants(2, 108, 112);
        // Built with a controller rather than TestSupport.launch so the same activity instance can
        // be paused and resumed below.
        ActivityController<BeautyContestRoundOneActivity2> one =
                Robolectric.buildActivity(BeautyContestRoundOneActivity2.class, new Intent()).setup();
        grid(one.get(), R.id.pull_refresh_grid, 3);
        one.get().refreshGrid.setRefreshing(false);
        grid(one.get(), R.id.pull_refresh_grid, 6);
        one.get().refreshGrid.setRefreshing(false);
        grid(one.get(), R.id.pull_refresh_grid, 9);
        // After pause and resume, the screen reloads all nine shown contestants at once, and the
        // next pull must still ask for the fourth page, reaching 12 rather than repeating an
        // earlier page.
        one.pause().resume();
        grid(one.get(), R.id.pull_refresh_grid, 9);
        one.get().refreshGrid.setRefreshing(false);
        grid(one.get(), R.id.pull_refresh_grid, 12);

        // 31 in round two: pages of 30; a vote reloads all that is shown
        addContestants(3, 204, 231);
        BeautyContestRoundTwoActivity two = TestSupport.launch(BeautyContestRoundTwoActivity.class, new Intent());
        GridView grid = grid(two, R.id.pull_refresh_grid_2, 30);
        two.refreshGrid.setRefreshing(false);
        grid(two, R.id.pull_refresh_grid_2, 31);
        // The current adapter is kept so the wait can detect that the vote installed a new one;
        // the count staying at 31 shows the reload covers every loaded page, not only the first.
        ListAdapter shown = grid.getAdapter();
        grid.getChildAt(0).findViewById(R.id.rl_vote_voteme).performClick();
        TestSupport.waitUntil("the grid after the vote", () -> grid.getAdapter() != shown);
        assertEquals(31, grid.getAdapter().getCount());
    }

    @Test
    public void searchByNameOpensTheResultAndThePlayerPage() {
        BeautyContestRoundOneActivity2 round = TestSupport.launch(BeautyContestRoundOneActivity2.class, new Intent());
        round.findViewById(R.id.tv_right).performClick();
        BeautyContestSearchOneActivity search = TestSupport.launch(BeautyContestSearchOneActivity.class,
                shadowOf(round).getNextStartedActivity());
        // With an empty input the toast is shown synchronously, so it is read without waiting.
        search.searchClick(null);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // A second contestant with the same name (vid 108) makes the search return two rows, so
        // the click below shows that the detail page follows the tapped row's own item.
        Vote.Item namesake = new Vote.Item();
        namesake.vid = 108;
        namesake.channelid = 2;
        namesake.name = namesake.nickName = "周婷";
        namesake.pics.add("vote/img/p2.png");
        server.vote.items.put(namesake.vid, namesake);
        ListView list = searchResult(search, "周");
        TestSupport.waitUntil("the results", () -> list.getChildCount() == 2);
        assertEquals("周婷", text(list.getChildAt(0), R.id.tv_search_item_text));
        assertEquals("周婷", text(list.getChildAt(1), R.id.tv_search_item_text));

        // Position 1 is tapped; the started intent is taken from the result activity that owns the
        // list, and its data extra must carry vid 108.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(BeautyContestPlayerDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(108, ((Data) page.getSerializableExtra("data")).getVid());

        // A name with no match still opens a result screen, only with an empty adapter.
        assertEquals(0, searchResult(search, "无此人").getAdapter().getCount());

        // With the server stopped, the search request fails and the screen must show the failure
        // toast.
        server.stop();
        search.searchClick(null);
        TestSupport.waitForToast("获取选手信息失败");
    }

    /** Searches a name and shows the result screen's list. */
    private static ListView searchResult(BeautyContestSearchOneActivity search, String name) {
        ((EditText) search.findViewById(R.id.edit_input_search)).setText(name);
        // The result screen is started only after the search request completes, so waitForStarted
        // blocks for its intent before it is launched.
        search.searchClick(null);
        BeautySearchOneResultActivity result = TestSupport.launch(BeautySearchOneResultActivity.class,
                TestSupport.waitForStarted(search));
        return result.findViewById(R.id.list_search_content);
    }

    @Test
    public void roundOnePlayerPageVotesAndShowsTheNewCount() {
        BeautyContestRoundOneActivity2 round = TestSupport.launch(BeautyContestRoundOneActivity2.class, new Intent());
        BeautyContestPlayerDetailActivity page = openFirst(round, grid(round, R.id.pull_refresh_grid, 3),
                BeautyContestPlayerDetailActivity.class);
        // visibleTexts collects text from the whole decor view, so the name and description must
        // be both loaded and visible.
        List<String> texts = TestSupport.visibleTexts(page.getWindow().getDecorView());
        assertTrue(texts.contains("林小雨"));
        assertTrue(texts.contains("喜欢舞蹈和旅行，大学在读。"));
        // On the round-one player page the vote button's own text is the vote count, 12 before
        // voting.
        assertEquals("12", page.btn_beau_cont_player_vote.getText().toString());

        // A vote from the player page updates the button in place to 13 and the server to match;
        // the second tap below is refused and leaves 13.
        page.btn_beau_cont_player_vote.performClick();
        TestSupport.waitForToast("投票成功");
        assertEquals("13", page.btn_beau_cont_player_vote.getText().toString());
        assertEquals(13, server.vote.items.get(101).votenum);

        page.btn_beau_cont_player_vote.performClick();
        TestSupport.waitForToast("投票失败");
        assertEquals(13, server.vote.items.get(101).votenum);
    }

    @Test
    public void roundTwoPlayerPageShowsPhotoPagerAndVotes() {
        BeautyContestRoundTwoActivity round = TestSupport.launch(BeautyContestRoundTwoActivity.class, new Intent());
        GridView grid = grid(round, R.id.pull_refresh_grid_2, 3);
        // Position 1 is checked only to confirm the grid has loaded; the page that opens is for
        // position 0, contestant 201, with 4 votes.
        assertEquals("吴佳怡", text(grid.getChildAt(1), R.id.tv_contactname));
        BeautyContestPlayerDetailActivity_2 page = openFirst(round, grid, BeautyContestPlayerDetailActivity_2.class);
        TextView count = page.findViewById(R.id.btn_beau_cont_player_vote_2);
        assertEquals("4", count.getText().toString());
        assertTrue(TestSupport.visibleTexts(page.getWindow().getDecorView()).contains("林小雨"));

        // The third small photo opens a popup pager over six photos, starting at zero-based index
        // 2, which its indicator shows as 3/6.
        page.findViewById(R.id.iv_player_second_3).performClick();
        PopupWindow photos = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(photos.isShowing());
        ViewPager pager = photos.getContentView().findViewById(R.id.vp_beau_second);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        TestSupport.waitUntil("the photo", () -> TestSupport.visibleTexts(pager).contains("3/6"));
        // Tapping the popup's content view dismisses it.
        photos.getContentView().performClick();
        assertTrue(!photos.isShowing());

        // The count view doubles as the vote button: 4 becomes 5, and contestant 201 on the server
        // matches.
        count.performClick();
        TestSupport.waitForToast("投票成功");
        assertEquals("5", count.getText().toString());
        assertEquals(5, server.vote.items.get(201).votenum);
    }

    @Test
    public void roundTwoPlayerPageWithTwoPhotosOpensThem() {
        // subList(2, 5).clear() removes the entries at indices 2, 3 and 4 of contestant 201's
        // picture list in place, before the page loads.
        server.vote.items.get(201).pics.subList(2, 5).clear();
        BeautyContestRoundTwoActivity round = TestSupport.launch(BeautyContestRoundTwoActivity.class, new Intent());
        BeautyContestPlayerDetailActivity_2 page = openFirst(round, grid(round, R.id.pull_refresh_grid_2, 3),
                BeautyContestPlayerDetailActivity_2.class);
        // Even with the shorter list, the third thumbnail still opens the pager at index 2.
        page.findViewById(R.id.iv_player_second_3).performClick();
        PopupWindow photos = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(photos.isShowing());
        assertEquals(2, ((ViewPager) photos.getContentView().findViewById(R.id.vp_beau_second)).getCurrentItem());
    }
}
