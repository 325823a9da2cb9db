/*
 * Shows the profile feed for the user whose "utk" extra came through launchActivity. It compares
 * that token with the cached account to decide whether this is the viewer's own profile. That
 * choice sets pageEnumId, the fragment's comment mode and whether the "more" button is shown. It
 * reuses a fragment already in the content frame, or adds a new one, then wires a presenter backed
 * by a network source for that token as the fragment's init listener.
 */
package com.wellatro.news.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.NavigationHelper;
import unnamed.ProfileFeedFragment;
import unnamed.ProfileFeedPresenter;
import unnamed.NetworkProfileFeedSource;

public class ProfileFeedActivity extends HipuBaseAppCompatActivity {

   private ProfileFeedFragment feedFragment;
   private ProfileFeedPresenter feedPresenter;
   private boolean isOwnProfile;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.fromPage = this.getClass().getSimpleName();

      this.setContentView(R.layout.profile_feed_activity);
      this.setTitleText("");
      String utk = this.getIntent().getStringExtra("utk");
      UserInfo user = GlobalDataCache.getInstance().getAccount();
      // Own profile only when the account token is non-null and equal to the extra; a missing
      // extra gives pageEnumId 101.
      if(user.utk != null && user.utk.equals(utk)) {
         this.isOwnProfile = true;
         this.pageEnumId = 100;
         this.isOwnProfile = true;
      } else {
         this.pageEnumId = 101;
         this.isOwnProfile = false;
      }

      // After recreation the fragment is found again here, so comment mode is set only on a newly
      // created one.
      this.feedFragment = (ProfileFeedFragment)this.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
      if(this.feedFragment == null) {
         this.feedFragment = ProfileFeedFragment.newInstance();
         this.feedFragment.setCommentMode(this.isOwnProfile);
         NavigationHelper.addFragment(this.getSupportFragmentManager(), this.feedFragment, R.id.contentFrame);
      }

      // A new presenter is built on every onCreate, including when the fragment is reused, and
      // replaces the fragment's init listener.
      this.feedPresenter = new ProfileFeedPresenter(new NetworkProfileFeedSource(utk), this.feedFragment);
      this.feedPresenter.setUtk(utk);
      this.feedFragment.setInitListener(this.feedPresenter);

      ImageButton more = (ImageButton)this.findViewById(R.id.btnMore);
      // The own profile hides "more", so the accuse dialog in onMoreClicked is reachable only for
      // other users' profiles.
      if(this.isOwnProfile) {
         more.setVisibility(View.GONE);
      }

   }

   @Override
   protected int getToolbarLayoutId() {
      return R.layout.toolbar_back_and_more;
   }

   public void onBackClicked(View v) {
      this.onBackPressed();
   }

   public void onMoreClicked(View v) {
      this.feedFragment.showAccuseDialog();
   }

   public static void launchActivity(Context context, String profileToken) {
      Intent feedIntent = new Intent(context, ProfileFeedActivity.class);
      feedIntent.putExtra("utk", profileToken);
      context.startActivity(feedIntent);
   }
}
