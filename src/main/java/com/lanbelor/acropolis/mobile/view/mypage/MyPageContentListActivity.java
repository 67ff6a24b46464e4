/*
 * Shows one of several member content lists, chosen by the "extra.TYPE" integer in the launching
 * intent. The toolbar title comes from the string resource id in "extra.TITLE_ID". The
 * IntentFactory methods each write a matching type, title id and user id. loadContentList maps the
 * type to a fragment factory and places the result in the container, and this happens only on
 * first creation.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MyPageContentListActivity extends AppCompatActivity {

	public static final MyPageContentListActivity.IntentFactory companion = new MyPageContentListActivity.IntentFactory();
	/**
	 * Mapping: 1 authored list, 2 talk list, 3 bookmark list, 4 credit-watching list, 5 the
	 * bookmark talk factory. Example: createWatchingIntent writes type 2, so
	 * MyPageTalkListFragment is created.
	 */
	private final void loadContentList() {
		String userId = this.getIntent().getStringExtra( "extra.USER_ID" );
		Fragment fragment = null;
		// A missing type reads as 0, which matches no case. The fragment then stays null and the
		// container is left empty.
		int type = this.getIntent().getIntExtra( "extra.TYPE", 0 );
		switch( type ) {
			case 1:
				fragment = (Fragment) MyPageAuthoringListFragment.FACTORY.newInstance( userId );
				break;
			case 2:
				fragment = (Fragment) MyPageTalkListFragment.FACTORY.newInstance( userId );
				break;
			case 3:
				fragment = (Fragment) MyPageBookmarkListFragment.FACTORY.newInstance( userId );
				break;
			case 4:
				fragment = (Fragment) MyPageCreditContentWatchingListFragment.Companion.newInstance( userId );
				break;
			case 5:
				fragment = (Fragment) MyPageBookmarkListFragment.TALK_FACTORY.newInstance( userId );
				break;
		}

		if( fragment != null ) {
			ActivityUtilsKt.replaceFragmentInActivity( this, fragment, R.id.container );
		}

	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_my_page_content_list );
		final Toolbar toolbar = (Toolbar) this.findCachedView( ViewIds.toolbar );
		final class ToolbarSetup extends Lambda implements Function1 {
			ToolbarSetup() {
				super( 1 );
			}

			public final void configureToolbar( ActionBar actionBar ) {
				actionBar.setDisplayHomeAsUpEnabled( true );
				actionBar.setDisplayShowHomeEnabled( true );
				Activity activity = MyPageContentListActivity.this;
				// The title resource id comes from the intent, and every factory method below
				// supplies one.
				actionBar.setTitle( activity.getString( activity.getIntent().getIntExtra( "extra.TITLE_ID", 0 ) ) );
			}

			@Override
			public Object invoke( Object actionBar ) {
				this.configureToolbar( (ActionBar) actionBar );
				return Unit.INSTANCE;
			}
		}
		ActivityUtilsKt.setupActionBar(this, toolbar, true, new ToolbarSetup());
		// Fragments restored after recreation are kept, because the list is built only on first
		// creation.
		if( savedInstanceState == null ) {
			this.loadContentList();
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
	 * The view is found through the activity. A null result is cached, but it reads back as null
	 * and is searched again.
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
	 * Each method fixes one type and title pair. Example: createFavoritesIntent writes type 3 and
	 * the favorites title, which opens MyPageBookmarkListFragment.FACTORY.
	 */
	public static final class IntentFactory {
		public final Intent createCreatedContentIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageContentListActivity.class);
			intent.putExtra( "extra.TYPE", 1 );
			intent.putExtra( "extra.TITLE_ID", R.string.create_content );
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		public final Intent createFavoritesIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageContentListActivity.class);
			intent.putExtra( "extra.TYPE", 3 );
			intent.putExtra( "extra.TITLE_ID", R.string.favorites );
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		public final Intent createCreditWatchingIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageContentListActivity.class);
			intent.putExtra( "extra.TYPE", 4 );
			intent.putExtra( "extra.TITLE_ID", R.string.credit_content_watching );
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		public final Intent createWatchingIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageContentListActivity.class);
			intent.putExtra( "extra.TYPE", 2 );
			intent.putExtra( "extra.TITLE_ID", R.string.watching_content );
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		/**
		 * The member's talks (type 5), from my page's talk section.
		 */
		public final Intent createTalksIntent( Context context, String userId ) {
			Intent intent = new Intent( context, (Class<?>) MyPageContentListActivity.class);
			intent.putExtra( "extra.TYPE", 5 );
			intent.putExtra( "extra.TITLE_ID", R.string.my_talks );
			intent.putExtra( "extra.USER_ID", userId );
			return intent;
		}

		private IntentFactory() { }
	}
}
