/*
 * Stand-in for the push service's tag store, which can't be had here: the device's tags are kept
 * in the app's SharedPreferences, and each change answers "success".
 */
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {

	private static final String PREFS = "umeng_push_tags";
	private static final String KEY_TAGS = "tags";

	public static class Result {
		public String status;

		Result(String status) {
			this.status = status;
		}
	}

	private final SharedPreferences prefs;

	public TagManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public Result add(String... tags) {
		Set<String> all = tags();
		all.addAll(Arrays.asList(tags));
		return save(all);
	}

	public Result delete(String... tags) {
		Set<String> all = tags();
		all.removeAll(Arrays.asList(tags));
		return save(all);
	}

	/** Replaces all tags with these. */
	public Result update(String... tags) {
		return save(new TreeSet<String>(Arrays.asList(tags)));
	}

	/** The tags in name order. */
	public List<String> list() {
		return new ArrayList<String>(tags());
	}

	private Set<String> tags() {
		return new TreeSet<String>(prefs.getStringSet(KEY_TAGS, new TreeSet<String>()));
	}

	private Result save(Set<String> tags) {
		prefs.edit().putStringSet(KEY_TAGS, tags).apply();
		return new Result("success");
	}
}
