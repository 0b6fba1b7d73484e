/*
 * Exercises the four news tabs of the main screen against the server, reading what they show
 * through titles, which keeps the visible texts and drops digests, pull hints and times. Channel
 * pages are found by shownTab, the visible child of the content frame, and shownPage, the
 * ViewPager child whose left edge sits at currentItem times the pager width. Failures are staged
 * three ways: TestSupport.offline clears the active network, a proxy port of 1 sends every request
 * to a closed port, and unreachable does so only for URIs holding given parts. dataCopy lets a
 * test edit the server's files, and the tall h2400dp screen lays out more rows.
 */
package com.landevik.wenjin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.NewsOutShowActivity;
import com.landevik.wenjin.ui.SplashActivity;
import com.landevik.wenjin.ui.WenJinMainActivity;
import com.landevik.wenjin.widget.ChannelItemSelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Articles;
import stubserver.NewsServer;

/** The home tab and the city / happy life / culture tabs with their channel pages, on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class NewsListsTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void homeTabShowsSectionsWithCommentCountsOpensArticlesAndSwitchesTab() {
        // A comment on article 1002 before the screen opens is what makes 地铁五号线南段试运行 show 1评论
        // while the others show 0.
        comment("1002");
        WenJinMainActivity main = mainScreen();
        ListView list = main.findViewById(R.id.list_frag_index);
        TestSupport.waitUntil("the home sections", () -> titles(list).contains("京剧名段赏析"));

        // Row order: the carousel's current title and its position, then for each section its
        // head, 更多 >, and each article followed by its comment count.
        assertEquals(Arrays.asList("海河沿岸新添十座口袋公园", "1/3",
                "城事", "更多 >", "海河沿岸新添十座口袋公园", "0评论", "地铁五号线南段试运行", "1评论",
                "乐活", "更多 >", "煎饼馃子的老味道", "0评论", "夏日消暑小吃地图", "0评论",
                "文化", "更多 >", "相声新秀登台献艺", "0评论", "京剧名段赏析", "0评论"), titles(list));
        // Eight seconds of main-looper time turn the carousel on to its third slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Arrays.asList("煎饼馃子的老味道", "3/3"), titles(list).subList(0, 2));

        ListView culture = section(list, "文化").findViewById(R.id.list_custom_index_item);
        // The two culture rows differ in address ending, .xml versus .html, and open different
        // screens: NewsDetailActivity with url and id, NewsOutShowActivity with url.
        shadowOf(culture).performItemClick(0);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://appsource.news.example/appnews/wh/xt/4001.xml", article.getStringExtra("url"));
        assertEquals("4001", article.getStringExtra("id"));
        shadowOf(culture).performItemClick(1);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsOutShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://appsource.news.example/appnews/wh/xt/4002.html", page.getStringExtra("url"));

        // Tapping a section head switches the foot tab to 乐活 and checks its radio button.
        section(list, "乐活").findViewById(R.id.layout_head_list_index).performClick();
        TestSupport.waitUntil("the happy life tab", () -> titles(shownTab(main)).contains("夜市美食攻略"));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_main_foot_happylift)).isChecked());
    }

    @Test
    public void homeTabNeedsNetworkOrCacheAndShowsCacheWhileStampUnchanged() {
        ConnectivityManager manager = (ConnectivityManager) TestSupport.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is saved so it can be put back once the offline part is done.
        NetworkInfo network = manager.getActiveNetworkInfo();
        TestSupport.offline();
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes every proxied request fail while the network is marked offline, so nothing
        // reaches the server and nothing is cached.
        System.setProperty("http.proxyPort", "1");
        WenJinMainActivity offline = mainScreen();
        TestSupport.waitForToast("暂无缓存请联网");
        // Resetting clears the first toast, so the next assertion proves the tab click toasts
        // again while the home radio stays checked.
        ShadowToast.reset();
        offline.findViewById(R.id.radio_main_foot_citything).performClick();
        assertEquals("暂无缓存请联网", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) offline.findViewById(R.id.radio_main_foot_index)).isChecked());
        System.setProperty("http.proxyPort", port);

        shadowOf(manager).setActiveNetworkInfo(network);
        // the tabs wait for the channels, which nothing cached while offline
        WenJinMainActivity online = mainScreen();
        TestSupport.waitUntil("the home sections", () -> online.findViewById(R.id.list_frag_index) != null
                && titles(online.findViewById(R.id.list_frag_index)).contains("京剧名段赏析"));
        // read before the carousel turns on
        List<String> firstTitles = titles(online.findViewById(R.id.list_frag_index));
        // The new comment would change a count; the third screen showing the same titles, with a
        // single getNewsComment request in the log, shows the cache served while the stamp stayed
        // the same.
        comment("1001");
        ListView again = mainScreen().findViewById(R.id.list_frag_index);
        TestSupport.waitUntil("the cached home sections", () -> titles(again).contains("京剧名段赏析"));
        assertEquals(firstTitles, titles(again));
        assertEquals(1, server.log.stream().filter(line -> line.contains("getNewsComment")).count());
    }

    @Test
    public void cityTabShowsFourChannelsFirstPageWithCarouselTickerAndAdsAndReportsAdViews() {
        // Without the splash run first, the city page has no in-list ads to mix into its rows.
        splash();
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View tab = shownTab(main);
        // the list (documents), the carousel (sylbt) and the ticker (sywzlb) are three answers; the ticker also lists
        // 新建三处便民菜市场, so the list shows by its first row
        TestSupport.waitUntil("the first city page, its carousel and ticker", () -> titles(shownPage(tab))
                .containsAll(Arrays.asList("海河沿岸新添十座口袋公园", "1/3", "快讯")));

        assertEquals(Arrays.asList("要闻", "民生", "交通", "教育"), titles(tab.findViewById(R.id.liner_channel_content)));
        List<String> page = titles(shownPage(tab));
        assertEquals(Arrays.asList("夏季防汛准备工作就绪", "1/3", "快讯"), page.subList(0, 3));
        assertTrue(page.contains("老城厢历史街区修缮完工"));
        assertEquals(Arrays.asList("夏季防汛准备工作就绪", "新建三处便民菜市场"), adRows(shownPage(tab)));
        // Each shown ad reports a view: two ads give two entries, with ad 1 counted once.
        TestSupport.waitUntil("the ad views", () -> server.ads.shows.size() == 2);
        assertEquals(1, (int) server.ads.shows.get("1"));

        channel(tab, "民生").performClick();
        // Tapping a channel name moves the pager to that channel's index, 民生 being the second of
        // four.
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.viewpager_channl_showdata)).getCurrentItem());
        // loaded with the first page: its carousel may have turned on since
        List<String> secondPage = Arrays.asList("小区加装电梯试点扩大", "1/3", "菜篮子价格保持平稳");
        // Waiting for exact equality lets the carousel come round to its first slide again if it
        // has turned.
        TestSupport.waitUntil("the second city page", () -> titles(shownPage(tab)).equals(secondPage));
        assertEquals(secondPage, titles(shownPage(tab)));
    }

    @Test
    public void tappingAnInListAdCountsTheClickAndOpensTheAd() {
        splash();
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View page = shownPage(shownTab(main));
        // Two ad rows mark the first page as loaded together with its ads.
        TestSupport.waitUntil("the first city page", () -> adRows(page).size() == 2);

        // The first ad opens its address as the intent data; the second opens a browser view on
        // its landing page, and each tap reports a click, ad 2 counted once.
        adImage(page, "夏季防汛准备工作就绪").performClick();
        assertEquals("http://www.portal.example/ad/1.html", shadowOf(main).getNextStartedActivity().getDataString());
        adImage(page, "新建三处便民菜市场").performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://appsource.news.example/TrsAppServerHJB/ad/landing2.html", browser.getDataString());
        TestSupport.waitUntil("the ad clicks", () -> server.ads.clicks.size() == 2);
        assertEquals(1, (int) server.ads.clicks.get("2"));
    }

    @Test
    public void firstCityPageLoadsMoreRefreshesAndShowsCachedPagesOffline() {
        splash();
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View page = shownPage(shownTab(main));
        TestSupport.waitUntil("the first city page", () -> adRows(page).size() == 2);

        // Loading more appends a second page that adds no ad rows; pulling down reloads only the
        // first page, dropping the second page's rows.
        loadMore(page);
        TestSupport.waitUntil("the second page", () -> titles(page).contains("社区医院延长服务时间"));
        assertEquals(Arrays.asList("夏季防汛准备工作就绪", "新建三处便民菜市场"), adRows(page));
        pullDown(page);
        TestSupport.waitUntil("the refreshed first page", () -> !titles(page).contains("社区医院延长服务时间"));
        assertTrue(titles(page).contains("新建三处便民菜市场"));

        // Offline, the cached first page comes back without ads, and load more still brings the
        // cached second page.
        TestSupport.offline();
        WenJinMainActivity offline = mainScreen();
        offline.findViewById(R.id.radio_main_foot_citything).performClick();
        View cached = shownPage(shownTab(offline));
        TestSupport.waitUntil("the cached first page", () -> titles(cached).contains("新建三处便民菜市场"));
        assertEquals(0, adRows(cached).size());
        loadMore(cached);
        TestSupport.waitUntil("the cached second page", () -> titles(cached).contains("社区医院延长服务时间"));
    }

    @Test
    public void happyLifeAndCultureChannelPagesListFromTheFourthItemPageAndWorkOffline() {
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_culture).performClick();
        View culture = shownTab(main);
        TestSupport.waitUntil("the culture page", () -> titles(shownPage(culture)).contains("曲艺茶馆迎客忙"));
        assertEquals(Arrays.asList("戏台", "读书"), titles(culture.findViewById(R.id.liner_channel_content)));
        assertEquals(Arrays.asList("相声新秀登台献艺", "1/3", "曲艺茶馆迎客忙"), titles(shownPage(culture)));

        main.findViewById(R.id.radio_main_foot_happylift).performClick();
        View tab = shownTab(main);
        View page = shownPage(tab);
        TestSupport.waitUntil("the happy life page", () -> titles(page).contains("夜市美食攻略"));
        assertEquals(Arrays.asList("美食", "旅游", "健康"), titles(tab.findViewById(R.id.liner_channel_content)));
        loadMore(page);
        TestSupport.waitUntil("the second page", () -> titles(page).contains("早点铺里的烟火气"));
        assertEquals(Arrays.asList("煎饼馃子的老味道", "1/3", "夜市美食攻略", "家常菜做法三则", "早点铺里的烟火气"),
                titles(page));
        ListView list = page.findViewById(R.id.xlist_channel_content);
        // Position getHeaderViewsCount() is the first list row below the header views; here it
        // opens article 2004.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2004", article.getStringExtra("id"));
        // Pull-down drops the second page's rows; offline, the cached first and second pages come
        // back afterwards.
        pullDown(page);
        TestSupport.waitUntil("the refreshed page", () -> !titles(page).contains("早点铺里的烟火气"));

        TestSupport.offline();
        WenJinMainActivity offline = mainScreen();
        offline.findViewById(R.id.radio_main_foot_happylift).performClick();
        View cached = shownPage(shownTab(offline));
        TestSupport.waitUntil("the cached page", () -> titles(cached).contains("夜市美食攻略"));
        loadMore(cached);
        TestSupport.waitUntil("the cached second page", () -> titles(cached).contains("早点铺里的烟火气"));
    }

    @Test
    public void clickingAChannelPagesCarouselRowOpensNoListArticle() {
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View city = shownPage(shownTab(main));
        TestSupport.waitUntil("the first city page", () -> titles(city).contains("海河沿岸新添十座口袋公园"));
        // A carousel row's click goes to the list's item listener; no start queued after both
        // clicks means neither opened an article.
        clickCarouselRow(city);
        main.findViewById(R.id.radio_main_foot_happylift).performClick();
        View happyLife = shownPage(shownTab(main));
        TestSupport.waitUntil("the happy life page", () -> titles(happyLife).contains("夜市美食攻略"));
        clickCarouselRow(happyLife);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cityCarouselsThatCannotBeHadAreAskedForOnceEach() throws Exception {
        // Both carousel feeds of the city page fail; the count after a further half second of
        // looper turns shows neither was asked for again.
        AtomicInteger asked = unreachable("/appnews/sylbt/", "/appnews/sywzlb/");
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View page = shownPage(shownTab(main));
        TestSupport.waitUntil("the first city page", () -> titles(page).contains("海河沿岸新添十座口袋公园"));
        TestSupport.waitUntil("both carousels asked for", () -> asked.get() >= 2);
        // Real sleeps let background requests run while idle drains the main looper, so a repeated
        // request would have time to show in asked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, asked.get());
    }

    @Test
    public void channelPagesShowTheirCacheWhenTheirFirstPageCannotBeHad() {
        WenJinMainActivity main = mainScreen();
        main.findViewById(R.id.radio_main_foot_citything).performClick();
        View city = shownPage(shownTab(main));
        TestSupport.waitUntil("the first city page", () -> titles(city).contains("海河沿岸新添十座口袋公园"));
        main.findViewById(R.id.radio_main_foot_happylift).performClick();
        View page = shownPage(shownTab(main));
        TestSupport.waitUntil("the happy life page", () -> titles(page).contains("夜市美食攻略"));

        // After one online visit cached both first pages, their list feeds fail, and the next
        // screen shows the cached rows instead.
        unreachable("/appnews/sy/documents", "/appnews/lh/ch/documents");
        WenJinMainActivity again = mainScreen();
        again.findViewById(R.id.radio_main_foot_citything).performClick();
        View cachedCity = shownPage(shownTab(again));
        TestSupport.waitUntil("the cached city page", () -> titles(cachedCity).contains("海河沿岸新添十座口袋公园"));
        again.findViewById(R.id.radio_main_foot_happylift).performClick();
        View cached = shownPage(shownTab(again));
        TestSupport.waitUntil("the cached page", () -> titles(cached).contains("夜市美食攻略"));
    }

    @Test
    public void homeTabShowsItsCacheWhenAFeedHasOneEntryOrTheCommentCountsCannotBeHad() throws Exception {
        // The server restarts on a temporary copy so its files can be edited; lmt.txt holds the
        // stamp whose change makes the home tab fetch again.
        Path data = dataCopy();
        ListView first = mainScreen().findViewById(R.id.list_frag_index);
        TestSupport.waitUntil("the home sections", () -> titles(first).contains("京剧名段赏析"));

        // a new stamp, and the culture feed down to its first entry
        Path culture = data.resolve("appnews/wh/xt/documents.xml");
        String feed = Files.readString(culture);
        // The regex removes everything from the first </d> to the last, keeping only the first
        // entry; the home tab still shows its cached sections, 京剧名段赏析 included.
        Files.writeString(culture, feed.replaceAll("(?s)</d>.*</d>", "</d>"));
        Files.writeString(data.resolve("appnews/lmt.txt"), "2");
        ListView oneEntry = mainScreen().findViewById(R.id.list_frag_index);
        TestSupport.waitUntil("the cached home sections", () -> titles(oneEntry).contains("京剧名段赏析"));

        Files.writeString(culture, feed);
        Files.writeString(data.resolve("appnews/lmt.txt"), "3");
        // With the feed restored and a newer stamp, the comment counts fail, and the cached
        // sections still show.
        unreachable("/getNewsComment.action");
        ListView noCounts = mainScreen().findViewById(R.id.list_frag_index);
        TestSupport.waitUntil("the cached home sections", () -> titles(noCounts).contains("京剧名段赏析"));
    }

    /** Clicks the list row that holds a channel page's carousel, as the list does for its selected row. */
    private static void clickCarouselRow(View page) {
        ListView list = page.findViewById(R.id.xlist_channel_content);
        // The carousel sits in the last header view, so row count minus 1 is the carousel row; its
        // view is passed as a real tap would pass it.
        int row = list.getHeaderViewsCount() - 1;
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /**
     * The default selector is kept so unreachable can hand other URIs to it and restoreProxies can
     * put it back after each test.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreProxies() {
        ProxySelector.setDefault(proxies);
    }

    /**
     * Makes the server unreachable (a closed port) for the first ten requests whose address holds one of the parts (so
     * that asking again and again ends); counts all such requests.
     */
    private AtomicInteger unreachable(String... parts) {
        AtomicInteger asked = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                for (String part : parts) {
                    // The increment comes before the ten-check, so asked keeps counting past the
                    // tenth match; a URI matching no part leaves it untouched.
                    if (uri.toString().contains(part) && asked.incrementAndGet() <= 10) {
                        return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                    }
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return asked;
    }

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Restarts the server on a copy of its data, which the test may change. */
    private Path dataCopy() throws Exception {
        // TemporaryFolder deletes the copy after the test; the server field is replaced, so
        // tearDown stops the restarted server.
        Path copy = folder.newFolder("stub-data").toPath();
        server = TestSupport.restartOnCopy(server, copy);
        return copy;
    }

    /** The main screen once its foot tabs work. */
    private static WenJinMainActivity mainScreen() {
        WenJinMainActivity main = Robolectric.buildActivity(WenJinMainActivity.class).setup().get();
        TestSupport.waitForFootTabs(main);
        return main;
    }

    /** The splash, online: it caches the in-list ads. */
    private static void splash() {
        // Waits until the splash starts its next screen.
        TestSupport.waitForStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** A reader's comment on the article with the content-tree id. */
    private void comment(String wcmnid) {
        // Article nid and wcmnid share the given id, and the comment points at that article, so
        // its count becomes 1.
        Articles.Article article = new Articles.Article();
        article.nid = wcmnid;
        article.wcmnid = wcmnid;
        server.articles.articles.put(article.nid, article);
        Articles.Comment comment = new Articles.Comment();
        comment.nid = "1";
        comment.uid = "1";
        comment.article = article;
        comment.content = "好";
        server.articles.comments.add(comment);
    }

    /** The visible texts under a view, news digests (sentences) and the lists' pull hints and times left out. */
    private static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        for (String text : TestSupport.visibleTexts(view)) {
            // Digests end with 。, and times such as 12:30:05 are the list's last-update time;
            // dropping these keeps the asserted lists to titles, heads and counts.
            if (!text.endsWith("。") && !text.equals("下拉刷新") && !text.equals("上次更新时间：")
                    && !text.equals("查看更多") && !text.matches("\\d\\d:\\d\\d:\\d\\d")) {
                titles.add(text);
            }
        }
        return titles;
    }

    /**
     * Only rows currently laid out are children, so a section scrolled off screen is not found.
     */
    private static View section(ListView home, String title) {
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            TextView head = row.findViewById(R.id.text_layout_item_index_head_content);
            if (head != null && head.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no section " + title);
    }

    /** The tab the main screen shows. */
    private static View shownTab(WenJinMainActivity main) {
        // Idling first lets the click's fragment transaction run before the visible child is
        // sought.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = main.findViewById(R.id.frame_main_activity_content);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The channel page a tab shows. */
    private static View shownPage(View tab) {
        ViewPager pager = tab.findViewById(R.id.viewpager_channl_showdata);
        TestSupport.waitUntil("the channel pages", () -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays page i out at i times its width: item 1 of a 1080-px-wide pager
            // sits at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View channel(View tab, String name) {
        ViewGroup strip = tab.findViewById(R.id.liner_channel_content);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Strip children are ChannelItemSelectView; the click target returned is their text
            // view.
            TextView text = ((ChannelItemSelectView) strip.getChildAt(i)).getTextView();
            if (text.getText().toString().equals(name)) {
                return text;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The titles of a first channel page's rows that show an ad. */
    private static List<String> adRows(View page) {
        List<String> titles = new ArrayList<>();
        ListView list = page.findViewById(R.id.xlist_channel_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows with a visible ad image count; the title comes from the row's ad text.
            View ad = list.getChildAt(i).findViewById(R.id.image_index_ad_show);
            if (ad != null && ad.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_layout_item_index_content_ad))
                        .getText().toString());
            }
        }
        return titles;
    }

    private static View adImage(View page, String title) {
        // Fails with an AssertionError naming the title when no laid-out row shows it; rows
        // scrolled out are not children and cannot be found.
        ListView list = page.findViewById(R.id.xlist_channel_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_layout_item_index_content_ad);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i).findViewById(R.id.image_index_ad_show);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the list's footer ("查看更多"). */
    private static void loadMore(View page) {
        ((View) page.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
    }

    /** Drags the list down from its top and lets go. */
    private static void pullDown(View page) {
        ListView list = page.findViewById(R.id.xlist_channel_content);
        long now = SystemClock.uptimeMillis();
        // All events share one time; the finger moves from y 10 to 600 in 60-px steps, a 590-px
        // drag from the top, before release.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
