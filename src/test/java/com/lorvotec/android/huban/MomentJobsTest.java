/*
 * Runs the moment jobs against the stub server. Accounts are registered and moments posted
 * directly with the app's request classes, then a new process logs in and drives the city feed,
 * life feed, detail, picture viewer, album and favourites screens. The setup helpers fill aMobile,
 * aCode, bMobile and bCode for later steps to read, so a test must call one of them before using
 * those fields. Paging and reply order are checked with the touch helpers toEnd, drag and
 * doubleTap, and with stepUntil, which runs main looper tasks one at a time. code matches feed
 * rows to topic codes through the TopicDes and TopicCode keys of the row maps.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.activity.ActivityChats;
import com.lorvotec.android.huban.activity.ActivityCityMoment;
import com.lorvotec.android.huban.activity.ActivityCitySelector;
import com.lorvotec.android.huban.activity.ActivityCollection;
import com.lorvotec.android.huban.activity.ActivityLifeMoment;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivityMomentDetail;
import com.lorvotec.android.huban.activity.ActivityMomentEdit;
import com.lorvotec.android.huban.activity.ActivityMomentLoc;
import com.lorvotec.android.huban.activity.ActivityNotifyList;
import com.lorvotec.android.huban.activity.ActivityShowPictures;
import com.lorvotec.android.huban.activity.ActivityUserAlbum;
import com.lorvotec.android.huban.activity.ActivityUserDetail;
import com.lorvotec.android.huban.activity.ActivityUserInfoConfig;
import com.lorvotec.android.huban.activity.FowardMessageActivity;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.NineGridlayout;
import com.lorvotec.android.huban.struct.ChangeNameRequest;
import com.lorvotec.android.huban.struct.CreateCommentRequest;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.struct.CreateFavorRequest;
import com.lorvotec.android.huban.struct.CreateSheildRequest;
import com.lorvotec.android.huban.struct.DeleteTopicRequest;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.MultiFileUploadRequest;
import com.lorvotec.android.huban.struct.PagerFavorByUserRequest;
import com.lorvotec.android.huban.struct.PagerTopicByHolderRequest;
import com.lorvotec.android.huban.struct.PagerTopicByCityRequest;
import com.lorvotec.android.huban.struct.QueryTopicByCodeRequest;
import com.lorvotec.android.huban.struct.RegisterRequest;
import com.lorvotec.android.huban.struct.SingleMomentInfo;
import com.lorvotec.android.huban.struct.TopicCreateRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.TopicDataSet;
import com.lorvotec.android.huban.view.MyContextMenu;

/** J16-J22: the moments jobs, run from a logged-in ActivityMain against the stub server. */
public class MomentJobsTest extends AppDriver {
	/**
	 * The password shared by every account here; register and switchTo both use it.
	 */
	static final String PW = "moment1";
	/**
	 * City codes of the three cities that moments are posted in.
	 */
	static final String BEIJING = "110100", SHANGHAI = "310100", HANGZHOU = "330100";

	/**
	 * Filled by the setup helpers and read by later steps of the same test.
	 */
	String aMobile, aCode, bMobile, bCode;

	/** The app closed and started again, then logged in as another account: no moments held any more. */
	private static ActivityMain switchTo(String mobile) throws Exception {
		// The restart comes first, so nothing from the previous account is held when the next one
		// logs in.
		newProcess();
		return login(mobile, PW);
	}

	/** Accounts A and B (contacts, B named 阿乙); B is logged in. */
	private void twoContacts() throws Exception {
		aMobile = newMobile();
		aCode = register(aMobile);
		bMobile = newMobile();
		bCode = register(bMobile);
		// B logs in last, so the name change and the contact request below run as B.
		login(bMobile, PW);
		// The name is set in CommonConfig just before ChangeNameRequest, which takes no name
		// argument.
		CommonConfig.setUserName("阿乙");
		call(new ChangeNameRequest());
		// The contact joins A and B and is created under B's session.
		call(new CreateContactRequest("", aCode, bCode, ""));
	}

	/** Accounts A and B (contacts); B posts a moment with three pictures and a place in 北京 and one in 上海. */
	private String twoAccounts(String tag) throws Exception {
		twoContacts();
		// Only the Beijing moment has pictures and a place; its code is returned for the tests
		// that act on it.
		String code = post(BEIJING, tag + "北京三图", "人民广场", picture("p1"), picture("p2"), picture("p3"));
		post(SHANGHAI, tag + "上海", "");
		return code;
	}

	/** Account A, logged in. */
	private ActivityMain oneAccount() throws Exception {
		aMobile = newMobile();
		register(aMobile);
		return switchTo(aMobile);
	}

	private static String register(String mobile) {
		// Returns the user code from the registration reply.
		return call(new RegisterRequest("", mobile, PW, 1, 1, "")).getUsercode();
	}

	/** Posts a moment as the logged-in account with the app's own requests; returns its code. */
	private static String post(String city, String text, String place, File... pictures) {
		// Pictures are uploaded first, and their server paths are joined by commas into images.
		// With no pictures the string stays empty.
		String images = "";
		if (pictures.length > 0) {
			String[] paths = new String[pictures.length];
			for (int i = 0; i < paths.length; i++)
				paths[i] = pictures[i].getPath();
			MultiFileUploadRequest up = new MultiFileUploadRequest(text, "", 1, paths);
			// The upload must end without an error; elsewhere send returns the server's error
			// text, which would fail this assertion.
			assertEquals(null, send(up, 3));
			// Paths are joined in reply order; with two replies, images becomes the first path, a
			// comma, then the second.
			for (int i = 0; i < up.getRespondCount(); i++)
				images += (i > 0 ? "," : "") + up.getServerFilePath(i);
		}
		// Latitude 39.9 and longitude 116.4 are the same for every post. The province code is the
		// city's first two digits plus 0000, so 110100 gives 110000.
		return call(new TopicCreateRequest(city, (byte) 2, 39.9, place, 116.4, city.substring(0, 2) + "0000", text, images, 0)).getTopicCode();
	}

	@Test
	public void j16CityFeedShowsPicturesAndFollowsTheChosenCity() throws Exception {
		// B posts a Beijing moment with three pictures and a Shanghai moment with none; A then
		// logs in.
		twoAccounts("J16");
		ActivityMain main = switchTo(aMobile);
		// Eleven Hangzhou moments make a first page of ten plus one more, which the paging check
		// at the end relies on.
		for (int i = 1; i <= 11; i++)
			post(HANGZHOU, "J16杭州" + i, "");
		ActivityCityMoment city = page(main, ActivityCityMoment.class);
		ListView list = city.getView().findViewById(R.id.list_view_itemlist);
		View moment = row(list, "J16北京三图");
		// Three pictures give three cells in the grid layout.
		assertEquals(3, ((NineGridlayout) moment.findViewById(R.id.moment_item_photos)).getChildCount());
		assertTrue(texts(moment).contains("人民广场"));
		// 发布者的等级与他资料里的一样: LV.1, 没有皇冠
		assertTrue(texts(moment).contains("LV.1"));
		// For a level-1 poster the identify mark stays invisible.
		assertEquals(View.INVISIBLE, moment.findViewById(R.id.moment_item_identify).getVisibility());

		// 长按文字, 选"复制文本"
		contextMenu(moment.findViewById(R.id.moment_item_description), "复制文本");
		assertEquals("J16北京三图", clipboard());

		// The title button opens the city selector; the pick is returned to main, which owns the
		// city tab.
		city.getView().findViewById(R.id.list_view_title).performClick();
		ActivityCitySelector selector = next(ActivityCitySelector.class);
		ListView cities = selector.findViewById(R.id.cityselector_list);
		// Hot cities load asynchronously.
		waitUntil("the hot cities", () -> texts(cities).contains("杭州"));
		click(cities, "杭州");
		returnResult(main, selector);
		// After the pick the feed reloads for Hangzhou, and the newest moment, number 11, must be
		// shown.
		row(list, "J16杭州11");
		assertEquals("杭州", ((Button) city.getView().findViewById(R.id.list_view_title)).getText().toString());
		assertTrue(!texts(list).contains("J16北京三图"));

		// 拉到底再往上拖: 加载第11条 (页面已在后台预取); 再拖: 没有了
		assertEquals(10, list.getCount());
		// TopicDataSet holds eleven once the next page has been prefetched, before any drag.
		waitUntil("the next page fetched", () -> TopicDataSet.getCityMomentCount() == 11);
		// Scrolling to the end and dragging up adds the eleventh row from what is already held.
		toEnd(list);
		drag(list);
		assertEquals(11, list.getCount());
		// J16杭州1, the oldest moment, is the one that came on the second page.
		assertTrue(code(list, "J16杭州1") != null);
		// A further drag finds nothing more and reports it with a toast.
		toEnd(list);
		drag(list);
		waitUntil("no more", () -> "已经没有了哦".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A double tap refreshes the city feed just before a drag loads its third page: the newest moment, on the first page, shows. */
	@Test
	public void aRefreshWhileMoreLoadsShowsTheNewest() throws Exception {
		ActivityMain main = oneAccount();
		// Twenty moments fill two pages of ten.
		for (int i = 0; i < 20; i++)
			post(BEIJING, "J页" + i, "");
		ListView list = cityFeed(main);
		// Both pages are held before the newest moment is posted, so the next drag asks for the
		// third page.
		waitUntil("two pages", () -> TopicDataSet.getCityMomentCount() >= 20);
		post(BEIJING, "J页最新", "");
		// At the end of the list, the next drag asks for more.
		toEnd(list);
		// 双击标题刷新, 回复未到时又拉到底往上拖: 两页的请求同时在路上
		doubleTap(page(main, ActivityCityMoment.class).getView().findViewById(R.id.frame_view_title));
		// The drag's request goes out while the refresh's reply is still pending.
		drag(list);
		// The newest moment must end up in the list whichever reply arrives first.
		waitUntil("the newest", () -> code(list, "J页最新") != null);
	}

	@Test
	public void j17LifeFeedShowsContactsMomentsAndRefreshesOnDoubleTap() throws Exception {
		twoAccounts("J17");
		// A third account C, which is not a contact, posts a moment that must stay out of A's life
		// feed.
		String cMobile = newMobile();
		register(cMobile);
		switchTo(cMobile);
		post(BEIJING, "J17陌生人", "");
		ActivityMain main = switchTo(aMobile);
		// findRow with index 1 opens the life feed.
		ActivityLifeMoment life = findRow(main, 1, ActivityLifeMoment.class);
		ListView list = life.findViewById(R.id.list_view_itemlist);
		View moment = row(list, "J17北京三图");
		assertTrue(texts(list).contains("J17上海"));
		assertTrue(!texts(list).contains("J17陌生人"));

		// The moment posted after the feed loaded appears once a double tap on the title refreshes
		// it.
		post(BEIJING, "J17新的", "");
		doubleTap(life.findViewById(R.id.frame_view_title));
		row(list, "J17新的");

		moment = row(list, "J17北京三图");
		contextMenu(moment.findViewById(R.id.moment_item_description), "复制文本");
		assertEquals("J17北京三图", clipboard());
		clickRow(list, "J17北京三图");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		// The detail's pictures load asynchronously; three cells mean it is ready.
		waitUntil("the moment", () -> ((NineGridlayout) detail.findViewById(R.id.moment_item_photos)).getChildCount() == 3);
	}

	@Test
	public void j18PostWithPicturesFromTheAlbumAndAPlace() throws Exception {
		ActivityMain main = oneAccount();
		// 看过生活圈再回来: 同城页仍收得到列表的刷新
		back(findRow(main, 1, ActivityLifeMoment.class), R.id.list_title_return);
		picturesOnPhone("a1", "a2", "a3"); // 手机里的三张图片
		ActivityCityMoment city = page(main, ActivityCityMoment.class);
		city.getView().findViewById(R.id.moment_button_title).performClick();
		ActivityMomentEdit edit = next(ActivityMomentEdit.class);
		((EditText) edit.findViewById(R.id.moment_edit_text)).setText("J18两图");

		edit.findViewById(R.id.moment_img_addphoto).performClick();
		ActivityAlbums albums = next(ActivityAlbums.class);
		GridView grid = albums.findViewById(R.id.albums_grid_photos);
		// Four cells: cell 0 opens the camera, and the other three are the phone's pictures.
		waitUntil("the photos", () -> grid.getChildCount() == 4);
		// Cells 1 and 3 pick two of the three pictures.
		clickRow(grid, 1);
		clickRow(grid, 3);
		albums.findViewById(R.id.albums_title_ok).performClick();
		returnResult(edit, albums);
		// Back in the editor, the two picks leave the photo frame with three children.
		assertEquals(3, ((ViewGroup) edit.findViewById(R.id.moment_frame_addphoto)).getChildCount());

		edit.findViewById(R.id.moment_frame_location).performClick();
		ActivityMomentLoc loc = next(ActivityMomentLoc.class);
		ListView places = loc.findViewById(R.id.list_view_itemlist);
		// The place row is picked by its text, and list_view_more confirms the choice.
		clickRow(places, "路1");
		loc.findViewById(R.id.list_view_more).performClick();
		returnResult(edit, loc);
		assertEquals("路1", ((Button) edit.findViewById(R.id.moment_btn_location)).getText().toString());

		// The title's more button closes the editor at once; the post is finished after that.
		edit.findViewById(R.id.moment_title_more).performClick();
		assertTrue(edit.isFinishing());
		// The row appears in the city feed right away, under a temporary code.
		row(city.getView().findViewById(R.id.list_view_itemlist), "J18两图");
		// The temporary code 999999999 leaves TopicDataSet once the server's answer takes its
		// place.
		waitUntil("the moment posted", () -> TopicDataSet.getMomentInfoByCode("999999999") == null);
		// 不用刷新, 同城页的这一行已换成服务器的动态
		ListView list = city.getView().findViewById(R.id.list_view_itemlist);
		// Without a refresh, the row's code must change to the server's code.
		waitUntil("the moment from the server", () -> code(list, "J18两图") != null && !"999999999".equals(code(list, "J18两图")));
		View moment = row(list, "J18两图");
		assertEquals(2, ((NineGridlayout) moment.findViewById(R.id.moment_item_photos)).getChildCount());
		assertTrue(texts(moment).contains("路1"));

		// Read back from the server, the moment has two images and the place.
		PagerTopicByCityRequest topics = call(new PagerTopicByCityRequest(BEIJING, 0, 50));
		int i = 0;
		// Searches the first 50 Beijing moments for the new one; the loop relies on it being
		// there.
		while (!topics.getTopicContent(i).equals("J18两图"))
			i++;
		assertEquals(2, topics.getTopicImages(i).length);
		assertEquals("路1", topics.getTopicLocation(i));
	}

	@Test
	public void j19MomentDetailPraiseFavourCommentReplyCopyDeleteReport() throws Exception {
		// B's Beijing moment, with a comment B makes before A logs in.
		String code = twoAccounts("J19");
		call(new CreateCommentRequest("乙的评论", "", "", code));
		ActivityMain main = switchTo(aMobile);
		// A's own moment, which is deleted from the feed at the end.
		String mine = post(BEIJING, "J19甲自己的", "");
		ListView list = cityFeed(main);
		clickRow(list, "J19北京三图");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		// The detail is ready once B's comment shows in the comment group.
		waitUntil("the moment", () -> texts(detail.findViewById(R.id.moment_comment_group)).contains("乙的评论"));
		assertTrue(texts(detail).contains("J19北京三图"));
		assertEquals(3, ((NineGridlayout) detail.findViewById(R.id.moment_item_photos)).getChildCount());

		RadioButton praise = detail.findViewById(R.id.moment_btn_praise);
		// A first praise gives count 1 and one entry in the praise group; a second click clears
		// the count text and unchecks the button.
		praise.performClick();
		waitUntil("the praise", () -> "1".equals(praise.getText().toString()) && ((ViewGroup) detail.findViewById(R.id.moment_praise_group)).getChildCount() == 1);
		praise.performClick();
		waitUntil("the praise taken back", () -> "".equals(praise.getText().toString()) && !praise.isChecked());
		detail.findViewById(R.id.moment_btn_collect).performClick();
		waitUntil("the favourite", () -> TopicDataSet.isTopicFavored(code));

		// 回复乙的评论, 复制它, 再删掉自己的回复
		ViewGroup comments = detail.findViewById(R.id.moment_comment_group);
		// Tapping a comment turns the input into a reply to its author, whom twoContacts named 阿乙.
		comments.getChildAt(0).performClick();
		EditText input = detail.findViewById(R.id.chat_input_text);
		assertEquals("回复:阿乙", input.getHint().toString());
		input.setText("甲的回复");
		detail.findViewById(R.id.chat_btn_send).performClick();
		// The reply is appended as the second child and names B.
		waitUntil("the reply", () -> comments.getChildCount() == 2);
		assertTrue(texts(comments.getChildAt(1)).contains("阿乙"));
		// Long-press menus: 复制 copies the comment's text, and 删除 on A's own reply removes it.
		contextMenu(comments.getChildAt(0), "复制");
		assertEquals("乙的评论", clipboard());
		contextMenu(comments.getChildAt(1), "删除");
		waitUntil("the reply deleted", () -> comments.getChildCount() == 1);

		// Picking the first reason reports the moment and also shields it, and the held moment is
		// then marked as shielded.
		detail.findViewById(R.id.moment_btn_report).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		reasons.findViewById(R.id.first).performClick();
		waitUntil("the report and shield", () -> TopicDataSet.getMomentInfoByCode(code).isSheilded());
		// On the server: one comment left, no praise, favoured, shielded, and one report.
		QueryTopicByCodeRequest topic = call(new QueryTopicByCodeRequest(code));
		assertEquals(1, topic.getCommentCount());
		assertEquals(0, topic.getPraiseCount());
		assertTrue(topic.getFavored() && topic.getSheilded());
		assertEquals(1, topic.getReportCount());

		// 举报后屏蔽: 回到列表刷新就不见了; 再删掉自己的动态
		detail.findViewById(R.id.city_title_return).performClick();
		assertTrue(detail.isFinishing());
		// cityFeed refreshes the feed with a double tap, and the shielded moment drops out of it.
		cityFeed(main);
		waitUntil("the shielded moment gone", () -> !texts(list).contains("J19北京三图"));
		// Deleting A's own moment removes its row, and the server then answers its code with the
		// deleted-moment error.
		row(list, "J19甲自己的").findViewById(R.id.moment_item_delete).performClick();
		waitUntil("the own moment gone", () -> !texts(list).contains("J19甲自己的"));
		assertEquals("该动态已被删除", send(new QueryTopicByCodeRequest(mine), 0));
	}

	@Test
	public void j20PictureViewerSavesAndForwardsToAFriend() throws Exception {
		twoAccounts("J20");
		ActivityMain main = switchTo(aMobile);
		ListView list = view(main, ActivityCityMoment.class, R.id.list_view_itemlist);
		NineGridlayout grid = row(list, "J20北京三图").findViewById(R.id.moment_item_photos);
		// Tapping the second picture opens the viewer at index 1.
		grid.getChildAt(1).performClick();
		ActivityShowPictures pictures = next(ActivityShowPictures.class);
		ViewPager pager = pictures.findViewById(R.id.photo_pager);
		assertEquals(1, pager.getCurrentItem());
		// The pager's page is found by its position tag.
		View photo = pager.findViewWithTag(1);
		// The long click is repeated inside the wait until it is handled and the custom context
		// menu shows, since the picture may still be loading.
		waitUntil("the picture and its menu", () -> photo.performLongClick() && ShadowDialog.getLatestDialog() instanceof MyContextMenu);

		choose("保存到本地");
		waitUntil("saved", () -> ShadowToast.getTextOfLatestToast() != null);
		// The toast gives the saved file's path after the 图片已保存到: prefix, and the file must not be
		// empty.
		String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到:", "");
		assertTrue(saved, new File(saved).length() > 0);

		photo.performLongClick();
		// Sending to a friend opens the forward screen; searching for B's code lists B as 阿乙.
		choose("发送给朋友");
		FowardMessageActivity forward = next(FowardMessageActivity.class);
		((EditText) forward.findViewById(R.id.forward_function_search)).setText(bCode);
		ListView friends = forward.findViewById(R.id.forward_list_view);
		clickRow(friends, "阿乙");
		// Picking the row sends the picture and closes the screen at once.
		assertTrue(forward.isFinishing());
		// The last message in B's conversation is an image whose local path is the saved file.
		EMMessage sent = EMChatManager.getInstance().getConversation(bCode).getLastMessage();
		assertEquals(EMMessage.Type.IMAGE, sent.getType());
		assertEquals(saved, ((ImageMessageBody) sent.getBody()).getLocalUrl());
	}

	/** A moment favoured on another phone opens favoured; its third picture opens the viewer at the third. */
	@Test
	public void detailShowsTheFavourAndOpensTheTappedPicture() throws Exception {
		String code = twoAccounts("J详情");
		ActivityMain main = switchTo(aMobile);
		// The favour is created directly on the server, as if from another phone.
		call(new CreateFavorRequest(code));
		clickRow(cityFeed(main), "J详情北京三图");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		NineGridlayout photos = detail.findViewById(R.id.moment_item_photos);
		waitUntil("the moment", () -> photos.getChildCount() == 3);
		// The favour button starts out checked, following the server's state.
		assertTrue(((RadioButton) detail.findViewById(R.id.moment_btn_collect)).isChecked());
		photos.getChildAt(2).performClick();
		// The third picture opens the viewer at index 2.
		assertEquals(2, ((ViewPager) next(ActivityShowPictures.class).findViewById(R.id.photo_pager)).getCurrentItem());
	}

	/** A moment opened from a praise notice before it has loaded: taps on it wait for it; once it shows, praise works. */
	@Test
	public void aMomentTappedBeforeItLoads() throws Exception {
		ActivityMain main = oneAccount();
		String code = post(BEIJING, "J通知里的", "");
		// A push carrying the moment's code stands behind the notice that is tapped below.
		push("赵六赞了你的圈子", "{\"appcode\":\"100001\",\"msgtype\":13,\"usercode\":\"10000001\",\"username\":\"赵六\",\"topiccode\":\"" + code + "\"}");
		// The 评论通知 row in the chats list opens the notice list.
		clickRow(view(main, ActivityChats.class, R.id.list_view_itemlist), "评论通知");
		ListView notices = next(ActivityNotifyList.class).findViewById(R.id.list_view);
		// The hold ends in finally, so it is released even when a click throws.
		Runnable release = holdRequests();
		ActivityMomentDetail detail;
		try {
			clickRow(notices, "赵六赞了你的圈子");
			detail = next(ActivityMomentDetail.class);
			// Face, praise, favour and report are all tapped before the moment has loaded.
			for (int id : new int[] { R.id.moment_item_face, R.id.moment_btn_praise, R.id.moment_btn_collect, R.id.moment_btn_report })
				detail.findViewById(id).performClick();
		} finally {
			release.run();
		}
		waitUntil("the moment", () -> texts(detail).contains("J通知里的"));
		RadioButton praise = detail.findViewById(R.id.moment_btn_praise);
		// Once the moment shows, a single praise gives a count of 1.
		praise.performClick();
		waitUntil("the praise", () -> "1".equals(praise.getText().toString()));
	}

	/** A comment deleted while a profile is in front is gone from the detail when it is back, not left to tap. */
	@Test
	public void commentsReloadedBehindAProfileAreRedrawn() throws Exception {
		String code = twoAccounts("J评论");
		// B comments first and A second, so A's own comment is child 1.
		call(new CreateCommentRequest("乙的评论", "", "", code));
		ActivityMain main = switchTo(aMobile);
		call(new CreateCommentRequest("甲的评论", "", "", code));
		clickRow(cityFeed(main), "J评论北京三图");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		ViewGroup comments = detail.findViewById(R.id.moment_comment_group);
		waitUntil("the comments", () -> comments.getChildCount() == 2);
		Runnable release = holdRequests();
		ActivityUserDetail profile;
		try {
			// While requests are held, A deletes its comment and opens B's profile from B's
			// comment, so the reload finishes behind the profile.
			contextMenu(comments.getChildAt(1), "删除");
			comments.getChildAt(0).findViewById(R.id.image_item_value).performClick();
			profile = next(ActivityUserDetail.class);
		} finally {
			release.run();
		}
		requestsAnswered();
		// TopicDataSet holds one comment while the detail is still behind the profile.
		assertEquals(1, TopicDataSet.getCommentListByCode(code).size());
		back(profile, R.id.userinfo_title_return);
		// On return the group is redrawn with only B's comment.
		assertEquals(1, comments.getChildCount());
		assertTrue(texts(comments).contains("乙的评论"));
	}

	@Test
	public void j21OwnAlbumFromTheMeTab() throws Exception {
		twoAccounts("J21");
		ActivityMain main = switchTo(aMobile);
		// A posts one moment with a picture and one without; the feed must show the second before
		// the album opens.
		post(BEIJING, "J21甲一", "", picture("c1"));
		post(BEIJING, "J21甲二", "");
		row(cityFeed(main), "J21甲二");

		// Row 0 of the me tab opens A's own album.
		clickRow(main.findViewById(R.id.self_view_itemlist), 0);
		ActivityUserAlbum album = next(ActivityUserAlbum.class);
		ListView list = album.findViewById(R.id.list_view);
		// Album rows show the city name.
		assertTrue(texts(row(list, "J21甲一")).contains("北京"));
		// The album holds only A's moments; B's moment is absent.
		assertTrue(texts(list).contains("J21甲二") && !texts(list).contains("J21北京三图"));
		// 拉到底: 相册已全部载入, 不再重复加一遍
		drag(list);
		waitUntil("no more", () -> "已经没有了哦".equals(ShadowToast.getTextOfLatestToast()));
		// The failed drag leaves the two rows; none are added twice.
		assertEquals(2, list.getCount());

		clickRow(list, "J21甲二");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		waitUntil("the moment", () -> texts(detail).contains("J21甲二"));
	}

	/** Another user's album, one of whose two moments I shielded: the other shows once, and there is no more to load. */
	@Test
	public void anAlbumWithAShieldedMomentLoadsNothingMore() throws Exception {
		String code = twoAccounts("J屏蔽");
		ActivityMain main = switchTo(aMobile);
		// Tapping the poster's name opens B's profile.
		row(cityFeed(main), "J屏蔽北京三图").findViewById(R.id.moment_item_name).performClick();
		ActivityUserDetail profile = next(ActivityUserDetail.class);
		waitUntil("the profile", () -> texts(profile).contains("昵称：阿乙"));
		// A shields B's Beijing moment on the server after the profile loaded and before the album
		// opens.
		call(new CreateSheildRequest(code));
		profile.findViewById(R.id.user_info_album).performClick();
		ListView album = next(ActivityUserAlbum.class).findViewById(R.id.list_view);
		row(album, "J屏蔽上海");
		drag(album);
		waitUntil("no more", () -> "已经没有了哦".equals(ShadowToast.getTextOfLatestToast()));
		// Only the Shanghai moment is listed.
		assertEquals(1, album.getCount());
	}

	/** A favour taken back from the feed's row is no longer held as one. */
	@Test
	public void aFavourTakenBackFromTheFeed() throws Exception {
		ActivityMain main = oneAccount();
		String code = post(BEIJING, "J收藏又取消", "");
		RadioButton favour = row(cityFeed(main), "J收藏又取消").findViewById(R.id.moment_btn_collect);
		favour.performClick();
		waitUntil("the favourite", () -> TopicDataSet.isTopicFavored(code));
		favour.performClick();
		waitUntil("the favourite taken back", () -> !TopicDataSet.isTopicFavored(code));
		// The server holds no favourites for A after the take-back.
		assertEquals(0, call(new PagerFavorByUserRequest(0, 10)).getRespondCount());
	}

	/** After the album of a contact who has posted nothing, a post from the city tab goes out. */
	@Test
	public void postingAfterAnEmptyAlbum() throws Exception {
		twoContacts();
		ActivityMain main = switchTo(aMobile);
		ListView contacts = main.findViewById(R.id.contact_view_itemlist);
		waitUntil("the contact", () -> texts(contacts).contains("阿乙"));
		// B's row in A's contact list opens B's profile.
		clickRow(contacts, "阿乙");
		ActivityUserDetail profile = next(ActivityUserDetail.class);
		waitUntil("the profile", () -> texts(profile).contains("昵称：阿乙"));
		profile.findViewById(R.id.user_info_album).performClick();
		ActivityUserAlbum album = next(ActivityUserAlbum.class);
		// 相册的请求先发, 这一条回来时它的回复也已处理: 没有动态
		assertEquals(0, call(new PagerTopicByHolderRequest(0, 20, bCode)).getRespondCount());
		// Backs out to the main screen before posting from the city tab.
		back(album, R.id.title_return);
		back(profile, R.id.userinfo_title_return);

		View city = page(main, ActivityCityMoment.class).getView();
		city.findViewById(R.id.moment_button_title).performClick();
		ActivityMomentEdit edit = next(ActivityMomentEdit.class);
		((EditText) edit.findViewById(R.id.moment_edit_text)).setText("J空相册之后");
		edit.findViewById(R.id.moment_title_more).performClick();
		// The post's success toast confirms the request went out.
		waitUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		row(city.findViewById(R.id.list_view_itemlist), "J空相册之后");
	}

	@Test
	public void j22FavouritesListedAndTwoRemoved() throws Exception {
		aMobile = newMobile();
		register(aMobile);
		bMobile = newMobile();
		register(bMobile);
		switchTo(bMobile);
		// B posts three moments; the first has three pictures.
		String[] codes = { post(BEIJING, "J22一", "", picture("f1"), picture("f2"), picture("f3")), post(BEIJING, "J22二", ""), post(BEIJING, "J22三", "") };
		ActivityMain main = switchTo(aMobile);
		// 在别的设备上收藏过两条, 这里再收藏第三条
		call(new CreateFavorRequest(codes[0]));
		call(new CreateFavorRequest(codes[1]));
		clickRow(cityFeed(main), "J22三");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		waitUntil("the moment", () -> texts(detail).contains("J22三"));
		detail.findViewById(R.id.moment_btn_collect).performClick();
		waitUntil("the favourite", () -> TopicDataSet.isTopicFavored(codes[2]));
		back(detail, R.id.city_title_return);

		// Row 5 of settings opens the favourites list.
		ActivityCollection collection = settingRow(settings(main), 5, ActivityCollection.class);
		ListView list = collection.findViewById(R.id.list_view);
		waitUntil("three favourites", () -> list.getChildCount() == 3);
		// 点第三张图, 看到的是第三张
		((NineGridlayout) row(list, "J22一").findViewById(R.id.moment_item_photos)).getChildAt(2).performClick();
		ActivityShowPictures pictures = next(ActivityShowPictures.class);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.photo_pager)).getCurrentItem());
		back(pictures, R.id.photo_title_return);
		// The kept text is whichever moment the third row shows; rows 0 and 1 are then removed.
		String kept = Stream.of("J22一", "J22二", "J22三").filter(texts(list.getChildAt(2))::contains).findFirst().get();
		list.getChildAt(0).findViewById(R.id.moment_item_delete).performClick();
		// 第一条的回复已到、列表还没重新载入时, 再删第二条
		stepUntil("the first removed", () -> TopicDataSet.getFavorTopicCount() == 2);
		// At this point child 1 is still the second row from before.
		list.getChildAt(1).findViewById(R.id.moment_item_delete).performClick();
		waitUntil("one favourite left", () -> list.getCount() == 1);
		assertTrue(texts(list).contains(kept));
		// The server keeps only the third row's moment.
		PagerFavorByUserRequest favours = call(new PagerFavorByUserRequest(0, 10));
		assertEquals(1, favours.getRespondCount());
		assertEquals(kept, favours.getTopicContent(0));
	}

	@Test
	public void postingFromTheLifeFeedWithoutAPlace() throws Exception {
		ActivityMain main = oneAccount();
		ActivityLifeMoment life = findRow(main, 1, ActivityLifeMoment.class);
		life.findViewById(R.id.moment_button_title).performClick();
		ActivityMomentEdit edit = next(ActivityMomentEdit.class);
		// 没字没图: 不发, 界面还在
		edit.findViewById(R.id.moment_title_more).performClick();
		assertTrue(!edit.isFinishing());

		((EditText) edit.findViewById(R.id.moment_edit_text)).setText("J生活不显示位置");
		edit.findViewById(R.id.moment_frame_location).performClick();
		ActivityMomentLoc loc = next(ActivityMomentLoc.class);
		// The 不显示 row is only looked up, not clicked, before the choice is confirmed.
		row(loc.findViewById(R.id.list_view_itemlist), "不显示");
		loc.findViewById(R.id.list_view_more).performClick();
		returnResult(edit, loc);
		edit.findViewById(R.id.moment_title_more).performClick();
		assertTrue(edit.isFinishing());
		waitUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		// 生活圈和同城里都是发出的这一条, 临时的那条已换掉
		row(life.findViewById(R.id.list_view_itemlist), "J生活不显示位置");
		boolean posted = false;
		// Every held city moment must carry a code that is neither missing nor 999999999.
		for (SingleMomentInfo m : TopicDataSet.getCityMomentList(0, 10)) {
			// 留下的临时code在库里已没有这一行, 取出来连code都没有
			assertTrue(m.getTopicCode() != null && !m.getTopicCode().equals("999999999"));
			posted |= "J生活不显示位置".equals(m.getTopicContent());
		}
		assertTrue(posted);
	}

	/** Before the phone's first fix the place picker lists the places around the position the app holds. */
	@Test
	public void placesBeforeTheFirstFix() throws Exception {
		ActivityMain main = oneAccount();
		// withoutFix returns the app's location client, so that finally can put it back into
		// BaseApplication.mLocationClient.
		LocationClient gps = withoutFix();
		try {
			view(main, ActivityCityMoment.class, R.id.moment_button_title).performClick();
			ActivityMomentEdit edit = next(ActivityMomentEdit.class);
			edit.findViewById(R.id.moment_frame_location).performClick();
			ActivityMomentLoc loc = next(ActivityMomentLoc.class);
			clickRow(loc.findViewById(R.id.list_view_itemlist), "路1");
			loc.findViewById(R.id.list_view_more).performClick();
			returnResult(edit, loc);
			assertEquals("路1", ((Button) edit.findViewById(R.id.moment_btn_location)).getText().toString());
		} finally {
			BaseApplication.mLocationClient = gps;
		}
	}

	/** A post the server refuses (the session was taken over on another phone) leaves no moment behind: text only (the post is refused) or with a picture (the upload is). */
	@Test
	public void aRefusedPostLeavesNoMoment() throws Exception {
		ActivityMain main = oneAccount();
		picturesOnPhone("r1");
		// Logging A on again ends this session, so every later request is refused.
		call(new LogonRequest(aMobile, true, PW));
		ActivityCityMoment city = page(main, ActivityCityMoment.class);
		ListView list = city.getView().findViewById(R.id.list_view_itemlist);
		// Each round posts once: first text only, then with one picture.
		for (boolean withPicture : new boolean[] { false, true }) {
			city.getView().findViewById(R.id.moment_button_title).performClick();
			ActivityMomentEdit edit = next(ActivityMomentEdit.class);
			((EditText) edit.findViewById(R.id.moment_edit_text)).setText("J被拒的" + withPicture);
			if (withPicture) {
				edit.findViewById(R.id.moment_img_addphoto).performClick();
				ActivityAlbums albums = next(ActivityAlbums.class);
				clickRow(albums.findViewById(R.id.albums_grid_photos), 1);
				albums.findViewById(R.id.albums_title_ok).performClick();
				returnResult(edit, albums);
			}
			// Reset so that the wait sees this round's toast and not the previous one.
			ShadowToast.reset();
			edit.findViewById(R.id.moment_title_more).performClick();
			waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
			// The row added for the refused post must disappear.
			waitUntil("the temporary moment gone", () -> code(list, "J被拒的" + withPicture) == null);
		}
		// Neither an empty code nor the temporary code is left in TopicDataSet.
		assertEquals(null, TopicDataSet.getMomentInfoByCode(""));
		assertEquals(null, TopicDataSet.getMomentInfoByCode("999999999"));
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		ActivityMain main = oneAccount();
		String code = post(BEIJING, "J空评论", "");
		row(cityFeed(main), "J空评论").findViewById(R.id.moment_btn_comment).performClick();
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		// Sending with an empty input adds no comment.
		detail.findViewById(R.id.chat_btn_send).performClick();
		((EditText) detail.findViewById(R.id.chat_input_text)).setText("有字的");
		detail.findViewById(R.id.chat_btn_send).performClick();
		ViewGroup comments = detail.findViewById(R.id.moment_comment_group);
		// Only the comment with text is shown and stored, so both counts are 1.
		waitUntil("the comment", () -> comments.getChildCount() == 1);
		assertEquals(1, call(new QueryTopicByCodeRequest(code)).getCommentCount());
	}

	@Test
	public void theCityPickerHasHotCitiesAfterTheRegionPicker() throws Exception {
		ActivityMain main = oneAccount();
		// 先在个人资料里打开地区选择(不列热门城市), 不选就返回
		settingRow(settings(main), 0, ActivityUserInfoConfig.class).findViewById(R.id.self_info_area).performClick();
		ActivityCitySelector region = next(ActivityCitySelector.class);
		waitUntil("the provinces", () -> texts(region.findViewById(R.id.cityselector_list)).contains("浙江"));
		// The region picker lists provinces and no hot cities, so Hangzhou is not found there.
		assertTrue(find(region.findViewById(R.id.cityselector_list), "杭州") == null);
		region.findViewById(R.id.cityselector_title_return).performClick();

		view(main, ActivityCityMoment.class, R.id.list_view_title).performClick();
		ActivityCitySelector selector = next(ActivityCitySelector.class);
		// Opened from the city tab afterwards, the picker still lists hot cities.
		waitUntil("the hot cities", () -> find(selector.findViewById(R.id.cityselector_list), "杭州") != null);
	}

	@Test
	public void aMomentDeletedElsewhereClosesItsDetail() throws Exception {
		ActivityMain main = oneAccount();
		String code = post(BEIJING, "J别处删了", "");
		ListView list = cityFeed(main);
		row(list, "J别处删了");
		// 在另一台设备上删掉
		call(new DeleteTopicRequest(code));
		// The detail opened for the moment deleted elsewhere closes itself and shows the deletion
		// toast.
		clickRow(list, "J别处删了");
		ActivityMomentDetail detail = next(ActivityMomentDetail.class);
		waitUntil("the detail closed", detail::isFinishing);
		assertEquals("该动态已被删除", ShadowToast.getTextOfLatestToast());
		// The row is also removed from the feed.
		waitUntil("the row gone", () -> code(list, "J别处删了") == null);
	}

	/** Favour tapped on two moments before the first reply, the second deleted on another phone: the first is favoured. */
	@Test
	public void twoFavourTapsBeforeTheRepliesGetTheirOwnAnswers() throws Exception {
		ActivityMain main = oneAccount();
		String kept = post(BEIJING, "J收藏留着", ""), gone = post(BEIJING, "J收藏删了", "");
		ListView list = cityFeed(main);
		row(list, "J收藏留着");
		// The second moment is deleted before either tap, so its reply is the deleted-moment
		// error.
		call(new DeleteTopicRequest(gone));
		View keptRow = row(list, "J收藏留着"), goneRow = row(list, "J收藏删了");
		keptRow.findViewById(R.id.moment_btn_collect).performClick();
		goneRow.findViewById(R.id.moment_btn_collect).performClick();
		waitUntil("the second answer", () -> "该动态已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// There is no failure toast, and the first moment is favoured: each reply was matched to
		// its own moment.
		assertTrue(!ShadowToast.showedToast("操作失败") && TopicDataSet.isTopicFavored(kept));
	}

	/** Runs the main looper one message at a time until cond holds: the order a slow network gives. */
	static void stepUntil(String what, BooleanSupplier cond) throws InterruptedException {
		// Limit of 20 seconds, measured on the wall clock.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// When the looper is idle it sleeps briefly, waiting for replies to be posted;
			// otherwise it runs exactly one task, so the condition is checked between tasks.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static void toEnd(ListView list) {
		// Selects the last row and waits until that row is laid out as visible.
		list.setSelection(list.getCount() - 1);
		waitUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
	}

	/** Drags the list up by a finger from its first row on the screen. */
	static void drag(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Starts at the middle of the first visible row and moves 100 pixels up over 100 ms,
		// delivered as down, move and up events.
		int x = list.getWidth() / 2, y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
		waitUntil("the drag", () -> true);
	}

	/** The code of the feed row with this text; null if none, and only one row may have it. */
	static String code(ListView list, String text) {
		String code = null;
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			// Rows are maps with TopicDes and TopicCode keys; a second row with the same text
			// fails the null assertion.
			if (text.equals(row.get("TopicDes"))) {
				assertEquals(null, code);
				code = (String) row.get("TopicCode");
			}
		}
		return code;
	}

	/** The city tab's feed, refreshed by a double tap on the tab's title. */
	static ListView cityFeed(ActivityMain main) {
		View tab = page(main, ActivityCityMoment.class).getView();
		// The refresh comes from two title clicks in a row.
		doubleTap(tab.findViewById(R.id.frame_view_title));
		return tab.findViewById(R.id.list_view_itemlist);
	}

	static void doubleTap(View title) {
		// Two clicks back to back count as the double tap the titles react to.
		title.performClick();
		title.performClick();
	}
}
