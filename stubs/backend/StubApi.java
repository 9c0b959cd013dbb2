/*
 * Stand-in for the app's backend methods (what the "mop" router answers), in memory; StubServer carries
 * them over HTTP. Only reference data (provinces, cities, chat rooms) is seeded; users, sessions, contacts,
 * topics and files come from requests. Field names follow struct/*Request.java. No pushes are sent.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class StubApi {
	// provcode, provname, provfull, provmemo, latitude, longitude
	static final String[][] PROVS = {
		{"110000", "北京", "北京市", "直辖市", "39.915", "116.404"},
		{"310000", "上海", "上海市", "直辖市", "31.230", "121.473"},
		{"440000", "广东", "广东省", "省", "23.132", "113.266"},
		{"330000", "浙江", "浙江省", "省", "30.267", "120.153"},
		{"320000", "江苏", "江苏省", "省", "32.061", "118.763"},
	};
	// provcode, citycode, cityname, cityfull, citylevel, latitude, longitude
	static final String[][] CITIES = {
		{"110000", "110100", "北京", "北京市", "1", "39.915", "116.404"},
		{"310000", "310100", "上海", "上海市", "1", "31.230", "121.473"},
		{"440000", "440100", "广州", "广州市", "2", "23.129", "113.264"},
		{"440000", "440300", "深圳", "深圳市", "2", "22.543", "114.058"},
		{"440000", "440400", "珠海", "珠海市", "2", "22.271", "113.577"},
		{"330000", "330100", "杭州", "杭州市", "2", "30.274", "120.155"},
		{"330000", "330200", "宁波", "宁波市", "2", "29.868", "121.544"},
		{"320000", "320100", "南京", "南京市", "2", "32.060", "118.797"},
		{"320000", "320500", "苏州", "苏州市", "2", "31.299", "120.585"},
	};
	// groupcode (聊天室 id), groupname, grouptype (11 机场, 12 火车站, 13 汽车站), citycode
	static final String[][] GROUPS = {
		{"11001", "北京首都国际机场", "11", "110100"}, {"11002", "上海浦东国际机场", "11", "310100"},
		{"11003", "广州白云国际机场", "11", "440100"}, {"11004", "深圳宝安国际机场", "11", "440300"},
		{"12001", "北京南站", "12", "110100"}, {"12002", "上海虹桥站", "12", "310100"},
		{"12003", "广州南站", "12", "440100"}, {"12004", "深圳北站", "12", "440300"},
		{"13001", "北京六里桥长途汽车站", "13", "110100"}, {"13002", "上海长途汽车客运总站", "13", "310100"},
		{"13003", "广东省汽车客运站", "13", "440100"}, {"13004", "深圳罗湖汽车站", "13", "440300"},
	};
	static final String[] PLACES = {"人民广场", "火车站", "中心医院", "体育中心", "图书馆", "万达广场", "第一中学", "滨江公园"};

	static final String USER = "usercode,useruid,usermobile,useremail,usertype,userstate,username,usersign,userlogourl,usersex,userrank,usercredit,userPass,uservitality,provcode,provname,citycode,cityname,invitecode,certifymemo,certifyfile,certifydate,needconfirm,spamshield,viewpermit,usertrends";
	static final String TOPIC = "topiccode,userlogourl,username,usersex,createdate,topiccontent,topicimages,location,commentnum,approvenum,complainnum,favoritenum,usercode,userrank,approve,favorite,shield,geotype,longitude,latitude,valid,visibletype,provcode,citycode,updatedate";
	static final String CONTACT = "blocked,valid,contactcode,contactuid,contactmobile,contactemail,contactname,contactlogourl,spamshield,viewpermit,contactmemo,contactletter";

	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static class User {
		String code, uid, mobile, email, pass, name, sign, logo, invite;
		String provcode = "", provname = "", citycode = "", cityname = "";
		int type, state, sex, credit, vitality;
		boolean needconfirm, spamshield, viewpermit = true, located;
		double lat, lng;
		LocalDate signed;
		long tag; // 联系人标签值, 联系人有变动就换
		long placed; // 最近一次报位置的序号
	}

	static class Contact {
		String memo = "";
		boolean blocked, spamshield;
	}

	// 评论或赞
	static class Entry {
		int id;
		String user, content = "", images = "", feedback = "", location = "", provcode = "", citycode = "";
		double lat, lng;
		int geotype;
		long created = System.currentTimeMillis();
	}

	static class Topic {
		String code, owner, content, images, location, provcode, citycode;
		double lat, lng;
		int geotype, visible;
		long created, updated;
		List<Entry> comments = new ArrayList<>(), approves = new ArrayList<>();
		Set<String> favors = new LinkedHashSet<>(), shields = new LinkedHashSet<>(), complainers = new LinkedHashSet<>();
	}

	String site = "";
	private long seq;
	private final Random random = new Random();
	private final Map<String, Function<Map<String, String>, Object>> methods = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), smsCodes = new HashMap<>(), rndCodes = new HashMap<>();
	private final Map<String, Map<String, Contact>> contacts = new HashMap<>();
	private final Map<String, String[]> pending = new LinkedHashMap<>(); // confirmlogid -> {holder, contact, memo}
	private final TreeMap<String, Topic> topics = new TreeMap<>(Comparator.reverseOrder()); // 新的在前
	private final Map<String, byte[]> files = new HashMap<>();

	StubApi() {
		// 站点与参考数据
		on("cfile.siteurl", p -> row("siteurl,ossfileurl,ossimageurl", site, site + "/img", site + "/img"));
		on("common.viewer.query", p -> row("ruleurl,signurl,abouturl", site + "/mop/viewer_rule", site + "/mop/viewer_sign_ajax", site + "/mop/viewer_about"));
		on("app.version.querylast", p -> row("value", "1.0"));
		on("common.prov.pager", p -> page(Arrays.stream(PROVS).map(r -> row("longitude,latitude,provcode,provname,provfull,provmemo",
				num(r[5]), num(r[4]), r[0], r[1], r[2], r[3])), p));
		on("common.city.pagerbyprov", p -> page(Arrays.stream(CITIES).filter(r -> r[0].equals(s(p, "provcode"))).map(r -> row(
				"longitude,latitude,provcode,citycode,cityname,cityfull,citylevel", num(r[6]), num(r[5]), r[0], r[1], r[2], r[3], r[4])), p));
		on("group.pagerbytype", p -> page(Arrays.stream(GROUPS).filter(g -> g[2].equals(s(p, "grouptype"))).map(g -> {
			String[] c = city(g[3]), pr = prov(c[0]);
			return row("groupcode,groupname,grouptype,groupdesc,grouplogourl,provcode,provname,citycode,cityname",
					g[0], g[1], Integer.valueOf(g[2]), g[1] + "聊天室", "", pr[0], pr[1], c[1], c[2]);
		}), p));
		on("clbs.interestsbyloc", this::interests);
		// 用户与会话
		on("user.register.sendsms", p -> {
			if (byAccount(s(p, "usermobile")) != null)
				throw new Fail("该手机号已注册");
			return row("smscode", sms(s(p, "usermobile")));
		});
		on("user.getpass.sendsms", p -> {
			String rnd = UUID.randomUUID().toString().replace("-", "");
			rndCodes.put(s(p, "usermobile"), rnd);
			return row("smscode,rndcode", sms(s(p, "usermobile")), rnd);
		});
		on("user.register", this::register);
		on("user.logon", this::logon);
		on("user.logout", p -> row("state", sessions.remove(s(p, "session")) != null));
		on("user.keepalive", p -> {
			User u = users.get(sessions.get(s(p, "session")));
			if (u != null)
				u.vitality++;
			return row("state", u != null);
		});
		on("user.query", p -> {
			me(p);
			return one(p.containsKey("useruid") ? find(u -> u.uid.equals(s(p, "useruid"))) : users.get(s(p, "usercode")));
		});
		on("user.querybymobile", p -> {
			me(p);
			return one(find(u -> u.mobile.equals(s(p, "usermobile"))));
		});
		on("user.querybyemail", p -> {
			me(p);
			return one(find(u -> u.email.equals(s(p, "useremail"))));
		});
		on("user.pagerbykeyword", p -> {
			me(p);
			String k = s(p, "keyword");
			return page(users.values().stream().filter(u -> (i(p, "usertype") == 0 || u.type == i(p, "usertype")) && !k.isEmpty()
					&& (u.name.contains(k) || k.equals(u.uid) || k.equals(u.mobile) || k.equals(u.code))).map(u -> user(u, false)), p);
		});
		on("user.pagerbylocate", p -> {
			User me = me(p);
			double lat = d(p, "latitude"), lng = d(p, "longitude");
			// 由近到远; 一样远时最近报过位置的在前
			return page(users.values().stream().filter(u -> u != me && u.located && dist(lat, lng, u.lat, u.lng) < 100000)
					.sorted(Comparator.<User>comparingDouble(u -> dist(lat, lng, u.lat, u.lng)).thenComparingLong(u -> -u.placed)).map(u -> user(u, false)), p);
		});
		on("user.chglogourl", p -> change(p, u -> u.logo = s(p, "userlogourl")));
		on("user.chgname", p -> change(p, u -> u.name = s(p, "username")));
		on("user.chgsign", p -> change(p, u -> u.sign = s(p, "usersign")));
		on("user.chgneedconfirm", p -> change(p, u -> u.needconfirm = b(p, "needconfirm")));
		on("user.chgspamshield", p -> change(p, u -> u.spamshield = b(p, "spamshield")));
		on("user.chgviewpermit", p -> change(p, u -> u.viewpermit = b(p, "viewpermit")));
		on("user.chgregion", p -> change(p, u -> {
			u.provcode = s(p, "provcode");
			u.provname = s(p, "provname");
			u.citycode = s(p, "citycode");
			u.cityname = s(p, "cityname");
		}));
		on("user.update", p -> change(p, u -> {
			taken(u, s(p, "usermobile"));
			taken(u, s(p, "useremail"));
			taken(u, s(p, "useruid"));
			u.email = s(p, "useremail");
			u.logo = s(p, "userlogourl");
			u.mobile = s(p, "usermobile");
			u.name = s(p, "username");
			u.sex = i(p, "usersex");
			u.sign = s(p, "usersign");
			u.uid = s(p, "useruid");
		}));
		on("user.chgpass", p -> change(p, u -> {
			if (!u.pass.equals(s(p, "oldpass")))
				throw new Fail("原密码错误");
			u.pass = s(p, "newpass");
		}));
		on("user.getpass.chgpass", p -> {
			User u = find(x -> x.mobile.equals(s(p, "usermobile")));
			if (u == null)
				throw new Fail("该手机号未注册");
			if (!s(p, "rndcode").equals(rndCodes.get(u.mobile)))
				throw new Fail("验证码已失效，请重新获取");
			rndCodes.remove(u.mobile);
			u.pass = s(p, "userpass");
			return ok();
		});
		// 联系人
		on("user.contact.create", p -> {
			User me = self(p, "holdercode"), u = users.get(s(p, "contactcode"));
			if (u == null || u == me)
				throw new Fail("无法添加该用户");
			if (!mutual(me, u) && u.needconfirm) {
				pending.values().removeIf(r -> r[0].equals(me.code) && r[1].equals(u.code));
				pending.put(String.valueOf(++seq), new String[]{me.code, u.code, s(p, "confirmmemo")});
			} else
				link(me, u);
			return ok();
		});
		on("common.logconfirm.chgstate", p -> {
			String[] r = pending.get(s(p, "confirmlogid"));
			if (r == null || !r[1].equals(me(p).code))
				throw new Fail("该请求已处理或不存在");
			pending.remove(s(p, "confirmlogid"));
			if (i(p, "confirmstate") == 1)
				link(users.get(r[0]), users.get(r[1]));
			return ok();
		});
		on("user.contact.chgmemo", p -> contact(p, c -> c.memo = s(p, "contactmemo")));
		on("user.contact.chgblocked", p -> contact(p, c -> c.blocked = b(p, "blocked")));
		on("user.contact.chgspamshield", p -> contact(p, c -> c.spamshield = b(p, "spamshield")));
		on("user.contact.delete", p -> {
			User me = self(p, "holdercode");
			if (contacts.getOrDefault(me.code, Map.of()).remove(s(p, "contactcode")) == null)
				throw new Fail("对方不是您的联系人");
			me.tag = ++seq;
			// 同时将自己从对方的通讯录中删除 (如 app 的对话框所说)
			Map<String, Contact> theirs = contacts.get(s(p, "contactcode"));
			if (theirs != null && theirs.remove(me.code) != null)
				users.get(s(p, "contactcode")).tag = ++seq;
			return ok();
		});
		on("user.contact.pagerbyholder", p -> {
			User me = self(p, "usercode");
			return page(contacts.getOrDefault(me.code, Map.of()).entrySet().stream().map(e -> contactRow(e.getValue(), users.get(e.getKey()))), p);
		});
		on("user.contact.querybymobiles", p -> {
			User me = me(p);
			List<Object> rows = new ArrayList<>();
			for (String m : s(p, "usermobiles").split(",")) {
				User u = m.isBlank() ? null : find(x -> x.mobile.equals(m.trim()));
				if (u != null && u != me) {
					// 只查不加: 已是联系人的 valid 为 true, 其余由用户点"添加"
					Map<String, Object> r = contactRow(contacts.getOrDefault(me.code, Map.of()).getOrDefault(u.code, new Contact()), u);
					r.put("valid", has(me.code, u.code));
					rows.add(r);
				}
			}
			return page(rows.stream(), p);
		});
		on("common.tag.query", p -> {
			String t = s(p, "tagname");
			User u = t.startsWith("tag.contact.") ? users.get(t.substring(12)) : null;
			if (u == null)
				throw new Fail("标签不存在");
			return row("value,stamp", String.valueOf(u.tag), u.tag);
		});
		// 话题
		on("topic.create", p -> {
			User me = me(p);
			Topic t = new Topic();
			t.code = String.valueOf(1000000000L + ++seq);
			t.owner = me.code;
			t.content = s(p, "topiccontent");
			t.images = s(p, "topicimages");
			t.location = s(p, "location");
			t.provcode = s(p, "provcode");
			t.citycode = s(p, "citycode");
			t.geotype = i(p, "geotype");
			t.lat = d(p, "latitude");
			t.lng = d(p, "longitude");
			t.visible = i(p, "visibletype");
			t.created = t.updated = System.currentTimeMillis();
			topics.put(t.code, t);
			place(me, p);
			return row("topiccode", t.code);
		});
		on("topic.query", p -> topicRow(topic(p), me(p).code));
		on("topic.delete", p -> {
			User me = self(p, "holdercode");
			if (!topic(p).owner.equals(me.code))
				throw new Fail("只能删除自己的动态");
			topics.remove(s(p, "topiccode"));
			return ok();
		});
		on("topic.pagerbycity", p -> {
			String v = self(p, "usercode").code;
			return page(topics.values().stream().filter(t -> t.citycode.equals(s(p, "citycode")) && visible(t, v)).map(t -> topicRow(t, v)), p);
		});
		on("topic.pagerbycontact", p -> {
			String v = me(p).code;
			return page(topics.values().stream().filter(t -> (t.owner.equals(v) || has(v, t.owner)) && visible(t, v)).map(t -> topicRow(t, v)), p);
		});
		on("topic.pagerbyholder", p -> {
			String v = me(p).code;
			User h = users.get(s(p, "holdercode"));
			if (h == null)
				throw new Fail("用户不存在");
			Stream<Topic> l = topics.values().stream().filter(t -> t.owner.equals(h.code) && visible(t, v));
			if (!h.code.equals(v) && !has(h.code, v))
				l = l.limit(h.viewpermit ? 10 : 0); // 陌生人只能看最新的10条
			return page(l.map(t -> topicRow(t, v)), p);
		});
		on("topic.comment.create", p -> {
			User me = me(p);
			Topic t = topic(p);
			Entry c = entry(me);
			c.content = s(p, "commentcontent");
			c.images = s(p, "commentimages");
			c.feedback = s(p, "feedbackcode");
			c.location = s(p, "location");
			c.provcode = s(p, "provcode");
			c.citycode = s(p, "citycode");
			c.geotype = i(p, "geotype");
			c.lat = d(p, "latitude");
			c.lng = d(p, "longitude");
			t.comments.add(c);
			t.updated = c.created;
			place(me, p);
			return ok();
		});
		on("topic.comment.delete", p -> {
			String v = me(p).code;
			Topic t = topic(p);
			if (!t.comments.removeIf(c -> c.id == i(p, "id") && (c.user.equals(v) || t.owner.equals(v))))
				throw new Fail("评论不存在");
			return ok();
		});
		on("topic.comment.pager", p -> {
			me(p);
			Topic t = topic(p);
			return page(t.comments.stream().map(c -> {
				User u = users.get(c.user), f = users.get(c.feedback);
				return row("id,longitude,latitude,location,valid,commentcontent,commentimages,feedbackcode,topiccode,usercode,username,userlogourl,provcode,citycode,geotype,createdate,feedbackname",
						c.id, c.lng, c.lat, c.location, true, c.content, c.images, c.feedback, t.code, u.code, u.name, u.logo, c.provcode, c.citycode, c.geotype, c.created, f == null ? "" : f.name);
			}), p);
		});
		on("topic.approve.create", p -> {
			User me = me(p);
			Topic t = topic(p);
			if (t.approves.stream().noneMatch(a -> a.user.equals(me.code)))
				t.approves.add(entry(me));
			return ok();
		});
		on("topic.approve.delete", p -> {
			String v = me(p).code;
			topic(p).approves.removeIf(a -> a.user.equals(v));
			return ok();
		});
		on("topic.approve.pager", p -> {
			me(p);
			Topic t = topic(p);
			return page(t.approves.stream().map(a -> {
				User u = users.get(a.user);
				return row("id,valid,topiccode,usercode,username,userlogourl,createdate", a.id, true, t.code, u.code, u.name, u.logo, a.created);
			}), p);
		});
		on("topic.favorite.create", p -> mark(p, t -> t.favors, true));
		on("topic.favorite.delete", p -> mark(p, t -> t.favors, false));
		on("topic.shield.create", p -> mark(p, t -> t.shields, true));
		on("topic.complain.create", p -> mark(p, t -> t.complainers, true));
		on("topic.favorite.pagerbyuser", p -> {
			String v = self(p, "usercode").code;
			return page(topics.values().stream().filter(t -> t.favors.contains(v)).map(t -> {
				User u = users.get(t.owner);
				return row("topiccode,topicusercode,topicuserrank,topicuserlogourl,topicusername,topicusersex,createdate,topiccontent,topicimages",
						t.code, u.code, rank(u), u.logo, u.name, u.sex, t.created, t.content, t.images);
			}), p);
		});
		// 单个文件 (type 2): filedata = "<扩展名>@<base64>"
		on("cfile.upload", p -> {
			me(p);
			String fd = s(p, "filedata");
			int at = fd.indexOf('@');
			if (at < 0)
				throw new Fail("文件数据为空");
			String key = store(fd.substring(0, at), Base64.getMimeDecoder().decode(fd.substring(at + 1)));
			return row("state,fileid,filepath", true, seq, key);
		});
	}

	private void on(String method, Function<Map<String, String>, Object> handler) {
		methods.put(method, handler);
	}

	/** 路由: 按 method 调用, 失败时回错误 JSON */
	synchronized String call(Map<String, String> p) {
		Function<Map<String, String>, Object> f = methods.get(s(p, "method"));
		try {
			if (f == null)
				throw new Fail("不支持的方法: " + s(p, "method"));
			return StubServer.json(f.apply(p));
		} catch (Fail e) {
			return StubServer.error(e.getMessage());
		} catch (RuntimeException e) {
			return StubServer.error("服务器错误: " + e);
		}
	}

	/** 每日签到: 基础5积分, req_1/req_2 每个为1再加5; 两个都为1是 burst */
	synchronized String signin(Map<String, String> p) {
		User u = users.get(s(p, "usercode"));
		boolean signed = u != null && LocalDate.now().equals(u.signed);
		int add = 0;
		if (u != null && !signed) {
			add = 5 * (1 + i(p, "req_1") + i(p, "req_2"));
			u.credit += add;
			u.signed = LocalDate.now();
		}
		String text = u == null ? "用户不存在" : signed ? "今日已经签到，请明天再来吧" : add == 15 ? "人品爆发！获得" + add + "积分" : "签到成功，获得" + add + "积分";
		return StubServer.json(row("hassignin,notexist,creditadd,rankextra,credittext,burst,success", signed, u == null, add, 0, text, add == 15, add > 0 && add < 15));
	}

	/** 多文件上传 (type 3): 每个文件一行 {id, path}, 顺序同上传顺序 */
	synchronized String upload(String session, List<String> names, List<byte[]> datas) {
		if (!sessions.containsKey(session))
			return StubServer.error("登录已失效，请重新登录");
		List<Object> rows = new ArrayList<>();
		for (int n = 0; n < names.size(); n++) {
			String name = names.get(n);
			String key = store(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", datas.get(n));
			rows.add(row("id,path", seq, key));
		}
		return StubServer.json(row("count,list", rows.size(), rows));
	}

	synchronized byte[] file(String key) {
		return files.get(key);
	}

	synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	synchronized String confirmLogId(String holdercode, String contactcode) {
		return pending.entrySet().stream().filter(e -> e.getValue()[0].equals(holdercode) && e.getValue()[1].equals(contactcode))
				.map(Map.Entry::getKey).findFirst().orElse(null);
	}

	private Object register(Map<String, String> p) {
		String m = s(p, "usermobile"), e = s(p, "useremail"), id = s(p, "useruid");
		if ((m + e + id).isEmpty() || s(p, "userpass").isEmpty())
			throw new Fail("账号和密码不能为空");
		for (String a : new String[]{m, e, id})
			if (!a.isEmpty() && byAccount(a) != null)
				throw new Fail("该账号已注册");
		User u = new User();
		u.code = String.valueOf(10000001 + users.size());
		u.mobile = m;
		u.email = e;
		u.uid = id;
		u.pass = s(p, "userpass");
		u.name = s(p, "username");
		u.sign = s(p, "usersign");
		u.logo = s(p, "userlogourl");
		u.invite = s(p, "invitecode");
		u.type = i(p, "usertype");
		u.state = i(p, "userstate");
		u.sex = i(p, "usersex");
		u.tag = ++seq;
		users.put(u.code, u);
		return row("usercode", u.code);
	}

	private Object logon(Map<String, String> p) {
		User u = byAccount(s(p, "account"));
		if (u == null || !u.pass.equals(s(p, "password")))
			throw new Fail("账号或密码错误");
		if (u.state == 2)
			throw new Fail("账号已被锁定");
		if (b(p, "force"))
			sessions.values().removeIf(u.code::equals); // 踢掉其他登录
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, u.code);
		u.vitality++;
		place(u, p);
		return row("session", session);
	}

	private Object interests(Map<String, String> p) {
		double lat = d(p, "latitude"), lng = d(p, "longitude");
		String[] c = Arrays.stream(CITIES).min(Comparator.comparingDouble(r -> dist(lat, lng, num(r[5]), num(r[6])))).get();
		List<Object> rows = new ArrayList<>();
		for (int k = 0; k < PLACES.length; k++)
			rows.add(row("name,city,address,longitude,latitude", c[2] + PLACES[k], c[3], c[3] + PLACES[k],
					lng + 0.004 * Math.sin(k * Math.PI / 4), lat + 0.004 * Math.cos(k * Math.PI / 4)));
		return page(rows.stream(), p);
	}

	private String sms(String mobile) {
		if (mobile.isEmpty())
			throw new Fail("请输入手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		// The code only goes into smsCodes and standard output, so nothing reaches the phone as it
		// would from a real SMS send; tests read the code back through lastSmsCode.
		System.out.println("[StubServer] SMS " + mobile + ": " + code);
		return code;
	}

	private String store(String ext, byte[] data) {
		String key = "f" + (++seq) + (ext.isEmpty() ? "" : "." + ext);
		files.put(key, data);
		return key;
	}

	// 会话对应的用户
	private User me(Map<String, String> p) {
		User u = users.get(sessions.get(s(p, "session")));
		if (u == null)
			throw new Fail("登录已失效，请重新登录");
		return u;
	}

	// 会话用户, 且必须是参数 key 所指的用户
	private User self(Map<String, String> p, String key) {
		User u = me(p);
		if (!u.code.equals(s(p, key)))
			throw new Fail("无权操作");
		return u;
	}

	private Object change(Map<String, String> p, Consumer<User> c) {
		c.accept(self(p, "usercode"));
		return ok();
	}

	private Object contact(Map<String, String> p, Consumer<Contact> change) {
		User me = self(p, "holdercode");
		Contact c = contacts.getOrDefault(me.code, Map.of()).get(s(p, "contactcode"));
		if (c == null)
			throw new Fail("对方不是您的联系人");
		change.accept(c);
		me.tag = ++seq;
		return ok();
	}

	// 收藏、屏蔽、投诉: 会话用户加入或移出话题的集合
	private Object mark(Map<String, String> p, Function<Topic, Set<String>> set, boolean add) {
		String v = me(p).code;
		Set<String> s = set.apply(topic(p));
		if (add)
			s.add(v);
		else
			s.remove(v);
		return ok();
	}

	private Topic topic(Map<String, String> p) {
		Topic t = topics.get(s(p, "topiccode"));
		if (t == null)
			throw new Fail("该动态已被删除");
		return t;
	}

	private Entry entry(User u) {
		Entry e = new Entry();
		e.id = (int) ++seq;
		e.user = u.code;
		return e;
	}

	private void link(User a, User b) {
		contacts.computeIfAbsent(a.code, k -> new LinkedHashMap<>()).putIfAbsent(b.code, new Contact());
		contacts.computeIfAbsent(b.code, k -> new LinkedHashMap<>()).putIfAbsent(a.code, new Contact());
		a.tag = ++seq;
		b.tag = ++seq;
	}

	private boolean has(String holder, String contact) {
		return contacts.getOrDefault(holder, Map.of()).containsKey(contact);
	}

	private boolean mutual(User a, User b) {
		return has(a.code, b.code) && has(b.code, a.code);
	}

	// visibletype: 0 所有人, 1 联系人, 2 陌生人, 3 仅自己
	private boolean visible(Topic t, String viewer) {
		boolean c = has(t.owner, viewer);
		return t.owner.equals(viewer) || switch (t.visible) {
			case 0 -> true;
			case 1 -> c;
			case 2 -> !c;
			default -> false;
		};
	}

	private void place(User u, Map<String, String> p) {
		if (d(p, "latitude") != 0 || d(p, "longitude") != 0) {
			u.lat = d(p, "latitude");
			u.lng = d(p, "longitude");
			u.located = true;
			u.placed = ++seq;
		}
	}

	private User find(java.util.function.Predicate<User> test) {
		return users.values().stream().filter(test).findFirst().orElse(null);
	}

	// 账号可以是手机号、邮箱或用户ID
	private User byAccount(String a) {
		return a.isEmpty() ? null : find(u -> a.equals(u.mobile) || a.equals(u.email) || a.equals(u.uid));
	}

	private void taken(User u, String account) {
		User o = byAccount(account);
		if (o != null && o != u)
			throw new Fail("该账号已被使用");
	}

	private Object one(User u) {
		if (u == null)
			throw new Fail("用户不存在");
		return user(u, true);
	}

	// userrank = 等级*10 + 皇冠位 (用户记录, 动态行与收藏行同一刻度)
	private static int rank(User u) {
		return (1 + u.credit / 100) * 10;
	}

	// 单个用户 (USER26) 或列表行 (USER25, 无 userPass)
	private Map<String, Object> user(User u, boolean single) {
		String trends = !u.viewpermit ? "" : topics.values().stream().filter(t -> t.owner.equals(u.code) && (t.visible == 0 || t.visible == 2) && !t.images.isEmpty())
				.flatMap(t -> Arrays.stream(t.images.split(","))).limit(10).collect(Collectors.joining(","));
		Map<String, Object> r = row(USER, u.code, u.uid, u.mobile, u.email, u.type, u.state, u.name, u.sign, u.logo, u.sex, rank(u), u.credit, "",
				u.vitality, u.provcode, u.provname, u.citycode, u.cityname, u.invite, "", "", "", u.needconfirm, u.spamshield, u.viewpermit, trends);
		if (!single)
			r.remove("userPass");
		return r;
	}

	private Map<String, Object> topicRow(Topic t, String viewer) {
		User u = users.get(t.owner);
		return row(TOPIC, t.code, u.logo, u.name, u.sex, t.created, t.content, t.images, t.location, t.comments.size(), t.approves.size(),
				t.complainers.size(), t.favors.size(), u.code, rank(u), t.approves.stream().anyMatch(a -> a.user.equals(viewer)),
				t.favors.contains(viewer), t.shields.contains(viewer), t.geotype, t.lng, t.lat, true, t.visible, t.provcode, t.citycode, t.updated);
	}

	private static Map<String, Object> contactRow(Contact c, User u) {
		char first = u.name.isEmpty() ? '#' : Character.toUpperCase(u.name.charAt(0));
		return row(CONTACT, c.blocked, true, u.code, u.uid, u.mobile, u.email, u.name, u.logo, c.spamshield, true, c.memo,
				first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}

	private static String[] city(String code) {
		return Arrays.stream(CITIES).filter(r -> r[1].equals(code)).findFirst().get();
	}

	private static String[] prov(String code) {
		return Arrays.stream(PROVS).filter(r -> r[0].equals(code)).findFirst().get();
	}

	// 分页: start 起 limit 条 (无 limit 为全部); count 为总数
	private static Map<String, Object> page(Stream<?> rows, Map<String, String> p) {
		List<?> all = rows.toList();
		int from = Math.min(i(p, "start"), all.size()), limit = p.containsKey("limit") ? i(p, "limit") : all.size();
		return row("count,list", all.size(), all.subList(from, Math.min(all.size(), from + limit)));
	}

	private static Map<String, Object> ok() {
		return row("state", true);
	}

	/** 按逗号分隔的字段名依次填值 */
	static Map<String, Object> row(String names, Object... values) {
		Map<String, Object> r = new LinkedHashMap<>();
		String[] n = names.split(",");
		for (int k = 0; k < n.length; k++)
			r.put(n[k], values[k]);
		return r;
	}

	private static double dist(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static int i(Map<String, String> p, String k) {
		return s(p, k).isEmpty() ? 0 : Integer.parseInt(s(p, k));
	}

	private static double d(Map<String, String> p, String k) {
		return s(p, k).isEmpty() ? 0 : Double.parseDouble(s(p, k));
	}

	private static boolean b(Map<String, String> p, String k) {
		return "true".equalsIgnoreCase(s(p, k));
	}

	private static double num(String v) {
		return Double.parseDouble(v);
	}
}
