/*
 * Lists a member's comments by hosting MyPageCommentListFragment for the user id carried in
 * "extra.USER_ID". The toolbar is configured with the shared ToolbarConfigurer, which only enables
 * the up button, and the up item finishes the activity. The companion IntentFactory writes the one
 * extra this activity reads.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import java.util.HashMap;

public final class MyPageCommentListActivity extends AppCompatActivity {

	public static final MyPageCommentListActivity.IntentFactory companion = new MyPageCommentListActivity.IntentFactory();

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_my_page_comment );
		final Toolbar toolbar = (Toolbar) this.findCachedView( ViewIds.toolbar );
		// The shared ToolbarConfigurer sets no title.
		ActivityUtilsKt.setupActionBar(this, toolbar, true, ToolbarConfigurer.INSTANCE);
		// The fragment is placed only on first creation; after recreation the fragment manager
		// restores the one already present.
		if( savedInstanceState == null ) {
			String stringExtra = this.getIntent().getStringExtra( "extra.USER_ID" );
			ActivityUtilsKt.replaceFragmentInActivity( this, MyPageCommentListFragment.FACTORY.newInstance( stringExtra ), R.id.container );
		}

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if( item.getItemId() == android.R.id.home ) {
			this.finish();
		}

		return super.onOptionsItemSelected( item );
	}

	private HashMap viewCache;

	/**
	 * Looks views up in the activity. A stored null is retried on the next call because get also
	 * returns null for it.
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

	public static final class IntentFactory {
		public final Intent createIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageCommentListActivity.class);
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		private IntentFactory() { }
	}
}
