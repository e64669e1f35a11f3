// Stand-in for the ad SDK's AdEntry: an ad entry known by the package name it advertises.
package com.startapp.android.publish;

public class AdEntry {

	private final String packageName;

	public AdEntry(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
