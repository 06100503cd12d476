/*
 * Keeps one shared, lazily created instance that stores fifteen integer settings as public fields.
 * Callers fill them through info, which copies each argument into the field of the same name only
 * when LimitConfig reports isLimit as true. Other code then reads the fields directly from the
 * instance returned by getPullUtils.
 */
package com.lidroid.mutils.pullview;

import com.lidroid.mutils.utils.LimitConfig;

public class PullUtils {
	/**
	 * Stays null until the first getPullUtils call, which creates it.
	 */
	private static PullUtils pullUtils;
	
	public static PullUtils getPullUtils() {
		// Later calls skip creation and return the same object, so values set through info are
		// seen by every caller.
		if(pullUtils==null){
			pullUtils=new PullUtils();
		}
		return pullUtils;
	}
	
	/**
	 * Every field below starts at 0 and changes only through a successful info call.
	 */
	public int pull_to_refresh_text;
	public int pull_to_refresh_updated_at;
	public int pull_to_refresh_progress;
	public int pull_to_load_image;
	public int pull_to_load_text;
	public int pull_to_load_progress;

	public int pull_to_refresh_release_label;
	public int pull_to_refresh_pull_label;

	public int pull_to_refresh_footer_release_label;
	public int pull_to_refresh_footer_pull_label;

	public int pull_to_refresh_refreshing_label;

	public int pull_to_refresh_footer_refreshing_label;

	public int ic_pull_up;
	
	public int pullheader;
	
	public int pullfooter;
	
	public void info(int pull_to_refresh_text,
	 int pull_to_refresh_updated_at,
	 int pull_to_refresh_progress,
	 int pull_to_load_image,
	 int pull_to_load_text,
	 int pull_to_load_progress,

	 int pull_to_refresh_release_label,
	 int pull_to_refresh_pull_label,

	 int pull_to_refresh_footer_release_label,
	 int pull_to_refresh_footer_pull_label,

	 int pull_to_refresh_refreshing_label,

	 int pull_to_refresh_footer_refreshing_label,

	 int ic_pull_up,
	
	 int pullheader,
	
	 int pullfooter){
		// When isLimit is false the whole call does nothing, so each field keeps its earlier
		// value, or 0 if never set.
		if(LimitConfig.getLimitConfig().isLimit()){
			this.pull_to_refresh_text=pull_to_refresh_text;
			this.pull_to_refresh_updated_at=pull_to_refresh_updated_at;
			this.pull_to_refresh_progress=pull_to_refresh_progress;
			this.pull_to_load_image=pull_to_load_image;
			this.pull_to_load_text=pull_to_load_text;
			this.pull_to_load_progress=pull_to_load_progress;
			this.pull_to_refresh_release_label=pull_to_refresh_release_label;
			this.pull_to_refresh_pull_label=pull_to_refresh_pull_label;
			this.pull_to_refresh_footer_release_label=pull_to_refresh_footer_release_label;
			this.pull_to_refresh_footer_pull_label=pull_to_refresh_footer_pull_label;
			this.pull_to_refresh_refreshing_label=pull_to_refresh_refreshing_label;
			this.pull_to_refresh_footer_refreshing_label=pull_to_refresh_footer_refreshing_label;
			this.ic_pull_up=ic_pull_up;
			this.pullheader=pullheader;
			this.pullfooter=pullfooter;
		}
	}
}
