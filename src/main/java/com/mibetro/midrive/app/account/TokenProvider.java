package com.mibetro.midrive.app.account;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.UserToken;

/**
 * AccountBridge passes its own context to both lookups and returns their results, null included,
 * unchanged.
 */
public interface TokenProvider {
	/**
	 * The token of the current user, or null.
	 */
	@Nullable
	UserToken getUserToken(Context context);

	/**
	 * The id of the current user, or null.
	 */
	@Nullable
	String getUserId(Context context);
}
