/*
 * Shows a member's page inside the toolbar-framed layout, hosting a MyPageFragment for the user id
 * passed in the launching intent. The companion IntentFactory builds those intents, either with a
 * user id and nickname or with no extras at all. The toolbar gets an up button, and when a
 * nickname is present the title is formatted with it. The up item closes the activity.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MyPageActivity extends AppCompatActivity {

	/**
	 * Static entry point for building launch intents, so callers never write the extra keys
	 * themselves.
	 */
	public static final MyPageActivity.IntentFactory companion = new MyPageActivity.IntentFactory();

	/**
	 * Null when the activity was launched through createDefaultIntent, which sets no extras. That
	 * null is then passed on to the fragment.
	 */
	private final String getMemberUserId() {
		return this.getIntent().getStringExtra( "extra.USER_ID" );
	}

	private final String getUserNickName() {
		return this.getIntent().getStringExtra( "extra.USER_NICK_NAME" );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_my_page );
		Toolbar toolbar = (Toolbar) this.findCachedView( ViewIds.toolbar );
		final class ToolbarSetup extends Lambda<Unit> implements Function1<ActionBar, Unit> {
			ToolbarSetup() {
				super( 1 );
			}

			public final void configureToolbar( ActionBar actionBar ) {
				String nickName = MyPageActivity.this.getUserNickName();
				// With no nickname, the title is not set here.
				if( nickName != null ) {
					actionBar.setTitle( MyPageActivity.this.getString( R.string.my_page_other_label_format, nickName ) );
				}

				actionBar.setDisplayHomeAsUpEnabled( true );
				actionBar.setDisplayShowHomeEnabled( true );
			}

			@Override
			public Unit invoke( ActionBar actionBar ) {
				this.configureToolbar( actionBar );
				return Unit.INSTANCE;
			}
		}
		ActivityUtilsKt.setupActionBar(this, toolbar, true, new ToolbarSetup());
		// After recreation the fragment manager restores the existing fragment. Replacing it only
		// on first creation keeps the state it restored.
		if( savedInstanceState == null ) {
			ActivityUtilsKt.replaceFragmentInActivity( this, MyPageFragment.companion.newInstance( this.getMemberUserId() ), R.id.content );
		}

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Up finishes the activity, and the item is still passed to super, whose return value is
		// used.
		if( item.getItemId() == android.R.id.home ) {
			this.finish();
		}

		return super.onOptionsItemSelected( item );
	}

	private HashMap viewCache;

	/**
	 * Lookups go through the activity itself. A null result is stored, but get returns null for it
	 * too, so it is looked up again next time.
	 */
	public View findCachedView( int viewResId ) {
		if( this.viewCache == null ) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get( viewResId );
		if( view == null ) {
			view = this.findViewById( viewResId );
			this.viewCache.put( viewResId, view );
		}

		return view;
	}

	/**
	 * Keys written here must match the keys the activity reads: "extra.USER_ID" and
	 * "extra.USER_NICK_NAME".
	 */
	public static final class IntentFactory {
		public final Intent createIntent(
			Context context,
			String userId,
			String userNickname
		) {
			Intent intent = new Intent( context, MyPageActivity.class );
			intent.putExtra( "extra.USER_ID", userId );
			intent.putExtra( "extra.USER_NICK_NAME", userNickname );
			return intent;
		}

		public final Intent createDefaultIntent( Context context ) {
			return new Intent( context, MyPageActivity.class );
		}

		private IntentFactory() {
		}
	}
}
