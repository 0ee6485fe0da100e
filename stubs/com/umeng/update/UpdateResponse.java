// Stand-in for the Umeng update SDK: what an update check found. Here it never finds an update.
package com.umeng.update;

public class UpdateResponse {

	public final boolean hasUpdate;

	UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
