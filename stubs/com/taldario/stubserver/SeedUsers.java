// Stand-in server (the app's backend): the users it ships (so that find and follow have someone to find), their follows and their places.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 种子用户。密码都是 123456；生日为 yyyy-MM-dd；地盘为 Seed 中商户的编号
 */
public class SeedUsers {

	/**
	 * Five fixed users, all given the password 123456 by the constructor, and four
	 * follower-to-followed id pairs form this data.
	 */
	public static final List<User> USERS = new ArrayList<User>();

	/** 关注: 关注者的用户号, 被关注者的用户号 */
	public static final String[][] FOLLOWS = { { "10002", "10001" }, { "10003", "10001" }, { "10001", "10004" },
			{ "10004", "10002" } };

	public static class User {
		public final String id, name, password, nickname, sex, birthday, job, selfdesc, cityId;
		public final int badges, fortune;
		public final String[] areas;

		User(String id, String name, String nickname, String sex, String birthday, String job, String selfdesc,
				String cityId, int badges, int fortune, String... areas) {
			this.id = id;
			this.name = name;
			this.password = "123456";
			this.nickname = nickname;
			this.sex = sex;
			this.birthday = birthday;
			this.job = job;
			this.selfdesc = selfdesc;
			this.cityId = cityId;
			this.badges = badges;
			this.fortune = fortune;
			this.areas = areas;
		}
	}

	static {
		USERS.add(new User("10001", "xiaoming", "小明", "0", "1988-05-12", "工程师", "周末就去吃火锅", "10", 3, 260,
				"p1003", "p1004"));
		USERS.add(new User("10002", "lily", "莉莉", "1", "1992-11-03", "设计师", "爱拍照，爱逛街", "10", 5, 480, "p1002"));
		USERS.add(new User("10003", "dawei", "大伟", "0", "1985-02-20", "司机", "", "21", 1, 90));
		USERS.add(new User("10004", "xiaohong", "小红", "1", "1995-07-30", "", "新来的，多关照", "21", 0, 20));
		USERS.add(new User("10005", "laowang", "老王", "0", "1970-01-15", "厨师", "老北京涮肉，欢迎来尝", "10", 2, 150, "p1001"));
	}
}
