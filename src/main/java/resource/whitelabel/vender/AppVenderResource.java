/*
 * Exposes the app's generated resource classes through static fields, and builds a short version
 * summary from string resources.
 */
package resource.whitelabel.vender;

import android.content.Context;

import com.velnevio.ui.R;

public class AppVenderResource {

	/**
	 * Each field holds an instance of a generated R class. A lookup such as string.build_version
	 * reads that class's static constant, so the instance carries no state.
	 */
	public static R.string string = new R.string();
	public static R.drawable drawable = new R.drawable();
	public static R.layout layout = new R.layout();
	public static R.id id = new R.id();
	public static R.anim anim = new R.anim();
	public static R.array array = new R.array();
	public static R.xml xml = new R.xml();
	public static R.raw raw = new R.raw();
	public static R.attr attr = new R.attr();


	/**
	 * Returns two lines, each ending in a newline: the version label, a space and the version
	 * value, then the build label, a space and the build number.
	 */
	public static String getAboutVender(Context context){
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(resource.whitelabel.vender.AppVenderResource.string.vender_version_lbl)).append(" ").
		append(context.getString(resource.whitelabel.vender.AppVenderResource.string.build_version)).append("\n").
		append(context.getString(resource.whitelabel.vender.AppVenderResource.string.vender_build)).append(" ").
		append(context.getString(resource.whitelabel.vender.AppVenderResource.string.build_number)).append("\n");
		return sb.toString();
	}

}
