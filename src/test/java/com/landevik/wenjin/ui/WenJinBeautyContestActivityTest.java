/*
 * Covers the contest hub, its per-entrant pages and sign-up, with the stub server's vote data
 * setting the contest state and entries. hub sets the server state, launches the hub and waits
 * until its main button shows the label for that state; the tests then click buttons and compare
 * the screens started. Hubs launched later in a test share the same server. Changes to vote items
 * made before a launch (owner, status, pictures) therefore decide what that hub loads.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.entity.beaucont.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import stubserver.NewsServer;
import stubserver.Vote;

@RunWith(RobolectricTestRunner.class)
public class WenJinBeautyContestActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The hub, started by its intent, once it shows the contest state the server has. */
    private WenJinBeautyContestActivity hub(int state, String label) {
        server.vote.state = state;
        WenJinBeautyContestActivity hub = TestSupport.launch(WenJinBeautyContestActivity.class,
                new Intent(TestSupport.context(), WenJinBeautyContestActivity.class));
        Button content = hub.findViewById(R.id.btn_beauty_contest_content);
        TestSupport.waitUntil(label, () -> label.equals(content.getText().toString()));
        return hub;
    }

    /**
     * Consumes the next started intent and returns only its class name.
     */
    private static String started(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubShowsContestStateAndOpensItsScreens() {
        WenJinBeautyContestActivity hub = hub(2, "第一轮");
        // In state 2 the main button opens the first-round screen, and the detail button opens the
        // introduction screen.
        assertEquals(BeautyContestRoundOneActivity2.class.getName(), started(hub, R.id.btn_beauty_contest_content));
        hub.findViewById(R.id.btn_beauty_contest_detail).performClick();
        BeautyContestDetailActivity intro = TestSupport.launch(BeautyContestDetailActivity.class,
                shadowOf(hub).getNextStartedActivity());
        assertTrue(TestSupport.visibleTexts(intro.getWindow().getDecorView()).contains("活动介绍"));

        assertEquals(BeautyContestRoundTwoActivity.class.getName(), started(hub(3, "第二轮"), R.id.btn_beauty_contest_content));

        WenJinBeautyContestActivity ended = hub(0, "活动结束");
        // When the contest has ended, or is still in sign-up, the personal-entry button is hidden.
        assertEquals(View.GONE, ended.findViewById(R.id.btn_person_detail).getVisibility());
        ended.findViewById(R.id.btn_beauty_contest_content).performClick();
        TestSupport.launch(BeautyContestCompleteActivity.class, shadowOf(ended).getNextStartedActivity());

        WenJinBeautyContestActivity signUp = hub(1, "我要报名");
        assertEquals(View.GONE, signUp.findViewById(R.id.btn_person_detail).getVisibility());
        assertEquals(BeautyContestSignUpActivity.class.getName(), started(signUp, R.id.btn_beauty_contest_content));
    }

    @Test
    public void myEntryOpensTheContestantsPageOfTheRound() {
        // Without a sign-in, the hub's own entry lookup fails with a toast, and the entry button
        // then reports that the user has not entered.
        WenJinBeautyContestActivity stranger = hub(2, "第一轮");
        TestSupport.waitForToast("获取个人选美失败");
        stranger.findViewById(R.id.btn_person_detail).performClick();
        assertEquals("对不起,您没有参赛", ShadowToast.getTextOfLatestToast());

        String uid = TestSupport.signIn(server, "13800000001").uid;
        // Entry 103 is given to the signed-in user, so the next hub loads it as the first-round
        // entry.
        server.vote.items.get(103).urid = Integer.parseInt(uid);
        WenJinBeautyContestActivity first = hub(2, "第一轮");
        // The hub sets data1 only after its request returns; a click before that would take the
        // no-entry path.
        TestSupport.waitUntil("the entry", () -> first.data1 != null);
        first.findViewById(R.id.btn_person_detail).performClick();
        Intent mine = shadowOf(first).getNextStartedActivity();
        // The entry travels as a serializable extra carrying the name, vid and vote count.
        Data entry = (Data) mine.getSerializableExtra("data");
        assertEquals("吴佳怡", entry.getContactsName());
        assertEquals(103, entry.getVid());
        assertEquals(20, entry.getVotenum());
        assertTrue(TestSupport.visibleTexts(TestSupport.launch(BeautyContestPlayerDetailActivity.class, mine).getWindow().getDecorView()).contains("吴佳怡"));

        WenJinBeautyContestActivity second = hub(3, "第二轮");
        // In state 3 the hub loads data2 and opens the second-round page for entry 202, whose data
        // holds five second-round attachments.
        TestSupport.waitUntil("the entry", () -> second.data2 != null);
        second.findViewById(R.id.btn_person_detail).performClick();
        Intent page = shadowOf(second).getNextStartedActivity();
        assertEquals(BeautyContestPlayerDetailActivity_2.class.getName(), page.getComponent().getClassName());
        entry = (Data) page.getSerializableExtra("data");
        assertEquals(202, entry.getVid());
        assertEquals(5, entry.getSecondAttachList().size());
        assertTrue(TestSupport.visibleTexts(TestSupport.launch(BeautyContestPlayerDetailActivity_2.class, page)
                .getWindow().getDecorView()).contains("6"));

        // With entry 202's status set to 0, the user has a first-round entry (data1) but no
        // second-round one, so the button shows a toast instead of opening a page.
        server.vote.items.get(202).status = 0;
        WenJinBeautyContestActivity out = hub(3, "第二轮");
        TestSupport.waitUntil("the entry", () -> out.data1 != null);
        out.findViewById(R.id.btn_person_detail).performClick();
        assertEquals("对不起,您没有进入第二轮", ShadowToast.getTextOfLatestToast());

        // An entry without pictures still opens its page with the same vid.
        server.vote.items.get(103).pics.clear();
        WenJinBeautyContestActivity noPicture = hub(2, "第一轮");
        TestSupport.waitUntil("the entry", () -> noPicture.data1 != null);
        noPicture.findViewById(R.id.btn_person_detail).performClick();
        assertEquals(103, ((Data) shadowOf(noPicture).getNextStartedActivity().getSerializableExtra("data")).getVid());
    }

    @Test
    public void signUpWithPictureOpensItsCompleteScreen() throws Exception {
        // Signs in first so the new item's owner can be compared with this uid.
        String uid = TestSupport.signIn(server, "13800000001").uid;
        BeautyContestSignUpActivity signUp = TestSupport.launch(BeautyContestSignUpActivity.class, new Intent());
        // Checks run in field order: the name first, then the picture once the text fields are
        // filled.
        signUp.findViewById(R.id.btn_upload_person).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) signUp.findViewById(R.id.ev_beauty_contest_sign_up_name)).setText("宋雅");
        ((EditText) signUp.findViewById(R.id.ev_beauty_contest_sign_up_phone)).setText("13800000108");
        ((EditText) signUp.findViewById(R.id.ev_beauty_contest_sign_up_desc)).setText("舞蹈演员");
        signUp.findViewById(R.id.btn_upload_person).performClick();
        assertEquals("请选择参赛照片", ShadowToast.getTextOfLatestToast());

        // The picked image is served from a content uri backed by the stub's picture bytes, so the
        // uploaded length can be compared exactly.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/vote/img/p1.png"));
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(signUp.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        // The image view starts a GET_CONTENT pick, and the result comes back with the content uri
        // as its data.
        signUp.findViewById(R.id.iv_beauty_contest_sign_image).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        signUp.findViewById(R.id.btn_upload_person).performClick();

        Intent complete = TestSupport.waitForStarted(signUp);
        assertEquals(BeautyContestSignUpCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        // The last entry of the server's item map is the new sign-up. It must carry the typed
        // name, the user's uid, channel 2 and a picture of the same byte length.
        Vote.Item item = server.vote.items.lastEntry().getValue();
        assertEquals("宋雅", item.nickName);
        assertEquals(Integer.parseInt(uid), item.urid);
        assertEquals(2, item.channelid);
        assertEquals(png.length, server.vote.pictures.get(item.vid).length);
        // The complete screen repeats the submitted fields and shows the picture.
        BeautyContestSignUpCompleteActivity done = TestSupport.launch(BeautyContestSignUpCompleteActivity.class, complete);
        List<String> texts = TestSupport.visibleTexts(done.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("报名成功", "宋雅", "13800000108", "舞蹈演员")));
        assertNotNull(((ImageView) done.findViewById(R.id.iv_beauty_contest_sign_up_complete_img)).getDrawable());
    }
}
