package cn.com.belterix.clover.enums;

/**
 * Which users a build is for. The name is sent as the login role of a role build.
 */
public enum AppType {
	/** the general build, for every role */
	NORM,
	/** the parents' build */
	PARENT
}
